/*
 * Shows a tabbed list of workflow tasks and messages, with unread counts per tab, search,
 * favourites, recall, and one-tap or batch processing. onCreateView parses the "documents" JSON
 * argument into parallel title, icon and type arrays. Every list load goes through
 * requestTaskData, which also refreshes the tab counts and, after a successful load, fetches the
 * search type list. pageNum, tabIndex and isSearch are shared by tab clicks, pull-to-refresh,
 * search, the refresh broadcast and the operate callbacks, and each full reload resets pageNum to
 * 0 first. Batch processing sends the selected items one at a time: batchUpload calls the two
 * operate methods, and they call batchUpload again when each request finishes.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.models.TaskType;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.NumberProgressBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment implements OnItemClickListener,
        OnClickListener {
    /**
     * Number of tabs parsed from the documents argument; stays 0 if that JSON cannot be parsed.
     */
    private int tabSize = 0;
    private XListView lv;
    private TaskCenterAdapter adapter;
    /**
     * Tab titles, parallel to types by index; requestNUM asks for counts only for tabs whose title
     * contains 待.
     */
    private String[] documentTitles;
    /**
     * Raw JSON array of tab definitions, each with a title, an icon, an optional icon_pressed and
     * a numeric type string.
     */
    private String documents;
    private CustomSegment segment;
    /**
     * Zero-based page sent as the column parameter; parseTaskData advances it after each non-empty
     * page and resets it to 0 on an empty refresh.
     */
    private int pageNum;
    /**
     * Index of the tab on screen, reused by refresh, load-more, search and the reloads that follow
     * an operation.
     */
    private int tabIndex;
    /**
     * Unread counts per tab, in the same order as types; a tab the server does not report keeps
     * its earlier value.
     */
    private int[] taskNum;
    private String title;
    /**
     * Set by the first onCreateView so that a rebuilt view does not fire the initial load again.
     */
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            documents = getArguments().getString("documents");
            title = getArguments().getString("title");
        }
        adapter = new TaskCenterAdapter(getActivity());
        // Each of these listeners expects the clicked view's tag to be the row's TaskModel.
        adapter.setFavListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel item = (TaskModel) v.getTag();
                favAction(item);
            }

        });
        adapter.setGetBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toGetBack((TaskModel) v.getTag());

            }
        });
        adapter.setStatusListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The status button runs one-tap processing for a single item, which shows the
                // loading view and reloads the list on success.
                operate((TaskModel) v.getTag(), true);
            }
        });

        // Any sender of this broadcast forces a reload of the current tab; the registration is
        // paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter(
                "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }
    
    /**
     * 获取各种类型的未读数量
     */
    private void requestNUM() {
        // Builds a comma-separated list of the types whose tab title contains 待, plus a map from
        // every tab type (as a string) to its tab index, so that counts can be written back by
        // position.
        StringBuilder sb = new StringBuilder();
        int index = 0;
        Map<String,Integer> map = new HashMap<String,Integer>();
        // types here is still the int array field filled in onCreateView; the local string of the
        // same name is declared only after this loop.
        for (String str : documentTitles) {
            if (str.contains("待")) {
                sb.append(types[index]).append(",");
            }
            map.put(String.valueOf(types[index]), index);
            index ++;
        }

        String types = sb.toString();
        // Drops the trailing comma, so types 5 and 13 give "5,13"; with no 待 tabs the list stays
        // empty and is still sent.
        if (types.length() > 0) {
            types = types.substring(0, types.length() - 1);
        }

        // The count URL template is filled with the type list, the URL-encoded user id and the
        // site id, in that order.
        String url = String.format(ApiUtil.getInstance().getTaskCount(), types,
                URLEncoder.encode(MyOAApp.getInstance().getAccount()
                        .getUserId()), MyOAApp.getInstance().getAccount().getSiteId());
        
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js = jsonArray.getJSONObject(i);
                        String type = null;
                        // 服务端类型2对应本地类型13
                        if ("2".equals(js.getString("type"))) {
                            type = "13";
                        } else {
                            type = js.getString("type");
                        }
                        if(map.containsKey(type)){
                            //若存在此类型则填充
                            taskNum[map.get(type)] = Integer.parseInt(js.getString("count"));                            
                        }
                    }
                    // An exception in the loop skips setNums, so counts already written to taskNum
                    // only appear after a later successful call.
                    segment.setNums(taskNum);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });
    }
    
    /**
     * Selected items still to process in a batch; it counts down to 0 and also gives the 1-based
     * position of the next item to send.
     */
    private int uploadCount = 1;
	/**
	 * Search categories, loaded once; a non-null list means the request has already been started.
	 */
	private List<TaskType> taskTypes;
	/**
	 * Item names in the same order as taskTypes, shown by the type picker dialog.
	 */
	private String[] taskTypeArray;
	/**
	 * 获取类型
	 */
	private void requestSearchType() {
		// The list is created before the request, so later calls skip the fetch; a failed or
		// malformed reply leaves it empty and it is not fetched again.
		if (taskTypes == null) {
			taskTypes = new ArrayList<TaskType>();
			String url = String.format(ApiUtil.getInstance().getTaskType(),MyOAApp.getInstance().getAccount().getSiteId());

			getHttpClient();
			OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					JSONArray jsonArray;
					try {
						jsonArray = response.getJSONArray("items");
						taskTypeArray = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							TaskType taskType = new TaskType(jsonObject.getString("itemId"), jsonObject.getString("itemName"));
							taskTypes.add(taskType);
							taskTypeArray[i] = taskType.getItemName();
						}
						// Preselects the first category, so a search sends that item id unless the
						// user clears it.
						if (!taskTypes.isEmpty()) {
							currentType = taskTypes.get(0);
							searchType.setText(currentType.getItemName());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable throwable) {
					super.onFailure(throwable);
				}
			});
		}
	}
    
    /**
     * Numeric type per tab, parallel to documentTitles; onDestroyView clears it so the refresh
     * receiver can tell that no view exists.
     */
    private int[] types = null;

	/**
	 * True while results are filtered by the search bar; every reload path other than search sets
	 * it back to false.
	 */
	private boolean isSearch;
	/**
	 * Chosen search category; after clearing it is null and an empty itemIds is sent.
	 */
	private TaskType currentType;
    /**
     * Loads one page for tab index: refersh true passes the rows to adapter.addAll and false to
     * adapter.addmore, and showLoadFlag shows the loading image. Each call also asks again for the
     * tab counts.
     */
    private void requestTaskData(int index, final boolean showLoadFlag, final boolean refersh) {
    	requestNUM();
        final int mtype = types[index];
        
        String url = ApiUtil.getInstance().getMainTodoList();
        
        if (showLoadFlag) {
            showLoadImg();
        }
        
        try {
			Map<String, String> paramsMap = new HashMap<String,String>();
			// The page size of 10 is tied to the check in onSuccess: only a page of exactly 10
			// rows enables load-more.
			paramsMap.put("column", String.valueOf(pageNum));
			paramsMap.put("type", String.valueOf(mtype));
			paramsMap.put("pagesize", String.valueOf(10));
			paramsMap.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			paramsMap.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
			// Search adds the trimmed title text and the category's item id to the normal paging
			// parameters.
			if (isSearch) {
				paramsMap.put("title", searchTitle.getText().toString().trim());
				paramsMap.put("itemIds", currentType != null ? currentType.getItemId() : "");
			}
			// For types other than 0, 1 and 3, and only when Constant.APP() contains 开发区, any
			// query part starting at ?itemIds is cut from the list URL.
			if (mtype != 0 && mtype != 1 && mtype != 3) {
				if (Constant.APP().contains("开发区")) {
					if (url.contains("?itemIds")) {
						url = url.substring(0, url.indexOf("?itemIds"));
					}
				}
			}
            
            // Every load leaves selection mode and hides the selection bar; the batch button
            // appears only on the tab whose type is 14.
            adapter.setSelected(false);
            selectedView.setVisibility(View.GONE);
            if (mtype == 14) {
                batchView.setVisibility(View.VISIBLE);
            } else {
                batchView.setVisibility(View.GONE);
            }
            
            getHttpClient();
            OkHttpUtils.post().url(url).params(paramsMap).build().execute(new MyJsonHttpResponseHandler() {
            	
            	@Override
            	public void onSuccess(JSONArray jsonArray) {
            		super.onSuccess(jsonArray);
            		dismissLoadImg();
            		try {
            			parseTaskData(jsonArray, refersh, mtype);
            			// 如果返回10条数据，那么允许上拉
            			if (jsonArray.length() == 10) {
            				lv.setPullLoadEnable(true);
            			} else {
            				lv.setPullLoadEnable(false);
            			}
            			if (pageNum == 0) {
            				
            			}
            			// Search categories are requested after each successful load;
            			// requestSearchType returns at once once its list exists.
            			requestSearchType();
            		} catch (Exception e) {
            			// A required field missing from a row makes parseTaskData throw, which
            			// ends here with a server-error toast and leaves pageNum unchanged.
            			showToast(R.string.oa_server_err);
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
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * Turns each JSON row into a TaskModel tagged with the requested tab type, then updates the
     * adapter and pageNum. Fields read with a plain getString are required, and a missing one
     * throws; fields checked with has or isNull are optional and fall back to an empty string or
     * stay unset.
     */
    private void parseTaskData(JSONArray result, boolean refershFlag, int type)
            throws Exception {
        List<TaskModel> datalist = new ArrayList<TaskModel>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = result.getJSONObject(i);
            TaskModel task = new TaskModel();
            String isFav=item.getString("isfavourite");
            // Only the string 1 marks a favourite; any other value clears the flag.
            if("1".equals(isFav)){
            	task.setIsFav(true);
            }else{
            	task.setIsFav(false);
            }
            task.setType(type);
            task.setTitle(item.getString("title"));
            task.setPid(item.getString("processId"));
            task.setTime(item.getString("date"));
            task.setCommentJson(item.getString("commentJson"));
            task.setPdfPath(item.getString("pdfPath"));
            task.setWorkFlowId(item.getString("workFlowId"));
            task.setProcessId(item.getString("processId"));
            // 节点编号
            task.setStepIndex(item.has("stepIndex") ? item.getString("stepIndex") : "");
            task.setStatus(item.has("status") ? item.getString("status") : "");
            task.setIsBack(item.has("isBack") ? item.getString("isBack") : "");
            if (item.has("stayuserId")) {
                task.setStayuserId(item.getString("stayuserId"));
            }
            if (item.has("allInstanceId")) {
                task.setAllId(item.getString("allInstanceId"));
            }

            if (item.has("message_type")) {
                task.setMessage_type(item.getString("message_type"));
            }

            if (item.has("messageId")) {
                task.setMessageId(item.getString("messageId"));
            }

            if (!item.isNull("extend")) {
                task.setExtend(item.getString("extend"));
            }

            if (item.has("sendtime")) {
                task.setSendTime(item.getString("sendtime"));
            }
            task.setSusStatus(item.has("susStatus") ? item.getString("susStatus") : "");
            task.setInstanceId(item.getString("instanceId"));
            // 类型ID
            task.setItemId(item.getString("itemId"));
            task.setNodeId(item.getString("nodeId"));
            task.setFormId(item.getString("formId"));
            // 用户ID
            task.setUserId(item.getString("userId"));
            // 拟稿人,发件人
            if (item.has("owner")) {
                task.setOwner(item.getString("owner"));
                // owner fills both owner and postName; onItemClick later uses postName as the
                // mail's other party.
                task.setPostName(item.getString("owner"));
            }

            if (item.has("itemName")) {
                task.setTaskType(item.getString("itemName"));
            }
            // 是否主流程
            task.setMaster(item.getString("isMaster"));
            // 保存意见json
            task.setCommentJson(item.getString("commentJson"));
            // isRead is required as well; an empty value keeps the model's default.
            if (!TextUtils.isEmpty(item.getString("isRead"))) {
                task.setIsRead(item.getString("isRead"));
            }

            datalist.add(task);

        }
        // Example: a refresh that returns 10 rows moves pageNum from 0 to 1, a load-more of 10
        // rows moves it to 2, and a load-more of 0 rows leaves it at 2; an empty refresh keeps it
        // at 0.
        if (refershFlag) {
            lv.removeAnimation();
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum++;
            }
        } else {
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();
        // Stops the pull-down or pull-up indicator that matches the kind of request.
        loadFinish(refershFlag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// The home action finishes the hosting activity and shows the title passed in the
    	// arguments.
    	setHomeAction(new ActionBar.Action() {
			
			@Override
			public void performAction(View view) {
				getActivity().finish();
			}
			
			@Override
			public String getTitle() {
				return null;
			}
			
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}
		});
    	
        View rootView = inflater.inflate(R.layout.oa_sub_task_center,
                container, false);
        // The loading view has to be set up here before requestTaskData can call showLoadImg.
        initLoadImg((TextView) rootView.findViewById(R.id.load));
        //搜索框布局 
        searchView = rootView.findViewById(R.id.layout_search);
        // onClick has no branch for the search panel's id, so clicks on the panel itself do
        // nothing there.
        searchView.setOnClickListener(this);
        searchTitle = (EditText) rootView.findViewById(R.id.search_title);
        searchType  = (TextView) rootView.findViewById(R.id.search_type);
        searchType.setOnClickListener(this);
        rootView.findViewById(R.id.search_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.search_clear).setOnClickListener(this);
        rootView.findViewById(R.id.search_ensure).setOnClickListener(this);
        rootView.findViewById(R.id.search_empty).setOnClickListener(this);
        
        batchView = rootView.findViewById(R.id.batch_opreate);
        
        selectedView = rootView.findViewById(R.id.selected_info_view);
        allView = (TextView) rootView.findViewById(R.id.all);
        allStatusView = (ImageView) rootView.findViewById(R.id.all_status);
        selectedInfoView = (TextView) rootView.findViewById(R.id.selected_info);
        allView.setOnClickListener(this);
        allStatusView.setOnClickListener(this);
        
        batchView.setOnClickListener(this);
        progressBar = (NumberProgressBar) rootView.findViewById(R.id.number_bar);
        
        uploadDialog = rootView.findViewById(R.id.upload_loading);
        // The upload overlay is likewise routed to onClick, which has no branch for its id.
        uploadDialog.setOnClickListener(this);
        rootView.findViewById(R.id.finish).setOnClickListener(this);
        
        rootView.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showBar(true);
			}
		});

        segment = (CustomSegment) rootView.findViewById(R.id.main);
        try {
            // Fills the parallel tab arrays from the JSON; icon_pressed is optional and type must
            // be an integer string. Any failure goes to the empty catch and skips the rest of the
            // segment setup.
            JSONArray docArr = new JSONArray(documents);
            tabSize = docArr.length();
            documentTitles = new String[tabSize];
            String[] docImgs = new String[tabSize];
            String[] docImgSelects = new String[tabSize];
            types = new int[tabSize];
            for (int i = 0; i < tabSize; i++) {
                JSONObject item = docArr.getJSONObject(i);
                documentTitles[i] = item.getString("title");
                docImgs[i] = item.getString("icon");
                docImgSelects[i] = item.has("icon_pressed") ? item.getString("icon_pressed") : "";
                types[i] = Integer.parseInt(item.getString("type"));
            }
            segment.initTabItems(tabSize);
            taskNum = new int[tabSize];
            segment.initData(documentTitles, docImgs, docImgSelects);
            // A tab click reads the tab index from the view's tag, leaves search mode and loads
            // page 0 with the loading image.
            segment.setDelegateListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    isSearch = false;
                    tabIndex = index;
                    pageNum = 0;
                    requestTaskData(index, true, true);
                }
            });
        } catch (Exception e) {
        }
        // tabIndex is a field, so a rebuilt view reselects a non-zero tab chosen before.
        if (tabIndex != 0) {
            segment.chooseTabIndex(tabIndex);
        }

        lv = (XListView) rootView.findViewById(android.R.id.list);
        lv.setTransitionEffect(2);
        // Load-more starts disabled and is enabled only after a page of exactly 10 rows comes
        // back.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                isSearch = false;
                pageNum = 0;
                // Pull-down leaves search mode and reloads the current tab from page 0.
                requestTaskData(tabIndex, false, true);
            }

            @Override
            public void onLoadMore() {
                // Pull-up keeps pageNum and the search state, so it fetches the next page of the
                // same query.
                requestTaskData(tabIndex, false, false);
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        // The adapter is created in onCreate and outlives the view, so on a rebuilt view its rows
        // are reattached and only the loading image needs hiding.
        if (!isFirst) {
            isFirst = true;
            requestTaskData(0, true, true);
        } else {
            dismissLoadImg();
        }
        return rootView;
    }

    /**
     * Batch button, visible only on the tab of type 14.
     */
    private View batchView;
    /**
     * Bar with select-all and the selected count, shown only in selection mode.
     */
    private View selectedView;
    private TextView allView;
    private ImageView allStatusView;
    private TextView selectedInfoView;
    private NumberProgressBar progressBar;
    /**
     * Overlay holding the progress bar while a batch runs.
     */
    private View uploadDialog;
    
    private EditText searchTitle;
	private TextView searchType;
	private View searchView;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.batch_opreate) {
            // Enters selection mode: rows become checkable and the batch button gives way to the
            // selection bar.
            adapter.setSelected(true);
            adapter.notifyDataSetChanged();
            batchView.setVisibility(View.GONE);
            selectedView.setVisibility(View.VISIBLE);
            setSelectedView();
        } else if (v.getId() == R.id.finish) {
            // Starts a batch: the counters are reset and uploadCount and the progress maximum are
            // set to the number of selected rows. With nothing selected, batchUpload goes straight
            // to its summary, shows the success toast and reloads.
            isOperateCount = 0;
            failCount = 0;
            uploadCount = adapter.getSelectedList().size();
            progressBar.setMax(uploadCount);
            batchUpload("");
        } else if (v.getId() == R.id.all || v.getId() == R.id.all_status) {
            // If not every row is selected, all are selected; otherwise all are cleared. allView's
            // state is read after the change.
            adapter.setAllSelected(adapter.getSelectedList().size() != adapter.getCount());
            allView.setSelected(adapter.getSelectedList().size() != adapter.getCount() ? false : true);
            adapter.notifyDataSetChanged();
            setSelectedView();
        } else if(v.getId() == R.id.search_empty || v.getId() == R.id.search_cancel) {
        	showBar(false);
        } else if(v.getId() == R.id.search_clear) {
        	searchTitle.setText("");
        	searchType.setText("");
        	// With the category cleared, a following search sends an empty itemIds.
        	currentType = null;
        } else if (v.getId() == R.id.search_ensure) {
        	showBar(false);
        	// A confirmed search reloads the current tab from page 0 with title and itemIds added.
        	isSearch = true;
        	pageNum = 0;
        	requestTaskData(tabIndex, false, true);
        } else if (v.getId() == R.id.search_type) {
        	// The picker opens only after the categories have loaded; which indexes taskTypes
        	// directly because both lists share one order.
        	if (taskTypes != null && taskTypeArray != null) {
        		new TwDialogBuilder(getActivity()).setTitle(R.string.oa_choose_type)
				.setItems(taskTypeArray, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentType = taskTypes.get(which);
						searchType.setText(currentType.getItemName());
					}
				}).create().show();
			}
		}
    }

	/**
	 * Both animations are built on first use from the panel's height and top at that moment and
	 * then reused, so later layout changes do not alter them.
	 */
	private TranslateAnimation popDownAnimation;
	private TranslateAnimation popUpAnimation;
    private void showBar(boolean isShow) {
		if (isShow) {
			if (popDownAnimation == null) {
				// Slides the panel down from one panel height above its place.
				popDownAnimation = new TranslateAnimation(0, 0, -searchView.getHeight(), searchView.getTop());
				popDownAnimation.setDuration(500);
			}
			searchView.startAnimation(popDownAnimation);
			searchView.setVisibility(View.VISIBLE);
		} else {
			if (popUpAnimation == null) {
				popUpAnimation = new TranslateAnimation(0, 0, searchView.getTop(), -searchView.getHeight());
				popUpAnimation.setDuration(500);
			}
			searchView.startAnimation(popUpAnimation);
			searchView.setVisibility(View.GONE);
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
	}

	private void loadFinish(boolean upFlag) {
        if (upFlag) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In selection mode a tap only toggles the row and updates the count; otherwise it opens
        // the item.
        TaskModel item = (TaskModel) parent.getItemAtPosition(position);
        if (adapter.isSelected()) {
            item.setSelected(item.isSelected() ? false : true);
            adapter.notifyDataSetChanged();
            setSelectedView();
        } else {
            // 说在是邮件
            if (!TextUtils.isEmpty(item.getMessageId())) {
                // Mail rows open the mail detail screen; message_type 1 picks the sent-mail icon,
                // and any other value the received icon.
                int divId = R.drawable.oa_mail_icon_rec;
                if (item.getMessage_type().equals("1")) {
                    divId = R.drawable.oa_mail_icon_sent;
                }
                Bundle data = new Bundle();
                data.putInt("drawable", divId);
                MailItem mail = new MailItem();
                mail.title = item.getTitle();
                // The send time is preferred; the row date is used only when no send time is set.
                if (!TextUtils.isEmpty(item.getSendTime())) {
                    mail.date = item.getSendTime();
                } else {
                    mail.date = item.getTime();
                }
                mail.messageId = item.getMessageId();
                mail.otherName = item.getPostName();
                data.putSerializable("model", mail);
                data.putBoolean("refersh", true);
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        MailDetailFragment.class, data);
                
            } else if ("2".equals(item.getMessage_type())){ 
            	WordTool.callHand(getActivity(), "", item, true);
            } else {
                WordTool.callHand(getActivity(), "", item, (item
                        .getType() == 0 || item.getType() == 14) ? false : true);
            }
            // Marks the row read locally so the list redraws it at once; nothing is sent to the
            // server here.
            item.setIsRead("1");
            adapter.notifyDataSetChanged();
        }

    }

    private void setSelectedView() {
        int selectedCount = adapter.getSelectedList().size();
        // Offset 4 falls just after 已选择 and its space (three characters plus one), so the span
        // colours exactly the digits; for 12 selected it covers offsets 4 to 6.
        String info = "已选择 " + selectedCount + " 项";
        SpannableStringBuilder spanString = new SpannableStringBuilder(info);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.oa_title_bg)), 4, 4 + String.valueOf(selectedCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        selectedInfoView.setText(spanString);
        // The select-all icon shows checked when the selected count equals the row count.
        allStatusView.setImageResource(selectedCount == adapter.getCount() ? R.drawable.oa_blue_checked : R.drawable.oa_blue_check);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // types is null before the view is built and after onDestroyView, so broadcasts in
            // that time are ignored.
            if (types == null) {
                return;
            }
            isSearch = false;
            pageNum = 0;
            // Reloads the tab the segment last selected, from page 0 with search cleared.
            int index = segment.getLastItem();
            requestTaskData(index, true, true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Toggles the favourite on the server by posting instance, workflow, user and site ids as
     * JSON. The local flag changes only on the expected reply: 1 when a favourite is removed and 2
     * when one is added.
     */
    private void favAction(final TaskModel item) {
		try {
			JSONObject json = new JSONObject();
			json.put("instanceId", item.getInstanceId());
			json.put("workFlowId", item.getWorkFlowId());
			json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			json.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
			if (item.isFav()) {
				// 去除收藏
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						if ("1".equals(response)) {
							Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
							item.setIsFav(false);
							adapter.notifyDataSetChanged();
						} else {
							Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
						}
					}
					
					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});

			} else {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						if ("2".equals(response)) {
							Utils.showToast(getString(R.string.oa_faved), getActivity());
							item.setIsFav(true);
							adapter.notifyDataSetChanged();
						} else {
							Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
						}						
					}
					
					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
			}
		} catch (Exception e) {

		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing types stops the refresh receiver while no view exists; onCreateView fills it
        // again.
        types = null;
    }

    private void toGetBack(final TaskModel task) {
        // Without a step index no request is sent. A reply containing yes clears the list and
        // reloads page 0; one containing no only shows a toast; any other reply only hides the
        // loader.
        if (TextUtils.isEmpty(task.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(),
                task.getInstanceId(), task.getStepIndex(),MyOAApp.getInstance().getAccount().getUserId(),
                MyOAApp.getInstance().getAccount().getSiteId());
        
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					if (response.contains("yes")) {
						Utils.showToast("收回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(tabIndex, false, true);
					} else if (response.contains("no")) {
						Utils.showToast("无法收回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable throwable) {
				try {
					throwable.printStackTrace();
					Utils.showToast("请求服务器失败", getActivity());
					dismissLoadImg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Batch items found already being handled by another user.
     */
    private int isOperateCount;
    /**
     * Batch items whose request or reply failed.
     */
    private int failCount;
    /**
     * First step of one-tap processing: asks AUTO_OPERATE_URL whether the process is free. A
     * result of false names the user already on it; any other result passes the reply to the
     * second step. isSingle chooses between toasts plus the loader for one item, and counting plus
     * batchUpload for a batch.
     */
    private void operate(final TaskModel task, final boolean isSingle) {
        try {
            if (isSingle) {
                showLoadImg();
            }
            JSONObject json = new JSONObject();

            json.put("processId", task.getProcessId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            json.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().AUTO_OPERATE_URL()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            	@Override
            	public void onSuccess(String response) {
            		try {
					
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					if ("false".equals(result)) {
						String userName = jsonObject.getString("userName");
						if (isSingle) {
							dismissLoadImg();
							LogUtil.showToast(String.format("该办件正被%s正在办理，请稍后处理。", userName));
						} else {
							// In a batch, each item decrements uploadCount exactly once over the
							// two steps before calling batchUpload, which is what moves the batch
							// to the next item.
							isOperateCount ++;
							uploadCount --;
							batchUpload(userName);
						}
					} else {
						// The same reply, which must carry areaId and userInfo, is handed to the
						// second step to build the signature.
						operate(task, jsonObject, isSingle);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (isSingle) {
						dismissLoadImg();
						LogUtil.showToast("一键办理失败");
					} else {
						failCount ++;
						uploadCount --;
						batchUpload("");
					}
				}
            	}
            	
            	@Override
            	public void onFailure(Throwable throwable) {
            		super.onFailure(throwable);
            		if (isSingle) {
            			Utils.showToast("请求服务器失败", getActivity());
            			dismissLoadImg();
            		} else {
            			failCount ++;
            			uploadCount --;
            			batchUpload("");
            		}
            	}
            });
        } catch (Exception e) {
            if (isSingle) {
                Utils.showToast("办理失败", getActivity());
                dismissLoadImg();
            } else {
                failCount ++;
                uploadCount --;
                batchUpload("");
            }
        }
    }
    
    /**
     * 办理
     * 
     * @param isSingle
     *            是否是单个办理
     */
    private void operate(final TaskModel task,
            final JSONObject jsonObject, final boolean isSingle) {
        try {
            JSONObject json = new JSONObject();
            json.put("processId", task.getProcessId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            // getComment throws JSONException when the reply lacks areaId or userInfo, or when the
            // task's commentJson has no pages or formdata; the catch below then treats it as a
            // failure.
            json.put("json", getComment(task.getCommentJson(), jsonObject));
            json.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().AUTO_OPERATE_URL2()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            	
            	@Override
            	public void onSuccess(String response) {
            		// One item that succeeds reloads page 0 of the current tab; a batch item only
            		// decrements, and the list is reloaded once, when the whole batch ends.
            		if (response.contains("success")) {
            			if (isSingle) {
            				dismissLoadImg();
            				LogUtil.showToast("办理成功");
            				pageNum = 0;
            				requestTaskData(tabIndex, false, true);
            			} else {
            				uploadCount --;
            				batchUpload("");
            			}
            		} else {
            			if (isSingle) {
            				dismissLoadImg();
            				LogUtil.showToast("办理失败");
            			} else {
            				failCount ++;
            				uploadCount --;
            				batchUpload("");
            			}
            		}
            	}
            	
            	@Override
            	public void onFailure(Throwable throwable) {
            		super.onFailure(throwable);
            		if (isSingle) {
            			Utils.showToast("请求服务器失败", getActivity());
            			dismissLoadImg();
            		} else {
            			failCount ++;
            			uploadCount --;
            			batchUpload("");
            		}
            	}
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (isSingle) {
                dismissLoadImg();
                LogUtil.showToast("办理失败");
            } else {
                failCount ++;
                uploadCount --;
                batchUpload("");
            }
        }
    }

    /**
     * 拼接意见
     */
    private String getComment(String commentJson, JSONObject userInfo)
            throws JSONException {
        // areaId names the form field that holds this step's opinion; the userInfo fields become
        // attributes of the signature.
        String id = userInfo.getString("areaId");
        JSONObject commentJsonObject = null;
        JSONArray commentJsonForm = null;
        String nodeId = userInfo.getJSONObject("userInfo").getString("nodeId");
        String processId = userInfo.getJSONObject("userInfo").getString(
                "processId");
        String userId = userInfo.getJSONObject("userInfo").getString("userId");
        String username = userInfo.getJSONObject("userInfo").getString(
                "username");
        // 拼接意见的格式
        JSONObject jsonObject = new JSONObject(commentJson);
        // Only the formdata of the first page is searched.
        JSONArray formArr = jsonObject.getJSONArray("pages").getJSONObject(0)
                .getJSONArray("formdata");
        for (int i = 0; i < formArr.length(); i ++) {
            JSONObject formOpinion = formArr.getJSONObject(i);
            // The first field whose id matches areaId is reused with its existing values, so the
            // new signature goes after them.
            if (id.equals(formOpinion.getString("id"))) {
                commentJsonObject = formOpinion;
                if (commentJsonObject.has("values")) {
                    commentJsonForm = commentJsonObject.getJSONArray("values");
                } else {
                    commentJsonForm = new JSONArray();
                }
                break;
            }
        }
        // If no field matches, a new sign field is added to formdata to receive the signature.
        if (commentJsonObject == null) {
            commentJsonObject = new JSONObject();
            commentJsonObject.put("id", id);
            commentJsonObject.put("type", "sign");
            commentJsonForm = new JSONArray();
            formArr.put(commentJsonObject);
        }
        
        JSONObject signJson = new JSONObject();
        signJson.put("type", "words");
        // The signature text is the user name, the current date from DisplayUtil and a trailing
        // space.
        signJson.put("text", username + " " + DisplayUtil.getCommentCurrentDate()
                + " ");
        signJson.put("sign", 1);
        signJson.put("color", "#000000");
        signJson.put("font-size", 20);
        signJson.put("processId", processId);
        signJson.put("bold", 0);
        signJson.put("valign", "");
        signJson.put("text-align", "");
        signJson.put("userId", userId);
        signJson.put("nodeId", nodeId);
        signJson.put("time", "");
        commentJsonForm.put(signJson);
        commentJsonObject.put("values", commentJsonForm);
        // The changes were made in place on the parsed objects, so the whole comment document, now
        // with the signature, is returned.
        return jsonObject.toString();
    }

    /**
     * Runs a batch one request at a time: each call either sends the item at uploadCount - 1 or,
     * once uploadCount is 0, shows a summary and reloads.
     */
    private void batchUpload(String userName) {
        // Example with 3 selected: the first call has uploadCount 3, shows progress 1 and sends
        // index 2; after that item, uploadCount 2 shows progress 2 and sends index 1; then
        // progress 3 and index 0.
        progressBar.setProgress(adapter.getSelectedList().size() - uploadCount + 1);
        if (View.GONE == uploadDialog.getVisibility()) {
            uploadDialog.setVisibility(View.VISIBLE);
        }
        // The message depends on the busy and failed counts; userName is passed along only for the
        // case of one selected item that was busy.
        if (uploadCount == 0) {
            // show result
            int selectedCount = adapter.getSelectedList().size();
            if (isOperateCount == 1 && selectedCount == 1) {
                LogUtil.showToast(String.format("该办件正被%s正在办理，请稍后处理。", userName));
            } else if (isOperateCount > 0 && failCount == 0) {
                LogUtil.showToast(String.format("您选中的%d个办件中有%d个他人正在办理，请稍后处理。", selectedCount, isOperateCount));
            } else if (isOperateCount == 0 && failCount > 0) {
                LogUtil.showToast(String.format("您选中的%d个办件中有%d个办理失败，请稍后处理。", selectedCount, failCount));
            } else if (isOperateCount > 0 && failCount > 0) {
                LogUtil.showToast(String.format("您选中的%d个办件中有%d个他人正在办理，%d个办理失败，请稍后处理。", selectedCount, isOperateCount, failCount));
            } else if (isOperateCount == 0 && failCount == 0) {
                LogUtil.showToast("批量办理成功");
            }
            
            // Hides the overlay and reloads page 0, and that reload also leaves selection mode.
            uploadDialog.setVisibility(View.GONE);
            pageNum = 0;
            requestTaskData(tabIndex, false, true);
        } else {
            // The selected list is read again on every call, so the indexes stay correct only
            // while the selection does not change during the batch.
            operate(adapter.getSelectedList().get(uploadCount - 1), false);
        }
    }
}
