/*
 * Lets the user pick contacts or a single group, depending on the "checked" intent extra, which
 * defaults to true. In contact mode, contacts are queried on a background task and given a full
 * spelling and a section letter. They are then sorted and handed to MyForwardAdapter, and
 * sourcePojo keeps the unfiltered list for the search box and the side bar. Row taps and the right
 * bar button change the checked flags and the adapter's count, which drive the finish button,
 * counter text and button label. In group mode, groups load at once and a tap returns that group;
 * contact mode can open a group-mode copy of this screen with request 3026 and forwards its
 * result.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChoosePersonActivity extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener {
	private EditText searchText;
	private ListSideBar listSideBar;
	private TextView fastPosition;
	private ListView listView;
	private MyForwardAdapter adapter;
	/**
	 * Full, unfiltered list. It stays null in contact mode until the background load finishes,
	 * which is why the search watcher returns early on null.
	 */
	private List<PersonPojo> sourcePojo;
	/**
	 * Collator implements Comparator<Object>, hence the type; it only breaks ties between names
	 * that share a section letter.
	 */
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
	private Button finishButton;
	private Button rightBtn;
	private TextView hasText;
	private ImageView iv_clear;
	/**
	 * True means contact multi-select mode, false means single group pick; it is set from the
	 * intent in onCreate before any view that depends on it is set up.
	 */
	private boolean check;

	public class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (adapter != null) {
				fastPosition.setText(s);
				fastPosition.setVisibility(View.VISIBLE);
				// A negative index means no row carries that letter, so the list only moves on a
				// hit.
				int index = adapter.scrollToString(s);
				if (index >= 0) {
					listView.setSelectionFromTop(index, 0);
				}
			}
		}

		@Override
		public void onTouchOver() {
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public BarItem getLeft() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return check ? getResources().getString(R.string.please_sel_person)
				: getResources().getString(R.string.please_sel_group);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Wired on every resume; each setOnClickListener call replaces the previous listener.
		final TextView cancelBtn = (TextView) findViewById(R.id.but_cancel);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public BarItem getRight() {
		// Only contact mode gets a right bar item; group mode returns null and so has no
		// select-all button.
		BarItem item = null;
		if (check) {
			item = new BarItem();
			item.drawable = -1;
			item.title = getResources().getString(R.string.sel_all);
			item.listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (adapter != null) {
						// The button's own label picks the action: "select all" checks everything
						// and flips the label, while any other label calls checkNotCheckedPerson
						// and restores "select all" only once the count reaches 0.
						if (getResources().getString(R.string.sel_all)
								.equals(rightBtn.getText().toString())) {
							adapter.checkAllPerson();
							rightBtn.setText(getResources().getString(
									R.string.sel_noall));
						} else {
							adapter.checkNotCheckedPerson();
							if (adapter.getCheckNum() == 0) {
								rightBtn.setText(getResources().getString(
										R.string.sel_all));
							}
						}
						// The finish button is only visible while at least one contact is checked.
						if (adapter.getCheckNum() == 0) {
							finishButton.setVisibility(View.INVISIBLE);
						} else {
							finishButton.setVisibility(View.VISIBLE);
						}
						hasText.setText(getString(R.string.has_check_contacts,
								adapter.getCheckNum()));
					}
				}
			};
		}
		return item;
	}

	/**
	 * Sorts contacts by first letter, then by name.
	 * 
	 * @param items
	 */
	public void sort(List<PersonPojo> items) {
		Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
			@Override
			public int compare(PersonPojo lhs, PersonPojo rhs) {
				// Section letters are compared with String.compareTo, so "A" sorts before "B"; two
				// names are collated only when both start with the same letter, e.g. both "Z".
				int flag = lhs.getFirstLatter()
						.compareTo(rhs.getFirstLatter());
				if (flag == 0) {
					flag = cmp.compare(lhs.getName(), rhs.getName());
				}
				return flag;
			}
		};

		Collections.sort(items, personComparator);

	}

	/**
	 * Loads contacts in the background.
	 */
	private void loadPerson() {
		ExpandAsyncTask<Object, Void, List<PersonPojo>> queryTask = new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				// The query leaves out the signed-in user's own pid and keeps only rows matching
				// the account's cid, vid and g values.
				String specialG = MyApp.getInstance().getAccount().getG();
				List<PersonPojo> persons = new Select().from(PersonPojo.class)
						.where("(pid!=?) and cid=? and vid=? and specialg=?",
								MyApp.getInstance().getAccount().getUserid(),
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid(),
								specialG).orderBy("nick_name").execute();
				// The section letter is the upper-cased first character of the full spelling, so a
				// name whose spelling is empty makes substring(0, 1) throw.
				for (PersonPojo pojo : persons) {
					pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
					pojo.setFirstLatter(pojo.getAllLatter().substring(0, 1)
							.toUpperCase());
				}
				// This sort replaces the database's nick_name order with letter-then-collated-name
				// order.
				sort(persons);
				return persons;
			}

			@Override
			protected void onPostExecute(List<PersonPojo> result) {
				// onPostExecute runs on the UI thread, so assigning sourcePojo and binding the
				// adapter here is safe for the views.
				sourcePojo = result;
				adapter.addAll(result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
		queryTask.executeExpand();
	}

	/**
	 * Loads the user's groups.
	 */
	private void loadGroup() {
		// Groups are read on the calling thread, with no background task, and keep the database's
		// cname order because sort is not called.
		List<ChannelPojo> channles = new Select().from(ChannelPojo.class)
				.where("mid=?", MyApp.getInstance().getAccount().getUserid())
				.orderBy("cname").execute();
		sourcePojo = new ArrayList<PersonPojo>();
		for (ChannelPojo channel : channles) {
			PersonPojo personPojo = new PersonPojo();
			// Every group gets the same group_single string as its section letter, so all groups
			// fall into one section.
			personPojo.setFirstLatter(getResources().getString(
					R.string.group_single));
			personPojo.setAllLatter(UtilsHelper.getFullSpell(channel
					.getChannelName()));
			personPojo.setName(channel.getChannelName());
			personPojo.setPid(channel.getChannelId());
			personPojo.setChannel(true);
			personPojo.setIcon(channel.getIcon());
			sourcePojo.add(personPojo);
		}
		adapter.addAll(sourcePojo);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public ArrayList<String> checkedPersons() {
		ArrayList<String> persons = new ArrayList<String>();
		// Checked flags live on the PersonPojo objects that sourcePojo shares with the adapter, so
		// a contact checked while the list was filtered is still found here.
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				persons.add(pojo.getPid());
			}
		}
		return persons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_person);
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		check = getIntent().getBooleanExtra("checked", true);

		searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (sourcePojo == null) {
					return;
				}
				if (!TextUtils.isEmpty(searchText.getText())) {
					String name = searchText.getText().toString();
					List<PersonPojo> result = new ArrayList<PersonPojo>();
					// A row matches if its name contains the query (case-sensitive) or its full
					// spelling starts with it ignoring case; e.g. a spelling "zhangsan" matches
					// the query "Zha".
					for (PersonPojo pojo : sourcePojo) {
						if (pojo.getName().contains(name)) {
							result.add(pojo);
						} else if (pojo.getAllLatter().toLowerCase()
								.startsWith(name.toLowerCase())) {
							result.add(pojo);
						}
					}
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					// An empty box hands the whole source list back to the adapter and hides the
					// clear icon.
					adapter.addAll(sourcePojo);
					adapter.notifyDataSetChanged();
					iv_clear.setVisibility(View.GONE);
				}

			}
		});
		if (!check) {
			searchText.setHint(R.string.search_group);
			findViewById(com.dalong.recordlib.R.id.button3).setVisibility(View.GONE);
		} else {
			// In contact mode this button opens another copy of this activity in group mode; its
			// result comes back through onActivityResult.
			findViewById(com.dalong.recordlib.R.id.button3).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ChoosePersonActivity.this,
									ChoosePersonActivity.class);
							intent.putExtra("checked", false);
							startActivityForResult(intent, 3026);
						}
					});
		}

		// The adapter must exist before loadGroup or loadPerson runs, since both call
		// adapter.addAll on it.
		adapter = new MyForwardAdapter(this, check);
		iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
				InputMethodManager imm;
				// Any failure while hiding the keyboard is ignored, e.g. getCurrentFocus returning
				// null when no view has focus.
				try {
					imm = (InputMethodManager) getSystemService(ChoosePersonActivity.this.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		});
		iv_clear.setVisibility(View.GONE);

		if (!check) {
			findViewById(R.id.frame).setVisibility(View.GONE);
			loadGroup();
		} else {
			loadPerson();
		}
		// These views are first used by row taps and the right bar button, which can only fire
		// after onCreate has returned.
		hasText = (TextView) findViewById(R.id.text_info);
		rightBtn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
		finishButton = (Button) findViewById(R.id.btn_1);
		finishButton.setVisibility(View.INVISIBLE);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("pids", checkedPersons());
				// The result code is 1, not RESULT_OK, so callers have to test for 1.
				ChoosePersonActivity.this.setResult(1, intent);
				ChoosePersonActivity.this.finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if (adapterView.getItemAtPosition(position) instanceof PersonPojo) {
			PersonPojo row = (PersonPojo) adapterView
					.getItemAtPosition(position);
			if (check) {
				// The row flag and the adapter's count change together, so getCheckNum keeps
				// matching the number of checked rows.
				if (row.isChecked()) {
					row.setChecked(false);
					adapter.reduceCheckNum();
				} else {
					adapter.addCheckNum();
					row.setChecked(true);
				}
				if (adapter.getCheckNum() == 0) {
					finishButton.setVisibility(View.INVISIBLE);
					hasText.setText(R.string.check_contacts);
					rightBtn.setText(R.string.sel_all);
				} else {
					if (finishButton.getVisibility() != View.VISIBLE) {
						finishButton.setVisibility(View.VISIBLE);
					}
					hasText.setText(getString(R.string.has_check_contacts,
							adapter.getCheckNum()));
					rightBtn.setText(R.string.sel_noall);
				}
				// Redraws the rows so their check state shows the new flag.
				adapter.notifyDataSetChanged();
			} else {
				// Group mode returns a one-element pids list together with "group" set to true and
				// the group's name.
				Intent intent = new Intent();
				intent.putExtra("group", true);
				ArrayList<String> list = new ArrayList<String>();
				list.add(row.getPid());
				intent.putStringArrayListExtra("pids", list);
				intent.putExtra("groupname", row.getName());
				setResult(1, intent);
				finish();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result but a cancel from the nested group picker is passed up unchanged, and this
		// screen closes too; a cancel keeps it open.
		if (resultCode != RESULT_CANCELED) {
			setResult(1, data);
			finish();
		}
	}

}
