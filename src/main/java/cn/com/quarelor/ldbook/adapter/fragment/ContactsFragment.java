/*
 * Shows the contact directory screen: a tree list rooted at the current user's site, a separate
 * group list filled from MyEmpsEvent, and a search box that filters whichever of the two is
 * visible. On each resume it asks the server for the directory version (getDepartmentVersion);
 * when no local version row exists or the server's vutimes is newer, it downloads departments and
 * employees (getDepartmentMember), stores them, and redraws through loadEmpsList; otherwise it
 * redraws from the local tables. A second request (getIMVersion) syncs PersonPojo rows using an
 * incremental version number kept in LOGIN_PREFERENCE, and can force a logout on certain error
 * codes. Broadcasts, EventBus events and UI callbacks all funnel into the same loaders, while
 * currentRow and the event* fields carry state between them so clearing a search can restore the
 * earlier list.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.GroupListActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SecondDepartActivity;
import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.event.OpenDrawerLayoutEvent;
import cn.com.quarelor.ldbook.event.OpenTypedepartEvent;
import cn.com.quarelor.ldbook.event.UserPraseCompleteEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ContactsTabBar;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the search clear icon and the two shortcut rows, as an
 * item-click listener that handles PersonPojo items, and as the segment-bar listener that switches
 * between the group list and the whole tree.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SegmentBar.OnSegmentBarChangedListener {

    /**
     * Key in LOGIN_PREFERENCE for the last user-list version received; getIMVersion sends it back,
     * and logout removes it so the next sync starts again from 0.
     */
    public static final String CONTACTS_VERSION_KEY = "version_id";
    /**
     * Static, so the same dialog reference is shared by every instance; it is created by
     * showEmpsUpdateDialog and dismissed from several callbacks, each of which checks it for null
     * first.
     */
    public static CustomProgressDialog progressDialog = null;
    /**
     * Replaced as a whole on the background thread of loadPerson with the persons of the current
     * cid and vid, each carrying its first letter and full spelling.
     */
    private List<PersonPojo> sourcePersons = new ArrayList<PersonPojo>();
    private EditText searchText;
    private ImageView iv_clear;
    private ListView companyListView, list_company_group, companySearchListView;
    /**
     * showonline and showtitle live in the header of companyListView; showonline2 and showtitle2
     * live in the header of list_company_group.
     */
    private TextView noDataView,showonline,showonline2,showtitle,showtitle2;
    private View view_showonline_header,view_showonline_header2,searchBar;

    private View departView;
	/**
	 * LOGIN_PREFERENCE, assigned in onCreate; the broadcast receiver and loadPerson read it, so it
	 * must be assigned before either of them runs.
	 */
	private SharedPreferences loginshare;
    //新添加部门群组
    private LinearLayout my_group, my_computer;
    /**
     * Emptied at the start of each search; no method in this class adds entries to it.
     */
    private List<ContactModel> department_contact_list = new ArrayList<ContactModel>();


    /**
     * 通讯录刷新广播
     */
    BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("zwtx_action_refersh_department".equals(intent.getAction())) {
                loadEmpsList();
            }  else if ("zwtx_action_refersh_group_name".equals(intent.getAction())) {
                loadPerson();
            } else if ("zwtx_action_update_icon".equals(intent.getAction())) {
                loadPerson();
            } else {
            	if(TextUtils.isEmpty(loginshare.getString("uid", ""))){
            		searchBar.findViewById(R.id.search_layout).setVisibility(View.GONE);
            	}
                // The count is requested only while no search is active and the header views
                // exist, which is true once onCreateView has run.
                if ((searchText==null|| TextUtils.isEmpty(searchText.getText())) && showonline != null) {
                    // getTotalcount runs on the app's shared executor so it stays off the main
                    // thread.
                    MyApp.getInstance().getExcutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            IMCache.getInstance().getTotalcount();
                            // getActivity returns null once the fragment is detached, so the hop
                            // back to the UI thread is skipped in that case.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * Collator for Locale.CHINA compares names by that locale's collation rules rather than by raw
     * char codes; sort uses it only to break ties between equal first letters.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("YYL", "== Contacts onCreate start ==");
        // Registration lets the @Subscribe methods below receive events; onDestroy unregisters,
        // and the two calls must stay paired.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_refersh_msg");
        filter.addAction("zwtx_action_refersh_department");
        filter.addAction("zwtx_action_refersh_group_name");
        filter.addAction("zwtx_action_update_icon");
        // The receiver is registered on the host activity for the four actions above and
        // unregistered in onDestroy.
        getActivity().registerReceiver(sendMsgBroacast, filter);
        loginshare=getActivity().getSharedPreferences("LOGIN_PREFERENCE",Activity.MODE_PRIVATE);
        if(loginshare.getBoolean("isonline", false)){
        	Log.e("YYL", "== Contacts onCreate end ==");
        }
    }

    /**
     * Creates a fresh dialog in the static field, replacing any earlier reference, and shows it
     * with the update message.
     */
    private void showEmpsUpdateDialog() {
        progressDialog = CustomProgressDialog.createDialog(getActivity());
        progressDialog.setMessage(getString(R.string.update_zwtx));
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Balances the registerReceiver call in onCreate; leaving it out would keep the receiver
        // on the activity after the fragment is gone.
        getActivity().unregisterReceiver(sendMsgBroacast);
    }


    /**
     * Signs the user out: removes the session keys and the stored user-list version, and with
     * removecu true also removes username, pass and rememberFlag; then marks the app as logged
     * out, finishes the host activity, opens LoginActivity and clears the IMCache caches.
     */
    private void logout(boolean removecu) {
        PushSDK.getInstance().logout(getActivity());
        SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginshare.edit();
        editor.remove("uid");
        editor.remove("urealname");
        editor.remove("csid");
        editor.remove(CONTACTS_VERSION_KEY);
        if (removecu) {
            editor.remove("username");
            editor.remove("pass");
            editor.remove("rememberFlag");
        }
        // commit writes synchronously, so the removed keys are already gone when LoginActivity
        // starts and reads the preferences.
        editor.commit();
        MyApp.getInstance().setLoginOut(true);
        getActivity().finish();
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
    }

    //这里是直接拿到perosn 的
    private void getIMVersion() {
        // The whole sync is skipped when there is no account. It sends the stored version (0 on
        // the first run) with the credentials; on success it saves the returned version, batches
        // any data into the person table and reloads persons; on failure with code 1 or 2 it logs
        // out keeping credentials, with code 3 it logs out removing them, and with any other code
        // it only reloads persons from the local table.
        if (MyApp.getInstance().getAccount() != null) {
            SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
            int mVersion_id = loginshare.getInt(CONTACTS_VERSION_KEY, 0);
            PersonModel personModel = MyApp.getInstance().getAccount();
            String cid = personModel.getCid();
            String vid = personModel.getVid();
            String mUsername = loginshare.getString("loginname", null);
            String mPassword = loginshare.getString("pass", null);
            // vid and cid are inserted unencoded, and the int version is formatted by %s; on a
            // first run with cid 7 and vid 3 the query reads vid=3&cid=7&version=0.
            String baseUrl = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlist?vid=%s&cid=%s&version=%s", vid, cid, mVersion_id);
            // Username and password are URL-encoded; when a preference is missing,
            // encodeQueryValue returns null and string concatenation inserts the literal text
            // null.
            String url = baseUrl + "&username=" + encodeQueryValue(mUsername) + "&password=" + encodeQueryValue(mPassword) + "&all=true";
            // Only baseUrl is logged, so the query part that carries the credentials does not
            // appear in the log.
            Logger.w("== getIMUsers refersh url == " + baseUrl);
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    try {
                        Logger.w("== getIMUsers Fail url == " + throwable.toString());
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onSuccess(JSONObject jsonPersons) {
                    super.onSuccess(jsonPersons);
                    try {
                        // optInt returns 0 when the version key is absent, so this log line never
                        // throws.
                        Logger.w("== getIMUsers refersh onSuccess == " + jsonPersons.optInt("version"));
                        boolean success = jsonPersons.getBoolean("success");
                        if (success) {
                            if (jsonPersons.has("version")) {
                                int version = jsonPersons.getInt("version");
                                // The callback can arrive after the fragment is detached; the new
                                // version is stored only while an activity is attached.
                                if (getActivity() != null) {
                                    SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
                                    loginshare.edit().putInt(CONTACTS_VERSION_KEY, version).commit();
                                }
                            }
                            if (jsonPersons.has("data")) {
                                // The rows are written before loadPerson runs, so the reload reads
                                // the updated table.
                                QueryTools.personUpdateBatch(jsonPersons.getJSONArray("data"));
                            }
                            loadPerson();
                        } else {
                            // The code is read as a plain Object and turned into text, so a
                            // numeric 1 and a string "1" both match the checks below; a missing
                            // code makes get throw JSONException, which the catch below absorbs.
                            Object code = jsonPersons.get("code");
                            String errcode = code.toString();
                            Log.e("debug", "errcode :=" + errcode);
                            // Code 1 shows the account_exist message and logs out on OK while
                            // keeping the stored credentials.
                            if ("1".equals(errcode)) {
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.attention)
                                        .setMessage(R.string.account_exist)
                                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                logout(false);
                                            }
                                        }).create();
                                dialog.show();
                            } else if ("2".equals(errcode)) {
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.attention)
                                        .setMessage(ContactsFragment.this.getString(R.string.im_closed_tip))
                                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                logout(false);
                                            }
                                        }).create();
                                dialog.show();
                            } else if ("3".equals(errcode)) {
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.attention)
                                        .setMessage(R.string.pwd_chg_relogin)
                                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                logout(true);
                                            }
                                        }).create();
                                dialog.show();
                            } else {
                                // Any other failure code still reloads persons from the local
                                // table.
                                loadPerson();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; no reload and no dialog follow.
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Returns null for null input and the UTF-8 form otherwise, for example "a b&c" becomes
     * "a+b%26c"; if the encoding is unsupported the raw value is returned.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sorts in place by first letter, then by Chinese-locale collation of the name when letters
     * are equal; "#" (0x23) sorts before every upper-case letter, so digit-led names come first.
     * Every item needs a first letter set, as loadPerson does, or compareTo throws.
     */
    public void sort(List<PersonPojo> items) {
        Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo o1, PersonPojo o2) {
                int flag = o1.getFirstLatter().compareTo(o2.getFirstLatter());
                if (flag == 0) {
                    flag = cmp.compare(o1.getName(), o2.getName());
                }
                return flag;
            }
        };
        Collections.sort(items, personComparator);
    }

    private void loadPerson() {
        // Only runs when the isonline flag is true and a uid is stored; in any other case it
        // returns without querying or broadcasting.
        if(loginshare.getBoolean("isonline", false))
        	{
        		if(TextUtils.isEmpty(loginshare.getString("uid", ""))){
        			return;
        		}else{
        	ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {
                @Override
                @SuppressLint("DefaultLocale")
                protected List doInBackground(Object... params) {
                	
                    // Reads the persons of the logged-in account's cid and vid, ordered by
                    // nick_name, on the background thread.
                    List<PersonPojo> persons = new Select().from(PersonPojo.class).where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).orderBy("nick_name").execute();
                    for (PersonPojo entry : persons) {
                        // The first character of the full spelling decides the index letter: a
                        // spelling such as "zhangsan" gives "Z" and a name such as "3abc" gives
                        // "#"; an empty spelling would make substring(0, 1) throw.
                        String firstPy = UtilsHelper.getFullSpell(entry.getName());
                        String first = firstPy.substring(0, 1);
                        if (Character.isDigit(first.charAt(0))) {
                            entry.setFirstLatter("#");
                        } else {
                            entry.setFirstLatter(first.toUpperCase());
                        }
                        entry.setAllLatter(firstPy);
                    }
                    // The field is swapped for the new list on the background thread.
                    sourcePersons = persons;
                    return persons;
                }

                @Override
                protected void onPostExecute(List result) {
                    if (getActivity() != null) {
                        // Broadcasts zwtx_action_load once the query finishes; skipped when the
                        // fragment is no longer attached.
                        getActivity().sendBroadcast(new Intent("zwtx_action_load"));
                    }
                }
            };
            queryTask.executeExpand();
        	
        }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.e("YYL", "== Contacts onCreateView start ==");
        // The home action shows the back drawable and the directory title; performAction is empty,
        // so tapping it does nothing here.
        setHomeAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return cn.com.quarelor.word.R.drawable.back;
            }

            @Override
            public void performAction(View view) {
            }

			@Override
			public String getTitle() {
				return getString(R.string.txl);
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.txl);
			}
        });
        View view = inflater.inflate(R.layout.actvitity_person_company, null);
        //通讯录标题展示分组  所有
        contactsTabBar = (ContactsTabBar) view.findViewById(R.id.ll_segment_bar);
        // Tab index 0 is the department label and index 1 the all label, matching the two cases in
        // onBarItemChanged.
        contactsTabBar.setValue(getActivity(), new String[]{getResources().getString(R.string.department_str),
                getResources().getString(R.string.all_str)});
        contactsTabBar.setDefaultBarItem(0);
        contactsTabBar.setOnSegmentBarChangedListener(this);
        titleViewTV = (TextView) view.findViewById(R.id.tv);
        // The tab bar starts hidden with a fixed title, and getOpentype later switches to the tab
        // bar unless the server answers 0.
        contactsTabBar.setVisibility (View.GONE);
        titleViewTV.setVisibility (View.VISIBLE);
        titleViewTV.setText ("通讯录");
    	getOpentype(contactsTabBar,titleViewTV);
		
        departView = view.findViewById(R.id.depart_layout);
        // Two separate header instances are inflated because an Android view can have only one
        // parent, and each list needs its own header.
        view_showonline_header = inflater.inflate(R.layout.list_showonline_header,null);
        view_showonline_header2 = inflater.inflate(R.layout.list_showonline_header,null);
        showonline=(TextView) view_showonline_header.findViewById(R.id.showonline);
        showonline2=(TextView) view_showonline_header2.findViewById(R.id.showonline);
        showtitle=(TextView)view_showonline_header.findViewById(R.id.showtitle);
        showtitle2=(TextView)view_showonline_header2.findViewById(R.id.showtitle);
        // The initial count comes from IMCache; loadBaseList later overwrites it with a total
        // computed from the tree rows.
        showonline.setText("(" + IMCache.getInstance().getTotalcount() + ")");
        companyListView = (ListView) view.findViewById(R.id.company);
        // The header takes list position 0 and carries no data item, which is why the item click
        // handlers check getItemAtPosition for null.
        companyListView.addHeaderView(view_showonline_header);
        companySearchListView = (ListView) view.findViewById(R.id.company_serach_listview);
        noDataView = (TextView) view.findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);
        companyListView.setVisibility(View.VISIBLE);
        set_left_1 = (Button) view.findViewById(R.id.set_left_1);
        set_left_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OpenDrawerLayoutEvent());
            }
        });
        // The drawer button keeps its click handler but stays invisible.
        set_left_1.setVisibility(View.INVISIBLE);
        list_company_group = (ListView) view.findViewById(R.id.list_company_group);
        list_company_group.addHeaderView(view_showonline_header2);
        list_company_group.setVisibility(View.GONE);  

        searchText = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) view.findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchBar = view.findViewById(R.id.search_layout);
        
        // A non-empty query searches the visible list (group list or tree); an empty query
        // restores that list, the group list from the last MyEmpsEvent values and the tree from
        // loadEmpsList; the clear icon is shown only while text exists.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(searchText.getText())) {
                    if (list_company_group.getVisibility() == View.VISIBLE) {
                        loadEmpsListMy(searchText.getText().toString());
                    } else {
                        loadEmpsList(searchText.getText().toString());
                    }
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    if (list_company_group.getVisibility() == View.VISIBLE) {
                        // Before any MyEmpsEvent arrives these fields are "", null and "", so
                        // MyEmpsList finds no rows and returns after the no-data check.
                        MyEmpsList(eventName,eventempResult,eventdpid);
                    } else {
                        loadEmpsList();
                    }
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        // Without a network connection, persons are loaded from the local table right away.
        if (!InternetTool.haveInternet(getActivity())) {
            loadPerson();
        }
		Log.e("YYL", "== Contacts onCreateView end ==");

        my_group = (LinearLayout) view.findViewById(R.id.my_group);
        my_group.setOnClickListener(this);
        my_computer = (LinearLayout) view.findViewById(R.id.my_computer);
        my_computer.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("YYL", "== Contacts onResume start ==");
        // Version type 5 skips the user-list sync; every other type, including an unset one, runs
        // it on each resume.
        if(MyApp.getInstance().getVersionType() != 5){
        	getIMVersion();
        }
        // The directory version is checked on every resume, which is the entry point for
        // downloading or redrawing the tree.
        getDepartmentVersion();
        // Clearing the text fires the watcher's empty branch, which reloads the visible list
        // without a filter.
        if (!TextUtils.isEmpty(searchText.getText())) {
            searchText.setText("");
        }
		Log.e("YYL", "== Contacts onResume end ==");
    }

    /**
     * Set by loadBaseRow; the tree search reads its site id and returns early while it is still
     * null.
     */
    private EmpRow currentRow = null;


    /**
     * 读取自己的节点信息
     */
    private EmpRow loadBaseRow() {
        // Scans every employee row for a uuId equal to the account's userid; with duplicates the
        // last match wins, and with none the result and currentRow become null.
        EmpResult empResult = DepartPojo.findAllEmployee();
        List<EmpRow> rows = empResult.getRows();
        EmpRow currntpojo = null;
        for (EmpRow emp : rows) {
            String userid = MyApp.getInstance().getAccount().getUserid();
            String currentId = emp.getUuId();
            if (userid.equals(currentId)) {
                currntpojo = emp;
            }
        }
        currentRow = currntpojo;
        return currntpojo;
    }

    /**
     * Builds the top of the tree: returns null when the user's own row is missing, and for version
     * types other than 4 and 5 returns null after setting the title; otherwise it loads the rows
     * of the user's site and writes the member total into the header.
     */
    private List<EmpRow> loadBaseList() {
        List<EmpRow> allrows = null;
        EmpRow tempRow = loadBaseRow();
        if (tempRow == null) {
            return allrows;
        }
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            EmpResult empResult = DepartPojo.findEmployeeSecond(tempRow.getSiteid());
            allrows = empResult.getRows();
        }
        if (showtitle != null) {
            // The header title is set from the user's group id before the null check, so it
            // updates even when no rows follow.
            showtitle.setText(tempRow.getGroupId());
        }
        if (allrows == null) {
            return allrows;
        }
        // People (type 0) count as 1; other rows add their cached count from data_dept keyed by
        // department id, or 1 when not cached. Two people plus a department cached at 12 give 14;
        // with the department uncached they give 3.
        int total = 0;
        SharedPreferences countShared = getActivity().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
        for (EmpRow empRow : allrows) {
            if (empRow.getType() != 0) {
                if (countShared.contains(empRow.getDepartId())) {
                    total += countShared.getInt(empRow.getDepartId(), 0);
                } else {
                    total++;
                }

            } else {
                total++;
            }
        }
        showonline.setText("(" + total + ")");
        return allrows;
    }


    /**
     * 加载部门
     */
    private void loadEmpsList() {
        // With no rows it only shows the no-data tip when the tree is not already GONE; otherwise
        // it builds a new adapter, closes the progress dialog and installs the click handler.
        List<EmpRow> allrows = loadBaseList();
        if (allrows == null || allrows.size() == 0) {
            if (View.GONE != companyListView.getVisibility()) {
                setNoDepartmentTip();
            }
            return;
        }
        // A new adapter replaces the old one on each call; the field keeps it so
        // CountUserCompleteEvent can refresh the same instance.
        departAdapter = new EmpsAdapter(getActivity(),false,false);
        departAdapter.addAll(allrows);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        companyListView.setAdapter(departAdapter);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //点击进入子公司或者部门
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, which yields null here, so header taps are
                // ignored.
                EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
                if (rowItem != null) {
                    // Type 0 rows are people and open the detail screen with their phone fields
                    // copied into a ContactModel; type 1 rows open SecondDepartActivity with the
                    // row itself; any other type does nothing.
                    if (rowItem != null && rowItem.getType() == 0) {
                        //联系人
                        ContactModel contact = new ContactModel();
                        contact.setPname(rowItem.getName());
                        contact.setPpost(rowItem.getSubtitle());
                        contact.setEmployeehomephone(rowItem.getHomephone());
                        contact.setUname(rowItem.getUname());
                        contact.setPofficenumber(rowItem.getOfficephone());
                        contact.setPphonenumber_1(rowItem.getMobile1());
                        contact.setPphonenumber_2(rowItem.getMobileshort1());
                        contact.setLiantong(rowItem.getMobile2());
                        contact.setLiantongshort(rowItem.getMobileshort2());
                        contact.setEmployeetelecomphone(rowItem.getMobile3());
                        contact.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        contact.setPsecgroupname(rowItem.getDepartId());
                        // Of the four click handlers in this class, only this one copies the site
                        // id, and it opens the detail screen without the slide animation.
                        contact.setSiteId(rowItem.getSiteid());
                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("obj", contact);
                        intent.putExtra("showChatBotton", true);
                        startActivity(intent);
                    } else if (rowItem != null && rowItem.getType() == 1) {
                        Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                        intent.putExtra("obj", rowItem);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                }
            }
        });
    }

    //新通知点击我的群组  我的部门显示
    String eventName = "";
    /**
     * Values from the last MyEmpsEvent, kept so clearing a search in the group list can redraw it
     * with the same data.
     */
    EmpResult eventempResult = null;
    String eventdpid= "";

    /*
         * 显示我的群组
         */
    private void MyEmpsList(String name,EmpResult empResult,String dpid) {
        // A null result or empty row list draws nothing and only calls setNoDepartmentTip while
        // the group list is not GONE.
        List<EmpRow> rows = null;
        if (empResult != null) {
            rows = empResult.getRows();
        }
        if (rows == null || rows.size() == 0) {
            if (View.GONE != list_company_group.getVisibility()) {
                setNoDepartmentTip();
            }
            return;
        }
        // Click handling matches the tree handler, except the detail screen also gets the slide
        // animation and the site id is not copied.
        EmpsAdapter departstructure = new EmpsAdapter(getActivity(),false,false);
        departstructure.addAll(rows);
        list_company_group.setAdapter(departstructure);
        list_company_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //点击进入子公司或者部门
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
                if (rowItem != null && rowItem.getType() == 0) {
                    //联系人
                    ContactModel contact = new ContactModel();
                    contact.setPname(rowItem.getName());
                    contact.setPpost(rowItem.getSubtitle());
                    contact.setEmployeehomephone(rowItem.getHomephone());
                    contact.setUname(rowItem.getUname());
                    contact.setPofficenumber(rowItem.getOfficephone());
                    contact.setPphonenumber_1(rowItem.getMobile1());
                    contact.setPphonenumber_2(rowItem.getMobileshort1());
                    contact.setLiantong(rowItem.getMobile2());
                    contact.setLiantongshort(rowItem.getMobileshort2());
                    contact.setEmployeetelecomphone(rowItem.getMobile3());
                    contact.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                    contact.setPsecgroupname(rowItem.getDepartId());
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("obj", contact);
                    intent.putExtra("showChatBotton", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (rowItem != null && rowItem.getType() == 1) {
                    Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                    intent.putExtra("obj", rowItem);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        // The header count comes from data_dept under dpid and is 0 when that department has no
        // cached count.
        SharedPreferences countShared = getActivity().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
        if (showonline2 != null) {
            showonline2.setText("(" + countShared.getInt(dpid,0) + ")");
        }
        if (showtitle2 != null) {
            showtitle2.setText(name);
        }
    }

    //模糊检索显示选择的部门或个人
    private void loadEmpsList(String searchString) {
        // Only version types 4 and 5 query rows, filtered to the user's site; any other type
        // passes a null list to the adapter.
        department_contact_list.clear();//清空关系表内容
        String innerSearch = "%" + searchString + "%";
        List<EmpRow> rows = null;
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            // currentRow is set only after loadBaseRow has run, so a search typed before the tree
            // has loaded returns without changing the list.
            if (currentRow == null) {
                return;
            }
            rows = DepartPojo.findEmployeeAndDep(currentRow.getSiteid(), searchString);
        }

        EmpsAdapter departstructure = new EmpsAdapter(getActivity(),false,false);
        departstructure.addAll(rows);
        companyListView.setAdapter(departstructure);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //点击进入子公司或者部门
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
                if (rowItem != null) {
                    if (rowItem.getType() == 0) {
                        //联系人
                        ContactModel contact = new ContactModel();
                        contact.setPname(rowItem.getName());
                        contact.setPpost(rowItem.getSubtitle());
                        contact.setEmployeehomephone(rowItem.getHomephone());
                        contact.setUname(rowItem.getUname());
                        contact.setPofficenumber(rowItem.getOfficephone());
                        contact.setPphonenumber_1(rowItem.getMobile1());
                        contact.setPphonenumber_2(rowItem.getMobileshort1());
                        contact.setLiantong(rowItem.getMobile2());
                        contact.setLiantongshort(rowItem.getMobileshort2());
                        contact.setEmployeetelecomphone(rowItem.getMobile3());
                        contact.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        contact.setPsecgroupname(rowItem.getDepartId());
                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("obj", contact);
                        intent.putExtra("showChatBotton", true);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (rowItem.getType() == 1) {
                        Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                        intent.putExtra("obj", rowItem);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });

    }

    //我的群组里面模糊检索显示选择的部门或个人
    private void loadEmpsListMy(String searchString) {
        // Unlike the tree search, this one needs no currentRow and passes no site id to
        // findEmployeeAndDep.
        department_contact_list.clear();//清空关系表内容
        String innerSearch = "%" + searchString + "%";
        List<EmpRow> rows = null;


        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            rows = DepartPojo.findEmployeeAndDep(null, searchString);
        }

        // The results replace the group list's adapter, so clearing the text redraws it through
        // MyEmpsList from the saved event fields.
        EmpsAdapter departstructure = new EmpsAdapter(getActivity(),false,false);
        departstructure.addAll(rows);
        list_company_group.setAdapter(departstructure);
        list_company_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //点击进入子公司或者部门
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
                // 列表头没有数据
                if (rowItem == null) {
                    return;
                }

                if (rowItem.getType() == 0) {
                    //联系人
                    ContactModel contact = new ContactModel();
                    contact.setPname(rowItem.getName());
                    contact.setPpost(rowItem.getSubtitle());
                    contact.setEmployeehomephone(rowItem.getHomephone());
                    contact.setUname(rowItem.getUname());
                    contact.setPofficenumber(rowItem.getOfficephone());
                    contact.setPphonenumber_1(rowItem.getMobile1());
                    contact.setPphonenumber_2(rowItem.getMobileshort1());
                    contact.setLiantong(rowItem.getMobile2());
                    contact.setLiantongshort(rowItem.getMobileshort2());
                    contact.setEmployeetelecomphone(rowItem.getMobile3());
                    contact.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                    contact.setPsecgroupname(rowItem.getDepartId());
                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("obj", contact);
                    intent.putExtra("showChatBotton", true);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (rowItem.getType() == 1) {
                    Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                    intent.putExtra("obj", rowItem);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

    }

    /**
     * Kept as fields so OpenTypedepartEvent can pass the same views to getOpentype again.
     */
    ContactsTabBar contactsTabBar;

    /**
     * The tree adapter from the last unfiltered loadEmpsList; search results use separate adapters
     * and leave this field untouched.
     */
    EmpsAdapter departAdapter;

    Button set_left_1;

    TextView titleViewTV;

	/**
	 * 部门或者人员点击事件
	 *
	 * @param adapterView
	 * @param view
	 * @param position
	 * @param id
	 */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Acts only on PersonPojo items and never on version type 5. The user's own entry is
        // ignored unless its name equals the mycomputer string; a channel whose stored closed
        // value is 0 shows a toast and stops; every other item becomes a TalkerRow (row type 1 for
        // channels, 0 for persons) posted as an ActionUserEvent.
        if (MyApp.getInstance().getVersionType() != 5) {
            if (adapterView.getItemAtPosition(position) instanceof PersonPojo) {
                PersonPojo datNode = (PersonPojo) adapterView.getItemAtPosition(position);
                // The pid is a string, so the userid is turned into text before the comparison.
                if (datNode.getPid().equals("" + MyApp.getInstance().getAccount().getUserid()) && !getResources().getString(R.string.mycomputer).equals(datNode.getName())) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the event is posted, using the search box's window
                // token.
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                if (datNode.isChannel()) {
                    // The channel record is looked up by treating the person's pid as the channel
                    // cid; when no record exists the chat goes ahead.
                    ChannelPojo pojo = (ChannelPojo) new Select().from(ChannelPojo.class).where("cid=?", datNode.getPid()).executeSingle();
                    if (pojo != null) {
                        if (pojo.getClosed() == 0) {
                            Toast.makeText(getActivity(), "【" + pojo.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                TalkerRow row = new TalkerRow();
                row.setName(datNode.getName());
                row.setIcon(datNode.getIcon());
                row.setPid(datNode.getPid());
                row.setRowType(datNode.isChannel() ? 1 : 0);
                EventBus.getDefault().post(new ActionUserEvent(row, ""));
            }
        }
    }

    @Override
    public void onBarItemChanged(int segmentItemIndex) {
        // Index 0 shows only the group list; index 1 shows the department header and the tree,
        // unless the no-data view is already visible, in which case both tree lists stay hidden.
        switch (segmentItemIndex) {
            case 0:
                departView.setVisibility(View.GONE);
                companyListView.setVisibility(View.GONE);
                list_company_group.setVisibility(View.VISIBLE);
                break;
            case 1:
                departView.setVisibility(View.VISIBLE);
                list_company_group.setVisibility(View.GONE);
                if (noDataView.getVisibility() == View.VISIBLE) {
                    companyListView.setVisibility(View.GONE);
                    companySearchListView.setVisibility(View.GONE);
                } else {
                    companyListView.setVisibility(View.VISIBLE);
                    companySearchListView.setVisibility(View.GONE);
                }
                break;

        }
        // The text is cleared after the visibility switch, so the watcher's empty branch reloads
        // whichever list is now visible.
        searchText.setText("");
        companySearchListView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing the text triggers the watcher's restore; getCurrentFocus can return null,
            // and the exception that follows is swallowed so the keyboard call cannot crash the
            // click.
            case cn.com.quarelor.oa.R.id.cit_search_delete:// 清空搜索框
                searchText.setText("");
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
                break;

            case R.id.my_group://我的群组
                // Opens the group list screen with the same slide animation used for department
                // screens.
                Intent groupList = new Intent(getActivity(), GroupListActivity.class);
                startActivity(groupList);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.my_computer://我的电脑
                // The my-computer row is a person-type TalkerRow whose pid is the user's own id,
                // so it is posted as a chat with oneself.
                TalkerRow row = new TalkerRow();
                row.setName("我的电脑");
                row.setIcon("");
                row.setPid(MyApp.getInstance().getAccount().getUserid());
                row.setRowType(0);
                EventBus.getDefault().post(new ActionUserEvent(row, ""));
                break;
            default:
                break;
        }
    }

    private void getDepartmentVersion() {
        // Offline, it closes any progress dialog and shows a toast; the tree is not redrawn on
        // this path.
        if (InternetTool.haveInternet(getActivity())) {
            String url = "";
            try {
                // The uid is URL-encoded; if encoding fails the url stays "" and the request is
                // still sent.
                url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/versionslist?uid=%s", URLEncoder.encode(MyApp.getInstance().getAccount().getUserid(), "utf-8"));
                Log.e("debug","Userid :="+ MyApp.getInstance().getAccount().getUserid());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    if (getActivity() != null && progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    loadEmpsList();
                    ConnectWebDialogTool.disMissDialog();
                }

                @Override
                public void onSuccess(JSONObject object) {
                    super.onSuccess(object);
                    if (getActivity() != null && progressDialog != null) {
                    }
                    Logger.w("== getDepartmentVersion  onSuccess ==" + object);
                    try {
                        boolean success = object.getBoolean("success");
                        if (success) {
                            // 先执查有没有本地的版本信息
                            List<ContactVersionModel> list = new Select().from(ContactVersionModel.class).where("vcid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
                            JSONArray array = object.getJSONArray("data");
                            // Only the first entry of data is used; an empty array makes
                            // getJSONObject throw, which the catch below absorbs without
                            // redrawing.
                            JSONObject jObject = array.getJSONObject(0);

                            // getString throws JSONException when vname is missing instead of
                            // returning null, so this store runs whenever the key is present.
                            if( jObject.getString ("vname") != null)
                            {
                                SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = loginshare.edit();
                                editor.putString ("contactsversion", jObject.getString ("vname"));
                                editor.commit();
                            }

                            //获取服务器排序方式
                            if (!jObject.isNull("sortkey")) {
                                jObject.getString("sortkey");
                                MyApp.getInstance().setSortKey("0");
                            }

                            // The integer mark and keyword values, when present and not null, are
                            // passed straight to the app settings.
                            if (!jObject.isNull("mark")) {
                                //打标类型
                                int sortKey = jObject.getInt("mark");
                                MyApp.getInstance().setMarkType(sortKey);
                            }


                            if (!jObject.isNull("keyword")) {
                                //关键字回显类型
                                int sortKey = jObject.getInt("keyword");
                                MyApp.getInstance().setKeywordType(sortKey);
                            }
                            // 如果有，这里进行对比判断有没有更新过,没有，则添加版本进数据库
                            if (list.isEmpty()) {

                                ContactVersionModel versionModel = new ContactVersionModel(jObject.getString("vname"), jObject.getInt("vid"), 1, 1, jObject.getInt("vutimes"), jObject.getInt("cid"));
                                if (jObject.isNull("vtype")) {
                                    versionModel.setVtype(0);
                                } else {

                                    versionModel.setVtype(jObject.getInt("vtype"));
                                }
                                versionModel.save();
                                // The version type is set before getDepartmentMember runs because
                                // that method builds its URL only for types 4 and 5.
                                MyApp.getInstance().setVersionType(versionModel.getVtype());
                                getDepartmentMember(MyApp.getInstance().getAccount().getVid());
                            }
                            // 如果有就对比时间
                            else {
                                // A row refreshes only when its vid matches the server's and the
                                // server vutimes is larger: local 100 against server 105 clears
                                // the cached department counts, saves the new time and downloads;
                                // server 100 matches no row and the tree is drawn from local
                                // tables.
                                for (ContactVersionModel versionModel : list) {
                                    if (jObject.getInt("vid") == versionModel.getVid() && jObject.getInt("vutimes") > versionModel.getVutimes()) {
                                        //新版本时清除部门人数缓存
                                        SharedPreferences sp = getActivity().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
                                        // Cached department counts belong to the old version, so
                                        // they are all removed before the new data arrives.
                                        sp.edit().clear().commit();
                                        versionModel.setVutimes(jObject.getInt("vutimes"));
                                        if (jObject.isNull("vtype")) {
                                            versionModel.setVtype(0);
                                        } else {
                                            versionModel.setVtype(jObject.getInt("vtype"));
                                        }
                                        MyApp.getInstance().setVersionType(versionModel.getVtype());
                                        versionModel.save();
                                        getDepartmentMember(MyApp.getInstance().getAccount().getVid());
                                        // Returning here skips the local redraw below, because
                                        // getDepartmentMember redraws after its download.
                                        return;
                                    }
                                }
                                loadEmpsList();
                            }

                        } else {
                            // When the server reports failure, a dialog offers logout, and the
                            // local tree is still drawn behind it.
                            if (getActivity() == null) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
                                    .setMessage(R.string.get_server_add_failed)
                                    .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logout(false);
                                        }
                                    }).create();
                            dialog.show();
                            loadEmpsList();
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

            });
        } else {
            if (getActivity() != null && progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMessage(getActivity(), R.string.network_not_available);
        }
    }

    /**
     * 部门人员信息
     */
    private void getDepartmentMember(String vNumber) {
        // The URL is built only for version types 4 and 5; for any other type urlString stays ""
        // and the request is sent with that.
        String urlString = "";
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            // 取得所有部门信息
            urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s&uid=%s&all=true", vNumber, MyApp.getInstance().getAccount().getUserid());
        }
        Logger.w("==getDepartmentMember  urlString ==" + urlString);
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(urlString).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                Logger.w("==getDepartmentMember  onFailure ==失敗 " + e.toString());
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                try {
                    Logger.w("==getDepartmentMember  object ==" + object.toString());
                    // Departments are always stored, employees only for types 4 and 5, and then
                    // the tree is redrawn; a missing depts or emps key throws and skips the
                    // redraw.
                    DepartPojo.batchJson(getActivity(), object.getJSONArray("depts"));
                    if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
                        EmployeePojo.batchJson(object.getJSONArray("emps"));
                    }
                    loadEmpsList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void setNoDepartmentTip() {
        // Does nothing before onCreateView has assigned the tree list; otherwise it hides both
        // tree lists and shows the no-data text.
        if (companyListView != null) {
            companyListView.setVisibility(View.GONE);
            companySearchListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText(R.string.depart_person_noexist);
        }
    }

    /**
     * 公司部门解析完毕
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserPraseCompleteEvent event) {
        // After the company data is parsed, the tree is redrawn and IMCache is asked to count
        // users.
        loadEmpsList();
        IMCache.getInstance().countUsers();
    }


    /**
     * 计算人数完毕
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CountUserCompleteEvent event) {
        // Closes any progress dialog and refreshes the current tree adapter so the new member
        // counts are drawn.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (departAdapter != null) {
            departAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MyEmpsEvent empsEvent) {
           // Saves the event's name, department id and result for later restores, stores the
           // department id as mydpid, and then draws the group list.
           SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginshare.edit();
            String name   = empsEvent.getName();
            eventName = name;
            String dpid = empsEvent.getDpid();
            eventdpid = dpid;
            editor.putString("mydpid", eventdpid).commit();
            EmpResult empResult = empsEvent.getEmpResult();
            eventempResult = empResult;
			Logger.w("<<<<getIMCacheDept6<<<<2" + dpid + "<<<" + name);
            MyEmpsList(name,empResult,dpid);
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OpenTypedepartEvent empsEvent) {
    	// Runs only when the view has been created, since getOpentype changes the tab bar and
    	// title views.
    	if(contactsTabBar!=null&& titleViewTV!=null){
    		getOpentype(contactsTabBar,titleViewTV); 
    	}
    }
    
    /**
     * A response body of "0" hides the tab bar and shows the fixed title; any other body,
     * including an empty one, shows the tab bar. Non-empty bodies are also stored under type_open,
     * while a failed request leaves the views unchanged.
     */
    public void getOpentype(final ContactsTabBar contactsTabBar,final TextView titleViewTV){
        String url = Constant.FUNCTION_URL() + "mobileApp_showSiteId.do" + "?userId=" + MyApp.getInstance().getAccount().getUserid();
        MyApp .getInstance(). getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The bytes are decoded with the platform default charset; any exception in
                    // this block, such as getActivity returning null after detach, is swallowed.
                    String res = new String(responseBody);
                    //type=0 只显示我的部门   否则显示全部
                    Logger.w("是否展示全部========" + res);
                    SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = loginshare.edit();
                    if(!TextUtils.isEmpty(res)){
                    	editor.putString("type_open", res).commit();
                        if(res.equals("0")){
                        	contactsTabBar.setVisibility(View.GONE);
                        	titleViewTV.setVisibility (View.VISIBLE);
                        	titleViewTV.setText ("通讯录");
                        }else{
                        	contactsTabBar.setVisibility(View.VISIBLE);
                        	titleViewTV.setVisibility (View.GONE);
                        }
                    }else{
                    	contactsTabBar.setVisibility(View.VISIBLE);
                    	titleViewTV.setVisibility (View.GONE);
                    }
                    Logger.e("== PersonRequest == " + res);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e("== PersonRequest == " + error.getMessage());
                Logger.w("是否展示全部========" + "失败");
            }
        });
    	
    }
}
