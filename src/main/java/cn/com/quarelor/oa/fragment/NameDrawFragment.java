/*
 * Provides a signature pad: a square MagnifiterEditView draws strokes into the ShapesHistory this
 * fragment creates and hands back through getShapesHistory. The action bar offers a clear action
 * with a confirmation dialog, plus verify and submit actions that call saveAction with check
 * values "1" and "0". saveAction renders the history to a PNG file, posts it with the check value,
 * and turns the response code into a toast. The other listener callbacks do nothing or return
 * fixed values, such as a scale of 1 and a null rect.
 */
package cn.com.quarelor.oa.fragment;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.MagnifiterEditView;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NameDrawFragment extends BaseFragment implements MagnifiterListener {

	private ShapesHistory history;
	private MagnifiterEditView drawView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView, so the history exists when the draw view asks for it
		// through getShapesHistory.
		history = new ShapesHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public void performAction(View view) {
				backClick();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return "签名";
			}
		});
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				// The pad is cleared only after the user confirms; cancel closes the dialog with
				// no action.
				new TwDialogBuilder(getActivity()).setTitle(R.string.word_tip).setMessage(R.string.word_to_clean).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						drawView.cleanDraw();
					}
				}).setNegativeButton(R.string.oa_cancel, null).create().show();
			}

			@Override
			public String getTitle() {
				return "清空";
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				saveAction("1");
			}

			@Override
			public String getTitle() {
				return "验证";
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public void performAction(View view) {
				saveAction("0");
			}

			@Override
			public String getTitle() {
				return "提交";
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
		View rootView = inflater.inflate(R.layout.word_name_draw, container, false);
		// Makes the pad a square whose side is half the screen width, centered in its parent.
		RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(MyApplication.getDispalyMetrics().widthPixels / 2, MyApplication.getDispalyMetrics().widthPixels / 2);
		lParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		drawView = (MagnifiterEditView) rootView.findViewById(R.id.magnifiter);
		drawView.setLayoutParams(lParam);
		drawView.setShowLine(false);
		// Registers this fragment as the listener that supplies the shared history and the other
		// callbacks.
		drawView.setViewGroup(this);
		return rootView;
	}

	/**
	 * Serializes the strokes to text and only logs the result. Each point becomes ",x,y" with its
	 * coordinates truncated to int, each stroke ends with ",-1,0", and the whole string ends with
	 * ",-1,0,-1,-1"; one stroke of (10.7, 20.2) and (11, 21) gives ",10,20,11,21,-1,0,-1,0,-1,-1".
	 * Every shape must be a SuperLine, or the cast throws.
	 */
	private void saveResult() {
		history.getShapes();
		StringBuilder sb = new StringBuilder();
		for (Shape shape : history.getShapes()) {
			List<LinePointF> points = ((SuperLine) shape).getPoints();
			for (int i = 0; i < points.size(); i++) {
				sb.append("," + (int) points.get(i).x + "," + (int) points.get(i).y);
			}
			sb.append(",-1,0");
		}
		sb.append(",-1,0,-1,-1");
		LogUtil.e("tag", sb.toString());
	}

	private void saveAction(final String type) {
		try {
			// The image is written under a fixed name in the base path, so each save overwrites
			// the previous file.
			File imageFile = new File(TrueManager.getBasePath(), "sign.png");
			// Renders at a 0.5 scale factor; if generation reports false, no request is sent and a
			// failure toast is shown.
			if (DisplayUtil.generateImage(history, .5f, imageFile.getPath())) {
				OkHttpUtils.getInstance().post().url("http://192.168.6.21:8080/api/android/signCheck").addParams("check", type).addFile("img", imageFile.getName(), imageFile).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Code -1 means failure for either action. For verify, codes 0 and 1
							// each show their own result, and a submit with code 0 shows its own
							// message; any other pair shows nothing.
							int code = jsonObject.getInt("code");
							if (code == -1) {
								LogUtil.showToast("失败");
							} else if ("0".equals(type) && code == 0) {
								LogUtil.showToast("上传成功");
							} else if ("1".equals(type) && code == 0) {
								LogUtil.showToast("相似");
							} else if ("1".equals(type) && code == 1) {
								LogUtil.showToast("不相似");
							}
						} catch (JSONException e) {
							LogUtil.showToast("失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						// A transport failure only reaches the base handler, and no toast is shown
						// here.
						super.onFailure(throwable);
					}
				});
			} else {
				LogUtil.showToast("提交失败");
			}
		} catch (Exception e) {
			LogUtil.e("tag", String.valueOf(e));
			LogUtil.showToast("提交失败");
		}
	}

	private void backClick() {
		finish();
	}

	@Override
	public ShapesHistory getShapesHistory() {
		return history;
	}

	@Override
	public void refershReaderView(boolean bgNeedFlag, SuperLine line) {

	}

	@Override
	public void refershUndoRedo() {

	}

	@Override
	public RectF historyRect() {
		return null;
	}

	@Override
	public void moveBiggerView() {

	}

	@Override
	public float getScale() {
		return 1;
	}

	@Override
	public void drawBigger(Canvas mCanvas, RectF drawRect, float scale) {

	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void changeType(boolean flag) {

	}

	@Override
	public void removeCheck(int cmd) {

	}
}
