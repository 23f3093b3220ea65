/*
 * Runs the sign-in screen: it applies the saved language, restores saved credentials, asks for
 * storage and phone-state permissions and gates login on a terms-consent checkbox. Pressing the
 * login button or finishing the storage-permission step calls getHtmlJson, which compares a
 * server-side web-resource version with the stored one and downloads and unzips a newer bundle
 * before calling autoLogin. From there login either checks a saved visitor account
 * (verification_yk, requestIpConfig_yk, login_yk) or looks up the user's server list
 * (requestIpConfig, login(cid)), and login_up stores the session and opens MainTabActivity. The
 * flows share the LOGIN_PREFERENCE preferences file, the one HTTP client, progressDialog and the
 * show_toast flag.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.LoginModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateManager;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DownloadUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.util.ZipUtils;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.UpdateApk;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Name of the preferences file that holds session data, saved credentials and one-shot flags;
	 * several methods repeat the same name as a literal, so a rename has to cover both.
	 */
	public static final String LOGIN_PREFERENCE = "LOGIN_PREFERENCE";
	public static final String LEVEL_KEY = "levels_key";// 自定义层级关键字
	public static final String LEVEL = "level";// 自定义层级关键字
	public static final String OLEVELS = "olevels";// 自定义层级关键字（0）
	public static final String VID_KEY = "new_vid";// 版本号关键字
	public static final String firstLauncher_key = "firstLauncher";// 第一次启动
	private static final int PREPARE_VPN_SERVICE = 0;
	private static final String TAG = "com.vsg.vpn";

	/**
	 * Raw default-locale string such as "zh_TW" or "en_US", captured by initI18 to choose the
	 * default language.
	 */
	String locale;
	@Bind(R.id.username)
	public EditText nameText;
	@Bind(R.id.password)
	public EditText passText;
	@Bind(R.id.check_savepwd)
	public CheckBox cb_savepwd;

	@Bind(R.id.but_login)
	public Button btn_login;

	/**
	 * Created by showEmpsUpdateDialog before a login request is sent; the response handlers
	 * dismiss it without a null check, so a path that starts a login request must create it first.
	 */
	public CustomProgressDialog progressDialog = null;

	@Bind(R.id.image_wenan)
	public ImageView iamgeWenan;

	private ImageView image_icon,image_icon2;

	/**
	 * Both fields are opened in onCreate; editor is kept so that onRequestPermissionsResult can
	 * later store device_id through it.
	 */
	private SharedPreferences loginshare;

	@Bind(R.id.check_yhxy)
	public CheckBox check_yhxy;

	private SharedPreferences.Editor editor;

	/**
	 * Replaced on every successful login response; only element 0 is used to build the account.
	 */
	private List<LoginModel> loginModels_list = new ArrayList<LoginModel>();

	/**
	 * Holds the face-login keys that the face icon and onActivityResult read, and receives the un
	 * and pd values written in login_up.
	 */
	private NameKeyStorage nks = new NameKeyStorage();

	/**
	 * Single client used by every loopj request here; onCreate gives it a 15000 ms (15 s) timeout.
	 */
	private AsyncHttpClient httpClient;
	/**
	 * Password dialog; onDestroy dismisses it when set, so the window is not leaked after the
	 * activity goes away.
	 */
	private Dialog mDialog;
	public Thread mThread;

	@Bind(R.id.but_yk)
	public Button but_yk;

	private Dialog registerProgressdialog;

	private String consent = "0"; // 用户协议勾选状态，1为已勾选

	/**
	 * IMEI when phone-state permission is granted, otherwise the Android ID; persisted as
	 * device_id.
	 */
	private String deviceId = "";

	/**
	 * Remote resource version read by getHtmlJson and kept here so downloadHtmlResource can save
	 * it as html_version only after the unzip succeeds.
	 */
	private int version = 1;

	public boolean isUpdateAPK = false;

	private List<DragIconHttpInfo> barItems = new ArrayList<DragIconHttpInfo>();

	public void getCodeApplication() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initI18 has to run before setContentView, because the layout and its strings are
		// inflated with whatever locale the resources carry at that moment.
		super.onCreate(savedInstanceState);
		initI18();
		ShortcutBadger.applyCount(this, 0,"");
		setContentView(R.layout.login_activity);
		ButterKnife.bind(this);

		TextView tv_one = (TextView) findViewById(R.id.tv_one);

		// A touch anywhere on the root layout hides the soft keyboard; returning false leaves the
		// event to the child views, so taps on fields and buttons still work.
		findViewById(R.id.login_relative_layout).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
				}

				return false;
			}

		});
		httpClient = new AsyncHttpClient();
		// 15000 ms is the connect and response timeout for every request made through this client.
		httpClient.setTimeout(15000);

		btn_login = (Button) findViewById(R.id.but_login);
		btn_login.setOnClickListener(this);

		// Fills the name and password fields from preferences before any automatic login reads
		// them through checkInput.
		LoadUserDate();

		image_icon = (ImageView) findViewById(R.id.image_icon);

		image_icon2 = (ImageView) findViewById(R.id.image_icon2);

		if (isFirstLauncher()) {
			if (MyApp.getInstance().isShowStatement()) {
			}
		}

		if ("cn".equals("cn")) {
			iamgeWenan.setImageResource(R.drawable.wenna2);
		} else {
			iamgeWenan.setImageResource(R.drawable.wenan);
		}

		image_icon2.setImageResource(R.drawable.rlsbicon);

		image_icon2.setVisibility(View.INVISIBLE);
		// Face login needs an enrolled face: with no FACE_ID stored it only shows a hint,
		// otherwise it opens FaceLoginActivity under request code 1999, which onActivityResult
		// matches.
		image_icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String faceLoginName = nks.getString("FACE_ID");

				if (TextUtils.isEmpty(faceLoginName)) {
					Toast.makeText(LoginActivity.this, getString(R.string.qxlrrl), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(LoginActivity.this, FaceLoginActivity.class);
					startActivityForResult(intent, 1999);
				}

			}

		});

		if ("cn".equals("cn")) {
			setCheckBoxText("账号登入即表示我已阅读并同意星光幼教服务台隐私权及用户条款");
		} else {

			setCheckBoxText("賬號登入即表示我已閱讀並同意星光幼教服務台隱私權及用戶協議");

		}

		// The checkbox state is stored as flag_yhxy, the flag checkInput requires before any
		// login, and is mirrored into consent as "1" or "0".
		check_yhxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				ShareUtils.setBoolean(LoginActivity.this, "flag_yhxy", b); // 登录页第一次使用app状态
				if (b) {
					consent = "1";
				} else {
					consent = "0";
				}
			}
		});

		// app_version is written only after a successful login, so a fresh install (stored 0) or
		// an upgrade (for example stored 24, package code 25) resets consent and shows the
		// checkbox; otherwise consent counts as given and the box is hidden.
		int version = ShareUtils.getInt(LoginActivity.this, "app_version", 0);
		if(version < Utils.packageCode(this)){
			ShareUtils.setBoolean(LoginActivity.this, "flag_yhxy", false);
			check_yhxy.setVisibility(View.VISIBLE);
		}else{
			ShareUtils.setBoolean(LoginActivity.this, "flag_yhxy", true);
			check_yhxy.setVisibility(View.GONE);
		}

		// Starts the resource check and, through it, the automatic login attempt; at this point
		// show_toast is still false, so empty fields produce no messages.
		checkPermission();

		loginshare = MyApp.getInstance().getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE);
		editor = loginshare.edit();

		// Request code 100 is matched in onRequestPermissionsResult, which stores device_id once
		// the user has answered; when permission is already held the IMEI is stored right away.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			//判断是否具有电话权限，如果没有，就申请
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
		} else {
			//正常情况下执行的代码
			deviceId = Utils.getIMEI(this);

			editor.putString("device_id", deviceId);
			editor.commit();
		}

	}


	/**
	 * Makes two fixed parts of the consent sentence clickable links that open WebViewActivity. The
	 * span offsets are character positions in str: 21 to 24 covers the three characters of the
	 * first term (indexes 21, 22, 23) and 25 to 29 covers the four of the second, so any change to
	 * the sentence text has to move these numbers with it.
	 */
	private void setCheckBoxText(String str){
		SpannableString spannableString = new SpannableString(str);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_green));
		ForegroundColorSpan colorSpan_2 = new ForegroundColorSpan(getResources().getColor(R.color.text_green));


		if ("cn".equals("cn")) {
			// The link pages sit under the API base URL with its "/wekids/" segment cut out, so
			// they are served from the site root.
			MyClickableSpan clickableSpan_1 = new MyClickableSpan("隐私权", Constant.API_URL().replace("/wekids/", "") + "/app/ysq_jbt.html");
			MyClickableSpan clickableSpan_2 = new MyClickableSpan("用户条款", Constant.API_URL().replace("/wekids/", "") + "/app/ysq_jbt.html");

			spannableString.setSpan(clickableSpan_1, 21, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(clickableSpan_2, 25, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(colorSpan, 21, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(colorSpan_2, 25, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		} else {

			MyClickableSpan yhxySpan_1 = new MyClickableSpan("隱私權", Constant.API_URL().replace("/wekids/", "") + "/app/ysqtw_jbt.html");
			MyClickableSpan yhxySpan_2 = new MyClickableSpan("用戶協議", Constant.API_URL().replace("/wekids/", "") + "/app/sygztw_jbt.html");

			spannableString.setSpan(yhxySpan_1, 21, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(yhxySpan_2, 25, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(colorSpan, 21, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(colorSpan_2, 25, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		// Without LinkMovementMethod the ClickableSpans would draw but taps on them would not
		// reach onClick.
		check_yhxy.setMovementMethod(LinkMovementMethod.getInstance());
		check_yhxy.setText(spannableString);
	}

	/**
	 * On API 23 and later without storage permission it only asks (request code 1002) and
	 * getHtmlJson runs later from onRequestPermissionsResult; in every other case it turns push on
	 * and runs getHtmlJson at once. The login button also goes through here, so every manual login
	 * starts with the resource-version check.
	 */
	private void checkPermission(){

		if (android.os.Build.VERSION.SDK_INT>=23){
			//检测是否有读写权限，没有动态获取
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1002);
			}else{

				TruePushManager.getInstance().on();
				//已经获取到权限
				getHtmlJson();
			}
		}else{

			TruePushManager.getInstance().on();
			getHtmlJson();
		}
	}

	private void checkHtml(){
		boolean isFirst = ShareUtils.getBoolean(LoginActivity.this,"isFist",true);
		//首次时把assets中的资源拷贝到本地目录
		if (isFirst){
			//删除文件
			File file = new File(FileUtil.getHtmlFolder(LoginActivity.this).getAbsolutePath());
			file.delete();

			new Thread(new Runnable() {
				@Override
				public void run() {
					copyAssetsDir2Phone(FileUtil.getCopyFolder(LoginActivity.this).getAbsolutePath(), "dist");
				}
			}).start();

		}else{
			//否则从服务器获取资源信息
			getHtmlJson();
		}
		ShareUtils.setBoolean(LoginActivity.this,"isFist",false);
	}

	/**
	 * Fetches the version descriptor for the downloadable web resources and decides whether to
	 * refresh them before logging in. Example: stored html_version 3 (1 when never set) and remote
	 * version 4 start a download of baseUrl + distUrl; remote 3 goes straight to autoLogin.
	 */
	public void getHtmlJson(){

		String url = Constant.API_URL() + "album/teacher/wekids-version.json";

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);

				try {

					//版本号
					version = jsonObject.getInt("version");

					//获取下载的地址
					String url = "";

					int html_version = ShareUtils.getInt(LoginActivity.this, "html_version", 1);

					if (version > html_version) {

						// The resource download continues into autoLogin from downloadHtmlResource
						// once the bundle is handled, so login is not called here on this branch.
						showProgressDialog("资源更新中");

						url = jsonObject.getString("baseUrl") + jsonObject.getString("distUrl");

						downloadHtmlResource(url);

					} else {

						autoLogin();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				ToastUtil.showMessage(LoginActivity.this, R.string.server_err);
				autoLogin();

			}
		});

	}

	/**
	 * One-shot skip of the automatic login: when isKick is set it is cleared and no login is
	 * attempted this time; the next call logs in normally.
	 */
	private void autoLogin(){

		SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		String pass = loginshare.getString("username", "");
		boolean isKick = loginshare.getBoolean("isKick", false);

		if (isKick) {
			SharedPreferences.Editor editor = loginshare.edit();//获取编辑器
			editor.putBoolean("isKick", false);
			editor.commit();//提交修改
		} else {
			login();
		}

	}

	/**
	 * 把assets目录下的资源复制到指定目录下面
	 *
	 * @param newPath 指定目录
	 * @param oldPath assets中的路径
	 */
	private void copyAssetsDir2Phone(String newPath, String oldPath) {
		Log.e("copy", "-----");
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list(oldPath); //获取assets目录下的所有文件及目录名
			//如果是文件
			if (files.length <= 0) {
				InputStream inputStream;
				//根据文件路径创建IO输入流
				inputStream = assetManager.open(oldPath);
				// The output keeps the asset's relative path under newPath, so the parent folder
				// must already exist; the folder branch below creates it before it recurses.
				File outFile = new File(newPath + File.separator + oldPath);
				//以IO的形式输出到newPath目录下
				Log.i("copyAssets2Phone", "file:" + outFile);
				FileOutputStream fos = new FileOutputStream(outFile);
				int len = -1;
				byte[] buffer = new byte[1024];
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				inputStream.close();
				fos.close();
				return;
			}
			//如果是目录
			File file = new File(newPath + File.separator + oldPath);
			file.mkdirs();//如果文件夹不存在，则递归
			for (String fileName : files) {
				oldPath = oldPath + File.separator + fileName;
				copyAssetsDir2Phone(newPath, oldPath);
				oldPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator));
				Log.e("oldPath", oldPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the resource bundle as dist.zip into the HTML folder. On success the folder is
	 * emptied apart from the zip, the archive is unpacked in place and only then is html_version
	 * updated, so a failed unzip leaves the old version number and the next check downloads again.
	 */
	public void downloadHtmlResource(String url){
		String fileName = "dist.zip";
		DownloadUtil.get().downloadFile(FileUtil.getHtmlFolder(LoginActivity.this).getAbsolutePath(), url,fileName,new DownloadUtil.OnDownloadListener() {
			@Override
			public void onDownloadSuccess() {
				try {
					Log.d("aaaaaa", "下载成功，路径：" +  FileUtil.getHtmlFolder(LoginActivity.this).getAbsolutePath());
					// Runs before unzipping so files dropped from the new bundle do not linger;
					// the zip itself is spared because it is about to be read.
					deleteOldFile("dist.zip");

					File file = new File(FileUtil.getHtmlFolder(LoginActivity.this),fileName);
					if (file.exists()){
						ZipUtils.unZipFolder(file.getAbsolutePath(), FileUtil.getHtmlFolder(LoginActivity.this).getAbsolutePath());
						ShareUtils.setInt(LoginActivity.this, "html_version", version);
						dismissProgressDialog();
						// Turns off toasts for the automatic login that follows, so it does not
						// report empty-field or consent problems to the user.
						show_toast = false;
						autoLogin();

					} else {
						// A missing zip or an unzip error still moves on to login, without
						// recording the new version.
						dismissProgressDialog();
						autoLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					autoLogin();
				}
			}

			@Override
			public void onDownloading(int progress) {
				Log.d("aaaaaa", "progress：" + progress);
			}

			@Override
			public void onDownloadFailed() {
				dismissProgressDialog();

				ToastUtil.showMessage(LoginActivity.this, "下载失败");

			}
		});
	}

	/**
	 * Deletes every entry of the HTML folder, files and subfolders, whose name differs from
	 * fileName; nothing happens if the folder does not exist.
	 */
	private void deleteOldFile(String fileName){

		String folderPath = FileUtil.getHtmlFolder(this).getAbsolutePath();

		//获取路径
		File file = new File(folderPath);
		//如果路径是文件夹
		if (file.isDirectory()) {
			File[] subFile = file.listFiles();
			if (subFile != null) {
				for (int i = 0; i < subFile.length; i++) {
					Log.d("aaaaaaa", subFile[i].getName());

						if (!subFile[i].getName().equals(fileName)){
							deleteFile(subFile[i]);
						}
				}
			}
		}
	}

	/**
	 * Depth-first delete: folder contents go first because File.delete only removes an empty
	 * folder.
	 */
	public  void deleteFile(File file) {
		if (file.exists()) {
			//判断是否为文件
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				//否则如果它是文件夹
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			//将所有文件清空后将文件夹删除
			file.delete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 0 && requestCode == 1999) {
			// 调用请求数据
			if (!TextUtils.isEmpty(nks.getString("FACE_LOGIN_NAME")) && !TextUtils.isEmpty(nks.getString("FACE_PASSWORD"))) {

				if (checkInput()) {
					requestIpConfig();
				}

			} else {

				ToastUtil.showMessage(this, getString(R.string.zwryxx));
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDialog != null){
			mDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void showStatementDialog() {
		Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setStateMessage(R.string.statement)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						SharedPreferences preferences = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE);
						preferences.edit().putBoolean(firstLauncher_key, false).commit();
					}
				})
				.create();
		dialog.show();
	}

	private boolean isFirstLauncher() {
		return getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).getBoolean(firstLauncher_key, true);
	}
	private void checkApp() {
		UpdateApk ua = new UpdateApk(this, "/app/wekids-teacher.xml");
		ua.xmlCheckAPP(false);
	}
	private void showEmpsUpdateDialog(String str) {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(str);
		progressDialog.show();
	}

	/**
	 * Returns the installed versionName, or "" when the package lookup fails; used in the
	 * sysVersion query value.
	 */
	private String getVersionString(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * Main login request for the server with company id cid. On success the first record of data
	 * becomes a PersonModel published to MyApp and, in reduced form, to MyOAApp, the level fields
	 * go to preferences, and login_up finishes the session. The "error" codes -1 to -5 each map to
	 * one message, with -3 starting phone registration; any other code only closes the progress
	 * dialog.
	 */
	public void login(String cid) throws Exception {
		final String pass = passText.getText().toString();
		final String username = nameText.getText().toString().trim();
		JsonHttpResponseHandler login_hand = new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
				try {
					Logger.w("==login_activity WEB_Server onSuccess == " + jsonObject.toString());
					boolean successFlag = jsonObject.getBoolean("success");
					if (successFlag) {
						progressDialog.dismiss();
						if (jsonObject.has("data")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray.length() >= 1) {

								// app_version is stored only here, after the server accepts the
								// credentials; onCreate compares it with the package code to
								// decide whether consent must be asked again.
								int version = Utils.packageCode(LoginActivity.this);
								ShareUtils.setInt(LoginActivity.this, "app_version", version);

								Gson gson = new GsonBuilder().create();
								loginModels_list = gson.fromJson(jsonArray.toString().trim(), new TypeToken<List<LoginModel>>() {
								}.getType());
								LoginModel definiens = loginModels_list.get(0);
								PersonModel account = new PersonModel(definiens.getUid(), String.valueOf(definiens.getUrealname()));
								account.setSipname("");
								account.setPassword(pass);
								account.setSiphost(MyApp.getInstance().getSocketHost());
								account.setCid(cid);
								account.setCsid(String.valueOf(definiens.getCid()).toString());
								account.setUsername(username);
								account.setIcon(definiens.getIcon());
								account.setVid(String.valueOf(definiens.getVid()));
								account.setG(definiens.getG());
								SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).edit();
								// An empty levels string is stored as null instead of "", so
								// readers of LEVEL_KEY see no value; a null levels value throws on
								// equals and ends in the generic failure message below.
								if (!definiens.getLevels().equals("")) {
									String strLevels = definiens.getLevels();
									account.setLevels(strLevels);
									editor.putString(LEVEL_KEY, strLevels);
								} else {
									editor.putString(LEVEL_KEY, null);
								}
								if (!definiens.getOlevels().equals("")) {
									String olevels = definiens.getOlevels();
									account.setOlevels(olevels);
									editor.putString(OLEVELS, olevels);
								} else {
									editor.putString(OLEVELS, null);
								}
								editor.putBoolean("CAN_CHANGE", false);
								// A level of 0 is stored as the string "0" but is not set on the
								// account.
								if (definiens.getLevel() != 0) {
									String level = String.valueOf(definiens.getLevel());
									account.setLevel(level);
									editor.putString(LEVEL, level);
								} else {
									editor.putString(LEVEL, "0");
								}

								editor.putBoolean("CAN_CHANGE", false);
								// The account must be published before login_up, which reads its
								// cid and vid to clear cached contact versions.
								MyApp.getInstance().setAccount(account);

								cn.com.quarelor.oa.models.PersonModel oaPerson = new cn.com.quarelor.oa.models.PersonModel();
								oaPerson.setUserId(account.getUserid());
								oaPerson.setRealName(account.getName());
								oaPerson.setUserName(account.getUsername());
								oaPerson.setSiteId(account.getG());
								MyOAApp.getInstance().setAccount(oaPerson);

								login_up(editor, definiens, cb_savepwd, nameText, passText, cid);

							}
						}

					} else if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && (!successFlag)) {
						int errorid = jsonObject.getInt("error");
						progressDialog.dismiss();
						switch (errorid) {
							case -1:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.csbwz), Toast.LENGTH_SHORT).show();
								break;
							case -2:
								Toast.makeText(LoginActivity.this, getString(R.string.im_closed_tip), Toast.LENGTH_SHORT).show();
								break;
							case -3:
								registerByPhone(nameText.getText().toString().trim());
								break;
							case -4:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.wbdqlxgly), Toast.LENGTH_SHORT).show();
								break;
							case -5:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmhmmcw), Toast.LENGTH_SHORT).show();
								break;
						}
					} else {
						String msg = jsonObject.getString("message");
						// Server messages that contain the localized "close" text are shown word
						// for word; any other message is replaced by a generic validation-failed
						// text.
						if (msg.contains(getResources().getString(R.string.close))) {
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmmmyzsb), Toast.LENGTH_SHORT).show();
						}
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("==login_activity WEB_Server Exception == " + e.getMessage());
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.dlsbqtccs), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
				progressDialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
				progressDialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}
		};

		SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);

		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pass);
		// The cid is put into the query string; the credentials go in as RequestParams, which
		// loopj appends to the GET URL.
		String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?cid=%s", cid);
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String siphone = MmUtil.getDeviceBrand();
			// getDeviceId can throw without phone-state permission; the catch then sends fixed
			// system-version text and the current time in milliseconds as deviceId, so the request
			// is still sent.
			try {
				String androidVersion = Build.VERSION.RELEASE;
				siphone = Build.MODEL;
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String DEVICE_ID = tm.getDeviceId();
				url += "&terminalType=android&phoneType=" + siphone.trim() + "&sysVersion=" + androidVersion.trim() + "_"
						+ getVersionString(LoginActivity.this) + "&deviceId=" + DEVICE_ID + "&appVersion=" + UpdateManager.getVersionCode2(LoginActivity.this);
			} catch (Exception e) {
				String androidVersion = "16";
				url += "&terminalType=android&phoneType=" + siphone.trim() + "&sysVersion=" + androidVersion + "_" + getVersionString(LoginActivity.this) + "&deviceId="
						+ System.currentTimeMillis() + "&appVersion=" + UpdateManager.getVersionCode2(LoginActivity.this);
				e.printStackTrace();
			}
			Logger.w("==login_activity WEB_Server url : " + url);
			httpClient.get(this, url, params, login_hand);
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * Login against the OA server used by customized builds. The password is URL-encoded into the
	 * format string and masked as "***" in the log line. When the response's sussce flag is true,
	 * loginname is saved and the regular login follows with cid "1".
	 */
	public void login_OA(final String cid) throws Exception {
		final String pass = passText.getText().toString();
		final String username = nameText.getText().toString().trim();
		String url = String.format(C.OA_LOGIN, username, URLEncoder.encode(pass));
		Logger.w("==login_OA WEB_Server url : " + String.format(C.OA_LOGIN, username, "***"));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
				progressDialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, "用户名或密码错误");
			}

			@Override
			public void onResponse(String response) {
				super.onResponse(response);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				try {
					Logger.w("==login_OA JSON onSuccess == " + jsonObject.toString());
					boolean successFlag = jsonObject.getBoolean("sussce");
					if (successFlag) {
						String loginname = jsonObject.getString("loginname");
						SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = loginshare.edit();// 获取编辑器
						editor.putString("loginname", loginname);
						editor.commit();
						login("1");
					} else {
						String error = jsonObject.getString("error");
						Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("==login_activity WEB_Server Exception == " + e.getMessage());
					Toast.makeText(LoginActivity.this, "登录出错，请退出重试！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			}
		});
	}

	// 设置密码
	private void setPassDialog(final SharedPreferences.Editor editor) {
		// 验证
		View dialogView = LayoutInflater.from(this).inflate(R.layout.pass_dialog, null);
		final EditText newPass = (EditText) dialogView.findViewById(R.id.new_pass);
		final EditText rePass = (EditText) dialogView.findViewById(R.id.pass);
		Button cancelBton = (Button) dialogView.findViewById(R.id.button1);
		Button OK_Bton = (Button) dialogView.findViewById(R.id.button2);
		cancelBton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String str = newPass.getText().toString();
				if ((!TextUtils.isEmpty(str)) && (str.equals(rePass.getText().toString())) && UtilsHelper.checkPassword(newPass.getText().toString())) {
					pass_OA(editor, str);
					mDialog.dismiss();
				} else {
					String warnStr = "";
					if (str.length() < 8) {
						warnStr = getResources().getString(R.string.pwdmin);
					} else if (str.length() > 16) {
						warnStr = getResources().getString(R.string.pwdmax);
					} else if (!str.equals(rePass.getText().toString())) {
						warnStr = getResources().getString(R.string.newpwdnoyz);
					} else if (!UtilsHelper.checkPassword(str)) {
						warnStr = getResources().getString(R.string.pwdnoright);
					}
					Toast.makeText(LoginActivity.this, warnStr, Toast.LENGTH_LONG).show();
				}
			}
		});
		OK_Bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (cb_savepwd.isChecked()) {
					editor.putString("username", nameText.getText().toString().trim());
					editor.putString("pass", passText.getText().toString());
					editor.putBoolean("rememberFlag", true);
					editor.putString("lastpass", passText.getText().toString());
				} else {
					editor.putString("username", nameText.getText().toString().trim());
					editor.putString("pass", passText.getText().toString());
					editor.putBoolean("rememberFlag", false);
					editor.putString("lastpass", passText.getText().toString());
				}
				editor.putBoolean("login_action_self", false);
				editor.commit();// 提交修改
				MyApp.getInstance().setLoginOut(false);
				LoginActivity.this.setResult(1);
				LoginActivity.this.finish();
				new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid()).execute();
				PushSDK.getInstance().registerApp(false);
				MyApp.getInstance().setToLogin(true);
				getCodeApplication();
				Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
				MyApp.getInstance().setCurrentConversationId("");
				intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
				startActivity(intent);
			}
		});
		mDialog = new AlertDialog.Builder(this).setTitle(R.string.set_pass).setView(dialogView).create();
		mDialog.show();
	}

	// 修改密码
	private void postPassword(final SharedPreferences.Editor editor, final String password) {
		TwDialogBuilder twBld = new TwDialogBuilder(LoginActivity.this);
		twBld.setTitle(R.string.attention).setMessage(getResources().getString(R.string.chgingpwd)).setRotate();
		final Dialog sdlg = twBld.create();
		sdlg.show();

		JsonHttpResponseHandler client_hand = new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonobj) {
				try {
					sdlg.dismiss();
					boolean success = jsonobj.getBoolean("success");
					if (success) {
						if (cb_savepwd.isChecked()) {
							editor.putString("username", nameText.getText().toString().trim());
							editor.putString("pass", password);
							editor.putString("lastpass", password);
							editor.putBoolean("rememberFlag", true);
						} else {
							editor.putString("username", nameText.getText().toString().trim());
							editor.putString("pass", "");
							editor.putString("lastpass", password);
							editor.putBoolean("rememberFlag", false);
						}
						MyApp.getInstance().setLoginOut(false);
						new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid()).execute();
						editor.commit();// 提交修改
						LoginActivity.this.setResult(1);
						LoginActivity.this.finish();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								PushSDK.getInstance().registerApp(false);
							}
						}, 2000L);
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						MyApp.getInstance().setToLogin(true);
						MyApp.getInstance().setCurrentConversationId("");
						intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
						startActivity(intent);
						mDialog.dismiss();
					} else {
						Toast.makeText(LoginActivity.this, jsonobj.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.chgpwd_wrong), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				sdlg.dismiss();
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.chgpwd_wrong), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				sdlg.dismiss();
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.chgpwd_wrong), Toast.LENGTH_SHORT).show();
			}
		};
		RequestParams requestParam = new RequestParams();
		requestParam.put("uname", MyApp.getInstance().getAccount().getUsername());
		requestParam.put("opswd", passText.getText().toString()); // 原密码
		requestParam.put("npswd", password); // 新密码
		httpClient.post(this, MyApp.getInstance().getHttpBaseUrl() + "api/editpswd", requestParam, client_hand);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Normal-user path once input is valid: hides the keyboard (getCurrentFocus may be null, hence
	 * the empty catch), shows the progress dialog and either goes to the OA login or asks the
	 * lookup service which servers serve this username.
	 */
	private void requestIpConfig() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
		if (UtilsHelper.haveInternet() && checkInput()) {
			showEmpsUpdateDialog(getResources().getString(R.string.on_login_tip));
			if (MyApp.getInstance().isCustomized()) {
				try {
					login_OA("1");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			} else {
				RequestParams params = new RequestParams();
				params.put("username", nameText.getText().toString().trim());
				httpClient.get("http://login-server.example:26064/api/twlogin", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
						Logger.w("== requestIpConfig onSuccess== " + jsonObject.toString());
						try {
							if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
								if (jsonObject.has("data")) {
									JSONArray array = jsonObject.getJSONArray("data");
									Gson gson = new GsonBuilder().create();
									List<CustomerModel> customers_list = new ArrayList<CustomerModel>();
									customers_list = gson.fromJson(array.toString(), new TypeToken<List<CustomerModel>>() {
									}.getType());
									final String[] names = new String[customers_list.size()];
									// One server: its addresses are saved through myappAssignment
									// before login(x), because login builds its URL from the saved
									// HTTP base URL. Several servers: the user picks one from a
									// list labelled by name, or "server：<cid>" when cname is
									// empty. None: an error message.
									if (customers_list.size() == 1) {
										myappAssignment(customers_list, 0);
										String x = String.valueOf(customers_list.get(0).getCid()).toString();
										login(x);
									} else if (customers_list.size() > 1) {
										for (int i = 0; i < customers_list.size(); i++) {
											if (customers_list.get(i).getCname().equals("")) {
												names[i] = getResources().getString(R.string.server) + "：" + customers_list.get(i).getCid();
											} else {
												names[i] = customers_list.get(i).getCname();
											}
										}
										selectNetwork(names, customers_list);
									} else {
										ToastUtil.showMessage(LoginActivity.this, getResources().getString(R.string.check_serverfail));
										progressDialog.dismiss();
									}
								}
							} else {
								ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_failed));
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							Logger.e("== requestIpConfig Exception == " + e.toString());
							ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_error));
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Logger.w("== requestIpConfig onFailure == " + throwable.toString());
						String cid = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("cid", "");
						if (!TextUtils.isEmpty(cid)) {
							try {
								login(cid);
							} catch (Exception e) {
							}
						} else {
							progressDialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}
						;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Logger.w("== requestIpConfig onFailure == " + throwable.toString());
						String cid = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("cid", "");
						if (!TextUtils.isEmpty(cid)) {
							try {
								login(cid);
							} catch (Exception e) {
							}
						} else {
							progressDialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}
						;
					}
				});
			}
		}
	}

	/**
	 * Visitor version of requestIpConfig: the phone and password come in as arguments and
	 * checkInput is not repeated, since login already ran it before verification_yk; a single
	 * returned server or a customized build goes to login_yk.
	 */
	private void requestIpConfig_yk(String s, String p) {
		final String phone = s;
		final String pass = p;
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
		if (UtilsHelper.haveInternet()) {
			showEmpsUpdateDialog(getResources().getString(R.string.on_login_tip));
			if (MyApp.getInstance().isCustomized()) {
				try {
					login_yk("1", phone, pass);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			} else {
				RequestParams params = new RequestParams();
				params.put("username", phone);
				httpClient.get("http://login-server.example:26064/api/twlogin", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
						Logger.w("== requestIpConfig onSuccess== " + jsonObject.toString());
						try {
							if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
								if (jsonObject.has("data")) {
									JSONArray array = jsonObject.getJSONArray("data");
									Gson gson = new GsonBuilder().create();
									List<CustomerModel> customers_list = new ArrayList<CustomerModel>();
									customers_list = gson.fromJson(array.toString(), new TypeToken<List<CustomerModel>>() {
									}.getType());
									final String[] names = new String[customers_list.size()];
									if (customers_list.size() == 1) {
										myappAssignment(customers_list, 0);
										String x = String.valueOf(customers_list.get(0).getCid()).toString();
										login_yk(x, phone, pass);
									} else if (customers_list.size() > 1) {
										for (int i = 0; i < customers_list.size(); i++) {
											if (customers_list.get(i).getCname().equals("")) {
												names[i] = getResources().getString(R.string.server) + "：" + customers_list.get(i).getCid();
											} else {
												names[i] = customers_list.get(i).getCname();
											}
										}
										selectNetwork(names, customers_list);
									} else {
										ToastUtil.showMessage(LoginActivity.this, getResources().getString(R.string.check_serverfail));
										progressDialog.dismiss();
									}
								}
							} else {
								ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_failed));
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							Logger.e("== requestIpConfig Exception == " + e.toString());
							ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_error));
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Logger.w("== requestIpConfig onFailure == " + throwable.toString());
						String cid = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("cid", "");
						if (!TextUtils.isEmpty(cid)) {
							try {
								login_yk(cid, phone, pass);
							} catch (Exception e) {
							}
						} else {
							progressDialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}
						;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Logger.w("== requestIpConfig onFailure == " + throwable.toString());
						String cid = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("cid", "");
						if (!TextUtils.isEmpty(cid)) {
							try {
								login_yk(cid, phone, pass);
							} catch (Exception e) {
							}
						} else {
							progressDialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}
						;
					}
				});
			}
		}
	}

	/**
	 * Checks the saved visitor uuid together with this device's IMEI. A success value of "0"
	 * continues the login with the current field contents, "-2" reports the visitor account as
	 * expired and any other value does nothing; success is read as a string, so a boolean in the
	 * response still reads as "true" or "false".
	 */
	public void verification_yk(String uids) {
		JsonHttpResponseHandler client_hand = new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonobj) {
				String success;
				try {
					success = jsonobj.getString("success");
					if (success.equals("0")) { // 可登录
						String phone = nameText.getText().toString().trim();
						String pass = passText.getText().toString();
						requestIpConfig_yk(phone, pass);
					} else if (success.equals("-2")) {
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.yk_expired), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.yk_expired), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}
		};
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {

			// Only the uuid and the device IMEI are sent; the typed password takes no part in this
			// check.
			String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/temp_user?method=check&uuid=%s&mac=%s", uids,getIMIE());
			httpClient.get(this, url, client_hand);

		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	// 通过手机号注册
	private void registerByPhone(String phonenumber) {
		TwDialogBuilder builder = new TwDialogBuilder(this);
		final EditText phone = builder.setEditView(null);
		phone.setText(null);
		builder.setTitle(R.string.register).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (TextUtils.isEmpty(phone.getText().toString().trim())) {
					Toast.makeText(LoginActivity.this, getString(R.string.noempty), Toast.LENGTH_SHORT).show();
				} else if (getSeriaNumber() != null && !"".equals(getSeriaNumber())) {
					registerProgressdialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.regist)
							.setMessage(getString(R.string.registing)).setRotate().create();
					registerProgressdialog.show();
					String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/idRegister?id=%s&sim=%s&mac=%s&username=%s", getIMIE(),
							getSeriaNumber(), getMacAddress(), phone.getText().toString().trim());
					httpClient.get(LoginActivity.this, url, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
							try {
								if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
									SharedPreferences loginshare = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = loginshare.edit();
									editor.putString("tempusername", phone.getText().toString().trim());
									editor.commit();
									registerProgressdialog.dismiss();
									new TwDialogBuilder(LoginActivity.this).setTitle(R.string.notice).setMessage(getString(R.string.wait_sh))
											.setPositiveButton(R.string.ok, null).create().show();
								} else if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && !jsonObject.getBoolean("success")) {
									int errorid = jsonObject.getInt("error");
									switch (errorid) {
										case -1:
											if (registerProgressdialog != null) {
												registerProgressdialog.dismiss();
											}
											Toast.makeText(LoginActivity.this, getString(R.string.csbwz), Toast.LENGTH_SHORT).show();
											break;
										case -2:
											if (registerProgressdialog != null) {
												registerProgressdialog.dismiss();
											}
											Toast.makeText(LoginActivity.this, getString(R.string.user_noexist), Toast.LENGTH_SHORT).show();
											break;
										case -3:
											if (registerProgressdialog != null) {
												registerProgressdialog.dismiss();
											}
											Toast.makeText(LoginActivity.this, getString(R.string.gsbybdqtzh), Toast.LENGTH_SHORT).show();
											// 继续执行 -4 的处理
										case -4:
											if (registerProgressdialog != null) {
												registerProgressdialog.dismiss();
											}
											Toast.makeText(LoginActivity.this, getString(R.string.gsbybdqtzh), Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
									}
								} else {
									ToastUtil.showMessage(LoginActivity.this, getString(R.string.jyfwqsb));
									registerProgressdialog.dismiss();
								}
							} catch (Exception e) {
								ToastUtil.showMessage(LoginActivity.this, getString(R.string.jyfwqsb));
								registerProgressdialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							registerProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							registerProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
						}
					});
				} else {
					ToastUtil.showMessage(LoginActivity.this, getString(R.string.insert_sim));
				}
			}
		}).setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * 游客登录
	 * 
	 * @param cid
	 * @param s
	 * @param p
	 * @throws Exception
	 */
	public void login_yk(String cid, String s, String p) throws Exception {
		final String pass = p;
		final String username = s;
		JsonHttpResponseHandler login_hand = new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonObject) {
				try {
					Logger.w("==login_activity WEB_Server onSuccess == " + jsonObject.toString());
					boolean successFlag = jsonObject.getBoolean("success");
					if (successFlag) {
						progressDialog.dismiss();
						if (jsonObject.has("data")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							if (jsonArray.length() >= 1) {
								Gson gson = new GsonBuilder().create();
								loginModels_list = gson.fromJson(jsonArray.toString().trim(), new TypeToken<List<LoginModel>>() {
								}.getType());
								LoginModel definiens = loginModels_list.get(0);
								PersonModel account = new PersonModel(definiens.getUid(), String.valueOf(definiens.getUrealname()));
								account.setSipname("");
								account.setPassword(pass);
								account.setSiphost(MyApp.getInstance().getSocketHost());
								account.setCid(cid);
								account.setCsid(String.valueOf(definiens.getCid()).toString());
								account.setUsername(username);
								account.setIcon(definiens.getIcon());
								account.setVid(String.valueOf(definiens.getVid()));
								SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).edit();

								if (!definiens.getLevels().equals("")) {
									String strLevels = definiens.getLevels();
									account.setLevels(strLevels);
									editor.putString(LEVEL_KEY, strLevels);
								} else {
									editor.putString(LEVEL_KEY, null);
								}

								// Unlike levels, olevels is checked with TextUtils.isEmpty, so a
								// null value is stored as null instead of throwing.
								if (!TextUtils.isEmpty(definiens.getOlevels())) {
									String olevels = definiens.getOlevels();
									account.setOlevels(olevels);
									editor.putString(OLEVELS, olevels);
								} else {
									editor.putString(OLEVELS, null);
								}

								editor.putBoolean("CAN_CHANGE", false);


								if (definiens.getLevel() != 0) {
									String level = String.valueOf(definiens.getLevel());
									account.setLevel(level);
									editor.putString(LEVEL, level);
								} else {
									editor.putString(LEVEL, "0");
								}

								editor.putBoolean("CAN_CHANGE", false);
								MyApp.getInstance().setAccount(account);
								editor.putBoolean("isonline", true);
								editor.putString("uid", definiens.getUid());
								editor.putString("urealname", definiens.getUrealname());
								editor.putString("csid", String.valueOf(definiens.getCsid()));
								editor.putString("cid", cid);
								editor.putString("icon", definiens.getIcon());
								editor.putString(VID_KEY, String.valueOf(definiens.getVid()));
								// A vtype of 0 leaves any earlier version_type value in place.
								if (definiens.getVtype() != 0) {
									editor.putInt("version_type", definiens.getVtype());
								}
								editor.putString("tourist", username); // 游客身份标识
								editor.putString("uuid", definiens.getUid());
								if (cb_savepwd.isChecked()) {
									editor.putString("username", username);
									editor.putString("pass", "123456");
									editor.putString("lastpass", "123456");
									editor.putBoolean("rememberFlag", true);
								} else {
									editor.putString("username", username);
									editor.putString("pass", "123456");
									editor.putString("lastpass", "123456");
									editor.putBoolean("rememberFlag", false);
								}
								editor.putBoolean("login_action_self", false);
								editor.commit();// 提交修改
								MyApp.getInstance().setLoginOut(false);
								// 清空之前的数据
								new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
										MyApp.getInstance().getAccount().getVid()).execute();
								LoginActivity.this.setResult(1);
								LoginActivity.this.finish();
								PushSDK.getInstance().registerApp(false);
								Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
								MyApp.getInstance().setCurrentConversationId("");
								intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
								startActivity(intent);
							}
						}
					} else if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && (!successFlag)) {
						int errorid = jsonObject.getInt("error");
						progressDialog.dismiss();
						switch (errorid) {
							case -1:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.csbwz), Toast.LENGTH_SHORT).show();
								break;
							case -2:
								Toast.makeText(LoginActivity.this, getString(R.string.im_closed_tip), Toast.LENGTH_SHORT).show();
								break;
							case -3:
								registerByPhone(nameText.getText().toString().trim());
								break;
							case -4:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.wbdqlxgly), Toast.LENGTH_SHORT).show();
								break;
							case -5:
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmhmmcw), Toast.LENGTH_SHORT).show();
								break;
						}
					} else {
						String msg = jsonObject.getString("message");
						if (msg.contains(getResources().getString(R.string.close))) {
							Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmmmyzsb), Toast.LENGTH_SHORT).show();
						}
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("==login_activity WEB_Server Exception == " + e.getMessage());
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.dlsbqtccs), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
				progressDialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
				progressDialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
			}
		};
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			RequestParams params = new RequestParams();
			params.put("username", username);
			params.put("password", pass);
			String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?cid=%s", cid);
			try {
				String androidVersion = Build.VERSION.RELEASE;
				String strModel = Build.MODEL;
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String DEVICE_ID = tm.getDeviceId();
				url += "&terminalType=android&phoneType=" + strModel.trim() + "&sysVersion=" + androidVersion.trim() + "&deviceId=" + DEVICE_ID
						+ "&appVersion=" + UpdateManager.getVersionCode2(LoginActivity.this);
			} catch (Exception e) {
				url += "&terminalType=android&phoneType=" + "HuaWeiMate9" + "&sysVersion=" + "7" + "&deviceId=" + System.currentTimeMillis() + "&appVersion="
						+ UpdateManager.getVersionCode2(LoginActivity.this);
				e.printStackTrace();
			}
			// 日志中不输出密码
			Logger.w("==login_activity WEB_Server url : " + url);
			httpClient.get(this, url, params, login_hand);
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * Sends a password change to the TrueIDS server and, on a reply whose success field reads
	 * "true", stores the credentials according to the remember box, clears cached contact
	 * versions, finishes this screen and opens MainTabActivity. Push registration waits 2000 ms
	 * after the screen closes, and when REQUEST_OA_ID is 1 the OA account is cleared.
	 */
	public void pass_OA(final SharedPreferences.Editor editor, final String password) {
		TwDialogBuilder twBld = new TwDialogBuilder(LoginActivity.this);
		twBld.setTitle(R.string.attention).setMessage("修改密码中，请稍后").setRotate();
		final Dialog sdlg = twBld.create();
		sdlg.show();

		JsonHttpResponseHandler client_hand = new JsonHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, JSONObject jsonobj) {
				try {
					sdlg.dismiss();
					// success is compared as a string, so both a boolean true and the text "true"
					// in the response count.
					if (jsonobj.getString("success").equals("true")) {
						if (cb_savepwd.isChecked()) {
							editor.putString("username", nameText.getText().toString().trim());
							editor.putString("pass", password);
							editor.putString("lastpass", password);
							editor.putBoolean("rememberFlag", true);
						} else {
							editor.putString("username", nameText.getText().toString().trim());
							editor.putString("pass", "");
							editor.putString("lastpass", password);
							editor.putBoolean("rememberFlag", false);
						}
						MyApp.getInstance().setLoginOut(false);
						new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid()).execute();
						editor.commit();// 提交修改
						LoginActivity.this.setResult(1);
						LoginActivity.this.finish();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								PushSDK.getInstance().registerApp(false);
							}
						}, 2000L);

						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
						if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
							MyOAApp.getInstance().setAccount(null);
						}
						MyApp.getInstance().setToLogin(true);
						MyApp.getInstance().setCurrentConversationId("");
						intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
						startActivity(intent);
						mDialog.dismiss();
					} else {
						Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A plain-text error body lands here; loopj's JSON-body failure overload is not
				// overridden, so that case leaves the progress dialog open.
				super.onFailure(statusCode, headers, responseString, throwable);
				try{
					sdlg.dismiss();
					Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
				}catch (Exception e){

				}
			}
		};
		// loopj decodes a whole URL before it sends it, so the values go as parameters to stay as typed.
		RequestParams params = new RequestParams();
		params.put("loginName", MyApp.getInstance().getAccount().getUsername());
		params.put("oldPwd", passText.getText().toString());
		params.put("pwd", password);
		httpClient.get(LoginActivity.this, Constant.getValue("TrueIDS") + "user/modifyPwd", params, client_hand);
	}

	private void getshebeiPath(final SharedPreferences.Editor editor, String userId, final LoginModel definiens, final CheckBox cb_savepwd, final EditText nameText,
			final EditText passText, final String cid) {
		/** 查询账号绑定的设备 */
		String url = Constant.FUNCTION_URL() + "settings_getShouShiPath.do?userId=%s";
		httpClient.get(this, String.format(url, userId), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				Logger.w("获取设备成功========" + new String(bytes));
				String path = new String(bytes);
				try {
					JSONObject jsonObject = new JSONObject(path);
					if (!jsonObject.isNull("mobileId")) {
						String basePath = jsonObject.getString("mobileId");
						if(basePath.length() > 0 && !basePath.equals("null")){// 绑定设备与本机mac地址一致时才登录
							if(basePath.equals(getMacAddress())){
								CacheUtils.setBoolean(LoginActivity.this, MyConst.MACADDRESS_ANDROID_ID, true);
								login_up(editor, definiens, cb_savepwd, nameText, passText, cid);
							}else{
								ToastUtil.showMessage(LoginActivity.this, "账号已经被固定设备绑定，此设备无法登陆。");
								CacheUtils.setBoolean(LoginActivity.this, MyConst.MACADDRESS_ANDROID_ID, false);
							}
						}else{
							CacheUtils.setBoolean(LoginActivity.this, MyConst.MACADDRESS_ANDROID_ID, false);
							login_up(editor, definiens, cb_savepwd, nameText, passText, cid);
						}
					} else {
						CacheUtils.setBoolean(LoginActivity.this, MyConst.MACADDRESS_ANDROID_ID, false);
						login_up(editor, definiens, cb_savepwd, nameText, passText, cid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				try {
					Logger.w("获取设备解锁========" + new String(bytes));
					CacheUtils.setBoolean(LoginActivity.this, MyConst.MACADDRESS_ANDROID_ID, false);
					login_up(editor, definiens, cb_savepwd, nameText, passText, cid);
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Finishes a successful login: writes the session keys, saves the credentials (rememberFlag
	 * follows the checkbox), stores the trimmed name and password in nks, commits, deletes the
	 * ContactVersionModel rows of the account's cid and vid, closes this screen with result 1,
	 * registers for push and opens MainTabActivity, passing on any imgPath extra. MyApp's account
	 * must be set before the call, since the delete reads it.
	 */
	public void login_up(SharedPreferences.Editor editor, LoginModel definiens, CheckBox cb_savepwd, EditText nameText, EditText passText, String cid) {
		editor.putBoolean("isonline", true);
		editor.putString("uid", definiens.getUid());
		editor.putString("urealname", definiens.getUrealname());
		editor.putString("csid", String.valueOf(definiens.getCsid()));
		editor.putString("cid", cid);
		editor.putString("icon", definiens.getIcon());
		editor.putString(VID_KEY, String.valueOf(definiens.getVid()));
		if (definiens.getVtype() != 0) {
			editor.putInt("version_type", definiens.getVtype());
		}

		if (cb_savepwd.isChecked()) {
			editor.putString("username", nameText.getText().toString().trim());
			editor.putString("pass", passText.getText().toString());
			editor.putString("lastpass", passText.getText().toString());
			editor.putBoolean("rememberFlag", true);
		} else {
			editor.putString("username", nameText.getText().toString().trim());
			editor.putString("pass", passText.getText().toString());
			editor.putString("lastpass", passText.getText().toString().trim());
			editor.putBoolean("rememberFlag", false);
		}
		nks.putString("un", nameText.getText().toString().trim());
		nks.putString("pd", passText.getText().toString().trim());
		editor.putBoolean("login_action_self", false);
		// commit writes synchronously, so the session is on disk before finish and the main screen
		// start read it.
		editor.commit();// 提交修改
		MyApp.getInstance().setLoginOut(false);
		// 清空之前的数据
		new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
				.execute();

		setResult(1);

		finish();

		PushSDK.getInstance().registerApp(false);

		getCodeApplication();

		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		MyApp.getInstance().setCurrentConversationId("");
		intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_login: {
				// 每次登陆的时候启动
				show_toast = true;

				checkPermission();

			}
			break;
		}
	}

	/**
	 * True only between a login-button press and a successful resource update; while false,
	 * checkInput rejects input silently, which keeps the automatic start-up login from showing
	 * empty-field or consent messages.
	 */
	private boolean show_toast = false;

	/**
	 * Entry point once resources are ready. With valid input, a name equal to the saved "tourist"
	 * value takes the visitor route with the saved uuid; any other name goes through the server
	 * lookup.
	 */
	private void login() {

		if (checkInput()) {
			String isyk = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).getString("tourist", "");
			String phone = nameText.getText().toString().trim();
			if (isyk.equals(phone)) {
				String uuids = getSharedPreferences(LOGIN_PREFERENCE, Context.MODE_PRIVATE).getString("uuid", "");
				verification_yk(uuids);
			} else {
				try {
					requestIpConfig();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Passes only when the trimmed name is non-empty, the untrimmed password is non-empty and
	 * consent (flag_yhxy) is recorded; checks run in that order and only the first failure is
	 * reported, and only when show_toast is set.
	 */
	private boolean checkInput() {
		boolean isLogin = false;

		String name = nameText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			if (show_toast) {
				ToastUtil.showMessage(this, R.string.username_empty_tip);
			}

		} else {
			String password = passText.getText().toString();
			if (TextUtils.isEmpty(password)) {
				if (show_toast) {
					ToastUtil.showMessage(this, R.string.password_empty_tip);
				}

			} else {

				boolean flag_yhxy = ShareUtils.getBoolean(LoginActivity.this, "flag_yhxy", false);
				if(!flag_yhxy){
					if ("cn".equals("cn")) {
						ToastUtil.showMessage(this, R.string.toast_yhxy_1);
					}else{
						ToastUtil.showMessage(this, R.string.toast_yhxy_2);

					}
				}else{
					isLogin = true;
				}
			}

		}

		return isLogin;
	}

	/**
	 * Restores the login fields at start-up. A missing rememberFlag counts as true; the fields are
	 * filled when either saved value is non-empty, and the checkbox follows the flag. The
	 * remembered branch reads the "pass" key while the other reads "password".
	 */
	private void LoadUserDate() {

		SharedPreferences sp = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);

		if (sp.getBoolean("rememberFlag", true)) {
			String username = sp.getString("username", "");
			String userpassword = sp.getString("pass", "");
			if (!"".equals(username) || !"".equals(userpassword)) {
				nameText.setText(username);
				passText.setText(userpassword);
				cb_savepwd.setChecked(true);
			}
		} else {
			String username = sp.getString("username", "");
			String userpassword = sp.getString("password", "");
			if (!"".equals(username) || !"".equals(userpassword)) {
				nameText.setText(username);
				passText.setText(userpassword);
				cb_savepwd.setChecked(false);
			}
		}
	}

	/**
	 * Copies the chosen server's HTTP, chat, file and P2P addresses into MyApp; it must run before
	 * login for that server, because the login URL is built from the saved HTTP base URL.
	 */
	public void myappAssignment(List<CustomerModel> customers_list, int i) {
		MyApp.getInstance().saveHttpBaseUrl(customers_list.get(i).getHttpip());
		MyApp.getInstance().parseChatAddress((customers_list.get(i).getChatip()));
		MyApp.getInstance().saveFileBaseUrl(customers_list.get(i).getFileip());
		MyApp.getInstance().saveP2PIP((customers_list.get(i).getP2pip()));
	}

	/**
	 * Shows the server list in a dialog that cannot be dismissed; position indexes both names and
	 * customers_list, which are built in the same order. Choosing one saves its addresses and logs
	 * in with its cid; the cancel button only closes the progress dialog.
	 */
	public void selectNetwork(String[] names, final List<CustomerModel> customers_list) {
		new TwDialogBuilder(this).setTitle(R.string.choose_cid).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int position) {
				myappAssignment(customers_list, position);
				try {
					// 获取CID，登入时用作区分公司
					String cid = String.valueOf(customers_list.get(position).getCid()).toString();
					login(cid);
				} catch (Exception e) {
					ToastUtil.showMessage(LoginActivity.this, getResources().getString(R.string.login_wrong) + ": " + e.getMessage());
					progressDialog.dismiss();
				}
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				progressDialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Returns the Wi-Fi MAC address and keeps the last one seen in preferences as mac_address, so
	 * the stored value is returned when WifiInfo or its address is null.
	 */
	private String getMacAddress(){
		WifiManager mwifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo mwifiInfo = mwifiManager.getConnectionInfo();
		String resutl;
		if (mwifiInfo != null && mwifiInfo.getMacAddress() != null) {
			PreferencesUtils.putString(this, "mac_address",mwifiInfo.getMacAddress());
			resutl = mwifiInfo.getMacAddress();
		}else{
			resutl = PreferencesUtils.getString(this, "mac_address");
		}
		return resutl;
	}

	/**
	 * Reads the device id from TelephonyManager; without phone-state permission this call can
	 * throw, and the callers here do not catch it.
	 */
	private String getIMIE(){
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String simei = mTelephonyMgr.getDeviceId();
		return simei;
	}

	/**
	 * 获取卡槽1中SIM卡的序列号（ICCID）
	 */
	private String getSeriaNumber() {
		String simSerialNumber;
		// From API 22 the serial comes from the active subscription in slot index 0; older
		// versions read TelephonyManager directly, which needs READ_PHONE_STATE.
		if (Build.VERSION.SDK_INT >= 22) { // Android 5.1 API 22
			SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
			Logger.w("sim card count : " + subscriptionManager.getActiveSubscriptionInfoCount());
			SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
			// 卡槽中没有SIM卡时返回null
			simSerialNumber = subscriptionInfo != null ? subscriptionInfo.getIccId() : null;
		} else {
			// 获取sim卡序列号需要的权限，Manifest.permission.READ_PHONE_STATE
			TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			simSerialNumber = mTelephonyMgr.getSimSerialNumber();
		}
		return simSerialNumber;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// onRequestPermissionsResult方法是请求权限完成之后自动调用的方法,不管权限申请是否成功都会回调这个方法
		if (grantResults.length > 0 && requestCode == 1002){
			getHtmlJson();
		}else if (100 == requestCode) {

			//判断请求结果是否成功
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				deviceId = Utils.getIMEI(LoginActivity.this);
			}else{
				deviceId = Utils.getAndroidId(LoginActivity.this);
			}

			editor.putString("device_id", deviceId);
			editor.commit();

		}
	}


	/**
	 * 语言设置
	 */
	private void initI18() {
		locale = Locale.getDefault().toString();
		if (ShareUtils.getInt(this, "yuyan", 0) == 0) { // 默认跟随系统
			if (locale.contains("zh_TW")) {
				ShareUtils.setString(this, "language", "zh_tw");
			} else {
				ShareUtils.setString(this, "language", "zh_cn");
			}
		}
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// 应用用户选择语言
		if (ShareUtils.getString(LoginActivity.this, "language", "zh_cn").equals("zh_cn")) {
			config.locale = Locale.CHINESE;
		} else {
			config.locale = Locale.TAIWAN;
		}
		resources.updateConfiguration(config, dm);
	}

	/**
	 * Gson fills this from each element of the lookup service's data array by field name, so the
	 * field names must match the JSON keys: p2pip, cid, cname, chatip, fileip and httpip.
	 */
	private class CustomerModel {
		public String p2pip;// P2P地址
		public int cid; // 公司cid
		public String cname; // 公司名字
		public String chatip; // 聊天地址
		public String fileip; // 文件地址
		public String httpip; // HTTP地址

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public String getFileip() {
			return fileip;
		}

		public void setFileip(String fileip) {
			this.fileip = fileip;
		}

		public String getChatip() {
			return chatip;
		}

		public void setChatip(String chatip) {
			this.chatip = chatip;
		}

		public String getCname() {
			return cname;
		}

		public void setCname(String cname) {
			this.cname = cname;
		}

		public String getP2pip() {
			return p2pip;
		}

		public void setP2pip(String p2pip) {
			this.p2pip = p2pip;
		}

		public String getHttpip() {
			return httpip;
		}

		public void setHttpip(String httpip) {
			this.httpip = httpip;
		}
	}

	/**
	 * Link span for the consent sentence that opens a page in WebViewActivity with a title and
	 * URL.
	 */
	class MyClickableSpan extends ClickableSpan {
		private String url;
		private String title;

		public MyClickableSpan(String title,String url) {
			this.title = title;
			this.url = url;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);     //true 有下划线
		}

		@Override
		public void onClick(View widget) {
			Bundle data = new Bundle();
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
		}

	}

}
