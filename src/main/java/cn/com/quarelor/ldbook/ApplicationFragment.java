/*
 * Builds a tools page whose entries launch other activities, whose summary texts show a stored
 * balance, a note count and the size of local files, and whose header is a two-page gallery with a
 * page indicator. onCreateView inflates the layout, binds the view fields, creates the handler and
 * then calls initView, which registers clicks, fills the texts through bindview, applies
 * visibility rules and sets up the gallery. onResume calls bindview again, so the texts are
 * recomputed each time the page returns. A cache-clear entry deletes cache folders and two WebView
 * databases on a pool thread and then opens a result screen. The handler's SCROLL_ACTION message
 * steps the gallery, and MyTask posts that message only while mOnTouch is false.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.adapter.Applicationadapter;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.model.Applicationpojo;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.FlowIndicator;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.GuideGallery;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TimerTask;

import org.apache.cordova.core.OffLineDataUtil;

public class ApplicationFragment extends Fragment implements View.OnClickListener {
	@Bind(R.id.application_settings)
	ImageView applicationSettings;
	@Bind(R.id.notebook_number)
	TextView notebookNumber;
	@Bind(R.id.application_notebook)
	LinearLayout applicationNotebook;
	@Bind(R.id.application_presentation)
	TextView applicationPresentation;
	@Bind(R.id.filemanager_text)
	TextView filemanagerText;
	@Bind(R.id.application_filemanager)
	TextView applicationFilemanager;
	@Bind(R.id.application_code)
	TextView applicationCode;
	@Bind(R.id.application_health)
	LinearLayout applicationHealth;
	@Bind(R.id.application_enterphone)
	LinearLayout applicationEnterphone;
	@Bind(R.id.application_phonedialer)
	LinearLayout applicationPhonedialer;
	@Bind(R.id.application_phonebook)
	TextView applicationPhonebook;
	@Bind(R.id.application_traffic)
	LinearLayout applicationTraffic;
	@Bind(R.id.application_money)
	TextView applicationMoney;
	@Bind(R.id.application_smallchange)
	LinearLayout applicationSmallchange;
	@Bind(R.id.traffic_clear)
	LinearLayout clearCacheBtn;
    @Bind(R.id.home_headview_gallery)
    GuideGallery headviewGallery;
    @Bind(R.id.home_headview_indicator)
    FlowIndicator headviewIndicator;
	@Bind(R.id.input_version)
	ImageView input_version;
	@Bind(R.id.authority_detail)
	LinearLayout authorityDetail;
	File file;

	/**
	 * Message code that mHandler handles by moving the gallery one step.
	 */
	private static final int SCROLL_ACTION = 0x00;
	/**
	 * When true, MyTask skips posting the scroll message.
	 */
	private boolean mOnTouch = false;
	private MyTask myTask;
	/**
	 * One entry per gallery page; initView refills it with exactly two entries.
	 */
	private ArrayList<Applicationpojo> home_piclist = new ArrayList<Applicationpojo>();;
	private Handler mHandler;
	private View view;
	private Applicationadapter mGalleryAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in a field because bindview looks up views through it on every
		// resume.
		view = inflater.inflate(R.layout.application_layout, null);
		// Binding must come before initView, which sets listeners on the bound fields straight
		// away.
		ButterKnife.bind(this,view);
        // The handler is created on the main thread here, so handleMessage runs there and may
        // change the gallery; MyTask runs elsewhere and only posts to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SCROLL_ACTION:
                        int cnt = headviewGallery.getSelectedItemPosition();
                        // At or past the last item it sends a left key, otherwise a right key;
                        // with two pages, position 0 goes right to 1 and position 1 (1 >= 2 - 1)
                        // goes back left to 0, so the pages alternate.
                        if (cnt >= headviewGallery.getCount() - 1) {
                            headviewGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                        } else {
                            headviewGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
		initView();
		return view;
	}

	public void initView() {
		applicationNotebook.setOnClickListener(this);
		applicationFilemanager.setOnClickListener(this);
		applicationHealth.setOnClickListener(this);
		applicationPhonedialer.setOnClickListener(this);
		applicationPhonebook.setOnClickListener(this);
		applicationSmallchange.setOnClickListener(this);
		applicationTraffic.setOnClickListener(this);
		applicationPresentation.setOnClickListener(this);
		applicationCode.setOnClickListener(this);
		input_version.setOnClickListener(this);
		applicationEnterphone.setOnClickListener(this);
		authorityDetail.setOnClickListener(this);
		applicationSettings.setOnClickListener(this);
		// The cache button gets its own listener instead of a case in onClick.
		clearCacheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toClearCache();
			}
		});
		// The texts are filled before the visibility rules below run.
		bindview();
		// Small change and health entries are only for the "zwtx" customization
		if(!("zwtx".equals(MyApp.getInstance().getCustomizedID()))){
			applicationSmallchange.setVisibility(View.GONE);
			applicationHealth.setVisibility(View.GONE);
		}
		// Show the pedometer entry when it is enabled
		if(MyApp.getInstance().getShowPedometer()){
			// This check runs after the customization check, so an enabled pedometer shows the
			// health entry again even where it was just hidden; small change stays hidden.
			applicationHealth.setVisibility(View.VISIBLE);
		}
        // Clearing first keeps the list at two entries when the view is created again while the
        // fragment, and this field, survive.
        home_piclist.clear();
        for (int i = 0; i< 2; i++) {
            Applicationpojo entity = new Applicationpojo();
            entity.setPosition(i);
            home_piclist.add(entity);
        }
        mGalleryAdapter = new Applicationadapter(getActivity(), home_piclist);
        // The indicator count must match the two entries added above so that indexes line up.
        headviewIndicator.setCount(2);
        headviewGallery.setAdapter(mGalleryAdapter);
        headviewGallery.setFocusable(false);
        headviewGallery.setSelection(0);
        headviewGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (home_piclist.size() != 0) {
                    // Position modulo list size maps any gallery position into the indicator's
                    // range, e.g. position 3 with two entries selects index 1; the size check
                    // keeps the modulo from dividing by zero.
                    int index = position % home_piclist.size();
                    headviewIndicator.setSeletion(index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
	}

	/**
	 * 删除指定文件
	 * @param file file
	 */
	public void deleteFile(File file) {
		// Deletes depth-first: a file is removed directly, a directory has each child deleted
		// first and is then removed by the call after this branch. A path that does not exist is
		// ignored, and results of delete are not checked.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 清除各种缓存
	 */
	private void toClearCache() {
		// The application context is taken on the main thread, so the background work does not
		// depend on the fragment's activity, which may be gone by then.
		final Context appContext = getActivity().getApplicationContext();
		AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// The offline cache folder is deleted only while external storage is mounted; the
				// two folders below are deleted in any case.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					deleteFile(new File(OffLineDataUtil.getCacheFile()));
				}
				// This base path comes from the oa tools FileUtil, not from the ldbook util
				// FileUtil whose folders bindview measures.
				deleteFile(cn.com.quarelor.oa.tools.FileUtil.getBasePath());
				deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
				appContext.deleteDatabase("WebView.db");
				appContext.deleteDatabase("webviewCookiesChromium.db");
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				// getActivity returns null if the fragment was detached while clearing ran, and
				// then no result screen is opened.
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), ClearCacheActivity.class);
					getActivity().startActivity(intent);
				}
			}
		};
		// Running on the thread pool keeps this task from queuing behind other AsyncTasks on the
		// default serial executor.
		clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	public void bindview() {
		applicationMoney = (TextView) view.findViewById(R.id.application_money);
		// The balance is stored as an integer number of hundredths in LOGIN_PREFERENCE and
		// defaults to 0 when absent.
		SharedPreferences loginshare = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		int money = loginshare.getInt("money", 0);
		// Dividing by 100 gives the amount in whole units; the "#.##" pattern then drops trailing
		// zeros, e.g. 1234 shows as 12.34 and 1200 as 12.
		float mMoney = (float) money / 100;
		DecimalFormat format = new DecimalFormat("#.##");
		applicationMoney.setText(format.format(mMoney) + getString(R.string.rmb));
		
		notebookNumber = (TextView) view.findViewById(R.id.notebook_number);
		// The count belongs to the current account's user id and is shown with a unit suffix.
		int number = NoteFilePojo.getsize(MyApp.getInstance().getAccount().getUserid());
		notebookNumber.setText(String.valueOf(number) + "个");
		filemanagerText = (TextView) view.findViewById(R.id.filemanager_text);
		// The size shown is the total of the files and logs folders under the ldbook base path.
		File baseFile = new File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "files");
        File baseFile_log = new File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "logs");
		try {
			long filesize = FileSizeUtil.getFileSizes(baseFile);
            long fileSize_log = FileSizeUtil.getFileSizes(baseFile_log);
            String mb = FileSizeUtil.FormetFileSize(filesize + fileSize_log);
			filemanagerText.setText(mb + " ");
		} catch (Exception e) {
			// If measuring fails, the exception is printed and the size text keeps whatever it
			// showed before.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every view registered with this listener in initView is dispatched by id here; the cache
		// button is handled by its own listener.
		switch (v.getId()) {
		case R.id.application_settings:
			FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, "设置", null);
			break;
		case R.id.application_presentation:
			// If the package is installed its launch intent is started; otherwise a dialog offers
			// to open a fixed download address through a VIEW intent, and cancel just closes it.
			if (isAppInstalled("cn.com.quarelor.word")) {
				Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("cn.com.quarelor.word");
				startActivity(intent);
			} else {
				 new TwDialogBuilder(getActivity())
	                .setTitle(R.string.attention)
	                .setMessage(getString(R.string.file_zwtx))
	                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        Intent intent_apk = new Intent();
	                        intent_apk.setAction("android.intent.action.VIEW");
	                        Uri content_url = Uri.parse("http://download.example/apk/wordpad/2.0.2/app.apk");
	                        intent_apk.setData(content_url);
	                        startActivity(intent_apk);
	                    }
	                })
	                .setNegativeButton(R.string.cancel, null)
	                .create()
	                .show();
			}
			break;
		case R.id.application_filemanager:
			Intent intent_file = new Intent(getActivity(), FileManagerActivity.class);
			getActivity().startActivity(intent_file);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.application_phonebook:
			Intent intent_phonebook = new Intent(getActivity(), PhoneDialerActivity.class);
			// Phone book and dialer open the same activity and differ only in the index extra: "1"
			// here, "0" for the dialer below.
			intent_phonebook.putExtra("index", "1");
			getActivity().startActivity(intent_phonebook);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.application_code:
			Intent intent_code = new Intent(getActivity(), QRcodeActivity.class);
			getActivity().startActivity(intent_code);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.application_notebook:
			Intent intent1 = new Intent(getActivity(), NoteActivity.class);
			getActivity().startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
        case R.id.application_health:
            Intent intent_health = new Intent(getActivity(), PedometerMainActivity.class);
            intent_health.putExtra("notifiIntent",false);
            getActivity().startActivity(intent_health);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
		case R.id.application_phonedialer:
			Intent intent_phonedialer = new Intent(getActivity(), PhoneDialerActivity.class);
			intent_phonedialer.putExtra("index", "0");
			getActivity().startActivity(intent_phonedialer);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.application_enterphone:
			// Contact import needs the isonline flag in LOGIN_PREFERENCE, which defaults to false;
			// without it only a toast is shown.
			SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			boolean isOnLine = preferences.getBoolean("isonline", false);
			if (isOnLine) {
				startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
			}
			break;
		case R.id.application_traffic:
			Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
			startActivity(intent_traffic);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.authority_detail:
			Intent intent_njtraffic = new Intent(getActivity(), AuthorityDetailActivity.class);
			getActivity().startActivity(intent_njtraffic);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.application_smallchange:
			Intent intent_smailchange = new Intent(getActivity(), MyChangeActivity.class);
			getActivity().startActivity(intent_smailchange);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Recomputing here makes balance, note count and file size reflect changes made in the
		// activities launched from this page.
		bindview();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	// Whether the package with the given name is installed
	private boolean isAppInstalled(String uri) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, so the
		// exception is what yields false.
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
		// After unbinding, the bound view fields stay null until onCreateView binds a new layout.
		ButterKnife.unbind(this);
	}
    /**
     * A TimerTask runs on a timer thread, so it only posts SCROLL_ACTION to mHandler instead of
     * touching the gallery itself.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            if (!mOnTouch) {
                mHandler.sendEmptyMessage(SCROLL_ACTION);
            }
        }
    }
}
