/*
 * A full-screen popup that lets the user edit a text by typing, by picking preset phrases, or by
 * dictating through the iFlytek speech recognizer, and then hands the text to a SignCallBack. The
 * constructor builds the views through initView and registers a dismiss listener; callers then
 * chain create(callBack) and show(). The recognizer is created lazily on the first tap of the
 * record image, and its init listener configures it and clicks the image again to start listening.
 * Recognized text and chosen phrases are appended to the edit text, and microphone volume drives
 * the VoiceLineView. Every dismissal path ends in destory, which drops the callback and releases
 * the recognizer.
 */
package cn.com.quarelor.oa.speech;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class SignEditWindow {
	/**
	 * One Toast is reused by showTip, so a new tip replaces the shown text instead of queueing
	 * another toast.
	 */
	private Toast mToast;
	private EditText mResultEditText;
	private PopupWindow popupWindow;
	private Context mContext;
	private VoiceLineView lineView;
	private SpeechRecognizer mIat;
	private ImageView recordImg;
	private View popupWindowView;
	private LinearLayout rootView;
	private String[] signArray;
	private String msg;
	private boolean cancelFlag;
	private int statusheight;
	/**
	 * statusheight starts at 0 and gets 40dp added in the constructor, so it is the smallest top
	 * the drag handle lets the panel reach.
	 */
	private int screenHeight;
	// 引擎类型
	private String mEngineType = null;
	private int ret = 0;
	private float last_x;
	private float last_y;
	private SignCallBack callBack;

	/**
	 * Dismissing runs the OnDismissListener, which calls cancel on any remaining callback and
	 * releases the recognizer.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public void showDelBtn() {
		this.popupWindowView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
	}

	public interface SignCallBack {
		void callBack(String text,int mode);
		void cancel();
	}

	/**
	 * An empty or null msg becomes "", so the edit text always starts with a string and the cursor
	 * is placed after it.
	 */
	public SignEditWindow(Context mContext, String msg,
			String[] signArray,boolean flag) {
		super();
		this.mContext = mContext;
		if (TextUtils.isEmpty(msg)) {
			this.msg = "";
		} else {
			this.msg = msg;
		}
		this.signArray = signArray;
		this.cancelFlag = flag;
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		initView();
		statusheight += DisplayUtil.convertDIP2PX(40);
		screenHeight = MyApplication.getDispalyMetrics().heightPixels;
		// This fires on every dismissal. The two buttons call destory first, which nulls callBack,
		// so cancel is not delivered a second time from here.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (callBack != null) {
					callBack.cancel();
				}
				destory();
			}
		});
	}

	private void initView() {
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.oa_sign_edit_window, null);
		popupWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// A background drawable lets the focusable popup close on an outside touch or the back
		// key, which also routes through the dismiss listener.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		rootView = (LinearLayout) popupWindowView.findViewById(R.id.parentPanel);
		mResultEditText = (EditText) popupWindowView
				.findViewById(R.id.custom_bar);
		mResultEditText.setTypeface(MyApplication.getFontFace());
		mResultEditText.setText(msg);
		mResultEditText.setSelection(mResultEditText.getText().length());

		recordImg = (ImageView) popupWindowView.findViewById(R.id.record);
		// With no preset phrases the title is hidden. Otherwise tapping it opens a list, and the
		// chosen phrase is appended at the end of the text.
		if (signArray != null && signArray.length != 0) {
			popupWindowView.findViewById(R.id.title).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							new TwDialogBuilder(mContext)
									.setTitle(R.string.word_reminder)
									.setItems(signArray,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													mResultEditText.setText(mResultEditText
															.getText()
															.toString()
															+ signArray[which]);
													mResultEditText
															.setSelection(mResultEditText
																	.getText()
																	.length());
												}
											}).create().show();
						}
					});
		} else {
			popupWindowView.findViewById(R.id.title).setVisibility(View.GONE);
		}
		popupWindowView.findViewById(R.id.delete_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mResultEditText.setText("");
					}
				});
		lineView = (VoiceLineView) popupWindowView.findViewById(R.id.line);
		popupWindowView.findViewById(R.id.button1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed text is delivered with mode 0 before destory clears
						// callBack. Reversing these steps would lose the result.
						if (callBack != null) 
							callBack.callBack(mResultEditText.getText()
									.toString().trim(), 0);
						destory();
						popupWindow.dismiss();
					}
				});
		popupWindowView.findViewById(R.id.button2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When cancelFlag is set, the cancel button still delivers the current
						// text before calling cancel. Without the flag it only cancels.
						if (callBack != null && cancelFlag) {
							callBack.callBack(mResultEditText.getText()
								.toString().trim(), 0);
							callBack.cancel();
						}else if (callBack != null) {
							callBack.cancel();
						}
						destory();
						popupWindow.dismiss();
					}
				});
		recordImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidesoftinput();
				// A running line view means dictation is active, so this tap stops it.
				if (lineView.isViewAlive()) {
					stopRecognizer();
				} else {
					// The first tap only creates the recognizer and returns. mInitListener then
					// calls performClick, which re-enters here with mIat set and goes on to the
					// network check and startListening.
					if (mIat == null) {
						mIat = SpeechRecognizer.createRecognizer(mContext,
								mInitListener);
						return;
					} else if (!Utils.isNetworkAvailable(mContext)) {
						showTip(mContext.getString(R.string.oa_check_network));
						return;
					} else {
						ret = mIat.startListening(mRecognizerListener);
						// The wave view is shown and started only when startListening returns
						// SUCCESS. This keeps stopRecognizer, which needs mIat, tied to a started
						// session.
						if (ret != ErrorCode.SUCCESS) {
							showTip(mContext.getString(R.string.oa_fail_reg));
						} else {
							lineView.setVisibility(View.VISIBLE);
							lineView.start();
						}
					}
				}
			}
		});
		lineView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lineView.isViewAlive()) {
					stopRecognizer();
				} 
			}
		});
		popupWindowView.findViewById(R.id.moveBtn).setOnTouchListener(
						new OnTouchListener() {
							@SuppressWarnings("deprecation")
							@Override
							public boolean onTouch(View view, MotionEvent event) {
								// Dragging the handle moves only the panel's vertical position.
								// Its left and right edges are reused, and backgrounds go
								// transparent while the finger is down.
								switch (event.getAction() & MotionEvent.ACTION_MASK) {
								case MotionEvent.ACTION_DOWN: 
									last_x = event.getRawX();
									last_y = event.getRawY();
									rootView.setBackgroundColor(Color.TRANSPARENT);
									mResultEditText.setBackgroundColor(Color.TRANSPARENT);
									popupWindowView.findViewById(
											R.id.button1).setBackgroundColor(Color.TRANSPARENT);
									popupWindowView.findViewById(
											R.id.button2).setBackgroundColor(Color.TRANSPARENT);
									break;
								case MotionEvent.ACTION_MOVE: 


									float dy = event.getRawY() - last_y;

									float top = rootView.getTop() + dy;
									float bottom = rootView.getBottom() + dy;
									// For example, with screenHeight 1920 and a panel 600 high,
									// tops below statusheight or above 1620 are refused. last_y is
									// not updated then, so dy keeps growing from the last accepted
									// point.
									if (top < statusheight || top > (screenHeight - rootView.getHeight() / 2)) {
										// 超出可拖动范围，不移动
									} else {
										int mleft = rootView.getLeft();
										int mright = rootView.getRight();
										rootView.layout(mleft, (int) top, mright, (int) bottom);
										last_x = (int) event.getRawX();
										last_y = (int) event.getRawY();
									}

									break;
								 case MotionEvent.ACTION_CANCEL:
								 case MotionEvent.ACTION_UP:
									 // Both UP and CANCEL restore the backgrounds, so an
									 // interrupted drag does not leave the panel transparent.
									 rootView.setBackgroundColor(Color.WHITE);
									 mResultEditText.setBackgroundResource(R.drawable.oa_r_edittext_bg);
									 popupWindowView.findViewById(
												R.id.button1).setBackgroundResource(R.drawable.oa_btn_yellow);
									 popupWindowView.findViewById(
												R.id.button2).setBackgroundResource(R.drawable.oa_btn_yellow);
									break;
								}
								return true;
							}

						});
	}
	/**
	 * This uses the edit text's window token, so the keyboard opened for that field is closed.
	 */
	private void hidesoftinput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mResultEditText.getWindowToken(), 0);
	}

	/**
	 * Stopping ends audio capture, but results already in progress can still arrive in onResult.
	 */
	private void stopRecognizer() {
		mIat.stopListening();
		lineView.stop();
		lineView.setVisibility(View.GONE);
	}

	public SignEditWindow create(SignCallBack callBack) {
		this.callBack = callBack;
		return this;
	}

	public void show() {
		popupWindow.showAtLocation(
				(View) popupWindowView.findViewById(R.id.parentPanel), Gravity.CENTER,
				0, 0);
	}

	/**
	 * This can run twice on a button press (the click, then onDismiss). The null check makes the
	 * second run skip the release. Nulling mIat makes the next record tap create a new recognizer.
	 */
	public void destory() {
		callBack = null;
		hidesoftinput();
		if (null != mIat) {
			// 退出时释放连接
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {

			// On failure mIat is cleared, so the next record tap tries to create the recognizer
			// again instead of using a broken one.
			if (code != ErrorCode.SUCCESS) {
				showTip(mContext.getString(R.string.oa_fail_voice_init));
				mIat = null;
			} else {
				setParam();
				recordImg.performClick();
			}
		}
	};

	private void showTip(String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip(mContext.getString(R.string.oa_speak_begin));
		}

		@Override
		public void onError(SpeechError error) {
			// An error also hides and stops the wave view, so the next tap on the record image
			// starts a fresh session.
			showTip(error.getPlainDescription(true));
			stopRecognizer();
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			stopRecognizer();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result chunk is appended as it arrives, whether or not isLast is set, and the
			// cursor is kept at the end.
			String text = JsonParser.parseIatResult(results.getResultString());
			mResultEditText.setText(mResultEditText.getText().toString() + text);
			mResultEditText.setSelection(mResultEditText.getText().length());
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			double db = 0;
			// Volume is mapped to a log scale: volume 10 gives 30, and 100 gives 60. Values of 0
			// or 1 stay 0, so log10 never sees zero.
			if (volume > 1) {
				db = 30 * Math.log10(volume);
			}
			lineView.setVolume((int) db);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		// VAD_BOS and VAD_EOS set the silence limits, in milliseconds, before and after speech.
		// Reaching the end limit triggers onEndOfSpeech.
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recorded audio of each session is written to this wav path under FileUtil's base
		// directory.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				FileUtil.getBasePath() + "/msc/iat.wav");
	}
}
