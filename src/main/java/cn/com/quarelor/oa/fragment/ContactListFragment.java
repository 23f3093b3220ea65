/*
 * Shows one contact book, chosen by the "type" argument: the department tree (0), local device
 * contacts with a letter sidebar (2), or the personal tree (any other value). Tree data is read
 * from the database through ContactModel. It is fetched from the server instead when the "model"
 * argument is true or when refresh is pressed; the response is parsed into the store, then the
 * tree and the flat search list are read back. sources holds that flat list, which the search box
 * filters into SearchAdapter. Clearing the box restores the original adapter, and tapping an item
 * resolves a ContactModel and opens ContactDetailFragment.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.adapter.LocalContactAdapter;
import cn.com.quarelor.oa.adapter.TreeViewAdapter;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.models.TreeElement;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.ldbook.widget.ListSideBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListFragment extends BaseFragment {
    /**
     * 通讯录列表
     */
    private ListView lv;
    /**
     * 树形结构的适配器
     */
    private TreeViewAdapter treeAdapter;
    /**
     * 本地通讯录的适配器
     */
    private LocalContactAdapter localAdapter;
    /**
     * 搜索的结果适配器
     */
    private SearchAdapter searchAdapter;
    /**
     * 标题
     */
    private String title;
    /**
     * 请求数据的标志位，当树形结构的数据是从数据库中获取时，标志位不需要再请求数据；当数据从网络获取时，标志位需要再请求网络
     */
    private boolean requestFlag;
    /**
     * 通讯录类型
     */
    private int type;
    /**
     * 本地搜索所有的数据，将从服务器获取的通讯录数据保存在本地
     */
    private List<ContactModel> sources;

    /**
     * 搜索的控件
     */
    private EditText searchET;
    /**
     * 清除搜索条件的按钮
     */
    private ImageView deleteView;

    /**
     * 右侧字母索引栏
     */
    private ListSideBar listSideBar;
    /**
     * 快速定位的字母显示
     */
    private TextView fastPosition;

    @Override
    public void onResume() {
        super.onResume();
        // treeAdapter is null for local contacts, so only the tree lists are handed the floating
        // menu.
        if (treeAdapter != null) {
            treeAdapter.setActionMenu(floatingMenu);
        }
    }

    /**
     * Type 0 POSTs a JSON body holding the userId to the department URL. Other types GET the
     * personal URL with the URL-encoded userId formatted into it. Both success callbacks parse the
     * array into the store, append the rebuilt tree to treeAdapter and reload sources from the
     * database. Both outcomes clear requestFlag and the loading indicator, and failure also shows
     * a server-error toast.
     */
    private void requestContactData() {
        showLoadImg();
        if (type == 0) {
            try {
                JSONObject jObj = new JSONObject();
				jObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().DEPART_CONTACT_URL())
						.content(jObj.toString()).build()
                        .execute(new MyJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONArray array) {
                                // The department rows are stored by parseDepartContact before
                                // getDepartTree reads them back, so this order must stay.
                                super.onSuccess(array);
                                dismissLoadImg();
                                requestFlag = false;
                                ContactModel.parseDepartContact(array);
                                treeAdapter.addAll(ContactModel.getDepartTree());
                                treeAdapter.notifyDataSetChanged();
                                // This is the same query as the cached path in onCreate, so search
                                // covers the same department rows whether data came from the
                                // server or the database.
                                sources = new Select().from(ContactModel.class).where("departId = ? and type=?", "", 0).execute();
                                dismissLoadImg();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                dismissLoadImg();
                                showToast(R.string.oa_server_err);
                                dismissLoadImg();
                                requestFlag = false;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getHttpClient();
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance()
                    .SELF_CONTACT_URL(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())))
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            dismissLoadImg();
                            requestFlag = false;
                            // The personal contacts are parsed and stored before getSelfTree
                            // builds the tree from them.
                            ContactModel.parseSelfContact(jsonArray);
                            treeAdapter.addAll(ContactModel.getSelfTree());
                            treeAdapter.notifyDataSetChanged();
                            // The personal search list is every stored row with type 1, matching
                            // the cached query in onCreate.
                            sources = new Select().from(ContactModel.class).where("type=?", 1).execute();
                            dismissLoadImg();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            requestFlag = false;
                            showToast(R.string.oa_server_err);
                            dismissLoadImg();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        type = getArguments().getInt("type");
        // sources starts empty so searchContact can iterate safely before a server response
        // replaces it.
        sources = new ArrayList<>();
        searchAdapter = new SearchAdapter(getActivity());
        // Local contacts are read straight from the device; requestFlag stays false and
        // treeAdapter stays null for this type.
        if (type == 2) {
            //本地通讯录的适配
            sources = ContactModel.selectLocalContact(getActivity());
            localAdapter = new LocalContactAdapter(getActivity(), sources);
        } else {
            //是否需要从服务器请求数据
            requestFlag = getArguments().getBoolean("model");
            //树形结构的适配
            ArrayList<TreeElement> mRootList = new ArrayList<>();
            treeAdapter = new TreeViewAdapter(getActivity(), mRootList);
            // A fetch started here may finish before or after onCreateView; onCreateView keeps the
            // loading view visible while requestFlag is still true.
            if (requestFlag) {
                requestContactData();
            } else {
                // Cached path: type 0 reads the department tree, and any other non-local type
                // reads the personal tree.
                if (type == 0) {
                    treeAdapter.addAll(ContactModel.getDepartTree());
                    sources = new Select().from(ContactModel.class).where("departId = ? and type=?", "", 0).execute();
                } else {
                    treeAdapter.addAll(ContactModel.getSelfTree());
                    sources = new Select().from(ContactModel.class).where("type=?", 1).execute();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                //隐藏键盘
                if (searchET != null) {
                    // Hides the keyboard the search box may have opened before leaving the screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                }
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return title;
            }
        });
        //本地通讯录不需要刷新数据
        if (type != 2) {
            //刷新
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    //从服务器获取数据，并保存到本地，以及加载到界面列表中
                    requestContactData();
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_refresh);
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }

        View view = inflater.inflate(R.layout.oa_contact_list, container, false);
        //初始化搜索框的控件与操作
        initSearch(view);
        // The sidebar and letter overlay are set up for every type but stay visible only for local
        // contacts, the one type with localAdapter.
        listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        fastPosition = (TextView) view.findViewById(R.id.fast_position);
        lv = (ListView) view.findViewById(android.R.id.list);
        if (type != 2) {
            //初始化网络加载显示
            initLoadImg((TextView) view.findViewById(R.id.load));
            // When no request is pending, the loading view is hidden right away; otherwise the
            // request callbacks hide it.
            if (!requestFlag) {
                //不需要请求刷新的时候才需要隐藏在线加载显示
                dismissLoadImg();
            }
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
            // The tree types hide the sidebar because scrollToString exists only on localAdapter.
            lv.setAdapter(treeAdapter);
        } else {
            //本地通讯录
            lv.setAdapter(localAdapter);
            localAdapter.notifyDataSetChanged();
        }
        //触摸列表时关闭打开的浮动菜单
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch that closed an open menu, so that tap neither
                // scrolls nor clicks a row; otherwise the list handles the touch normally.
                boolean z = true;
                if (floatingMenu.isOpen()) {
                    floatingMenu.close(true);
                } else {
                    z = false;
                }
                return z;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 2) {
                    // For local contacts, the item's pid is the device contact id. It is mapped to
                    // a raw contact id, and the full person is then loaded from the device for the
                    // detail screen.
                    ContactModel item = (ContactModel) parent.getItemAtPosition(position);
                    //获取联系人在本地通讯录中rawID
                    String c_raw_id = ContactModel.lookupRawidByContactid(getActivity(), item.getPid());
                    ContactModel contactModel = ContactModel.getLocalPerson(getActivity(), c_raw_id);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", contactModel);
                    bundle.putInt("type", type);
                    FragmentUtil.navigateTo(getFragmentManager(), new ContactDetailFragment(), bundle);
                } else {
                    ContactModel contactModel;
                    // Rows can be ContactModel, as in search results, or TreeElement, as in tree
                    // nodes. A TreeElement is resolved to the database row whose Id equals the
                    // element id.
                    if (parent.getItemAtPosition(position) instanceof ContactModel) {
                        contactModel = (ContactModel) parent.getItemAtPosition(position);
                    } else {
                        TreeElement element = (TreeElement) parent.getItemAtPosition(position);
                        contactModel = new Select().from(ContactModel.class).where("Id=?", element.getId()).executeSingle();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", contactModel);
                    bundle.putInt("type", type);
                    FragmentUtil.navigateTo(getFragmentManager(), new ContactDetailFragment(), bundle);
                }
            }
        });
        return view;
    }

    /**
     * 初始化搜索框
     *
     * @param view
     */
    private void initSearch(View view) {
        searchET = (EditText) view.findViewById(R.id.search);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters from the full sources list and swaps in the search
                // adapter, which hides the sidebar while results are shown.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    lv.setAdapter(searchAdapter);
                    searchContact(searchET.getText().toString());
                    deleteView.setVisibility(View.VISIBLE);
                    listSideBar.setVisibility(View.GONE);
                } else {
                    // With an empty box, the list returns to the adapter for its type, and only
                    // the local list gets its sidebar back.
                    if (type == 2) {
                        lv.setAdapter(localAdapter);
                    } else {
                        lv.setAdapter(treeAdapter);
                    }
                    listSideBar.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
                    searchAdapter.clear();
                    searchAdapter.notifyDataSetChanged();
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        deleteView = (ImageView) view.findViewById(R.id.search_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged's empty branch, which restores the
                // original adapter and hides this button.
                searchET.setText("");
            }
        });
    }

    /**
     * 搜索
     *
     * @param queryStr
     */
    private void searchContact(String queryStr) {
        // A name match is a case-sensitive substring test, while the getAllLetter fallback is a
        // case-insensitive prefix test. For example, if getAllLetter returns "ZhangSan", the query
        // "zh" misses the name "Zhang" because "Zh" differs in case, but it matches "zhangsan" by
        // prefix. Rows with an empty getAllLetter can only match by name.
        List<ContactModel> searchList = new ArrayList<>();
        for (ContactModel pojo : sources) {
            //过滤条件
            if (pojo.getName().contains(queryStr)) {
                searchList.add(pojo);
                //名称不匹配时，使用拼音搜索
            } else {
                if (!TextUtils.isEmpty(pojo.getAllLetter()) &&
                        pojo.getAllLetter().toLowerCase().startsWith(queryStr.toLowerCase())) {
                    searchList.add(pojo);
                }
            }
        }
        // Each search replaces the previous results rather than adding to them.
        searchAdapter.clear();
        searchAdapter.addAll(searchList);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows search hits as a name beside a fixed person icon, reusing oa_contact_item.
     */
    private class SearchAdapter extends EnhancedAdapter<ContactModel> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            ContactModel item = getItem(position);
            holder.name.setText(item.getName());
            holder.image.setImageResource(R.drawable.oa_icon_person);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.oa_contact_item, null);
            ViewHolder holder = new ViewHolder();
            // The alpha and text views in the shared row layout are hidden, so search rows show
            // only the icon and the name.
            convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            convertView.findViewById(R.id.text).setVisibility(View.GONE);
            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            TextView name;
            ImageView image;
        }
    }

    /**
     * Drives the letter sidebar, which is visible only for local contacts, so localAdapter is set
     * whenever these callbacks fire.
     */
    public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Touching the sidebar also closes an open floating menu, the same as touching the
            // list.
            if (floatingMenu.isOpen()) {
                floatingMenu.close(true);
            }
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            // scrollToString gives the first row for the letter; a negative index means no row and
            // leaves the list where it is.
            int index = localAdapter.scrollToString(s);
            if (index >= 0) {
                lv.setSelectionFromTop(index, 0);
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            // INVISIBLE rather than GONE keeps the overlay's layout space between touches.
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }
}
