/*
 * Shows a panel of entries that open other screens, web pages or a separately installed app, along
 * with three figures: a stored balance, the user's note count and the size of local folders.
 * onCreateView inflates the layout and has ButterKnife fill the fields. initView then wires
 * clicks, hides build-specific entries and fills the figures through bindview, and onResume calls
 * bindview again so the figures refresh. Taps go to onClick, which dispatches on view id; the
 * exception is clear-cache, which deletes cache files on a background thread and then opens
 * ClearCacheActivity.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.facelogin.FaceImportActivity;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.cordova.core.OffLineDataUtil;

public class MyApplicationFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * These fields are package-private so the generated binder can assign them. They are valid
	 * only between ButterKnife.bind in onCreateView and unbind in onDestroyView.
	 */
	@Bind(R.id.application_settings)LinearLayout applicationSettings;
	@Bind(R.id.sllinear)LinearLayout sllinear;
	@Bind(R.id.notebook_number)TextView notebookNumber;
	@Bind(R.id.application_notebook) LinearLayout applicationNotebook;
	@Bind(R.id.application_presentation) LinearLayout applicationPresentation;
	@Bind(R.id.filemanager_text) TextView filemanagerText;
	@Bind(R.id.application_filemanager) LinearLayout applicationFilemanager;
	@Bind(R.id.application_code) LinearLayout applicationCode;
    @Bind(R.id.application_health)LinearLayout applicationHealth;
    @Bind(R.id.application_njtraffic) LinearLayout applicationNjtraffic;
    @Bind(R.id.application_njenvironmental) LinearLayout applicationNjenvironmental;
    
	@Bind(R.id.application_phonedialer)LinearLayout applicationPhonedialer;
	@Bind(R.id.application_phonebook)LinearLayout applicationPhonebook;
	@Bind(R.id.application_traffic) LinearLayout applicationTraffic;
	@Bind(R.id.application_money)TextView applicationMoney;
	@Bind(R.id.application_smallchange)LinearLayout applicationSmallchange;
    
    @Bind(R.id.application_ntChildrenLib)LinearLayout applicationNtChildrenLib;
    @Bind(R.id.application_ntEconomicOpe)LinearLayout applicationNtEconomicOpe;
    
	@Bind(R.id.traffic_clear)LinearLayout clearCacheBtn;
	
	File file;
	
	/**
	 * Root of the inflated layout, kept so bindview can look up its text views again on each
	 * resume.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_application, null);
		ButterKnife.bind(this, view);
		initView();
		return view;
	}

	/**
	 * Registers listeners for the tappable entries, sets visibility by build and fills the
	 * figures. It expects the fields to be bound already, and the three text fields get no
	 * listener.
	 */
	public void initView() {
		
		applicationSettings.setOnClickListener(this);//设置
		applicationNotebook.setOnClickListener(this);//笔记
		applicationFilemanager.setOnClickListener(this);//文件管理器
		applicationHealth.setOnClickListener(this);//计步器
		applicationPhonedialer.setOnClickListener(this);//拨号键盘
		applicationPhonebook.setOnClickListener(this);//通讯录
		applicationSmallchange.setOnClickListener(this);//零钱
		applicationTraffic.setOnClickListener(this);
		applicationPresentation.setOnClickListener(this);//幻灯片
		applicationNjtraffic.setOnClickListener(this);//南京交通
		applicationNjenvironmental.setOnClickListener(this);//南京环保
		applicationCode.setOnClickListener(this);//二维码
		applicationNtChildrenLib.setOnClickListener(this);//儿童图书馆
		applicationNtEconomicOpe.setOnClickListener(this);//经济运行监督
		
		sllinear.setOnClickListener(this);//刷脸登录			
		
		// clearCacheBtn has its own listener rather than this fragment, so onClick has no case for
		// traffic_clear.
		clearCacheBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toClearCache();
			}
		});
		
		bindview();
		// The constant sits on the left, so a null customized ID counts as not equal instead of
		// throwing. Any ID other than "zwtx" hides these six entries.
		if(!"zwtx".equals(MyApp.getInstance().getCustomizedID())){//以下入口仅zwtx版本显示
			applicationSmallchange.setVisibility(View.GONE);
			applicationHealth.setVisibility(View.GONE);
			applicationNjtraffic.setVisibility(View.GONE);
			applicationNjenvironmental.setVisibility(View.GONE);
			applicationNtChildrenLib.setVisibility(View.GONE);
			applicationNtEconomicOpe.setVisibility(View.GONE);
		}
		
		//计步功能设置是否显示
		if (MyApp.getInstance().getShowPedometer()) {
			// This check runs after the hiding block, so when the pedometer setting is true the
			// health entry shows on every build.
			applicationHealth.setVisibility(View.VISIBLE);
		}		
	}
	 /**
    * 递归删除文件或目录
    */
   public void deleteFile(File file) {
       if (file.exists()) {
           if (file.isFile()) {
               file.delete();
           } else if (file.isDirectory()) {
               // Children are removed first because File.delete on a directory succeeds only once
               // it is empty. The recursion handles nested subdirectories the same way.
               File files[] = file.listFiles();
               for (int i = 0; i < files.length; i++) {
                   deleteFile(files[i]);
               }
           }
           // Deletes the directory once it is empty. For a plain file this second call just
           // returns false, because the file was already removed above.
           file.delete();
       }
   }
	private void toClearCache() {
		AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {
        	
            @Override
			protected Object doInBackground(Void... params) {
                // The literal matches Environment.MEDIA_MOUNTED, so the offline cache on external
                // storage is touched only when that storage is available.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    deleteFile(new File(OffLineDataUtil.getCacheFile()));
                }
                // This FileUtil is the imported oa.tools class, not the ldbook.util.FileUtil whose
                // base path bindview measures.
                deleteFile(FileUtil.getBasePath());
                //清理图片缓存
                deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
                //清理webview缓存
                MyApp.getContext().deleteDatabase("WebView.db");
                // Context.deleteDatabase removes the named database from this app's database
                // directory and returns false if it is absent, so a missing file is not an error.
                MyApp.getContext().deleteDatabase("webviewCookiesChromium.db");
                
                return null;
            }

            @Override
			protected void onPostExecute(Object result) {
            	// onPostExecute runs on the main thread after the deletions. If the fragment has
            	// been detached by then, getActivity is null and the navigation is skipped.
            	if(getActivity() != null){
                	Intent intent = new Intent(getActivity(),ClearCacheActivity.class);
                	startActivity(intent);
            	}
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        
	}

	public void bindview() {
		applicationMoney=(TextView) view.findViewById(R.id.application_money);
		
		SharedPreferences loginshare=MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		// The balance is stored as an int in hundredths and defaults to 0. For example, 12345
		// becomes 123.45. The "#.##" pattern keeps at most two decimals and drops trailing zeros,
		// so 1250 shows as 12.5 and 1200 as 12, and the currency string is appended after.
		int money=loginshare.getInt("money",0);
		float mMoney=money*1.0f/100;
		 DecimalFormat format = new DecimalFormat("#.##");
		applicationMoney.setText(format.format(mMoney)+getString(R.string.rmb));
	
		
		notebookNumber=(TextView) view.findViewById(R.id.notebook_number);
		// Counts notes for the current account's user id, so an account must already be set.
		int number = NoteFilePojo.getsize(MyApp.getInstance().getAccount().getUserid());//获得笔记数目
		
		notebookNumber.setText(String.valueOf(number)+"个");
		
		
		filemanagerText=(TextView) view.findViewById(R.id.filemanager_text);
		// Adds the sizes of the files and logs folders under the base path and shows the total as
		// one formatted value. If measuring throws, the exception is printed and the text keeps
		// its previous value.
		File baseFile=new File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "files");//获取文件夹大小
		File baseFile_log=new File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "logs");//获取文件夹大小
		try {
			long filesize = FileSizeUtil.getFileSizes(baseFile);
			long fileSize_log=FileSizeUtil.getFileSizes(baseFile_log);
			String mb=FileSizeUtil.FormetFileSize(filesize+fileSize_log);
			filemanagerText.setText(mb+" ");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Each case builds an intent for the tapped entry. Most cases follow startActivity with
	 * overridePendingTransition, which must come right after it for the slide animation to apply.
	 * The presentation and face-login cases skip the animation, and ids with no case do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			
		case R.id.application_settings://设置
			FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, getString(R.string.set), null);
			break;
			
		case R.id.application_presentation://幻灯片
			 // If the package is installed, its launch intent is started. Otherwise a dialog
			 // offers to open a download link through a view intent, and the negative button,
			 // which has a null listener, only dismisses the dialog.
			 if(isAppInstalled("cn.com.quarelor.word")){
				 Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage("cn.com.quarelor.word");  
				 startActivity(intent1);  
			 }else{
				 new TwDialogBuilder(getActivity())
			        .setTitle(R.string.attention)
			        .setMessage(getString(R.string.file_zwtx))
			        .setPositiveButton(cn.com.quarelor.oa.R.string.ok,new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			            	Intent intent_apk = new Intent();  
							intent_apk.setAction("android.intent.action.VIEW");  
							Uri content_url = Uri.parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");  
							intent_apk.setData(content_url);  
							startActivity(intent_apk);  
			            }
			        })
			        .setNegativeButton(R.string.cancel,null)
			        .create().show();
			 }
			break;
			
		case R.id.application_filemanager://文件管理器
			Intent intent_file = new Intent(getActivity(),FileManagerActivity.class);
			getActivity().startActivity(intent_file);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_phonebook://通讯录
			Intent intent_phonebook = new Intent(getActivity(),PhoneDialerActivity.class);
			// Phonebook and dialer open the same activity and are told apart by the index extra,
			// passed as the strings "1" and "0" rather than as ints.
			intent_phonebook.putExtra("index", "1");
			getActivity().startActivity(intent_phonebook);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_code://二维码
			Intent intent_code = new Intent(getActivity(),QRcodeActivity.class);
			getActivity().startActivity(intent_code);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_notebook://笔记
			Intent intent1=new Intent(getActivity(),NoteActivity.class);
			getActivity().startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_health://计步器
			Intent intent_health =  new Intent(getActivity(),PedometerMainActivity.class);
			intent_health.putExtra("notifiIntent", false);
			getActivity().startActivity(intent_health);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_phonedialer://拨号键盘
			Intent intent_phonedialer = new Intent(getActivity(),PhoneDialerActivity.class);
			intent_phonedialer.putExtra("index", "0");
			getActivity().startActivity(intent_phonedialer);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_traffic:
			Intent intent_traffic = new Intent(getActivity(),TrafficActivity.class);
			startActivity(intent_traffic);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_smallchange://零钱
			Intent intent_smailchange = new Intent(getActivity(),MyChangeActivity.class);
			getActivity().startActivity(intent_smailchange);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_njtraffic://南京交通
			// Each web entry reuses WebViewActivity, passing the page address in the url extra and
			// the screen title in the title extra.
			Intent intent_njtraffic = new Intent(getActivity(),WebViewActivity.class);
			intent_njtraffic.putExtra("url", "http://203.0.113.10:8989/njjtindex/static/");
			intent_njtraffic.putExtra("title", getString(R.string.njjtydzs));
			getActivity().startActivity(intent_njtraffic);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_njenvironmental://南京环保
			Intent intent_njenvironmental = new Intent(getActivity(),WebViewActivity.class);
			intent_njenvironmental.putExtra("url", "http://203.0.113.10:8989/njhbindex/");
			intent_njenvironmental.putExtra("title", getString(R.string.njhbsjgj));
			getActivity().startActivity(intent_njenvironmental);
			getActivity().overridePendingTransition(R.anim.push_left_in,
			   	         R.anim.push_left_out);
			break;
		case R.id.application_ntChildrenLib://儿童图书馆
            Intent intent_ntChildrenLib = new Intent(getActivity(),WebViewActivity.class);
            intent_ntChildrenLib.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
            intent_ntChildrenLib.putExtra("title", getString(R.string.ntssrtsg));
            getActivity().startActivity(intent_ntChildrenLib);
            getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            break;
			
		case R.id.application_ntEconomicOpe://经济运行监督
            Intent intent_ntEconomicOpe = new Intent(getActivity(),WebViewActivity.class);
            intent_ntEconomicOpe.putExtra("url", "http://203.0.113.20:1683/workFlow/products/showdemo/home.html");
            intent_ntEconomicOpe.putExtra("title", getString(R.string.ntjjyxjd));
            getActivity().startActivity(intent_ntEconomicOpe);
            getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            break;
            
		case R.id.sllinear://刷脸登录
			Intent intent2 = new Intent(getActivity(), FaceImportActivity.class);
			startActivity(intent2);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the figures after returning from screens such as notes or files. On first
		// display this runs after initView has already called bindview once.
		bindview();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Takes a package name. getPackageInfo throws NameNotFoundException when no such package is
	 * installed, so the flag becomes true only if the lookup returns normally.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getActivity().getPackageManager();
		boolean installed =false;
            try{
            	pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				installed =true;
			}catch(PackageManager.NameNotFoundException e){
				installed =false;
			}
		    return installed;
	    }
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields once the view is gone. They stay null until onCreateView binds
        // them again.
        ButterKnife.unbind(this);
    }
}
