/*
 * Hosts two tabs over one department's contacts: a department list and an alphabetical person
 * list, each started with the same department extras. A public static `persons` list is the
 * selection that both tabs share. The child tabs add and remove people in it, and the import
 * button here copies it and writes it out on a worker thread. That thread reports progress through
 * `handler`, whose message codes 0, 1 and 2 drive the dialog and toasts on the UI thread. The
 * chosen tab is stored in shared preferences so the next visit opens on the same tab.
 */
package cn.com.quarelor.ldbook;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.List;

public class ContactIndexTabActivity extends TabActivity{
	private boolean isImport;
	/**
	 * Shared selection that the child tab activities read and write. It is replaced with an empty
	 * list in each `onCreate` and cleared in `onStop`, so a selection lasts only while this screen
	 * is visible.
	 */
	public static List<ContactModel> persons;
	private String superDepartName;
	private String superDepartField;
	private String supperSuperDepartName;
	private Button	 cancelButton;
	private TextView contact_index_tab_activity_text_1;
	private TabHost m_TabHost;
	private TabWidget m_TabWidget;
	private int m_TabWidgetCount;
	private int m_TabwidgetId = 0;
	private ProgressDialog progressDialog;
	private String [] tabwidgetString;
	/**
	 * Both entries are the same id because every indicator is inflated from the same
	 * `cita_tabwidget` layout. The array needs one entry per tab index used in the styling loop
	 * below.
	 */
	private int [] tabwidget_text_id = {R.id.cita_tabwidget_text,R.id.cita_tabwidget_text};
	private String title_text;
	private static final String DEFSORT_KEY = "defsort_key";
	/**
	 * Receives codes from the import thread: 0 shows the busy dialog, 1 hides it and reports
	 * success, and 2 reports that nothing was selected. Posting here keeps those UI calls off the
	 * worker thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The check stops a second dialog from stacking on top of one that is already
				// showing.
				if (progressDialog == null || !progressDialog.isShowing())
				progressDialog = ProgressDialog.show(ContactIndexTabActivity.this, "", ContactIndexTabActivity.this.getResources().getString(R.string.sjdrz), true);
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(ContactIndexTabActivity.this, ContactIndexTabActivity.this.getResources().getString(R.string.drcg), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ContactIndexTabActivity.this, ContactIndexTabActivity.this.getResources().getString(R.string.qxzlxr), Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_index_tab_activity);
		tabwidgetString = new String[]{getResources().getString(R.string.abm),getResources().getString(R.string.apy)};
		persons =new ArrayList<ContactModel>();
		superDepartName=getIntent().getStringExtra("superDepartName");
		superDepartField = getIntent().getStringExtra("superDepartField");
		supperSuperDepartName = getIntent().getStringExtra("superSuperDepartName");
		// The "isHideSearchBar" extra doubles as the import-mode flag. When it is absent, import
		// mode is off and the import button stays hidden.
		if(getIntent().getExtras().containsKey("isHideSearchBar")){
			isImport = getIntent().getExtras().getBoolean("isHideSearchBar");
		}else {
			isImport = false;
		}
		if(isImport){
			findViewById(R.id.contact_index_tab_activity_button_2).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.contact_index_tab_activity_button_2).setVisibility(View.GONE);
		}
		findViewById(R.id.contact_index_tab_activity_button_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the list on the UI thread before starting the worker, so later check or
				// uncheck events, or the `clear()` in `onStop`, do not change the batch being
				// imported.
				final List<ContactModel> selected = persons != null ? new ArrayList<ContactModel>(persons) : null;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty or null snapshot only sends code 2, so the progress dialog is
						// never opened without a matching dismiss.
						if(selected != null && selected.size() > 0){
							handler.sendEmptyMessage(0);
						ContactModel.batchToLocal(selected, ContactIndexTabActivity.this);
						handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(2);
						}
					}
				});
				thread.start();
			}
		});
		cancelButton = (Button) findViewById(R.id.contact_index_tab_activity_button_1);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		title_text = superDepartName;
		if (title_text!=null) {
			// Names longer than 8 characters are cut to their first 8 and then "..." is added. For
			// example, "ABCDEFGHIJ" becomes "ABCDEFGH...".
			if (title_text.length() > 8) {
				title_text = title_text.subSequence(0, 8) + "...";
			}
			contact_index_tab_activity_text_1 = (TextView) findViewById(R.id.contact_index_tab_activity_text_1);
			contact_index_tab_activity_text_1.setText(title_text);
		}
		m_TabHost = getTabHost();
		RelativeLayout rela_a = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.cita_tabwidget, null);
		TextView text_a = (TextView) rela_a.findViewById(R.id.cita_tabwidget_text);
		text_a.setText(tabwidgetString[0]);
		RelativeLayout rela_b = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.cita_tabwidget, null);
		TextView text_b = (TextView) rela_b.findViewById(R.id.cita_tabwidget_text);
		text_b.setText(tabwidgetString[1]);
		/**
		 * 部门列表
		 */
		TabHost.TabSpec tab_b = m_TabHost.newTabSpec(tabwidgetString[0]);
		tab_b.setIndicator(rela_b);
		Intent alphaIntent = new Intent(this, ContactIndexTabDepartmentListActivity.class);
		alphaIntent.putExtra("isHideSearchBar", isImport);
		alphaIntent.putExtra("superDepartName", superDepartName);
		alphaIntent.putExtra("superDepartField", superDepartField);
		alphaIntent.putExtra("superSuperDepartName", supperSuperDepartName);
		alphaIntent.putExtra("superDepartVid", getIntent().getStringExtra("superDepartVid"));
		tab_b.setContent(alphaIntent);
		m_TabHost.addTab(tab_b);
		/**
		 * 按字母排序的人员列表
		 */
		TabHost.TabSpec tab_a = m_TabHost.newTabSpec(tabwidgetString[1]);
		tab_a.setIndicator(rela_a);
		Intent alphaListIntent = new Intent(this, ContactIndexTabAlphaListActivity.class);
		alphaListIntent.putExtra("isHideSearchBar", isImport);
		alphaListIntent.putExtra("superDepartName", superDepartName);
		alphaListIntent.putExtra("superDepartField", superDepartField);
		alphaListIntent.putExtra("superSuperDepartName", supperSuperDepartName);
		alphaListIntent.putExtra("superDepartVid", getIntent().getStringExtra("superDepartVid"));
		tab_a.setContent(alphaListIntent);
		m_TabHost.addTab(tab_a);
		/*
		 * 按上次保存的排序方式显示对应的tab
		 */
		SharedPreferences devicedataPreference = getSharedPreferences("LOGIN_PREFERENCE",MODE_PRIVATE);
		// Maps the stored flag to a tab index: true opens tab 1, the alphabetical list, and false
		// or a missing key opens tab 0, the department list. `onTabChanged` below writes the same
		// flag back.
		boolean sort_key = devicedataPreference.getBoolean(DEFSORT_KEY,false);
		if(sort_key){
			m_TabwidgetId = 1;
			m_TabHost.setCurrentTab(m_TabwidgetId);
		}else{
			m_TabwidgetId = 0;
			m_TabHost.setCurrentTab(m_TabwidgetId);
		}
		m_TabWidget = m_TabHost.getTabWidget();
		m_TabWidgetCount = m_TabWidget.getChildCount();
		// Styles each indicator and marks only the current tab as selected. Here `i` indexes both
		// `tabwidget_text_id` and `tabwidgetString`, so those arrays must hold at least as many
		// entries as there are tabs.
		for (int i = 0; i < m_TabWidgetCount; i++) {
			View mView = m_TabWidget.getChildAt(i);
			final TextView textView = (TextView) mView.findViewById(tabwidget_text_id[i]);
			textView.setBackgroundResource(R.drawable.btn_blue);
			if (m_TabHost.getCurrentTab() == i) {
				textView.setSelected(true);
			} else {
				textView.setSelected(false);
			}
			textView.setText(tabwidgetString[i]);
		}
		// Keeps the host's left, top and right padding and lowers the bottom padding by 7 pixels.
		m_TabHost.setPadding(m_TabHost.getPaddingLeft(),
				m_TabHost.getPaddingTop(), m_TabHost.getPaddingRight(),
				m_TabHost.getPaddingBottom() - 7);
		m_TabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				m_TabwidgetId = m_TabHost.getCurrentTab();
				if(m_TabwidgetId == 0){
					getSharedPreferences("LOGIN_PREFERENCE",MODE_PRIVATE).edit().putBoolean(DEFSORT_KEY, false).commit();
				}else{
					getSharedPreferences("LOGIN_PREFERENCE",MODE_PRIVATE).edit().putBoolean(DEFSORT_KEY, true).commit();
				}
					}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		persons.clear();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Consumes every back key event. Only the first key-down, with repeat count 0, finishes
		// the screen, so a held key does not call `finish` over and over. Other keys go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ret = true;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					ContactIndexTabActivity.this.finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ContactIndexTabActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
