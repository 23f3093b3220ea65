/*
 * Shows the people and sub-departments of one department (the EmpRow passed as the "obj" extra) in
 * a searchable list with a letter sidebar. In choose mode (contact_type 1) it instead lists all
 * employees with checkboxes and imports the ticked ones into local contacts. onCreate wires the
 * views and runs loadEmps on the app executor. Its UI-thread block stores result and sourcePojo,
 * then calls showData or tabChange, which read result's type and the sort key to set up the
 * sidebar and alpha headers. Typing in the search box swaps in a fresh adapter of search results,
 * and clearing it restores sourcePojo. The import runs on a background thread and reports back
 * through Handler messages 0 to 3, which handleMessage turns into a progress dialog and toasts.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下级部门通用类
 */
public class SecondDepartActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, Handler.Callback {

    /**
     * Built once when the class loads from MyApp's context, so MyApp.getContext() must already
     * work by then; the "%s" takes the count of checked contacts, e.g.
     * String.format(CHOOSE_FORMAT_CONTACTS, 3) puts 3 between the two strings.
     */
    private static final String CHOOSE_FORMAT_CONTACTS = MyApp
            .getContext().getResources()
            .getString(R.string.selected)
            + "%s"
            + MyApp.getContext()
            .getResources()
            .getString(
                    R.string.glxr);
    
    /**
     * Its adapter is swapped between the loaded list, each search result adapter and, on tab 2,
     * leadAdapter.
     */
    private ListView lv;

    /**
     * The department row received as "obj"; its departId drives the loads and searches, and it is
     * nulled in choose mode.
     */
    private EmpRow emprow;

    /**
     * Every loaded row in display order; it refills the list when the search box is cleared and
     * supplies checked rows while no search is active.
     */
    private List<EmpRow> sourcePojo = new ArrayList<EmpRow>();

    /**
     * Whichever employee adapter is bound now; each search and each clearing of the search
     * replaces it, so every reader sees the current list.
     */
    private EmpsAdapter adapter;

    /**
     * Holds the department's leaders for tab 2; created only for version type 5 outside choose
     * mode.
     */
    private EmpsAdapter leadAdapter;

    private EditText searchEdit;

    private TextView textInfoView;

    private ImageView iv_clear;

    private Button rightBtn;

    /**
     * True in choose mode (contact_type 1); it does not mean any row is checked.
     */
    private boolean isChecked;
    
    private Handler handler;
    
    private Dialog dialog;
    
    private ListSideBar listSideBar;// 右侧拼音首字母条
    
    private TextView fastPosition;
    
    /**
     * Maps a row's uname to the key used for OnlineCache lookups when ordering by online status.
     */
    private Map<String, String> uNameMap;
    
    /**
     * Tab buttons whose positions 0 to 2 match the cases of showData(int); set only for version
     * type 5 outside choose mode.
     */
    private Button[] tabs;
    
