/*
 * Shows a paged list of diary entries fetched from the server. The entries are either the
 * signed-in user's own or, when a non-empty "mid" argument is given, another employee's.
 * Pull-to-refresh, load-more and a REFRESH_LISTVIEW broadcast all go through requestData.
 * requestData posts a JSON body with a page number, and parseData fills the shared adapter and
 * copies its contents into sourceData. A keyword search posts to the same endpoints and shows its
 * results in a second list on the same adapter; emptying the search box restores the list from
 * sourceData. Tapping an entry opens a WebActivity for that entry's id.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.DiaryAdapter;
import cn.com.quarelor.oa.models.DiaryItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as item-click listener for both the paged list and the search list, so one handler covers
 * whichever list is visible.
 */
public class DiaryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private String title;
    private XListView lv;
    private ListView searchLv;
    private DiaryAdapter diaryAdapter;
    private EditText searchET;
    private ImageView deleteImg;
    /**
     * Holds every entry loaded by paging, rebuilt at the end of each parseData. Search results
     * never touch it, so it can refill the adapter when the search box is emptied.
     */
    private List<DiaryItem> sourceData;
    /**
     * Employee id from the arguments. Empty or null means own-diary mode; otherwise it selects the
     * other-employee URLs and request fields, replaces the title, and hides the action-bar
     * buttons.
     */
    private String mid;
    /**
     * Makes the initial request happen only on the first onCreateView of this instance, not each
     * time the view is recreated.
     */
    private boolean firstFlag;
    private XListView.IXListViewListener listListener;
    /**
     * Next page to request. Refresh resets it to 1, and it advances only when a response returns
     * at least one entry.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceData = new ArrayList<DiaryItem>();
        // The listener field is already set here because instance field initializers run in the
        // constructor, before onCreate, even though it is declared further down.
        diaryAdapter = new DiaryAdapter(getActivity(), listener);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            mid = getArguments().getString("mid");
            // A non-empty mid overrides any passed title with a fixed label and switches the
            // adapter's checked mode on.
            if (!TextUtils.isEmpty(mid)) {
                title = "员工日记";
                diaryAdapter.setChecked(true);
            }
        }
        sourceData = new ArrayList<DiaryItem>();
        // Pull-to-refresh restarts from page 1, while load-more asks for whatever page the last
        // successful parse left in page.
        listListener = new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment. Any broadcast with this action reloads from page 1.
        IntentFilter it = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver,it);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestData(true);
        }
    };

    /**
     * Stops both the refresh and the load-more indicators whichever one started the request, then
     * stamps the refresh time; called on success and failure alike.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// The home action shows the current title with a back icon and closes the screen when
    	// tapped.
    	setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				finish();
			}
			
			@Override
			public String getTitleMsg() {
				return title;
			}
			
			@Override
			public String getTitle() {
				return null;
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}
		});
        // Only in own-diary mode does the bar get two extra buttons: one to pick another
        // employee's diary and one to write a new entry.
        if (TextUtils.isEmpty(mid)) {
            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    showPersonList();
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_user;
                }
            });
            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // The edit URL is a format template filled with the signed-in user's id.
                    intent.putExtra("urladdress", String.format(ApiUtil.getInstance().diaryEditUrl(), MyOAApp.getInstance().getAccount().getUserId()));
                    intent.putExtra("title", getResources().getString(R.string.oa_edit));
                    startActivity(intent);
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_edit;
                }
            });
        }
        final View rootView = inflater.inflate(R.layout.oa_diary_listview, container, false);
        // Starts the loading indicator and the first page-1 request only once per fragment
        // instance.
        if (!firstFlag) {
            firstFlag = true;
            initLoadImg((TextView) rootView.findViewById(R.id.load));
            requestData(true);
        }
        
        
        // Two lists share one adapter: lv is the paged list with pull-to-refresh, and searchLv
        // shows search results. Load-more is enabled but automatic loading is off.
        lv = (XListView) rootView.findViewById(android.R.id.list);
        searchLv = (ListView) rootView.findViewById(R.id.list);
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(listListener);
        lv.setAdapter(diaryAdapter);
        searchLv.setAdapter(diaryAdapter);
        lv.setOnItemClickListener(this);
        searchLv.setOnItemClickListener(this);
        searchET = (EditText) rootView.findViewById(R.id.search);
        deleteImg = (ImageView) rootView.findViewById(R.id.search_delete);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty box only shows the clear button; searching waits for the keyboard
                // action. An empty box, including one emptied by the clear button, switches back
                // to the paged list and refills the adapter from sourceData, dropping the search
                // results.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    searchLv.setVisibility(View.GONE);
                    diaryAdapter.clear();
                    diaryAdapter.addSource(sourceData);
                    diaryAdapter.notifyDataSetChanged();
                }
            }
        });
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Enter or the IME search action triggers a search. A hardware Enter searches only
                // on ACTION_UP, so one key press searches once, yet its down event is still
                // reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        toSearch();
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        toSearch();// 输入法搜索键可能不带按键事件
                    }
                    handled = true;
                }
                return handled;
            }
        });
        return rootView;
    }

	/**
	 * Fetches the list of employees whose diaries can be viewed and offers their names in a
	 * dialog. The chosen row opens this fragment in a new activity with that employee's id as mid.
	 * An empty array or any parse error shows a no-data toast instead.
	 */
	private void showPersonList() {
        showLoadImg();
        getHttpClient();
        OkHttpUtils.get()
              .url(String.format(ApiUtil.getInstance().diaryOtherUrl(), MyOAApp.getInstance().getAccount().getUserId()))
              .build()
              .execute(new MyAsyncHttpResponseHandler() {
                  @Override
                  public void onResponse(String response) {
                      dismissLoadImg();
                      // A null context means the fragment is no longer attached, so the response
                      // is ignored rather than building a dialog or toast.
                      if (getContext() != null) {
                          try {
                              JSONArray jsonArray = new JSONArray(response);
                              if (jsonArray.length() > 0) {
                                  String[] names = new String[jsonArray.length()];
                                  // ids is parallel to names, so the dialog's row index which maps
                                  // straight to the employee id; it is final because the click
                                  // listener captures it.
                                  final String[] ids = new String[jsonArray.length()];
                                  for (int i = 0; i < jsonArray.length(); i++) {
                                      JSONObject jsonObject = jsonArray.getJSONObject(i);
                                      names[i] = jsonObject.getString("employeeName");
                                      ids[i] = jsonObject.getString("employeeGuid");
                                  }
                                  new TwDialogBuilder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          Bundle args = new Bundle();
                                          args.putString("mid", ids[which]);
                                          FragmentUtil.navigateToInNewActivity(getActivity(), DiaryFragment.class, args);
                                      }
                                  }).setTitle("请选择").create().show();
                              } else {
                                  Utils.showToast("暂无数据!", getContext());
                              }
                          } catch (Exception e) {
                              Utils.showToast("暂无数据!", getContext());
                          }
                      }
                  }

                  @Override
                  public void onFailure(Throwable e) {
                      if (getContext() != null) {
                          Utils.showToast("暂无数据!", getContext());
                          dismissLoadImg();
                      }
                  }
              });
    }

    /**
     * Builds the page request. In own mode it posts pageNum and userId to DIARY_LIST; in
     * other-employee mode it adds empId and posts to DIARY_OTHER_LIST. For example, a refresh
     * posts pageNum "1"; if ten entries come back, page becomes 2, and the next load-more posts
     * "2".
     */
    private void requestData(final boolean refershFlag) {
        try {
            JSONObject jObject = new JSONObject();
            if (refershFlag) {
                page = 1;
            }
            jObject.put("pageNum", String.valueOf(page));
            String requestUrl;
            if (TextUtils.isEmpty(mid)) {
                requestUrl = ApiUtil.getInstance().DIARY_LIST();
                jObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            } else {
                jObject.put("empId", mid);
                jObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                requestUrl = ApiUtil.getInstance().DIARY_OTHER_LIST();
            }
            getHttpClient();
            OkHttpUtils.postString().url(requestUrl)
                    .content(jObject.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            // Both callbacks dismiss the loading view and stop the list
                            // indicators, so a failed request does not leave the list spinning.
                            dismissLoadImg();
                            onLoad();
                            try {
                                parseData(jsonArray, refershFlag);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            dismissLoadImg();
                            onLoad();
                            showToast(R.string.oa_server_err);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Each object must carry all six keys, because getString and getInt throw JSONException on a
     * missing key. The throw happens before the adapter or page is touched, so a bad response
     * leaves the list and paging unchanged.
     */
    private void parseData(JSONArray jArray, boolean refershFlag) throws JSONException {
        List<DiaryItem> items = new ArrayList<DiaryItem>();
        int length = jArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = jArray.getJSONObject(i);
            DiaryItem diaryItem = new DiaryItem();
            diaryItem.setTime(item.getString("time"));
            diaryItem.setTitle(item.getString("content"));
            diaryItem.setFromMobile(item.getString("content_formobile"));
            diaryItem.setId(item.getString("id"));
            diaryItem.setStatus(item.getInt("status"));
            diaryItem.setIsSubmit(item.getString("isSubmit"));
            items.add(diaryItem);
        }
        // A refresh hands the adapter the new page through addAll, while load-more uses addmore.
        // With an empty refresh, page stays at 1. With an empty load-more, page is unchanged, so
        // the next load-more asks for the same page again.
        if (refershFlag) {
            diaryAdapter.addAll(items);
            if (items.isEmpty()) {
                page = 1;
            } else {
                page = page + 1;
            }
        } else {
            diaryAdapter.addmore(items);
            if (!items.isEmpty()) {
                page = page + 1;
            }
        }
        // Copies the adapter's full contents after the merge, so sourceData matches what the paged
        // list shows.
        sourceData.clear();
        sourceData.addAll(diaryAdapter.getAll());
        diaryAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the entry through parent.getItemAtPosition, so the position is resolved by whichever
     * list was tapped, and opens its detail page titled with the entry's content.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiaryItem diaryItem = (DiaryItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("urladdress", String.format(ApiUtil.getInstance().diaryDetailUrl(), diaryItem.getId()));
        intent.putExtra("title", diaryItem.getTitle());
        startActivity(intent);
    }

    /**
     * Searches with the box text as "title", always on page 1 with no load-more for results. It
     * hides the keyboard, shows the search list and uses the same mode-dependent URL and empId as
     * requestData.
     */
    private void toSearch() {
        final String keywords = searchET.getText().toString();
        if (!TextUtils.isEmpty(keywords)) {
            int searchPage = 1;
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            showLoadImg();
            // The visibility swap is done only once per search session; the empty-text branch of
            // the watcher swaps back.
            if (searchLv.getVisibility() != View.VISIBLE) {
                searchLv.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
            try {
                JSONObject jObject = new JSONObject();
                String requestUrl = ApiUtil.getInstance().DIARY_LIST();
                jObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                if (!TextUtils.isEmpty(mid)) {
                    jObject.put("empId", mid);
                    requestUrl = ApiUtil.getInstance().DIARY_OTHER_LIST();
                }
                jObject.put("title", searchET.getText().toString());
                jObject.put("pageNum", String.valueOf(searchPage));
                getHttpClient();
                OkHttpUtils.postString().url(requestUrl)
                        .content(jObject.toString())
                        .build()
                        .execute(new MyJsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                super.onSuccess(jsonArray);
                                dismissLoadImg();
                                try {
                                    parseSearchData(jsonArray);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                dismissLoadImg();
                                showToast(R.string.oa_server_err);
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps entries the same way as parseData but only replaces what the adapter shows. It leaves
     * page and sourceData alone, so the paged list can be restored afterwards.
     */
    private void parseSearchData(JSONArray jArray) throws JSONException {
        List<DiaryItem> items = new ArrayList<DiaryItem>();
        int length = jArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = jArray.getJSONObject(i);
            DiaryItem diaryItem = new DiaryItem();
            diaryItem.setTime(item.getString("time"));
            diaryItem.setTitle(item.getString("content"));
            diaryItem.setFromMobile(item.getString("content_formobile"));
            diaryItem.setId(item.getString("id"));
            diaryItem.setStatus(item.getInt("status"));
            diaryItem.setIsSubmit(item.getString("isSubmit"));
            items.add(diaryItem);
        }
        diaryAdapter.addAll(items);
        diaryAdapter.notifyDataSetChanged();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Passed to the adapter in onCreate. It reads the DiaryItem stored as the clicked view's tag
     * and opens that entry's work-edit page.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DiaryItem diaryItem = (DiaryItem) v.getTag();
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urladdress", String.format(ApiUtil.getInstance().diaryWorkEditUrl(), diaryItem.getId()));
            intent.putExtra("title", diaryItem.getTitle());
            startActivity(intent);
        }
    };
}
