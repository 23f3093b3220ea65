/*
 * Runs a document reading and annotation screen whose subclasses load the document through the
 * abstract prepare. onCreate reads the intent and the per-call handler map named by callHashId,
 * builds the bars and a hidden script WebView, and creates the reader, whose page changes, edit
 * requests and form callbacks come back through the listener interfaces. Tab clicks go through
 * onClick, which commits any floating text or image with combine, switches the reader mode and
 * calls setTab; the int tags setTab puts on the shared buttons decide what onToolBarClick does.
 * Shapes, form components and attachments for every page live in one ShapeCache that ToolBox holds
 * under getHashId, and the checks, the temp save and the uploads all read that cache. Submitting
 * runs checkForms and warningMsg, then toSubmit either posts through postUploadInfo or hands off
 * to the next-handler picker.
 */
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
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.Toast;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.model.RecordModel;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;
import cn.com.quarelor.word.widget.TwPopupWindowBuilder;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.MuFlipReaderView;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.widget.WaterMarkWidget;
import com.zhy.http.okhttp.OkHttpUtils;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.models.ContentModel;
import cn.com.quarelor.oa.widgets.SimpleListViewPopupWindow;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.shapes.MoveImage;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import org.apache.cordova.core.VideoRecordActivity;
import org.json.JSONException;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.tools.TextTool;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import cn.com.quarelor.oa.activity.CameraActivity;
import cn.com.quarelor.oa.tools.AudioServiceActivityLeak;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.TextShape;
import java.io.FileOutputStream;
import org.apache.cordova.core.VideoActivity;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import cn.com.quarelor.oa.speech.SignEditWindow;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import cn.com.quarelor.oa.adapter.AttachPopAdapter;
import cn.com.quarelor.oa.fragment.ShowImageFragment;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.word.util.AttachDowner;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import cn.com.quarelor.oa.models.TaskModel;
import org.apache.cordova.core.OffLineDataUtil;
import android.util.DisplayMetrics;
import android.widget.EditText;
import cn.com.quarelor.oa.activity.ImageViewActivity;
import cn.com.quarelor.word.shapes.SignDrawShape;
import java.io.Serializable;
import cn.com.quarelor.oa.office.OfficeEvent;
import cn.com.quarelor.word.shapes.SignTextShape;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.io.StringWriter;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

/**
 * Base activity for the document reader: page and edit controls, comments,
 * attachments and recording.
  *
 * Abstract base screen for reading and annotating a document. It wires the shared toolbars, the
 * page contents popup, the temporary save and a hidden WebView, and it receives its own button
 * clicks and the attach and combine callbacks.
 
 *
 * Shared base for the document screens: switches the reader between viewing, drawing, form, zoom
 * and sign modes from the toolbar buttons, and commits the floating text or image editor to the
 * page.
 
 *
 * Base screen for the document editor. It switches the bottom buttons per tab and turns picker,
 * camera and video results into shapes, attachments or form media. Buttons carry an int tag next
 * to their icon and text, so any change here must keep those tags in step.
 
 *
 * Abstract base for the document editing screens. It holds the form routing state, the top, side
 * and bottom bars, the comment editing widgets and the save and submit flow.
 
 *
 * Base screen for editing a document: checks required form fields, holds the attachment bar
 * (picture, recording, video) with its per-type counters, and lists, downloads and plays
 * attachments.
 
 */
