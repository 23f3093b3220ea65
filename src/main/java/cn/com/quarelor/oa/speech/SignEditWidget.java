/*
 * Shows a non-cancelable dialog for editing a text, which the user can type, extend with phrases
 * picked from signArray, or extend by dictating through the iFlytek speech recognizer. The caller
 * constructs the widget, then calls create to register a SignCallBack and get the Dialog to show.
 * The record button creates the recognizer lazily on the first tap. The init listener then sets
 * parameters and clicks the button again to start listening, and results are appended to the edit
 * text while VoiceLineView shows the volume. Confirm, cancel and delete all release the recognizer
 * and dismiss the dialog, but they report differently through the callback.
 */
package cn.com.quarelor.oa.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class SignEditWidget {
	private final Dialog mD;
	private EditText mResultEditText;
	private Context mContext;
	private ImageView recordImg;

	private Toast mToast;
	// 语音听写对象
	private SpeechRecognizer mIat;
	private String mEngineType = null;
	private VoiceLineView lineView;

	/**
	 * When true, the cancel button reports the current text with opt 0 and then calls cancel().
	 * When false, it reports nothing.
	 */
	private boolean cancelFlag;
	private String msg;
	private String[] signArray;

	public void dismiss() {
		mD.dismiss();
	}

	/**
	 * The delete handler reports an empty string with opt 1.
	 */
	public void showDelBtn() {
		mD.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
	}

	public SignEditWidget(Context mContext, String msg, String[] signArray, boolean cancelFlag) {
		this.mContext = mContext;
		this.msg = msg;
		this.signArray = signArray;
		mD = new Dialog(mContext, R.style.oa_IgDialog);
		mD.setContentView(R.layout.oa_sign_edit_dialog);
		// The back key will not close the dialog, so closing goes through the button handlers,
		// which also run destory, or through dismiss().
		mD.setCancelable(false);
		// A single Toast is reused by showTip, so a new tip replaces the text of the previous one.
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		this.cancelFlag = cancelFlag;
		initView();
	}

	private void initView() {

		mResultEditText = (EditText) mD.findViewById(R.id.custom_bar);
		mResultEditText.setText(msg);
		// Puts the caret at the end so typing continues after the existing text.
		mResultEditText.setSelection(mResultEditText.getText().length());
		// 获取录音按钮，并设置事件
		recordImg = (ImageView) mD.findViewById(R.id.record);
		// The title row doubles as the phrase picker and is hidden when there are no phrases.
		if (signArray == null || signArray.length == 0) {
			mD.findViewById(R.id.title).setVisibility(View.GONE);
		} else {
			mD.findViewById(R.id.title).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new TwDialogBuilder(mContext).setTitle(R.string.word_reminder)
							.setItems(signArray, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Appends the chosen phrase at the end, e.g. text "ab" plus
									// item "c" gives "abc".
									mResultEditText.setText(mResultEditText.getText().toString() + signArray[which]);
									mResultEditText.setSelection(mResultEditText.getText().length());
								}
							}).create().show();
				}
			});
		}
		mD.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callBack != null) {
					// opt 1 marks deletion and always carries an empty text, while confirm and
					// cancel send opt 0.
					callBack.callBack("", 1);
				}
				destory();
				mD.dismiss();
			}
		});
		lineView = (VoiceLineView) mD.findViewById(R.id.line);
		mD.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.callBack(mResultEditText.getText().toString(), 0);
				}
				destory();
				mD.dismiss();
			}
		});
		mD.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null && cancelFlag) {
					callBack.callBack(mResultEditText.getText().toString(), 0);
					callBack.cancel();
				}
				destory();
				mD.dismiss();
			}
		});
		recordImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidesoftinput();
				// An alive wave view means dictation is running, so tapping the button again stops
				// it.
				if (lineView.isViewAlive()) {
					stopRecognizer();
				} else {
					if (mIat == null) {
						// The first tap only creates the recognizer and returns. Listening starts
						// when onInit succeeds and calls performClick, which re-enters this
						// handler with mIat set.
						mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
						return;
					} else {
						if (!Utils.isNetworkAvailable(mContext)) {
							showTip(mContext.getString(R.string.oa_check_network));
							return;
						}
						ret = mIat.startListening(mRecognizerListener);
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
		// Tapping the wave view also ends dictation.
		lineView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lineView.isViewAlive()) {
					stopRecognizer();
				}
			}
		});
	}

	private void hidesoftinput() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mResultEditText.getWindowToken(), 0); // 强制隐藏键盘
	}

	private void stopRecognizer() {
		mIat.stopListening();
		lineView.stop();
		lineView.setVisibility(View.GONE);
	}

	private int ret = 0;

	/**
	 * Must be called before the user presses a button, because while callBack is null the handlers
	 * close the dialog without reporting.
	 */
	public Dialog create(SignCallBack callBack) {
		this.callBack = callBack;
		return mD;
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {

			// Maps volume to a log scale, e.g. 10 gives 30 and 100 gives 60, while any volume of 1
			// or less gives 0.
			double volumevalue = Double.valueOf(volume);
			double y = 0.0D;
			if (volumevalue > 1.0D) {
				y = 30.0D * Math.log10(volumevalue);
			}
			lineView.setVolume((int) y);
		}

		// Every result segment is appended regardless of isLast, so the pieces of one session
		// accumulate in order.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			mResultEditText.setText(mResultEditText.getText().toString() + text);
			mResultEditText.setSelection(mResultEditText.getText().length());
		}

		// Hides the wave view as soon as speech input ends.
		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			stopRecognizer();
		}

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showTip(mContext.getString(R.string.oa_speak_begin));
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
			stopRecognizer();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				showTip(mContext.getString(R.string.oa_fail_voice_init));
				// Resetting to null makes the next record tap call createRecognizer again.
				mIat = null;
			} else {
				setParam();
				// Re-enters the record click handler, now with mIat set, to start listening.
				recordImg.performClick();
			}
		}
	};

	private SignCallBack callBack;

	private void showTip(final String str) {
		// Empty or null messages are skipped.
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}

	/**
	 * 关闭对象，释放资源
	 */
	public void destory() {
		hidesoftinput();
		// The recognizer exists only after the first record tap, hence the null check.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
	}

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
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
		// 设置音频保存路径，保存音频格式为wav
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtil.getBasePath() + "/msc/iat.wav");
	}

	/**
	 * opt is 0 when the text is confirmed and 1 when it is deleted.
	 */
	public interface SignCallBack {
		void callBack(String msg, int opt);

		void cancel();
	}
}
