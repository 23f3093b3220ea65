/*
 * Routes touch, pinch and tap gestures on a paged document to the page on screen, choosing by mode
 * (viewing, drawing, select, Big, form or keyboard edit) between page flipping, freehand drawing
 * on the page's draw view, moving or resizing a selection on its moving draw view, and form or
 * component hit tests. Per-page shapes live in ShapesHistory objects cached by ToolBox under the
 * document key. Most edits here change that history, then ask the displayed MuPDFView to redraw
 * and the combine listener to refresh undo and redo. Screen points become page units by
 * subtracting the page's left and top and dividing by its scale, using viewLeft, viewTop and
 * viewScale captured in onDown and read by the later move and up handlers. A second part lays out
 * signer text blocks inside the component of type "true": it merges all pages into one vertical
 * space, inserts or edits a block, grows the component if asked, and splits the result back into
 * pages.
 */
package cn.com.quarelor.word.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape.BaseForm;
import cn.com.quarelor.word.shapes.TrueFormShape.EditRect;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.C.Mode;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuFlipReaderView extends FlipReaderView implements ReaderViewListener {

	private final static String TAG = "MuPDFReaderView";

	private BigMoveListener bigerRearListener;
	/**
	 * Bridge to the surrounding editor UI; many gesture handlers call it without a null check, so
	 * it must be set before touches arrive.
	 */
	private CombineListener combineListener;

	/**
	 * Last page top reported to bigerRearListener during Big-mode scrolling; a move is sent only
	 * when the top differs from it.
	 */
	private int lastTop = 0;
	/**
	 * Last drawing scroll position, reset to 0 on each press.
	 */
	private float lastScrollX = 0;
	private float lastScrollY = 0;

	/**
	 * Backing bitmap of drawCanvas, reallocated by checkDrawCanvas only when the draw view's size
	 * changes and recycled in close.
	 */
	private Bitmap drawBitmap;

	/**
	 * Draw view of the page under the last press; freehand strokes go here, and while it is hidden
	 * with the RECT tool, moves and ups go to movingDrawView instead.
	 */
	private DistinctView drawView;

	private MovingDistinctView movingDrawView;

	/**
	 * One canvas reused across pages; only the bitmap behind it is swapped.
	 */
	private Canvas drawCanvas = new Canvas();

	/**
	 * True between an up and the next press.
	 */
	private boolean upFlag;

	/**
	 * Screen position of the current press, read by the selection hit tests and by the text-tool
	 * box in onTouchUp.
	 */
	private int downX;
	private int downY;

	/**
	 * Set when a pinch starts and cleared on each up; while it is true, moves, ups and single taps
	 * are not treated as drawing or taps.
	 */
	private boolean isScale;

	private int tapPageMargin;

	/**
	 * Used for the component dialog, the clipboard and toasts.
	 */
	private Context mContext;

	private PageChangeListener pageChangeListener;

	/**
	 * Starts in Viewing mode and publishes that mode to MyApplication. tapPageMargin is the
	 * horizontal dpi raised to at least 100 and then cut to at most a fifth of the screen width;
	 * the upper bound is applied last, so it wins: xdpi 320 on a 1080-wide screen gives 216, while
	 * on a 400-wide screen even 100 is cut to 80.
	 */
	public MuFlipReaderView(Context context) {
		super(context);
		mContext = context;
		mMode = Mode.Viewing;
		MyApplication.setmMode(mMode);
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		tapPageMargin = (int) dm.xdpi;
		if (tapPageMargin < 100)
			// Restrict to sensible range
			tapPageMargin = 100;
		if (tapPageMargin > dm.widthPixels / 5)
			tapPageMargin = dm.widthPixels / 5;

		values = new float[2];
	}

	public void setTmpSignId(String tmpSignId) {
		this.tmpSignId = tmpSignId;
	}

	/**
	 * Returns the history of the page on screen, or null when no page is displayed; callers such
	 * as cleanDraw, undo and findText dereference the result directly, so they require a displayed
	 * page.
	 */
	public ShapesHistory getCurrentShapes() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		return mupdfView != null ? mupdfView.currentShapes() : null;
	}

	/**
	 * Converts the zero-based position from the flipping base class into a one-based page number,
	 * so position 0 is reported as page 1; pageChangeListener must be set before any page change.
	 */
	@Override
	protected void changePage(int position) {
		pageChangeListener.change(position + 1);
	}

	public void setBigerRearListener(BigMoveListener bigerRearListener) {
		this.bigerRearListener = bigerRearListener;
	}

	public CombineListener getCombineListener() {
		return combineListener;
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public void setCombineListener(CombineListener combineListener) {
		this.combineListener = combineListener;
	}

	protected void onChildSetup(int i, View v) {
	}

	/**
	 * Clears the page's history before asking the page view to clear its drawing; both steps need
	 * a displayed page.
	 */
	@Override
	public void cleanDraw() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		getCurrentShapes().clearHistory();
		mupdfView.cleanDraw();
	}

	/**
	 * Adds the text to the displayed page's history, refreshes undo and redo, and redraws shapes
	 * without the background; with no page shown it does nothing.
	 */
	public void drawText(MoveText move) {
		ShapesHistory shapesHistory = getCurrentShapes();
		if (shapesHistory != null) {
			shapesHistory.addShape(move);
			combineListener.refershUndoRedo();
			refershView(true, false);
		}
	}

	/**
	 * Reads the history straight from the shape cache by file name and page index rather than from
	 * the displayed view, so it can target a page that is not on screen; a page missing from the
	 * cache is skipped.
	 */
	public void drawFirstText(MoveText move, String fileName,
			int currentPageIndex) {

		ShapesHistory shapesHistory = ToolBox.getInstance()
				.getShapeCache(fileName).get(currentPageIndex);
		if (shapesHistory != null) {
			shapesHistory.addShape(move);
			combineListener.refershUndoRedo();
			refershView(true, false);
		}
	}

	/**
	 * Each page holds at most one TextShape here: an existing one only takes the new text,
	 * otherwise the passed shape is stored. The redraw includes the background.
	 */
	public void drawText(TextShape textShape) {
		ShapesHistory shapesHistory = getCurrentShapes();

		if (shapesHistory.getTextShape() != null) {
			shapesHistory.getTextShape().setText(textShape.getText());
		} else {
			shapesHistory.setTextShape(textShape);
		}
		refershView(true, true);
	}

	/**
	 * Returns the text of the page's single TextShape, or an empty string when there is none.
	 */
	public String findTextShape() {
		ShapesHistory shapesHistory = getCurrentShapes();
		return shapesHistory.getTextShape() == null ? "" : (shapesHistory
				.getTextShape().getText());
	}

	public void drawImage(MoveImage moveImage) {
		ShapesHistory shapesHistory = getCurrentShapes();
		shapesHistory.addShape(moveImage);
		combineListener.refershUndoRedo();
		refershView(true, false);
	}

	/**
	 * Removes the old image before adding the new one, so the replacement becomes the newest entry
	 * in the history.
	 */
	public void replaceImage(MoveImage moveImage, MoveImage oldimage) {
		ShapesHistory shapesHistory = getCurrentShapes();
		shapesHistory.removedShape(oldimage);
		shapesHistory.addShape(moveImage);
		combineListener.refershUndoRedo();
		refershView(true, true);
	}

	/**
	 * Records are added to the history and undo/redo state refreshed, but no redraw is requested.
	 */
	public void drawRecord(MoveRecord soundRecord) {
		ShapesHistory shapesHistory = getCurrentShapes();
		shapesHistory.addShape(soundRecord);
		combineListener.refershUndoRedo();
	}

	/**
	 * Page flinging is allowed only in Viewing, FORM_EDIT and KEYBOARD_EDIT; in every other mode
	 * the fling is consumed, so drawing, select or Big gestures never flip the page.
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		if (mMode == C.Mode.Viewing
				|| mMode == C.Mode.FORM_EDIT
				|| mMode == C.Mode.KEYBOARD_EDIT) {
			return super.onFling(arg0, arg1, arg2, arg3);
		} else
			return true;
	}

	/**
	 * SELECT swallows scrolls. In Drawing mode outside a pinch the move extends the current stroke
	 * on drawView, unless the combine listener reports an image shown. Other modes, and Drawing
	 * during a pinch, scroll the document through the base class.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		if (mMode == Mode.SELECT) {
			return true;
		}
		if (mMode == Mode.Drawing && !isScale) {

			if (combineListener.showImage())
				return true;

			float x = e2.getX();
			float y = e2.getY();

			// With the RECT tool and drawView hidden, moves go to movingDrawView
			// through onTouchMove.
			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName() && View.GONE == drawView.getVisibility())
				return true;

			// The first pair is the screen point, the second the same point in page units: (x -
			// viewLeft) / viewScale and (y - viewTop) / viewScale, since getPaddingTop returns
			// viewTop. With viewLeft 100, viewTop 40 and scale 2, a touch at (300, 240) maps to
			// page point (100, 100).
			drawView.touchMove(x, y - getViewPadding(), (x - viewLeft)
					/ viewScale, (y - getPaddingTop()) / viewScale);

			lastScrollX = x;
			lastScrollY = y;

		} else {
			boolean flag = super.onScroll(e1, e2, distanceX, distanceY);

			// In Big mode without a form, only changes of the page top are forwarded, together
			// with the page's left, so bigerRearListener follows the scroll.
			if (mMode == Mode.Big && !isFormFlag()) {
				int top = getMtop();
				if (lastTop != top) {
					bigerRearListener.move(top, getDisplayedView().getLeft());
					lastTop = top;
				}
			}

			return flag;
		}
		return true;
	}

	/**
	 * Page geometry captured at press time (left, top, scale) and reused by the move and up
	 * handlers to convert screen points into page units.
	 */
	private int viewTop;
	private int viewLeft;
	private float viewScale;

	/**
	 * Screen x and y of the latest press, written in onDown.
	 */
	private float[] values;

	/**
	 * Id of the signature form that the form lookups search for; set through setTmpSignId.
	 */
	private String tmpSignId;

	/**
	 * Always 0, so the screen y handed to the draw views is the raw touch y.
	 */
	private int getViewPadding() {
		return 0;
	}

	/**
	 * Returns the page top captured in onDown or getSourceXY, not the view's real padding; the
	 * coordinate conversions in the drawing handlers rely on this.
	 */
	@Override
	public int getPaddingTop() {
		return viewTop;
	}

	/**
	 * In Drawing mode only the RECT tool with drawView hidden is acted on here: the move goes to
	 * movingDrawView with x relative to the page's left. Every other drawing move is consumed,
	 * since strokes advance through onScroll.
	 */
	@Override
	public boolean onTouchMove(MotionEvent event) {
		if (mMode == Mode.Drawing && !isScale) {
			if (combineListener.showImage())
				return true;

			float x = event.getX();
			float y = event.getY();

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName() && View.GONE == drawView.getVisibility()) {

				movingDrawView.touchMove(x - viewLeft,
						y - getViewPadding() - 0, (x - viewLeft) / viewScale,
						(y - getPaddingTop()) / viewScale);
				return true;
			}

			return true;
		} else {
			return super.onTouchMove(event);
		}
	}

	/**
	 * A pinch is honoured when BIG_SCALE is set or the mode is not Big; SELECT and the RECT tool
	 * swallow it. Otherwise isScale is set before anything else so moves and taps stop drawing,
	 * the page leaves draw mode, and any open edit form is hidden before the base class starts
	 * scaling.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		if (BIG_SCALE || mMode != Mode.Big) {
			if (mMode == Mode.SELECT)
				return true;

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				return true;
			}
			isScale = true;
			MuPDFView mupdfView = (MuPDFView) getDisplayedView();
			mupdfView.onScale();
			mupdfView.getDrawView().setDrawMode(false);
			combineListener.hideEditForm();
			mupdfView.resetFormBg();
			return super.onScaleBegin(detector);
		} else
			return true;
	}

	/**
	 * Also blocked while the base class is dragging, so a drag and a pinch are never applied
	 * together.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (!draging && (BIG_SCALE || mMode != Mode.Big)) {

			if (mMode == Mode.SELECT)
				return true;

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName())
				return true;

			return super.onScale(detector);
		} else
			return true;
	}

	/**
	 * The base class finishes scaling first; then in Drawing mode with any tool but RECT the draw
	 * view is told the pinch ended and the page is rebuilt through addHq(false, false).
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		if (mMode == Mode.Drawing
				&& drawView != null
				&& ToolName.RECT != ToolBox.getInstance().getCurrentTool()
						.getName()) {
			drawView.scaleEnd();
			MuPDFView mupdfView = (MuPDFView) getDisplayedView();
			mupdfView.addHq(false, false);
		}
	}

	/**
	 * Records the press and resets per-gesture state, then dispatches by mode. SELECT looks for an
	 * image under the finger. Otherwise the displayed page's geometry and draw view are captured
	 * for the whole gesture; Drawing runs the selection hit tests, Big prepares a Big-mode move,
	 * and other modes fall through to the base class's press handling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		values[0] = e.getX();
		values[1] = e.getY();

		lastScrollX = 0;
		upFlag = false;
		lastScrollY = 0;

		if (mMode == Mode.SELECT) {
			findImage((e.getX() - getDisplayedView().getLeft()) / getScale(),
					(e.getY() - getMTop((MuPDFView) getDisplayedView())) / getScale());
			return true;
		} else {
			View view = getDisplayedView();

			MuPDFView mupdfView = (MuPDFView) view;
			// No page on screen: the press is consumed and no geometry is captured.
			if (mupdfView == null)
				return true;
			drawView = mupdfView.getDrawView();

			// Runs after drawView is switched to the current page, so the shared canvas matches
			// that page's size.
			checkDrawCanvas();

			viewLeft = view.getLeft();
			viewTop = mupdfView.getMTop();

			if (mMode == Mode.Drawing) {

				drawView.setDrawMode(true);

				float x = e.getX();
				float y = e.getY();

				if (mupdfView != null) {
					viewScale = mupdfView.getScale();
					movingDrawView = mupdfView.getMovingDrawView();

					downX = (int) e.getX();
					downY = (int) e.getY();

					// The hit tests use downX and downY of this press.
					if (drawView.getVisibility() == View.VISIBLE) {

						// Grab square centred on the selection's bottom-right corner, 40dp wide in
						// screen pixels and divided by viewScale into page units. If 40dp is 120
						// px, each side reaches 60 px, which at scale 2 is 30 page units, so a
						// corner at (500, 300) gives the square (470, 270) to (530, 330).
						RectF scaleRect = new RectF();

						scaleRect.left = drawView.getSelectShapeSize().right
								- (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.top = drawView.getSelectShapeSize().bottom
								- (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.right = drawView.getSelectShapeSize().right
								+ (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.bottom = drawView.getSelectShapeSize().bottom
								+ (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;

						// HIT SCALE
						if (!drawView.getSelectShapeSize().isEmpty()
								&& !scaleRect.isEmpty()
								&& scaleRect.contains(
										(downX - viewLeft) / viewScale,
										(downY - viewTop) / viewScale)) {

							// The corner square is tested before the selection body, so a press
							// where both overlap resizes rather than moves. Either way the page
							// enters edit-move state and the press is handed to movingDrawView.
							mupdfView.readyEditMove();

							// Marks this gesture as a resize rather than a move.
							movingDrawView.setScale(true);
							movingDrawView.touchDown(downX, downY
									- getViewPadding(), (downX - viewLeft)
									/ viewScale, (downY - getPaddingTop())
									/ viewScale);

							return true;

							// HIT MOVE
						} else if (drawView.getSelectShapeSize().contains(
								(downX - viewLeft) / viewScale,
								(downY - viewTop) / viewScale)) {
							mupdfView.readyEditMove();
							movingDrawView.touchDown(downX, downY
									- getViewPadding(), (downX - viewLeft)
									/ viewScale, (downY - getPaddingTop())
									/ viewScale);

							return true;
						}

					} else if (movingDrawView.getVisibility() == View.VISIBLE) {

						// While a selection is already being moved, the same grab square is tested
						// against movingDrawView's selection, and here a non-empty selection is
						// not required.
						RectF scaleRect = new RectF();

						scaleRect.left = movingDrawView.getSelectShapeSize().right
								- (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.top = movingDrawView.getSelectShapeSize().bottom
								- (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.right = movingDrawView.getSelectShapeSize().right
								+ (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;
						scaleRect.bottom = movingDrawView.getSelectShapeSize().bottom
								+ (DisplayUtil.convertDIP2PX(40) / 2)
								/ viewScale;

						// HIT SCALE
						if (!scaleRect.isEmpty()
								&& scaleRect.contains(
										(downX - viewLeft) / viewScale,
										(downY - viewTop) / viewScale)) {
							movingDrawView.setScale(true);
							movingDrawView.touchDown(downX, downY
									- getViewPadding(), (downX - viewLeft)
									/ viewScale, (downY - getPaddingTop())
									/ viewScale);

							return true;
						} else if (!movingDrawView.getSelectShapeSize()
								.contains((downX - viewLeft) / viewScale,
										(downY - viewTop) / viewScale)) {

							// A press outside the moving selection ends the edit move and starts a
							// new stroke on drawView at this point.
							mupdfView.endEditMove();

							drawView.setDrawMode(true);
							drawView.touchDown(x, y - getViewPadding(),
									(x - viewLeft) / viewScale,
									(y - getPaddingTop()) / viewScale);
							return true;
						} else if (movingDrawView.getSelectShapeSize().contains(
								(downX - viewLeft) / viewScale,
								(downY - viewTop) / viewScale)) {

							movingDrawView.touchDown(downX, downY
									- getViewPadding(), (downX - viewLeft)
									/ viewScale, (downY - getPaddingTop())
									/ viewScale);
							return true;
						}
					}

					// Reached when no handle or selection was hit: the press starts a stroke on
					// drawView.
					drawView.touchDown(x, y - getViewPadding(),
							(x - viewLeft) / viewScale, (y - getPaddingTop())
									/ viewScale);
					return true;
				}
			} else if (mMode == Mode.Big) {
				// In Big mode the page leaves draw mode and the rear listener is told a move may
				// start; the press is consumed so the base class does not handle it.
				drawView.setDrawMode(false);
				if (mupdfView != null) {
					mupdfView.touchDown();
				}
				bigerRearListener.readyMove();
				return true;
			} else {
				// Viewing and the form modes also leave draw mode, then let the base class handle
				// the press.
				drawView.setDrawMode(false);
				if (mupdfView != null) {
					mupdfView.touchDown();
				}
			}
			return super.onDown(e);
		}
	}

	/**
	 * Scans the page's images from last to first, so the most recently added image under the point
	 * wins, and shows the move view for that image only; x and y are in page units.
	 */
	private void findImage(float x, float y) {

		ShapesHistory shapeHistory = getCurrentShapes();

		List<MoveImage> imageShapes = shapeHistory.getImageShapes();

		for (int i = imageShapes.size() - 1; i >= 0; i--) {
			MoveImage shape = imageShapes.get(i);
			if (shape.contains(x, y)) {
				combineListener.showMoveView(shape);
				break;
			}
		}
	}

	/**
	 * Forwards both flags unchanged to the displayed page, which must exist.
	 */
	public void refershView(boolean flag, boolean bgNeedFlag) {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		mupdfView.refershView(flag, bgNeedFlag);

	}

	/**
	 * Ends a gesture: finishes any open combine, completes the stroke or rectangle move in Drawing
	 * mode, opens the text editor for the text tools, and in Big mode reports the final scroll.
	 * hadCombine records whether this up combined, so the single-tap handler that follows does not
	 * reopen the bar.
	 */
	@Override
	public boolean onTouchUp(MotionEvent event) {
		upFlag = true;

		if (mMode == Mode.SELECT) {
			return true;
		}

		hadCombine = false;
		if (combineListener.isShowing()) {
			hadCombine = true;
			combineListener.combine();
		}

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mMode == Mode.Drawing && !isScale) {
			float x = event.getX();
			float y = event.getY();

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName() && View.GONE == drawView.getVisibility()) {

				movingDrawView.touchUp(x, y - getViewPadding(), (x - viewLeft)
						/ viewScale, (y - getPaddingTop()) / viewScale);
			} else {
				// touchUp reports whether the page needs a full redraw; only the eraser acts on
				// that, redrawing with background, while every other case lets the page finish the
				// stroke itself.
				boolean needFresh = drawView.touchUp(x, y - getViewPadding(),
						(x - viewLeft) / viewScale, (y - getPaddingTop())
								/ viewScale);

				if (ToolName.ERASER == ToolBox.getInstance().getCurrentTool()
						.getName() && needFresh) {
					mupdfView.refershView(true, true);
				} else {
					mupdfView.touchUp();
				}
			}

			if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				final TextTool textTool = (TextTool) ToolBox.getInstance()
						.getCurrentTool();

				// The text box's top-left is the smaller of the press and release coordinates, so
				// dragging up or left still yields the corner: press (400, 300) and release (250,
				// 500) give (250, 300).
				int[] coord = new int[2];
				coord[0] = Math.min(downX, (int) event.getX());
				coord[1] = Math.min(downY, (int) event.getY());

				float[] startXY = textTool.getXY();

				combineListener.showText(coord[0], coord[1],
						(int) textTool.getWidth(), (int) textTool.getHeight(),
						startXY, "");
			} else if (ToolName.TEXT_RECT == ToolBox.getInstance()
					.getCurrentTool().getName()) {
				// TEXT_RECT reopens the selected text for editing over its selection bounds with
				// its current text; the selection is then cleared and the page redrawn.
				RectF selectShapeSize = drawView.getSelectShapeSize();
				MoveText textShape = drawView.getSelectedTextShape();

				if (textShape != null && selectShapeSize != null) {

					float[] startXY = { selectShapeSize.left,
							selectShapeSize.top };

					combineListener
							.showText((int) selectShapeSize.left,
									(int) selectShapeSize.top,
									(int) (selectShapeSize.right - selectShapeSize.left),
									(int) (selectShapeSize.bottom - selectShapeSize.top),
									startXY, textShape.getText());
					drawView.setSelectShapeSize(0, 0, 0, 0);
					refershView(true, false);
					mupdfView.refershShapes();
				}
			}

		} else if (mMode == Mode.Big) {
			// With a form shown, the rear listener is scrolled by how far the page top moved since
			// the press, whose top was captured in onDown.
			if (isFormFlag()) {
				int top = getMtop();
				int tempTop = viewTop;
				bigerRearListener.scrollY(top - tempTop);
			} else {

				// Without a form, the end position is read 500 ms later rather than now, so it
				// reflects where the page is after that delay.
				postDelayed(new Runnable() {
					@Override
					public void run() {

						bigerRearListener.endMove(getMtop(),
								getDisplayedView().getLeft());

					}
				}, 500);

			}
		}

		// Cleared last, after the checks above have read it, so the next gesture starts outside a
		// pinch.
		isScale = false;

		return true;
	}

	protected void bigLayoutEnd() {

	}

	/**
	 * In Big mode without BIG_SCALE, and in SELECT, nothing happens. Viewing and the form modes
	 * call addHq(true, isFormFlag()); any other mode calls addHq(false, false) and takes the page
	 * out of draw mode.
	 */
	@Override
	protected void onSettle(View v) {
		if (!BIG_SCALE && mMode == Mode.Big)
			return;

		if (mMode == Mode.SELECT)
			return;

		if (mMode == C.Mode.Viewing
				|| mMode == C.Mode.FORM_EDIT
				|| mMode == C.Mode.KEYBOARD_EDIT) {
			if (isFormFlag()) {
				((MuPDFView) v).addHq(true, true);
			} else {
				((MuPDFView) v).addHq(true, false);
			}
		} else {
			((MuPDFView) v).addHq(false, false);
			((MuPDFView) v).getDrawView().setDrawMode(false);
		}

	}

	/**
	 * Removes what addHq added when the page stops being settled.
	 */
	protected void onUnsettle(View v) {
		((MuPDFView) v).removeHq();
	}

	/**
	 * The parameter shadows the mMode field, which keeps the old mode until the end; that is what
	 * lets the Big-exit check compare old and new. MyApplication gets the new mode at once, but
	 * the field and the page's state change only when a page is displayed.
	 */
	public void changeViewModel(final Mode mMode) {
		MyApplication.setmMode(mMode);

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();

		if (mupdfView != null) {

			// Modes other than FORM_EDIT and KEYBOARD_EDIT close any edit form and request a new
			// layout first.
			if (mMode != C.Mode.FORM_EDIT
					&& mMode != C.Mode.KEYBOARD_EDIT) {
				combineListener.hideEditForm();
				requestLayout();

				// Entering Big: form editing is hidden unless the document has a form, the page
				// gets ready to move, and setEnableBigFirst is called.
				if (mMode == C.Mode.Big) {
					if (!isFormFlag()) {
						mupdfView.showFormEdit(false, false);
					}

					mupdfView.readyMove();

					mupdfView.addHq(false, false);

					setEnableBigFirst();
				} else if (mMode == C.Mode.Drawing) {
					mupdfView.showFormEdit(false, false);
					if (mupdfView != null && mupdfView.getDrawView() != null) {
						mupdfView.getDrawView().setVisibility(View.VISIBLE);
						mupdfView.endMove();
					}
				} else {
					mupdfView.showFormEdit(false, false);
					if (mupdfView != null && mupdfView.getDrawView() != null) {
						mupdfView.getDrawView().setVisibility(View.VISIBLE);
						mupdfView.endMove();
					}
				}
			} else {

				// Form modes show form editing, with the second flag true only for KEYBOARD_EDIT.
				mupdfView.showFormEdit(true,
						mMode == C.Mode.KEYBOARD_EDIT ? true : false);

				if (mupdfView.getDrawView() != null) {
					mupdfView.getDrawView().setVisibility(View.VISIBLE);
				}
				mupdfView.endMove(true);

				mupdfView.addHq(true, true);

				// With a form present, the edit form for tmpSignId is looked up and its offset
				// taken as (form y + form top) × scale in view pixels; when the page top plus that
				// offset exceeds the page height, the view scrolls to it, so y 900 with top 300
				// and height 1000 scrolls.
				if (isFormFlag()) {
					EditRect rect = mupdfView.findEditForm(-1, -1, tmpSignId,
							true);

					if (rect != null) {
						float y = (rect.getForm().getY()
								+ rect.getForm().top) * rect.getScale();
						if (getMtop() + y > getDisplayedView().getHeight()) {
							scrollY(y, getMtop(), true);
						}

					}
				}
			}

			// Leaving Big re-enables BIG_SCALE and, 500 ms later, shows the draw view and ends the
			// move on whatever page is displayed then.
			if (this.mMode == C.Mode.Big
					&& mMode != C.Mode.Big) {
				BIG_SCALE = true;
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MuPDFView mupdfView = (MuPDFView) getDisplayedView();
						if (mupdfView != null && mupdfView.getDrawView() != null) {
							mupdfView.getDrawView().setVisibility(View.VISIBLE);
							mupdfView.endMove();
						}
					}
				}, 500);

			}
			this.mMode = mMode;
		}
	}

	/**
	 * Returns the view to its initial state through the base class's backToInit.
	 */
	public void initView() {
		backToInit();
	}

	/**
	 * x and y are screen offsets from the page's top-left; dividing by the page scale gives page
	 * units for the lookup of tmpSignId's form. On a hit the form backgrounds are reset and the
	 * edit form shown; the result tells the tap handler whether the tap was used.
	 */
	private boolean findForm(float x, float y) {

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {

			EditRect rect = mupdfView.findEditForm(x / getScale(), y
					/ getScale(), tmpSignId, true);

			if (rect != null) {
				mupdfView.resetFormBg();
				combineListener.showEditForm(rect);
				return true;
			} else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Shows the edit form the page picks without a point, if it finds one.
	 */
	public void findForm() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {

			EditRect rect = mupdfView.findEditForm();

			if (rect != null) {
				mupdfView.resetFormBg();
				combineListener.showEditForm(rect);
			}
		}
	}

	/**
	 * Same lookup as findForm with the final flag false; a tap counts only when a media shape
	 * inside the found form lies under the point, and that shape is shown through the combine
	 * listener.
	 */
	private boolean findMediaForm(float x, float y) {

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {

			EditRect rect = mupdfView.findEditForm(x / getScale(), y
					/ getScale(), tmpSignId, false);

			if (rect != null) {
				SignDrawShape mediaShape = (SignDrawShape) rect.findMediaShape(
						x / getScale(), y / getScale());
				if (mediaShape != null) {
					combineListener.showMediaForm(mediaShape, rect);
					return true;
				} else {
					return false;
				}
			} else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Steps the page history back, then redraws both the draw view and the shape layer; returns
	 * what the history reports, or false with no page.
	 */
	public boolean undo() {

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {

			ShapesHistory currentShapes = getCurrentShapes();

			boolean unDo = currentShapes.unDo();
			mupdfView.getDrawView().refersh();
			mupdfView.refershShapes();
			return unDo;
		}
		return false;
	}

	/**
	 * Acts only in Big mode on a document with a form: re-shows form editing, rebuilds shapes and
	 * calls addHq(false, false).
	 */
	@Override
	public void refersh() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (isFormFlag() && mMode == Mode.Big && mupdfView != null) {
			mupdfView.showFormEdit(true, false);

			mupdfView.refershShapes();

			mupdfView.addHq(false, false);
		}

	}

	@Override
	public boolean isNeedDeletePageUndo() {
		return false;
	}

	/**
	 * Only while a selection is being moved: undoes its last move for the document key hashId.
	 */
	public boolean undoMove() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			if (mupdfView.getMovingDrawView().getVisibility() == View.VISIBLE) {
				return mupdfView.getMovingDrawView().undoMove(hashId);

			}
		}
		return false;
	}

	public boolean reDo() {

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {

			ShapesHistory currentShapes = getCurrentShapes();

			boolean reDo = currentShapes.reDo();
			mupdfView.getDrawView().refersh();
			mupdfView.refershShapes();
			return reDo;
		}
		return false;
	}

	public Bitmap[] currentBackgroundBitmap() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		return mupdfView.backgroundBitmap();
	}

	/**
	 * Ignored during a pinch. Tests run in order and the first hit ends the tap: in form modes a
	 * form (only when the document has one) and then a native component; in Viewing with a form, a
	 * media form; with the TEXT tool outside Viewing, an existing text. Otherwise an open combine
	 * is finished, or the bar is shown unless this tap's up already combined or the normal_edit
	 * tab is current.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		if (!isScale) {
			if (mMode == C.Mode.FORM_EDIT
					|| mMode == C.Mode.KEYBOARD_EDIT) {
				if (isFormFlag()
						&& findForm(e.getX() - getDisplayedView().getLeft(), e
								.getY()
								- getMTop((MuPDFView) getDisplayedView()))) {
					return true;
				}
				if (findComponent(e.getX() - getDisplayedView().getLeft(),
						e.getY()
								- getMTop((MuPDFView) getDisplayedView()))) {
					return true;
				}
			} else if (mMode == C.Mode.Viewing && isFormFlag()) {
				if (findMediaForm(e.getX() - getDisplayedView().getLeft(),
						e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
					return true;
				}
			}
			if (ToolBox.getInstance().getCurrentTool().getName() == ToolName.TEXT) {
				if (mMode != C.Mode.Viewing) {
					if (findText(
							e.getX() - getDisplayedView().getLeft(),
							e.getY()
									- getMTop((MuPDFView) getDisplayedView()))) {
						return true;
					}
				}
			}

			if (combineListener.isShowing()) {
				combineListener.combine();
			} else if (!hadCombine
					&& combineListener.currentTabId() != R.id.normal_edit) {
				combineListener.showBar();
			}
		}
		return true;
	}

	/**
	 * True when the latest up finished an open combine.
	 */
	private boolean hadCombine;

	/**
	 * Converts a screen point to page units and also refreshes viewLeft, viewTop and viewScale
	 * from the displayed page, which the drawing handlers read too. Page left 50, top 20 and scale
	 * 1.5 turn (200, 170) into (100, 100).
	 */
	public float[] getSourceXY(float x, float y) {
		float[] values = new float[2];
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		viewLeft = getDisplayedView().getLeft();
		viewTop = getMTop((MuPDFView) getDisplayedView());
		viewScale = mupdfView.getScale();
		values[0] = (x - viewLeft) / viewScale;
		values[1] = (y - viewTop) / viewScale;

		return values;
	}

	/**
	 * Hides drawView; with the RECT tool, a hidden drawView is what routes moves and ups to
	 * movingDrawView.
	 */
	@Override
	public void prepareAddNew() {
		if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
			drawView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops at the first component, in list order, that contains the point, after opening its
	 * operation dialog.
	 */
	private boolean findComponent(float x, float y) {

		ShapesHistory shapesHistory = getCurrentShapes();
		List<NativeComponent> componentShapes = shapesHistory
				.getComponentShapes();
		for (NativeComponent component : componentShapes) {
			if (component.contains(x, y)) {
				component.showOperateDialog(mContext, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts the offsets to page units and subtracts the application's top padding before
	 * testing; only MoveText shapes count. When the app name contains the fixed marker string, a
	 * hit on a text's comment area opens the editor in comment mode; otherwise a hit on the text
	 * opens it normally. Either way the shape is removed from the history and the page redrawn,
	 * and the method returns at once, so iteration never continues over the changed list.
	 */
	private boolean findText(float x, float y) {

		x = x / getScale();
		y = y / getScale() - MyApplication.getPaddingTop();

		ShapesHistory shapesHistory = getCurrentShapes();
		List<Shape> componentShapes = shapesHistory.getShapes();
		for (Shape component : componentShapes) {

			if (!(component instanceof MoveText))
				continue;

			MoveText shape = (MoveText) component;

			// comment
			if (ToolBox.getInstance().getAppName().contains("市委")
					&& shape.containComment(x, y)) {
				MuPDFView mupdfView = (MuPDFView) getDisplayedView();
				combineListener.showEidtText((MoveText) component,
						getDisplayedView().getLeft(),
						getMTop((MuPDFView) getDisplayedView()), true);
				shapesHistory.removedShape(component);
				mupdfView.getDrawView().refersh();
				mupdfView.refershShapes();
				return true;
			} else if (shape.contains(x, y)) {
				MuPDFView mupdfView = (MuPDFView) getDisplayedView();
				combineListener.showEidtText((MoveText) component,
						getDisplayedView().getLeft(),
						getMTop((MuPDFView) getDisplayedView()), false);
				shapesHistory.removedShape(component);
				mupdfView.getDrawView().refersh();
				mupdfView.refershShapes();
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing when no page is shown.
	 */
	@Override
	public void refreshAll() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null)
			mupdfView.refreshAll();
	}

	public void refreshItem(NativeComponent component) {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		mupdfView.refreshItem(component);
	}

	/**
	 * Outside a pinch, switches drawView to the displayed page's draw view, makes it visible again
	 * and invalidates it and the history view so both repaint.
	 */
	@Override
	public void showDistanct() {
		if (!isScale) {
			MuPDFView mupdfView = (MuPDFView) getDisplayedView();
			if (mupdfView != null) {
				drawView = mupdfView.getDrawView();
				if (drawView != null) {
					drawView.setVisibility(View.VISIBLE);
					drawView.invalidate();
				}
				HistoryDistinctView historyView = mupdfView.getHistoryView();
				if (historyView != null) {
					historyView.invalidate();
				}
			}
		}
	}

	public boolean hadDisplayedView() {
		return getDisplayedView() != null;
	}

	/**
	 * Falls back to 1 with no page, so callers get a neutral factor.
	 */
	@Override
	public float getScale() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			return mupdfView.getScale();
		}
		return 1.0f;
	}

	@Override
	public void refershUndoRedo() {
		combineListener.refershUndoRedo();

	}

	/**
	 * Reports the history's disenableUndo result, or false with no page.
	 */
	@Override
	public boolean disenableUndo() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			ShapesHistory currentShapes = getCurrentShapes();
			return currentShapes.disenableUndo();
		}
		return false;
	}

	@Override
	public boolean disenableRedo() {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			ShapesHistory currentShapes = getCurrentShapes();
			return currentShapes.disenableRedo();
		}
		return false;
	}

	/**
	 * Skips a draw view not yet laid out, since Bitmap.createBitmap rejects zero sizes. A new
	 * ARGB_4444 bitmap is made only when none exists or the size changed, so flipping between
	 * pages of equal size reuses it; the canvas and bitmap are handed to drawView on every call.
	 */
	private void checkDrawCanvas() {

		if (0 != drawView.getWidth() && 0 != drawView.getHeight()) {
			if (null == drawBitmap
					|| drawBitmap.getHeight() != drawView.getHeight()
					|| drawBitmap.getWidth() != drawView.getWidth()) {
				drawBitmap = Bitmap.createBitmap(drawView.getWidth(),
						drawView.getHeight(),
						Bitmap.Config.ARGB_4444);
				drawCanvas.setBitmap(drawBitmap);
			}
			drawView.setDrawCanvas(drawCanvas, drawBitmap);
		}
	}

	/**
	 * Checks pages 0 to pageSize - 1 for a component of type "true". Pages missing from the cache
	 * are parsed from the host's true and form data and stored, so this call also fills the cache;
	 * the host context must implement AttachListener.
	 */
	public boolean existTrue(int pageSize) {

		for (int i = 0; i < pageSize; i++) {

			ShapesHistory shapesHistory = ToolBox.getInstance()
					.getShapeCache(hashId).get(i);
			if (shapesHistory == null) {

				shapesHistory = TrueManager.shapeHistoryParser(getContext(),
						((AttachListener) getContext()).getTrueString(),
						((AttachListener) getContext()).getFormString(), i,
						hashId, ((AttachListener) getContext()).getTaskType());

				ToolBox.getInstance().getShapeCache(hashId)
						.put(i, shapesHistory);
			}

			List<NativeComponent> componentShapes = shapesHistory
					.getComponentShapes();
			for (NativeComponent component : componentShapes) {
				if ("true".equals(component.getType()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Sorts in place, ascending by sort key.
	 */
	private void sortByKey(List<MoveText> list) {

		Collections.sort(list, new Comparator<MoveText>() {

			@Override
			public int compare(MoveText lhs, MoveText rhs) {

				return lhs.getSort() - rhs.getSort();
			}
		});

	}

	@SuppressWarnings("unused")
	private void convertOnePage(String trueString) {

	}

	/**
	 * Sorts list in place, then walks it while the entries' sort keys are at most sort. top
	 * becomes the bottom (y plus height) of the last entry passed, j the count passed, and index
	 * the page of the last entry read, including the one that stops the walk. Keys 1, 3 and 5 with
	 * sort 4: two entries pass, top is the bottom of key 3, j is 2, and index is the page of key
	 * 5. An empty list returns left, top and index unchanged with j 0.
	 */
	private int[] findPosition(List<MoveText> list, int left, int top,
			int sort, int index) {

		if (list.size() > 0) {
			sortByKey(list);
		}

		MoveText itemText;

		int j;
		for (j = 0; j < list.size(); j++) {
			itemText = list.get(j);
			index = itemText.getPage();
			if (sort < itemText.getSort()) {
				break;
			}
			top = (int) (itemText.getY() + itemText.height());
		}

		return new int[] { left, top, j, index };
	}

	/**
	 * Margins scale with the reference width MyApplication.getPointF().x against 1024: 50 at 1024,
	 * 100 at 2048. The cast truncates after the division, so 750 gives 36.
	 */
	public static int page_bottom() {
		return (int) (50 * MyApplication.getPointF().x / 1024);
	}

	/**
	 * Same value as page_bottom.
	 */
	public static int page_top() {
		return (int) (50 * MyApplication.getPointF().x / 1024);
	}

	/**
	 * Same formula; used as the room a component keeps free below its blocks.
	 */
	public static int px50() {
		return (int) (50 * MyApplication.getPointF().x / 1024);
	}

	/**
	 * Lays the text out at the given width with spacing multiplier 0 and added spacing forMatDpi,
	 * then estimates how many lines fit: height divided by the layout height, times the line
	 * count, truncated, minus 1 for a zero-based line. It returns the character offset where that
	 * line ends. A 10-line layout 300 px tall with 100 px free gives 3 lines, index 2, so the end
	 * of the third line.
	 */
	private int splitText(TextPaint textPaint, String text,
			int width, int height, float forMatDpi) {

		StaticLayout textLayout = new StaticLayout(text, textPaint, width,
				Alignment.ALIGN_NORMAL, 0, forMatDpi, true);
		int line = (int) (height * 1.0f / textLayout.getHeight() * textLayout
				.getLineCount()) - 1;

		if (line > textLayout.getLineCount()) {
			line = textLayout.getLineCount() - 1;
		}
		int topOffset = textLayout.getLineEnd(line);

		return topOffset;
	}

	/**
	 * Flattens the processes of pages 0 to pageSize - 1 into one list with y in a single
	 * continuous space. Page i is offset by i usable heights (page height less both margins) minus
	 * the blank gaps recorded for earlier splits. A text with sign y -1 is the first part of a
	 * split: the blank below it goes into iDelHeightList and its place is remembered, and the next
	 * text starting within 2 px of the top margin is joined onto it instead of being added.
	 */
	private List<ProcessShape> composeOnePage(int pageSize,
			int pageHeight, List<Integer> iDelHeightList) {

		boolean lastSmall = false;
		int end_i_index = 0, end_j_index = 0;

		List<ProcessShape> allSignList = new ArrayList<ProcessShape>();
		Map<String, Integer> list = new HashMap<String, Integer>();

		// Maps each user id in the host's employee list to its sort key for parseProcess; on
		// malformed JSON the error is printed and entries read before it are kept.
		String jsonString = ((AttachListener) getContext()).getEmpListString();
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONArray ja = new JSONArray(jsonString);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jsonObject = ja.getJSONObject(i);
					list.put(jsonObject.getString("userId"),
							jsonObject.getInt("sort"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject trueObject = ((AttachListener) getContext()).getTrueString();
		for (int i = 0; i < pageSize; i++) {

			List<ProcessShape> pStroke = TrueManager.parseProcess(trueObject, i,
					list);

			for (int j = 0; j < pStroke.size(); j++) {

				ProcessShape oldProcess = pStroke.get(j);

				ProcessShape processShape = ProcessShape.copy(oldProcess);

				for (int k = 0; k < oldProcess.getDatas().size(); k++) {

					MoveText item = (MoveText) oldProcess.getDatas().get(k);

					MoveText itemText = MoveText.copy(item);

					// text continues on the next page
					if (itemText.getSignY() == -1) {

						// end_i_index is the index this process will take in allSignList and
						// end_j_index the index this text will take in it, so the continuation can
						// be found later. The gap is the blank between the fragment's bottom and
						// the bottom margin: page height 1448, margin 50, a text at y 1200 with
						// height 150 leaves 48.
						end_i_index = allSignList.size();
						end_j_index = processShape.getDatas().size();
						lastSmall = true;
						int textheight = itemText.getTextHeight();
						iDelHeightList
								.add((int) (pageHeight
										- page_bottom() - (textheight + itemText
										.getY())));
					}
					// continuation at the top of a page: append to the previous block
					if (Math.abs(itemText.getY() - page_top()) < 2
							&& lastSmall) {

						// Requires that the remembered process was kept, i.e. it held at least one
						// text.
						MoveText lastBlock = (MoveText) allSignList
								.get(end_i_index).getDatas().get(end_j_index);

						lastBlock.setText(lastBlock.getText()
								+ itemText.getText());
						lastSmall = false;
						continue;
					}

					// Pages after the first are shifted into the continuous space. With page
					// height 1448 and margins of 50 the usable height is 1348, so a text at y 100
					// on page 2 with one recorded gap of 200 lands at 1348 × 2 + 100 - 200 = 2596.
					// Only the first i recorded gaps are summed.
					int iY = (int) itemText.getY();
					if (i > 0) {
						int iDelHeightTemp = 0;
						for (int ik = 0; ik < i; ik++) {
							if (ik < iDelHeightList.size()) {
								iDelHeightTemp += iDelHeightList.get(ik);
							}
						}

						itemText.setY((pageHeight - page_bottom() - page_top())
								* i + iY - iDelHeightTemp);
					}
					itemText.reset();
					processShape.addShape(itemText);
				}

				// Processes whose texts were all joined onto earlier blocks are dropped.
				if (!processShape.getDatas().isEmpty()) {
					allSignList.add(processShape);
				}
			}
		}

		return allSignList;

	}

	/**
	 * Fixed 8 px margin, used to widen the component's hit range and to inset the text width.
	 */
	private int getRectMargin() {
		return 8;
	}

	/**
	 * Adds a signer's text block to the component of type "true", or with ne rewrites that
	 * signer's latest block there, then re-splits all blocks into pages. It works in
	 * composeOnePage's continuous space, converting the component's bounds the same way. When
	 * heightChange is set and the blocks no longer leave px50 free, the component grows, its new
	 * height is published through setFormHeight, and every block below it moves down. Returns
	 * false when there is no such component or, with ne, no earlier block by this signer.
	 */
	public boolean addSignText(boolean heightChange, String name, String sigerId,
			String hashSignId, String content, String textName, String time,
			float forMatDpi, int mySort, int pageSize, int mySign,
			boolean ne) {

		NativeComponent parentRect = null;

		// The scan does not stop at the first page with the component: a later page's component
		// replaces an earlier one. Missing pages are parsed into the cache as in existTrue.
		for (int i = 0; i < pageSize; i++) {

			ShapesHistory shapesHistory = ToolBox.getInstance()
					.getShapeCache(hashId).get(i);
			if (shapesHistory == null) {

				shapesHistory = TrueManager.shapeHistoryParser(getContext(),
						((AttachListener) getContext()).getTrueString(),
						((AttachListener) getContext()).getFormString(), i,
						hashId, ((AttachListener) getContext()).getTaskType());

				ToolBox.getInstance().getShapeCache(hashId)
						.put(i, shapesHistory);
			}

			List<NativeComponent> componentShapes = shapesHistory
					.getComponentShapes();
			for (NativeComponent component : componentShapes) {
				if ("true".equals(component.getType())) {
					parentRect = component;
					break;
				}
			}

		}

		if (parentRect == null) {
			return false;
		}

		PointF pointF = MyApplication.getPointF();
		// Page height scales like the margins: 1448 at a reference width of 1024.
		int iPageHeight = (int) (1448 * pointF.x / 1024);

		List<Integer> iDelHeightList = new ArrayList<Integer>();

		List<ProcessShape> allSignList = composeOnePage(pageSize, iPageHeight,
				iDelHeightList);

		int iDelHeight = 0;
		for (int i = 0; i < parentRect.getPage(); i++) {
			if (i < iDelHeightList.size()) {
				iDelHeight += iDelHeightList.get(i);
			}
		}

		int rectMargin = getRectMargin();
		// Component top in continuous space: its top on its own page plus that page's offset,
		// minus the gaps recorded for earlier pages, minus the margin. Top 200 on page 1 with
		// usable height 1348 and no gaps gives 200 + 1348 - 8 = 1540.
		int iStartY = parentRect.Rect().top
				+ (iPageHeight - page_bottom() - page_top())
				* parentRect.getPage() - iDelHeight - rectMargin;

		int iEndY = iStartY + parentRect.Rect().height();

		int rectStartX = parentRect.Rect().left - rectMargin;
		// The horizontal range starts 8 px left of the component; a block counts as inside when
		// its top-left lies within both ranges.
		int rectEndX = parentRect.Rect().left + parentRect.Rect().width();

		List<MoveText> list = new ArrayList<MoveText>();
		for (ProcessShape processShape : allSignList) {
			for (Shape shape : processShape.getDatas()) {
				MoveText itemText = (MoveText) shape;
				if (itemText.getY() >= iStartY && itemText.getY() <= iEndY
						&& itemText.getX() >= rectStartX
						&& itemText.getX() <= rectEndX) {
					list.add(itemText);
				}
			}
		}

		// Space between stacked blocks, 10 at a reference width of 1024.
		int blockMargin = (int) (10 * pointF.x / 1024);

		if (ne) {

			// find the user's latest record inside the component
			ProcessShape lastShape = null;

			// Send times are compared as strings, and on a tie the later process in the list wins.
			for (ProcessShape processShape : allSignList) {

				if (sigerId.equals(processShape.getUserid())) {

					for (Shape shape : processShape.getDatas()) {
						MoveText itemText = (MoveText) shape;
						if (itemText.getY() >= iStartY
								&& itemText.getY() <= iEndY
								&& itemText.getX() >= rectStartX
								&& itemText.getX() <= rectEndX) {
							if (lastShape == null) {
								lastShape = processShape;
							} else {
								if (processShape.getSendtime().compareTo(
										lastShape.getSendtime()) >= 0)
									lastShape = processShape;
							}
						}
					}
				}

			}

			if (lastShape == null) {
				return false;
			}

			// Only the first text of that process is rewritten.
			MoveText signText = (MoveText) lastShape.getDatas().get(0);

			int oldHeight = signText.getHeight();

			signText.setText(content);
			int allHeight = 0;

			// Total height of the component's blocks plus one margin each, measured after the new
			// content was set.
			for (MoveText itemText : list) {
				allHeight += itemText.getHeight() + blockMargin;
			}

			// Fits when allHeight leaves at least px50 free, so a 400-high component with px50 at
			// 50 takes up to 350. Then the stored form height is cleared and only blocks below the
			// edited one shift, by its change in height.
			if (!heightChange
					|| allHeight <= parentRect.Rect().height() - px50()) {

				ToolBox.getInstance().setFormHeight("");

				int ret = signText.getHeight() - oldHeight;

				for (int i = 0; i < list.size(); i++) {
					MoveText itemText = list.get(i);

					if (itemText.getY() > signText.getY()) {
						itemText.setY(itemText.getY() + ret);
					}
				}

				splitPage(allSignList, pageSize, mySign, forMatDpi);

				return true;
			}

			// Published as the component name and the new height in web units, scaled by
			// getScaleXLocalToWeb.
			ToolBox.getInstance().setFormHeight(
					parentRect.getName()
							+ ","
							+ (int) ((allHeight + px50()) * DisplayUtil
									.getScaleXLocalToWeb()));

			// Growth that keeps px50 free: allHeight 420 in a 400-high component gives 420 - 400 +
			// 50 = 70, added to every block that starts below the component's old end.
			int addHeight = allHeight - parentRect.Rect().height() + px50();

			for (ProcessShape processShape : allSignList) {
				for (Shape shape : processShape.getDatas()) {
					MoveText itemText = (MoveText) shape;
					if (itemText.getY() > iEndY) {
						itemText.setY(itemText.getY() + addHeight);
					}
				}
			}

			int ret = signText.getHeight() - oldHeight;

			for (int i = 0; i < list.size(); i++) {
				MoveText itemText = list.get(i);

				if (itemText.getY() > signText.getY()) {
					itemText.setY(itemText.getY() + ret);
				}
			}

			splitPage(allSignList, pageSize, mySign, forMatDpi);

			return true;
		}

		// 新增

		int[] position = findPosition(list, parentRect.Rect().left,
				iStartY + getRectMargin(), mySort, parentRect.getPage());

		Paint textPaint = ToolBox.getInstance().getTextPaint();

		// Measures with a copy of the shared paint set to forMatDpi, so the shared paint's size
		// stays as it was.
		TextPaint oneLeft = new TextPaint(textPaint);
		oneLeft.setTextSize(forMatDpi);

		int textheight = 0;

		if (!TextUtils.isEmpty(content)) {
			// Content and signer name are laid out separately at the component width less the
			// margin, and their heights added; empty content adds nothing.
			StaticLayout textLayout = new StaticLayout(content, oneLeft,

			parentRect.Rect().width() - getRectMargin(), Alignment.ALIGN_NORMAL,
					0, forMatDpi, true);
			textheight = textLayout.getHeight();
		}

		StaticLayout textLayout = new StaticLayout(textName, oneLeft,

		parentRect.Rect().width() - getRectMargin(), Alignment.ALIGN_NORMAL, 0,
				forMatDpi, true);

		textheight += textLayout.getHeight();

		// mRectHeight is the space the new block takes, its text plus one margin; textheight goes
		// on to total every block in the component.
		int mRectHeight = textheight;

		int index = position[2];

		textheight += blockMargin;
		// A block placed after others is separated from them by the margin.
		if (index != 0) {
			position[1] += blockMargin;
		}

		mRectHeight += blockMargin;

		for (MoveText moveText : list) {
			textheight += moveText.getHeight() + blockMargin;
		}

		Rect rect = parentRect.Rect();

		// A component with no width ends here, reporting success without adding anything.
		if (rect.width() < 1) {
			return true;
		}

		MoveText itemText = TextTool.setText(content, position[0],
				position[1], false, rect.width(),
				rect.height(), textName, time, 0, 0);

		ProcessShape processShape = new ProcessShape();

		// Workflow ids come from the handler map MyApplication keeps for hashSignId, which must
		// exist.
		Map<String, String> handler = MyApplication
				.getCurrentHandler(hashSignId);
		processShape.setUsername(name);
		processShape.setUserid(sigerId);
		processShape.setWorkflowId(handler.get("workflowId"));
		processShape.setNodeId(handler.get("nodeId"));
		processShape.setSendtime(DisplayUtil.getCurrentDate());
		processShape.setProcessesid(handler.get("processesid"));
		processShape.setFormId(handler.get("formId"));
		processShape.setInstanceId(handler.get("instanceId"));
		processShape.setShow(1);
		processShape.setIsShow(1);
		// Page from findPosition: the page of the block at the insertion point, or the component's
		// page when it has no blocks.
		processShape.setPage(position[3]);

		int rectHeight = textheight;
		processShape.getDatas().add(itemText);

		// If the blocks fit, those from the insertion index on move down by the new block's space,
		// measured from their real y.
		if (!heightChange
				|| rectHeight <= parentRect.Rect().height() - px50()) {

			ToolBox.getInstance().setFormHeight("");

			allSignList.add(processShape);

			for (int i = index; i < list.size(); i++) {
				itemText = list.get(i);
				itemText.setY(itemText.getRealY() + mRectHeight);
			}

			splitPage(allSignList, pageSize, mySign, forMatDpi);

			return true;
		}

		ToolBox.getInstance().setFormHeight(
				parentRect.getName()
						+ ","
						+ (int) ((rectHeight + px50()) * DisplayUtil
								.getScaleXLocalToWeb()));

		// As in the edit case, growth keeps px50 free below the blocks; every block below the old
		// end moves by it, then blocks from the insertion index on also move by the new block's
		// space.
		int addHeight = rectHeight - parentRect.Rect().height() + px50();

		allSignList.add(processShape);

		for (ProcessShape shape : allSignList) {
			for (Shape shape2 : shape.getDatas()) {
				itemText = (MoveText) shape2;
				if (itemText.getY() > iEndY) {
					itemText.setY(itemText.getY() + addHeight);
				}
			}
		}

		for (int i = index; i < list.size(); i++) {
			itemText = list.get(i);
			itemText.setY(itemText.getY() + mRectHeight);
		}

		splitPage(allSignList, pageSize, mySign, forMatDpi);

		return true;

	}

	/**
	 * Rebuilds the cached processes of every page from the continuous list. Each page's process
	 * list is cleared first. A process goes to the page of its last text that passed the first
	 * page's bottom limit, or page 0 when none did. A text crossing a page boundary is cut with
	 * splitText: the first part stays at the bottom of its page, marked with setSignHide, and the
	 * rest starts at the top margin of the page where the text ends, in a copy of the process. All
	 * pages are redrawn at the end.
	 */
	private void splitPage(List<ProcessShape> allSignList, int pageSize,
			int mySign, float forMatDpi) {

		PointF pointF = MyApplication.getPointF();
		int iPageHeight = (int) (1448 * pointF.x / 1024);

		// newPageSize remembers how many pages earlier splits produced; the first call starts from
		// pageSize and splits raise it, so later calls clear the added pages too. Every page below
		// it must already be in the cache.
		if (newPageSize == 0) {
			newPageSize = pageSize;
		}

		for (int i = 0; i < newPageSize; i++) {

			List<ProcessShape> pStroke = ToolBox.getInstance()
					.getShapeCache(hashId).get(i).getProcesses();
			if (!pStroke.isEmpty()) {
				pStroke.clear();
			}
		}

		List<Integer> iDelHeightList = new ArrayList<Integer>();

		for (int i = 0; i < allSignList.size(); i++) {

			int iEndIndex = 0, iBeginIndex = 0;

			ProcessShape oldProcess = allSignList.get(i);
			ProcessShape processShape = ProcessShape.copy(oldProcess);

			boolean haveInset = false;

			for (int j = 0; j < oldProcess.getDatas().size(); j++) {

				MoveText itemText = (MoveText) oldProcess.getDatas().get(j);

				// Bottom of the text in continuous space; only texts reaching past the first
				// page's bottom limit (page height less bottom margin) are moved or cut.
				int iTempY = (int) itemText.getY() + itemText.getHeight();

				// text reaches past the bottom margin of the page
				if (iTempY > iPageHeight - page_bottom()) {

					int iYY = (int) itemText.getY();
					// Begin and end pages are the top and bottom divided by the usable height.
					// With usable height 1348, a text from 1400 to 1500 stays on page 1 and is
					// only shifted, to 1400 - 1348 = 52 plus the recorded gaps; one from 2500 to
					// 2800 crosses into page 2 and is cut.
					iBeginIndex = iYY
							/ ((iPageHeight - page_bottom() - page_top()));
					iEndIndex = iTempY
							/ ((iPageHeight - page_bottom() - page_top()));

					if (iEndIndex > iBeginIndex) {
						// 分页
						String comment = itemText.getText();

						int iDelHeight = 0;
						for (int q = 0; q < iDelHeightList.size(); q++) {
							iDelHeight += iDelHeightList.get(q);
						}

						// Room left on the begin page below the text's local top, plus the gaps
						// recorded so far: at y 2500 on page 1 that is 1398 - 1152 = 246.
						int height = iPageHeight
								- page_bottom()
								- ((int) itemText.getY() - (iPageHeight
										- page_bottom() - page_top())
										* iBeginIndex) + iDelHeight;

						int topOffset = splitText(itemText.getTextPaint(),
								comment, itemText.getWidth(), height, forMatDpi);

						String firstPage = comment.substring(0, topOffset);
						String secondPage = comment.substring(topOffset);
						int textheight = itemText.getTextHeight(firstPage);

						// Blank left under the first part, recorded so later texts move up by it.
						int iDelHeightTemp = iPageHeight
								- page_bottom()
								- ((int) itemText.getY() - (iPageHeight
										- page_bottom() - page_top())
										* iBeginIndex) - textheight;

						iDelHeightList.add(iDelHeightTemp);

						MoveText htext = MoveText.copy(itemText);

						htext.setY(itemText.getY()
								- (iPageHeight - page_bottom() - page_top())
								* iBeginIndex + iDelHeight);
						htext.setText(firstPage);
						htext.setSignHide();

						processShape.addShape(htext);

						ProcessShape nextProcess = ProcessShape
								.copy(oldProcess);
						htext = MoveText.copy(itemText);
						htext.setText(secondPage);
						htext.setY(page_top());
						nextProcess.addShape(htext);

						haveInset = true;

						// The end page's history is created when missing, and the continuation
						// process is added to it directly.
						ShapesHistory shapesHistory = ToolBox.getInstance()
								.getShapeCache(hashId).get(iEndIndex);
						if (shapesHistory == null) {
							shapesHistory = new ShapesHistory();
							ToolBox.getInstance().getShapeCache(hashId)
									.put(iEndIndex, shapesHistory);
						}

						shapesHistory.getProcesses().add(nextProcess);
					} else {
						// 位移
						MoveText htext = MoveText.copy(itemText);

						int iDelHeight = 0;
						for (int q = 0; q < iDelHeightList.size(); q++) {
							iDelHeight += iDelHeightList.get(q);
						}

						htext.setY(htext.getY()
								- (iPageHeight - page_bottom() - page_top())
								* iBeginIndex + iDelHeight);

						processShape.addShape(htext);
					}
				} else {
					processShape.addShape(itemText);
				}
			}
			if (!processShape.getDatas().isEmpty()) {
				// Without a cut, a history for iEndIndex is still created when missing.
				if (!haveInset) {

					ShapesHistory shapesHistory = ToolBox.getInstance()
							.getShapeCache(hashId).get(iEndIndex);
					if (shapesHistory == null) {
						shapesHistory = new ShapesHistory();
						ToolBox.getInstance().getShapeCache(hashId)
								.put(iEndIndex, shapesHistory);
					}
				}

				// Grows the page count to cover the farthest end page seen.
				if (iEndIndex >= newPageSize) {
					newPageSize = iEndIndex + 1;
				}

				// The begin page must already be in the cache here.
				ToolBox.getInstance().getShapeCache(hashId).get(iBeginIndex)
						.getProcesses().add(processShape);
			}
		}

		refershAllPage();

	}

	/**
	 * Page count after the latest split, kept across splitPage calls; 0 until the first one.
	 */
	private int newPageSize;

	/**
	 * Finds the same component and the same latest block by this signer as the edit path of
	 * addSignText, changing nothing but filling missing pages into the cache, and returns that
	 * process's first text, or null when there is no component or no block.
	 */
	public MoveText findLastPost(String sigerId, int pageSize) {

		NativeComponent parentRect = null;

		for (int i = 0; i < pageSize; i++) {

			ShapesHistory shapesHistory = ToolBox.getInstance()
					.getShapeCache(hashId).get(i);
			if (shapesHistory == null) {

				shapesHistory = TrueManager.shapeHistoryParser(getContext(),
						((AttachListener) getContext()).getTrueString(),
						((AttachListener) getContext()).getFormString(), i,
						hashId, ((AttachListener) getContext()).getTaskType());

				ToolBox.getInstance().getShapeCache(hashId)
						.put(i, shapesHistory);
			}

			List<NativeComponent> componentShapes = shapesHistory
					.getComponentShapes();
			for (NativeComponent component : componentShapes) {
				if ("true".equals(component.getType())) {
					parentRect = component;
					break;
				}
			}
		}

		if (parentRect == null) {
			return null;
		}

		PointF pointF = MyApplication.getPointF();
		int iPageHeight = (int) (1448 * pointF.x / 1024);

		List<Integer> iDelHeightList = new ArrayList<Integer>();
		// 组装每页的签章信息
		List<ProcessShape> allSignList = composeOnePage(pageSize, iPageHeight,
				iDelHeightList);

		int iDelHeight = 0;
		for (int i = 0; i < parentRect.getPage(); i++) {
			if (i < iDelHeightList.size()) {
				iDelHeight += iDelHeightList.get(i);
			}
		}

		int rectMargin = getRectMargin();
		int iStartY = parentRect.Rect().top
				+ (iPageHeight - page_bottom() - page_top())
				* parentRect.getPage() - iDelHeight - rectMargin;

		int iEndY = iStartY + parentRect.Rect().height();

		int rectStartX = parentRect.Rect().left - rectMargin;
		int rectEndX = parentRect.Rect().left + parentRect.Rect().width();

		// find the user's latest record inside the component
		ProcessShape lastShape = null;

		for (ProcessShape processShape : allSignList) {

			if (sigerId.equals(processShape.getUserid())) {

				for (Shape shape : processShape.getDatas()) {
					MoveText itemText = (MoveText) shape;
					if (itemText.getY() >= iStartY && itemText.getY() <= iEndY
							&& itemText.getX() >= rectStartX
							&& itemText.getX() <= rectEndX) {
						if (lastShape == null) {
							lastShape = processShape;
						} else {
							if (processShape.getSendtime().compareTo(
									lastShape.getSendtime()) >= 0)
								lastShape = processShape;
						}
					}
				}
			}
		}

		MoveText retText = null;
		if (lastShape != null && lastShape.getDatas().size() > 0) {
			retText = (MoveText) lastShape.getDatas().get(0);
		}

		return retText;

	}

	/**
	 * Looks only at page 0 and only if it is cached, returning its first component of type "true",
	 * or null.
	 */
	@Override
	public NativeComponent existTrue() {
		if (ToolBox.getInstance().getShapeCache(hashId).get(0) != null) {
			List<NativeComponent> components = ToolBox.getInstance()
					.getShapeCache(hashId).get(0).getComponentShapes();
			for (NativeComponent component : components) {
				if ("true".equals(component.getType())) {
					return component;
				}
			}
		}

		return null;
	}

	/**
	 * Works on page 0 only, in that page's own coordinates. Blocks count as inside the component
	 * when their centre lies in it; after sorting by key, the insertion index and y follow the
	 * blocks with key at most mySort. The new block's height (content, plus name, plus 10 at
	 * reference width 1024) is measured and later blocks are pushed down by it from their real y;
	 * the page redraws only if something moved. Returns the component and the insertion point, or
	 * null.
	 */
	public Object[] getSignPosition(int mySort, String content, String textName,
			float forMatDpi) {

		if (ToolBox.getInstance().getShapeCache(hashId).get(0) != null) {
			List<NativeComponent> components = ToolBox.getInstance()
					.getShapeCache(hashId).get(0).getComponentShapes();

			NativeComponent parent = null;
			for (NativeComponent component : components) {
				if ("true".equals(component.getType())) {
					parent = component;
					break;
				}
			}

			if (parent != null) {
				Rect rect = parent.Rect();

				int rectX = rect.left;
				int rectY = rect.top;

				List<MoveText> list = new ArrayList<MoveText>();
				for (ProcessShape processShape : ToolBox.getInstance()
						.getShapeCache(hashId).get(0).getProcesses()) {
					for (Shape shape : processShape.getDatas()) {
						if (shape instanceof MoveText) {
							MoveText itemText = (MoveText) shape;
							int[] centerPosition = itemText.centerPosition();
							if (rect.contains(centerPosition[0],
									centerPosition[1])) {
								list.add(itemText);
							}
						}
					}
				}

				if (list.size() > 0) {
					sort(list);
				}

				int index = 0;
				MoveText itemText;
				for (int i = 0; i < list.size(); i++) {
					itemText = list.get(i);
					if (mySort < itemText.getSort()) {
						break;
					}
					index = i + 1;
					rectY += itemText.height();
				}

				Paint textPaint = ToolBox.getInstance().getTextPaint();

				TextPaint oneLeft = new TextPaint(textPaint);
				oneLeft.setTextSize(forMatDpi);

				int textheight = 0;

				if (!TextUtils.isEmpty(content)) {
					StaticLayout textLayout = new StaticLayout(content,
							oneLeft,

							rect.width(), Alignment.ALIGN_NORMAL, 0,
							forMatDpi, true);
					textheight = textLayout.getHeight();
				}

				// The name is measured at the screen width times Shape.FACTOR with plain line
				// spacing, unlike the content, which uses the component width and forMatDpi
				// spacing.
				StaticLayout textLayout = new StaticLayout(textName, oneLeft,

				(int) (MyApplication.getDispalyMetrics().widthPixels * Shape.FACTOR),
						Alignment.ALIGN_NORMAL, 1, 0, true);

				textheight += textLayout.getHeight();

				PointF pointF = MyApplication.getPointF();
				textheight += 10 * pointF.x / 1024;

				for (int i = index; i < list.size(); i++) {
					itemText = list.get(i);

					itemText.setY(itemText.getRealY() + textheight);
				}

				if (index < list.size())
					refreshAll();

				return new Object[] { parent, new int[] { rectX, rectY } };
			}
		}
		return null;
	}

	/**
	 * Same ascending sort-key order as sortByKey.
	 */
	private void sort(List<MoveText> list) {

		Collections.sort(list, new Comparator<MoveText>() {

			@Override
			public int compare(MoveText lhs, MoveText rhs) {

				return lhs.getSort() - rhs.getSort();
			}
		});

	}

	/**
	 * Copies a shape by writing it to JSON with Jackson and rebuilding it from an org.json object
	 * according to its type field: line, image, text or straight; any other type returns null.
	 * Texts get a comment of the given name and their time unless the file mode is 2 or 6. The
	 * scale is the reference width over 1024, and write or parse errors propagate to the caller.
	 */
	public Shape getCopy(Shape oriShape, String name) throws Exception {
		Shape newShape = null;
		float scale = MyApplication.getPointF().x / 1024;
		JsonFactory jFactory = new JsonFactory();
		StringWriter sw = new StringWriter();

		JsonGenerator g = jFactory.createJsonGenerator(sw);

		oriShape.obj2Json(g);
		g.close();
		sw.close();

		JSONObject obj = new JSONObject(sw.toString());

		String type = obj.getString("type");

		if ("line".equals(type)) {
			newShape = new SuperLine(obj, scale);
		} else if ("image".equals(type)) {
			newShape = new MoveImage(obj, scale, hashId);
		} else if ("text".equals(type)) {
			newShape = new MoveText(obj, scale, scale, 0);
			if (ToolBox.getInstance().getFileObject().getMode() != 2
					&& ToolBox.getInstance().getFileObject().getMode() != 6) {
				((MoveText) newShape).setComment(name + " "
						+ ((MoveText) newShape).getTime());
			}
		} else if ("straight".equals(type)) {
			newShape = new StraightLine(obj, scale);
		}

		return newShape;
	}

	/**
	 * After the base class closes, the shared draw bitmap is recycled and set to null, so a later
	 * checkDrawCanvas makes a new one, and the draw view is dropped.
	 */
	@Override
	public void close() {
		super.close();
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if (drawView != null) {
			drawView = null;
		}

	}

	/**
	 * Moves handwriting between a form's edit rectangle and the page history. With formShapes
	 * null, the strokes drawn on the page are packed into the rectangle: erased lines are dropped,
	 * type 0 lines become the signature and type 1 lines the part drawn below it, both made
	 * relative to the rectangle and divided by its scale, and the history is cleared. Otherwise
	 * the rectangle's current strokes are unpacked onto the page in page pixels for editing, the
	 * edit limit area is set on bigerView, and the view scrolls when that area reaches past
	 * offsetTop.
	 */
	@Override
	public void handleShape(final EditRect editRect,
			List<BaseForm> formShapes, final BigerView bigerView, int editMtop,
			String userName, String workFlowId) {

		// Label stored with both sign shapes: the user name, a space and the current date.
		String drawUrl = userName + " "

		+ DisplayUtil.getCurrentDate();

		ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(hashId).get(getDisplayedViewIndex());

		// Nothing drawn and no form strokes: the rectangle's sign drawing is cleared.
		if (formShapes == null && shapesHistory.getShapes().size() == 0) {
			editRect.setSignDraw(null,null);
			bigerView.setVisibility(View.GONE);
		} else if (formShapes == null) {
			bigerView.setVisibility(View.GONE);

			RectF signRect = editRect.getHistoryRect();
			float addBtop = 0;

			if (shapesHistory != null) {
				// Runs backwards so removing an erased line does not skip the next one; addBtop
				// ends as the largest y of any type 1 line.
				for (int i = shapesHistory.getShapes().size() - 1; i >= 0; i--) {

					Shape shape = shapesHistory.getShapes().get(i);

					if (shape instanceof SuperLine) {
						SuperLine superLine = (SuperLine) shape;
						if (superLine.isErased()) {
							shapesHistory.getShapes().remove(i);
						} else if (superLine.getType() == 1) {
							for (LinePointF pointF : superLine.getPoints()) {
								if (pointF.y > addBtop) {
									addBtop = pointF.y;
								}
							}
						}
					}
				}
			}

			float starty = signRect.top * editRect.getScale();
			float startx = signRect.left * editRect.getScale();
			float bottom = signRect.bottom * editRect.getScale();

			List<Shape> signShapes = new ArrayList<Shape>();
			List<Shape> helpShapes = new ArrayList<Shape>();

			// Turned into how far the lowest type 1 point lies below the rectangle, in rectangle
			// units: scale 2, bottom 300 and a point at 800 give 800 / 2 - 300 = 100.
			addBtop = addBtop / editRect.getScale() - signRect.bottom;

			for (Shape shape : shapesHistory.getShapes()) {
				if (shape instanceof SuperLine) {
					SuperLine superLine = (SuperLine) shape;

					superLine.changeWidthScale(1.0f, false);
					superLine.resetPath();
					superLine.shapeSizeChange(false, editRect.getScale(),
							startx, bottom);

					// Type 0 lines are moved to the rectangle's top-left origin and divided by its
					// scale; when the rectangle's top is 0 they are left unchanged.
					if (superLine.getType() == 0) {
						if (starty != 0) {
							for (LinePointF pointF : superLine.getPoints()) {
								pointF.y -= starty;
								pointF.x -= startx;
								pointF.y = pointF.y / editRect.getScale();
								pointF.x = pointF.x / editRect.getScale();
							}
						}
						signShapes.add(superLine);
					} else {
						// Other types are measured from the rectangle's bottom edge instead.
						for (LinePointF pointF : superLine.getPoints()) {
							pointF.y -= bottom;
							pointF.x -= startx;
							pointF.y = pointF.y / editRect.getScale();
							pointF.x = pointF.x / editRect.getScale();
						}
						helpShapes.add(superLine);
					}
				}
			}
			try {
				SignDrawShape onSignDraw;
				if (!helpShapes.isEmpty()) {
					// The part below gets the rectangle's width and a height of 10 plus its depth
					// below the bottom.
					onSignDraw = new SignDrawShape(signRect.width(), 10
							+ addBtop, helpShapes, 1, workFlowId);

					onSignDraw.setNowFlag(true);

				} else {
					onSignDraw = new SignDrawShape();
				}

				onSignDraw.setUsername(drawUrl);

				SignDrawShape signDraw;
				if (!signShapes.isEmpty()) {
					signDraw = new SignDrawShape(signShapes, 1, workFlowId);
					signDraw.setNowFlag(true);
				} else {
					signDraw = new SignDrawShape();
				}
				signDraw.setUsername(drawUrl);

				editRect.setSignDraw(onSignDraw,signDraw);

				// The history is cleared only after both shapes are attached; an exception
				// anywhere in this block skips that and is swallowed.
				shapesHistory.clearHistory();
				MuPDFView mupdfView = (MuPDFView) getDisplayedView();
				if (mupdfView != null) {
					mupdfView.refershView(false, true);
				}
			} catch (Exception e) {
			}

		}

		else {

			// Entering edit: BIG_SCALE off, so pinches in Big mode are ignored while editing.
			BIG_SCALE = false;

			// Current forms other than word, img, audio and video are hidden for the edit.
			for (BaseForm form : formShapes) {
				if (form.isNowFlag() && !"word".equals(form.getType()) && !"img".equals(form.getType()) && !"audio".equals(form.getType()) && !"video".equals(form.getType())) {
					form.setHideFlag(true);
				}
			}

			editRect.edit(true);

			RectF signRect = editRect.getHistoryRect();

			float starty = signRect.top * editRect.getScale();
			float startx = signRect.left * editRect.getScale();
			float bottom = signRect.bottom * editRect.getScale();

			// limitHeight is the reserved height C.BigHeight × (FACTOR + 1) + 35 dp in pixels;
			// offsetTop is where that reserved band begins from the view's top.
			float limitHeight = DisplayUtil.convertDIP2PX(C.BigHeight
					* (Shape.FACTOR + 1) + 35);

			final int offsetTop = getHeight() - (int) limitHeight;

			// Limit area in view pixels: from the rectangle's top-left to its limit line, shifted
			// by the page top editMtop.
			final Rect limitRect = new Rect((int) startx, (int) starty
					+ editMtop,

					(int) (signRect.right * editRect.getScale()),
					(int) (editRect.limitLineY() * editRect.getScale() + editMtop));

			// If its bottom less one BigHeight lies below offsetTop, the view scrolls by the
			// difference, and after 800 ms the area is recomputed from the new page top before it
			// is applied.
			if (limitRect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight) > offsetTop) {

				scrollY(limitRect.bottom
						- DisplayUtil.convertDIP2PX(C.BigHeight)
						- offsetTop, editMtop, false);

				final float hsy = starty;

				getHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						limitRect.top = (int) hsy + getMtop();

						limitRect.bottom = (int) (editRect.limitLineY()
								* editRect.getScale() + getMtop());

						bigerView.setLimitRect(limitRect, getMtop());

						((MuPDFView) getDisplayedView()).addHq(true, true);
					}
				}, 800);
			} else {
				bigerView.setLimitRect(limitRect, editMtop);
			}

			// Strokes are widened by 5 for editing unless Shape.FACTOR is 5, in which case their
			// width scale is 1.
			float scale = 1;

			if (Shape.FACTOR != 5) {
				scale = 5;
			}

			for (BaseForm form : formShapes) {
				if (form instanceof SignDrawShape && form.isNowFlag()) {
					SignDrawShape rectVisiableDraw = (SignDrawShape) form;
					for (Shape baseShape : rectVisiableDraw.getLines()) {
						SuperLine superline = (SuperLine) baseShape;

						superline.changeWidthScale(scale, true);
						superline.resetPath();
						superline.shapeSizeChange(true, editRect.getScale(),
								startx, bottom);
						// The reverse of the packing above: sign lines return to type 0,
						// multiplied by the scale and offset from the rectangle's top-left; other
						// lines become type 1, offset from its bottom.
						if ("sign".equals(rectVisiableDraw.getType())) {
							superline.setType(0);
							if (starty != 0) {
								for (LinePointF pointF : superline.getPoints()) {
									pointF.y *= editRect.getScale();
									pointF.x *= editRect.getScale();
									pointF.y += starty;
									pointF.x += startx;
								}
							}
							shapesHistory.addShape(superline);
						} else {
							superline.setType(1);

							for (LinePointF pointF : superline.getPoints()) {
								pointF.y *= editRect.getScale();
								pointF.x *= editRect.getScale();
								pointF.y += bottom;
								pointF.x += startx;
							}
							shapesHistory.addShape(superline);
						}
					}
				}
			}

			MuPDFView mupdfView = (MuPDFView) getDisplayedView();
			if (mupdfView != null) {
				mupdfView.showFormEdit(true, false);
				mupdfView.refershShapes();
				mupdfView.addHq(false, false);
			}

		}

	}

	/**
	 * Scrolls by scrollY from the current page top.
	 */
	public void enterScroll(int scrollY) {
		scrollY(scrollY, getMtop(), true);
	}

	/**
	 * Creates a media shape of the given type and text over the rectangle, attaches it and labels
	 * it with username, then shows form editing and redraws.
	 */
	@Override
	public void addMedia(String type, String text, EditRect editRect,
			String username) {
		SignDrawShape signDraw = new SignDrawShape(type, text,
				editRect.getRect());
		editRect.setSignDraw(signDraw);
		signDraw.setUsername(username);

		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			mupdfView.showFormEdit(true, false);
			mupdfView.refershShapes();
			mupdfView.addHq(false, false);
		}
	}

	/**
	 * Delegates removal to the page, then hides form editing and redraws.
	 */
	@Override
	public void removeMedia(SignDrawShape signShape, EditRect editRect) {
		MuPDFView mupdfView = (MuPDFView) getDisplayedView();
		if (mupdfView != null) {
			mupdfView.removeMedia(signShape,editRect);
			mupdfView.showFormEdit(false, false);
			mupdfView.refershShapes();
			mupdfView.addHq(false, false);
		}
	}

	/**
	 * With a form, records the page top, scrolls by one BigHeight in pixels through onScroll with
	 * no motion events, and 200 ms later tells the rear listener how far the top moved before
	 * refreshing.
	 */
	@Override
	public void autoMove() {
		if (isFormFlag()) {
			viewTop = getMtop();
			onScroll(null, null, 0,
					DisplayUtil.convertDIP2PXF(C.BigHeight));

			postDelayed(new Runnable() {

				@Override
				public void run() {
					int top = getMtop();
					bigerRearListener.scrollY(top - viewTop);

					refersh();
				}
			}, 200);
		}
	}

	/**
	 * Copies the text under the press to the clipboard and shows a toast. Plain texts are checked
	 * first and the first hit stops that scan; process texts are checked next, where the break
	 * leaves only the current process, so each process with a hit copies again and the last copied
	 * text stays on the clipboard.
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		float x = (event.getX() - getDisplayedView().getLeft()) / getScale();

		float y = (event.getY() - getMTop((MuPDFView) getDisplayedView()))
				/ getScale();

		ShapesHistory shapesHistory = getCurrentShapes();
		List<Shape> componentShapes = shapesHistory.getShapes();
		for (Shape component : componentShapes) {

			if (!(component instanceof MoveText))
				continue;

			MoveText shape = (MoveText) component;

			if (shape.contains(x, y)) {
				
				ClipData myClip = ClipData.newPlainText("text", shape.getText());

				ClipboardManager myClipboard = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);

				myClipboard.setPrimaryClip(myClip);
				
				Toast.makeText(mContext, R.string.word_copy,
						Toast.LENGTH_SHORT).show();
				
				break;
			}
		}

		
		// process text
		List<ProcessShape> processShapes = shapesHistory.getProcesses();
		for(ProcessShape pss : processShapes) {
			
			for(Shape pshape : pss.getDatas()){
				if (pshape instanceof MoveText) {
					MoveText shape = (MoveText) pshape;

					if (shape.contains(x, y)) {
						ClipData myClip = ClipData.newPlainText("text",
								shape.getText());
						ClipboardManager myClipboard = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);

						myClipboard.setPrimaryClip(myClip);
						
						Toast.makeText(mContext, R.string.word_copy,
								Toast.LENGTH_SHORT).show();
						
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Forwards cmd to the scale listener of the captured draw view, if there is one.
	 */
	@Override
	public void removeCheck(int cmd) {
		if (drawView != null) {
			drawView.getScaleListener().removeCheck(cmd);
		}
	}

}
