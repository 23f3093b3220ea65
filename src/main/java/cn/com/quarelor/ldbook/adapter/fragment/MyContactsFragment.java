/*
 * Shows a two-tab contacts screen: a phone dial pad with the recent call log, and a searchable
 * list of the phone's local contacts. A segment bar switches between the two panels held in the
 * views list, and lastIndex records the selected tab so the search box watcher knows whether to
 * filter local contacts. Dial pad keys build a number in phoneView and swap the shared ListView
 * from the call log adapter to a matching-contact adapter; deleting back to empty swaps it back.
 * The host MainTabActivity reaches showOrHideKeyBoard and canBack only between onResume and
 * onPause, when this fragment is registered as its operation.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.KeyboardAdapter;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.adapter.TelepSearchContactAdapter;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.ldbook.model.KeyBoardOperation;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyContactsFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, KeyBoardOperation {

    /**
     * Supplies the keys of the dial pad grid; each tap delivers a KeyBoard item to onItemClick.
     */
    private KeyboardAdapter keyAdapter;

    private EditText searchEditText;

    /**
     * Latest text of the search box, written by the text watcher and read by
     * setSearchLocalContactList as the filter.
     */
    private String searchString;

    /**
     * Index i holds the panel for segment i: 0 is the dial pad view, 1 is the local contacts view,
     * so a segment index can be used directly as a list index.
     */
    private List<View> views;

    /**
     * Panel that slides away on scroll or tap; its visibility also decides what canBack returns
     * and whether a call log tap dials or only hides it.
     */
    private View inputView;

    private View callView;

    private TextView phoneView;

    private ListView localListView;

    private View localView;

    private View searchView;

    private LocalContactAdapter localContactAdapter;

    private Button phoneDel;

    /**
     * Index of the last chosen segment, starting at 0 (the dial pad tab); the search watcher acts
     * only when it is 1.
     */
    private int lastIndex;

    private ListSideBar listSideBar;

    /**
     * Built once in onCreate, so the call log is queried once per fragment creation; setDaileList
     * only reattaches this same adapter.
     */
    private TelepRecordAdapter tRecordAdapter;

    private TelepSearchContactAdapter telepSearchContactAdapter;

    private ListView tRecordView;

    private ImageView searchImageView;

    private TextView fastPosition;

    // 手机本地联系人集合
    private List<ContactModel> loacl_contact_list = new ArrayList<ContactModel>();

    // 企业通讯录联系人集合
    private List version_contact_list;
    {
        version_contact_list = new ArrayList();
    }

    /**
     * Results of a dial pad lookup, replaced on every key press; stays empty when the version type
     * is not 4 or 5.
     */
    List<TelepSearchContact> searchTelepPersonList = new ArrayList<TelepSearchContact>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keyAdapter = new KeyboardAdapter(getActivity());
        // With version type 5 the call log is not read and the record list starts empty; any other
        // type loads up to 50 recent calls.
        if (MyApp.getInstance().getVersionType() != 5) {
            tRecordAdapter = new TelepRecordAdapter(getActivity(),
                    lookupTelepRecord(getActivity()), new Handler());
        } else {
            tRecordAdapter = new TelepRecordAdapter(getActivity(),
                    new ArrayList<Call>(), new Handler());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts, null);
        views = new ArrayList<View>();

        // The bar's labels come from a string array resource, one label per entry in views.
        SegmentBar segmentBar = (SegmentBar) view
                .findViewById(R.id.ll_segment_bar);
        segmentBar.setValue(getActivity(), getActivity().getResources()
                .getStringArray(R.array.my_contacts_tabs));
        segmentBar.setDefaultBarItem(0);

        /* 搜索布局 */
        searchView = view.findViewById(R.id.search_layout);
        tRecordView = (ListView) view.findViewById(R.id.phone_record);

        // 搜索框的一个叉叉
        searchImageView = (ImageView) view
                .findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        // 搜索框
        searchEditText = (EditText) view
                .findViewById(cn.com.quarelor.oa.R.id.cit_search);

        /* 对于本地联系人 */
        localView = view.findViewById(R.id.local_layout);

        inputView = view.findViewById(R.id.btn_1);
        localListView = (ListView) view.findViewById(R.id.local);

        listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
        fastPosition = (TextView) view.findViewById(R.id.fast_position);
        // The side bar drives fast scrolling of the local contact list through
        // OnTouchingLetterChangedListenerImpl.
        listSideBar.setGroup(2);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        /* 电话号码键盘布局 */
        callView = view.findViewById(R.id.call);

        // Order of these adds must match the segment bar tabs, since the listener below shows
        // views.get(segmentItemIndex).
        views.add(callView);
        views.add(localView);

        // Starts the shared list in call log mode with its long click, scroll and click handlers
        // attached.
        setDaileList();

        GridView keyGridView = (GridView) callView.findViewById(R.id.keyboard);
        keyGridView.setAdapter(keyAdapter);
        keyGridView.setOnItemClickListener(this);
        phoneDel = (Button) view.findViewById(R.id.btn_del);
        phoneView = (TextView) view.findViewById(R.id.phone);
        phoneDel.setOnClickListener(this);

        // A long press on delete clears the whole number at once and returns the list to the call
        // log.
        phoneDel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                phoneView.setText("");
                setDaileList();

                return true;
            }
        });

        phoneView.setOnClickListener(this);

        // 上面切换条的改变监听
        segmentBar
                .setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {
                    @Override
                    public void onBarItemChanged(int segmentItemIndex) {
                        // 切换搜索条时，隐藏键盘
                        try {
                            // getCurrentFocus can return null when nothing has focus, so the call
                            // may throw; any exception is ignored and switching tabs still goes
                            // on.
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            // 隐藏软键盘
                            imm.hideSoftInputFromWindow(getActivity()
                                    .getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                        // 切换时，清空搜索框里面的值
                        searchEditText.setText("");

                        // Tab 1 shows the search box only while version_contact_list holds at most
                        // one entry; tab 0 never shows it.
                        if (segmentItemIndex == 1) {
                            if (version_contact_list.size() > 1) {
                                searchView.setVisibility(View.GONE);
                            } else {
                                searchView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            searchView.setVisibility(View.GONE);
                            // The dial pad panel is reopened only when arriving from another tab,
                            // so reselecting tab 0 keeps a hidden panel hidden.
                            if (lastIndex != segmentItemIndex) {
                                inputView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (searchEditText.getText().toString().length() == 0) {
                            // 在搜索框没有值的情况下，保持叉叉是不显示的
                            searchImageView.setVisibility(View.GONE);
                        } else {
                            searchImageView.setVisibility(View.VISIBLE);
                        }
                        // Hides every panel first, then shows just the selected one, so exactly
                        // one of the two is visible afterwards.
                        for (int i = 0; i < views.size(); i++) {
                            View view = views.get(i);
                            if (view.getVisibility() == View.VISIBLE) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        views.get(segmentItemIndex).setVisibility(View.VISIBLE);
                        lastIndex = segmentItemIndex;

                    }
                });

        // Chosen again now that the listener is registered, so any change notification the bar
        // raises here runs the visibility logic above.
        segmentBar.setDefaultBarItem(0);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 给列表赋值
        setLocalContactList();
        // 搜索框文字变化监听
        setSearchPart();

        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Registering in onResume and clearing in onPause means the host routes keypad operations
        // only to the visible fragment.
        super.onResume();
        ((MainTabActivity) getActivity()).operation = this;
        // 进入到此界面，在搜索框内，清空
        searchEditText.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 给“我的联系人”列表赋值
     */
    private void setLocalContactList() {
        // Clears the old list before the field is replaced with a fresh query result, leaving no
        // stale entries behind.
        loacl_contact_list.clear();
        loacl_contact_list = ContactModel.selectLocalContact(getActivity());
        localContactAdapter = new LocalContactAdapter(getActivity(),
                loacl_contact_list, false);
        localListView.setAdapter(localContactAdapter);
        localContactAdapter.notifyDataSetChanged();
        // “我的联系人”列表项点击事件
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The click listener reads the field at click time, so it always indexes whichever
                // list the current adapter was built from.
                int contact_id = loacl_contact_list.get(position).getPid();
                // The detail screen needs the raw contact id, so the contact id is first mapped to
                // it and the full model is loaded from that.
                String c_raw_id = ContactModel.lookupRawidByContactid(
                        getActivity(), String.valueOf(contact_id));
                ContactModel contactModel = ContactModel.getLocalPerson(
                        getActivity(), c_raw_id);
                // 进入“我的联系人”详细信息界面
                Intent intent = new Intent(getActivity(),
                        ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("isPrivateContact", true);
                intent.putExtra("local_id", contact_id + "");
                getActivity().startActivity(intent);

            }
        });
    }

    /**
     * Keeps the clear icon and the local contact list in step with the search box: non-empty text
     * filters, empty text restores the full list.
     */
    private void setSearchPart() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start,
                    int before, int count) {
                Log.i("test", "onTextChanged");
                searchString = text.toString();
                // Keeps the cursor at the end of the text after each change.
                searchEditText.setSelection(text.length());
                if (searchString.length() > 0) {
                    searchImageView.setVisibility(View.VISIBLE);
                    // 搜索框右边的叉叉（取消键盘）
                    searchImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchEditText.setText("");

                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                // 隐藏软键盘
                                imm.hideSoftInputFromWindow(getActivity()
                                        .getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                        }
                    });
                    // 本地通讯录列表状态且有输入值
                    if (lastIndex == 1) {
                        // Filtering runs only on the local contacts tab; on the dial pad tab
                        // typing changes just the clear icon.
                        setSearchLocalContactList();
                    }
                } else if (searchString.length() == 0) {
                    searchImageView.setVisibility(View.GONE);

                    // 本地通讯录列表状态
                    if (lastIndex == 1) {
                        setLocalContactList();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {

            }
        });
    }

    /**
     * 查询本地通讯录列表赋值
     */
    private void setSearchLocalContactList() {
        // 清空列表
        loacl_contact_list.clear();

        // 参数是搜索框输入的值
        loacl_contact_list = ContactModel.searchPersonBysortkey(getActivity(),
                searchString);
        // A new adapter is built for each search result, because the list field now points to a
        // different list object.
        localContactAdapter = new LocalContactAdapter(getActivity(),
                loacl_contact_list, false);
        localListView.setAdapter(localContactAdapter);
        // 查询本地通讯列表项的点击监听
        localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                int contact_id = loacl_contact_list.get(position).getPid();
                String c_raw_id = ContactModel.lookupRawidByContactid(
                        getActivity(), String.valueOf(contact_id));
                ContactModel model = ContactModel.getLocalPerson(getActivity(),
                        c_raw_id);
                // 进入到查询本地通讯列表中点击某一项的详细页面
                Intent intent = new Intent(getActivity(),
                        ContactDetailActivity.class);
                intent.putExtra("isPrivateContact", true);
                intent.putExtra("obj", model);
                intent.putExtra("local_id", contact_id + "");
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Dial pad tap: for example, with "13" showing, pressing 8 gives "138", and that string is
     * passed at once to the contact lookup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        KeyBoard board = (KeyBoard) parent.getItemAtPosition(position);
        String phoneNumber = phoneView.getText().toString();
        phoneNumber = phoneNumber + board.getKey();
        phoneView.setText(phoneNumber);
        setSearchTelepPerson(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        // Delete key: "138" becomes "13" and is searched again; deleting the last digit, or
        // pressing delete on an empty number, returns the list to the call log.
        if (R.id.btn_del == v.getId()) {
            String phoneNumber = phoneView.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                setDaileList();
            } else {
                // 去掉一位
                phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                phoneView.setText(phoneNumber);
                if (phoneNumber.length() > 0) {
                    setSearchTelepPerson(phoneNumber);
                } else {
                    setDaileList();
                }
            }
        } else if (R.id.phone == v.getId()) {
            // 打电话
            if (!TextUtils.isEmpty(phoneView.getText().toString())) {
                // ACTION_CALL places the call directly without showing the dialer, and nothing is
                // done when the number is empty.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneView.getText().toString()));
                startActivity(intent);
            }
        }
    }

    /**
     * 通话记录列表
     */
    private void setDaileList() {
        // The long click handler is attached here and removed in setSearchTelepPerson, so only
        // call log rows can be deleted.
        tRecordView.setAdapter(tRecordAdapter);
        tRecordView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(
                            final AdapterView<?> adapterView, View view,
                            final int position, long id) {
                        new TwDialogBuilder(getActivity())
                                .setTitle(R.string.attention)
                                .setMessage(R.string.del_confirm)
                                .setPositiveButton(
                                        cn.com.quarelor.oa.R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The row is read when the dialog is confirmed,
                                                // using the position captured at the time of the
                                                // long press.
                                                Call ncall = (Call) adapterView
                                                        .getItemAtPosition(position);

                                                // Deletes the row from the system call log first,
                                                // then removes the same Call from the adapter so the
                                                // list updates without a new query.
                                                deleteTelepRecordByNameAndNumber(ncall._id);
                                                // 删除完小记录，更新
                                                tRecordAdapter
                                                        .deleteRecord(ncall);
                                            }
                                        }).setNegativeButton(
                                        R.string.cancel,
                                        null).create().show();
                        return true;
                    }
                });
        tRecordView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only a scroll started by the user's finger hides the panel; fling and idle
                // states leave it alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    if (inputView.getVisibility() == View.VISIBLE) {
                        // 动画
                        inputView.setAnimation(AnimationUtils.loadAnimation(
                                getActivity(), R.anim.push_up_out));
                        // 隐藏
                        inputView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
        tRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // With the panel showing, the first tap only hides it; a tap made while it is
                // hidden dials that row's number.
                if (inputView.getVisibility() == View.VISIBLE) {
                    // 动画
                    inputView.setAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.push_up_out));
                    // 隐藏
                    inputView.setVisibility(View.GONE);
                } else {
                    Call call = (Call) parent.getItemAtPosition(position);
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + call.number));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Switches the shared ListView to lookup results for the typed digits; the adapter also
     * receives the number itself.
     */
    private void setSearchTelepPerson(String phoneNumber) {
        searchTelepPersonList.clear();
        // Only version types 4 and 5 query employees; otherwise the cleared list is passed on and
        // the result list is empty.
        if (MyApp.getInstance().getVersionType() == 4
                || MyApp.getInstance().getVersionType() == 5) {
            searchTelepPersonList = EmployeePojo.getEmps4(phoneNumber);
        }

        telepSearchContactAdapter = new TelepSearchContactAdapter(getActivity(),
                searchTelepPersonList, phoneNumber);
        tRecordView.setAdapter(telepSearchContactAdapter);
        // Removes the call log delete handler, since search rows are TelepSearchContact items, not
        // Call items.
        tRecordView.setOnItemLongClickListener(null);
        tRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                TelepSearchContact contact = (TelepSearchContact) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + contact.nnumberString));
                startActivity(intent);
            }
        });
    }

    /**
     * Reads at most 50 call log rows in the provider's default order and turns each into a Call of
     * name, number, call type, formatted date and id.
     */
    public List<Call> lookupTelepRecord(Context context) {
        List<Call> callList = new ArrayList<Call>();
        Call newCall;
        String[] seaString = {"_id", CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,

        };
        SimpleDateFormat ymd = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, seaString, null, null,
                android.provider.CallLog.Calls.DEFAULT_SORT_ORDER
                        + " limit 0,50");
        while (cursor.moveToNext()) {
            int id = cursor
                    .getInt(cursor.getColumnIndex(CallLog.Calls._ID));
            String data = cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.DATE));
            // DATE is read as a string of epoch milliseconds and parsed to a long.
            Date date = new Date(Long.parseLong(data));
            String str_time = ymd.format(date);
            if (str_time.equals("")) {
                str_time = hm.format(date);
            }
            String name = cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.NUMBER));
            // The type and id are kept as strings; the id is used later to delete this row.
            newCall = new Call(name, number, cursor.getString(cursor
                    .getColumnIndex(CallLog.Calls.TYPE)), str_time, id + "");
            callList.add(newCall);

        }
        // Closed after the loop so the provider cursor is not left open.
        cursor.close();

        return callList;

    }

    /**
     * Deletes only the call log row whose _id matches; name and number are not used in the
     * selection.
     */
    public void deleteTelepRecordByNameAndNumber(String _id) {

        getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                "_id=?", new String[] {
                    _id
                });
    }

    @Override
    public void showOrHideKeyBoard() {
        // Toggles the dial pad panel for the host activity; only hiding plays the push-up
        // animation.
        if (inputView.getVisibility() == View.GONE) {
            inputView.setVisibility(View.VISIBLE);
        } else {
            inputView.setVisibility(View.GONE);
            inputView
                    .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.push_up_out));
        }
    }

    @Override
    public boolean canBack() {
        // Reports true only while the dial pad panel is hidden.
        return inputView.getVisibility() == View.GONE;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainTabActivity) getActivity()).operation = null;
    }

    /**
     * Links the letter side bar to the local contact list and shows the touched letter in a
     * floating label.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String letter) {
            fastPosition.setText(letter);
            fastPosition.setVisibility(View.VISIBLE);
            // A negative index means the adapter found no contact for the letter, so the list is
            // not moved.
            int index = localContactAdapter.scrollToString(letter);
            if (index >= 0) {
                localListView.setSelectionFromTop(index, 0);
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            // INVISIBLE rather than GONE keeps the label's space in the layout when it is hidden.
            fastPosition.setVisibility(View.INVISIBLE);
        }

    }
}
