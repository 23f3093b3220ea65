/*
 * Shows a grid of tool tiles and starts a screen for the tile the user taps. After the view is
 * inflated and bound, initView builds the tiles, adds some of them to the adapter only when the
 * application name contains a given phrase, and wires the grid's click listener. A tap switches on
 * the tile's drawable id to open a local activity, a page in WebViewActivity, another installed
 * app, or a background task that deletes caches and then shows a result screen. The two dialer
 * tiles first ask for the phone permission on newer platforms, and the answer comes back through
 * onRequestPermissionsResult.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.adapter.ToolNewGridAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.core.OffLineDataUtil;

public class ApplicationNewFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener {
	/**
	 * Root of the inflated layout, set in onCreateView and handed to ButterKnife so the bound
	 * fields below are looked up in it.
	 */
	View view;
	/**
	 * Filled by ButterKnife.bind in onCreateView and set back to null in onDestroyView, so it is
	 * usable only between those two calls.
	 */
	@Bind(R.id.application_settings)
	ImageView applicationSettings;
	@Bind(R.id.gridView)
	GridView gridView;
	ArrayList<BarItem> barItems = new ArrayList<BarItem>();
	/**
	 * A new adapter is created on each initView call; recycleBitmapCaches reads its items back by
	 * position.
	 */
	ToolNewGridAdapter gridAdapter;
	private NameKeyStorage nks = new NameKeyStorage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout_ attributes are not applied from
		// a container; ButterKnife then resolves the annotated ids inside this tree.
		view = inflater.inflate(R.layout.application_new_layout, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here so the views are already bound and the fragment is attached, which the adapter
		// constructor and getString both need.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must run after ButterKnife.bind, since it dereferences applicationSettings and gridView.
	 * Each call builds a fresh adapter, so calling it again replaces the grid contents instead of
	 * appending to them.
	 */
	public void initView() {
		applicationSettings.setOnClickListener(this);
		gridAdapter = new ToolNewGridAdapter(getActivity());

		// Each tile pairs a drawable resource with a title; the drawable id is also the key
		// onItemClick switches on, so a tile's action is fixed by its icon, not by its position or
		// title.
		BarItem barItem1 = new BarItem();
		barItem1.drawable = R.drawable.zwwg_new;
		barItem1.title = "示例文稿";

		BarItem barItem2 = new BarItem();
		barItem2.drawable = R.drawable.wjgl_new;
		barItem2.title = "文件管理";

		BarItem barItem3 = new BarItem();
		barItem3.drawable = R.drawable.bddhb_new;
		barItem3.title = "本地电话簿";

		BarItem barItem4 = new BarItem();
		barItem4.drawable = R.drawable.sys_new;
		barItem4.title = "扫一扫";

		BarItem barItem5 = new BarItem();
		barItem5.drawable = R.drawable.dwkq_new;
		barItem5.title = "定位考勤";

		BarItem barItem6 = new BarItem();
		barItem6.drawable = R.drawable.xcsp_new;
		barItem6.title = "宣传视频";

		BarItem barItem7 = new BarItem();
		barItem7.drawable = R.drawable.jtydzs_new;
		barItem7.title = "交通拥堵指数";

		BarItem barItem8 = new BarItem();
		barItem8.drawable = R.drawable.jsb_new;
		barItem8.title = "记事本";

		BarItem barItem9 = new BarItem();
		barItem9.drawable = R.drawable.hbsjgj_new;
		barItem9.title = "环保数据管家";

		BarItem barItem10 = new BarItem();
		barItem10.drawable = R.drawable.zwwz_new;
		barItem10.title = "示例网站";

		BarItem barItem11 = new BarItem();
		barItem11.drawable = R.drawable.jjjd_new;
		barItem11.title = "经济运行解读";
		
		BarItem barItem12 = new BarItem();
		barItem12.drawable = R.drawable.setsg_new;
		barItem12.title = "少儿图书馆";

		BarItem barItem13 = new BarItem();
		barItem13.drawable = R.drawable.xmnrgl_new;
		barItem13.title = "项目内容管理";

		BarItem barItem14 = new BarItem();
		barItem14.drawable = R.drawable.xmtjfx_new;
		barItem14.title = "项目统计分析";

		BarItem barItem15 = new BarItem();
		barItem15.drawable = R.drawable.qj_new;
		barItem15.title = "360全景";

		BarItem barItem16 = new BarItem();
		barItem16.drawable = R.drawable.hjzs_new;
		barItem16.title = "环境指数";

		BarItem barItem17 = new BarItem();
		barItem17.drawable = R.drawable.kjg_new;
		barItem17.title = "科技馆";

		BarItem barItem18 = new BarItem();
		barItem18.drawable = R.drawable.zwjk_new;
		barItem18.title = "健康计步";

		BarItem barItem19 = new BarItem();
		barItem19.drawable = R.drawable.sdbh_new;
		barItem19.title = "手动拨号";

		BarItem barItem20 = new BarItem();
		barItem20.drawable = R.drawable.drtxldbj_new;
		barItem20.title = "导出通讯录到本机";

		BarItem barItem21 = new BarItem();
		barItem21.drawable = R.drawable.lltj_new;
		barItem21.title = "流量统计";

		BarItem barItem22 = new BarItem();
		barItem22.drawable = R.drawable.qchc_new;
		barItem22.title = "清除缓存";

		BarItem barItem23 = new BarItem();
		barItem23.drawable = R.drawable.qxmx_new;
		barItem23.title = "权限明细";
		
		BarItem barItem24 = new BarItem();
		barItem24.drawable = R.drawable.lq_new;
		barItem24.title = "零钱";

		BarItem barItem25 = new BarItem();
		barItem25.drawable = R.drawable.wdgj;
		barItem25.title = "我的轨迹";

		BarItem barItem26 = new BarItem();
		barItem26.drawable = R.drawable.hyqd;
		barItem26.title = "会议签到";
		
		BarItem barItem27 = new BarItem();
		barItem27.drawable = R.drawable.wdgj;
		barItem27.title = "我的轨迹";
		
		// Tiles are added only when the app_name string from the other R class contains this
		// phrase; otherwise the adapter stays empty and the grid shows nothing. The order of the
		// addItem calls is the order of the tiles in the grid.
		if (getString(cn.com.quarelor.oa.R.string.app_name).contains("政务协同")){
			gridAdapter.addItem(barItem2);
			gridAdapter.addItem(barItem4);
			gridAdapter.addItem(barItem18);
			gridAdapter.addItem(barItem20);
			gridAdapter.addItem(barItem21);
			gridAdapter.addItem(barItem22);
		}
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(itemListener);
	}

	/**
	 * Field initializers run when the fragment object is constructed, so this listener already
	 * exists when initView attaches it.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast assumes the adapter holds BarItem objects; the item's drawable then picks
			// the case, e.g. a tap on the wjgl_new tile lands in the FileManagerActivity branch.
			BarItem barItem = (BarItem) parent.getItemAtPosition(position);
			int pos = barItem.drawable;
			switch (pos) {
			case R.drawable.bddhb_new:
				// On API 24 and later the phone permission is checked at run time; when it is
				// missing, the request goes out with code 100 and the break leaves the switch, so
				// nothing opens until onRequestPermissionsResult runs. With the permission, or on
				// older versions, callPhone starts the dialer and the lines below then start
				// PhoneDialerActivity again with index 1.
				if (Build.VERSION.SDK_INT>=24){
					if (ContextCompat.checkSelfPermission(ApplicationNewFragment.this.getActivity(), Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED){
						ApplicationNewFragment.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE,
								Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},100);
						break;
					}else {
						callPhone();
					}
				}else{
					callPhone();
				}
				Intent intent_phonebook = new Intent(getActivity(),
						PhoneDialerActivity.class);
				intent_phonebook.putExtra("index", "1");
				getActivity().startActivity(intent_phonebook);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.drawable.jsb_new:
				Intent intent1 = new Intent(getActivity(), NoteActivity.class);
				getActivity().startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.sdbh_new:
				// Same permission check as the phone book tile with nothing after it: the dialer
				// opens either at once or from onRequestPermissionsResult once code 100 is
				// answered.
				if (Build.VERSION.SDK_INT>=24){
					if (ContextCompat.checkSelfPermission(ApplicationNewFragment.this.getActivity(), Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED){
						ApplicationNewFragment.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE,
								Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},100);
					}else {
						callPhone();
					}
				}else{
					callPhone();
				}
				break;	
			case R.drawable.zwjk_new:
				
				Intent intent_health = new Intent(getActivity(),
						PedometerMainActivity.class);
				intent_health.putExtra("notifiIntent", false);
				getActivity().startActivity(intent_health);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
				
			case R.drawable.hbsjgj_new:
				// Web tiles follow one pattern: WebViewActivity receives the page address under
				// the url extra and the text under title, read here from string resources.
				Intent intent_njenvironmental = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njenvironmental.putExtra("url",
						"http://203.0.113.10:8989/njhbindex/");
				intent_njenvironmental.putExtra("title", getActivity()
						.getResources().getString(R.string.njhbsjgj));
				getActivity().startActivity(intent_njenvironmental);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.hjzs_new:
				// Passes the same title string as the previous case; only the path on the same
				// host differs.
				Intent intent_njenvironmental23 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njenvironmental23.putExtra("url", "http://203.0.113.10:8989/njhbindex/public.html");
				intent_njenvironmental23.putExtra("title", getActivity()
						.getResources().getString(R.string.njhbsjgj));
				getActivity().startActivity(intent_njenvironmental23);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.jjjd_new:
				Intent intent_ntEconomicOpe = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntEconomicOpe
						.putExtra("url", "http://203.0.113.11:1683/trueWorkFlow/products/showdemo/home.html");
				intent_ntEconomicOpe.putExtra("title", getActivity()
						.getResources().getString(R.string.ntjjyxjd));
				getActivity().startActivity(intent_ntEconomicOpe);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.drawable.jtydzs_new:
				Intent intent_njtraffic = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njtraffic.putExtra("url", "http://203.0.113.10:8989/njjtindex/static/");
				intent_njtraffic.putExtra("title", getActivity()
						.getResources().getString(R.string.njjtydzs));
				getActivity().startActivity(intent_njtraffic);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.setsg_new:
				Intent intent_ntChildrenLib6 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib6
						.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
				intent_ntChildrenLib6.putExtra(
						"title",
						getActivity().getResources().getString(
								R.string.ntssrtsg));
				getActivity().startActivity(intent_ntChildrenLib6);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.drawable.xcsp_new:
				Intent intent_ntChildrenLib2 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib2
						.putExtra("url", "http://203.0.113.13:10001/static/true.mp4");
				intent_ntChildrenLib2.putExtra(
						"title",
						getActivity().getResources().getString(
								R.string.xc_video));
				getActivity().startActivity(intent_ntChildrenLib2);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.wjgl_new:
				Intent intent_file = new Intent(getActivity(),
						FileManagerActivity.class);
				getActivity().startActivity(intent_file);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.drtxldbj_new:
				// The isonline flag is read from LOGIN_PREFERENCE with a default of false, so a
				// missing key counts as offline and only the login tip is shown.
				SharedPreferences spreadPref = getActivity()
						.getSharedPreferences("LOGIN_PREFERENCE",
								Context.MODE_PRIVATE);
				boolean isOnLine = spreadPref.getBoolean("isonline", false);
				if (isOnLine) {
					startActivity(new Intent(getActivity(),
							ImportContactIndexActivity.class));
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
				}
				break;
			case R.drawable.sys_new:
				Intent intent_code = new Intent(getActivity(),
						QRcodeActivity.class);
				getActivity().startActivity(intent_code);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.zwwg_new:
				// The package is looked up by name; when present its launch intent is started,
				// otherwise a dialog offers to open the download address.
				if (isAppInstalled("cn.com.quarelor.word")) {
					// 本地已经安装了文字播放器程序
					PackageManager packageManager = getActivity().getPackageManager();
					// getLaunchIntentForPackage返回一个启动该包名程序的intent对象
					Intent intent = packageManager
							.getLaunchIntentForPackage("cn.com.quarelor.word");
					startActivity(intent);
				} else {
					new TwDialogBuilder(getActivity())
							.setTitle(R.string.attention)
							.setMessage(getString(R.string.file_zwtx))
							.setPositiveButton(cn.com.quarelor.oa.R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent_apk = new Intent();
											// A plain VIEW action with an http Uri lets the system
											// choose an app able to open the link.
											intent_apk.setAction("android.intent.action.VIEW");
											Uri content_url = Uri
													.parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");
											intent_apk.setData(content_url);
											startActivity(intent_apk);
										}
									}).setNegativeButton(R.string.cancel, null)
							.create().show();
				}
				break;
			case R.drawable.zwwz_new:
				Intent intent_web = new Intent(getActivity(),
						WebViewActivity.class);
				intent_web.putExtra("url", "http://www.vendor.example/");
				intent_web.putExtra("title",
						getActivity().getResources().getString(R.string.zw_web));
				getActivity().startActivity(intent_web);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.lltj_new:
				Intent intent_traffic = new Intent(getActivity(),
						TrafficActivity.class);
				startActivity(intent_traffic);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.qxmx_new:
				Intent intent_njtraffic5 = new Intent(getActivity(), AuthorityDetailActivity.class);
				getActivity().startActivity(intent_njtraffic5);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case R.drawable.qj_new:
				Intent intent_ntChildrenLib11 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib11
						.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
				intent_ntChildrenLib11.putExtra("title", getActivity()
						.getResources().getString(R.string.qj));
				getActivity().startActivity(intent_ntChildrenLib11);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			
			case R.drawable.xmnrgl_new:
				Intent intent_ntChildrenLib8 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib8.putExtra("url", "http://203.0.113.14:8080/bpManage/xmgl_getAppList.do?empid={00000000-0000-0000-0000-000000000000}");
				
				intent_ntChildrenLib8.putExtra("title", getActivity()
						.getResources().getString(R.string.xmnrgl));
				getActivity().startActivity(intent_ntChildrenLib8);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.xmtjfx_new:
				Intent intent_ntChildrenLib9 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib9.putExtra("url", "http://203.0.113.14:8080/bpManage/tjfx_appTjfx.do?empid={00000000-0000-0000-0000-000000000000}");
				
				intent_ntChildrenLib9.putExtra("title", getActivity()
						.getResources().getString(R.string.xmtjfx));
				getActivity().startActivity(intent_ntChildrenLib9);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.drawable.wdgj:
				// The user id and name come from the current account held by MyApp; both tiles
				// that use the wdgj drawable reach this branch.
				Intent intne=new Intent(getActivity(), MyRouteActivity.class);
				intne.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
				intne.putExtra("name", MyApp.getInstance().getAccount().getName());
				getActivity().startActivity(intne);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.drawable.kjg_new:
				Intent intent_ntEconomicOpe2 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntEconomicOpe2
						.putExtra("url", "http://203.0.113.12:18090/vtour/tour.html");
				intent_ntEconomicOpe2.putExtra("title","科技馆");
				getActivity().startActivity(intent_ntEconomicOpe2);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.lq_new:
				Intent intent_smailchange = new Intent(getActivity(),
						MyChangeActivity.class);
				getActivity().startActivity(intent_smailchange);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.qchc_new:
				// The application context is taken on the main thread before the task starts, so
				// the background work does not depend on getActivity, which returns null once the
				// fragment is detached.
				final Context appContext = getActivity().getApplicationContext();
				AsyncTask<Void,Void,Object> clearTask=new AsyncTask<Void,Void,Object>(){

					@Override
					protected Object doInBackground(Void... voids) {
						// The offline cache file is deleted only when external storage reports
						// MEDIA_MOUNTED; the base path, the image loader's disk cache directory
						// and the two WebView databases are removed in every case.
						String state = Environment.getExternalStorageState();
						if (Environment.MEDIA_MOUNTED.equals(state)){
							deleteFile(new File(OffLineDataUtil.getCacheFile()));
						}
						deleteFile(FileUtil.getBasePath());
						deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
						appContext.deleteDatabase("WebView.db");
						appContext.deleteDatabase("webviewCookiesChromium.db");
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						// The task may finish after the user has left, so the result screen opens
						// only while the fragment is still attached.
						if (getActivity() != null) {
							Intent intent = new Intent(getActivity(), ClearCacheActivity.class);
							getActivity().startActivity(intent);
						}
					}
				};
				// THREAD_POOL_EXECUTOR lets the deletion run in parallel instead of queuing behind
				// other AsyncTasks on the default serial executor.
				clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.drawable.hyqd:
				// Unlike the other web tiles this one opens NewAppWebViewActivity, and the current
				// account's user id is appended as the userid query parameter.
				Intent intent_ntChildrenLib17 = new Intent(getActivity(),
						NewAppWebViewActivity.class);
				intent_ntChildrenLib17.putExtra("url", "http://checkin.example:3506/trueMoments/sign/?userid="+MyApp.getInstance().getAccount().getUserid());
				
				intent_ntChildrenLib17.putExtra("title", "签到");
				getActivity().startActivity(intent_ntChildrenLib17);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 100 is sent by both dialer tiles; only the first result is read, which is
		// CALL_PHONE as the first entry of the requested array, so the contacts grants do not
		// change the outcome.
		switch (requestCode) {
			case 100:
				// an interrupted request delivers no results
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				} else {
					Toast.makeText(getActivity(),"CALL_PHONE Denied",Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	/**
	 * Opens PhoneDialerActivity with index 0; the phone book tile passes index 1 to the same
	 * activity.
	 */
	private void callPhone(){
		Intent intent_phonedialer = new Intent(getActivity(),
				PhoneDialerActivity.class);
		intent_phonedialer.putExtra("index", "0");
		getActivity().startActivity(intent_phonedialer);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	/**
	 * Deletes depth-first: children go before their directory because File.delete cannot remove a
	 * non-empty one. A missing file is ignored, a null from listFiles skips the children, and the
	 * return values of delete are not checked.
	 */
	public  void deleteFile(File file) {
		if (file.exists()) { //判断文件是否存在
			if (file.isFile()) { //判断是否是文件
				file.delete(); //删除文件

			} else if (file.isDirectory()) { //否则如果它是一个目录
				File[] files = file.listFiles(); //声明目录下所有的文件 files[];
				if (files != null) {
					for (int i = 0;i < files.length;i++) { //遍历目录下所有的文件
						deleteFile(files[i]); //把每个文件用这个方法进行迭代
					}
				}
			}
			// Removes the directory itself once its children have been handled.
			file.delete();
		}
	}

	@Override
	public void onClick(View view) {
		// initView registers this listener on applicationSettings; the remaining cases open the
		// same screens as the matching grid tiles.
		switch (view.getId()) {
		case R.id.application_settings:
			FragmentUtil.navigateToInNewActivity(getActivity(),
					SettingFragment.class, "设置", null);
			break;
		case R.id.application_notebook:
			Intent intent = new Intent(getActivity(), NoteActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.application_health:
			Intent intent_health = new Intent(getActivity(),
					PedometerMainActivity.class);
			intent_health.putExtra("notifiIntent", false);
			getActivity().startActivity(intent_health);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.application_phonedialer:
			Intent intent_phonedialer = new Intent(getActivity(),
					PhoneDialerActivity.class);
			intent_phonedialer.putExtra("index", "0");
			getActivity().startActivity(intent_phonedialer);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.application_enterphone:
			SharedPreferences spreadPref = getActivity()
					.getSharedPreferences("LOGIN_PREFERENCE",
							Context.MODE_PRIVATE);
			boolean isOnLine = spreadPref.getBoolean("isonline", false);
			if (isOnLine) {
				startActivity(new Intent(getActivity(),
						ImportContactIndexActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
			}
			break;
		case R.id.application_traffic:
			Intent intent_traffic = new Intent(getActivity(),
					TrafficActivity.class);
			startActivity(intent_traffic);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.authority_detail:
			Intent intent_njtraffic = new Intent(getActivity(), AuthorityDetailActivity.class);
			getActivity().startActivity(intent_njtraffic);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.application_smallchange:
			Intent intent_smailchange = new Intent(getActivity(),
					MyChangeActivity.class);
			getActivity().startActivity(intent_smailchange);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package has that name, so reaching the
	 * next line means it is installed; GET_ACTIVITIES only adds detail to a result that is not
	 * used.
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
		// Nulls the bound views through the ViewBinder's unbind, since the view tree is gone while
		// the fragment instance may live on.
		ButterKnife.unbind(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int i) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		// 回收可见项目之前和之后的图片缓存
		recycleBitmapCaches(0, firstVisibleItem);
		// Together the two calls cover every position outside the visible window: with 30 items,
		// the first visible at 10 and 12 visible, positions 0 to 9 and 22 to 29 are handled.
		recycleBitmapCaches(firstVisibleItem + visibleItemCount,
				totalItemCount);

	}
	/**
	 * Works on the half-open range from fromPosition up to but not including toPosition, so a
	 * range such as 0 to 0 does nothing; for each position it decodes that item's drawable
	 * resource into a new bitmap and recycles it.
	 */
	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		Bitmap delBitmap = null;
		for (int del = fromPosition; del < toPosition; del++) {
			delBitmap = BitmapFactory.decodeStream(getResources().openRawResource(gridAdapter.getItem(del).drawable));
			if (delBitmap != null) {
				delBitmap.recycle();
			}
		}
	}
}
