/*
 * Shows a drag-sortable grid of app entries and opens a screen, web page or external app when an
 * entry is tapped. After the layout is inflated and its views bound, initView wires the grid, its
 * adapter and the click listeners, and starts a worker thread. The worker loads entries from local
 * storage, or from the server when storage is empty, and saves what the server returns. It then
 * hands the list to a Handler, which appends it to barItems and refreshes the adapter. Taps are
 * dispatched by the entry's name, and one of them clears caches on a background task.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.AuthorityDetailActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FileManagerActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NewAppWebViewActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.PhoneDialerActivity;
import cn.com.quarelor.ldbook.QRcodeActivity;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.ToolNewGridWebAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.util.ClientService;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.spbook.R;

import com.norvilia.newapplication.DragAdapter;
import com.norvilia.newapplication.DragSortGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the settings icon; onClick switches on the clicked view's
 * id.
 */
public class ApplicationGridFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.application_settings)
    ImageView applicationSettings;
    /**
     * Looked up by hand in initView rather than bound by ButterKnife.
     */
    private DragSortGridView dragSortGridView;
    @Bind(R.id.delete_btn)
    ImageView deleteBtn;
    /**
     * Rebuilt on every initView over barItems; the handler refreshes it when loaded entries
     * arrive.
     */
    DragAdapter dragAdapter;
    /**
     * Kept so that onActivityCreated and onUserEvent can run initView again on the same inflated
     * layout.
     */
    View view;
    /**
     * Handed to the adapter when it is built and appended to by the handler. It is cleared at the
     * start of each initView.
     */
    private List<DragIconHttpInfo> barItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from XML are not
        // resolved against the container.
        view = inflater.inflate(R.layout.application_grid_layout, null);
        // Must run before initView, which dereferences deleteBtn and applicationSettings.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this point because building the adapter and launching screens both need
        // getActivity().
        initView(view);
    }

    private void initView(View view) {
        dragSortGridView= (DragSortGridView)view.findViewById(R.id.dragSort1);
        // Starts from an empty list so a repeated initView does not show stale entries beside the
        // new adapter.
        barItems.clear();
        dragSortGridView.setDragModel(1);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Built before any data exists; entries reach barItems later through the handler.
        dragAdapter=new ToolNewGridWebAdapter(getActivity(), barItems);
        // The loader starts only while mThread is null, so only the first initView on this
        // instance loads data. A later call from onUserEvent builds a fresh adapter over the
        // cleared list without starting another load.
        if(mThread==null){
            mThread=new Thread(runnable);
            mThread.start();
        }
        dragSortGridView.setAdapter(dragAdapter);
        dragSortGridView.setOnItemClickListener(itemListener);
        applicationSettings.setOnClickListener(this);
    }
    /**
     * Null until the first initView starts the loader.
     */
    public  Thread mThread;
    /**
     * Runs on the worker thread, so the network request and storage access stay off the thread
     * that owns the views.
     */
    Runnable  runnable=new Runnable() {
        @Override
        public void run() {
            String userid=MyApp.getInstance().getAccount().getUserid();
            List<DragIconHttpInfo> loaded = new ArrayList<>();
            // The server is asked only when local storage has no rows. Once a response has been
            // saved, later runs read storage and do not fetch again.
            if(DragIconHttpInfo.getAll().size()==0){
                try {
                    JSONObject json=ClientService.requestByGet(userid);
                    // A null response or a false "flag" leaves loaded empty, and the empty list is
                    // still posted to the handler.
                    if(json!=null && json.getBoolean("flag")){
                        JSONArray jsonArray=json.getJSONArray("apps");
                        for(int i=0;i<jsonArray.length();i++){
                            DragIconHttpInfo entity=new DragIconHttpInfo();
                            JSONObject item = jsonArray.getJSONObject(i);
                            // The position follows the array index, so grid order matches server
                            // order. Note the key mapping: "appId" goes to pid, "imgUrl" to
                            // resIconId and "isStarted" to type.
                            entity.setPosition(i);
                            // getString throws when a key is absent, and the catch below takes
                            // over. For example, if the third of three items lacks "iosUrl", the
                            // loop stops, insert is skipped and storage stays empty. The first two
                            // entries are still posted, and the next run fetches again.
                            entity.setName(item.getString("name"));
                            entity.setAppType(item.getString("appType"));
                            entity.setCreateTime(item.getString("createTime"));
                            entity.setDownloadUrl(item.getString("downloadUrl"));
                            entity.setIosUrl(item.getString("iosUrl"));
                            entity.setPackageName(item.getString("packageName"));
                            entity.setPid(item.getString("appId"));
                            entity.setResIconId(item.getString("imgUrl"));
                            entity.setType(item.getString("isStarted"));
                            loaded.add(entity);
                        }
                        // Reached only after every item has parsed, so storage never receives a
                        // partial list.
                        DragIconHttpInfo.insert(loaded);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Stored rows are copied into new objects and renumbered by list order rather than
                // keeping their stored positions. For example, stored positions 2, 5 and 9 become
                // 0, 1 and 2.
                List<DragIconHttpInfo> barItem= DragIconHttpInfo.getAll();
                for(int i=0;i<barItem.size();i++){
                    DragIconHttpInfo entity=new DragIconHttpInfo();
                    entity.setPosition(i);
                    entity.setName(barItem.get(i).getName());
                    entity.setAppType(barItem.get(i).getAppType());
                    entity.setCreateTime(barItem.get(i).getCreateTime());
                    entity.setDownloadUrl(barItem.get(i).getDownloadUrl());
                    entity.setIosUrl(barItem.get(i).getIosUrl());
                    entity.setPackageName(barItem.get(i).getPackageName());
                    entity.setPid(barItem.get(i).getPid());
                    entity.setResIconId(barItem.get(i).getResIconId());
                    entity.setType(barItem.get(i).getType());
                    loaded.add(entity);
                }
            }
            // Sent on every path, including after a failure, so the handler always receives one
            // list (possibly empty) per load.
            handler.obtainMessage(1, loaded).sendToTarget();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * handleMessage therefore runs there, not on the worker, and barItems and the adapter are
     * changed only on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // The list is appended rather than replaced. The cast matches the list the
                    // runnable posts with what 1, and any other what value is ignored.
                    barItems.addAll((List<DragIconHttpInfo>) msg.obj);
                    dragAdapter.notifyDataSetChanged();
                   break;
                default:
                   break;
            }
        }
    };
    /**
     * Fetches the tapped entry with getItemAtPosition and compares its name with fixed labels in
     * order. The first equal label wins, a name matching none does nothing, and a null name would
     * throw at the first equals.
     */
    private AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            DragIconHttpInfo barItem= (DragIconHttpInfo) adapter.getItemAtPosition(position);
            String name=barItem.getName();
            // Launches the external package through its launch intent when it is installed.
            // Otherwise a dialog appears whose confirm button opens a fixed download address with
            // ACTION_VIEW; the cancel button only dismisses it.
            if(name.equals("中威文稿")){
                if (isAppInstalled("cn.com.quarelor.word")) {
                    Intent intentWord = getActivity()
                            .getPackageManager()
                            .getLaunchIntentForPackage("cn.com.quarelor.word");
                    startActivity(intentWord);
                } else {
                    new TwDialogBuilder(getActivity())
                            .setTitle(R.string.attention)
                            .setMessage(getString(R.string.file_zwtx))
                            .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent_apk = new Intent();
                                            intent_apk.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri
                                                    .parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");
                                            intent_apk.setData(content_url);
                                            startActivity(intent_apk);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel, null)
                            .create().show();
                }
            }else if(name.equals("文件管理")){
                // Most branches follow this pattern: start an activity, then call
                // overridePendingTransition with the push-left animations. That call has to come
                // right after startActivity to apply to that transition.
                Intent intent_file = new Intent(getActivity(), FileManagerActivity.class);
                getActivity().startActivity(intent_file);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if (name.equals("本地电话簿")){
                Intent intent_phonebook = new Intent(getActivity(), PhoneDialerActivity.class);
                // PhoneDialerActivity is opened with index "1" here and "0" by the other dialer
                // branch and by onClick; that extra is the only difference.
                intent_phonebook.putExtra("index","1");
                getActivity().startActivity(intent_phonebook);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("扫一扫")){
                Intent intent_code = new Intent(getActivity(), QRcodeActivity.class);
                getActivity().startActivity(intent_code);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("定位考勤")){

            }else if(name.equals("宣传视频")){
                // Each WebViewActivity branch passes a "url" and a "title" extra, with the title
                // taken from a string resource.
                Intent  intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                intent_ntChildrenLib.putExtra("url", "http://203.0.113.1:10001/static/true.mp4");
                intent_ntChildrenLib.putExtra("title",getActivity().getResources().getString(R.string.xc_video));
                getActivity().startActivity(intent_ntChildrenLib);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("交通拥堵指数")){
                Intent  intent_njtraffic = new Intent(getActivity(), WebViewActivity.class);
                intent_njtraffic.putExtra("url","http://203.0.113.2:8989/njjtindex/static/");
                intent_njtraffic.putExtra("title",getActivity().getResources().getString(R.string.njjtydzs));
                getActivity().startActivity(intent_njtraffic);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("记事本")){
                Intent intentNote = new Intent(getActivity(), NoteActivity.class);
                getActivity().startActivity(intentNote);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("环保数据管家")){
                Intent  intent_njenvironmental = new Intent(getActivity(), WebViewActivity.class);
                intent_njenvironmental.putExtra("url","http://203.0.113.2:8989/njhbindex/");
                intent_njenvironmental.putExtra("title",getActivity().getResources().getString(R.string.njhbsjgj));
                getActivity().startActivity(intent_njenvironmental);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("中威网站")){
                Intent  intent_web = new Intent(getActivity(), WebViewActivity.class);
                intent_web.putExtra("url","http://www.vendor.example/");
                intent_web.putExtra("title",getActivity().getResources().getString(R.string.zw_web));
                getActivity().startActivity(intent_web);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("经济运行解读")){
                Intent  intent_ntEconomicOpe = new Intent(getActivity(), WebViewActivity.class);
                intent_ntEconomicOpe.putExtra("url","http://203.0.113.3:1683/trueWorkFlow/products/showdemo/home.html");
                intent_ntEconomicOpe.putExtra("title",getActivity().getResources().getString(R.string.ntjjyxjd));
                getActivity().startActivity(intent_ntEconomicOpe);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("少儿图书馆")){
                Intent  intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                intent_ntChildrenLib.putExtra("url","http://www.library.example/setsg/index.htm");
                intent_ntChildrenLib.putExtra("title",getActivity().getResources().getString(R.string.ntssrtsg));
                getActivity().startActivity(intent_ntChildrenLib);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("项目内容管理")) {
                Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                intent_ntChildrenLib.putExtra("url", "http://203.0.113.4:8080/bpManage/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.xmnrgl));
                getActivity().startActivity(intent_ntChildrenLib);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else if(name.equals("项目统计分析")) {
                Intent  intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                intent_ntChildrenLib.putExtra("url","http://203.0.113.4:8080/bpManage/tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                intent_ntChildrenLib.putExtra("title",getActivity().getResources().getString(R.string.xmtjfx));
                getActivity().startActivity(intent_ntChildrenLib);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("360全景")){
                Intent  intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                intent_ntChildrenLib.putExtra("url","http://720yun.com/t/e1123q88muf?pano_id=934586");
                intent_ntChildrenLib.putExtra("title",getActivity().getResources().getString(R.string.qj));
                getActivity().startActivity(intent_ntChildrenLib);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("环境指数")){
                Intent  intent_njenvironmental = new Intent(getActivity(), WebViewActivity.class);
                intent_njenvironmental.putExtra("url","http://203.0.113.2:8989/njhbindex/public.html");
                intent_njenvironmental.putExtra("title",getActivity().getResources().getString(R.string.njhbsjgj));
                getActivity().startActivity(intent_njenvironmental);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("科技馆")){
                Intent  intent_ntEconomicOpe = new Intent(getActivity(), WebViewActivity.class);
                intent_ntEconomicOpe.putExtra("url","http://203.0.113.5:18090/vtour/tour.html");
                // This title is a literal string rather than a resource, unlike the other web
                // branches.
                intent_ntEconomicOpe.putExtra("title","科技馆");
                getActivity().startActivity(intent_ntEconomicOpe);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("中威健康")){
                Intent intent_health = new Intent(getActivity(), PedometerMainActivity.class);
                // Passes false for "notifiIntent", the same value as the matching case in onClick.
                intent_health.putExtra("notifiIntent",false);
                getActivity().startActivity(intent_health);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("手动拨号")){
                Intent intent_phonedialer = new Intent(getActivity(), PhoneDialerActivity.class);
                intent_phonedialer.putExtra("index", "0");
                getActivity().startActivity(intent_phonedialer);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("导出通讯录")){
                // A missing "isonline" flag defaults to false and counts as offline, so the user
                // sees only the login toast.
                boolean isOnLine = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline", false);
                if(isOnLine){
                    startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }else{
                    ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                }
            }else if (name.equals("流量统计")){
                Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
                // Uses the fragment's startActivity, while the transition is still overridden on
                // the hosting activity.
                startActivity(intent_traffic);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("清除缓存")){
                // The application context is captured so the background work holds no reference to
                // the activity.
                final Context appContext = getActivity().getApplicationContext();
                // The deletions run on a background thread; the result is unused and always null.
                AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        // 首先获取SD的状态
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // The offline cache is removed only when external storage is mounted.
                            deleteFile(new File(OffLineDataUtil.getCacheFile()));
                        }
                        // The base path and the image loader's disk cache are deleted whatever the
                        // storage state.
                        deleteFile(FileUtil.getBasePath());
                        deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
                        // deleteDatabase removes the named database files of this app and simply
                        // returns false when they do not exist.
                        appContext.deleteDatabase("WebView.db");
                        appContext.deleteDatabase("webviewCookiesChromium.db");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // The fragment may be detached by the time the task finishes, and
                        // getActivity() then returns null, so the follow-up screen is skipped.
                        if (getActivity() != null) {
                            Intent intent = new Intent(getActivity(), ClearCacheActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                };
                // THREAD_POOL_EXECUTOR lets the cleanup run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if(name.equals("权限明细")){
                Intent intent_njtraffic = new Intent(getActivity(), AuthorityDetailActivity.class);
                getActivity().startActivity(intent_njtraffic);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("零钱")){
                Intent intent_smailchange = new Intent(getActivity(), MyChangeActivity.class);
                getActivity().startActivity(intent_smailchange);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }else if(name.equals("我的轨迹")) {
                Intent intne = new Intent(getActivity(), MyRouteActivity.class);
                // Passes the current account's id and display name to the route screen.
                intne.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
                intne.putExtra("name", MyApp.getInstance().getAccount().getName());
                getActivity().startActivity(intne);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if(name.equals("签到")){
                Intent  intent_njtraffics = new Intent(getActivity(), NewAppWebViewActivity.class);
                // The user id is concatenated into the query string without encoding.
                intent_njtraffics.putExtra("url","http://sign.example:3506/trueMoments/sign/?userid="+MyApp.getInstance().getAccount().getUserid());
                intent_njtraffics.putExtra("title","签到");
                getActivity().startActivity(intent_njtraffics);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        }
    };

    /**
     * Dispatches on the clicked view's id. Settings opens SettingFragment in a new activity with a
     * title, and the other cases repeat the matching item-listener branches with the same extras.
     * Ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.application_settings:
                FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class,"设置",null);
                break;
            case R.id.application_notebook:
                Intent intent = new Intent(getActivity(), NoteActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.application_health:
                Intent intent_health = new Intent(getActivity(), PedometerMainActivity.class);
                intent_health.putExtra("notifiIntent",false);
                getActivity().startActivity(intent_health);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.application_phonedialer:
                Intent intent_phonedialer = new Intent(getActivity(), PhoneDialerActivity.class);
                intent_phonedialer.putExtra("index","0");
                getActivity().startActivity(intent_phonedialer);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.application_enterphone:
                boolean isOnLine = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline", false);
                if (isOnLine) {
                    startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }else {
                    ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                }
                break;
            case R.id.application_traffic:
                Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
                startActivity(intent_traffic);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.authority_detail:
                Intent intent_njtraffic = new Intent(getActivity(), AuthorityDetailActivity.class);
                getActivity().startActivity(intent_njtraffic);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.application_smallchange:
                Intent intent_smailchange = new Intent(getActivity(), MyChangeActivity.class);
                getActivity().startActivity(intent_smailchange);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }
    /**
     * Deletes depth-first: children are removed before their directory because File.delete fails
     * on a non-empty directory. A path that does not exist is skipped, and delete failures are
     * ignored since the return values are discarded. For example, with directory A holding file b
     * and directory C holding file d, d goes before C, and both b and C go before A.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // When listFiles returns null, the directory's contents are left in place and the
                // delete that follows fails if anything remains.
                File files[] = file.listFiles();
                // listFiles() returns null when the directory cannot be read
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            // For a directory, this removes it once its children are gone; for a plain file, the
            // delete above has already run.
            file.delete();
        }
    }

    /**
     * Takes a package name. getPackageInfo throws NameNotFoundException when the package is
     * absent, so the result is true only when the lookup succeeds.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Goes through the ViewBinder's unbind, which nulls both bound fields so the destroyed
        // views are no longer referenced.
        ButterKnife.unbind(this);
    }
    /**
     * MainThread mode delivers the event on the main thread. There initView runs again on the
     * stored view: it clears barItems, builds a new adapter and re-registers the listeners.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ApplicationEvent event){
        initView(view);
    }
}
