/*
 * Embeds a Cordova-backed web page in a fragment and pairs it with a native comment bar that has
 * an emoji panel. The page calls the JSObject bridge, registered as "AOS". Its comment and reply
 * calls store a target index and three values, then post to mHandler, which opens the bar and
 * keyboard. The send button checks the text and calls the page's onload function with the stored
 * values, the escaped text, and 1 for a comment or 2 for a reply. Image calls go through
 * imgHandler to a viewer, and camera or gallery results are forwarded to EditWorkGroupActivity.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.widgets.ObservableWebView;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MineWorkGroupFragment extends BaseFragment implements OnClickListener {
	private ObservableWebView webview;

	/**
	 * Values handed over by the last comment or reply call and sent back to the page in onload;
	 * String.valueOf turns a null into the text "null" before escaping.
	 */
	private String mvalue1, mvalue2, mvalue3;

	/**
	 * Target position from the last comment or reply call, passed back as the first onload
	 * argument.
	 */
	private int index = 0;

	/**
	 * Set to true by comment and false by reply, and it picks the last onload argument, 1 or 2; it
	 * starts true, so a send before any bridge call counts as a comment.
	 */
	private boolean isCommend = true;

	Button send, showToolClick;

	LinearLayout inputLinear;
	MyEditText msg_box; // 输入框

	RelativeLayout emojiLinearLayout;
	// 底部表情View
	ViewPager mPager;

	/**
	 * Intent key for an ArrayList<String> of image paths, used both for outgoing intents and for
	 * reading the multi-select result.
	 */
	public static final String EXTRA_RESULT = "select_result"; // 已选图片的extra(ArrayList<String>)
	/**
	 * Request codes matched by the switch in onActivityResult.
	 */
	private static final int CAMERA = 3023;

	private static final int REQUEST_CODE_TAKE_PHOTO = 3040;
	private ArrayList<String> mSelectPaths;

	/**
	 * Set by doTakePhoto before the camera starts, then read back when the CAMERA result arrives.
	 */
	private String tempImgPath;

	/**
	 * Overlay shown while the input bar is open; tapping it closes the bar.
	 */
	private View view2;

	/**
	 * Opens the input bar and keyboard; msg.what is ignored, so comment (0) and reply (1) take the
	 * same path here. The view gets focus first because the keyboard is shown for the focused
	 * view.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			inputLinear.setVisibility(View.VISIBLE);
			msg_box.setFocusable(true);
			msg_box.setFocusableInTouchMode(true);
			msg_box.requestFocus();
			InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(msg_box, 0);
		};
	};

	/**
	 * msg.what is the start index and msg.obj a JSON array string of paths. For example, obj
	 * ["a.jpg","b.jpg"] with what 1 opens the viewer on b.jpg. On bad JSON the error is printed
	 * and whatever paths were read, possibly none, are still sent.
	 */
	Handler imgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(msg_box, 0);

			int index = msg.what;
			String json = (String) msg.obj;

			ArrayList<String> imgPaths = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					imgPaths.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(getActivity(), ShowImageViewPagerActivity.class);
			intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);// 已选择的图片
			intent.putExtra("index", index);
			startActivity(intent);
		};
	};

	private View view;
	private ImageView add_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cloned inflater hands CordovaContext to every inflated view, so the Cordova-based
		// webview in the layout gets a Context that implements CordovaInterface.
		inflater = inflater.cloneInContext(new CordovaContext(getActivity()));
		view = inflater.inflate(R.layout.mine_fragment_workgroup, null);
		return view;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return "详情";
			}

			@Override
			public int getDrawable() {
				return R.drawable.icon_back;
			}
		});

		emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
		inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
		send = (Button) view.findViewById(R.id.send);

		showToolClick = (Button) view.findViewById(R.id.showToolClick);

		msg_box = (MyEditText) view.findViewById(R.id.msg_box);

		// Closes the bar and drops the text only while the emoji panel is hidden, so an open emoji
		// panel keeps the bar up.
		msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {

			@Override
			public void finishComposing() {
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
				}
			}
		});

		add_img = (ImageView) view.findViewById(R.id.input_version);
		add_img.setOnClickListener(this);

		webview = (ObservableWebView) view.findViewById(cn.com.quarelor.word.R.id.webview);

		// Any scroll of the page closes the input bar and discards unsent text.
		webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int dx, int dy) {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
			}
		});

		WebSettings webSettings = webview.getSettings();
		/**
		 * 设置可以支持缩放
		 */
		webSettings.setBuiltInZoomControls(true);
		/**
		 * 设置默认放大倍数
		 */
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		/**
		 * 设置出现缩放工具
		 */
		webSettings.setSupportZoom(true);
		// Together with overview mode, lays the page out at a wide viewport scaled to fit the
		// screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 设置webview缓存策略
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// JavaScript is needed both for the AOS bridge and for the javascript: URLs loaded on send
		// and reload.
		webSettings.setJavaScriptEnabled(true);
		Config.init(getActivity());
		// The page reaches JSObject as window.AOS; on newer platforms only methods marked
		// @JavascriptInterface are callable.
		webview.addJavascriptInterface(new JSObject(), "AOS");
		// The page URL comes from the fragment arguments under "url", so arguments must be set
		// before this runs.
		webview.loadUrl(getArguments().getString("url"));

		// The listeners above that use view2 fire only on later events, by which time it has been
		// assigned here.
		view2 = view.findViewById(R.id.tmtpView);
		view2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				view2.setVisibility(View.GONE);
			}
		});

		/**
		 * 发送消息事件
		 */
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				view2.setVisibility(View.GONE);
				// Trimmed text must be non-empty and at most 200 chars; otherwise a toast is shown
				// and the bar stays open with its text. Emoji are inserted as "/..." keys, so each
				// one adds its key's full length toward the 200.
				String content = msg_box.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showMessage(getActivity(), "请输入内容~");
				} else if (content.length() > 200) {
					ToastUtil.showMessage(getActivity(), "内容不能大于200字");
				} else {
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
					// 添加数据
					if (isCommend) {
						// With index 3, values a, b, c and text it's, this loads
						// javascript:onload(3,'a','b','c','it\'s',1); the reply branch differs
						// only in the final 2.
						String js = "javascript:onload(" + index + ",'" + escapeJs(String.valueOf(mvalue1)) + "','" + escapeJs(String.valueOf(mvalue2)) + "','" + escapeJs(String.valueOf(mvalue3)) + "','" + escapeJs(content) + "',1)";
						webview.loadUrl(js);
					} else {
						String js = "javascript:onload(" + index + ",'" + escapeJs(String.valueOf(mvalue1)) + "','" + escapeJs(String.valueOf(mvalue2)) + "','" + escapeJs(String.valueOf(mvalue3)) + "','" + escapeJs(content) + "',2)";
						webview.loadUrl(js);
					}
				}
			}
		});

		/**
		 * 工具条点击事件
		 */
		showToolClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between emoji panel and keyboard: opening the panel hides the keyboard,
				// and closing it refocuses the box and shows the keyboard again.
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					emojiLinearLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				} else {
					msg_box.setFocusable(true);
					msg_box.setFocusableInTouchMode(true);
					msg_box.requestFocus();
					InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					im.showSoftInput(msg_box, 0);
					emojiLinearLayout.setVisibility(View.GONE);
				}
			}
		});

		mPager = (ViewPager) view.findViewById(cn.com.quarelor.oa.R.id.pager);
		// The adapter drives the emoji tab strip and circle indicator and reports taps to
		// emojiListener.
		mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(), emojiListener, mPager, (LinearLayout) view.findViewById(R.id.emoji_tab), (CircleIndicator) view.findViewById(R.id.circle), 2);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
	}

	NewEmojiPagerAdapter mAdapter;

	private EmojiListener emojiListener = new EmojiListener() {
		@Override
		public void addEmoji(Emoji emoji) {
			// A value of 0 is ignored; the emoji_del drawable deletes through Smilies.delEditText,
			// and the cursor is then moved to the end because setText resets it.
			if (emoji.value != 0) {
				if (emoji.value == R.drawable.emoji_del) {
					msg_box.setText(Smilies.delEditText(msg_box.getText().toString()));
					Selection.setSelection(msg_box.getText(), msg_box.getText().length());
					msg_box.requestFocus();
				} else if (emoji.key.startsWith("/")) {
					// 文本
					int index = msg_box.getSelectionStart();// 获取光标所在位置
					Editable et = msg_box.getText();
					et.insert(index, emoji.key);
				}
			}
		}
	};

	/**
	 * Back goes through the page history first; false means there is no history and the caller
	 * should handle the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webview.canGoBack()) {
			webview.goBack();// 后退
			return true;// 已处理
		}
		return false;
	}

	/**
	 * Bridge methods are invoked off the UI thread, so every method except showImage posts its
	 * view work through runOnUiThread.
	 */
	class JSObject {

		/**
		 * 评论
		 */
		@JavascriptInterface
		public void comment(int in, String value1, String value2, String value3) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
					// The state is stored before posting, so the send button later reads this
					// call's index and values; the posted message runs after this runnable, once
					// the bar has been reset.
					isCommend = true;
					index = in;
					mvalue1 = value1;
					mvalue2 = value2;
					mvalue3 = value3;
					mHandler.sendEmptyMessage(0);
					view2.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * 回复
		 */
		@JavascriptInterface
		public void reply(int in, String value1, String value2, String value3) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
					isCommend = false;
					index = in;
					mvalue1 = value1;
					mvalue2 = value2;
					mvalue3 = value3;
					mHandler.sendEmptyMessage(1);
					view2.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * 创建工作圈
		 */
		@JavascriptInterface
		public void showImage() {
			// Starts the editor with a fresh empty list and request code 1596; in onActivityResult
			// only the result code 2345 check applies to it.
			mSelectPaths = new ArrayList<String>();
			Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
			intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);// 已选择的图片
			startActivityForResult(intent, 1596);
			getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}

		/**
		 * 从第一张开始显示图片
		 */
		@JavascriptInterface
		public void showMyImg(int in, String value1) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");

					// showMyImg ignores in and always opens the viewer at the first image.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = value1;
					imgHandler.sendMessage(msg);
					view2.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 显示图片
		 */
		@JavascriptInterface
		public void showImg(int in, String value1) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");

					Message msg = new Message();
					// Here the page's index becomes the viewer's start position.
					msg.what = in;
					msg.obj = value1;
					imgHandler.sendMessage(msg);
					view2.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * 显示自己的图片
		 */
		@JavascriptInterface
		public void onloadMyImg(int in, String value1) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");

					Message msg = new Message();
					// Same flow as showImg: in is the start index, value1 the JSON path array.
					msg.what = in;
					msg.obj = value1;
					imgHandler.sendMessage(msg);
					view2.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping input_version closes the screen through finish().
		switch (view.getId()) {
		case R.id.input_version:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 重新加载webview
	 */
	public void reload() {
		// Asks the page to run its own load() function instead of reloading the URL;
		// onActivityResult calls this for result code 2345.
		String js = "javascript:load()";
		webview.loadUrl(js);
	}

	/**
	 * 转义文本，使其可放入单引号包围的JS字符串
	 */
	private static String escapeJs(String value) {
		// Backslashes are doubled first, or the backslashes added before quotes would be doubled
		// too; a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Minimal CordovaInterface around the activity: onMessage returns null and the two
	 * result-related methods do nothing, so plugin results are never delivered. A new instance
	 * comes from each onCreateView.
	 */
	private class CordovaContext extends ContextWrapper implements CordovaInterface {
		Activity act;

		/**
		 * Cached pool owned by this context and handed to plugins through getThreadPool.
		 */
		protected ExecutorService threadPool = Executors.newCachedThreadPool();

		public CordovaContext(Activity act) {
			super(act);
			this.act = act;
		}

		@Override
		public Activity getActivity() {
			return act;
		}

		@Override
		public Object onMessage(String arg0, Object arg1) {
			return null;
		}

		public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		}

		public void setActivityResultCallback(CordovaPlugin plugin) {
		}

		@Override
		public ExecutorService getThreadPool() {
			return threadPool;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onDestroy() {
		super.onDestroy();
		// Plugins are destroyed only if the webview created a plugin manager.
		if (webview.pluginManager != null)
			webview.pluginManager.onDestroy();
	}

	/**
	 * 选择多张图片
	 */
	protected void doSelectMultiPhoto() {
		// 启动Multi9ImageSelectorActivity
		int REQUEST_MAX = 9;
		// Up to 9 images in multi-select mode without a camera tile; a non-empty mSelectPaths is
		// sent as default_list to preselect.
		int MODE = 1;// 多选 or 单选
		boolean SHOW_CAMERA = false;// 是否显示相机
		Intent intent = new Intent(getActivity(), Multi9ImageSelectorActivity.class);
		intent.putExtra("show_camera", SHOW_CAMERA);
		intent.putExtra("max_select_count", REQUEST_MAX);
		intent.putExtra("select_count_mode", MODE);

		// 默认选择
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list", mSelectPaths);
		}
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 照相
	 */
	protected void doTakePhoto() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// 生成图片路径
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		Uri imageUri = Uri.fromFile(photo);
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(picIntent, CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The path list is cleared on every result before dispatching.
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
		// 判断回调onActivityResult 的resultCode和请求的 requestCode，处理UI操作
		if (resultCode == 2345) {
			reload();
		}

		switch (requestCode) {
		case CAMERA:
			File pphotoFile = new File(tempImgPath);
			// More than 100 bytes counts as a real photo; a cancelled capture leaves the file at 0
			// bytes, so nothing opens.
			if (pphotoFile.length() > 100) {
				mSelectPaths = new ArrayList<String>();
				mSelectPaths.add(tempImgPath);
				Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);// 已选择的图片
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			// 更新已选择的图片
			if (data != null) {
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);

				Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);// 已选择的图片
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onActivityResult, so the paths just forwarded are cleared here once
		// the editor intent already holds them, and the next selection starts empty.
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
	}
}
