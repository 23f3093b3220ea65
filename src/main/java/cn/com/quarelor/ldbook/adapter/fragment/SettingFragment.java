/*
 * Shows the signed-in user's profile screen: a header with avatar, name and rank above two setting
 * lists. onCreateView builds both lists and routes each tap by the row's icon resource.
 * onActivityCreated starts two HTTP requests whose callbacks fill the header and refresh the first
 * list. onResume and two EventBus subscribers keep the gesture-lock switch and the profile in step
 * with other screens. Child screens report back through request codes in onActivityResult, which
 * chain a photo capture or pick into cropping, and a password change into a new login.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewFragment;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.AboutUsActivity;
import cn.com.quarelor.ldbook.BellsActivity;
import cn.com.quarelor.ldbook.FeedbackActivity;
import cn.com.quarelor.ldbook.ImageCropActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.LogFileManagerActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PersonalInfoActivity;
import cn.com.quarelor.ldbook.PushSettingActivity;
import cn.com.quarelor.ldbook.SetPasswordActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.adapter.fragment1.LanguageFragment;
import cn.com.quarelor.ldbook.event.FinishMainTabEvent;
import cn.com.quarelor.ldbook.event.SettingEvent;
import cn.com.quarelor.ldbook.event.UpdateInfoEvent;
import cn.com.quarelor.ldbook.facelogin.FaceImportActivity;
import cn.com.quarelor.ldbook.gesturelogin.SetGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.homepage.GroupDataHelper2;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.model.PersonInfoModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DrawableCenterTextView;
import cn.com.quarelor.ldbook.widget.NoScrollListview;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置fragment  个人中心
 */
public class SettingFragment extends Fragment {

    /**
     * Rows of the first list. getUserInfo writes the phone into index 0 and the email into index
     * 1, so onCreateView must keep adding phone first and email second.
     */
    private List<SettingItem> items;
    private SimpleDraweeView avatarView;
    /**
     * Popup whose buttons are handled by ButtonOnClickListener; every photo and rename branch
     * dismisses it after acting.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Path handed to the crop screen. onActivityResult sets it to null before handling each
     * non-canceled result.
     */
    private String imagePath;
    private Context context;
    private static final String IMAGE_JPEG = "image/jpeg";
    Button btn_right;
    /**
     * File the camera is told to write to. It is set just before the capture intent starts and
     * read back when the camera returns without a data Uri.
     */
    private String tempImgPath;
    /**
     * LOGIN_PREFERENCE file, opened in onCreate. getUserInfo reads the push client id, client type
     * and device id from it, and the crop result reads the stored icon URL from it.
     */
    private SharedPreferences loginshare;
    TextView nameText, occupatioText;
    /**
     * Created on first use and then reused by both showProgressDialog overloads.
     */
    protected ProgressDialog progressDialog;
    /**
     * Gesture-lock row. Its switch mirrors the GESTRUE_IS_LIVE cache flag and is set again in
     * onCreateView, onResume and on SettingEvent.
     */
    private SettingItem lockItem;
    /**
     * Row whose red mark is set from the isRed extra of the 3033 result.
     */
    private SettingItem contactVersionItem;
    /**
     * Maps vid to vutimes as sent by the server. It is null until getVersionCode's request
     * succeeds, which is why the 3033 branch checks it before use.
     */
    private Map<Integer, Integer> versionsMap;// 异步获取到的所有版本信息
    private SettingAdapter adapter;
    private SettingAdapter adapter2;
    private List<SettingItem> items2;
    Dialog loadDialog;
    /**
     * Text field of the rename dialog. modifyNameDialog replaces it with the builder's own edit
     * view, and the confirm handler reads it from there.
     */
    private EditText inputView;
    private NoScrollListview listview2;
	private NoScrollListview listView;
    /**
     * Last profile parsed by getUserInfo and passed to PersonalInfoActivity; it stays null until
     * that request succeeds.
     */
    private PersonInfoModel personInfoModel;
    private NameKeyStorage nks = new NameKeyStorage();
    /**
     * 获取当前的versionCode
     *
     * @param context
     * @return
     */
    private int getVersionCode(Context context) {
        // Starts at 0 and stays 0 if the package manager cannot find this app's own package; the
        // failure is only printed and logged.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versionCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both @Subscribe handlers receive
        // events for the whole fragment lifetime, including times when the view has been
        // destroyed.
        EventBus.getDefault().register(this);//注册
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                Context.MODE_PRIVATE);
        // Cached so the list and dialog callbacks can use it without calling getActivity again.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_left, null);
        // 标题
        TextView titleText = (TextView) view
                .findViewById(android.support.v4.R.id.title);
        titleText.setText("我的");
        // Each list gets its own adapter. Each adapter is attached to its list, cleared, and
        // filled once further down.
        adapter = new SettingAdapter(context);
        adapter2 = new SettingAdapter(context);
        items = new ArrayList<>();
        items2 = new ArrayList<>();
        // These two items are kept in fields so that their switch and red-mark state can be
        // updated later. The lock switch goes into the second list below.
        lockItem = new SettingItem(R.drawable.set_lock,
                getResources().getString(R.string.set_lock));
        contactVersionItem = new SettingItem(R.drawable.more_version,
                getResources().getString(R.string.update_contact));