public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener , NativeComponentAddInterf, AttachListener , AttachDataListener{


	/**
	 * Handed to addMoreListener once in initView. setTab hides it on every tab change and shows it
	 * again only on the pen and shape tabs of a mode 9 or 10 file.
	 */
	private TextView btnMore;

	/**正文页数**/
	protected int formPages = 1;
	protected String extension = "";






	/**
	 * Raised by takeVideo before the recorder starts and lowered once the recorded video becomes
	 * an attachment. While it is raised, onStop will not finish the screen, so leaving for the
	 * recorder does not close the document behind it.
	 */
	private boolean isToAttac = false;

	/**
	 * Int tags that setTab, initView and showSaveBtn place on the shared toolbar buttons and that
	 * onToolBarClick switches on. A tag that matches no case falls to default, so the click only
	 * commits the editor. The submit case in that switch is written as the literal 10, the same
	 * value as WEBVIEW, and setTab tags button3 with 10 for mode 4 files.
	 */
	private static final int PAN_SETTING_ID = 1;
	private static final int PIC_ID = 2;
	private static final int RECORD_ID = 3;
	private static final int EARSE_SETTING_ID = 4;
	private static final int TEXT_SETTING_ID = 5;
	private static final int CLEAN = 6;
	private static final int MARK = 8;
	private static final int FAV = 9;
	private static final int WEBVIEW = 10;
	/**
	 * Tag of the move button on the read tab; each click toggles rectangle-select move mode on or
	 * off.
	 */
	private static final int READ_MOVE = 16;

	/**
	 * Tag of button3 for files not in mode 4; a click validates the form and then offers save or
	 * submit.
	 */
	private static final int UPLOAD = 24;
	private static final int DELETE_PAGE = 25;
	/**
	 * Tag of the save button that replaces submit for mode 9 and 10 files; onToolBarClick routes
	 * it to saveTrue.
	 */
	public static final int TRUE_SAVE = 26;

	/**
	 * Height multiplier in initMagnifiter: the magnified view is heightLen times this value high,
	 * and the draw height reserved under the page grows with it. It is separate from Shape.FACTOR,
	 * which onCreate sets from the screen size.
	 */
	protected static float FACTOR = 5;

	/**
	 * Attachment summary bar; a tap opens the attachment list dialog through
	 * attachContainerListener. onDestroy sets it to null.
	 */
	protected LinearLayout attach_container;

	/**
	 * Page contents popup. A new one is built on each click of the page label, and contentListener
	 * dismisses it after a jump.
	 */
	private PopupWindow contentWindow;

	private ImageView backView;
	/**
	 * Progress dialog for the save on back. While it is showing, a further back press returns at
	 * once, so only one save runs at a time.
	 */
	private Dialog saveDialog;
	/**
	 * Floating text editor placed over the page. Its tag holds the text's page-space x and y as a
	 * float pair, which combine reads back to place the committed text.
	 */
	private EditWidget editText;
	/**
	 * Name and time line shown beside the floating editor. Its tag holds a float pair in page
	 * units, which combine reads only when the user has dragged the line.
	 */
	private EditSignView editTextSign;
	/**
	 * Set by the copy and cut buttons and read by paste. showPasteWindow shows nothing while it is
	 * 0, and a move paste sets it back to 0, so a cut can be pasted once while a copy can be
	 * pasted many times.
	 */
	private int editType; // 0：未编辑，1：拷贝，2：移动
	/**
	 * dxF and dyF hold the centre of the selection when copy or cut is pressed; dx and dy hold the
	 * paste offset, the tap point minus that centre. Example: a selection centred at (100, 50)
	 * pasted at (180, 90) moves the shapes by (80, 40).
	 */
	float dx, dy, dyF, dxF;
	private ListView attachlistView;
	/**
	 * Built from personalComments the first time the text editor opens with a non-empty list, then
	 * reused, so later changes to personalComments do not reach it.
	 */
	private ArrayAdapter<String> commentAdapter;// 个人签批意见
	/**
	 * Hidden WebView created in initView with this activity exposed to scripts as AOS. The form
	 * URL formatting, verification and value scripts run in it, and onDestroy runs its disconnect
	 * script before destroying it.
	 */
	private WebView webView;
	private ContentAdapter contentAdapter;
	/**
	 * Main-thread handler, created only after the storage check in onCreate passes. It runs the
	 * delayed layout passes, the delayed text commit and the read countdown; onDestroy removes the
	 * countdown and check tasks and sets it to null.
	 */
	protected Handler handler;
	protected String empListString;

	//可回退节点
	protected String backNodeList;

	/**
	 * 附件列表对话框
	 */
	private Dialog attacListdialog;
	/**
	 * When true and there are no office files, showBar toggles only the bottom page bar instead of
	 * the top, side and bottom bars together.
	 */
	protected boolean viewFlag;
	protected int mSort;
	/**
	 * Read from the itemid extra; when non-empty it becomes the attachment folder for files that
	 * are not in mode 4.
	 */
	protected String itemId;
	/**
	 * Last path segment of the document, set by setFileName and returned to the form-check page
	 * through getFileName. onCreate starts it empty.
	 */
	protected String fileName;

	/**
	 * Confirms deleting the displayed page. It is shown from the delete tag, and by undo when the
	 * reader reports that the step needs this confirmation.
	 */
	private Dialog deletePageDialog;
	/**
	 * The pick dialogs below are created on first use and reused; clearDialogs dismisses each one
	 * that exists and drops the reference.
	 */
	private Dialog textPickDialog;
	private Dialog earsePickDialog;// 橡皮擦类型选择
	private Dialog pickDialogBig;
	private Dialog picPickDialog;
	private Dialog pickDialog;
	/**
	 * Shared busy dialog for sending, favourite, recycle and media upload, and for loading an
	 * operation page. clearDialogs sets it to null in onDestroy.
	 */
	protected Dialog opendDialog;
	protected Dialog downLoadDialog;// 下载文件等待
	private Dialog delFavDialog;// 删除收藏
	/**
	 * Searched by file path when an office edit event arrives, to find the attachment whose file
	 * changed.
	 */
	protected OfficeListWindow officeListWindow;
	/**
	 * Office files row, shown and hidden by showBar together with the top bar when the office
	 * model has files.
	 */
	protected View officesContainer;

	// 用于记录当前文件所在文件夹
	/**
	 * 当前附件的储存目录
	 */
	protected String currentFolder;
	/**
	 * Reader mode saved when the select button turns selection on, and restored when it turns
	 * selection off.
	 */
	private C.Mode lastMode;
	private RecordPlayerView recordPlayerView;
	private RelativeLayout recordPlayerRl;
	private MoveImageView picImageView;
	/**
	 * Plays recordings placed on the page. The completion listener set in initData stops playback
	 * through recordListener; onDestroy stops it if it is playing and releases it.
	 */
	private MediaPlayer player;

	// 文件对象
	protected FileObject fileObj;
	/**
	 * Current favourite state, read from the handler map in onCreate. It flips only when the
	 * server reply matches the code expected for the change that was requested.
	 */
	private boolean isFav;
	/**
	 * In batch mode toSubmit always goes to the next-handler picker, even for a handler whose
	 * isMaster is 0.
	 */
	protected boolean isShowBatch;
	/**
	 * Read from the fromType extra and passed on to the picker. After a successful post, the value
	 * meet opens a bundled page in WebActivity instead of deleting the local files and refreshing
	 * the lists.
	 */
	protected String fromType;

	/**
	 * 流程读写状态
	 */
	protected String uploadState;
	/**
	 * Magnifier rectangle over the page. initMagnifiter builds a new one each time and removes the
	 * previous one from moveLayout first, so at most one is attached.
	 */
	protected BigerView biggerView;
	/**
	 * Playback dialog builder, created on the first play and given the new duration and player on
	 * each later play.
	 */
	private TwRecordDialogBuilder recordBuilder;
	/**
	 * List of common comments shown under the text editor. At most one exists: it is removed on a
	 * pick, in combine, and before a new one is added.
	 */
	private ListView commentsWindow;
	/**
	 * Countdown runnable built by beginCheck and cancelled by removeCheck and onDestroy.
	 */
	private Runnable readTimerTask;
	protected String trueform;// 表单内容

	//正在操作的表单元素
	protected TrueFormShape.EditRect editRect;

	//已点击了签章按钮
	protected TrueFormShape.EditRect signEdit;
	protected String trueFormData;
	/**
	 * Shows the magnified strokes. The reader, the current page's shapes and the rects of the
	 * field being signed are handed to it, and undo and redo on the big buttons are mirrored into
	 * it.
	 */
	protected MagnifiterViewGroup magnifiterViewGroup;

	// 进度条
	private FrameLayout processView;
	/**
	 * Container the magnifier rectangle is added to and removed from.
	 */
	private FrameLayout moveLayout;
	/**
	 * Container for the common-comments list, which is positioned inside it by translation.
	 */
	private FrameLayout moveView;
	/**
	 * Shows current/total. The change listener parses the part before the slash, so the label must
	 * keep that form.
	 */
	protected TextView pageTextView;
	/**
	 * Play, delete and cancel menu for a recording widget; recordMoreItemListener dispatches its
	 * items.
	 */
	protected PopupWindow recordMoreWindow;
	private RecordMoreAdapter recordMoreAdapter;

	/**
	 * 录音View
	 */
	protected RecordView recordView;
	/**
	 * Magnifier control bar with left, right, enter, finish and pen-eraser toggle buttons. It
	 * slides in on the zoom tab and when a form field is signed by hand.
	 */
	private LinearLayout bigView;
	/**
	 * onStop finishes the screen only while this is true and the file title equals the handle-file
	 * string. Opening the message centre, the next-handler picker or the read-only view clears it.
	 */
	private boolean needFinishForce;

	/**
	 * 录音图层
	 */
	protected FrameLayout recordLayout;

	/**
	 * 正文view
	 */
	protected ReaderViewListener readerView;

	//----------底部菜单实现
	protected RelativeLayout pagerBar;

	//是否是"结束"
	protected String isDoEnd;

	/**
	 * 当前按钮
	 */
	protected View currentButton;
	/**
	 * Form JSON handed to the shape parser for every page and to each upload, and passed to the
	 * picker through a static field.
	 */
	protected JSONObject trueJson;
	/**
	 * Changes the contents list labels: 8 and 9 label the first segment as an attachment, and 8,
	 * 9, 2 and 10 blank the title after the first entry of a segment.
	 */
	protected int taskType;
	private LinearLayout slideBar;
	/**
	 * Text returned by request 3024, drawn near the top of the page as a text shape.
	 */
	protected String headText;
	/**
	 * Passed to the temp-save serializer in tempSave.
	 */
	private TrueTextShape signTextShape;
	/**
	 * Attachment type picker with picture, recording and video. onClick and showBar close it first
	 * when it is showing.
	 */
	private PopupWindow mobilePopupWindow;
	/**
	 * Page view inside the process frame, used for web: form fields and the process panel. Scripts
	 * there reach JavascriptObject as AOS; onDestroy destroys it.
	 */
	private WebView operationWebView;

	/**
	 * 当前选中的附件
	 */
	private AttachObject selectedAttach;
	/**
	 * Form component whose formatting, verification or value script is running. The script's
	 * getters read this field, so a second request started before the first returns makes them
	 * read the newer component.
	 */
	private NativeComponent component;

	/**
	 * Address opened by the view-process button; setProcessUrl also decides from it whether that
	 * button is shown.
	 */
	private String processUrl;
	protected TrueManager trueManager;
	/**
	 * Raised when the eraser tab is chosen. The next tab change redraws every page once and lowers
	 * it.
	 */
	private boolean earsed;

	//路由类型
	protected String routeType;
	/**
	 * Key for MyApplication.getCurrentHandler, whose string map supplies the user, instance, node,
	 * form and flow ids and the flags read throughout this class.
	 */
	protected String callHashId;

	private Button isFavBtn;
	private ImageView selectBtn;

	/**
	 * Toggles the extra slide bar row and switches its own caption between the expand and collapse
	 * labels, based on the row's visibility before the click.
	 */
	private Button moreButton;

	private View moreLayout;
	private EditFormView formEditText;
	/**
	 * When present with a split PDF, hasContent stamps each newly parsed page through it.
	 */
	protected PdfFilePopupWindow pdfFileWindow;
	protected int advice_state;
	/**
	 * button1, button2, button3 and buttonMove are shared: setTab rewrites their visibility, icon,
	 * text and int tag on each tab change, and onToolBarClick acts only on the tag.
	 */
	private Button button1;
	private TextView button2;
	private TextView button3;
	/**
	 * Number of leading pages that the contents list labels as the form, numbered from 1.
	 */
	protected int alreadyCopy;
	private TextView buttonMove;

	//----------顶部菜单实现
	// 顶部工具栏
	private LinearLayout topBar;
	/**
	 * Built once on first use from topBar's top position and then reused, so a later change of
	 * that position does not reach them.
	 */
	private TranslateAnimation popUpAnimation;
	private TranslateAnimation popDownAnimation;

	/**
	 * 表单是否由真表单生成
	 */
	protected boolean trueFormFlag;

	/**
	 * Compared only with "1". A last step always goes to selecting the next handler.
	 */
	// 是否最后一步
	private String lastStep;

	//表单--------------------------
	public String detailInfoJson;

	/**
	 * 附件类型
	 */
	protected String uploadType;
	/**
	 * Common comments offered in the editor list and the sign window; null or empty shows no list.
	 */
	protected String[] personalComments;
	/**
	 * Path of the last picked or captured image. addInitMoveImage turns it into an attachment and
	 * then clears it.
	 */
	private String imagePathAdd;

	// 检测签章
	private Runnable checkSignTask;
	/**
	 * True only while the sign tab is active; onResume pushes it to ToolBox.
	 */
	private boolean showSignFlag = false;
	protected OfficeModel officeModel;

	/**
	 * Adapter of the attachment list dialog, rebuilt each time the list opens.
	 */
	private ListRecorddapter attachAdapter;

	/**
	 * Puts the picked comment into the editor with the cursor at the end, then removes the list,
	 * so one pick always closes it.
	 */
	private AdapterView.OnItemClickListener commentListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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


	/**
	 * 1-based number of the page the reader last reported. showEditDialog reads the page cache at
	 * this value minus one.
	 */
	protected int currentPageIndex = 0;

	/**
	 * Switches to the read tab first when another tab is active, so no drawing mode survives the
	 * jump; list positions are 0-based page indexes.
	 */
	private AdapterView.OnItemClickListener contentListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(currentButton.getId() != R.id.read){
					findViewById(R.id.read).performClick();
			}
			readerView.setDisplayedViewIndex(position);
			contentWindow.dismiss();
		}
	};

	/**
	 * Reacts to the page number the reader reports, which is 1-based.
	 */
	private PageChangeListener changeListener = new PageChangeListener() {
		@Override
		public void change(int pageNum) {
			// Only a real change of page closes the edit and paste bars and updates the state; a
			// repeated report for the same page does nothing.
			if(currentPageIndex != pageNum){
				dismissEditWindow();
				dismissPasteWindow();
			currentPageIndex = pageNum;
			// The number shown so far is the label text before the slash. An empty label counts as
			// 0, so the first report always refreshes.
			String str = pageTextView.getText().toString()
					.split("/")[0];
			if(TextUtils.isEmpty(str)){
				str = "0";
			}
			// The home button appears on every page but 1. The page bar lays out again 200 ms
			// later so it makes room for the button.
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
			// Example: label 3/10 and page 4 updates the label to 4/10, shows page 4's attachments
			// and, on the eraser tab, recomputes whether page 4 may be deleted.
			if(Integer.parseInt(str) != pageNum){
				if(currentButton.getId() == R.id.earse){
					setTab(R.id.earse);
				}
				pageTextView.setText(pageNum + "/"
						+ readerView.getAdapter().getCount());
				// 附件显示出来
				showAttach(pageNum);
				// Runs 800 ms later and only if the reader still exists.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(readerView != null){
							readerView.showDistanct();
						}
					}
				}, 800);
			}
			// For true-form documents with the read button shown, page 1 offers only keyboard and
			// handwriting form entry, and other pages offer the drawing tools with undo and redo.
			// The bars lay out again 200 ms later, and on page 1 the read tab is clicked at that
			// point.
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
					// The form media button shows only when MEDIA is configured as 1.
					if(Constant.MEDIA() == 1){
						findViewById(R.id.form_edit).setVisibility(View.VISIBLE);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.slideBar).requestLayout();
							findViewById(R.id.actionBar).requestLayout();
							findViewById(R.id.read).performClick();
					}}, 200);
					
				}else{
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

	/**
	 * 是否正在保存
	 */
	protected boolean isHaveSaved = false;

	/**
	 * After the date picker closes, the chosen time becomes commentTime, the sign line is rebuilt
	 * with it and the text is committed at once.
	 */
	private TimeDialogBuilder.TimePickCallback timePickCallback = new TimeDialogBuilder.TimePickCallback(){
		@Override
		public void setTime(String time) {
			BaseActivity.this.commentTime = time;
			// The name and time go on two lines when the configured APP_NAME contains the marker
			// text, otherwise on one line with a space. Every sign line in this class is built by
			// the same rule.
			BaseActivity.this.editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ");
			combine();
		}
	};

	//批示回填时的时间
	private String commentTime;

	/**
	 * Registered in onCreate for the exit and forward actions. A forward action posts the document
	 * to the ids in the intent; any other action closes the screen.
	 */
	private BroadcastReceiver backRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.com.quarelor.word.handle_forward")) {
				ArrayList<String> ids = intent.getStringArrayListExtra("ids");
				int type = intent.getIntExtra("chat_type", 0);
				forward(ids,type);
			} else {
				finish();
			}
		}
	};

	/**
	 * Handles the copy, cut and remove bar and the paste bar. The rect a button carries in its tag
	 * is in page coordinates.
	 */
	private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			// Copy remembers the selection centre and gathers the selected shapes that are not
			// erased as the operate set, leaving the page unchanged.
			if (i == R.id.copy) {
				editType = 1;
				RectF rect = (RectF) v.getTag();
				dxF = rect.centerX();
				dyF = rect.centerY();
				dismissEditWindow();

				ShapesHistory history = readerView.getCurrentShapes();
				history.clearOperateShape();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) history.addOperateShape(shape);
				}

			} else if (i == R.id.cut) {
				// Cut works like copy, but marks each gathered shape erased so it disappears until
				// it is pasted.
				editType = 2;
				RectF rect = (RectF) v.getTag();
				dxF = rect.centerX();
				dyF = rect.centerY();
				dismissEditWindow();

				ShapesHistory history = readerView.getCurrentShapes();
				history.clearOperateShape();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) {
						shape.setErased(true);
						history.addOperateShape(shape);
					}
				}

				((MuPDFView) readerView.getDisplayedView())
						.endEditMove();

			} else if (i == R.id.remove) {
				// Remove erases and deselects the selected shapes without touching the operate
				// set, so a later paste still uses the last copy or cut.
				dismissEditWindow();
				ShapesHistory history = readerView.getCurrentShapes();
				for (Shape shape : history.getShapes()) {
					if (shape.isSelected() && !shape.isErased()) {
						shape.setErased(true);
						shape.setSelected(false);
					}
				}
				((MuPDFView) readerView.getDisplayedView())
						.endEditMove();
			} else if (i == R.id.paste) {
				// Paste adds copies of the operate shapes moved by the tap point minus the saved
				// centre.
				dismissPasteWindow();
				RectF rect = (RectF) v.getTag();
				dx = rect.left - dxF;
				dy = rect.top - dyF;

				ShapesHistory history = readerView.getCurrentShapes();

				for (Shape shape : history.getOperateShape()) {
					// A copy is pasted as a fresh shape each time, so repeated pastes of one copy
					// add more shapes.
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
						editType = 0;// 只移动一次
						try {
							// The cut shape is un-erased only while it is copied, so the copy
							// starts visible, and is then erased again; only the copy stays on the
							// page.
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

	/**
	 * Commits any open editor before adding a page or turning pages, so typed text is drawn on the
	 * page it was typed on.
	 */
	private View.OnClickListener pageBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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

	/**
	 * Handles back, select, the magnifier controls, undo, redo and the pen-eraser toggle.
	 */
	private View.OnClickListener biggerBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no document loaded only back works.
			if (readerView.getAdapter() == null) {
				if (v.getId() == R.id.back) {
					onBack();
				}

			} else {
				combine();
				if (v.getId() == R.id.back) {
					// Marks the screen saved before onBack, as the back key path does.
					isHaveSaved = true;
					onBack();
				} else if (v.getId() == R.id.select) {
					// Select toggles. Turning it off restores the saved mode and commits a
					// floating image; turning it on saves the mode and enters select mode.
					if (v.isSelected()) {
						selectBtn.setSelected(false);
						readerView.changeViewModel(lastMode);
						moveImageSetting();
					} else {

						selectBtn.setSelected(true);
						lastMode = readerView.getMode();
						readerView.changeViewModel(C.Mode.SELECT);
					}
				} else if (v.getId() == R.id.btn_left) {
					biggerView.moveLeft();
				} else if (v.getId() == R.id.btn_right) {
					biggerView.moveRight(0);
				} else if (v.getId() == R.id.finish) {
					// Commits the magnifier handwriting into the form field being edited, then
					// returns to the read tab; without a field in edit nothing happens.
					if (editRect != null) {
						int mTop = readerView.getMtop();
						readerView.handleShape(editRect, null, biggerView,
								mTop, getRealName(), getProcessId());
						editRect = null;
						findViewById(R.id.read).performClick();
					}
				} else if (v.getId() == R.id.btn_enter) {
					if (editRect != null) {

						// At the bottom edge of the field, enter first grows the field and the
						// magnifier by one magnifier height in pixels and redraws, then moves to
						// the next line; elsewhere it only moves.
						if (biggerView.bottomSide()) {
							float height = DisplayUtil
									.convertDIP2PXF(C.BigHeight);
							editRect.extend(height);
							biggerView.extend(height);
							biggerView.moveEnter();
							readerView.refersh();
						} else {
							biggerView.moveEnter();
						}
					} else {
						biggerView.moveEnter();
					}
				} else if (v.getId() == R.id.undo || v.getId() == R.id.big_undo) {
					// While move mode is on, undo cancels the move rather than stepping back in
					// history. It restores the same Viewing mode and LINE tool that the READ_MOVE
					// case restores when move mode is turned off.
					if (!buttonMove.isSelected()) {
						// With move mode off, undo shows the delete-page confirmation when the
						// reader asks for it; otherwise it steps back in both the reader and the
						// magnifier and refreshes the buttons.
						if (readerView.isNeedDeletePageUndo()) {
							deletePageDialog.show();
						} else {
							readerView.undo();
							magnifiterViewGroup.unDo();
							setUnDoReDo(readerView.disenableUndo(),
									readerView.disenableRedo());
						}
					}else{
						readerView.undoMove();
						buttonMove.setSelected(false);
						readerView.changeViewModel(C.Mode.Viewing);
	    				ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
	    				dismissEditWindow();
	    				dismissPasteWindow();
					}
				} else if (v.getId() == R.id.redo || v.getId() == R.id.big_redo) {
					// Redo does nothing while move mode is on. Otherwise it logs, steps forward in
					// the reader and the magnifier and refreshes the buttons.
					if (!buttonMove.isSelected()) {
						try {
							LogsUtil.saveLog(getString(R.string.oa_resotre));
						} catch (IOException e) {
							e.printStackTrace();
						}
						readerView.reDo();
						magnifiterViewGroup.reDo();
						setUnDoReDo(readerView.disenableUndo(),
								readerView.disenableRedo());
					}

				} else if (v.getId() == R.id.toggle) {
					// Switches the magnifier between eraser and pen and shows the icon of the tool
					// that is now active.
					if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
						((ImageButton) findViewById(R.id.toggle))
								.setImageResource(R.drawable.word_btn_pan_icon_pressed);
					} else {
						ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
						((ImageButton) findViewById(R.id.toggle))
								.setImageResource(R.drawable.word_btn_eraser_pressed);
					}
				}
			}
		}
	};
	/**
	 * Handles button1, button2, button3, buttonMove and the magnifier pen and eraser buttons by
	 * their int tag.
	 */
	private View.OnClickListener onToolBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Ignored until a document is loaded; every action first commits the open editor.
			if (readerView.getAdapter() != null) {
				combine();
				// The cast fails for a view with no int tag; setTab, initView and showSaveBtn give
				// the buttons their tags.
				int flag = (Integer) view.getTag();
				switch (flag) {
				case PAN_SETTING_ID:
					// With the pen active, button1 opens the pen window and the magnifier pen
					// opens the thick-pen dialog; with the eraser active, both open the eraser
					// picker.
					if (ToolBox.ToolName.LINE == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						// pick penPaint
						if (view.getId() == R.id.button1) {
							new TwPopupWindowBuilder(BaseActivity.this)
									.setContentView(R.layout.word_pan_layout,
											DisplayUtil.convertDIP2PX(250))
									.setPenWindow().create()
									.showAtLocation(getWindow().getDecorView(),
											Gravity.CENTER, 0, 0);
						}// pick bigpenPaint
						else {
							if (pickDialogBig == null)
								pickDialogBig = new TwPickDialogBuilder(
										BaseActivity.this)
										.createBiggerPaintDialog();
							pickDialogBig.show();
						}
					} else if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						if (earsePickDialog == null)
							earsePickDialog = new TwPickDialogBuilder(
									BaseActivity.this).createEarseDialog();
						earsePickDialog.show();
					}
					break;
				case PIC_ID:// pic
					toolBarPic();
					break;
				case RECORD_ID:
					// Only one recording bar may be visible. A visible one blocks with a toast; a
					// hidden one is removed and replaced.
					if (recordView != null
							&& recordView.getVisibility() == View.VISIBLE) {
						Toast.makeText(BaseActivity.this,
								R.string.oa_recording, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (recordView != null) {
						recordLayout.removeView(recordView);
						recordView = null;
					}
					recordView = new RecordView(BaseActivity.this);
					recordView.setRecordListener(recordListener);
					recordView.initRecord();
					recordLayout.addView(recordView);
					// The file is named after the current time in milliseconds with an amr
					// extension, so recordings started in different milliseconds get different
					// names.
					recordView.setFileName(new Date().getTime() + ".amr");
					recordView.setVisibility(View.VISIBLE);
					break;
				case TEXT_SETTING_ID:// font
					if (textPickDialog == null)
						textPickDialog = new TwPickDialogBuilder(
								BaseActivity.this)
								.createTextDialog(BaseActivity.this);
					textPickDialog.show();
					break;
				case CLEAN:// clean draw
					// Clearing drawings runs only after the user confirms.
					Dialog dialog = new TwDialogBuilder(BaseActivity.this)
							.setTitle(R.string.word_to_clean)
							.setPositiveButton(R.string.oa_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											cleanDraw();

										}
									})
							.setNegativeButton(R.string.oa_cancel, null)
							.create();
					dialog.show();
					break;
	            // Submit for mode 4 files. button3's selected state is a busy flag: it blocks a
	            // second tap and stays set until validation fails, the user cancels, or the submit
	            // path clears it.
	            case 10:
	                // is waiting
	                if (button3.isSelected()) {
	                    Utils.showToast("正在处理中", getActivity());
	                    return;
	                }
	                button3.setSelected(true);
	                try {
	                    LogsUtil.saveLog(getString(R.string.oa_submitting));
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                // A form field still being edited by keyboard or by hand is committed through
	                // the read tab before validation.
	                if (currentButton != null
	                        && (R.id.edit_keyboard == currentButton.getId() || R.id.edit_hand_write == currentButton
	                                .getId()) && editRect != null) {
	                    findViewById(R.id.read).performClick();
	                }
	                combine();

	                // checkForms returns the name of the first empty required field, or an empty
	                // string when all are filled.
	                final String msg = checkForms();
	                if (TextUtils.isEmpty(msg)) {
	                    // A non-empty warning means required handwriting is missing. The user may
	                    // still confirm and submit, and cancel clears the busy flag.
	                    if (!TextUtils.isEmpty(warningMsg())) {
	                        new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_post_empty_msg)
	                            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    toSubmit();
	                                }
	                            }).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                button3.setSelected(false);
	                                }
	                            }).setCancelable(false).create().show();
	                        return;
	                    }
	                   toSubmit();
	                } else {
	                    // Validation failed: clear the busy flag and name the missing field.
	                    button3.setSelected(false);
	                    LogUtil.showToast(String.format(
	                            getString(R.string.oa_please_input), msg));
	                }
	                break;
	                
				// Move mode uses the rectangle tool in drawing mode to pick an area; turning it
				// off goes back to viewing with the line tool. Both directions close the edit and
				// paste bars first.
				case READ_MOVE:
					dismissEditWindow();
					dismissPasteWindow();
					if (buttonMove.isSelected()) {
					    try {
                            LogsUtil.saveLog(getString(R.string.oa_crop_end));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
						buttonMove.setSelected(false);
						readerView.changeViewModel(C.Mode.Viewing);
						ToolBox.getInstance()
								.changeTool(ToolBox.ToolName.LINE);
					} else {
					    try {
                            LogsUtil.saveLog(getString(R.string.oa_crop_begin));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
						buttonMove.setSelected(true);
						readerView.changeViewModel(C.Mode.Drawing);
						ToolBox.getInstance().changeTool(ToolBox.ToolName.RECT);
					}
					break;
				// Upload for forms. After validation and checkInput the user picks save or submit;
				// the choice is stored in uploadState and sent by getRequestUploadOtherJson. A
				// missing field blocks the dialog.
				case UPLOAD:// forms
					combine();
					final String msgUpload = checkForms();
					if(TextUtils.isEmpty(msgUpload)){
					   checkInput();
					    new TwDialogBuilder(BaseActivity.this).setTitle(R.string.word_reminder)
                           .setItems(new String[]{getString(R.string.oa_save), getString(R.string.oa_submit)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    uploadState = "save";
                                    uploadData(Constant.ATTACHMENT_SERVER_D());
                                } else if (which == 1) {
                                    uploadState = "submit";
                                    uploadData(Constant.ATTACHMENT_SERVER_D());
                                }
                            }
                        }).create().show();
					 } else {
					     LogUtil.showToast(String.format(
					             getString(R.string.oa_please_input), msgUpload));
					 }
                    break;

				case DELETE_PAGE:
					deletePageDialog.show();

					break;
				// Save for mode 9 and 10 files, handled by saveTrue.
				case TRUE_SAVE:
					saveTrue();
					break;
				default:
					break;

				}
			}// end if
		}
	};

	/**
	 * The index arrives as a 1-based page number: page 3 shows view index 2 and labels 3/total.
	 */
	private DialogInterface.OnClickListener favListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int page) {
			readerView.setDisplayedViewIndex(page - 1);

			pageTextView.setText(page + "/"
					+ readerView.getAdapter().getCount());
		}
	};
	/**
	 * Shared by the recording bar, the recording widgets and the playback dialog; it keeps the
	 * widget last tapped and the playback state.
	 */
	public RecordListener recordListener = new RecordListener() {
		private RecordWidget currentRecord;
		private boolean pauseFlag;
		// Playback counts as finished until startPaly starts it; stop sets it back.
		private boolean finishedFlag = true;

		@Override
		public void finishRecord(String path, String fileName,
				String time) {
			// A finished recording goes into the form field being edited, onto the page as an
			// audio marker for mode 9 and 10 files, or into the attachment list otherwise.
			recordView.setVisibility(View.GONE);
			//if a rect is edited
			if(editRect != null){
				// The field takes the audio, and field editing ends through the read tab.
				readerView.addMedia("audio", path, editRect,getRealName());
				editRect = null;
				findViewById(R.id.read).performClick();
			}
			else if(fileObj.getMode() == 9
						|| fileObj.getMode() == 10){
					attachImg(path, 0, time);
			} else {
			    AttachObject attach = new AttachObject(ApiUtil
			            .getInstance().ATTACHMENT_SERVER());
			    attach.setFilepath(path);
			    attach.setTime(time);
			    attach.setFilename(getString(R.string.oa_audio) + Utils.currentTime());
			    // The file type is the text after the last dot, so a name from toRecord or
			    // takeRecord gives amr, which the counters treat as voice.
			    attach.setFiletype(path.substring(path.lastIndexOf(".") + 1, path.length()));
			    attach.setNewfile("true");
			    attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
			    addAttach(attach);
			}

		}

		// Plays the recording behind the tapped widget from the current document's record folder.
		@Override
		public void startPaly() {
			recordMoreWindow.dismiss();
			MoveRecord record = (MoveRecord) currentRecord.getTag();
			String fileName = record.getName();
			String filePass = RecordUtil.getRecordBasePath(
					currentFolder).getAbsolutePath()
					+ File.separator + fileName;
			try {
				File file = new File(filePass);
				FileInputStream fis = new FileInputStream(file);
				try {
					// MediaPlayer allows the caller to close the descriptor once setDataSource
					// returns, so the stream is closed before prepare.
					player.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				player.prepare();
				player.start();
				int duration = player.getDuration();
				// Playback is marked running and not paused before the dialog shows, so the
				// dialog's buttons read the right state.
				finishedFlag = false;
				pauseFlag = false;
				// The dialog is built once with a stop button and this listener, then given the
				// new duration and player on every play.
				if (recordBuilder == null) {
					recordBuilder = new TwRecordDialogBuilder(
							BaseActivity.this)
							.setCancelable(false)
							.setPositiveButton(
									R.string.word_stop_play,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											stop();

										}
									});
					recordBuilder.setListener(recordListener);
				}
				recordBuilder.setDuration(duration, player);
				recordBuilder.create().show();
			} catch (Exception e) {
				Toast.makeText(BaseActivity.this,
						getString(R.string.oa_paly_fail),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		// Deletes the widget's recording file if it exists, removes the widget and drops its shape
		// from the current page.
		@Override
		public void delete() {
			MoveRecord record = (MoveRecord) currentRecord.getTag();
			String fileName = record.getName();
			String filePass = RecordUtil.getRecordBasePath(
					currentFolder).getAbsolutePath()
					+ File.separator + fileName;
			File recordFile = new File(filePass);
			if (recordFile.exists())
				recordFile.delete();
			recordLayout.removeView(currentRecord);
			recordMoreWindow.dismiss();

			readerView.getCurrentShapes().removedShape(record);
		}

		@Override
		public void setCurrentRecord(RecordWidget record) {
			currentRecord = record;

		}

		@Override
		public boolean isPalying() {
			return player.isPlaying();
		}

		@Override
		public boolean isFinish() {
			return finishedFlag;
		}

		@Override
		public boolean isPause() {
			return pauseFlag;
		}

		@Override
		public void pause() {
			// Needs a playback started by startPaly, which builds recordBuilder.
			pauseFlag = true;
			player.pause();
			recordBuilder.pause();
		}

		@Override
		public void continuePlay() {
			pauseFlag = false;
			player.start();
			recordBuilder.playing();
		}

		@Override
		public void stop() {
			// The player is reset only once per playback; a later stop just ends the dialog. The
			// widget's icon goes back to the idle sound image.
			recordBuilder.end();
			if (!finishedFlag) {
				finishedFlag = true;
				player.reset();
				if (currentRecord != null)
					currentRecord
							.setBackgroundResource(R.drawable.word_true_sound);
			}
		}

		@Override
		public File currentPath() {
			return RecordUtil.getRecordBasePath(currentFolder);
		}

	};
	/**
	 * Dispatches on the item's string id rather than its position, so the menu's order does not
	 * matter.
	 */
	public AdapterView.OnItemClickListener recordMoreItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RecordModel item = (RecordModel) parent
					.getItemAtPosition(position);
			int stringId = item.getStringId();
			if (stringId == R.string.oa_play) {
				recordListener.startPaly();
			} else if (stringId == R.string.oa_delete) {
				recordListener.delete();
			} else if (stringId == R.string.oa_cancel) {
				recordMoreWindow.dismiss();
			}
		}
	};


    private View.OnClickListener attachContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.attach_container) {
                showAttachList();
            }
        }
    };

    /**
     * Returns the shared OkHttpUtils instance; most callers discard it and use the static builders
     * next.
     */
    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    /**
     * Only the value 1 counts as a last step in toSubmit.
     */
    public void setLastStep(String lastStep) {
        this.lastStep = lastStep;
    }

    /**
     * Called on each page change with the new 1-based page; does nothing in this class.
     */
    @Override
    public void showAttach(int index) {
    }


    /**
     * Reads the status bar height through reflection on the platform's internal dimension class;
     * any failure returns 72 pixels.
     */
    protected int getStatusBarheight() {
        int x;
        int statusheight = 72;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusheight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        }
        return statusheight;
    }

    // 在一定时间内没有签名则弹出提示
    private int CHECK_TIME_OUT = 3000;

    /**
     * Seconds left in the read countdown; removeCheck(0) resets it to 3.
     */
    private int count = 3;

    /**
     * Sets screen-dependent scale factors, registers for events and the exit broadcast, reads the
     * intent, builds the views and the reader, then calls prepare and adjusts buttons from the
     * handler map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TYPE_FACE 1 loads the custom font before the editors are found and given it.
        if (Constant.TYPE_FACE() == 1) {
            MyApplication.setFontFace();
        }
        // Portrait uses a fixed magnifier height of 40 and a shape factor of 5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            C.BigHeight = 40;

            Shape.FACTOR = 5;
        } else {

            // Landscape: p1 is the usable area, the screen less the status bar and a 40 dp bar;
            // the page is taken as 1024 wide and 1448 high.
            PointF p1 = new PointF(MyApplication.getDispalyMetrics().widthPixels, MyApplication.getDispalyMetrics().heightPixels
                    - getStatusBarheight() - DisplayUtil.convertDIP2PX(40));
            // Example: a 2048 x 1536 screen with a 50 px status bar and 40 dp = 80 px gives p1 =
            // (2048, 1406), f1 = 1.5 and f2 = 2. The page height f3 = 2896 exceeds 1406, so f4
            // stays 2896 / 1406 ≈ 2.06; the magnifier height becomes (int)(40 / 1.5 * 2) = 53 and
            // Shape.FACTOR 5 / 2.06 ≈ 2.43.
            float f1 = MyApplication.getDispalyMetrics().heightPixels / (float) 1024;
            float f2 = MyApplication.getDispalyMetrics().widthPixels / (float) 1024;
            // 竖版高 相对于 标准尺寸长度
            float f3 = 1448 * p1.x / 1024;
            // 竖版长宽比 相对于标准尺寸：
            float f4 = (1448 * p1.x) / (1024 * p1.y);

            // 竖版高小于可用高度时，缩放比例取 1/f4
            if (f3 < p1.y) {
                // Inverting keeps f4 at 1 or more in both cases, so Shape.FACTOR never exceeds 5.
                f4 = 1 / f4;
            }

            // 将竖版自身宽度设定为基准，工具栏高度与页面高度的比例与竖版状态下一致。

            C.BigHeight = (int) ((40 / f1) * f2);

            Shape.FACTOR = 5 / f4;

        }
        // Unregistered in onDestroy; the onEventMainThread methods below receive on the main
        // thread.
        EventBus.getDefault().register(this);
        // ToolBox is a shared singleton; the drawing code reads these values and those set again
        // in onResume.
        ToolBox.getInstance().setAppName(Constant.APP());
        ToolBox.getInstance().setTextDate(Constant.TEXT_DATE());
        ToolBox.getInstance().setTextSize(Constant.TEXT_SIZE());
        // Explode transitions need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        setContentView(R.layout.word_activity_main_view);
        // Stamps the user name over the page as a watermark.
        WaterMarkWidget waterMarkWidget = (WaterMarkWidget) findViewById(R.id.water);
        waterMarkWidget.setMark(MyOAApp.getInstance().getAccount().getUserName(), true);
        // Without usable storage the app exits and nothing below runs.
        if (!TrueManager.sdcardIsValid()) {
            MyApplication.exit();
        } else {
            handler = new Handler();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.com.quarelor.word.exit");
            intentFilter.addAction("cn.com.quarelor.word.handle_forward");
            this.registerReceiver(backRecevier, intentFilter);

            // A fresh shape cache under this activity's hash code. Shapes, form components and
            // attachments for every page are kept there and reached through getHashId.
            ShapeCache shapeCache = new ShapeCache();
            ToolBox.getInstance().setShapeCache(getHashId(), shapeCache);
            Intent intent = this.getIntent();
            callHashId = intent.getStringExtra("hashId");
            fileObj = (FileObject) intent.getSerializableExtra("fileobj");
            fromType = intent.getStringExtra("fromType");
            itemId = intent.getStringExtra("itemid");
            fileName = "";
            // An attachment-edit launch shows the three attachment buttons.
            boolean isAttachEdit = intent.getBooleanExtra("action_attach_edit", false);
            if (isAttachEdit) {
                setUploadFJ("1");
            }

            // Mode 4 files use their file id as the folder and show the sign button; other files
            // use itemid, or the img extra when itemid is empty.
            if (fileObj.getMode() == 4) {
                currentFolder = String.valueOf(fileObj.getFileId());
                findViewById(R.id.showSign).setVisibility(View.VISIBLE);
                findViewById(R.id.showSign).setOnClickListener(this);
            } else {
                currentFolder = !TextUtils.isEmpty(itemId) ? itemId : intent.getStringExtra("img");
            }
            fileObj.setFolderId(currentFolder);
            ToolBox.getInstance().setFileObject(fileObj);

            editText = (EditWidget) findViewById(R.id.moveEdit);
            formEditText = (EditFormView) findViewById(R.id.formEdit);
            editTextSign = (EditSignView) findViewById(R.id.moveEditSign);

            if (Constant.TYPE_FACE() == 1) {
                editText.getEditText().setTypeface(MyApplication.getFontFace());
                editTextSign.setTypeface(MyApplication.getFontFace());
            }
            // Restores the saved bold setting; a missing value counts as false.
            setTextBold(Boolean.parseBoolean(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold")) ? "false" : DisplayUtil
                    .getPrefs(ToolBox.ToolName.TEXT + "_bold")));

            // Both run before the reader view is created below.
            initView();
            initData();


            contentAdapter = new ContentAdapter(this);


            createMobileSetPopWindow();


            TextView tv = (TextView) findViewById(R.id.file_name);
            tv.setText(fileObj.getFileTitle());
            trueManager = new TrueManager(this);
            // A flip preference of 1 picks the page-turn reader and any other value the default
            // one; either is added to the canvas layout and reports page changes to
            // changeListener.
            if (this.getSharedPreferences("oa_preference", MODE_PRIVATE).getInt("flip", 0) == 1) {
                readerView = new MuFlipReaderView(this);
            } else {
                readerView = new MuPDFReaderView(this);
            }
            readerView.setHashId(getHashId());
            magnifiterViewGroup.setReaderView(readerView);
            readerView.setCombineListener(this);
            readerView.setPageChangeListener(changeListener);
            ((LinearLayout) findViewById(R.id.canvas)).addView((View) readerView);
            // opendDialog cannot be cancelled by the user; it closes only when a request finishes.
            opendDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder).setMessage(R.string.oa_sending).setRotate()
                    .setCancelable(false).create();
            downLoadDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_file_downloading)
                    .setRotate().create();

            // Temp save is offered when a folder id exists, and hidden again below for a first
            // step or when TEMP_SAVE is 0.
            if (!(TextUtils.isEmpty(fileObj.getFolderId()))) {
                findViewById(R.id.btn_temp_save).setVisibility(View.VISIBLE);
            }

            // prepare is the subclass step that loads the document; the handler-map checks after
            // it can override buttons it showed.
            prepare();
            // notUpload true turns the screen read-only.
            if (MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                    && MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("true")) {
                initHasDoneView();
            }
            if (MyApplication.getCurrentHandler(callHashId).containsKey("isFirstStep") || Constant.TEMP_SAVE() == 0) {
                findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
            }

            // isfavourite present shows the button, with 1 meaning already a favourite; absent
            // hides it, unless notUpload is false, which shows it again below.
            if (!MyApplication.getCurrentHandler(callHashId).containsKey("isfavourite")) {
                isFavBtn.setVisibility(View.GONE);
            } else {
                if ("1".equals(MyApplication.getCurrentHandler(callHashId).get("isfavourite"))) {
                    isFav = true;
                    isFavBtn.setText(R.string.oa_fav_cancel);
                } else {
                    isFav = false;
                    isFavBtn.setText(R.string.oa_fav);
                }
            }
            if (MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                    && MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("false")) {
                isFavBtn.setVisibility(View.VISIBLE);
            }
            // Forwarding is offered when HANDLE_FORWARD is 1 and this is not a process sub-view;
            // the chosen ids come back through the forward broadcast.
            if (Constant.HANDLE_FORWARD() == 1 && !"true".equals(MyApplication.getCurrentHandler(callHashId).get("isProcess"))) {
                findViewById(R.id.forward).setVisibility(View.VISIBLE);
                findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("sendType", "OA");
                        startActivity(intent);

                    }
                });
            }

        }
    }

    /**
     * Posts the document, the form data and the chosen ids to the forward endpoint; only the reply
     * success counts as forwarded.
     */
    private void forward(ArrayList<String> selectUsers, int type) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.word_forwarding).setRotate().setCancelable(false).create();
        UploadDataUtil.uploadData(getActivity(), ApiUtil.getInstance().HANDLE_FORWARD_URL(), fileObj, false,
                getRequestUploadJson(selectUsers, type), new UploadDataUtil.UploadListener() {
                    @Override
                    public void uploadBegin() {
                        if (getActivity() != null) {
                            opendDialog.show();
                        }
                    }

                    @Override
                    public void uploadFinish(String result) {
                        opendDialog.dismiss();
                        if (TextUtils.isEmpty(result) || !"success".equals(result)) {
                            Utils.showToast(getString(R.string.word_forward_fail), getActivity());
                        } else {
                            Utils.showToast(getString(R.string.word_forward_success), getActivity());
                        }
                    }
                }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    /**
     * Swaps submit for a save button. The listener set here replaces onToolBarClick on button2, so
     * tags that setTab gives it later no longer change what it does.
     */
    public void showSaveBtn() {
        button3.setVisibility(View.GONE);
        button2.setTag(TRUE_SAVE);
        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.word_btn_save, 0, 0);
        button2.setText(R.string.oa_save);
        button2.setVisibility(View.VISIBLE);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrue();
            }
        });
    }

    /**
     * Receives the more button from initView; empty in this class.
     */
    protected void addMoreListener(View view) {

    }

    /**
     * 显示编辑窗口
     */
    @Override
    public void showEditWindow(float ox, float oy, RectF rectF) {
        // Centres the copy-cut bar above the selection: the selection's page x and y are scaled
        // and shifted by the page view's offset. Example: centre x 100, scale 2, page left 30 and
        // a 200 px wide bar give x = 100 * 2 + 30 - 100 = 130.
        LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
        editWindow.setX(rectF.centerX() * readerView.getScale() + readerView.getDisplayedView().getLeft()
                - getResources().getDimensionPixelSize(R.dimen.word_window_edit_width) / 2);
        editWindow.setY(oy * readerView.getScale() + readerView.getDisplayedView().getTop()
                - getResources().getDimensionPixelSize(R.dimen.word_window_edit_height));
        editWindow.setVisibility(View.VISIBLE);

        View copy = editWindow.findViewById(R.id.copy);
        View cut = editWindow.findViewById(R.id.cut);
        // Copy and cut read the selection rect from their tag.
        copy.setTag(rectF);
        cut.setTag(rectF);
    }

    /**
     * 显示粘贴窗口
     */
    @Override
    public void showPasteWindow(float ox, float oy, float clientX, float clientY) {
        // Paste is offered only after a copy or cut.
        if (editType != 0) {
            LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
            View paste = pasteWindow.findViewById(R.id.paste);
            pasteWindow.setX(ox - getResources().getDimensionPixelSize(R.dimen.word_window_paste_width) / 2);
            pasteWindow.setY(oy - getResources().getDimensionPixelSize(R.dimen.word_window_edit_height));
            pasteWindow.setVisibility(View.VISIBLE);
            // Only left and top carry data: the tap point in page coordinates, from which paste
            // subtracts the saved centre.
            RectF newRectF = new RectF(clientX, clientY, 0, 0);
            paste.setTag(newRectF);
        }
    }

    /**
     * 关闭编辑窗口
     */
    @Override
    public void dismissEditWindow() {
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
    }

    /**
     * 关闭粘贴窗口
     */
    @Override
    public void dismissPasteWindow() {
        findViewById(R.id.layout_paste).setVisibility(View.GONE);
    }



    /**
     * Finds the views, wires every click listener and builds the hidden script WebView; the fields
     * set here are used by the rest of the class.
     */
    private void initView() {
        initBiggerView();
        backView = (ImageView) findViewById(R.id.back);
        moveView = (FrameLayout) findViewById(R.id.move);
        moveLayout = (FrameLayout) findViewById(R.id.bigView);
        isFavBtn = (Button) findViewById(R.id.fav_btn);

        moreLayout = findViewById(R.id.slideBar_more);
        moreButton = (Button) findViewById(R.id.more);
        // The more row starts hidden with the expand caption.
        moreButton.setText("更多 ∨");
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int visibility = moreLayout.getVisibility();
                moreButton.setText(visibility == View.VISIBLE ? "更多 ∨" : "收起 ∧");
                moreLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
        editWindow.findViewById(R.id.remove).setOnClickListener(editListener);
        final View copyView = editWindow.findViewById(R.id.copy);
        final View cutView = editWindow.findViewById(R.id.cut);
        copyView.setOnClickListener(editListener);
        cutView.setOnClickListener(editListener);
        LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
        final View pasteView = pasteWindow.findViewById(R.id.paste);
        pasteView.setOnClickListener(editListener);

        findViewById(R.id.home_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.setDisplayedViewIndex(0);
            }
        });

        pagerBar = (RelativeLayout) findViewById(R.id.pageBar);
        topBar = (LinearLayout) findViewById(R.id.topBar);

        // Both bars consume every touch so taps on them do not reach the page below.
        pagerBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.buttons_bar).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pageTextView = (TextView) pagerBar.findViewById(R.id.page_title);

        // Builds the contents list, one entry per page, with a title at the start of each form,
        // body or attachment segment.
        pageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 9 and 10 files have no contents list.
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    return;
                }

                contentAdapter.clear();
                SplitePdf.PdfModel tempModel = null;
                SplitePdf.PdfModel lastModel = null;
                String title = "文单： ";
                // Task types 8 and 9 start with the attachment title instead of the form title.
                if (taskType == 8 || taskType == 9) {
                    title = "附件1：";
                }
                // j numbers segments without a type name and fjCount numbers named attachments,
                // both from 1.
                int j = 1;
                int fjCount = 1;
                if (readerView.getAdapter() instanceof MuPDFPageAdapter) {
                    MuPDFPageAdapter adapter = (MuPDFPageAdapter) readerView.getAdapter();
                    for (int i = 0; i < readerView.getAdapter().getCount(); i++) {
                        ContentModel model = new ContentModel();
                        SplitePdf.PdfModel pdfModel = adapter.getSplitePdf().findCore(i);
                        // The first alreadyCopy pages are the form, numbered from 1 with the title
                        // on each.
                        if (i <= alreadyCopy - 1) {
                            tempModel = pdfModel;
                            model.setName(title + getString(R.string.oa_page, String.valueOf(i + 1)));
                            model.setHasContent(hasContent(i));
                            contentAdapter.addItem(model);
                        } else {
                            if (pdfModel != null) {
                                // The first segment after the form: its type name picks the body
                                // or a numbered attachment title, and page numbers count from that
                                // segment's start page.
                                if (tempModel == null) {
                                    tempModel = pdfModel;
                                    if (!TextUtils.isEmpty(pdfModel.typeName)) {
                                        String typeName = pdfModel.typeName;
                                        if ("正文".equals(typeName)) {
                                            title = "正文： ";
                                        } else if ("附件".equals(typeName)) {
                                            title = String.format("附件%s：", fjCount++);
                                        }
                                    }

                                    model.setName(title + " "
                                            + getString(R.string.oa_page, String.valueOf(i - pdfModel.startPage + 1)));//显示页码针对当前PDF的实际页码
                                    if (taskType == 8 || taskType == 9 || taskType == 2 || taskType == 10) {
                                        title = "　　　  ";
                                    }
                                } else {
                                    // A new segment starts. Unless the previous one continues into
                                    // it, the title changes and lastModel keeps the previous
                                    // segment for numbering.
                                    if (tempModel != null && tempModel != pdfModel) {
                                        if (!tempModel.isNotEnd) {
                                            if (TextUtils.isEmpty(pdfModel.typeName)) {
                                                if (taskType == 8 || taskType == 9) {
                                                    title = String.format("附件%s：", j + 1);
                                                } else {
                                                    title = String.format("正文%s：", j);
                                                }

                                                j += 1;
                                            } else {
                                                String typeName = pdfModel.typeName;
                                                if ("正文".equals(typeName)) {
                                                    title = "正文： ";
                                                } else if ("附件".equals(typeName)) {
                                                    title = String.format("附件%s：", fjCount++);
                                                }
                                            }

                                            lastModel = tempModel;
                                        }
                                        tempModel = pdfModel;
                                    }

                                    // After a segment change, numbers count from the end of
                                    // lastModel. Example: lastModel starting at 3 with 4 pages and
                                    // i = 8 gives 8 - 3 - 4 + 1 = 2.
                                    if (lastModel != null) {
                                        model.setName(title + " "
                                                + getString(R.string.oa_page, String.valueOf(i - lastModel.startPage - (lastModel.core == null ? 0 : lastModel.core.countPages()) + 1)));
                                    } else {
                                        model.setName(title + " "
                                                + getString(R.string.oa_page, String.valueOf(i - pdfModel.startPage + 1)));
                                    }
                                    // Only the first entry of a segment shows the title; the rest
                                    // get blank padding.
                                    title = "　　　  ";
                                }
                            } else {
                                // A page outside any segment is labelled page 1 and starts a stub
                                // segment at page 1.
                                if (taskType == 8 || taskType == 9) {
                                    model.setName(String.format("附件：第%s页", 1));
                                } else {
                                    model.setName(String.format("文单：第%s页", 1));
                                }

                                tempModel = new SplitePdf.PdfModel();
                                tempModel.startPage = 1;
                            }
                            model.setHasContent(hasContent(i));

                            contentAdapter.addItem(model);
                        }
                    }
                } else {
                    // Other adapters get plain page labels numbered from 1.
                    for (int i = 0; i < readerView.getAdapter().getCount(); i++) {
                        ContentModel model = new ContentModel();
                        model.setName(getString(R.string.oa_page, String.valueOf(i + 1)));
                        model.setHasContent(hasContent(i));
                        contentAdapter.addItem(model);
                    }
                }
                contentWindow = new SimpleListViewPopupWindow(LayoutInflater.from(BaseActivity.this).inflate(R.layout.oa_listview_content, null),
                        DisplayUtil.convertDIP2PX(150), DisplayUtil.convertDIP2PX(200), true, contentListener, contentAdapter);
                // Shifted left by half of 70 dp to sit under the label.
                contentWindow.showAsDropDown(v, -DisplayUtil.convertDIP2PX(70) / 2, 0);
            }
        });

        recordLayout = (FrameLayout) findViewById(R.id.frame_record);
        // The read tab starts selected and is the first currentButton.
        Button readButton = (Button) findViewById(R.id.read);
        readButton.setSelected(true);
        readButton.setOnClickListener(this);
        currentButton = readButton;
        currentButton.setSelected(true);
        // 注册底部点击事件
        findViewById(R.id.normal_edit).setOnClickListener(this);
        findViewById(R.id.shape).setOnClickListener(this);
        findViewById(R.id.zoom_edit).setOnClickListener(this);
        findViewById(R.id.input_edit).setOnClickListener(this);
        // 语音插入框
        findViewById(R.id.input_voice).setOnClickListener(this);
        findViewById(R.id.form_edit).setOnClickListener(this);

        findViewById(R.id.edit_hand_write).setOnClickListener(this);
        findViewById(R.id.edit_keyboard).setOnClickListener(this);
        findViewById(R.id.earse).setOnClickListener(this);

        findViewById(R.id.attach_pic_edit).setOnClickListener(this);
        findViewById(R.id.attach_voice_edit).setOnClickListener(this);
        findViewById(R.id.attach_video_edit).setOnClickListener(this);

        btnMore = (TextView) findViewById(R.id.moreBtn);
        addMoreListener(btnMore);

        // Stores the SMS reminder flag in the handler map at start and on each toggle;
        // getRequestUploadJson sends it, 0 when absent.
        MyApplication.getCurrentHandler(callHashId).put("isSmsRemind", findViewById(R.id.btn_sms_remind).isSelected() ? "1" : "0");
        findViewById(R.id.btn_sms_remind).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                MyApplication.getCurrentHandler(callHashId).put("isSmsRemind", v.isSelected() ? "1" : "0");
            }
        });

        findViewById(R.id.view_process).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A true-form field edit is left through the read tab before the process view
                // opens.
                if (trueFormFlag) {
                    editRect = null;
                    findViewById(R.id.read).performClick();
                }
                Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                intent.putExtra("urladdress", processUrl);
                intent.putExtra("title", "查看历程");
                intent.putExtra("show_title", true);
                startActivity(intent);
                overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
            }
        });

        findViewById(R.id.btn_temp_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogsUtil.saveLog(getString(R.string.oa_temp_save));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tempSave(true);
            }
        });

        findViewById(R.id.msg_center).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                needFinishForce = false;
                // The message centre address carries this user's and this process's ids from the
                // handler map.
                String url = Constant.WORKFLOW_URL() + "table_getPushMessageOfMobile.do?userId=" + MyApplication.getCurrentHandler(callHashId).get("userid") + "&processId=" + MyApplication.getCurrentHandler(callHashId).get("processesid");
                Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                intent.putExtra("urladdress", url);
                intent.putExtra("title", getString(R.string.oa_msg_center));
                startActivity(intent);
                overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
            }
        });

        isFavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFav) {
                    operateFavourite(ApiUtil.getInstance().TO_UNFAV_URL());
                } else {
                    operateFavourite(ApiUtil.getInstance().TO_FAV_URL());
                }
            }
        });

        button1 = (Button) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        buttonMove = (TextView) findViewById(R.id.edit_move);
        // DRAW_CUT 0 hides move mode.
        if (Constant.DRAW_CUT() == 0) {
            buttonMove.setVisibility(View.GONE);
        }
        button1.setOnClickListener(onToolBarClick);
        button2.setOnClickListener(onToolBarClick);
        button3.setOnClickListener(onToolBarClick);
        buttonMove.setOnClickListener(onToolBarClick);

        officesContainer = findViewById(R.id.layout_attach_file);
        attach_container = (LinearLayout) findViewById(R.id.attach_container);
        attach_container.setOnClickListener(attachContainerListener);

        View panView = findViewById(R.id.big_pan);
        // The tag tells onToolBarClick which tool this view selects.
        panView.setTag(PAN_SETTING_ID);
        panView.setOnClickListener(onToolBarClick);
        View earseView = findViewById(R.id.btn_earse);
        earseView.setTag(EARSE_SETTING_ID);
        earseView.setOnClickListener(onToolBarClick);

        selectBtn = (ImageView) findViewById(R.id.select);
        // Undo, redo, back and select share biggerBtnListener with the magnifier controls.
        findViewById(R.id.undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.redo).setOnClickListener(biggerBtnListener);
        backView.setOnClickListener(biggerBtnListener);
        findViewById(R.id.big_undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.big_redo).setOnClickListener(biggerBtnListener);
        selectBtn.setOnClickListener(biggerBtnListener);

        findViewById(R.id.add_new).setOnClickListener(pageBarListener);
        findViewById(R.id.page_left).setOnClickListener(pageBarListener);
        findViewById(R.id.page_right).setOnClickListener(pageBarListener);

        magnifiterViewGroup = (MagnifiterViewGroup) findViewById(R.id.magnifiter);

        slideBar = (LinearLayout) findViewById(R.id.slideBar);

        picImageView = (MoveImageView) findViewById(R.id.imgpic);

        // Sets the read-tab layout of the shared buttons before any tab is clicked.
        setTab(R.id.read);
        prepareToolBar();

        // The hidden script page sits at the back of the root layout. Exposing this activity as
        // AOS makes every @JavascriptInterface method here callable from the loaded page.
        webView = new WebView(this);
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(this, "AOS");
        webView.setVisibility(View.INVISIBLE);
        FrameLayout fl = (FrameLayout) getParentView();
        fl.addView(webView, 0);
    }

    /**
     * Reports whether a page has any processes or shapes. A page not yet cached is parsed now,
     * page 0 with the form text and others with none, stamped when a split PDF exists, merged with
     * temp data and cached, so listing the contents fills the cache.
     */
    protected boolean hasContent(int mPageNumber) {
        ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())).get(mPageNumber);
        if (shapesHistory == null) {
            if (mPageNumber == 0) {
                shapesHistory = TrueManager.shapeHistoryParser(this, trueJson, trueform, mPageNumber, getHashId(), taskType);
            } else {
                shapesHistory = TrueManager.shapeHistoryParser(this, trueJson, "", mPageNumber, getHashId(), taskType);
            }

            ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())).put(mPageNumber, shapesHistory);

            if (pdfFileWindow != null && pdfFileWindow.getSplitePdf() != null) {
                pdfFileWindow.getSplitePdf().showStamp(shapesHistory, mPageNumber);
            }

            TrueManager.readTempData(shapesHistory, mPageNumber, String.valueOf(hashCode()));
        }

        return !shapesHistory.getProcesses().isEmpty() || !shapesHistory.getShapes().isEmpty();
    }



    /**
     * Clicks the read tab to commit open editing, then writes this cache's temp form as
     * folderId.true under the base path. flag controls only the toast, and errors are printed and
     * ignored.
     */
    protected void tempSave(boolean flag) {
        try {
            findViewById(R.id.read).performClick();
            String sb = TrueManager.getTempTrue(MyOAApp.getInstance().getAccount().getRealName(), getHashId(), signTextShape);
            FileUtil.writeStringToFile(TrueManager.getBasePath().getAbsolutePath(), fileObj.getFolderId() + ".true", sb);
            if (flag) {
                LogUtil.showToast(getString(R.string.oa_temp_save_success));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-only layout: hides every editing control and clears needFinishForce; mode 4 files keep
     * the favourite button.
     */
    protected void initHasDoneView() {
        needFinishForce = false;
        buttonMove.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        findViewById(R.id.undo).setVisibility(View.GONE);
        findViewById(R.id.redo).setVisibility(View.GONE);
        findViewById(R.id.select).setVisibility(View.GONE);
        findViewById(R.id.read).setVisibility(View.GONE);
        findViewById(R.id.normal_edit).setVisibility(View.GONE);
        findViewById(R.id.zoom_edit).setVisibility(View.GONE);
        findViewById(R.id.shape).setVisibility(View.GONE);
        findViewById(R.id.input_edit).setVisibility(View.GONE);
        findViewById(R.id.input_voice).setVisibility(View.GONE);
        findViewById(R.id.form_edit).setVisibility(View.GONE);
        findViewById(R.id.earse).setVisibility(View.GONE);
        findViewById(R.id.attach_pic_edit).setVisibility(View.GONE);
        findViewById(R.id.attach_video_edit).setVisibility(View.GONE);
        findViewById(R.id.attach_voice_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
        findViewById(R.id.btn_sms_remind).setVisibility(View.GONE);
        findViewById(R.id.edit_hand_write).setVisibility(View.GONE);
        findViewById(R.id.edit_keyboard).setVisibility(View.GONE);
        if (fileObj.getMode() == 4) {
            isFavBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Body of the favourite request: the instance, user and flow ids from the handler map.
     */
    private String requestJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("userId", MyApplication.getCurrentHandler(callHashId).get("userid"));
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 操作收藏功能
     */
    protected void operateFavourite(String url) {
        // Reply 1 confirms removal and 2 confirms adding; any other reply leaves isFav as it was
        // and shows the matching failure. A success also asks list screens to refresh.
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.postString().url(url).content(requestJson()).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        opendDialog.dismiss();
                        if (isFav && "1".equals(result)) {
                            isFav = isFav ? false : true;
                            LogUtil.showToast(getString(R.string.oa_cancel_fav_success));
                            isFavBtn.setText(R.string.oa_fav);
                            sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                        } else if (!isFav && "2".equals(result)) {
                            isFav = isFav ? false : true;
                            LogUtil.showToast(getString(R.string.oa_fav_success));
                            isFavBtn.setText(R.string.oa_fav_cancel);
                            sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                        } else {
                            if (isFav) {
                                LogUtil.showToast(getString(R.string.oa_fail_fav_cancel));
                            } else {
                                LogUtil.showToast(getString(R.string.oa_fail_fav));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        opendDialog.dismiss();
                        if (isFav) {
                            LogUtil.showToast(getString(R.string.oa_fail_fav_cancel));
                        } else {
                            LogUtil.showToast(getString(R.string.oa_fail_fav));
                        }
                    }
                });
    }

    /**
     * 操作回收功能
     */
    protected void operateRecycle(String url) {
        // Only the reply yes counts, and the list refresh is broadcast only when
        // MyApplication.exit() returns true.
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                opendDialog.dismiss();
                if ("yes".equals(result)) {
                    LogUtil.showToast(getString(R.string.oa_recycle_success));
                    if (MyApplication.exit()) {
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                        sendBroadcast(intent);
                    }
                } else {
                    LogUtil.showToast(getString(R.string.oa_recv_fail));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                opendDialog.dismiss();
                LogUtil.showToast(getString(R.string.oa_recv_fail));
            }
        });
    }

    /**
     * Called at the end of initView; empty in this class.
     */
    public void prepareToolBar() {
    }

    public void addNewFile() {
        readerView.prepareAddNew();
    }

    /**
     * Called by the reader after its history changes.
     */
    @Override
    public void refershUndoRedo() {
        setUnDoReDo(readerView.disenableUndo(), readerView.disenableRedo());
    }

    /**
     * A true flag means nothing to undo or redo: the big button is shown selected and disabled.
     */
    private void setUnDoReDo(boolean undoFlag, boolean redoFlag) {
        if (undoFlag) {
            findViewById(R.id.big_undo).setSelected(true);
            findViewById(R.id.big_undo).setEnabled(false);
        } else {
            findViewById(R.id.big_undo).setSelected(false);
            findViewById(R.id.big_undo).setEnabled(true);
        }
        if (redoFlag) {
            findViewById(R.id.big_redo).setSelected(true);
            findViewById(R.id.big_redo).setEnabled(false);
        } else {
            findViewById(R.id.big_redo).setSelected(false);
            findViewById(R.id.big_redo).setEnabled(true);
        }
    }

    /**
     * Item 1 picks a stored video with request 3026; item 0 records one into the record folder
     * with request 3025, unless a recording bar is visible.
     */
    protected void toVideo() {
        new TwDialogBuilder(getActivity()).setItems(new String[]{getString(R.string.oa_video_record), getString(R.string.oa_local_video)}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.oa_choose_video)), 3026);

                } else {
                    if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(getActivity(), getString(R.string.oa_stop_record), Toast.LENGTH_SHORT).show();
                    } else {
                        String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
                        Intent intent = new Intent(getActivity(),VideoRecordActivity.class);
                        intent.putExtra("folderPath",folderPath);
                        startActivityForResult(intent,3025);
                    }
                }
            }
        }).create().show();

    }


    /**
     * Same flow as takeRecord: a visible bar blocks with a toast, a hidden one is replaced by a
     * new bar.
     */
    protected void toRecord() {
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.oa_recording, Toast.LENGTH_SHORT).show();

        }
        else {
            if (recordView != null) {
                recordLayout.removeView(recordView);
                recordView = null;
            }
            recordView = new RecordView(this);

            recordView.setRecordListener(recordListener);
            recordView.initRecord();
            recordLayout.addView(recordView);
            recordView.setFileName(new Date().getTime() + ".amr");
            recordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commits the floating image: hides it, rebuilds it from its bitmap, page position and scale,
     * and replaces the image it was opened from.
     */
    private void moveImageSetting() {
        if (picImageView.getVisibility() == View.VISIBLE) {
            picImageView.setVisibility(View.GONE);
            float scale = picImageView.getScaleFactor();
            MoveImage image = new MoveImage();
            image.setImage(picImageView.getBitmap(),
                    readerView.getSourceXY(picImageView.getPosX(), picImageView.getPosY()), scale,
                    ApiUtil.getInstance().ATTACHMENT_SERVER(), MyOAApp
                    .getInstance().getAccount().getUserId());
            readerView.replaceImage(image, picImageView.getMoveImage());
        }
    }

    /**
     * Wires the magnifier bar's buttons to biggerBtnListener.
     */
    private void initBiggerView() {
        bigView = (LinearLayout) findViewById(R.id.bigedit_layout);
        bigView.findViewById(R.id.btn_left).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.btn_right).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.btn_enter).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.finish).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.toggle).setOnClickListener(biggerBtnListener);
    }

    /**
     * Rebuilds the magnifier rectangle and sizes the magnified view for the current reader width
     * and factors.
     */
    protected void initMagnifiter() {
        if (biggerView != null) {
            moveLayout.removeView(biggerView);
            biggerView = null;
        }
        // widthLen starts at a fifth of the reader width and is scaled by 5 / Shape.FACTOR, so
        // widthLen * Shape.FACTOR stays close to the full width. Example: width 1000 and
        // Shape.FACTOR 2.5 give 200 * 2 = 400, and a magnified view 400 * 2.5 = 1000 wide.
        int widthLen = (((View) readerView).getWidth() / 5);
        widthLen *= 5.0f / Shape.FACTOR;
        int heightLen = C.BigHeight;
        heightLen = DisplayUtil.convertDIP2PX(heightLen);

        // The draw height is the magnified height plus 35 dp. Example: a magnifier height of 40 at
        // density 2 gives 80 px, and 80 * 5 + 70 = 470.
        ToolBox.getInstance()
                .setDrawHeight((int) (heightLen * FACTOR)
                        + DisplayUtil.convertDIP2PX(2 + 33));

        LinearLayout canvas = (LinearLayout) findViewById(R.id.canvas);
        // The rectangle may move only within the canvas height that the draw area leaves free.
        biggerView = new BigerView(this, canvas.getTop(), canvas.getHeight()
                - ToolBox.getInstance().getDrawHeight());
        biggerView.setBackgroundResource(R.drawable.word_zoomsbg);

        android.widget.LinearLayout.LayoutParams lParam = new android.widget.LinearLayout.LayoutParams(
                (int) (widthLen * Shape.FACTOR), (int) (heightLen * FACTOR));
        lParam.gravity = Gravity.CENTER_HORIZONTAL;
        magnifiterViewGroup.setLayoutParams(lParam);

        FrameLayout.LayoutParams biggerLp = new FrameLayout.LayoutParams(widthLen,
                heightLen);

        biggerView.setLayoutParams(biggerLp);
        biggerView.setManfiterView(magnifiterViewGroup);

        moveLayout.addView(biggerView);

        readerView.setBigerRearListener(biggerView);
    }

    /**
     * Sets up the recording menu, the player and the delete-page dialog; called once from
     * onCreate.
     */
    private void initData() {
        isToAttac = false;
        recordMoreAdapter = new RecordMoreAdapter(this);
        recordMoreWindow = new TwPopupWindowBuilder(this).setContentView(R.layout.word_popup_list_view, 300)
                .setCenterItems(recordMoreAdapter, recordMoreItemListener).create();
        player = new MediaPlayer();
        // When playback ends, the widget and the player reset through stop and the dialog closes.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                recordListener.stop();
                recordBuilder.create().dismiss();
            }
        });
        deletePageDialog = new TwDialogBuilder(this)
                .setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_del_page)
                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the page shown when the user confirms.
                        readerView.deletePage(readerView.getDisplayedViewIndex());
                    }
                })
                .setNegativeButton(R.string.oa_cancel, null).create();

    }

    /**
     * Pushes this screen's file, flags and ids into the shared ToolBox again, since another
     * document screen may have changed them while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ToolBox.getInstance().setFileObject(fileObj);
        ToolBox.getInstance().setShowSignFlag(showSignFlag);
        ToolBox.getInstance().setFormPages(formPages);
        ToolBox.getInstance().setProcessId(getProcessId());
        ToolBox.getInstance().setNodeId(
                MyApplication.getCurrentHandler(callHashId).get("nodeId"));
        ToolBox.getInstance().setUserId(MyOAApp.getInstance().getAccount().getUserId());
        ToolBox.getInstance().setRealName(MyOAApp.getInstance().getAccount().getRealName());
        if (webView == null) {
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Asks the server to drop this instance's socket, then releases tasks, receiver, player,
     * dialogs, web views, listeners and drawables. All release steps sit in one try, so the first
     * exception skips the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs before callHashId is cleared, since the address needs the instance id.
        disconnectSocket();
        // 注销全局的eventBus
        EventBus.getDefault().unregister(this);
        try {
            handler.removeCallbacks(checkSignTask);
            handler.removeCallbacks(readTimerTask);
            handler = null;
            checkSignTask = null;
            readTimerTask = null;
            if (backRecevier != null) {
                unregisterReceiver(backRecevier);
                backRecevier = null;
            }
            // Ends a recording that is still running.
            if (recordView != null)
                recordView.finish();

            if (player.isPlaying())
                player.stop();
            player.release();

            isHaveSaved = true;

            clearDialogs();

            attach_container = null;
            topBar = null;

            if (operationWebView != null) {
                operationWebView.destroy();
                operationWebView = null;
            }

            if (webView != null) {
                // The page's disconnect script runs before the view is removed and destroyed.
                webView.loadUrl("javascript:disconnect()");
                FrameLayout fl = (FrameLayout) getParentView();
                fl.removeView(webView);
                webView.destroy();
                webView = null;
            }
            empListString = null;
            trueJson = null;
            trueform = null;

            onToolBarClick = null;
            recordMoreItemListener = null;
            favListener = null;
            biggerBtnListener = null;
            pageBarListener = null;
            editListener = null;
            attachContainerListener = null;
            changeListener = null;
            contentListener = null;
            commentListener = null;
            detailInfoJson = null;
            recordListener = null;

            buttonMove = null;
            button1 = null;
            button2 = null;
            button3 = null;
            btnMore = null;
            isFavBtn = null;

            picImageView = null;

            backView.setBackgroundDrawable(null);
            backView.setImageDrawable(null);
            backView = null;
            selectBtn.setImageDrawable(null);
            selectBtn = null;
            bigView = null;

            callHashId = null;

            contentAdapter = null;
            formEditText = null;
            pagerBar = null;
            slideBar.removeAllViews();
            slideBar = null;
            LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
            ((TextView) editWindow.findViewById(R.id.copy)).setBackgroundDrawable(null);
            ((TextView) editWindow.findViewById(R.id.cut)).setBackgroundDrawable(null);
            ((TextView) editWindow.findViewById(R.id.remove)).setBackgroundDrawable(null);
            LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
            ((TextView) pasteWindow.findViewById(R.id.paste)).setBackgroundDrawable(null);
            // Drops the button bar's images, down to one level of nested layouts.
            LinearLayout ib = (LinearLayout) findViewById(R.id.buttons_bar);
            for (int i = 0; i < ib.getChildCount(); i++) {
                View subView = ib.getChildAt(i);
                if (subView instanceof ImageButton) {
                    subView.setBackgroundDrawable(null);
                    ((ImageButton) subView).setImageDrawable(null);
                } else if (subView instanceof LinearLayout) {
                    LinearLayout sib = (LinearLayout) subView;
                    for (int j = 0; j < sib.getChildCount(); j++) {
                        subView = sib.getChildAt(j);
                        if (subView instanceof ImageButton) {
                            subView.setBackgroundDrawable(null);
                            ((ImageButton) subView).setImageDrawable(null);
                        }
                    }
                }
            }
            ((ImageView) findViewById(R.id.add_new)).setImageDrawable(null);
            ((ImageView) findViewById(R.id.page_right)).setImageDrawable(null);
            ((ImageView) findViewById(R.id.page_left)).setImageDrawable(null);
            pageTextView.setBackgroundDrawable(null);
            pageTextView = null;
            // Removes this screen's cache from ToolBox.
            ToolBox.getInstance().close(getHashId());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 断开当前的链接
    private void disconnectSocket() {
        // Fire-and-forget: the reply is ignored and a failure is only printed.
        getHttpClient();
        String url = Constant.SOCK_ORIGIN() + "/socket_disconnect?instanceId=" + getInstanceId();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

	/**
	 * Dismisses and drops every dialog and popup that exists; called from onDestroy.
	 */
	private void clearDialogs() {
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		if (pickDialog != null) {
			pickDialog.dismiss();
			pickDialog = null;
		}
		if (pickDialogBig != null) {
			pickDialogBig.dismiss();
			pickDialogBig = null;
		}
		if (textPickDialog != null) {
			textPickDialog.dismiss();
			textPickDialog = null;
		}
		if (picPickDialog != null) {
			picPickDialog.dismiss();
			picPickDialog = null;
		}
		if (earsePickDialog != null) {
			earsePickDialog.dismiss();
			earsePickDialog = null;
		}
		if (deletePageDialog != null) {
			deletePageDialog.dismiss();
			deletePageDialog = null;
		}
		if (opendDialog != null) {
			opendDialog.dismiss();
			opendDialog = null;
		}
		if (downLoadDialog != null) {
			downLoadDialog.dismiss();
			downLoadDialog = null;
		}
		if (delFavDialog != null) {
			delFavDialog.dismiss();
			delFavDialog = null;
		}
		if (attacListdialog != null) {
			attacListdialog.dismiss();
			attacListdialog = null;
		}
		if (mobilePopupWindow != null) {
			mobilePopupWindow.dismiss();
			mobilePopupWindow = null;
		}
		if (recordMoreWindow != null) {
			recordMoreWindow.dismiss();
			recordMoreWindow = null;
		}
	}

	/**
	 * True while the floating text or image editor is open.
	 */
	@Override
	public boolean isShowing() {
		return editText.getVisibility() == View.VISIBLE
				|| picImageView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Commits whichever floating editor is open. Returns true only when text or an image was drawn
	 * onto the page; blank text just closes the editor and returns false.
	 */
	@Override
	public boolean combine() {
		// Callbacks may arrive before the reader exists.
		if (readerView == null) {
			return false;
		}

		// The keyboard is hidden and the comments list removed even when no editor is open.
		hideSoft(editText.getEditText());
		// 清除添加的评论列表
		if (commentsWindow != null) {
			moveView.removeView(commentsWindow);
			commentsWindow = null;
		}

		if (editText.getVisibility() == View.VISIBLE) {
			try {
				LogsUtil.saveLog(this.getString(R.string.oa_keyboard_input)
						+ editText.getEditText().getText().toString().trim());
			} catch (IOException e) {
				e.printStackTrace();
			}
			editText.setVisibility(View.GONE);
			editTextSign.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getApplication()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// Text that is empty after trimming, or made only of line breaks, is discarded.
			if (!TextUtils.isEmpty(editText.getEditText().getText().toString()
					.trim())
					&& !TextUtils.isEmpty(editText.getEditText().getText()
							.toString().trim().replaceAll("\n", ""))) {
				boolean bold = false;
				// Bold follows the fake-bold flag that setTextBold puts on the editor's paint.
				if (editText.getEditText().getTypeface() != null
						&& editText.getEditText().getPaint().isFakeBoldText()) {
					bold = true;
				} else {
					bold = false;
				}

				// Page-space position saved when the editor opened; the sign pair is used only if
				// the line was dragged.
				float[] xy = (float[]) editText.getTag();// 获取tag旧的xy坐标
				float[] sign = (float[]) editTextSign.getTag();
				TextTool textTool = (TextTool) ToolBox.getInstance()
						.getCurrentTool();
				// The box size is the editor size less 20 dp of padding, divided by the reader
				// scale into page units. Example: a 440 px editor, 20 dp = 40 px and scale 2 give
				// (440 - 40) / 2 = 200. Modes 2 and 6 get no sign line.
				MoveText moveText = TextTool
						.setText(
								editText.getEditText().getText().toString(),
								(int) xy[0],
								(int) xy[1],
								bold,
								(int) ((editText.getEditText().getWidth() - DisplayUtil
										.convertDIP2PX(20)) / readerView
										.getScale()),
								(int) ((editText.getEditText().getHeight() - DisplayUtil
										.convertDIP2PX(20)) / readerView
										.getScale()),
								fileObj.getMode() != 2 && fileObj.getMode() != 6 ? editTextSign
										.getText().toString() : "",
								commentTime,
								editTextSign.isHasDraged() ? (int) sign[0] : 0,
								editTextSign.isHasDraged() ? (int) sign[1] : 0);
				// A box under one unit wide gets a 10 dp width.
				if (moveText.getWidth() < 1) {
					moveText.setWidth(DisplayUtil.convertDIP2PX(10));
				}
				// A new rect copies ToolBox's shared draw rect, so later changes to the shared one
				// do not move this text.
				moveText.setCurrentRect(new RectF(ToolBox.drawRectf));

				readerView.drawText(moveText);
				return true;
			}
		} else if (picImageView != null
				&& picImageView.getVisibility() == View.VISIBLE) {
			// A floating image is hidden and, if it has a bitmap, drawn onto the page.
			picImageView.setVisibility(View.GONE);
			if (picImageView.getBitmap() != null) {
				readerView.drawImage(picImageView.getMoveImage());
				return true;
			}
		}

		return false;
	}

	@Override
	public void editChange(int left, int top, int right, int bottom) {
	}

	/**
	 * Shape picker: the chosen index plus one becomes the ToolBox mode for the line tool, and the
	 * dialog cannot be dismissed without a choice.
	 */
	private void showShapeItem() {
		new TwDialogBuilder(this).setItems(
				getResources().getStringArray(R.array.array_shape),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						findViewById(R.id.undo)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.redo)
								.setVisibility(View.VISIBLE);

						readerView.changeViewModel(C.Mode.Drawing);
						ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
						ToolBox.getInstance().setMode(which + 1);
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Handles the bottom tab buttons and the attachment buttons. Tabs change currentButton and the
	 * reader mode; attachment buttons start their action without changing tab.
	 */
	@Override
	public void onClick(View v) {
		// Nothing happens until pages are loaded.
		if (readerView == null || readerView.getAdapter() == null
				|| readerView.getAdapter().getCount() == 0) {
			return;
		}

		if (v.getId() == R.id.input_voice) {
			// On API 23 and later voice input asks for the microphone first; after a grant,
			// onRequestPermissionsResult clicks the button again for request 1004.
			if (Build.VERSION.SDK_INT >= 23) {
				String[] mPermissionList = new String[] { Manifest.permission.RECORD_AUDIO };
				for (String permission : mPermissionList) {
					if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(mPermissionList, 1004);
						return;
					}
				}
			}
		}

		// The drawing and zoom tabs need every required field filled.
		if (R.id.normal_edit == v.getId()
				|| R.id.zoom_edit == v.getId()) {
			String msgUpload = checkForms();
			if (!TextUtils.isEmpty(msgUpload)) {
				LogUtil.showToast(String.format(
						getString(R.string.oa_edit_input), msgUpload));
				return;
			}
		}

		if (mobilePopupWindow.isShowing()) {
			mobilePopupWindow.dismiss();
		}

		// 签批
		if (v.getId() == R.id.showSign
				&& currentButton.getId() == v.getId()) {
			// Tapping sign again while it is active goes back to reading.
			findViewById(R.id.read)
					.performClick();
			return;
		}

		// Tapping the active tab does nothing, except shape, which reopens the shape list;
		// attachment buttons and move mode always go on.
		if (currentButton.getId() == v.getId()
				&& v.getId() != R.id.attach_pic_edit
				&& v.getId() != R.id.attach_voice_edit
				&& v.getId() != R.id.attach_video_edit
				&& !buttonMove.isSelected()) {
			if (R.id.shape == v.getId()) {
				showShapeItem();
			}
			return;
		}

		dismissEditWindow();
		dismissPasteWindow();

		// Any tab change ends move mode and select mode.
		if (buttonMove.isSelected()) {
			buttonMove.setSelected(false);
		}

		// After erasing, every page is redrawn once.
		if (earsed) {
			readerView.refreshAll();
			earsed = false;
		}

		if (selectBtn.isSelected()) {
			selectBtn.setSelected(false);
		}

		// Leaving a keyboard or handwriting field edit commits the magnifier handwriting into the
		// field first.
		if (currentButton != v
				&& (currentButton.getId() == R.id.edit_hand_write ||
						currentButton.getId() == R.id.edit_keyboard)
				&& editRect != null && biggerView != null) {
			int top = readerView.getMtop();
			// 处理手写
			readerView.handleShape(editRect, null, biggerView, top,
					getRealName(), getProcessId());
			editRect = null;
		}

		// Attachment buttons never become currentButton. The new tab is shown in a fixed blue and
		// the old one reset to black; both casts need these views to be Buttons.
		if (v.getId() != R.id.attach_pic_edit
				&& v.getId() != R.id.attach_voice_edit
				&& v.getId() != R.id.attach_video_edit
				&& currentButton != v) {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#1E90FF"));
			currentButton.setSelected(false);
			((Button) currentButton).setTextColor(Color.BLACK);
			currentButton = v;
		}

		// Commits any open editor, then hides both editors.
		combine();
		if (editText.getVisibility() == View.VISIBLE) {
			editText.setVisibility(View.GONE);
		}
		if (editTextSign.getVisibility() == View.VISIBLE) {
			editTextSign.setVisibility(View.GONE);
		}
		// Every tab except zoom brings the page bar back if it is hidden.
		if (currentButton.getId() != R.id.zoom_edit
				&& pagerBar.getVisibility() == View.GONE) {
			pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_in));
			pagerBar.setVisibility(View.VISIBLE);
		}
		if (bigView.getVisibility() == View.VISIBLE) {
			bigView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_out));
			bigView.setVisibility(View.GONE);
		}

		// Sign mode is off unless the sign branch below turns it on.
		ToolBox.getInstance().setShowSignFlag(false);
		showSignFlag = false;
		setTab(v.getId());

		if (v.getId() == R.id.read) {
			// Reading stops the read countdown and the sign check.
			removeCheck(0);

			// Undo and redo change only while the read button is shown, and show only when the
			// page is not in form mode.
			if (findViewById(R.id.read)
					.getVisibility() == View.VISIBLE) {
				if (readerView.isFormFlag()) {
					findViewById(R.id.undo).setVisibility(View.GONE);
					findViewById(R.id.redo).setVisibility(View.GONE);
				} else {
					findViewById(R.id.undo).setVisibility(View.VISIBLE);
					findViewById(R.id.redo).setVisibility(View.VISIBLE);
				}
			}

			readerView.changeViewModel(C.Mode.Viewing);
			// Coming back from move mode's rectangle tool restores the line tool; other tools
			// stay.
			if (ToolBox.ToolName.RECT == ToolBox.getInstance()
					.getCurrentTool().getName()) {
				ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
			}
		} else if (v.getId() == R.id.normal_edit) {
			findViewById(R.id.undo).setVisibility(View.VISIBLE);
			findViewById(R.id.redo).setVisibility(View.VISIBLE);

			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
		} else if (v.getId() == R.id.shape) {
			showShapeItem();
		} else if (v.getId() == R.id.showSign) {
			showSignFlag = true;
			readerView.changeViewModel(C.Mode.Viewing);

			ToolBox.getInstance().setShowSignFlag(true);
		} else if (v.getId() == R.id.zoom_edit) {
			// Zoom hides undo and redo; the big buttons in the magnifier bar replace them.
			findViewById(R.id.undo).setVisibility(View.GONE);
			findViewById(R.id.redo).setVisibility(View.GONE);

			readerView.changeViewModel(C.Mode.Big);
			magnifiterViewGroup.setShapesHistory(readerView.getCurrentShapes());
			magnifiterViewGroup.setImageViewVisible();
			ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);

			bigView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_in));
			bigView.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.input_edit
				|| v.getId() == R.id.input_voice) {
			findViewById(R.id.undo).setVisibility(View.VISIBLE);
			findViewById(R.id.redo).setVisibility(View.VISIBLE);

			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
		} else if (v.getId() == R.id.form_edit
				|| v.getId() == R.id.edit_hand_write
				|| v.getId() == R.id.edit_keyboard) {
			// In form mode the reader first finds the fields and undo and redo hide. Keyboard edit
			// enters a different reader mode from the form and handwriting buttons.
			if (readerView.isFormFlag()) {
				findViewById(R.id.undo)
						.setVisibility(View.GONE);
				findViewById(R.id.redo)
						.setVisibility(View.GONE);

				readerView.findForm();
			} else {
				findViewById(R.id.undo).setVisibility(View.VISIBLE);
				findViewById(R.id.redo).setVisibility(View.VISIBLE);
			}
			readerView.changeViewModel(v.getId() == R.id.edit_keyboard ? C.Mode.KEYBOARD_EDIT
					: C.Mode.FORM_EDIT);
		} else if (v.getId() == R.id.earse) {
			// Eraser means drawing mode with the eraser tool, plus a full redraw on the next tab
			// change.
			earsed = true;
			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
		} else if (v.getId() == R.id.attach_pic_edit) {
			toolBarPic();
		} else if (v.getId() == R.id.attach_voice_edit) {
			takeRecord();
		} else if (v.getId() == R.id.attach_video_edit) {
			takeVideo();
		}
	}

	/**
	 * The editor size is the ToolBox text size times MyApplication.getPointF().x / 1024, times the
	 * reader scale; mode 9 and 10 files use the given size instead. Example: text size 20, x 2048
	 * and scale 1.5 give 20 * 2048 / 1024 * 1.5 = 60 px. The size is saved under the current
	 * tool's name plus _width.
	 */
	@Override
	public void setTextSize(float size) {
		float msize = ToolBox.getInstance().getTextSize()
				* MyApplication.getPointF().x / 1024f;
		if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
			msize = MyApplication.getPointF().x * size / 1024f;
		}

		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
				msize * readerView.getScale());
		// The sign line uses the given size converted to dp and scaled.
		editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) size)
				* readerView.getScale());

		ToolBox.getInstance().getTextPaint().setTextSize(size);
		ToolBox.getInstance().getTextPaint().setStrokeWidth(size);

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_width", "" + size);
	}

	/**
	 * Colours the editor and the shared text paint, and saves the colour under the current tool's
	 * name.
	 */
	@Override
	public void setTextColor(int color) {
		editText.getEditText().setTextColor(color);

		ToolBox.getInstance().getTextPaint().setColor(color);

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_color", "" + color);
	}

	/**
	 * Sets fake bold on both the editor and the shared text paint, which combine reads back, and
	 * saves the flag.
	 */
	@Override
	public void setTextBold(boolean flag) {
		if (flag) {
			editText.getEditText().getPaint().setFakeBoldText(true);
			ToolBox.getInstance().getTextPaint().setFakeBoldText(true);
		} else {
			editText.getEditText().getPaint().setFakeBoldText(false);
			ToolBox.getInstance().getTextPaint().setFakeBoldText(false);
		}

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_bold", String.valueOf(flag));
	}
    
    /**
     * Reconfigures the shared buttons for a tab and writes the tag onToolBarClick will act on.
     * Skipped for the sign tab and in the read-only view, where the read button is gone.
     */
    private void setTab(int checkid) {
        if (R.id.showSign!=checkid && findViewById(R.id.read).getVisibility() != View.GONE) {
            if (biggerView != null && biggerView.getVisibility() == View.VISIBLE) {
                biggerView.setVisibility(View.GONE);
            }
            // Meeting documents never show button3.
            if(MyApplication.getCurrentHandler(callHashId).containsKey("meeting")
            		&& !TextUtils.isEmpty((CharSequence) MyApplication.getCurrentHandler(callHashId).get("meeting"))) {
                button3.setVisibility(View.GONE);
            } else {
                button3.setVisibility(View.VISIBLE);
            }
            // button3 submits with tag 10 for mode 4 files and opens the upload choice otherwise.
            if (fileObj.getMode() == 4) {
                button3.setTag(10);
            } else {
                button3.setTag(UPLOAD);
            }
            
            btnMore.setVisibility(View.GONE);
            if (checkid == R.id.read) {
                // On the read tab mode 9 and 10 files get a save button in place of submit; move
                // mode shows unless DRAW_CUT is 0.
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10 ) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(TRUE_SAVE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                } else {
                    button2.setVisibility(View.GONE);
                }
                button1.setVisibility(View.GONE);
                if(Constant.DRAW_CUT() != 0){
                	buttonMove.setVisibility(View.VISIBLE);
                }
                buttonMove.setTag(READ_MOVE);
            } else if (checkid == R.id.normal_edit || checkid == R.id.shape) {
            	buttonMove.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                // On the pen and shape tabs button1 opens the pen settings.
                button1.setTag(PAN_SETTING_ID);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(TRUE_SAVE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                } else {
                    button2.setVisibility(View.GONE);
                }
            } else if (checkid == R.id.zoom_edit) {
            	buttonMove.setVisibility(View.GONE);
            	button1.setVisibility(View.GONE);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(TRUE_SAVE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                } else {
                    button2.setVisibility(View.GONE);
                }
                // Zoom resets the reader, rebuilds the magnifier for the current size, hides
                // finish since no field is being signed, and shows the bars.
                readerView.initView();
                initMagnifiter();
                findViewById(R.id.finish).setVisibility(View.GONE);
                biggerView.reset();
                magnifiterViewGroup.getEditView().setFilterFlag(false);
                showBar();
                biggerView.prepare();
            } else if (checkid == R.id.input_edit || checkid == R.id.input_voice) {
            	buttonMove.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.GONE);
                    
                    button2.setTag(TRUE_SAVE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                } else {
                    button2.setVisibility(View.GONE);
                }
                // On the text tabs button1 opens the font settings.
                button1.setTag(TEXT_SETTING_ID);
            } else if (checkid == R.id.form_edit||checkid == R.id.edit_hand_write||checkid == R.id.edit_keyboard) {
            	buttonMove.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
            } else if (checkid == R.id.earse) {
            	button1.setVisibility(View.GONE);
            	buttonMove.setVisibility(View.GONE);
                // On the eraser tab button2 deletes the page only where the reader allows it.
                if(readerView.isCurrentPageCanDelete(readerView.getDisplayedViewIndex())){
                    button2.setVisibility(View.VISIBLE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.oa_icon_delete, 0, 0);
                    button2.setText(R.string.oa_delete);
                    button2.setTag(DELETE_PAGE);
                }
                // Mode 9 and 10 files hide the delete button and put save on button3 instead.
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.oa_icon_delete, 0, 0);
                    button2.setText(R.string.oa_delete);
                    button2.setVisibility(View.GONE);
                    button2.setTag(DELETE_PAGE);
                    button3.setVisibility(View.VISIBLE);
                    button3.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button3.setText(R.string.oa_save);
                    button3.setTag(TRUE_SAVE);
                } else if (!readerView.isCurrentPageCanDelete(readerView.getDisplayedViewIndex())) {
                    button2.setVisibility(View.GONE);
                }
            }
        }
    }

    private void cleanDraw() {
        readerView.cleanDraw();
    }

    /**
     * Starts the camera screen with request 3023 only when a temp picture path is available.
     */
    protected void doTakePhoto() {
        String out_file_path = RecordUtil.tempPicPath();
        if (out_file_path != null) {
            Intent picIntent = new Intent(BaseActivity.this, CameraActivity.class);
            startActivityForResult(picIntent, 3023);
        }
    }

    /**
     * Builds an intent for picking an image.
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Picks an image with request 3021; without a picker app nothing happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Resolves a content URI to a file path through WordTool.
     */
    public String getPath(Uri uri) {
        return WordTool.getImageAbsolutePath(this, uri);
    }

    /**
     * Handles results of the pickers and recorders started here; a cancelled result is ignored.
     * Requests: 3021 gallery, 3023 camera, 3024 header text, 3025 recorded video, 3026 picked
     * video, 3207 a value for commonResult.
     */
    @Override
    public void onActivityResult(int requestcode, int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestcode) {
                case 3021:
                case 3023:
                    if (data != null) {
                        Uri uri = data.getData();
                        String name = "file:///";
                        // A file URI has its scheme and two of its three slashes cut, leaving an
                        // absolute path; other URIs are resolved through getPath.
                        if (uri.toString().startsWith(name)) {
                            imagePathAdd = uri.toString().substring(name.length() - 1);
                        } else {
                            imagePathAdd = getPath(uri);
                        }
                    } else {
                        // No data, as from the camera screen: the temp picture is read and written
                        // back in place as a full-quality PNG.
                        try {
                            imagePathAdd = RecordUtil.tempPicPath();
                            Bitmap bitmap = DisplayUtil.decodeFile(imagePathAdd);
                            File file = new File(imagePathAdd);
                            file.delete();
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                            System.out.println("fileSize: " + imagePathAdd.length());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A form field in edit takes the image, then the screen returns to keyboard
                    // form editing.
                    if(editRect != null){
                        readerView.addMedia("img", imagePathAdd, editRect, getRealName());
                        editRect = null;
                    	findViewById(R.id.read).performClick();
                    	findViewById(R.id.edit_keyboard).performClick();    
                    	break;
                    }
                    // Mode 9 and 10 files open the image as a movable picture; other files add it
                    // as an attachment.
                    if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    	attachImg(imagePathAdd, 2, "");
                    } else {
                        addInitMoveImage();
                    }
                    break;
                case 3024:
                	// Draws the returned text at x 10 and the app's top padding, in dark text at
                	// 20 sp.
                	headText =data.getStringExtra("text");
                	if(!TextUtils.isEmpty(headText)){
                		//添加文字
        				TextShape textShape = new TextShape(MyApplication.getContext()
        						.getResources().getColor(R.color.oa_text_dark),DisplayUtil.sp2px(20f));
        				textShape.setText(headText,10,MyApplication.getPaddingTop());
        				readerView.drawText(textShape);
                	}
                	break;
                case 3025: {
                    final String filePath = data.getStringExtra("filepath");
                    // A recorded video goes into the form field in edit, onto the page as a marker
                    // for mode 9 and 10 files, or into the attachment list with its duration.
                    if (editRect != null) {
                        readerView.addMedia("video", filePath, editRect, getRealName());
                        editRect = null;
                        findViewById(R.id.read).performClick();
                    } else if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                        attachImg(filePath, 1, "");
                    } else {
                        String time = getMediaFileTime(filePath);
                        AttachObject att = new AttachObject(ApiUtil.getInstance().ATTACHMENT_SERVER());
                        att.setFilename(getString(R.string.oa_video) + Utils.currentTime());
                        att.setFilepath(filePath);
                        att.setFiletype(filePath.substring(filePath.lastIndexOf(".") + 1,
                                filePath.length()));
                        att.setTime(time);
                        att.setNewfile("true");
                        att.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
                        addAttach(att);
                        isToAttac = false;
                    }
                }
                    break;
                case 3026:
                    Uri imgUri = data.getData();
                    // A picked video goes into the form field in edit, otherwise onto the page as
                    // a video marker; a missing URI shows a toast.
                    if (imgUri != null) {
                        String filePath = Uri2Path.getImageAbsolutePath(this, imgUri);
                        if (editRect != null) {
                            readerView.addMedia("video", filePath, editRect, getRealName());
                        	editRect = null;
                            findViewById(R.id.read).performClick();
                        } else {
                            attachImg(filePath, 1, "");
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.oa_fail_video), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 3207: {
                    String value = data.getStringExtra("data");
                    commonResult(value);

                }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Receives the data extra of request 3207; empty in this class.
     */
    protected void commonResult(String value) {
    }

    /**
     * Menu for a media marker. Play opens the video screen, as video when the marker type is 1,
     * preferring the local file; delete removes the marker's shape and its widget.
     */
    protected void showAttachDialog(final ShapesHistory history, final View v) {
        final MoveAttach attach = (MoveAttach) v.getTag();
        TwDialogBuilder builder = new TwDialogBuilder(getActivity());
        builder.setItems(new String[] { getString(R.string.oa_play), getString(R.string.oa_delete),
                getString(R.string.oa_cancel) }, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                  Intent it = new Intent(getActivity(), VideoActivity.class);
                  it.putExtra("video", attach.getType()==1?true:false);
                  if(!TextUtils.isEmpty(attach.getLocalPath())){
                      it.putExtra("url", attach.getLocalPath());
                  }else{
                      it.putExtra("url", attach.getPath());
                  }
                  startActivity(it);
                }else if(which==1){
                    history.removeAttachShape(attach);
                    recordLayout.removeView(v);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Types 0 (audio) and 1 (video) add a marker shape at 100, 100 on the current page, with a
     * widget that opens the marker menu; any other type opens the movable picture editor.
     */
    private void attachImg(String imagePath, int type, String time) {
    	if (type == 0||type == 1) {
            MoveAttach attach = new MoveAttach();
            attach.setData(100, 100, imagePath, type, time);
            readerView.getCurrentShapes().getAttachShapes().add(attach);
            final View.OnClickListener attachListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachDialog(readerView.getCurrentShapes(), v);
                }
            };
            RecordWidget voiceView = new RecordWidget(getApplicationContext(), attach, attachListener);
            recordLayout.addView(voiceView);
            
        } else {
        	picImageView.setVisibility(View.VISIBLE);
        	picImageView.init(imagePath);
            
        }
    }

    /**
     * On the text tab, opens the floating editor over the tapped box with the sign line and the
     * common comments; other tabs open the sign window.
     */
    @Override
    public void showText(final int x, final int y, final int mWidth, final int mHeight, final float[] orginXY, final String text){
    	if(currentButton.getId() == R.id.input_edit ){
    		// A zero-size box means there is nothing to edit.
    		if(mWidth == 0 && mHeight==0){
    			return;
    		}
    		float baseWidth = 16f *MyApplication.getPointF().x /1024f;
    		float f;
    		 // Mode 9 and 10 files use the saved size for the current tool, 18 when none is saved;
    		 // others scale the ToolBox size to the screen.
    		 if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                 String p = DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width");
				if(TextUtils.isEmpty(p)){
                    p="18";
                }
                f = Float.parseFloat(p);
             } else {
                f = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024f;
             }
    		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.readerView.getScale() * f);
    		editText.setTag(orginXY);
    		editText.setVisibility(View.VISIBLE);
    		editText.getEditText().setText("");
    		// The editor is 15 dp larger on every side than the box at screen scale. Example: a
    		// 100 x 40 box, scale 2 and 15 dp = 30 px give a 260 x 140 editor at x - 30, y - 30.
    		int padding = DisplayUtil.convertDIP2PX(15);
    		editText.setRect(x - padding, y-padding, (int) (mWidth * this.readerView.getScale())+2*padding, (int) (mHeight * this.readerView.getScale())+2*padding);
    		// 注释栏
            if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                editTextSign.setVisibility(View.GONE);
            } else {
				// Sign anchor: the box's bottom-right corner in page units.
				editTextSign.setTag(new float[] { orginXY[0] + mWidth,
						orginXY[1] + mHeight });
				editTextSign.setVisibility(fileObj.getMode() == 2
						|| fileObj.getMode() == 6 ? View.GONE : View.VISIBLE);
				editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) f)
						* this.readerView.getScale());
				// TEXT_DATE 0 uses the comment date format, 1 the current date format, any other
				// value the format with seconds; the same choice is made wherever a time is
				// stamped.
				if (ToolBox.getInstance().getTextDate() == 0) {
					commentTime = DisplayUtil.getCommentCurrentDate();
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					commentTime = DisplayUtil.getCurrentDate();
				} else {
					commentTime = DisplayUtil.getCurrentDateSecond();
				}
				editTextSign.setText(getCommentName()
						+ (Constant.getValue("APP_NAME").contains("市委") ? "\n"
								: " ") + commentTime + " ");
				// The sign line starts at the box's right edge, below the taller of the box and
				// one text line.
				editTextSign.initLocation(
						(int) (x + mWidth * this.readerView.getScale()),
						(int) (y + Math.max(mHeight, f)
								* this.readerView.getScale()), false);

				// 常用意见列表
				if (personalComments != null && personalComments.length > 0) {
					// The adapter is made once; the list itself is rebuilt each time.
					if (commentAdapter == null) {
						commentAdapter = new ArrayAdapter<String>(this,
								R.layout.oa_simple_expandable_list_item,
								personalComments);
					}
					if (commentsWindow != null) {
						moveView.removeView(commentsWindow);
						commentsWindow = null;
					}
					commentsWindow = new ListView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							DisplayUtil.convertDIP2PX(200),
							DisplayUtil.convertDIP2PX(160));
					commentsWindow.setLayoutParams(lp);
					commentsWindow.setOnItemClickListener(commentListener);
					commentsWindow.setAdapter(commentAdapter);
					commentsWindow.setTranslationX(x);

					// The 160 dp list goes below the box when it fits inside the reader; otherwise
					// above the tap point, or 160 dp below it when there is no room above.
					// Example: reader 1000 high, 160 dp = 320 px, y 800 and box 100: 800 + 100 +
					// 320 > 1000 and 800 > 320, so the list starts at 480.
					if ((y + mHeight + DisplayUtil.convertDIP2PX(160)) > ((View) this.readerView)
							.getHeight()) {
						if (y > DisplayUtil.convertDIP2PX(160)) {
							commentsWindow.setTranslationY(y
									- DisplayUtil.convertDIP2PX(160));
						} else {
							commentsWindow.setTranslationY(y
									+ DisplayUtil.convertDIP2PX(160));
						}
					} else {
						commentsWindow.setTranslationY(y + mHeight);
					}
					moveView.addView(commentsWindow);
					commentsWindow.setFocusable(false);
				}
            }
    		
    		// The outer widget passes focus to its inner field, and the keyboard is forced open.
    		editText.setFocusable(false);
    		editText.getEditText().setFocusable(true);
    		editText.getEditText().requestFocus();
    		InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(editText.getEditText(), InputMethodManager.SHOW_FORCED);
    	}else{
    		showSignDialog(x, y, mWidth, mHeight, orginXY, text,false);
    	}
    }

    @Override
    protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }
	
	
	/**
	 * Opens the sign window over a box; the chosen text is laid out in the floating editor and
	 * committed. A visible recording bar blocks it with a toast.
	 */
	private void showSignDialog(final int x, final int y, final int mWidth, final int height,
			final float[] orginXY, String text, boolean restoreFlag) {

		if (mWidth == 0 && height == 0)
			return;

		if(recordView != null && recordView.getVisibility() == View.VISIBLE){
			Toast.makeText(BaseActivity.this, getString(R.string.oa_recording)+",请先关闭录音", Toast.LENGTH_SHORT)
			.show();
		}else{
			SignEditWindow ew = new SignEditWindow(BaseActivity.this, text, personalComments, restoreFlag);
			
			ew.create(new SignEditWindow.SignCallBack() {

				@Override
				public void cancel() {
				}

				// Lays out the editor and the sign line as showText does, with the chosen text,
				// then commits 200 ms later so the editor is laid out before combine reads its
				// size.
				@Override
				public void callBack(String text, int flag) {
					int width = mWidth;
					float signSignHeight = 16 * MyApplication.getPointF().x / 1024;
					float signSize = 0;
					if(fileObj.getMode() == 9 || fileObj.getMode() == 10) {
						if(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width"))) {
							signSize = 18;
						} else {
							signSize = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width"));
						}
					} else {
						signSize = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024;
					}
					int paddingb = DisplayUtil.convertDIP2PX(15);
					editText.setRect(x - paddingb, y - paddingb, (int) (width * readerView.getScale()) + paddingb * 2, (int) (height * readerView.getScale()) + paddingb * 2);
					editText.setTag(orginXY);
					editText.setVisibility(View.VISIBLE);
					editText.getEditText().setText(text);
					editTextSign.setTag(new float[]{(orginXY[0] + width), (orginXY[1] + height)});
					editTextSign.setVisibility(fileObj.getMode() == 2 || fileObj.getMode() == 6 ? View.GONE : View.VISIBLE);
					editTextSign
					.setTextSize(DisplayUtil.convertPX2DIP((int)(signSize)) * readerView.getScale());

					if(ToolBox.getInstance().getTextDate() == 0) {
						commentTime = DisplayUtil.getCommentCurrentDate();
					} else if (ToolBox.getInstance().getTextDate() == 1) {
						commentTime = DisplayUtil.getCurrentDate();
					} else {
						commentTime = DisplayUtil.getCurrentDateSecond();
					}
					
					editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ")
							+  commentTime + " ");
					editTextSign.initLocation((int)(x + width * readerView.getScale()), (int)(y + Math.max(height, signSize) * readerView.getScale()), false);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							combine();
						}
					}, 200);
				}
			}).show();
		}
	}

	/**
	 * 显示移动图片的视图
	 * 
	 * @param moveImage
	 */
	@Override
	public void showMoveView(MoveImage moveImage) {
		// Shows the picture editor over an existing image; combine or select commits it later.
		picImageView.setVisibility(View.VISIBLE);
		picImageView.initLocation(moveImage);

	}

	/**
	 * Back for mode 9 and 10 files goes straight to the platform. Otherwise every page is saved
	 * off the main thread under a dialog that cannot be cancelled, then onBack runs (not for mode
	 * 4) and the screen finishes; a back press during the save is swallowed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fileObj.getMode() == 9 || fileObj.getMode() == 10) {
				return super.onKeyDown(keyCode, event);
			}
			//标记已保存
			isHaveSaved = true;
			//批注或印章时全屏保存时不会重复保存
			if (null != saveDialog && saveDialog.isShowing()) {
				// A save is already running.
				return true;
			}
			saveDialog = new TwDialogBuilder(this)
					.setTitle(R.string.word_to_save)
					.setMessage(R.string.word_saving).setRotate()
					.setCancelable(false).create();
			saveDialog.show();
			AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {

				@Override
				protected Object doInBackground(Object... params) {

					trueManager.saveAllPage(currentFolder,
							getHashId());
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if (saveDialog.isShowing()) {
						saveDialog.dismiss();
					}
					if(fileObj.getMode() != 4){
						onBack();
					}
					BaseActivity.this.finish();

				};
			};
			asyncTask.execute();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the true-form flag in ToolBox before the screen is left.
	 */
	protected void onBack() {
		ToolBox.getInstance().setTrueFormFlag(false);
	}

	/**
	 * 主要是在手写和表单模式下返回
	 * 
	 * @return
	 */
	protected boolean filterBack() {
		// Back first closes the process panel, then leaves a field edit; true means the back press
		// was used up here.
		if (null != processView && processView.getVisibility() == View.VISIBLE) {
			processView.setVisibility(View.GONE);
			return true;
		}
		if (currentButton != null
				&& (R.id.edit_keyboard == currentButton.getId() || R.id.edit_hand_write == currentButton
				.getId()) && editRect != null) {
			findViewById(R.id.read).performClick();
			return true;
		}
		return false;
	}

	/**
	 * layout由顶部和底部栏构成
	 */
	@Override
	public void showBar() {
		// 点击的时候判断底部菜单是否展示，展示就隐藏
		if (mobilePopupWindow.isShowing()) {
			// Toggles the bars. With viewFlag set and no office files only the page bar toggles;
			// otherwise the top, side and, where allowed, page and office bars show or hide
			// together.
			mobilePopupWindow.dismiss();
		}
		// 底部栏通过动画展示
		if (viewFlag && (officeModel == null || officeModel.getFiles().isEmpty())) {

			if (pagerBar.getVisibility() == View.GONE) {
				pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.word_push_up_in));
				pagerBar.setVisibility(View.VISIBLE);
			} else {
				pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.word_push_up_out));
				pagerBar.setVisibility(View.GONE);
			}

		} else {

			ToolBox.getInstance().getShapeCache(getHashId())
					.getAttachs();
			// 顶部栏通过动画展示
			if (slideBar.getVisibility() == View.GONE) {

				// The slide-in runs from 100 px above to topBar's top position, over 500 ms.
				if (popDownAnimation == null) {
					popDownAnimation = new TranslateAnimation(0, 0, -100,
							topBar.getTop());
					popDownAnimation.setDuration(500);
				}
				if (officeModel != null && !officeModel.getFiles().isEmpty()) {
					officesContainer.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.word_push_up_in));
					officesContainer.setVisibility(View.VISIBLE);
				}

				topBar.startAnimation(popDownAnimation);
				topBar.setVisibility(View.VISIBLE);

				// The page bar stays hidden on the zoom tab and while office files are shown.
				if (currentButton.getId() != R.id.zoom_edit
						&& (officeModel == null || officeModel.getFiles().isEmpty())) {
					pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.word_push_up_in));
					pagerBar.setVisibility(View.VISIBLE);
				}

				slideBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.oa_push_left_in));
				slideBar.setVisibility(View.VISIBLE);

			} else {
				// The hide animation is the reverse of the show animation.
				if (popUpAnimation == null) {
					popUpAnimation = new TranslateAnimation(0, 0, topBar
							.getTop(), -100);
					popUpAnimation.setDuration(500);
				}
				if (officesContainer.getVisibility() == View.VISIBLE) {
					officesContainer.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.word_push_up_out));
					officesContainer.setVisibility(View.GONE);
				}

				topBar.startAnimation(popUpAnimation);
				topBar.setVisibility(View.INVISIBLE);
				// The page bar hides only when there are no office files; on the zoom tab it hides
				// without animation.
				if (officeModel == null || officeModel.getFiles().isEmpty()) {
					if (currentButton.getId() != R.id.zoom_edit) {
						pagerBar.setAnimation(AnimationUtils.loadAnimation(
								this, R.anim.word_push_up_out));
						pagerBar.setVisibility(View.GONE);
					} else {
						pagerBar.setVisibility(View.GONE);
					}
				}

				slideBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.oa_push_right_out));
				slideBar.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * 提交
	 */
	private void toSubmit() {
		// Routes a submit. checkInput runs first; then isMaster, lastStep, isDoEnd and batch mode
		// choose between direct posting and the next-handler picker.
		checkInput();
		
		// A missing isMaster counts as empty. Example: isMaster 0, lastStep 1 and isDoEnd 0 fail
		// the first test and pass the second, so the picker opens; isMaster empty with lastStep 0
		// and no batch fails both and shows an error.
		String isMaster = TextUtils.isEmpty((CharSequence)MyApplication.getCurrentHandler(callHashId).get("isMaster")) ? "" :
				MyApplication.getCurrentHandler(callHashId).get("isMaster").trim();
		//结束或者是主办不需要选择人员
		if(("0".equals(isMaster) && (!"1".equals(lastStep) || "1".equals(isDoEnd))) && !isShowBatch) {

			// isMaster 0 with a step that is not last, or that ends the flow, posts directly.
			postUploadInfo(true);
			
		} else if("1".equals(isMaster) || ("1".equals(lastStep) || isShowBatch)){
			// The picker gets ids and flags through the intent, and the form and its JSON through
			// static fields.
			needFinishForce = false;
			// 跳转到选择下一步处理人
			Intent intent = new Intent(BaseActivity.this,SelectPersonActivity.class);
			// 将detailInfoJson写入临时文件
			cn.com.quarelor.oa.tools.FileUtil.saveTempTrueFile(detailInfoJson);
			intent.putExtra("fileobj", fileObj);
			
			intent.putExtra("fromType", fromType);
			
			intent.putExtra("hashId", callHashId);
			
			intent.putExtra("trueFormFlag", trueFormFlag);

			intent.putExtra("hashCode", getHashId());
			
			intent.putExtra("isShowBatch",isShowBatch);//判断是否为手持批量处理
			
			intent.putExtra("routeType", routeType);
			
			if(!TextUtils.isEmpty("backNodeList")) {
				intent.putExtra("backNodeList", backNodeList);
			}
			
			intent.putExtra("isDoEnd", isDoEnd);
			
			if(!trueFormFlag) {
				C.trueform = trueform;
			}
			
			C.trueJson = trueJson;
			startActivity(intent);
			
			// 取消选择状态
			button3.setSelected(false);
		} else {
			
			// Any other combination shows an error and clears the busy flag.
			LogUtil.showToast(getString(R.string.oa_value_error));
			
			// 取消选择状态
			button3.setSelected(false);
		}

	}

	/**
	 * 子类重写该方法然后调用,按照原有功能进行关闭和保存
	 */
	protected void saveTrue() {

	}
	
	/**
	 * The picture source dialog is built once: first item gallery, second camera.
	 */
	private void toolBarPic() {
		if (null == picPickDialog) {
			picPickDialog = new TwDialogBuilder(this)
					.setTitle(R.string.word_add_pic)
					.setItems(
							new String[] { getString(R.string.word_albrum),
									getString(R.string.oa_camera) },
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (which == 0) {
										doPickPhotoFromGallery();
									} else {
										doTakePhoto();
									}
								}
							}).create();
		}
		picPickDialog.show();
	}
	
	/**
	 * 上传信息
	 */
	private void uploadData(String postUrl) {
		// A missing folder id becomes the current time in milliseconds, so the local files have a
		// name.
		if(TextUtils.isEmpty(fileObj.getFolderId())) {
			fileObj.setFolderId(String.valueOf(System.currentTimeMillis()));
		}
		UploadDataUtil.uploadData(BaseActivity.this, postUrl, fileObj, false, getRequestUploadOtherJson(), new UploadDataUtil.UploadListener() {
			
			@Override
			public void uploadFinish(String message) {
				opendDialog.dismiss();
				// Reply ok deletes the local folder and its .true temp file and, when exit()
				// returns true, refreshes both lists; exist means today's entry already exists.
				if("ok".equals(message)) {
					if (fileObj.getFolderId() != null) {
						FileUtil
								.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId())
										.getAbsolutePath());
						FileUtil
								.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId()
										+ ".true")
										.getAbsolutePath());
					}
					// 刷新列表
					if (MyApplication.exit()) {
						// 刷新待办列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);

					}

					LogUtil.showToast(getString(R.string.oa_submit_success_tip));

				} else if("exist".equals(message)) {
					LogUtil.showToast(getString(R.string.oa_daily_exist));
				} else {
					LogUtil.showToast(getString(R.string.oa_submit_fail));
				}
			}

			@Override
			public void uploadBegin() {
				opendDialog.show();
			}
		}, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
	}
	
	/**
	 * Uploads the collected form media. A non-empty reply goes on to postUploadInfo(false), which
	 * skips this step; an empty one clears the busy flag. Both callbacks post their work to the UI
	 * thread.
	 */
	private void toPostMedia() {
		UploadDataUtil.uploadMedia(this, ApiUtil.getInstance().UPLOAD_MEDIA(), MyApplication.getCurrentHandler(callHashId).get("instanceId"), new UploadDataUtil.UploadListener() {
			
			@Override
			public void uploadFinish(final String message) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						opendDialog.dismiss();
						if(!TextUtils.isEmpty(message)) {
							postUploadInfo(false);
						} else {
							button3.setSelected(false);
							Utils.showToast("附件上传失败！", getActivity());
						}
					}
				});
				
			}
			
			@Override
			public void uploadBegin() {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						opendDialog.show();
					}
				});
				
			}
		});
	}
	
	/**
	 * Posts the submit. With media pending and isMediaUpload true the media go first, and this
	 * method is reached again with false.
	 */
	private void postUploadInfo(boolean isMediaUpload) {
		button3.setSelected(true);
		if(ToolBox.getInstance().getMedias() != null && ToolBox.getInstance().getMedias().size() > 0 && isMediaUpload) {
			toPostMedia();
		} else {
			// extend 1 picks the extended save endpoint, isDoEnd 1 the end endpoint, otherwise the
			// normal save.
			String url = (MyApplication.getCurrentHandler(callHashId).containsKey("extend") && "1".equals(MyApplication.getCurrentHandler(callHashId).get("extend"))) ? 
					ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL();
			if("1".equals(isDoEnd)) {
				url = ApiUtil.getInstance().END_ELEMENT_URL();
			}
			UploadDataUtil.uploadData(BaseActivity.this, url, fileObj, true, getRequestUploadJson(null, 0), new UploadDataUtil.UploadListener() {
				
				@Override
				public void uploadFinish(String message) {
					button3.setSelected(false);
					opendDialog.dismiss();
					// success deletes the local files and refreshes the lists, or opens the
					// bundled page for meet; repeat and over refresh the lists and say so;
					// anything else is a failure.
					if("success".equals(message)) {
						LogUtil.showToast(getString(R.string.oa_submit_success_tip));
						if ("meet".equals(fromType)) {
							String url = "file:///android_asset/www/mr-djlist.html";
							Intent intent = new Intent(BaseActivity.this, WebActivity.class);
							intent.putExtra("urladdress", url);
							intent.putExtra("title", "会议管理");
							startActivity(intent);
						} else {
							FileUtil.deleteFile(new File(TrueManager.getBasePath(),
									fileObj.getFolderId()).getAbsolutePath());
							FileUtil
									.deleteFile(new File(TrueManager
											.getBasePath(), fileObj
											.getFolderId()
											+ ".true")
											.getAbsolutePath());

							// 刷新列表
							if (MyApplication.exit()) {
								// 刷新待办列表
								Intent intent1 = new Intent(
										"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
								sendBroadcast(intent1);
								// 刷新办理列表
								Intent intent2 = new Intent(
										"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
								LocalBroadcastManager.getInstance(
										BaseActivity.this).sendBroadcast(intent2);
							} else {
								// When exit() returns false, the word pad opens again from the
								// parent bundle.
								WordTool.switchToWordPad(BaseActivity.this,
										MyApplication.getParentBundle());
								BaseActivity.this.overridePendingTransition(
										R.anim.oa_slide_up_in,
										R.anim.oa_slide_down_out);
							}
						}
                    } else if ("repeat".equals(message)) {
						// 刷新待办 列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);
						LogUtil.showToast(getString(R.string.oa_refersh_handle_list));

					} else if ("over".equals(message)) {
						// 刷新待办 列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);

						LogUtil.showToast(getString(R.string.oa_refersh_handle_list));

					} else {
						LogUtil.showToast(getString(R.string.oa_send_fail));
					}
				}

				@Override
				public void uploadBegin() {
					opendDialog.show();
				}
			}, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
		}
	}

    /**
     * 检查必填项是否正确，如不正确，返回错误信息，如果正确，返回空
     * @return
     */
    protected String checkForms() {
    	// formPages 0 counts as 1, so page 0 is always checked.
    	if(formPages == 0){
    		formPages = 1;
    	}
        ShapesHistory shapesHistory = null;

        String collumnName = null;
        
        /*
         * 表单由真表单生成
         */
        if(trueFormFlag){
        	// True-form documents first ask the form shape on page 0 for a missing required field.
        	shapesHistory = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
            if (shapesHistory != null) {
            	TrueFormShape trueFormShape = shapesHistory.getTrueFormShape();
            	if(trueFormShape != null){
                    collumnName = trueFormShape.btForm();
                    if(!TextUtils.isEmpty(collumnName))
                    	return collumnName;
            	}
            }
        }
        
        // Then each form page in turn: the first required component with an empty value wins. The
        // required-comment component is left to warningMsg.
        for (int formpage = 0; formpage < formPages; formpage++) {
            shapesHistory = ToolBox.getInstance().getShapeCache(getHashId()).get(formpage);
            if (shapesHistory != null) {
                List<NativeComponent> cmps = shapesHistory.getComponentShapes();

                for (NativeComponent nc : cmps) {
                    /*
                     * 检验除必填意见外的必填项
                     */
                    if ("1".equals(nc.getIsbt()) && !"pad_comment_must".equals(nc.getName())) {
                        if (TextUtils.isEmpty(nc.getValue())) {
                            collumnName = nc.getCollumnName();
                            return collumnName;
                        }
                    }
                }
            }
        }

        // Empty means every required field has a value.
        return "";
    }

    /**
     * Returns the empty-comment warning when required handwriting is missing, otherwise an empty
     * string.
     */
    protected String warningMsg() {
        String msg = "";

        // wfn_isremind 1 warns when there is no cache or no cached page has any shape. Example:
        // three cached pages with no shapes give the warning; one stroke on any page clears it.
        if (MyApplication.getCurrentHandler(callHashId).containsKey("wfn_isremind")
                && "1".equals(MyApplication.getCurrentHandler(callHashId)
                        .get("wfn_isremind"))) {
            if (ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())) != null) {

                final ShapeCache cache = ToolBox.getInstance().getShapeCache(String.valueOf(hashCode()));
                int size = 0;
                Map<String, ShapesHistory> caches = cache.findAll();
                for (ShapesHistory history : caches.values()) {
                    if (history != null) {
                        size += history.getShapes().size();
                    }
                }
                if (size == 0) {
                    return getString(R.string.oa_empty_msg);
                }
            } else {
                return getString(R.string.oa_empty_msg);
            }
        } else {

            // Otherwise the check applies only when page 0, or page 1 when cached, has the
            // required-comment component; any shape on any page then clears it.
            List<NativeComponent> cmps = ToolBox.getInstance().getShapeCache(getHashId()).get(0)
                    .getComponentShapes();
            for (NativeComponent nc : cmps) {
                /*
                 * 必填意见时，需有手写内容
                 */
                if ("pad_comment_must".equals(nc.getName())) {
                    final ShapeCache cache = ToolBox.getInstance().getShapeCache(getHashId());
                    int size = 0;
                    Map<String, ShapesHistory> caches = cache.findAll();
                    for (ShapesHistory history : caches.values()) {
                        if (history != null) {
                            size += history.getShapes().size();
                        }
                    }
                    if (size == 0) {
                        return getString(R.string.oa_empty_msg);
                    }
                }
            }

            if (ToolBox.getInstance().getShapeCache(getHashId()).getSize() > 1) {
                cmps = ToolBox.getInstance().getShapeCache(getHashId()).get(1)
                        .getComponentShapes();
                for (NativeComponent nc : cmps) {
                    /*
                     * 必填意见时，需有手写内容
                     */
                    if ("pad_comment_must".equals(nc.getName())) {
                        final ShapeCache cache = ToolBox.getInstance().getShapeCache(
                                getHashId());
                        int size = 0;
                        Map<String, ShapesHistory> caches = cache.findAll();
                        for (ShapesHistory history : caches.values()) {
                            if (history != null) {
                                size += history.getShapes().size();
                            }
                        }
                        if (size == 0) {
                            return getString(R.string.oa_empty_msg);
                        }

                    }
                }
            }
        }
        return msg;
    }

    /**
     * ====================录音、录制视频、添加图片 toolbar= 开始 ====================
     * */
    /**
     * 创建附加条细节view
     */
    private void createMobileSetPopWindow() {
        // Picker 85 dp wide. Names come from the attachment array: first picture, second
        // recording, anything else video.
        int pwWidth = DisplayUtil.convertDIP2PX(85);
        mobilePopupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.word_attach_pop, null),
                pwWidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        View contentView = mobilePopupWindow.getContentView();
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        final String[] attachNames = getResources().getStringArray(R.array.oa_attachment);
        List<String> array = Arrays.asList(attachNames);
        final AttachPopAdapter adapter = new AttachPopAdapter(this);
        adapter.addAll(array);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                String type = adapter.getItem(position);
                if (attachNames[0].equals(type)) {
                    toolBarPic();
                } else if (attachNames[1].equals(type)) {
                    takeRecord();
                } else {
                    takeVideo();
                }
                mobilePopupWindow.dismiss();
            }
        });

    }

    /**
     * Starts a recording bar; a visible one blocks with a toast, and a hidden one is removed
     * first.
     */
    private void takeRecord() {
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(BaseActivity.this, R.string.oa_recording, Toast.LENGTH_SHORT).show();
        } else {
            if (recordView != null) {
                // 移除前面的录音条
                recordLayout.removeView(recordView);
                recordView = null;
            }
            recordView = new RecordView(this);
            recordView.setRecordListener(recordListener);
            recordView.initRecord();
            recordLayout.addView(recordView);
            // 传递文件的名字
            recordView.setFileName(new Date().getTime() + ".amr");
            recordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a video into the current document's record folder; the result comes back as request
     * 3025. isToAttac keeps onStop from closing the screen meanwhile.
     */
    private void takeVideo() {
        isToAttac = true;
        /** 录制视频时，视频储存文件夹 */
        String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
        Intent intent = new Intent(this, VideoRecordActivity.class);
        intent.putExtra("folderPath", folderPath);
        startActivityForResult(intent, 3025);
    }

    /**
     * Reads a media file's duration as minutes:seconds with two-digit seconds. Example: 125000 ms
     * gives 125 s and 2:05. Any failure gives 00:00.
     */
    private String getMediaFileTime(String filePath) {
        String showTime = "";
        MediaPlayer mplayer = new MediaPlayer();
        try {
            mplayer.setDataSource(filePath);
            mplayer.prepare();
            int time = mplayer.getDuration();
            mplayer.release();
            int timeseconds = time / 1000;
            int timeMinute = timeseconds / 60;
            int timeSec = timeseconds % 60;
            String timesecond;
            if (timeSec < 10) {
                timesecond = "0" + timeSec;
            } else {
                timesecond = timeSec + "";
            }

            showTime = timeMinute + ":" + timesecond;
        } catch (Exception e) {
            e.printStackTrace();
            mplayer.release();
            try {
                showTime = "00:00";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return showTime;
    }

    private void addAttach(AttachObject object) {
        // Adds the attachment to the cache and updates the counters.
        ToolBox.getInstance().getShapeCache(getHashId()).addResource(object);
        addAttachOfContainer(object);
    }
    
    /**
     * Shows the counters and adds one to the matching one: mp4 is video, mp3 and amr are voice,
     * every other type is a picture. Empty counters read as 0.
     */
    private void addAttachOfContainer(AttachObject attach){
    	TextView vioceNum = (TextView) findViewById(R.id.voice_num);
        TextView videoNum = (TextView) findViewById(R.id.video_num);
        TextView picNum = (TextView) findViewById(R.id.pic_num);
        // 设置附件父view显示
        ((View) videoNum.getParent()).setVisibility(View.VISIBLE);
        ((View) picNum.getParent()).setVisibility(View.VISIBLE);

        int voice = 0;
        if (TextUtils.isEmpty(vioceNum.getText().toString())) {
            voice = 0;
        } else {
            voice = Integer.parseInt(vioceNum.getText().toString());
        }

        int video = 0;
        if (TextUtils.isEmpty(videoNum.getText().toString())) {
            video = 0;
        } else {
            video = Integer.parseInt(videoNum.getText().toString());
        }

        int pic = 0;
        if (TextUtils.isEmpty(picNum.getText().toString())) {
            pic = 0;
        } else {
            pic = Integer.parseInt(picNum.getText().toString());
        }

        if ("mp4".equals(attach.getFiletype())) {
            video++;
            videoNum.setText(video + "");
        } else if ("mp3".equals(attach.getFiletype()) || "amr".equals(attach.getFiletype())) {
            voice++;
            vioceNum.setText(voice + "");
        } else {
            pic++;
            picNum.setText(pic + "");
        }
    }

    /** 展示附件列表 */
    private void showAttachList() {
        // A new dialog each time: bottom-aligned, full screen width and without dimming. Closing
        // it stops the inline player if it is showing.
        attacListdialog = new Dialog(this, R.style.oa_IgDialog);
        List<AttachObject> attachList = ToolBox.getInstance().getShapeCache(getHashId())
                .getAttachs();
        attachAdapter = new ListRecorddapter(this, attachList);
        attacListdialog.setContentView(R.layout.word_attach_list_dialog);
        recordPlayerRl = (RelativeLayout) attacListdialog.findViewById(R.id.record_player);
        Window dialogWindow = attacListdialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.word_dialog_show);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.width = Utils.getScreenWidth(this);
        dialogWindow.setAttributes(layoutParams);
        attachlistView = (ListView) attacListdialog.findViewById(R.id.attach_list);
        attachlistView.setAdapter(attachAdapter);
        attacListdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (recordPlayerRl.getVisibility() == View.VISIBLE && recordPlayerView != null) {
                    recordPlayerView.PlayerViewDismiss();
                }
            }
        });
        attacListdialog.show();
    }

    /**
     * Clears the row highlight after the inline player stops.
     */
    public void recordStop() {
        attachAdapter.setItemSelectedNum(-1);
        attachAdapter.notifyDataSetChanged();
        attachlistView.invalidate();
    }

    /**
     * Not yet downloaded: downloads into the record folder when online, and plays the file if the
     * dialog is still open and the same attachment, compared by file time, is selected. Downloaded
     * or local: plays at once.
     */
    public void attachSetected(final AttachObject attach) {
        selectedAttach = attach;
        if (selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.NOT_DOWN) {
            if (Utils.isNetworkAvailable(this)) {
                AttachDowner.downloadAttach(new AttachDowner.AttachDownerListener() {

                    @Override
                    public void attachDownFinish(boolean isSuccessed, String filePath) {
                        if (isSuccessed) {
                            selectedAttach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
                            selectedAttach.setFilepath(filePath);
                            if (attach.getFiletime().equals(selectedAttach.getFiletime())
                                    && attacListdialog.isShowing()) {
                                playMedia(attach);
                            }

                        } else {
                            // A failed download goes back to not downloaded so it can be tried
                            // again.
                            selectedAttach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
                            Toast.makeText(
                                    BaseActivity.this,
                                    selectedAttach.getFilename()
                                            + getString(R.string.oa_download_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        attachAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void attachDownBegin() {
                        selectedAttach.setFlagType(AttachObject.FLAG_TYPE.DOWNING);
                        attachAdapter.notifyDataSetChanged();
                    }
                }, selectedAttach,
                        RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath());

            } else {
                Toast.makeText(this, R.string.oa_check_network, Toast.LENGTH_SHORT).show();
            }

        } else if (selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.DOWNED
                || selectedAttach.getFlagType() == AttachObject.FLAG_TYPE.LOCAL) {
            playMedia(attach);
        }
    }

    /**
     * mp4 opens the video screen, mp3 and amr the inline player, anything else the image viewer.
     */
    private void playMedia(AttachObject attach) {
        if ("mp4".equals(selectedAttach.getFiletype())) {
            Intent it = new Intent(this, VideoActivity.class);
            it.putExtra("video", true);
            it.putExtra("url", selectedAttach.getFilepath());
            startActivity(it);
        } else if ("mp3".equals(selectedAttach.getFiletype())
                || "amr".equals(selectedAttach.getFiletype())) {
            // A new player view is made when none exists or its area is hidden.
            if (recordPlayerView == null || recordPlayerRl.getVisibility() == View.GONE) {
                recordPlayerView = new RecordPlayerView(this, recordPlayerRl);
            }
            if (recordPlayerRl.getVisibility() == View.GONE) {
                recordPlayerRl.setAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.word_push_up_in));
                recordPlayerRl.setVisibility(View.VISIBLE);
            }
            recordPlayerView.playRecord(selectedAttach);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("imgUrl", selectedAttach.getFilepath());
            FragmentUtil
                    .navigateToInNewActivity(this, ShowImageFragment.class, bundle);
        }
    }

    /**
     * 删除附件
     * 
     * @param attach
     **/
    public void deleteAttach(AttachObject attach) {
        // 缓存删除
        ToolBox.getInstance().getShapeCache(getHashId()).delResource(attach);
        // 附件控制条的修改
        TextView vioceNum = (TextView) findViewById(R.id.voice_num);
        // Counters drop by one and show blank at zero. A picture also deletes the page it was
        // added on, by its stored page index, and the local file is deleted in every case.
        TextView videoNum = (TextView) findViewById(R.id.video_num);
        TextView picNum = (TextView) findViewById(R.id.pic_num);
        int voice = 0;
        if (TextUtils.isEmpty(vioceNum.getText().toString())) {
            voice = 0;
        } else {
            voice = Integer.parseInt(vioceNum.getText().toString());
        }
        int video = 0;
        if (TextUtils.isEmpty(videoNum.getText().toString())) {
            video = 0;
        } else {
            video = Integer.parseInt(videoNum.getText().toString());
        }
        int pic = 0;
        if (TextUtils.isEmpty(picNum.getText().toString())) {
            pic = 0;
        } else {
            pic = Integer.parseInt(picNum.getText().toString());
        }

        if ("mp4".equals(attach.getFiletype())) { // 视频
            video--;
            if (video > 0) {
                videoNum.setText(video + "");
            } else {
                videoNum.setText("");
            }
        } else if ("mp3".equals(attach.getFiletype()) || "amr".equals(attach.getFiletype())) { // 语音
            voice--;
            if (voice > 0) {
                vioceNum.setText(voice + "");
            } else {
                vioceNum.setText("");
            }
        } else { // 图片
            pic--;
            if (pic > 0) {
                picNum.setText(pic + "");
            } else {
                picNum.setText("");
            }
            // 删除正文图片
            readerView.deletePage(Integer.parseInt(attach.getFilepage()));
        }
        // 删除本地文件
        FileUtil.deleteFile(attach.getFilepath());
    }
    private String getProcessId() {
        return MyApplication.getCurrentHandler(callHashId).get("processesid");
    }

    /**
     * Submit and forward body from the handler map. chatId and chatType are added only for a
     * non-empty id list, nextNodeId and the user lists are sent empty, and isSmsRemind defaults to
     * 0.
     */
    private JSONObject getRequestUploadJson(ArrayList<String> userIds, int type) {
        JSONObject resuletResult = null;
        Map<String, String> handlePerson = MyApplication.getCurrentHandler(callHashId);
        resuletResult = new JSONObject();
        try {
            resuletResult.put("userId", handlePerson.get("userid"));
            resuletResult.put("processId", handlePerson.get("processesid"));
            resuletResult.put("instanceId", handlePerson.get("instanceId"));
            resuletResult.put("oldformId", handlePerson.get("formId"));
            if(userIds != null && userIds.size() > 0) {
                JSONArray object = new JSONArray();
                for (String id : userIds) {
                    object.put(id);
                }
                resuletResult.put("chatId", object);//要提交给的人（多人）
                resuletResult.put("chatType", type);//多人或者多个人
            }
            resuletResult.put("formId", handlePerson.get("formId"));
            resuletResult.put("workFlowId", handlePerson.get("workflowId"));
            resuletResult.put("itemId", handlePerson.get("itemId"));
            resuletResult.put("nodeId", handlePerson.get("nodeId"));
            resuletResult.put("nextNodeId", "");
            resuletResult.put("m_userIds", "");
            resuletResult.put("c_userIds", "");
            resuletResult.put("operate", "1");
            resuletResult.put("isSmsRemind", handlePerson.containsKey("isSmsRemind")?handlePerson.get("isSmsRemind"):"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resuletResult;
    }


    /**
     * Takes the other object from detailInfoJson and adds the user id, uploadType and the
     * save-or-submit state; when detailInfoJson cannot be parsed or has no other object, null is
     * returned.
     */
    private JSONObject getRequestUploadOtherJson() {
        JSONObject resuletResult = null;
        try {
            resuletResult = new JSONObject(detailInfoJson).getJSONObject("other");
            resuletResult.put("userid", MyOAApp.getInstance().getAccount().getUserId());
            resuletResult.put("type", uploadType);
            resuletResult.put("state", uploadState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resuletResult;
    }


    @Override
    public int currentTabId() {
        return currentButton.getId();
    }

    @Override
    public boolean showImage() {
        return picImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View getParentView() {
        return findViewById(R.id.activity_main_layout);
    }

    @Override
    public void showFormEditButton() {
        // Unless the screen is read-only, shows the form buttons: keyboard and handwriting for
        // true forms, plus media when MEDIA is 1, and form edit otherwise.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                        || !MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("true")) {
                    if (trueFormFlag) {
                        findViewById(R.id.edit_keyboard).setVisibility(View.VISIBLE);
                        findViewById(R.id.edit_hand_write).setVisibility(View.VISIBLE);
                        if (Constant.MEDIA() == 1) {
                            findViewById(R.id.form_edit).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.form_edit).setVisibility(View.VISIBLE);

                    }

                    // Unless socket is 1, the first form tab is clicked a second later.
                    if (!"1".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (findViewById(R.id.form_edit) != null && findViewById(R.id.edit_keyboard) != null) {
                                    findViewById(R.id.slideBar).requestLayout();
                                    findViewById(R.id.actionBar).requestLayout();
                                    if (trueFormFlag) {
                                        findViewById(R.id.edit_keyboard).performClick();
                                    } else {
                                        findViewById(R.id.form_edit).performClick();
                                    }
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });

    }


    /**
     * Document id for the page: the instance id followed by the node id.
     */
    @JavascriptInterface
    public String getDocId() {// 返回文档id
        return MyApplication.getCurrentHandler(callHashId).get("instanceId")
                + MyApplication.getCurrentHandler(callHashId).get("nodeId");
    }

    /**
     * Called by the page when another user has the document open: switches to read-only and names
     * that user, unless the screen is finishing.
     */
    @JavascriptInterface
    public void OPENED(final String username) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    findViewById(R.id.read).performClick();
                    initHasDoneView();
                    if (!isFinishing()) {
                        new TwDialogBuilder(BaseActivity.this).setTitle(R.string.oa_attention)
                                .setMessage(username + " " + getString(R.string.oa_only_view)).setPositiveButton(R.string.oa_ok, null)
                                .create().show();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public String getRealName() {
        return MyOAApp.getInstance().getAccount().getRealName();
    }

    @JavascriptInterface
    public String getDocName() {
        return "";
    }

    /**
     * Applies the returned form components and, with no errors, submits by isMaster alone: 0
     * posts, 1 opens the picker, anything else is an error. With errors, the error text is shown.
     */
    @JavascriptInterface
    public void getFormatResult(final String valueStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        try {
            JSONObject obj = new JSONObject(valueStr);
            shapeFormJson(obj.getJSONArray("json").toString());
            if (TextUtils.isEmpty(obj.get("errs").toString())) {
                String isMaster = MyApplication.getCurrentHandler(callHashId).get("isMaster").trim();
                if ("0".equals(isMaster)) {
                    postUploadInfo(true);
                } else if ("1".equals(isMaster)) {
                    needFinishForce = false;
                    Intent intent = new Intent(BaseActivity.this, SelectPersonActivity.class);
                    cn.com.quarelor.oa.tools.FileUtil.saveTempTrueFile(detailInfoJson);
                    intent.putExtra("fileobj", fileObj);
                    intent.putExtra("hashId", callHashId);
                    intent.putExtra("hashCode", getHashId());
                    intent.putExtra("isShowBatch", isShowBatch);
                    intent.putExtra("routeType", routeType);
                    if (!trueFormFlag) {
                        C.trueform = trueform;
                    }
                    intent.putExtra("trueFormFlag", trueFormFlag);
                    if (!TextUtils.isEmpty("backNodeList")) {
                        intent.putExtra("backNodeList", backNodeList);
                    }
                    C.trueJson = trueJson;
                    startActivity(intent);
                } else {
                    LogUtil.showToast(getString(R.string.oa_value_error));
                }
            } else {
                LogUtil.showToast(obj.get("errs").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            }
        });
    }

    /**
     * Current form as flow JSON, read by the scripts.
     */
    @JavascriptInterface
    public String getFormJson() {
        return trueManager.saveTrueFlowJson(trueform, getHashId()).toString();
    }

    /**
     * Echoes its argument back to the script.
     */
    @JavascriptInterface
    public String getValue(String value) {
        return value;
    }

    /**
     * Stores the component and asks the hidden page to format its action URL with the form JSON;
     * the answer returns through getFormatUrl.
     */
    @Override
    public void formatUrl(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatUrl(formatStr(window.AOS.getComponentUrl(),window.AOS.getFormJson()))");
    }

    @JavascriptInterface
    public String getComponentUrl() {
        return component.getActionurl();
    }

    /**
     * The answer carries url, type and params. Type 0 loads the URL in the component's web view;
     * any other type posts params and loads the saved HTML reply from disk. The busy dialog closes
     * when a page finishes or the request fails.
     */
    @JavascriptInterface
    public void getFormatUrl(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("webviewB", "baseActivity , getFormatUrl, run()");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String url = resultObj.getString("url");
                    int type = resultObj.getInt("type");
                    String params = resultObj.getString("params");

                    opendDialog.show();
                    component.getOperationWebView().setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (opendDialog != null && opendDialog.isShowing()) {
                                opendDialog.dismiss();
                            }
                        }
                    });

                    if (type == 0) {
                        LogUtil.d("webviewB", "baseActivity , getFormatUrl , url:" + url);
                        component.getOperationWebView().loadUrl(url);
                    } else {
                        LogUtil.d("webviewB", "baseActivity , getFormatUrl , httprequest");

                        getHttpClient().postString().url(url).content(params).build().execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                String path = OffLineDataUtil.saveFile("form.html", result);
                                LogUtil.d("webviewB", "baseActivity , getFormatUrl , onsuccess");
                                component.getOperationWebView().loadUrl("file:///" + path);
                            }

                            @Override
                            public void onFailure(Throwable arg0) {
                                arg0.printStackTrace();
                                LogUtil.showToast(getString(R.string.oa_send_fail));
                                opendDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A result containing false marks the value invalid: the text after the last ### is shown if
     * present, else the field name with a retry message, and the value is cleared. The page is
     * redrawn either way.
     */
    @JavascriptInterface
    public void getFormatEval(String str) {
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        if (str.contains("false")) {
            if (str.contains("###")) {
                String[] msg = str.split("###");
                LogUtil.showToast(msg[msg.length - 1]);
            } else {
                LogUtil.showToast(component.getCollumnName() + getString(R.string.oa_input_again));
            }
            component.setValue("");
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                readerView.refreshAll();
            }
        });
    }

    /**
     * Each name and value pair sets the first matching component on page 0 and, when page 1 is
     * cached, the first match there too; the page is then redrawn.
     */
    @JavascriptInterface
    public void getValues(final String str) {
        try {
            JSONArray array = new JSONArray(str);
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                for (NativeComponent component : ToolBox.getInstance().getShapeCache(getHashId()).get(0).getComponentShapes()) {
                    if (obj.getString("name").equals(component.getName())) {
                        component.setValue(obj.getString("value"));
                        break;
                    }
                }

                if (ToolBox.getInstance().getShapeCache(getHashId()).getSize() > 1) {
                    for (NativeComponent component : ToolBox.getInstance().getShapeCache(getHashId()).get(1).getComponentShapes()) {
                        if (obj.getString("name").equals(component.getName())) {
                            component.setValue(obj.getString("value"));
                            break;
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****
     * 表单js方法回调
     */
    @JavascriptInterface
    public void shapeFormJson(String str) {
        // Parsed components replace the current page's components; an empty parse changes nothing.
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        List<NativeComponent> components = TrueManager.shapeFormJsonParser(str);
        if (components != null && !components.isEmpty()) {
            readerView.getCurrentShapes().setComponentShapes(components);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });

        }
    }

    @JavascriptInterface
    public String getVerifyformat() {
        return component.getVerifyformat();
    }

    /**
     * The first 7 characters of the value format are dropped before the script sees it.
     */
    @JavascriptInterface
    public String getValueFormat() {
        return component.getValueformat().substring(7);
    }

    /**
     * Stores the component and runs the verification script; the answer returns through
     * getFormatEval.
     */
    @Override
    public void formatVerify(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatEval(formatEval(window.AOS.getVerifyformat(),window.AOS.getFormJson()))");
    }

    /**
     * Stores the component and runs the value script; the answers return through getValues.
     */
    @Override
    public void valueFormat(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getValues(setValue(window.AOS.getValueFormat(),window.AOS.getFormJson()))");
    }

    @Override
    public float getScale() {
        return readerView.getScale();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
        }
    }

    /**
     * An empty address hides the view-process button; otherwise the button shows and the process
     * panel is added.
     */
    protected void setProcessUrl(String processUrl) {
        this.processUrl = processUrl;
        if (TextUtils.isEmpty(processUrl)) {
            findViewById(R.id.view_process).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_process).setVisibility(View.VISIBLE);
            getPopupWindow();
        }
    }

    /**
     * Only the value 1 shows the message centre button.
     */
    protected void setMsgInfo(String msgInfo) {
        if (TextUtils.isEmpty(msgInfo) || !"1".equals(msgInfo)) {
            findViewById(R.id.msg_center).setVisibility(View.GONE);
        } else {
            findViewById(R.id.msg_center).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty address shows the recycle button, which sends a request to that address.
     */
    protected void setRecyleUrl(final String recycleUrl) {
        if (!TextUtils.isEmpty(recycleUrl)) {
            findViewById(R.id.btn_recycle).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_recycle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateRecycle(recycleUrl);
                }
            });
        } else {
            findViewById(R.id.btn_recycle).setVisibility(View.GONE);
        }

    }


    /**
     * Only the value 1 shows the three attachment buttons.
     */
    protected void setUploadFJ(String needFj) {
        if (!TextUtils.isEmpty(needFj) && "1".equals(needFj)) {
            findViewById(R.id.attach_pic_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_video_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_voice_edit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.attach_pic_edit).setVisibility(View.GONE);
            findViewById(R.id.attach_video_edit).setVisibility(View.GONE);
            findViewById(R.id.attach_voice_edit).setVisibility(View.GONE);
        }

    }

    // 办理流程
    private void getPopupWindow() {
        // Adds a new process panel into the process frame each time it is called.
        View contentView = getContentView();
        processView = (FrameLayout) findViewById(R.id.process);
        processView.addView(contentView);
    }

    private View getContentView() {
        LinearLayout linearLayout = getContentViewLinear();
        operationWebView = getOperationWebView();
        linearLayout.addView(operationWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    /**
     * Starts fully zoomed out with a wide viewport, no cache and scripts on; JavascriptObject is
     * exposed as AOS.
     */
    private WebView getOperationWebView() {

        WebView webView = new WebView(this);
        webView.setInitialScale(1);
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptObject(), "AOS");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        return webView;
    }

    private LinearLayout getContentViewLinear() {
        LinearLayout contentView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        contentView.setBackgroundResource(R.drawable.word_popup_window_center_bg);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actionBarView = getActionBarView();
        contentView.addView(actionBarView);

        return contentView;
    }

    private LinearLayout getActionBarView() {
        LinearLayout actionBarView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(40));
        actionBarView.setLayoutParams(params);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.oa_title_bg));
        actionBarView.setGravity(Gravity.RIGHT);
        actionBarView.setOrientation(LinearLayout.HORIZONTAL);
        actionBarView.setPadding(DisplayUtil.convertDIP2PX(0), DisplayUtil.convertDIP2PX(2),
                DisplayUtil.convertDIP2PX(4), DisplayUtil.convertDIP2PX(2));
        actionBarView.addView(getContentViewCloseButtonLinear());
        return actionBarView;
    }

    /**
     * Confirm asks the page for its values, which return through JavascriptObject.getValue, and
     * hides the panel.
     */
    private View getContentViewCloseButtonLinear() {
        Button closeButton = new Button(this);
        closeButton.setBackgroundResource(R.drawable.word_btn_slide);
        closeButton.setText(R.string.oa_ok);
        closeButton.setTextSize(14);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                processView.setVisibility(View.GONE);
            }
        });

        return closeButton;
    }

    /**
     * Opens another task read-only in mode 4, copying its ids into the bundle; the first such call
     * also stores detailInfoJson in the shared parent bundle.
     */
    private void turntoWorkPard(String filePath, TaskModel todoObj, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", getString(R.string.oa_handle_file));
        bundle.putString("fileId", todoObj.getProcessId());
        bundle.putString("filepath", "");
        bundle.putString("userid", todoObj.getUserId());
        bundle.putString("instanceId", todoObj.getInstanceId());
        bundle.putString("workflowId", todoObj.getWorkFlowId());
        bundle.putString("nodeId", todoObj.getNodeId());
        bundle.putString("formId", todoObj.getFormId());
        bundle.putString("itemId", todoObj.getItemId());
        bundle.putString("isMaster", todoObj.isMaster());
        bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        bundle.putString("parentResult", detailInfoJson);
        bundle.putBoolean("notUpload", todoObj.isNotUpload());
        bundle.putBoolean("isProcess", true);
        bundle.putString("fromType", "other");
        bundle.putString("type", type);
        bundle.putString("extend", todoObj.getExtend());
        if (!MyApplication.getProcessParentBundle().containsKey("parentResult")) {
            MyApplication.getProcessParentBundle().putString("parentResult", detailInfoJson);
        }
        WordTool.switchToWordPad(getActivity(), bundle);
        getActivity().overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes on stop only for the handle-file title, with needFinishForce set and no video
        // recording for an attachment under way.
        if (needFinishForce && getString(R.string.oa_handle_file).equals(fileObj.getFileTitle())) {
            if (!isToAttac) {
                finish();
            }
        }
    }

    /**
     * Turns the last picked image into a local picture attachment for the displayed page and
     * clears the path; mode 9 and 10 files and an empty path are skipped.
     */
    @Override
    public void addInitMoveImage() {
        if (fileObj.getMode() != 9 && fileObj.getMode() != 10) {
            if (!TextUtils.isEmpty(imagePathAdd)) {
                final AttachObject attach = new AttachObject(imagePathAdd, MyOAApp.getInstance().getAccount().getUserId(), ApiUtil.getInstance().ATTACHMENT_SERVER());
                attach.setFilepage(readerView.getDisplayedViewIndex() + "");
                attach.setFilename(getString(R.string.oa_picture) + Utils.currentTime());
                attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);

                addAttach(attach);
                imagePathAdd = "";
            }
        }
    }

    /**
     * Updates the attachment's state from the download result and refreshes the list when it is
     * open.
     */
    @Override
    public void attachFileDownLoaded(AttachObject attach, boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(this, attach.getFilename() + getString(R.string.oa_download_error), Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
        } else {
            Toast.makeText(this, attach.getFilename() + getString(R.string.oa_download_success), Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
        }
        if (attacListdialog.isShowing()) {
            attachAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Sets each cached attachment's state and adds it to the counters. A known path is local.
	 * Otherwise a file with the attachment's name in the record folder marks it downloaded with
	 * that path; a missing file marks it not downloaded, except a picture with newfile false and
	 * the picture label in its name, which is marked downloaded with that path.
	 */
	public void attachDataDownloaded() {
		List<AttachObject> attachs = ToolBox.getInstance().getShapeCache(getHashId()).getAttachs();
		for (AttachObject attach : attachs) {

			if (!TextUtils.isEmpty(attach.getFilepath())) {
				attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
			} else {
				String filePath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath() + File.separator + attach.getFilename();
				File file = new File(filePath);
				if (!file.exists() && (!"false".equals(attach.getNewfile()) || !attach.getFilename().contains(getString(R.string.oa_picture)))) {
					attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
				} else {
					attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
					attach.setFilepath(filePath);
				}
			}
			addAttachOfContainer(attach);
		}
	}

	/**
	 * Called when attachment data arrives; the update runs on the UI thread.
	 */
	@Override
	public void addAttachs() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				attachDataDownloaded();
			}
		});
	}

	@Override
	public void attachDataDownloaded(List<AttachObject> attachs) {
	}

	private void hideSoft(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void onEditBarClick(View v) {

	}

	/**
	 * Reopens existing text: the editor is placed at the text's page position scaled to the screen
	 * and offset by the page view. The text tab edits in place, with a date picker for date text;
	 * other tabs open the sign window.
	 */
	@Override
	public void showEidtText(final MoveText text, int left, int top, final boolean isDate) {
		// Reference size scaled from a 1024-wide page to the screen.
		float defaultSize = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024.0F;// 转公共宽度下的字号
		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, readerView.getScale() * defaultSize);

		float[] newXY = text.getXY();
		newXY[0] = text.getXY()[0] * readerView.getScale() + left;
		newXY[1] = text.getXY()[1] * readerView.getScale() + top;
		editText.setRect((int) newXY[0] - DisplayUtil.convertDIP2PX(15), (int) newXY[1] - DisplayUtil.convertDIP2PX(15),
				(int) (text.getWidth() * readerView.getScale()) + DisplayUtil.convertDIP2PX(40),
				text.getHeight() + DisplayUtil.convertDIP2PX(20));
		newXY = text.getXY();
		if (currentButton.getId() == R.id.input_edit) {//文本
			if (isDate) {
				String style;
				if (ToolBox.getInstance().getTextDate() == 0) {
					style = "yyyy-MM-dd";
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					style = "yyyy-MM-dd HH:mm";
				} else {
					style = "yyyy-MM-dd HH:mm:ss";
				}
				new TimeDialogBuilder(getActivity(), style).setCallback(timePickCallback).create().show();
			}
			editText.setVisibility(View.VISIBLE);

			editText.getEditText().setText(text.getText());
			editText.setTag(newXY);
			editText.getEditText().requestFocus();
			InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
			if (fileObj.getMode() != 9 && fileObj.getMode() != 10) {
				final boolean hasDraged;
				// A non-zero sign y means the sign line was dragged before, so its saved position
				// is used.
				if (text.getSignY() != 0) {
					hasDraged = true;
				} else {
					hasDraged = false;
				}
				final int[] signXY = text.getSignXY();
				editTextSign.setTag(new float[] { hasDraged ? signXY[0] : (newXY[0] + text.getWidth()),
						hasDraged ? signXY[1] : (newXY[1] + text.getHeight()) });
				editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) defaultSize) * readerView.getScale());

				if (ToolBox.getInstance().getTextDate() == 0) {
					commentTime = DisplayUtil.getCommentCurrentDate();
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					commentTime = DisplayUtil.getCurrentDate();
				} else {
					commentTime = DisplayUtil.getCurrentDateSecond();
				}
				editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ");
				// Placed 250 ms later so the editor's right and bottom are laid out.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						editTextSign.initLocation((int) (hasDraged ? (signXY[0] * readerView.getScale()) : editText.getRight()),
								(int) (hasDraged ? (signXY[1] * readerView.getScale()) : editText.getBottom()), hasDraged);
						editTextSign.setVisibility(fileObj.getMode() != 2 && fileObj.getMode() != 6
								? View.VISIBLE : View.GONE);

					}
				}, 250);
			} else {
				editTextSign.setVisibility(View.GONE);
			}

		} else {
			showSignDialog((int) text.getX(), (int) text.getY(), text.getWidth(), text.getHeight(), newXY, text.getText(), true);
		}
	}

	/**
	 * 根据分辨率，将大小为转换为在界面中的实际大小
	 */
	public int convertSize(float size) {
		// Page units to screen pixels: size / 1024 * screen width * reader scale. Example: 16 on a
		// 2048-wide screen at scale 1.5 gives 48.
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		int scrrenWidth = metrics.widthPixels;
		return (int) (size / 1024.0F * scrrenWidth * getScale());
	}

	/**
	 * 根据分辨率，将大小为转换为在界面中的实际大小
	 */
	public float convertFloatSize(float size) {
		// Same as convertSize without rounding to an int.
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		int scrrenWidth = metrics.widthPixels;
		return size / 1024.0F * scrrenWidth * getScale();
	}

	@Override
	public void hideEditForm() {
		formEditText.setVisibility(View.GONE);
	}

	/**
	 * Scales the field's history rect by the field's scale and hands it to the magnifier.
	 */
	private void setFormRect() {
		TrueFormShape.BaseForm form = editRect.getForm();
		RectF historyForm = form.getHistoryRect();
		float formScale = editRect.getScale();
		historyForm.set(historyForm.left * formScale, historyForm.top * formScale, historyForm.right * formScale, historyForm.bottom * formScale);
		magnifiterViewGroup.setRects(historyForm);
	}

	/**
	 * Opens the magnifier over a sign field: rebuilds it, enters zoom mode with the pen, filters
	 * strokes to the field and has the reader place the field's sub-forms.
	 */
	protected void formSignEdit() {
		final int Mtop = readerView.getMtop();

		initMagnifiter();

		biggerView.reset();
		showBar();
		biggerView.prepare();
		readerView.changeViewModel(C.Mode.Big);
		magnifiterViewGroup.setShapesHistory(readerView.getCurrentShapes());
		magnifiterViewGroup.setImageViewVisible();
		ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
		bigView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.word_push_up_in));
		bigView.setVisibility(View.VISIBLE);
		magnifiterViewGroup.getEditView().setFilterFlag(true);
		List<TrueFormShape.BaseForm> forms = editRect.getSubForms();
		readerView.handleShape(editRect, forms, biggerView, Mtop, getRealName(), getProcessId());
		setFormRect();
	}

	/**
	 * Finds the media file: the shape's own path first, else the downloaded media for its id. A
	 * missing file shows a toast; an image opens the image viewer, anything else the video screen,
	 * as video when the type is video.
	 */
	private void play(final SignDrawShape shape) {
		String path = "";
		if (!TextUtils.isEmpty(shape.getFilePath())) {
			path = shape.getFilePath();
		} else if (ToolBox.getInstance().getMedias().containsKey(shape.getId()) && ToolBox.getInstance().getMedias().get(shape.getId()).getFile() != null) {
			path = ToolBox.getInstance().getMedias().get(shape.getId()).getFile().getAbsolutePath();
		}
		if (TextUtils.isEmpty(path)) {
			Utils.showToast("未找到文件!", getActivity());
			return;
		} else if ("img".equals(shape.getType())) {
			Intent it = new Intent(this, ImageViewActivity.class);
			it.putExtra("localpath", path);
			startActivity(it);
			return;
		} else {
			Intent it = new Intent(this, VideoActivity.class);
			it.putExtra("video", "video".equals(shape.getType()));
			if (!TextUtils.isEmpty(shape.getFilePath())) {
				it.putExtra("url", shape.getFilePath());
			} else {
				it.putExtra("url", (Serializable) ToolBox.getInstance().getMedias().get(shape.getId()));
			}
			it.putExtra("url", path);
			startActivity(it);
		}
	}

	/**
	 * Media added in this session offers play, or view for images, and delete; older media plays
	 * at once.
	 */
	@Override
	public void showMediaForm(final SignDrawShape shape, final TrueFormShape.EditRect rect) {
		if (!"img".equals(shape.getType())) {
			if (!shape.isNowFlag()) {
				play(shape);
			} else {
				new TwDialogBuilder(this).setItems(new String[] { "播放", "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						if (position == 0) {
							play(shape);
						} else {
							readerView.removeMedia(shape, rect);
							findViewById(R.id.read).performClick();
						}
					}
				}).create().show();
			}
		} else {
			if (!shape.isNowFlag()) {
				play(shape);
			} else {
				new TwDialogBuilder(this).setItems(new String[] { "查看", "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						if (position == 0) {
							play(shape);
						} else {
							readerView.removeMedia(shape, rect);
							findViewById(R.id.read).performClick();
						}
					}
				}).create().show();
			}
		}

	}

    /**
     * Opens the editor for a tapped form field by its type: sign fields by the active tab, web:
     * fields in the process panel, radio and select as a list, checkbox as a toggle, and every
     * other type in the sign window.
     */
    @Override
    public void showEditForm(final TrueFormShape.EditRect rect) {
	    editRect = rect;
	    if ("sign".equals(rect.getType())) {
	        // On the form edit tab a sign field takes a picture, a recording or a video.
	        if (currentButton != null && currentButton.getId() == R.id.form_edit) {
				new TwDialogBuilder(getActivity()).setItems(getResources().getStringArray(R.array.oa_attachment),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if(position == 0){
	                        new TwDialogBuilder(getActivity()).setTitle(R.string.word_add_pic).setItems(new String[]{getString(R.string.word_albrum),getString(R.string.oa_camera)}, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
			                        if(which==0){
				                        doPickPhotoFromGallery();
			                        }else{
				                        doTakePhoto();
			                        }
		                        }
	                        }).create().show();
                        }else if(position == 1){
                            toRecord();
                        }else{
                            toVideo();
                        }
                    }
                }).create().show();
	        } else if (currentButton != null && currentButton.getId() == R.id.edit_keyboard) {
	            // On the keyboard tab typed text goes in, with a delete button; delete or blank
	            // text clears the field.
	            SignEditWindow ew = new SignEditWindow(getActivity(), editRect.getText(getProcessId()), personalComments, false);
	            ew.showDelBtn();
	            ew.create(new SignEditWindow.SignCallBack() {
	
	                @Override
	                public void callBack(String text, int flag) {
	                    if (flag == 1) {
	                        editRect.setText("", "", getProcessId());
	                        editRect = null;
	                        findViewById(R.id.read).performClick();
	                    } else {
	                        // Text made only of spaces or full-width spaces counts as blank.
	                        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(text.replaceAll("\u3000", ""))) {
	                            editRect.setText("", "", getProcessId());
	                            editRect = null;
	                            findViewById(R.id.read).performClick();
	
	                        } else {
	                            if (ToolBox.getInstance().getTextDate() == 0) {
	                                commentTime = DisplayUtil.getCommentCurrentDate();
	                            } else if (ToolBox.getInstance().getTextDate() == 1) {
	                                commentTime = DisplayUtil.getCurrentDate();
	                            } else {
	                                commentTime = DisplayUtil.getCurrentDateSecond();
	                            }
	                            String signText = getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ";
	                            editRect.setText(text, signText, getProcessId());
	                            editRect = null;
	                            findViewById(R.id.read).performClick();
	                        }
	                    }
	                }
	
	                @Override
	                public void cancel() {
	                    editRect = null;
	
	                }
	            }).show();
	
	        } else {
	            // Handwriting: the finish button shows and the magnifier opens at once at minimum
	            // scale, or after a reset and a 1 s wait.
	            findViewById(R.id.finish).setVisibility(View.VISIBLE);
	            signEdit = editRect;
	            if (readerView.isMin()) {
	                formSignEdit();
	            } else {
	                readerView.initView();
	                handler.postDelayed(new Runnable() {
	
	                    @Override
	                    public void run() {
	                        if (readerView != null) {
	                            formSignEdit();
	                        }
	                    }
	                }, 1000);
	
	            }
	        }
		} else if (!TextUtils.isEmpty(editRect.getType()) && editRect.getType().startsWith("web:")) {
			// web: fields load the address after the prefix into the process panel; check pages
			// get a 200 dp panel with 10 dp margins.
			processView.setVisibility(View.VISIBLE);
			if (editRect.getType().contains("check.html")) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(200));
				int margin = DisplayUtil.convertDIP2PX(10);
				lp.gravity = Gravity.CENTER;
				lp.setMargins(margin, margin, margin, margin);
				processView.setLayoutParams(lp);
			}
			operationWebView.loadUrl(editRect.getType().substring("web:".length()));
		} else if ("radio".equals(editRect.getType()) || "select".equals(editRect.getType())) {
			final String value = rect.getValue();
			if (!TextUtils.isEmpty(value)) {
				// Options are the field value split on commas; an empty value opens nothing.
				final String[] values = value.split(",");
                TwDialogBuilder build = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_please_select).setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int position) {
                        editRect.setText(values[position], null, getProcessId());
                        findViewById(R.id.read).performClick();
                    }
                });
				// A select with edit type 1 also gets a button for free text, which rejects blank
				// input.
				if("select".equals(editRect.getType()) && 1 == editRect.editType()){//editRight
					build.setEditRightBtn(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TwDialogBuilder builder = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention);
							final EditText et = builder.setEditView("请输入");
							builder.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(TextUtils.isEmpty(et.getText().toString().trim())){
										Utils.showToast("内容不能为空！",getActivity());
									}else{
										editRect.setText(et.getText().toString().trim(),null,getProcessId());
										findViewById(R.id.read).performClick();
									}
								}
							}).create().show();
						}
					}).create().show();
				}else{
                    build.create().show();
                }
			}
		} else if ("checkbox".equals(editRect.getType())) {
			// A checkbox toggles through setText with nulls, then returns to keyboard form
			// editing.
			editRect.setText(null, null, null);
			findViewById(R.id.read).performClick();
			findViewById(R.id.edit_keyboard).performClick();
		}else{
			// Any other field is edited in the sign window without common comments; delete clears
			// it.
			final SignEditWindow ew = new SignEditWindow(getActivity(), editRect.getText(getProcessId()), null, false);//其他表单元素
			ew.showDelBtn();
			ew.create( new SignEditWindow.SignCallBack() {
				@Override
				public void callBack(String text,int flag) {
					if (flag == 1) {
						editRect.setText("", "", getProcessId());
						editRect = null;
						findViewById(R.id.read).performClick();
					} else {
						if (ToolBox.getInstance().getTextDate() == 0) {
							commentTime = DisplayUtil.getCommentCurrentDate();
						} else if (ToolBox.getInstance().getTextDate() == 1) {
							commentTime = DisplayUtil.getCurrentDate();
						} else {
							commentTime = DisplayUtil.getCurrentDateSecond();
						}
						String signText = getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ";
						editRect.setText(text, signText, getProcessId());
						editRect = null;
						findViewById(R.id.read).performClick();
					}
				}
				@Override
				public void cancel() {
					editRect = null;

				}
			}).show();
		}

	}

	@JavascriptInterface
	public String getFileName() {
		return fileName;
	}

	@JavascriptInterface
	public String getUserName() {
		return MyOAApp.getInstance().getAccount().getRealName();
	}

    /**
     * true when the read button is gone, which is the read-only view.
     */
    @JavascriptInterface
    public String getSocketFlag(){
        return findViewById(R.id.read).getVisibility() == View.GONE ? "true":"false";
    }

    @JavascriptInterface
    public String getSockOrigin(){
        return Constant.SOCK_ORIGIN();
    }

    @JavascriptInterface
    public String getSockUrl(){
        return Constant.WORKFLOW_URL()+"/socket_isThisStepOver.do";
    }

    @JavascriptInterface
    public String getAccountUserId(){
        return MyOAApp.getInstance().getAccount().getUserId();
    }

    @JavascriptInterface
    public String getInstanceId(){
        return MyApplication.getCurrentHandler(callHashId).get("instanceId");
    }

	/**
	 * Called after the check page is loaded; empty in this class.
	 */
	public void registerScreenOff() {
	}

    /**
     * 加载编辑页里的检查程序
     */
    public void setFileName(String pdf) {

        // Loads the check page into the hidden WebView. socket 1 and editable with a path: keep
        // the file name and load it. socket 0: hide temp save and load the alternate page. Any
        // other editable case loads the check page without a file name.
        boolean flag = false;

        // 判断是否需要加载html在线编辑
        if ("1".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {

            if ("true".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload"))) {
                flag = false;
            } else {
                if (TextUtils.isEmpty(pdf)) {
                    flag = false;
                } else {
                    flag = true;
                    fileName = pdf.substring(pdf.lastIndexOf("/") + 1,
                            pdf.length());
                    webView.loadUrl("file:///android_asset/form-check.html");
                    registerScreenOff();
                }
            }
        } else if ("0".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {
            findViewById(R.id.btn_temp_save).setVisibility(View.GONE);

            //在编辑页加载表单
            webView.loadUrl("file:///android_asset/form-check_1.html");
            return;
        }
        if (!flag) {
            if (!"true".equals(MyApplication.getCurrentHandler(callHashId).get("notUpload"))) {
                webView.loadUrl("file:///android_asset/form-check.html");
                registerScreenOff();
            }
        }
    }

    public void checkInput() {

    }

    /**
     * Script bridge of the operation web view.
     */
    class JavascriptObject {

        @JavascriptInterface
        public void getValue(String valueStr) {
            // 签名控件中的填充表单
            if (editRect != null) {
                String value;
                // undefined becomes empty; otherwise the text after the first asterisk is kept.
                // Example: a*b gives b.
                if ("undefined".equals(valueStr)) {
                    value = "";
                } else if (valueStr.contains("*")) { // 截取传值回来的字符串
                    value = valueStr.substring(valueStr.indexOf("*") + 1);
                } else {
                    value = valueStr;
                }

                // The value fills the field in edit, then the screen returns to keyboard form
                // editing on the UI thread.
                editRect.setText(value, "", getProcessId());
                editRect = null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.read) != null) {
                            findViewById(R.id.read).performClick();
                            findViewById(R.id.edit_keyboard).performClick();
                        }
                    }
                });

            } else {
                try {
                    // With no field in edit, the page asks to open another task, and its ids are
                    // copied into a read-only task.
                    JSONObject jObj = new JSONObject(valueStr);
                    TaskModel todoObj = new TaskModel();
                    todoObj.setNotUpload(true);
                    todoObj.setNodeId(jObj.getString("nodeId"));
                    todoObj.setProcessId(jObj.getString("processId"));
                    todoObj.setInstanceId(jObj.getString("instanceId"));
                    todoObj.setFormId(jObj.getString("formId"));
                    todoObj.setUserId(jObj.getString("userId"));
                    todoObj.setWorkFlowId(jObj.getString("workflowId"));
                    todoObj.setPdfPath(jObj.getString("pdfPath"));
                    turntoWorkPard(getString(R.string.oa_handle_history), todoObj, "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same string as String.valueOf(hashCode()), the cache key used across this class.
     */
    @Override
    public String getHashId() {

        return String.valueOf(hashCode());
    }

    @Override
    public String getCallHashId() {

        return callHashId;
    }

    @Override
    public String getFormString() {

        return trueform;
    }

    @Override
    public String getFormDataString() {

        return trueFormData;
    }

    @Override
    public Handler getHandler() {

        return handler;
    }

    @Override
    public String getEmpListString() {

        return empListString;
    }

    @Override
    public JSONObject getTrueString() {

        return trueJson;
    }

    @Override
    public int getTaskType() {

        return taskType;
    }

    /**
     * 记录当前操作的图元数量
     *
     * @param isFall 是否适应屏幕
     */
    public void addLogs(boolean isFall, int count) {

        // Logs the shape count with the normal or zoom edit label.
        try {
            LogsUtil.saveLog((isFall ? getString(R.string.word_normal_edit)
                    + ":" : getString(R.string.word_zoom_edit) + ":") + count
                    + getString(R.string.oa_point_count));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * js获取设置的服务器地址
     */
    @JavascriptInterface
    public String getFunctionUrl() {

        return Constant.FUNCTION_URL();

    }

    /**
     * js获取设置的服务器地址
     */
    @JavascriptInterface
    public String getWorkFlowUrl() {

        return Constant.WORKFLOW_URL();

    }

    /**
     * Empty in this class.
     */
    public void handleTrueText(TrueTextShape trueTextShape) {

    }


    /**
     * True forms: a JSON array written by the form shape on page 0, or [] when there is none or on
     * any error. Otherwise the raw form text.
     */
    protected String getFormData() {

        String msg = "";
        if (trueFormFlag) {
            msg = "[]";
            // 添加表单JSON
            try {
                ShapesHistory history = ToolBox.getInstance().getShapeCache(getHashId()).get(0);
                if (history != null) {
                    TrueFormShape trueFormShape = history.getTrueFormShape();
                    if (trueFormShape != null) {
                        // 创建一个JSON的工厂类
                        JsonFactory jFactory = new JsonFactory();

                        StringWriter sw = new StringWriter();
                        JsonGenerator g = jFactory.createJsonGenerator(sw);
                        g.writeStartArray();
                        trueFormShape.trueFormDataJson(g);
                        g.writeEndArray();
                        g.close();
                        sw.close();

                        msg = sw.toString();
                    }
                }

            } catch (Exception e) {
            }
        } else {
            msg = trueform;
        }
        return msg;
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(FileObject object) {

        // Type 0 presses the magnifier's enter button.
        if (object.getType() == 0) {
            findViewById(R.id.btn_enter).performClick();
        }

    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Object[] objects) {

        // A two-element array carries the signature and its position shape; anything else clears
        // the field's signature. Both end form editing.
        if (editRect != null && objects != null) {
            if (objects.length == 2) {
                SignDrawShape mSignShape = (SignDrawShape) objects[0];
                SignDrawShape mPositionShape = (SignDrawShape) objects[1];

                editRect.setSignDraw(mSignShape, mPositionShape);
                findViewById(R.id.read).performClick();

            } else {
                editRect.setSignDraw(null, null);
                findViewById(R.id.read).performClick();
            }
        }

    }


    /**
     * Edits a comment component in the sign window. The current text for this user is found in the
     * current page's sign text, and the result is stored with a fresh time, creating the sign text
     * shape if needed.
     */
    @Override
    public void showEditDialog(NativeComponent component) {

        ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);

        SignTextShape signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                .get(currentPageIndex - 1).getSignTextShape();
        String text = "";

        if (signTextShape != null) {

            SignTextShape.SignShape signShape = signTextShape.findText(component.getId(), getRealName());
            if (signShape != null) {
                text = signShape.getText();
            }
        }

        SignEditWindow ew = new SignEditWindow(this, text, personalComments, true);
        ew.create(new SignEditWindow.SignCallBack() {

            @Override
            public void callBack(String result, int type) {

                String text = result.trim();
                if (ToolBox.getInstance().getTextDate() == 0) {
                    commentTime = DisplayUtil.getCommentCurrentDate();
                } else if (ToolBox.getInstance().getTextDate() == 1) {
                    commentTime = DisplayUtil.getCurrentDate();
                } else {
                    commentTime = DisplayUtil.getCurrentDateSecond();
                }

                editTextSign.setText(getCommentName()
                        + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ")
                        + commentTime + " ");

                SignTextShape signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                        .get(currentPageIndex - 1).getSignTextShape();
                if (signTextShape == null) {
                    ToolBox.getInstance().getShapeCache(getHashId())
                            .get(currentPageIndex - 1).setSignText(new JSONArray());
                    signTextShape = ToolBox.getInstance().getShapeCache(getHashId())
                            .get(currentPageIndex - 1).getSignTextShape();
                }
                signTextShape.addData(component, text, getRealName(), commentTime);

                readerView.refreshAll();
            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 1004 retries voice input and 1006 reopens the field editor, only when the first
        // permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1004) {
            findViewById(R.id.input_voice).performClick();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1006) {
            showEditForm(editRect);
        }
    }

    @Override
    public void finish() {

        super.finish();
        // Also deletes the directory from FileUtil.getWPSPath.
        FileUtil.deleteDir(FileUtil.getWPSPath());

        overridePendingTransition(R.anim.oa_slide_up_in,
                R.anim.oa_slide_down_out);
    }

    /**
     * Subclass step that loads the document; called once in onCreate after the reader exists.
     */
    public abstract void prepare();

    /**
     * Real name, with the delegated user's name appended in brackets when the handler map has
     * entrustUserName.
     */
    private String getCommentName() {

        String name = MyOAApp.getInstance().getAccount().getRealName();
        String entrustName = MyApplication.getCurrentHandler(callHashId).get("entrustUserName");
        if (!TextUtils.isEmpty(entrustName))
            name += "（代" + entrustName + "）";
        return name;
    }

    /**
     * CHECK_SIGN 0 disables it. Otherwise the read captions count down once a second, and after 3
     * s the read tab is forced and the bars shown if hidden.
     */
    private void beginCheck() {

        if (Constant.getValue("CHECK_SIGN",0) == 0)
            return;

        if (checkSignTask == null) {
            checkSignTask = new Runnable() {

                @Override
                public void run() {

                    findViewById(R.id.read).performClick();
                    Utils.showToast("编写完成", getActivity());

                    if (topBar.getVisibility() == View.INVISIBLE)
                        showBar();
                }
            };
        }

        if (readTimerTask == null) {
            readTimerTask = new Runnable() {

                @Override
                public void run() {

                    ((Button) findViewById(R.id.read)).setText(count + "阅读");
                    ((TextView) findViewById(R.id.finish)).setText(count + "阅读");

                    // When the count drops below zero, the same run puts back the plain caption,
                    // so 3, 2 and 1 show a second apart; count then stays -1 until removeCheck(0)
                    // resets it.
                    count--;
                    if (count >= 0) {
                        handler.postDelayed(readTimerTask, 1000);
                    } else {
                        ((Button) findViewById(R.id.read)).setText("阅读");
                        ((TextView) findViewById(R.id.finish)).setText("阅读");
                    }
                }
            };
        }

        handler.postDelayed(checkSignTask, CHECK_TIME_OUT);
        handler.post(readTimerTask);
    }

    /**
     * Type 0 resets the count to 3 and cancels both tasks; type 1 starts them.
     */
    @Override
    public void removeCheck(int type) {

        if (Constant.getValue("CHECK_SIGN",0) == 0)
            return;
        if (type == 0) {
            count = 3;
            ((TextView) findViewById(R.id.finish)).setText("阅读");
            ((Button) findViewById(R.id.read)).setText("阅读");
            handler.removeCallbacks(checkSignTask);
            handler.removeCallbacks(readTimerTask);
        } else if (type == 1)
            beginCheck();

    }

    /**
     * Type 0: the edited office file's attachment gets the new size and path and is marked new.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(OfficeEvent event) {

        if (event.type == 0) {
            AttachObject a = officeListWindow.find(event.filepath);
            if (a != null) {
                File file = new File(event.filepath);
                a.setFilesize(String.valueOf(file.length()));
                a.setFilepath(event.filepath);
                a.setNewfile("true");

                // Removing and adding again leaves the cache holding the updated attachment.
                ToolBox.getInstance().getShapeCache(getHashId()).delResource(a);
                ToolBox.getInstance().getShapeCache(getHashId()).addResource(a);
            }
        }
    }

}
