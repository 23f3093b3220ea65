package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ContentAdapter;
import cn.com.quarelor.oa.adapter.ListRecorddapter;
import cn.com.quarelor.oa.office.OfficeModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.OfficeListWindow;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.RecordPlayerView;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.word.adapter.RecordMoreAdapter;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.shapes.TrueTextShape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuPDFView;
import cn.com.quarelor.word.widget.EditFormView;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.TwRecordDialogBuilder;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Base activity for the document reader: page and edit controls, comments,
 * attachments and recording.
 */
public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener , NativeComponentAddInterf, AttachListener , AttachDataListener{


	private TextView btnMore;
	protected int formPages = 1;
	protected String extension = "";






	private boolean isToAttac = false;

	private static final int PAN_SETTING_ID = 1;
	private static final int PIC_ID = 2;
	private static final int RECORD_ID = 3;
	private static final int EARSE_SETTING_ID = 4;
	private static final int TEXT_SETTING_ID = 5;
	private static final int CLEAN = 6;
	private static final int MARK = 8;
	private static final int FAV = 9;
	private static final int WEBVIEW = 10;
	private static final int READ_MOVE = 16;

	private static final int UPLOAD = 24;
	private static final int DELETE_PAGE = 25;
	public static final int TRUE_SAVE = 26;

	protected static float FACTOR = 5;

	protected LinearLayout attach_container;

	private PopupWindow contentWindow;

	private ImageView backView;
	private Dialog saveDialog;
	private EditWidget editText;
	private EditSignView editTextSign;
	private int editType; // 0：未编辑，1：拷贝，2：移动
	float dx, dy, dyF, dxF;
	private ListView attachlistView;
	private ArrayAdapter<String> commentAdapter;// 个人签批意见
	private WebView webView;
	private ContentAdapter contentAdapter;
	protected Handler handler;
	protected String empListString;
	protected String backNodeList;
	private Dialog attacListdialog;
	protected boolean viewFlag;
	protected int mSort;
	protected String itemId;
	protected String fileName;

	private Dialog deletePageDialog;
	private Dialog textPickDialog;
	private Dialog earsePickDialog;// 橡皮擦类型选择
	private Dialog pickDialogBig;
	private Dialog picPickDialog;
	private Dialog pickDialog;
	protected Dialog opendDialog;
	protected Dialog downLoadDialog;// 下载文件等待
	private Dialog delFavDialog;// 删除收藏
	protected OfficeListWindow officeListWindow;
	protected View officesContainer;
	protected String currentFolder;
	private C.Mode lastMode;
	private RecordPlayerView recordPlayerView;
	private RelativeLayout recordPlayerRl;
	private MoveImageView picImageView;
	private MediaPlayer player;
	protected FileObject fileObj;
	private boolean isFav;
	protected boolean isShowBatch;
	protected String fromType;
	protected String uploadState;
	protected BigerView biggerView;
	private TwRecordDialogBuilder recordBuilder;
	private ListView commentsWindow;
	private Runnable readTimerTask;
	protected String trueform;// 表单内容
	protected TrueFormShape.EditRect editRect;
	protected TrueFormShape.EditRect signEdit;
	protected String trueFormData;
	protected MagnifiterViewGroup magnifiterViewGroup;

	private FrameLayout processView;
	private FrameLayout moveLayout;
	private FrameLayout moveView;
	protected TextView pageTextView;
	protected PopupWindow recordMoreWindow;
	private RecordMoreAdapter recordMoreAdapter;
	protected RecordView recordView;
	private LinearLayout bigView;
	private boolean needFinishForce;
	protected FrameLayout recordLayout;
	protected ReaderViewListener readerView;
	protected RelativeLayout pagerBar;
	protected String isDoEnd;
	protected View currentButton;
	protected JSONObject trueJson;
	protected int taskType;
	private LinearLayout slideBar;
	protected String headText;
	private TrueTextShape signTextShape;
	private PopupWindow mobilePopupWindow;
	private WebView operationWebView;
	private AttachObject selectedAttach;
	private NativeComponent component;

	private String processUrl;
	protected TrueManager trueManager;
	private boolean earsed;
	protected String routeType;
	protected String callHashId;

	private Button isFavBtn;
	private ImageView selectBtn;

	private Button moreButton;

	private View moreLayout;
	private EditFormView formEditText;
	protected PdfFilePopupWindow pdfFileWindow;
	protected int advice_state;
	private Button button1;
	private TextView button2;
	private TextView button3;
	protected int alreadyCopy;
	private TextView buttonMove;
	private LinearLayout topBar;
	private TranslateAnimation popUpAnimation;
	private TranslateAnimation popDownAnimation;
	protected boolean trueFormFlag;

	private String lastStep;
	public String detailInfoJson;
	protected String uploadType;
	protected String[] personalComments;
	private String imagePathAdd;
	private Runnable checkSignTask;
	private boolean showSignFlag;
	protected OfficeModel officeModel;

	private ListRecorddapter attachAdapter;

	private AdapterView.OnItemClickListener commentListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The chosen comment replaces the text, and the caret moves to its end. The list is
			// then removed and the field cleared, so a new list is built next time.
			editText.getEditText().setText(commentAdapter.getItem(position));
			CharSequence text = editText.getEditText().getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			// 移除view
			moveView.removeView(commentsWindow);
			commentsWindow = null;
		}
	};


	protected int currentPageIndex = 0;

	private AdapterView.OnItemClickListener contentListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A page picked from the contents list is shown in read mode.
			if(currentButton.getId() != R.id.read){
					findViewById(R.id.read).performClick();
			}
			readerView.setDisplayedViewIndex(position);
			contentWindow.dismiss();
		}
	};

	private PageChangeListener changeListener = new PageChangeListener() {
		@Override
		public void change(int pageNum) {
			// Only a real page change does anything. The edit and paste popups are closed because
			// they were placed for the old page.
			if(currentPageIndex != pageNum){
				dismissEditWindow();
				dismissPasteWindow();
			currentPageIndex = pageNum;
			// The page label has the form "n/total", and its first part is read as the shown page.
			// An empty label counts as page 0, so any page then refreshes it.
			String str = pageTextView.getText().toString()
					.split("/")[0];
			if(TextUtils.isEmpty(str)){
				str = "0";
			}
			// The home_page button is shown on every page except 1. The layout is requested after
			// 200 ms so the pager bar picks up the new size.
			if(pageNum != 1 && View.GONE == findViewById(R.id.home_page).getVisibility()){
				findViewById(R.id.home_page).setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(pagerBar != null){
							pagerBar.requestLayout();
						}
				}}, 200);
			}
			if(pageNum == 1 && View.VISIBLE == findViewById(R.id.home_page).getVisibility()){
				findViewById(R.id.home_page).setVisibility(View.GONE);
			}
			// The label, attachments and distance display are refreshed only when the shown number
			// differs from pageNum. This also covers the first change after an empty label.
			if(Integer.parseInt(str) != pageNum){
				// Selecting the eraser tab again applies the eraser to the new page.
				if(currentButton.getId() == R.id.earse){
					setTab(R.id.earse);
				}
				pageTextView.setText(pageNum + "/"
						+ readerView.getAdapter().getCount());
				// 附件显示出来
				showAttach(pageNum);
				// Runs 800 ms later. readerView is checked because it may be cleared by then.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(readerView != null){
							readerView.showDistanct();
						}
					}
				}, 800);
			}
			// With a form, page 1 is the form page. Drawing, eraser and undo or redo tools are
			// hidden and keyboard and handwriting input are shown. form_edit is shown only when
			// Constant.MEDIA() is 1.
			if(trueFormFlag && View.VISIBLE == findViewById(R.id.read).getVisibility()){
				if(pageNum == 1){
					findViewById(R.id.normal_edit).setVisibility(View.GONE);
					findViewById(R.id.input_edit).setVisibility(View.GONE);
					findViewById(R.id.zoom_edit).setVisibility(View.GONE);
					findViewById(R.id.input_voice).setVisibility(View.GONE);
					findViewById(R.id.earse).setVisibility(View.GONE);
					findViewById(R.id.shape).setVisibility(View.GONE);
					findViewById(R.id.edit_keyboard).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_hand_write).setVisibility(View.VISIBLE);
					findViewById(R.id.undo).setVisibility(View.GONE);
					findViewById(R.id.redo).setVisibility(View.GONE);
					if(Constant.MEDIA() == 1){
						findViewById(R.id.form_edit).setVisibility(View.VISIBLE);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.slideBar).requestLayout();
							findViewById(R.id.actionBar).requestLayout();
							// Clicking read after the relayout puts the form page back into read
							// mode.
							findViewById(R.id.read).performClick();
					}}, 200);
					
				}else{
					// Other pages get the drawing tools back and hide the form-only buttons.
					findViewById(R.id.normal_edit).setVisibility(View.VISIBLE);
					findViewById(R.id.input_edit).setVisibility(View.VISIBLE);
					findViewById(R.id.zoom_edit).setVisibility(View.VISIBLE);
					findViewById(R.id.earse).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_keyboard).setVisibility(View.GONE);
					findViewById(R.id.edit_hand_write).setVisibility(View.GONE);
					findViewById(R.id.form_edit).setVisibility(View.GONE);
					findViewById(R.id.undo).setVisibility(View.VISIBLE);
					findViewById(R.id.redo).setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.slideBar).requestLayout();
							findViewById(R.id.actionBar).requestLayout();
					}}, 200);
				}
			}
		}
	}};


	protected boolean isHaveSaved = false;

	private TimeDialogBuilder.TimePickCallback timePickCallback = new TimeDialogBuilder.TimePickCallback(){
		@Override
		public void setTime(String time) {
			BaseActivity.this.commentTime = time;
			// The sign text is the name, a separator and the picked time. The separator is a line
			// break when APP_NAME contains "市委" and a space otherwise. combine() runs right after,
			// so the new text is merged at once.
			BaseActivity.this.editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ");
			combine();
		}
	};

	private String commentTime;

	private BroadcastReceiver backRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The forward action passes the chosen ids and chat type, which defaults to 0, to
			// forward(). Any other action received here closes the activity.
			if (intent.getAction().equals("cn.com.quarelor.word.handle_forward")) {
				ArrayList<String> ids = intent.getStringArrayListExtra("ids");
				int type = intent.getIntExtra("chat_type", 0);
				forward(ids,type);
			} else {
				finish();
			}
		}
	};

	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.copy) {
				editType = 1;
				// The tag must be a RectF set on the button by whoever shows the edit window. Its
				// centre becomes the anchor for the paste offset.
				RectF rect = (RectF) v.getTag();
				dxF = rect.centerX();
				dyF = rect.centerY();
				dismissEditWindow();

				ShapesHistory history = readerView.getCurrentShapes();
				// Clear first so shapes from an earlier copy or cut do not carry into this set.
				// Only shapes that are selected and not erased are collected.
				history.clearOperateShape();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) history.addOperateShape(shape);
				}

			} else if (i == R.id.cut) {
				editType = 2;
				RectF rect = (RectF) v.getTag();
				dxF = rect.centerX();
				dyF = rect.centerY();
				dismissEditWindow();

				ShapesHistory history = readerView.getCurrentShapes();
				history.clearOperateShape();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) {
						// Cut hides the shapes at once by marking them erased. They stay in the
						// history so a paste can copy them from there.
						shape.setErased(true);
						history.addOperateShape(shape);
					}
				}

				((MuPDFView) readerView.getDisplayedView())
						.endEditMove();

			} else if (i == R.id.remove) {
				dismissEditWindow();
				ShapesHistory history = readerView.getCurrentShapes();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) {
						shape.setErased(true);
						// Remove also deselects, so these shapes are never collected by a later
						// copy or cut.
						shape.setSelected(false);
					}
				}
				((MuPDFView) readerView.getDisplayedView())
						.endEditMove();
			} else if (i == R.id.paste) {
				dismissPasteWindow();
				RectF rect = (RectF) v.getTag();
				// The paste offset is the paste rect's top-left minus the centre saved at copy or
				// cut time. For example, a centre of (100, 200) and a paste rect at left 150, top
				// 260 move each shape by (50, 60).
				dx = rect.left - dxF;
				dy = rect.top - dyF;

				ShapesHistory history = readerView.getCurrentShapes();

				for (Shape shape : history.getOperateShape()) {
					if (editType == 1) {
						try {
							Shape s = readerView.getCopy(shape, getRealName());
							s.moveTo(dx, dy);
							history.addShape(s);
							((MuPDFView) readerView.getDisplayedView())
									.endEditMove();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (editType == 2) {
						// Reset to 0 so a cut set is pasted only once. A later paste of the same
						// operate shapes matches neither branch and adds nothing.
						editType = 0;// 只移动一次
						try {
							// The original is un-erased just long enough for getCopy to copy it,
							// then erased again. Only the moved copy stays visible.
							shape.setErased(false);
							Shape s = readerView.getCopy(shape, getRealName());
							s.moveTo(dx, dy);
							history.addShape(s);
							shape.setErased(true);
							((MuPDFView) readerView.getDisplayedView())
									.endEditMove();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	};

	private View.OnClickListener pageBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// combine() runs before every page bar action, including add_new, so the current
			// page's input is merged before the view changes.
			combine();
			if (v.getId() == R.id.add_new) {
				addNewFile();
			} else if (v.getId() == R.id.page_left) {
				readerView.moveToPrevious();
			} else if (v.getId() == R.id.page_right) {
				readerView.moveToNext();
			}
		}
	};



}