        // The phone and email rows start without a value. getUserInfo fills in their sub text by
        // position once the profile arrives.
        items.add(new SettingItem(R.drawable.icon_setting_phone, getResources()
                .getString(R.string.telephone), false));

        items.add(new SettingItem(R.drawable.icon_setting_email, getResources()
                .getString(R.string.email), false));
        items.add(new SettingItem(R.drawable.icon_setting_class, getResources()
                .getString(R.string.my_class)));
        items.add(new SettingItem(R.drawable.icon_setting_excel, getResources()
                .getString(R.string.my_timetable)));
        // The version row shows "V " followed by the versionName, or just "V " when
        // getVersionString cannot read the name.
        items2.add(new SettingItem(R.drawable.icon_setting_code, "版本号",
                "V " + getVersionString(getActivity())));
        items2.add(new SettingItem(R.drawable.icon_setting_password, getResources()
                .getString(R.string.chg_pwd)));
        items2.add(lockItem);

        // The header's right button opens the language picker in a new activity.
        btn_right = (Button) view
                .findViewById(cn.com.quarelor.word.R.id.btn_right);
        btn_right.setBackgroundResource(R.drawable.luanguage);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), LanguageFragment.class, null);
            }
        });
        listView = (NoScrollListview) view.findViewById(android.R.id.list);
        listview2 = (NoScrollListview) view.findViewById(R.id.list2);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtil.convertDIP2PX(70));
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(params);
        DrawableCenterTextView logoutButton = (DrawableCenterTextView) view.findViewById(R.id.logout);
        nameText = (TextView) view.findViewById(cn.com.quarelor.word.R.id.name);
        occupatioText = (TextView) view.findViewById(R.id.occupation);
        // The name is first taken from the cached account so the header is not empty while
        // getUserInfo is loading; the server's teacherName overwrites it later.
        nameText.setText(MyApp.getInstance().getAccount().getName());
        avatarView = (SimpleDraweeView) view.findViewById(cn.com.quarelor.word.R.id.image);
        ButtonOnClickListener listener = new ButtonOnClickListener();
        // A tap on the header area (id main) goes through ButtonOnClickListener, which opens the
        // personal info screen only when the user is online.
        view.findViewById(R.id.main).setOnClickListener(listener);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logout();
            }
        });
        listView.setAdapter(adapter);
        // Rows are told apart by their icon drawable, not by position, so each icon resource acts
        // as the row's identifier. A new row needs an icon no other row uses and a matching case
        // in this switch.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The isonline flag is read again on every tap rather than cached, so logging in
                // or out elsewhere takes effect at once.
                SharedPreferences sp = context.getSharedPreferences(
                        "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                boolean isOnLine = sp.getBoolean("isonline", false);
                int id = ((SettingItem) arg0.getItemAtPosition(arg2))
                        .getIconDrawable();
                switch (id) {
                    case R.drawable.audio:
                        Intent mIntent = new Intent(context, BellsActivity.class);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.notifyset:
                        Intent pintent = new Intent(context,
                                PushSettingActivity.class);
                        startActivity(pintent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.my_info_anquan:
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getActivity().getResources().getString(R.string.yhxy));
                        // The agreement URL is the API base with "/wekids/" removed, followed by a
                        // fixed html path. For example, a base "x/wekids/" becomes
                        // "x/app/sygz_jbt.html".
                        bundle.putString("url", Constant.API_URL().replace("/wekids/", "") + "/app/sygz_jbt.html");
                        FragmentUtil.navigateToInNewActivity(getActivity(), WebViewFragment.class, bundle);
                        break;
                    case R.drawable.input_version:
                        // Importing contacts needs a logged-in user; offline taps only show the
                        // need_login_tip toast, as in the other guarded cases.
                        if (isOnLine) {
                            Intent intent_email = new Intent(context, ImportContactIndexActivity.class);
                            startActivity(intent_email);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.as_alias:
                        if (isOnLine) {
                            Intent intent = new Intent(context,
                                    FeedbackActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.icon_small_change:
                        Intent changeIntent = new Intent(context,
                                MyChangeActivity.class);
                        startActivity(changeIntent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.icon_setting_excel:
                        if (isOnLine) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.my_timetable));
                            // The timetable and class pages are local html files under
                            // Constant.localHtmlPath, addressed by name. Only the timetable also
                            // passes fx=h.
                            intent.putExtra("url", Constant.localHtmlPath(getActivity()) + "course");
                            intent.putExtra("fx", "h");
                            getActivity().startActivity(intent);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.icon_setting_class:
                        if (isOnLine) {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.my_class));
                            intent.putExtra("url", Constant.localHtmlPath(getActivity()) + "myclass");
                            getActivity().startActivity(intent);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;

                    case R.drawable.about:
                        Intent intentaboutUs = new Intent(context, AboutUsActivity.class);
                        intentaboutUs.putExtra("title", getResources().getString(R.string.about_us));
                        startActivity(intentaboutUs);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.trash:
                        // Clearing must be confirmed first. The negative button does nothing
                        // beyond closing the dialog, and the positive one starts toClearCache.
                        new TwDialogBuilder(getActivity()).setTitle("提示").setMessage("是否清除所有缓存！")
                                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        toClearCache();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create()
                                .show();
                        break;
                    case R.drawable.trashlog:
                        Intent logIntent = new Intent(context, LogFileManagerActivity.class);
                        startActivity(logIntent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.sln:
                        Intent intent_email = new Intent(context, FaceImportActivity.class);
                        startActivity(intent_email);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case R.drawable.more_password:
                        SharedPreferences sharedPreferences = SettingFragment.this.context.getSharedPreferences("LOGIN_PREFERENCE",
                                Context.MODE_PRIVATE);
                        if (sharedPreferences.getBoolean("isonline", false)) {
                            // Request code 3027 makes onActivityResult finish this activity and
                            // open login after any non-canceled result.
                            startActivityForResult(new Intent(context,
                                    SetPasswordActivity.class), 3027);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.clear();

        listview2.setAdapter(adapter2);
        adapter2.clear();
        //这里判断当前是否是手势锁 的状态
        if (lockItem != null) {
            // The switch state comes from the cached gesture flag, not from the item itself, so it
            // reflects what SetGesPwdActivity or logout last stored.
            boolean isLive = CacheUtils.getBoolean(getActivity(),
                    MyConst.GESTRUE_IS_LIVE);
            if (isLive) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
            // Switching off acts at once: the flag is cleared, this user's stored gesture is
            // deleted, and the server is sent an empty path. Switching on only marks the view
            // selected and opens SetGesPwdActivity; the stored flag is read again in onResume.
            lockItem.setSwtichListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (arg0.isSelected()) {
                        arg0.setSelected(false);
                        CacheUtils.setBoolean(getActivity(), MyConst.GESTRUE_IS_LIVE, false);
                        GestureLockInfo.delete(MyApp.getInstance().getAccount().getUserid());
                        saveShoushiPath();

                    } else {
                        arg0.setSelected(true);
                        startActivity(new Intent(getActivity(),
                                SetGesPwdActivity.class));
                    }
                }
            });
        }
        // The lists are filled only after lockItem has its switch state and listener, so the
        // adapter starts with a ready row.
        adapter.addItems(items);
        adapter2.addItems(items2);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SettingItem settingItem = (SettingItem) parent.getItemAtPosition(position);
                settingItem.getIconDrawable();
                return false;
            }
        });
        // Second list: only the password row and the agreement page have cases here. The version
        // and lock rows match no case; the lock row is driven by its switch listener instead.
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                SharedPreferences sp = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                boolean isOnLine = sp.getBoolean("isonline", false);
                SettingItem setItem = (SettingItem) arg0.getItemAtPosition(arg2);
                int id = setItem.getIconDrawable();
                switch (id) {
                    case R.drawable.icon_setting_password:
                        // Same guarded password flow and request code as the first list.
                        if (isOnLine) {
                            startActivityForResult(new Intent(context,
                                    SetPasswordActivity.class), 3027);
                            getActivity().overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(context, R.string.need_login_tip);
                        }
                        break;
                    case R.drawable.my_info_anquan:
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", getActivity().getResources().getString(R.string.yhxy));
                        intent.putExtra("url", Constant.API_URL().replace("/wekids/", "") + "/app/sygz_jbt.html");
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the two request callbacks can rely on the adapter,
        // avatarView and the name fields already existing.
        getVersionCode();
        getUserInfo();
    }

    public void logout() {
        // Asks the server to log this teacher out. Local state is cleared only when the response's
        // error.errorID is 0; any other value shows the server's errorMessage and keeps the user
        // logged in.
        OkHttpUtils.getInstance().get().
                url(String.format(Constant.API_URL() + "ls_logout.do?teacherId=%s", MyApp.getInstance().getAccount().getUserid()
                ))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            JSONObject json = jsonObject.getJSONObject("error");

                            if (json.getInt("errorID") == 0) {
                                // Group configuration and push are turned off before any
                                // preferences are touched.
                                GroupDataHelper2.clearData();//清空组配置数据
                                TruePushManager.getInstance().off();
                                PushSDK.getInstance().logout(getActivity());
                                // The department preference file is wiped completely.
                                SharedPreferences num_Dept = context.getSharedPreferences("data_dept",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor ett = num_Dept.edit();
                                ett.clear().commit();
                                SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = loginshare.edit();
                                // rememberFlag defaults to true, so the username is dropped only
                                // when remembering was explicitly turned off. For example, with no
                                // rememberFlag stored, the username survives logout.
                                if (!loginshare.getBoolean("rememberFlag", true)) {
                                    editor.remove("username");
                                    editor.remove("rememberFlag");
                                    MyApp.getInstance().getAccount().setIcon("");
                                }
                                // Logout markers are set while credentials, real name, csid and
                                // version_id are removed; all edits are written together by the
                                // single commit below.
                                editor.putBoolean("hasquitlog", true);
                                editor.putBoolean("isOpengesture", true);
                                editor.remove("uid");
                                editor.remove("pass");
                                editor.remove("lastpass");
                                editor.remove("urealname");
                                editor.remove("csid");
                                editor.remove("version_id");
                                editor.commit();
                                // Marks the app-wide logout state in MyApp.
                                MyApp.getInstance().setLoginOut(true);

                                // In-memory person, contact, draft and request caches and the
                                // stored DragIconHttpInfo and SettingItem records are dropped, so
                                // the next account starts empty.
                                IMCache.getInstance().clearPersons();
                                IMCache.getInstance().clearContactsCache();
                                DraftCache.getInstance().clearDraftCache();
                                DragIconHttpInfo.deleteAll();
                                SettingItem.deleteAll();
                                // The launcher badge count is reset to 0 and the gesture lock is
                                // disabled for the next session.
                                ShortcutBadger.applyCount(getActivity(), 0, "");
                                CacheUtils.setBoolean(getActivity(), MyConst.GESTRUE_IS_LIVE, false);
                                IMCache.getInstance().clearAll();
                                IMCache.getInstance().cleardeptMapCount();
                                IMCache.getInstance().clearRequest();
                                // The login screen is started before this activity finishes.
                                // FinishMainTabEvent is then posted for any other subscriber that
                                // must close as well.
                                Intent intent = new Intent(getActivity(), LoginActivity.class);//开始登陆界面
                                getActivity().startActivity(intent);
                                getActivity().finish();
                                EventBus.getDefault().post(new FinishMainTabEvent());

                            } else {
                                ToastUtil.showMessage(getActivity(), json.getString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        try {
                            // The callback can arrive after the fragment is detached, so the toast
                            // is shown only while an activity is attached; any exception while
                            // showing it is swallowed.
                            if (getActivity() != null) {
                                ToastUtil.showMessage(getActivity(), R.string.server_err);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * 获取版本号
     */
    private void getVersionCode() {
        // The user id is URL-encoded with the platform default charset before it is put into the
        // query string.
        String urlStr = String.format(
                MyApp.getInstance().getHttpBaseUrl() + "api/versionslist?uid=%s",
                URLEncoder.encode(MyApp.getInstance().getAccount().getUserid()));
        MyApp.getInstance().getHttpClient()
                .get(getActivity(), urlStr, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject result) {
                        try {
                            if (result.getBoolean("success")) {
                                JSONArray serviceJSONArray = result
                                        .getJSONArray("data");
                                // Each successful response replaces the map, keyed by vid with
                                // vutimes as value. If a vid appears twice, the later entry wins.
                                versionsMap = new HashMap<>();
                                for (int i = 0; i < serviceJSONArray.length(); i++) {
                                    JSONObject jObject = serviceJSONArray
                                            .getJSONObject(i);
                                    versionsMap.put(jObject.getInt("vid"),
                                            jObject.getInt("vutimes"));

                                }
                                // Locally saved version rows for the account's cid and vid are
                                // loaded so their vutimes can be compared with the server's.
                                List<ContactVersionModel> versionlist = new Select()
                                        .from(ContactVersionModel.class)
                                        .where("vcid = ? and vid = ?",
                                                MyApp.getInstance()
                                                        .getAccount().getCid(),
                                                MyApp.getInstance()
                                                        .getAccount().getVid())
                                        .execute();
                                // When local rows exist or the server list is empty, the first
                                // list is refreshed as soon as one row's server vutimes is higher,
                                // for example server 3 against local 2. When there are no local
                                // rows but the server sent versions, the list is refreshed right
                                // away.
                                if (!versionlist.isEmpty() || versionsMap.isEmpty()) {
                                    for (ContactVersionModel model : versionlist) {
                                        if (versionsMap.containsKey(model.getVid())) {
                                            int vutimes = versionsMap.get(model
                                                    .getVid());
                                            if (vutimes > model.getVutimes()) {
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }

                                        }
                                    }
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or database error is logged, and the shared web dialog is
                            // closed.
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            ConnectWebDialogTool.disMissDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }
                });
    }

    /*
     * 获取个人信息
     */
    private void getUserInfo() {
        // The language is zh_cn only when the stored value is exactly zh_cn, which is also the
        // default. Any other stored value, for example en, sends zh_tw.
        String language = "zh_tw";
        if (ShareUtils.getString(getActivity(), "language", "zh_cn").equals("zh_cn")) {
            language = "zh_cn";
        }
        // Uses the ls_login endpoint to fetch the profile. It sends the push client id, the client
        // type (default 2) and the device id from the login preferences.
        String url = String.format(
                Constant.API_URL() + "ls_login.do?teacherId=%s&fontType=%s&token=%s&deviceType=%s&deviceId=%s",
                MyApp.getInstance().getAccount().getUserid(), language, loginshare.getString("client_id", ""),
                loginshare.getString("client_type", "2"), loginshare.getString("device_id", ""));
        MyApp.getInstance().getHttpClient().get(getActivity(), url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    JSONObject error = result.getJSONObject("error");
                    if (error.getInt("errorID") == 0) {
                        JSONArray resultArray = result.getJSONArray("result");
                        // Only the first element of result is used. An empty array leaves the
                        // header and the list unchanged.
                        if (resultArray.length() > 0) {
                            JSONObject object = resultArray.getJSONObject(0);
                            Gson gson = new Gson();
                            personInfoModel = gson.fromJson(object.toString(), PersonInfoModel.class);
                            // An empty headPhoto falls back to a fixed res URI. Otherwise the
                            // photo path is appended to the API base with "/wekids/" removed, the
                            // same way as the agreement link.
                            if (TextUtils.isEmpty(object.getString("headPhoto"))) {
                                Uri uri = Uri.parse("res:///2130838215");
                                avatarView.setImageURI(uri);
                            } else {
                                avatarView.setImageURI(Constant.API_URL().replace("/wekids/", "") + object.getString("headPhoto"));
                            }
                            nameText.setText(object.getString("teacherName"));
                            // Rank codes A, A+, B and B+ map to fixed titles after the rank label.
                            // Any other code leaves the occupation text as it was.
                            switch (object.getString("rank")) {
                                case "A":
                                    occupatioText.setText(getResources().getString(R.string.rank) + "实习主教");
                                    break;
                                case "A+":
                                    occupatioText.setText(getResources().getString(R.string.rank) + "主教老师");
                                    break;
                                case "B":
                                    occupatioText.setText(getResources().getString(R.string.rank) + "实习助教");
                                    break;
                                case "B+":
                                    occupatioText.setText(getResources().getString(R.string.rank) + "助理助教");
                                    break;
                            }
                            // getString throws when a key is missing; the throw lands in the catch
                            // below and shows request_fail.
                            items.get(0).setSubName(object.getString("mobilephone"));
                            items.get(1).setSubName(object.getString("email"));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showMessage(getActivity(), error.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.request_fail));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network or HTTP failure only shows a reload hint; the header keeps its earlier
                // values.
                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.net_error_reload));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 判断开关状态
        if (lockItem != null) {
            // The application context is used for the read, which gives the same cached flag that
            // was written through the activity.
            boolean isLive = CacheUtils.getBoolean(getActivity()
                            .getApplicationContext(),
                    MyConst.GESTRUE_IS_LIVE);
            if (isLive) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
        }
        // Null before onCreateView has run. Only the first list's adapter is refreshed here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles the header tap and the popup buttons by view id. The photo buttons hand off to
     * onActivityResult through codes 3023 (camera) and 3021 (gallery).
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main:
                    SharedPreferences sharedPreferences = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                    boolean isOnLine = sharedPreferences.getBoolean("isonline", false);
                    if (isOnLine) {
                        Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                        intent.putExtra("model", personInfoModel);
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        ToastUtil.showMessage(context, R.string.need_login_tip);
                    }
                    break;
                case com.dalong.recordlib.R.id.button3:
                    popupWindow.dismiss();
                    break;
                case com.dalong.recordlib.R.id.button1: {
                    Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE"); //调用照相机
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // An empty file is created at a new temp path and its file Uri is passed as
                    // EXTRA_OUTPUT, so the camera writes there. If creating the file fails, the
                    // error is only logged and the intent is sent anyway.
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                }
                break;
                case com.dalong.recordlib.R.id.button2: {
                    // The gallery pick returns a content Uri in data, which onActivityResult
                    // resolves to a path through getPath.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                }
                break;
                case cn.com.quarelor.word.R.id.button4: {
                    popupWindow.dismiss();
                    // This EditText is replaced by the builder's edit view inside modifyNameDialog
                    // before the dialog shows.
                    inputView = new EditText(getActivity());
                    modifyNameDialog(getActivity(), getResources().getString(R.string.insert_new_username), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The trimmed name must be non-empty and at most 10 characters, so
                            // "abcdefghijk" (11 characters) is rejected. Network availability is
                            // checked last, just before the request.
                            if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.insert_groupname), Toast.LENGTH_SHORT).show();
                            } else if (inputView.getText().toString().trim().length() > 10) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.notice_username_maxlength), Toast.LENGTH_SHORT).show();
                            } else if (!UtilsHelper.haveInternet()) {
                                ToastUtil.showMessage(getActivity(), R.string.network_not_available);
                            } else {
                                // Cancelable loading dialog, dismissed first in both HTTP
                                // callbacks.
                                loadDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.chg_username).setMessage(R.string.chging)
                                        .setRotate().setCancelable(true).create();
                                loadDialog.show();
                                RequestParams params = new RequestParams();
                                PersonModel pm = MyApp.getInstance().getAccount();
                                params.put("vid", pm.getVid());
                                params.put("name", inputView.getText().toString().trim());
                                params.put("uuid", pm.getUserid());
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.post(getActivity(), (C.CHANGE_NAME), params,
                                        new TextHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String s) {
                                                loadDialog.dismiss();
                                                try {
                                                    // Success is judged by the response text containing
                                                    // both "success" and "true" anywhere, not by parsing
                                                    // JSON. A body without both dismisses the dialog and
                                                    // shows nothing.
                                                    if (s.contains("success") && s.contains("true")) {
                                                        SharedPreferences loginshare = getActivity().getApplicationContext()
                                                                .getSharedPreferences("LOGIN_PREFERENCE",
                                                                        Context.MODE_PRIVATE);
                                                        // On success the new name goes to the preferences,
                                                        // the header, the cached account, a push message and
                                                        // Utils.changeName, in that order.
                                                        loginshare.edit()
                                                                .putString("urealname", inputView.getText().toString().trim()).commit();
                                                        nameText.setText(inputView.getText().toString().trim());
                                                        PersonModel pm = MyApp.getInstance().getAccount();
                                                        pm.setName(inputView.getText().toString().trim());
                                                        MyApp.getInstance().setAccount(pm);
                                                        ToastUtil.showMessage(getActivity(), getResources().getString(R.string.chg_success));
                                                        byte[] data = SendRequest.ChangeUserName(
                                                                MyApp.getInstance().getAccount().getUserid(),
                                                                inputView.getText().toString().trim());
                                                        PushSDK.getInstance().sendData(getActivity(), data);
                                                        Utils.changeName(MyApp.getInstance().getAccount().getUserid(),
                                                                inputView.getText().toString().trim());
                                                    }
                                                } catch (Exception e) {
                                                    ToastUtil.showMessage(getActivity(), getResources().getString(R.string.chg_failed));
                                                }
                                            }

                                            @Override
                                            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                                loadDialog.dismiss();
                                                // Any HTTP failure shows chg_failed; the name stays
                                                // unchanged everywhere.
                                                ToastUtil.showMessage(getActivity(), getResources().getString(R.string.chg_failed));
                                            }
                                        });
                            }
                        }
                    }).show();
                }
                break;
                default:
                    break;
            }
        }
    }

    public Dialog modifyNameDialog(Context context, String title, String message,
                                   DialogInterface.OnClickListener handler) {
        // Cancel hides the soft keyboard for inputView; confirm runs the caller's handler.
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(context)
                .setTitle(title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        InputMethodManager imm = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                }).setPositiveButton(cn.com.quarelor.oa.R.string.ok, handler);
        // inputView is pointed at the builder's own edit view, so the caller's handler and the
        // cancel button read the same field. The cursor is then placed at the end of its text.
        inputView = dialogBuilder
                .setEditView("");
        inputView.setSelection(inputView.getText().length());
        return dialogBuilder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in onCreate; without it the bus would keep a reference to this
        // fragment after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread and repeats onResume's resync of the lock switch, for changes
     * made while this screen is still shown.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SettingEvent event) {
        // 判断开关状态
        if (lockItem != null) {
            boolean isLive = CacheUtils.getBoolean(getActivity()
                            .getApplicationContext(),
                    MyConst.GESTRUE_IS_LIVE);
            if (isLive) {
                lockItem.setSwtich(true);
            } else {
                lockItem.setSwtich(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the profile again so the header and the phone and email rows show values edited in
     * another screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UpdateInfoEvent event) {
        getUserInfo();
    }

    protected void showProgressDialog(String msg) {
        // The message is set only when the dialog is first created. Later calls with a different
        // text keep the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(msg);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void showProgressDialog(int resId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(resId));
        }

        // Unlike the String overload, this one sets the message again whenever the dialog is not
        // already showing.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getResources().getString(resId));
            progressDialog.show();
        }
    }

    public String getPath(Uri uri) {
        // Resolves a content Uri to a file path through the MediaStore DATA column. It returns
        // null for an empty cursor, throws RuntimeException when no cursor comes back, and closes
        // any cursor it opens.
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        } else {
            throw new RuntimeException(String.format(
                    "Could not resolve file name for url: %s", uri.toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result skips every request code, including 3027 and 3033.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Cleared so a path from an earlier pick cannot reach the crop screen.
        imagePath = null;
        switch (requestCode) {
            case 3023: //拍照返回图片
            case 3021: {  //相册选取图片
                // For the gallery (3021), any non-null data takes the Uri branch. For the camera
                // (3023), only data with a Uri does; camera results without one fall to the else
                // branch and use the file at tempImgPath.
                if (data != null && (data.getData() != null || requestCode != 3023)) {
                    Uri uri = data.getData();
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    } else {
                        String start = "file:///";
                        if (uri == null) {
                            break;
                        }
                        if (uri.toString().startsWith(start)) {
                            imagePath = uri.getPath();
                        } else {
                            imagePath = getPath(uri);
                        }
                    }
                } else {
                    try {
                        imagePath = tempImgPath;
                        // The captured file is decoded and rewritten in place as JPEG at quality
                        // 100. Any failure is swallowed, and imagePath still points to the file.
                        Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
                        OutputStream os = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } catch (Exception ex) {}
                }
                // A resolved path is sent to ImageCropActivity, whose result comes back as 3026.
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, 3026);
                }
                break;
            }
            case 3026: {
                // After cropping, the avatar is reloaded from the icon URL in the login
                // preferences, or from the icon_detail drawable when none is stored.
                String url = loginshare.getString("icon", "");
                if (TextUtils.isEmpty(url)) {
                    Uri uri=Uri.parse("res:///" + R.drawable.icon_detail);
                    avatarView.setImageURI(uri);
                } else {
                    Uri uri=Uri.parse(url);
                    avatarView.setImageURI(uri);
                }
                break;
            }

            case 3027: {
                // After a non-canceled password change this activity finishes and login starts, so
                // the user must sign in again.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            }
            case 3033: {
                //联系人   更新选择后 传过来丢vid
                int vid = data.getIntExtra("vid", -1);
                // The picked version's local row takes the server's vutimes, so it no longer
                // counts as newer. This is skipped when no vid came back or the version list never
                // loaded.
                if (vid != -1 && versionsMap != null) {
                    ContactVersionModel model = new Select().from(ContactVersionModel.class)
                            .where("vid=? and vcid=?", vid, MyApp.getInstance().getAccount().getCid())
                            .executeSingle();
                    if (model != null) {
                        model.setVutimes(versionsMap.get(vid));
                        model.save();
                    }
                }
                // isRed defaults to false, which clears the red mark when the extra is absent.
                boolean isRed = data.getBooleanExtra("isRed", false);
                contactVersionItem.setShowRed(isRed);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Clears on the calling thread: the external base folder when storage is mounted, the WebView
     * databases, then the image loader's caches. The toast is shown before the image caches are
     * cleared.
     */
    private void clearCache() {
        //clean dir
        File filedir = getActivity().getCacheDir();
        String dirPath = filedir.getPath();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFile(FileUtil.getBasePath());
        }
        //cookie
        getActivity().deleteDatabase("WebView.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        Toast.makeText(getActivity(), getResources().getString(R.string.cleared), Toast.LENGTH_SHORT).show();
        //图片缓存
        AvatarUtil.getImageLoader().clearDiscCache();
        AvatarUtil.getImageLoader().clearMemoryCache();
        AvatarUtil.getImageLoader().clearDiskCache();
    }

    public void deleteFile(File file) {
        // Depth-first: a directory's children are deleted before the directory itself. A path that
        // does not exist is ignored, and delete results are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    private void toClearCache() {
        // The application context is captured up front because doInBackground may run after the
        // fragment is detached.
        final Context appContext = getActivity().getApplicationContext();
        AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The offline data cache is removed only when external storage is mounted. The oa
                // base folder and the image loader's disk directory are removed in either case.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    deleteFile(new File(OffLineDataUtil.getCacheFile()));
                }
                deleteFile(cn.com.quarelor.oa.tools.FileUtil.getBasePath());
                deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());

                //cookie
                appContext.deleteDatabase("WebView.db");
                appContext.deleteDatabase("webviewCookiesChromium.db");

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The toast is shown only when the fragment is still attached when the task ends.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "清除缓存成功！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Runs on the shared thread pool, so the file deletions do not block the UI thread or
        // queue behind other serial AsyncTasks.
        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveShoushiPath() {
        // Sends the server an empty gesture path for this user after the lock is switched off.
        // Both outcomes are only logged.
        String url = Constant.FUNCTION_URL() + "settings_saveShoushiPath.do?userId=%s&shoushiPath=%s";
        MyApp.getInstance()
                .getHttpClient()
                .get(getActivity(), String.format(url, MyApp.getInstance().getAccount().getUserid(), ""),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                Logger.w("手势解锁成功========" + new String(bytes));
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // bytes is null when no response arrived
                                Logger.w("手势解锁失败========" + (bytes != null ? new String(bytes) : ""));
                            }
                        });

    }

    private void saveshebeiPath(final String type) {
        // Registers the device's MAC address with the server for this user under the given type.
        // On success, MACADDRESS_ANDROID_ID becomes true only for type "1" and false for any other
        // type.
        String url = Constant.FUNCTION_URL() + "settings_saveMobileId.do?userId=%s&mobileId=%s&type=%s";
        MyApp.getInstance()
                .getHttpClient()
                .get(getActivity(), String.format(url, MyApp.getInstance().getAccount().getUserid(), getMacAddress(), type),
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                Logger.w("设备绑定成功========" + new String(bytes));
                                if (type.equals("1")) {
                                    CacheUtils.setBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID, true);
                                } else {
                                    CacheUtils.setBoolean(getActivity(), MyConst.MACADDRESS_ANDROID_ID, false);
                                }

                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // bytes is null when no response arrived
                                Logger.w("设备绑定失败========" + (bytes != null ? new String(bytes) : ""));
                            }
                        });
    }

    private String getMacAddress() {
        String macAddress;
        // Prefers the live Wi-Fi MAC and stores it under mac_address. When the Wi-Fi info or its
        // MAC is null, it returns the value stored by an earlier call.
        WifiManager mwifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        WifiInfo mwifiInfo = mwifiManager.getConnectionInfo();
        if (mwifiInfo != null && mwifiInfo.getMacAddress() != null) {
            PreferencesUtils.putString(getActivity(), "mac_address", mwifiInfo.getMacAddress());
            macAddress = mwifiInfo.getMacAddress();
        } else {
            macAddress = PreferencesUtils.getString(getActivity(), "mac_address");
        }
        return macAddress;
    }

    //获取版本号
    private String getVersionString(Context context) {
        String versonName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versonName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty string when the package lookup fails, so the caller still
            // gets a non-null value to show.
            versonName = "";
        }
        return versonName;
    }
}