    // 在线状态变化时刷新列表
    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {

        // Redraws the current list so online indicators follow "im_online_msg" broadcasts;
        // registered in onCreate and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };
    
    @Override
    public BarItem getLeft() {
        // The back button hides the keyboard from the search box's window before finishing.
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                finish();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        // Falls back to a fixed label when the department row has no name.
        String title = emprow.getName();
        if (TextUtils.isEmpty(title)) {
            title = "联系人";
        }
        return title;
    }

    /**
     * While the trimmed search text is non-empty the list shows search results, so checked rows
     * are taken from the bound adapter; otherwise they come from sourcePojo. Each checked row is
     * copied into a new ContactModel with its phone fields and the icon cached under its uname.
     */
    public List<ContactModel> getCheckedContacts() {
        List<ContactModel> persons = new ArrayList<ContactModel>();
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            for (int index = 0; index < adapter.getCount(); index++) {
                EmpRow rowItem = adapter.getItem(index);
                if (rowItem.isCheckd()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setPname(rowItem.getName());
                    contactModel.setPpost(rowItem.getSubtitle());
                    contactModel.setEmployeehomephone(rowItem.getHomephone());
                    contactModel.setUname(rowItem.getUname());
                    contactModel.setPofficenumber(rowItem.getOfficephone());
                    contactModel.setPphonenumber_1(rowItem.getMobile1());
                    contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                    contactModel.setLiantong(rowItem.getMobile2());
                    contactModel.setLiantongshort(rowItem.getMobileshort2());
                    contactModel.setIcon(IMCache.getInstance().getIcon(rowItem.getUname()));
                    persons.add(contactModel);
                }
            }
        } else {
            for (EmpRow rowItem : sourcePojo) {
                if (rowItem.isCheckd()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setPname(rowItem.getName());
                    contactModel.setPpost(rowItem.getSubtitle());
                    contactModel.setEmployeehomephone(rowItem.getHomephone());
                    contactModel.setUname(rowItem.getUname());
                    contactModel.setPofficenumber(rowItem.getOfficephone());
                    contactModel.setPphonenumber_1(rowItem.getMobile1());
                    contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                    contactModel.setLiantong(rowItem.getMobile2());
                    contactModel.setLiantongshort(rowItem.getMobileshort2());
                    contactModel.setIcon(IMCache.getInstance().getIcon(rowItem.getUname()));
                    persons.add(contactModel);
                }
            }
        }
        return persons;
    }

    
    /**
     * Picks one of three right-hand items: none for version type 5, a select-all toggle in choose
     * mode, or a sort-order toggle otherwise.
     */
    @Override
    public BarItem getRight() {
        BarItem item = null;
        if (MyApp.getInstance().getVersionType() == 5) {
            item = null;
        } else if (isChecked) { // 选择模式：全选/取消全选
            item = new BarItem();            
            item.title = getString(R.string.sel_all);
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Which action runs depends on the button's current text, and the text then
                    // flips to the opposite label, so label and check state stay paired.
                    if (getString(R.string.sel_all).equals(
                            rightBtn.getText().toString())) {// 全选
                        rightBtn.setText(getString(R.string.sel_noall));
                        adapter.allCheck();
                    } else {
                        rightBtn.setText(getString(R.string.sel_all));
                        adapter.allUnCheck();
                    }
                    // 更新已选人数
                    textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS,
                            getCheckedContacts().size()));
                }
            };
        } else{// 通讯录功能
            item = new BarItem();
            // Sort key "1" labels the button with the department string, any other value with the
            // pinyin one.
            if("1".equals(MyApp.getInstance().getSortKey())){
                item.title = getString(R.string.department);
            }else{
                item.title = getString(R.string.pinyin);
            }
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换排序方式
                    if (!TextUtils.isEmpty(rightBtn.getText())) {
                        // Flips the app-wide sort key between "1" and "0", then showData reapplies
                        // the sidebar and headers for the new key.
                        if ("1".equals(MyApp.getInstance().getSortKey())) {
                            MyApp.getInstance().setSortKey("0");
                            rightBtn.setText(getString(R.string.pinyin));
                        }else {
                            MyApp.getInstance().setSortKey("1");
                            rightBtn.setText(getString(R.string.department));
                        }
                        showData();
                    } 
                }
            };
        }
        return item;
    }

    /**
     * Asks for confirmation, then runs ContactModel.batchToLocal on the executor. It sends message
     * 0 before the write and 1 on success or 3 on failure, and the handler shows these on the main
     * thread.
     */
    private void importContact(final List<ContactModel> persons) {
        TwDialogBuilder builder = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.import_contacts)
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        MyApp.getInstance().getExcutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                                boolean flag = ContactModel.batchToLocal(persons,SecondDepartActivity.this);
                                if (flag) {
                                    handler.sendEmptyMessage(1);
                                }else {
                                    handler.sendEmptyMessage(3);
                                }                                
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Dismisses the loading dialog and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (OnlineCast != null) {
            unregisterReceiver(OnlineCast);
        }
    }

    /**
     * Last selected tab; -1 makes the first tabChange(0) after loading always apply.
     */
    private int index = -1;

    /**
     * Does nothing when the tab is already selected. Otherwise it marks the chosen button with
     * white text, shows its data and darkens the rest; e.g. index 0 and tabChange(2) deselect tabs
     * 0 and 1 and bind leadAdapter through showData(2).
     */
    private void tabChange(int btnIndex) {
        if (index != btnIndex) {
            for (int i = 0; i < tabs.length; i++) {
                if (btnIndex == i) {
                    index = btnIndex;
                    tabs[i].setSelected(true);
                    tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                            cn.com.quarelor.oa.R.color.white));
                    showData(i);
                } else {
                    tabs[i].setSelected(false);
                    tabs[i].setTextColor(ContextCompat.getColor(getContext(),
                            R.color.text_dark));
                }
            }
        }
    }

    /** 创建这个Activity时调用 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constant.getValue("THEME", 0) == 1) {
            int bg_mode = getSharedPreferences("oa_preference",
                    MODE_PRIVATE).getInt("bg_mode", 0);
            if (bg_mode == 0) {
            } else {
            }
        }
        setContentView(R.layout.activity_second_contact);
        View searchBar = findViewById(R.id.search_layout);
        searchBar.setBackgroundColor(Color.parseColor("#00000000"));
        rightBtn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        
        // The receiver's refresh calls adapter, which is assigned later in this method; broadcasts
        // reach onReceive on the main thread only after onCreate returns.
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_online_msg");
        registerReceiver(OnlineCast, filter);
        uNameMap = IMCache.getInstance().getUNameMap();
        
        // Created on the main thread, so messages sent from the import thread run handleMessage
        // there.
        handler = new Handler(this);
        
        // contact_type 1 turns on choose mode, showing the count frame and the import button btn_1
        // that onClick handles.
        int contactType = getIntent().getIntExtra("contact_type", 0);
        if (contactType == 1) {
            // 选择模式
            isChecked = true;
            findViewById(R.id.frame).setVisibility(View.VISIBLE);
            textInfoView = (TextView) findViewById(R.id.text_info);
            textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS, 0));
            findViewById(R.id.btn_1).setOnClickListener(this);
        } else {
            isChecked = false;
        }

        searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        
        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        listSideBar.setGroup(1);
        fastPosition = (TextView) findViewById(R.id.fast_position);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        lv = (ListView) findViewById(android.R.id.list);
        emprow = (EmpRow) getIntent().getSerializableExtra("obj");
        // In choose mode loadEmps loads all employees instead, and searches run with a null
        // department id.
        if (isChecked) {
            emprow.setDepartId(null);
        }
        adapter = new EmpsAdapter(this, true, isChecked);
        lv.setAdapter(adapter);
        // Version type 5 outside choose mode shows three tabs; leaders are loaded into leadAdapter
        // once the employees arrive.
        if (MyApp.getInstance().getVersionType() == 5 && !isChecked) {
            findViewById(R.id.main).setVisibility(View.VISIBLE);
            Button btn1 = (Button) findViewById(com.dalong.recordlib.R.id.button1);
            Button btn2 = (Button) findViewById(com.dalong.recordlib.R.id.button2);
            Button btn3 = (Button) findViewById(com.dalong.recordlib.R.id.button3);
            tabs = new Button[] { btn1, btn2, btn3 };
            for (Button btn : tabs) {
                btn.setOnClickListener(this);
            }
            leadAdapter = new EmpsAdapter(this, false, false);
        }
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change starts an async search; an empty box rebuilds a fresh
                // adapter over sourcePojo so the full list returns.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    loadEmps(searchEdit.getText().toString());
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    adapter = new EmpsAdapter(SecondDepartActivity.this, false,
                            isChecked);
                    adapter.addAll(sourcePojo);
                    lv.setAdapter(adapter);
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        lv.setOnItemClickListener(this);
        // The rotating dialog stays up until loadEmps' UI block dismisses it, and the load itself
        // runs off the main thread.
        dialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage("正在查询中，请稍后").setRotate().create();
        dialog.show();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {           
            @Override
            public void run() {
                loadEmps();
            }
        });
        
    }
    
    /**
     * This runs on an executor thread, not the UI thread. The result field is assigned in the
     * runOnUiThread block and read later by showData, so showData must not run before that block
     * has assigned result.
     */
    private void loadEmps() {
        final EmpResult loaded;
        // Choose mode loads every employee; otherwise only the rows under the passed department.
        if (isChecked) {
            loaded = DepartPojo.findAllEmployee();
        } else {
            loaded = DepartPojo.findEmployeeSecond(emprow.getDepartId());
        }
        final List<EmpRow> shown;
        
        // Online ordering applies only when the app's show-order flag is on; otherwise rows keep
        // their loaded order.
        if (MyApp.getInstance().getShowOrder()) {
            List<EmpRow> empRows = loaded.getRows();

            // 排序
            boolean exchange = false;
            // Each pass walks j downward from the second-to-last row and swaps rows j and j+1 when
            // row j+1 has an entry in OnlineCache, which carries the last online row past i up to i:
            // the online rows gather at the top in reverse order, the others keep their order. A
            // row's key is its uname mapped through uNameMap. The loop stops early after a pass with
            // no swap.
            for (int i = 0; i < empRows.size(); i++) {
                exchange = false;
                for (int j = empRows.size() - 2; j >= i; j--) {//遍历
                    String pid_next = uNameMap.get(empRows.get(j + 1).getUname());
                    Method.TerminalType terminalType_next = OnlineCache.getInstance().getCache(pid_next);
                    if (terminalType_next != null) {
                        EmpRow empRow = empRows.get(j + 1);
                        empRows.set(j + 1, empRows.get(j));
                        empRows.set(j, empRow);
                        exchange = true;
                    }
                }
                if (!exchange) {
                    break;
                }
            }
            // 排序
            List<EmpRow> empRow_real = loaded.getRows();
            exchange = false;
            for (int i = 0; i < empRows.size(); i++) {
                exchange = false;
                // This pass swaps rows j and j+1 whenever row j+1 has no cached terminal type, which
                // carries the offline rows to the top in reverse order and leaves the online rows
                // after them, still reversed. It reads from empRows and writes into empRow_real.
                for (int j = empRows.size() - 2; j >= i; j--) {//遍历
                    String pid_next = uNameMap.get(empRows.get(j + 1).getUname());
                    Method.TerminalType terminalType_next = OnlineCache.getInstance().getCache(pid_next);
                    if (terminalType_next == null) {
                        EmpRow empRow = empRows.get(j + 1);
                        empRow_real.set(j + 1, empRows.get(j));
                        empRow_real.set(j, empRow);
                        exchange = true;
                    }
                }
                if (!exchange) {
                    break;
                }
            }
            // The reversed copy lists the online rows first, then the others, each in the loaded
            // order. For example, [A, b, C, d] with A and C online becomes [A, C, b, d].
            List<EmpRow> empRow_last = new ArrayList<EmpRow>();
            for (int i = empRow_real.size() - 1; i > -1; i--) {
                empRow_last.add(empRow_real.get(i));
            }
            
            shown = empRow_last;
            
        } else {
            shown = loaded.getRows();
        }
        // All view and adapter changes, plus the assignment to result that showData needs, happen
        // on the main thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                result = loaded;
                sourcePojo = shown;
                adapter.addAll(shown);
                dialog.dismiss();
                // Choose mode always shows alpha headers and the sidebar with group 2, whatever
                // the result type.
                if (isChecked) {// 选加入的通讯录做排序
                    adapter.showAlpha(true);
                    listSideBar.setGroup(2);
                    listSideBar.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged1();
                } else {
                    // A type 1 result leaves the sort button blank, which also disables its click.
                    String title = "";
                    if ("1".equals(MyApp.getInstance().getSortKey())) {
                        if (result != null && result.getType() != 1) {
                            title = getString(R.string.department);
                        } else {
                            title = "";
                        }
                    }else{
                        if (result != null && result.getType() != 1) {
                            title = getString(R.string.pinyin);
                        } else {
                            title = "";
                        }
                    }
                    rightBtn.setText(title);
                    // For version type 5, a type 1 result hides the tab bar; the leaders are
                    // loaded into leadAdapter and tab 0 is selected, and that selection binds the
                    // employee adapter.
                    if (5 == MyApp.getInstance().getVersionType()) {
                        if (result.getType() == 1) {
                            // 无领导 
                            findViewById(R.id.main).setVisibility(View.GONE);
                        }
                        leadAdapter.addAll(DepartPojo
                                .findAllLeader(emprow.getDepartId()));
                        tabChange(0);
                    } else {
                        showData();
                    }
                }
            }
        });
    }
    
    
    /**
     * Stays null until loadEmps' UI block runs; showData dereferences it without a check.
     */
    EmpResult result = null;

    /**
     * Type 0 selects sidebar group 2 with alpha headers, type 1 hides the sidebar and headers, and
     * any other type shows them without changing the group. A sort key other than "1" then hides
     * the headers, sidebar and letter bubble whatever the type, e.g. type 0 with key "0" ends with
     * no sidebar.
     */
    private void showData() {
        if (result.getType() == 0) {
            // 拼音排序，显示右边字母条
            listSideBar.setGroup(2);
            listSideBar.setVisibility(View.VISIBLE);
            adapter.showAlpha(true);
        } else if (result.getType() == 1) {
            // 不需要显示右边字母条
            listSideBar.setGroup(1);
            listSideBar.setVisibility(View.GONE);
            adapter.showAlpha(false);
        } else {
            adapter.showAlpha(true);
            listSideBar.setVisibility(View.VISIBLE);
        }
        if ("1".equals(MyApp.getInstance().getSortKey())) {
            fastPosition.setVisibility(View.VISIBLE);
        }else{
            adapter.showAlpha(false);
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Tab 0 shows the plain employee list, tab 1 the same list with alpha headers and sidebar, and
     * tab 2 the leaders. The employee adapter is rebound because tab 2 replaces it on the list
     * view.
     */
    private void showData(int index) {
        if (index != 2) {
            if (index == 0) {
                adapter.showAlpha(false);
                listSideBar.setVisibility(View.GONE);
                fastPosition.setVisibility(View.GONE);
            } else {
                fastPosition.setVisibility(View.VISIBLE);
                listSideBar.setVisibility(View.VISIBLE);
                adapter.showAlpha(true);
            }
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
            lv.setAdapter(leadAdapter);
            leadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches the department for queryStr in the background and replaces the list with a fresh
     * adapter of the hits.
     */
    private void loadEmps(final String queryStr) {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {

            @Override
            protected List<EmpRow> doInBackground(Object... params) {
                List<EmpRow> persons = DepartPojo.findEmployeeAndDep(emprow.getDepartId(), queryStr);
                return persons;
            }

            @Override
            protected void onPostExecute(List result) {
                // Drops results for text that has since changed; e.g. typing "a" then "ab" starts
                // two searches, and if the "a" search finishes last its rows are ignored.
                if (!queryStr.equals(searchEdit.getText().toString())) {
                    return;
                }
                adapter = new EmpsAdapter(SecondDepartActivity.this, false,
                        isChecked);
                adapter.addAll(result);
                lv.setAdapter(adapter);
            }
        };
        queryTask.executeExpand();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Reads the row through the parent, so a click works on whichever adapter is bound; types
        // other than 0 and 1 are ignored.
        EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
        /* 设置点击列表某一项后的动作： 启动一个Activity，并且传递数据 */
        if (rowItem.getType() == 0) {// 人员
            // Choose mode toggles the tick in place. The select-all label follows the adapter's
            // own checked count: zero offers select-all, anything else offers deselect-all.
            if (isChecked) {
                if (rowItem.isCheckd()) {
                    rowItem.setCheckd(false);
                } else {
                    rowItem.setCheckd(true);
                }
                adapter.notifyDataSetChanged();
                
                if (adapter.getCheckedContacts()==0) {
                    rightBtn.setText(getString(R.string.sel_all));
                }else {
                    rightBtn.setText(getString(R.string.sel_noall));
                }
                
                
                textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS,
                        getCheckedContacts().size()));

            } else {

                // The detail screen gets more fields than the import copy, including the telecom
                // numbers, mail, level and both group names.
                ContactModel contactModel = new ContactModel();
                contactModel.setPname(rowItem.getName());
                contactModel.setPpost(rowItem.getSubtitle());
                contactModel.setEmployeehomephone(rowItem.getHomephone());
                contactModel.setUname(rowItem.getUname());
                contactModel.setPofficenumber(rowItem.getOfficephone());
                contactModel.setPphonenumber_1(rowItem.getMobile1());
                contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                contactModel.setLiantong(rowItem.getMobile2());
                contactModel.setLiantongshort(rowItem.getMobileshort2());
                contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                contactModel
                        .setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                contactModel.setPgroupname(emprow.getName());
                contactModel.setPsecgroupname(rowItem.getDepartId());
                contactModel.setEmail(rowItem.getMail());
                contactModel.setLevel(rowItem.getLevel());
                contactModel.setOtherdepartId(rowItem.getOtherDeptIds());
                Intent intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("showChatBotton", true);
                startActivity(intent);
            }
        } else if (rowItem.getType() == 1) {
            // Opens the sub-department in this same activity and carries choose mode forward.
            Intent intent = new Intent(this, SecondDepartActivity.class);
            if (isChecked) {
                intent.putExtra("contact_type", 1);
            }
            intent.putExtra("obj", rowItem);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // btn_1 imports or reports that nobody is selected. Tab buttons 1, 2 and 3 map to tabs 0,
        // 1 and 2. The clear icon empties the box, which restores the full list through the
        // TextWatcher.
        switch (v.getId()) {

        case R.id.btn_1: {
            List<ContactModel> persons = getCheckedContacts();
            if (persons != null && persons.size() > 0) {
                importContact(persons);
            } else{
                
                handler.sendEmptyMessage(2);
                
            } 
        }
            break;
        case com.dalong.recordlib.R.id.button3:
            tabChange(2);
            break;
        case com.dalong.recordlib.R.id.button1:
            tabChange(0);
            break;
        case com.dalong.recordlib.R.id.button2:
            tabChange(1);
            break;
        case cn.com.quarelor.oa.R.id.cit_search_delete:
            searchEdit.setText("");
            // getCurrentFocus() returns null when no view has focus; any exception from hiding the
            // keyboard is swallowed.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 opens the import progress dialog, and messages 1 and 3 close it and toast
        // success or failure. The dismiss is guarded because progressDialog may not be set.
        // Message 2 asks the user to select someone.
        switch (msg.what) {
        case 0:
            progressDialog = ProgressDialog.show(this, "", getString(R.string.importing) ,true);
            break;
        case 1:
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            Toast.makeText(this, getString(R.string.importsuccess), Toast.LENGTH_SHORT).show();
            break;
        case 2:
            Toast.makeText(this, getString(R.string.sel_person), Toast.LENGTH_SHORT).show();
            break;
        case 3:
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            Toast.makeText(this, getString(R.string.importfail), Toast.LENGTH_SHORT).show();
            break;    
        default:
            break;
        }
        // Returning true tells Handler the message is fully handled.
        return true;
    }
    
    /**
     * Returns 0 when the uuid is empty, when no EmployeePojo matches it with the account's cid and
     * vid, when the account has no levels, or when the employee's level is in the comma-separated
     * level list. Otherwise it returns 1. E.g. levels "2,3" and employee level 3: "2" sets 1, then
     * "3" matches and returns 0; with levels "2" the result is 1.
     */
    public int getLevel(String uuid) {
        int level = 0;

        if (!TextUtils.isEmpty(uuid)) {
            EmployeePojo pp = new Select().from(EmployeePojo.class).where("uuid=? and cid=? and vid=?",uuid,
                    MyApp.getInstance().getAccount().getCid(),
                    MyApp.getInstance().getAccount().getVid()).executeSingle();
            if (pp != null) {
                String leve = null;
                if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
                    if (MyApp.getInstance().getAccount().getLevels()
                            .indexOf(",") != -1) {
                        String[] levels = MyApp.getInstance().getAccount()
                                .getLevels().split(",");
                        for (int i = 0; i < levels.length; i++) {
                            leve = String.valueOf(pp.getLevel());
                            if (levels[i].equals(leve)) {
                                level = 0;
                                return level;
                            } else {
                                level = 1;
                            }

                        }
                    } else {
                        if (MyApp.getInstance().getAccount().getLevels()
                                .equals(String.valueOf(pp.getLevel()))) {
                            level = 0;
                        } else {
                            level = 1;
                        }
                    }
                }
            }
            
        }

        return level;
    }
    
    /**
     * Gives the outer activity as the Context that ContextCompat needs in tabChange.
     */
    private Context getContext(){
        return this;
    }
    
    /** 通讯录右边BAR条监听 */
    private class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {

            // Shows the touched letter in the bubble. scrollToString gives a negative index when
            // no row starts with it, and then the list stays put.
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            int index = adapter.scrollToString(s);
            if (index >= 0) {
                lv.setSelectionFromTop(index, 0);

            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
        
    }
}
