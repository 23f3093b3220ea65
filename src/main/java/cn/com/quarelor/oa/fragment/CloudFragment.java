/*
 * Browses cloud files as a tree of fragments, where each level pushes a new instance of this
 * class. With type 0 it lists top-level categories built locally from string arrays and asks the
 * server for a remind count. With any other type it posts the account ids, folderType (type minus
 * 1) and a folder id, shows the returned folders and then files, and lets the user refresh or
 * search by keyword. Tapping a category or folder opens a child fragment with title, type and
 * folderId arguments, while tapping a file opens a cached copy or shows a download dialog. The
 * adapter and the cached folder listing live in fields, so they survive view re-creation.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.CloudAdapter;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人云，部门云，协作云
 */
public class CloudFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private String title;
    /**
     * 0 for the category list; otherwise one more than the folderType sent to the server, and
     * passed unchanged to subfolders.
     */
    private int type;
    /**
     * Server id of the folder shown; only set when type is not 0.
     */
    private String folderId;
    private CloudAdapter mAdapter;
    /**
     * Set once the first view has started its request, so a view re-created from the back stack
     * reuses the adapter's rows instead of fetching again.
     */
    private boolean isFirst;//第一次完全启动需要显示loading　动画

    private EditText searchET;
    private XListView lv;
    /**
     * Last full folder listing from the server. Search results never go in here, so clearing the
     * search box can restore it; null when type is 0.
     */
    private List<FileItem> source;

    private ImageView searchDel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set; onItemClick writes the title, type and folderId keys read
        // here.
        title = getArguments().getString("title");
        type = getArguments().getInt("type", 0);
        mAdapter = new CloudAdapter(getActivity(), type);
        if (type == 0) {//type为０请求出来是云文件列表
            // icons[i] is read for every title, so each icons array must have at least as many
            // entries as its titles array: 3 by default, 5 and 2 in the branches below.
            String[] titles = getResources().getStringArray(R.array.oa_file_cloud);
            int[] icons = new int[]{R.drawable.oa_file_private, R.drawable.oa_file_public,
                R.drawable.oa_file_share};
            // The app name picks the category array, and the chosen array decides how many rows
            // appear.
            if (Constant.APP().contains("统计局")) {//使用五项的文件夹列表
                titles = getResources().getStringArray(R.array.oa_file_cloud_5);
                icons = new int[]{R.drawable.oa_file_private, R.drawable.oa_file_public,
                    R.drawable.oa_file_share, R.drawable.oa_file_private, R.drawable.oa_file_private};
            } else if (Constant.APP().contains("南京")) {//不需要共享文件夹
                titles = getResources().getStringArray(R.array.oa_file_cloud_2);
                icons = new int[]{R.drawable.oa_file_private, R.drawable.oa_file_public};
            }
            for (int i = 0; i < titles.length; i++) {
                FileItem item = new FileItem();
                item.setIcon(icons[i]);
                item.setTitle(titles[i]);
                item.setIndex(i);
                // The share row is skipped after its index is set, so indexes stay tied to the
                // titles even when adapter positions shift. With five titles and sharing off, the
                // adapter holds indexes 0, 1, 3, 4, and position 2 carries index 3. The two-title
                // branch never reaches i == 2.
                if (Constant.CLOUD_SHARE() == 0 && i == 2) continue;
                mAdapter.addItem(item);
            }
        } else {//获取参数里的文件夹id
            source = new ArrayList<>();
            folderId = getArguments().getString("folderId");
            if (TextUtils.isEmpty(folderId)) {
                // An empty id falls back to the root marker; requestFileData also treats any
                // one-character id as the root.
                folderId = "-1";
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
                // searchET is only set on the folder view, so the category view skips hiding the
                // keyboard.
                if (searchET != null) {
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

        View view;
        if (type == 0) {
            view = inflater.inflate(R.layout.oa_normal_listview, container, false);
            // A local ListView is used here, so the lv field stays null on the category view;
            // loadFinish only runs through requestFileData, which the category view never calls.
            ListView lv = (ListView) view.findViewById(android.R.id.list);
            lv.setAdapter(mAdapter);
            int padding = Utils.convertDIP2PX(getActivity(), 10);
            lv.setPadding(padding, padding, padding, 0);
            view.findViewById(R.id.search_bar).setVisibility(View.GONE);//将搜索框隐藏
            lv.setDividerHeight(Utils.convertDIP2PX(getActivity(), 10));
            lv.setOnItemClickListener(this);
            // Only the first view creation fetches the count, and only when Constant.FILE_NUM() is
            // 0; otherwise the loading text is dismissed at once.
            if (!isFirst) {
                isFirst = true;
                initLoadImg((TextView) view.findViewById(R.id.load));
                if (Constant.FILE_NUM() == 0) {
                    requestFileNum();//请求文件个数
                } else {
                    dismissLoadImg();
                }
            }
        } else {
            view = inflater.inflate(R.layout.oa_search_listview, null);
            searchET = (EditText) view.findViewById(R.id.search);
            searchDel = (ImageView) view.findViewById(R.id.search_delete);
            searchDel.setOnClickListener(new View.OnClickListener() {
                @Override//删除
                public void onClick(View v) {
                    searchET.setText("");
                }
            });
            searchET.addTextChangedListener(new TextWatcher() {//监听器　监听文字变化
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                // An empty box hides the delete icon and hands the cached listing back to the
                // adapter, replacing any shown search result.
                public void afterTextChanged(Editable s) {
                    if (!TextUtils.isEmpty(searchET.getText())) {
                        searchDel.setVisibility(View.VISIBLE);//显示删除图标
                    } else {
                        searchDel.setVisibility(View.GONE);//隐藏删除图标
                        mAdapter.addAll(source);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            //监听器，监听用户按键盘触发enter 搜索功能
            searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isSuccess = false;
                    // Both the IME search action and Enter key events are consumed. A hardware
                    // Enter arrives as separate down and up events, so searching only on ACTION_UP
                    // sends one request per press. The IME action with a null event is the soft
                    // keyboard's search button.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        isSuccess = true;
                        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {//只判断点击一次
                            toSearch();
                        } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                            toSearch();
                        }
                    }
                    return isSuccess;
                }
            });
            this.lv = (XListView) view.findViewById(android.R.id.list);
            // Only pull-down refresh is used; loading more pages is turned off, which matches the
            // empty onLoadMore.
            lv.setPullLoadEnable(false);
            lv.setAutoLoadEnable(false);
            lv.setXListViewListener(new XListView.IXListViewListener() {
                public void onRefresh() {
                    // The search box is cleared first so the refreshed listing is not hidden
                    // behind a stale keyword.
                    searchET.setText("");
                    showLoadImg();//显示请求数据动画
                    requestFileData();//请求文件树
                }

                public void onLoadMore() {
                }
            });
            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
            // The folder listing is fetched only on the first view creation; later creations rely
            // on the adapter's existing rows and on pull-to-refresh.
            if (!isFirst) {
                isFirst = true;
                initLoadImg((TextView) view.findViewById(R.id.load));
                requestFileData();
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FileItem item = (FileItem) parent.getItemAtPosition(position);

        if (type == 0) {//树形结构第零级，即个人云 部门云群......
            Bundle bundle = new Bundle();
            bundle.putString("title", item.getTitle());
            // Maps the row's category index (its place in the titles, kept when the share row is
            // skipped) to category type as 0→1, 1→0, 2→2, others unchanged, then adds 1 below.
            // For example, index 1 opens type 1, which is sent as folderType 0, and index 0 opens
            // type 2 (folderType 1). This local variable shadows the type field.
            int type = item.getIndex() == 0?1:(item.getIndex() == 2?2:(item.getIndex() == 1?0:item.getIndex()));
            bundle.putInt("type", type + 1);
            // The category's adapter position becomes the folderId. It is one character long, so
            // requestFileData sends it as the root id "-1" and each category opens at its root.
            bundle.putString("folderId", "" + position);
            FragmentUtil.navigateTo(getFragmentManager(),
                    new CloudFragment(), bundle);
        } else {
            // Type 0 marks a folder, as set in parseFileData. The child keeps the same cloud type
            // and uses the folder's server id.
            if (item.getType() == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("title", item.getTitle());
                bundle.putInt("type", type);
                bundle.putString("folderId", item.getId());
                FragmentUtil.navigateTo(getFragmentManager(),
                        new CloudFragment(), bundle);
            } else {
                // A file that is already cached locally opens directly; otherwise the download
                // dialog is given the item to fetch.
                if (FileUtil.cloudFileExist(item)) {
                    FileUtil.openFile(getActivity(), item.getTitle(),
                            FileUtil.getCloudFile(item.getPath()), false);
                } else {
                    new TwDownloadDialogBuilder(getActivity()).setTitle(
                            R.string.oa_downloading).setData(item).create().show();
                }
            }
        }
    }

    /**
     * Ends the pull-to-refresh animations and stamps the refresh time. It uses the XListView
     * field, so it is only valid on the folder view.
     */
    private void loadFinish() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    /**
     * 获取文件个数
     */
    private void requestFileNum() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_NUM_URL()).content(obj.toString()).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        // The remind count belongs to the share row (category index 2). Without it
                        // the count is dropped, but the loading text is still dismissed.
                        if (mAdapter.getCount() > 2 && mAdapter.getItem(2).getIndex() == 2) {
                            mAdapter.getItem(2)
                                    .setNum(response.getInt("remindNum"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                    dismissLoadImg();
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // A failed count still clears the loading text, and the rows are shown without
                    // a number.
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 请求文件列表
     */
    public void requestFileData() {
        // Reads folderId and source, so it only works on a folder view (type not 0). An exception
        // while building the request is swallowed, and then no request is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
            obj.put("webId", MyOAApp.getInstance().getAccount().getWebId());
            // folderType is type minus 1 as a string; for example, type 2 sends "1".
            obj.put("folderType", String.valueOf(type - 1));
            // Any one-character id, such as the category positions "0" to "9" set by onItemClick,
            // stands for the root and is sent as "-1". Longer ids, "-1" included, go through
            // unchanged.
            if (folderId.length() == 1) {
                obj.put("folderId", "-1");
            } else {
                obj.put("folderId", folderId);
            }
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_URL()).content(obj.toString()).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    parseFileData(response);
                    // Both the success and failure paths dismiss the loading text and stop the
                    // refresh animation, so the list does not stay in a loading state after a
                    // reply.
                    dismissLoadImg();
                    loadFinish();
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    dismissLoadImg();
                    loadFinish();
                    showToast(R.string.oa_server_err);
                }
            });
        } catch (Exception e) {

        }
    }


    private void parseFileData(JSONObject jsonObject) {
        try {
            // source is cleared so a refresh replaces the listing instead of adding to it.
            source.clear();//首先清空其中原有的
            JSONArray foldArray = jsonObject.getJSONArray("folder");
            // Folders are added before files and tagged with type 0, which onItemClick uses to
            // open a subfolder instead of a file.
            for (int i = 0, len = foldArray.length(); i < len; i++) {
                JSONObject foldObj = foldArray.getJSONObject(i);
                FileItem item = new FileItem();
                item.setIndex(foldObj.getInt("folder_Index"));
                item.setTitle(foldObj.getString("name"));
                item.setId(foldObj.getString("id"));
                item.setUploader(foldObj.getString("employeeGuid"));
                item.setUploadTime("");
                item.setType(0);
                source.add(item);
            }

            JSONArray fileArray = jsonObject.getJSONArray("file");
            for (int i = 0, len = fileArray.length(); i < len; i++) {
                JSONObject fileObj = fileArray.getJSONObject(i);
                FileItem item = new FileItem();
                item.setTitle(fileObj.getString("name"));
                item.setId(fileObj.getString("id"));
                item.setType(1);
                item.setUploader(fileObj.getString("uploader"));
                item.setSize(fileObj.getString("size"));
                item.setUploadTime(fileObj.getString("uploadTime"));
                // The stored path is the relative server path prefixed with
                // Constant.FUNCTION_URL(), the form onItemClick passes to the local file lookup.
                item.setPath(Constant.FUNCTION_URL() + fileObj.getString("path"));
                source.add(item);
            }
            // The adapter only gets the listing after both arrays parse. A missing key jumps to
            // the catch, and the adapter keeps its earlier rows.
            mAdapter.addAll(source);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * 此方法一般用于搜索返回文件列表
     */
    private void parseFileData(JSONArray jsonArray) {
        // Search results are all files (type 1) and go into a fresh list, which leaves source
        // intact.
        List<FileItem> list = new ArrayList<>();
        try {
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject fileObj = jsonArray.getJSONObject(i);
                FileItem item = new FileItem();
                item.setTitle(fileObj.getString("name"));
                item.setId(fileObj.getString("id"));
                item.setType(1);
                item.setUploader(fileObj.getString("uploader"));
                item.setSize(fileObj.getString("size"));
                item.setUploadTime(fileObj.getString("uploadTime"));
                item.setPath(Constant.FUNCTION_URL() + fileObj.getString("path"));
                list.add(item);
            }
        } catch (Exception e) {
        }
        // Runs even after a parsing error, so any results read before the bad entry are still
        // shown.
        mAdapter.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 进行搜索
     */
    private void toSearch() {
        String text = searchET.getText().toString();
        // A blank keyword does nothing: no loading text is shown and no request is sent.
        if (!TextUtils.isEmpty(text)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);//隐藏键盘
            showLoadImg();
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", MyOAApp.getInstance().getAccount()
                        .getUserId());
                obj.put("siteId", MyOAApp.getInstance().getAccount()
                        .getSiteId());
                obj.put("webId", MyOAApp.getInstance().getAccount().getWebId());
                obj.put("keyword", text);
                // scope is the raw folderId, not mapped to "-1" as in requestFileData, and only
                // page 0 is requested.
                obj.put("scope", folderId);
                obj.put("pageNum", "0");
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().FILE_SEARCH_URL()).content(obj.toString()).build().execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        super.onSuccess(jsonArray);
                        dismissLoadImg();
                        parseFileData(jsonArray);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        dismissLoadImg();
                        showToast(R.string.oa_server_err);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

}
