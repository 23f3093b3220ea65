/*
 * Displays one document page as a stack of child views and keeps them in step with the page's
 * annotation shapes. setPage must run first: it creates the layers and sizes the page to the
 * parent width at a fixed 1024:1448 aspect. It also loads the page's ShapesHistory into the shared
 * per-document cache, renders a low-resolution background and the history bitmap, then calls
 * addHq. addHq renders a full-resolution patch on a pooled thread and applies it on the context's
 * handler thread. Form pages take their pixels from a TrueFormDraw that also carries a vertical
 * scroll offset; other pages render through drawPage once checkCore finds a live PDF core. Touch
 * and move methods swap which layers are visible and rebuild the history bitmap.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;

@SuppressLint("NewApi")
public abstract class PageView extends ViewGroup implements ScaleListener {
	private static final String TAG = "PageView";
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	/**
	 * Compared with ToolBox's form page count in isFormPage and used as the key into the shape
	 * cache.
	 */
	protected int mPageNumber;
	/**
	 * Size given by the owner; setPage divides its width by the source width to get mSourceScale,
	 * and addHq lays the drawing layers over this whole area.
	 */
	private Point mParentSize;
	/**
	 * Page size in pixels at base scale; it starts as the parent size and is replaced in setPage.
	 * onMeasure uses it as the minimum width and the default height.
	 */
	protected Point mSize;
	private BitmapHolder mEntireBmh;
	private BitmapHolder mPatchBmh;
	private AsyncTask<Void, Void, Bitmap[]> mDrawEntire;//全部的图片的
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;//局部的图片

	private DistinctView mSearchView;//最近所画的图层
	private MovingDistinctView mMovingSearchView;//移动的图层

	private Rect mPatchArea;//局部
	private Point mPatchViewSize;//局部的点
	private ImageView contentBgImageView;//背景图片的
	private ImageView mEntire;
	private ImageView mPatch;//内容
	private ProgressBar mBusyIndicator;//动画
	private HistoryDistinctView historyView;//历史的图层
	/**
	 * Parent width over source width, set in setPage; getScale multiplies it by the view width
	 * over mSize.x.
	 */
	protected float mSourceScale;
	private HistoryDraw historyDraw;//历史
	private ShapesHistory shapesHistory;//历史数据
	/**
	 * Index 0 holds the history bitmap and index 1 the page background; close recycles every
	 * non-null entry.
	 */
	private Bitmap[] bitmaps = new Bitmap[3];//全部图片，
	protected Context mContext;
	/**
	 * Offset used when the drawing layers are first laid out; setPage sets it to 0 on every call.
	 */
	private int paddingTop = 0;
	/**
	 * Key for this document's shape cache in ToolBox, read from the context when it implements
	 * AttachListener, else left empty.
	 */
	String hashId = "";
	String callHashId = "";
	private Configuration configuration = null;
	protected int screenWidth = 0;
	protected SplitePdf splitePdf;

	public int getTotalHeight() {
		return formDraw.getTotalHeight();
	}

	public int getContentHeight() {
		return formDraw.getRealTotalHeight();
	}

	/**
	 * Scrolls a form page. The shift is only tried when the form's current top plus top is not
	 * negative and top is non-zero. If the form's total height is below its content height minus
	 * twice the shared padding, the top snaps back to 0 instead. Returns false only when the
	 * offset was applied and pushed to both drawing layers, true in every other case, including
	 * non-form pages.
	 */
	public boolean setMoveTop(int top) {
		boolean value = true;
		if (isFormPage()) {

			if (formDraw.getTop() + top >= 0 && top != 0) {
				int isFirst = formDraw.getContentHeight();
				isFirst -= MyApplication.getPaddingTop() * 2;
				int curr_top = formDraw.getTotalHeight();
				if (curr_top < isFirst) {
					formDraw.retTop(0);
				} else {
					formDraw.setTop(top);
					mSearchView.setMoveTop(formDraw.getTop());
					mMovingSearchView.setMoveTop(formDraw.getTop());
					value = false;
				}
			}

		}
		return value;
	}

	/**
	 * Leaves draw mode, empties the history bitmap and shows the emptied bitmap in mEntire.
	 */
	public void cleanDraw() {
		mSearchView.setDrawMode(false);
		mSearchView.invalidate();
		historyView.invalidate();
		historyDraw.cleanBitmap();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	/**
	 * Rebuilds the history bitmap from the page's entry in the shared shape cache. historyDraw
	 * keeps its previous shapes when the cache holds nothing for this page, while historyView is
	 * given whatever the cache returns, even null. Form pages rebuild against the form's scaled
	 * drawing.
	 */
	public void refershShapes() {
		historyDraw.cleanBitmap();
		if (ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber) != null) {
			historyDraw.setShapesHistory(ToolBox.getInstance()
					.getShapeCache(hashId).get(mPageNumber));
		}
		if (isFormPage()) {
			historyDraw.initCurrent(formDraw.getScaleDraw());
		} else {
			historyDraw.initCurrent();
		}

		mSearchView.invalidate();
		historyView.setShapesHistory(ToolBox.getInstance().getShapeCache(hashId)
				.get(mPageNumber));
		historyView.invalidate();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
		invalidate();
	}

	public HistoryDistinctView getHistoryView() {
		return historyView;
	}

	/**
	 * Returns null here, so a non-form page gets no background or patch unless a subclass renders
	 * one. Both callers run it only after checkCore succeeds, and addHq calls it off the main
	 * thread.
	 */
	protected Bitmap drawPage(int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	/**
	 * Takes the document hashes from the context when it is an AttachListener. mSize starts as the
	 * same Point object as parentSize until setPage replaces it.
	 */
	public PageView(Context context, Point parentSize) {
		super(context);
		mContext = context;
		if (mContext instanceof AttachListener) {
			hashId = ((AttachListener) mContext).getHashId();
			callHashId = ((AttachListener) mContext).getCallHashId();
		}
		mParentSize = parentSize;
		mSize = parentSize;
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
		configuration = getResources().getConfiguration(); // 获取设置的配置信息
		screenWidth = MyApplication.getDispalyMetrics().widthPixels;

	}

	/**
	 * Restores mSize to the parent size only when it was cleared; a size already set is kept.
	 */
	private void reinit() {
		if (mSize == null) {
			mSize = mParentSize;
		}

	}

	/**
	 * Does nothing until setPage has produced a background bitmap. Then it discards any
	 * high-resolution patch so the next addHq sees a changed area, and stretches this view and the
	 * drawing layers to the measured size at origin 0,0.
	 */
	public void init() {
		if (bitmaps[1] != null) {
			if (mPatchViewSize != null) {
				mPatchViewSize = null;
				mPatchArea = null;
				mPatchBmh.drop();
			}
			mPatch.setImageBitmap(null);

			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			layout(0, 0, w, h);
			mEntire.layout(0, 0, w, h);
			mSearchView.layout(0, 0, w, h);
			historyView.layout(0, 0, w, h);
			mMovingSearchView.layout(0, 0, w, h);
		}
	}

	/**
	 * During a zoom gesture only the history bitmap and the page background stay visible; addHq
	 * shows the drawing layers again and addHqFinish the patch.
	 */
	public void onScale() {
		mSearchView.setVisibility(View.GONE);
		historyView.setVisibility(View.GONE);
		mMovingSearchView.setVisibility(View.GONE);
		mPatch.setVisibility(View.GONE);
		mEntire.setVisibility(View.VISIBLE);
		contentBgImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * With isUpdate the history bitmap is cleared and rebuilt from every shape; without it only
	 * the most recent shape is added on top of the earlier pixels. Either way mEntire receives the
	 * result but is hidden, leaving the live drawing layer on screen.
	 */
	public void refershView(boolean isrefresh, boolean isUpdate) {
		System.out.println("refersh...");
		mSearchView.setVisibility(View.VISIBLE);
		mSearchView.setDrawMode(false);
		mSearchView.invalidateLast();
		if (isUpdate) {
			historyDraw.cleanBitmap();
			if (isFormPage()) {
				historyDraw.init(formDraw.getScaleDraw());
			} else {
				historyDraw.init();
			}
		} else {
			if (isFormPage()) {
				historyDraw.addLastShape(formDraw.getScaleDraw());
			} else {
				historyDraw.addLastShape();
			}
		}
		mEntire.setImageBitmap(historyDraw.historyBitmap());
		mEntire.setVisibility(View.GONE);
	}

	public Bitmap getBigerBitmap(float left, float top, float iscale,
			int bitmapWidth, int bitmapHeight) {
		return formDraw.getBigger((int) left, (int) top, iscale, bitmapWidth,
				bitmapHeight);
	}

	/**
	 * Lays the drawing layers over the parent-sized area and renders a high-resolution patch for
	 * it. Until the view has a width it retries itself every 100 ms through the context's handler;
	 * the context must be an AttachListener because it is cast.
	 */
	public void addHq(final boolean isrefresh, final boolean isOrientation) {
		if (mContext != null && mSearchView != null) {
			if (getWidth() == 0) {
				Handler handler = ((AttachListener) mContext).getHandler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addHq(isrefresh, isOrientation);
					}
				}, 100);
			} else {
				mSearchView.bringToFront();
				mSearchView.setVisibility(View.VISIBLE);
				historyView.setVisibility(View.VISIBLE);
				Rect viewArea = new Rect(getLeft(), getTop(), getRight(),
						getBottom());

				Point patchViewSize = new Point(viewArea.width(),
						viewArea.height());
				// In landscape a zero-width view falls back to the page size for the patch and
				// hides the background.
				if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation
						&& patchViewSize.x == 0) {
					contentBgImageView.setVisibility(View.GONE);
					patchViewSize = new Point(mSize.x, mSize.y);
				}
				// The patch covers the whole parent area in this view's coordinates, e.g. a view
				// at top 500 with a 1080x1920 parent gives 0,-500,1080,1420.
				final Rect patchArea = new Rect(0, 0, mParentSize.x,
						mParentSize.y);

				patchArea.offset(-viewArea.left, -viewArea.top);
				// Compared with the area and size stored by the last addHqFinish; removeHq sets
				// both to null, which forces a new render.
				boolean area_unchanged = patchArea.equals(mPatchArea)
						&& patchViewSize.equals(mPatchViewSize);

				mSearchView.layout(patchArea.left, patchArea.top,
						patchArea.left + patchArea.width(), patchArea.top
								+ patchArea.height());
				mSearchView.setPatchArea(mParentSize.x, mParentSize.y);
				mSearchView.invalidate();
				historyView.layout(patchArea.left, patchArea.top,
						patchArea.left + patchArea.width(), patchArea.top
								+ patchArea.height());
				mMovingSearchView.layout(patchArea.left, patchArea.top,
						patchArea.left + patchArea.width(), patchArea.top
								+ patchArea.height());
				mMovingSearchView.setPatchArea(mParentSize.x, mParentSize.y);

				// In mode 3 no patch is rendered; only the history layer is hidden.
				if (3 == ToolBox.getInstance()
						.getFileObject().getMode()) {
					mEntire.setVisibility(View.GONE);
				} else {
					// The patch is kept only when the area is unchanged and the caller asked for a
					// refresh; isrefresh false always forces a render, as does isOrientation.
					final boolean update = (area_unchanged && isrefresh) ? false : true;
					if (mDrawPatch != null) {
						mDrawPatch.cancel(true);
						mDrawPatch = null;
					}
					boolean isDraw = update;
					if (isOrientation)
						isDraw = true;
					if (isDraw) {
						final Point mPoint = new Point(patchViewSize);
						// Rendering runs on the shared executor; mPoint and patchArea are copies
						// made for this task.
						MyApplication.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								mPatchBmh.drop();
								// Form pages skip rendering here; their pixels come from formDraw
								// inside addHqFinish on the handler thread.
								if (!isFormPage()) {
									if(checkCore()) {
										Bitmap bm = drawPage(mPoint.x, mPoint.y,
												patchArea.left, patchArea.top,
												patchArea.width(), patchArea.height());
										if (bm != null) {
											mPatchBmh.setBm(bm);
										}
									}else {
										// Without a live core the task ends without posting
										// addHqFinish, so the layers keep their previous content
										// and the stored area is not updated.
										return;
									}
								}
								// addHqFinish touches views, so it is posted back to the context's
								// handler; with no handler nothing is shown.
								if (((AttachListener) mContext).getHandler() != null) {
									((AttachListener) mContext).getHandler()
											.post(new Runnable() {
												@Override
												public void run() {
													addHqFinish(mPoint,
															patchArea);
												}
											});
								}
							}
						});

					} else {

						addHqFinish(patchViewSize, patchArea);

					}
				}

			}
		}

	}

	/**
	 * Applies a rendered patch on the handler thread and records its area and size for the next
	 * addHq comparison. Does nothing once close has cleared mPatch or the background view.
	 */
	private void addHqFinish(Point patchViewSize, Rect patchArea) {
		if (mPatch != null && contentBgImageView != null) {

			if (isFormPage()) {
				int left = patchArea.left;
				int top = patchArea.top;
				// Redraws the form at the patch offset shifted by the form's own scroll top, at
				// the current zoom.
				formDraw.draw(left, formDraw.getTop() + top, getScale());

			}

			mPatchViewSize = patchViewSize;
			mPatchArea = patchArea;

			mPatch.setVisibility(View.VISIBLE);

			mEntire.setVisibility(View.GONE);

			if (isFormPage()) {
				// For forms the patch reaches down by the form's content height instead of the
				// parent height; mPatchArea is the Rect addHq created, so this changes it in
				// place.
				mPatchArea.bottom = formDraw.getContentHeight()
						+ mPatchArea.top;
				mPatch.setImageBitmap(formDraw.getBitmap());
			} else {
				// A recycled bitmap is not attached; the case is only logged.
				if (mPatchBmh.getBm() != null && !mPatchBmh.getBm().isRecycled())
					mPatch.setImageBitmap(mPatchBmh.getBm());
				else
					System.out.println("以及回收了----------");
			}
			contentBgImageView.setVisibility(View.GONE);
			mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right,
					mPatchArea.bottom);
			invalidate();

		}
	}

	/**
	 * Shows an indeterminate busy indicator, created once; setPage removes it when the page is
	 * ready.
	 */
	public void blank(int page) {
		reinit();
		mPageNumber = page;
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(getContext());
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.word_busy);
			addView(mBusyIndicator);
		}
	}

	/**
	 * At the start of a touch the history bitmap and the page background are shown, while the live
	 * drawing, history layer and patch are hidden.
	 */
	public void touchDown() {
		mEntire.setVisibility(View.VISIBLE);
		mSearchView.setVisibility(View.GONE);
		historyView.setVisibility(View.GONE);
		contentBgImageView.setVisibility(View.VISIBLE);
		mPatch.setVisibility(View.GONE);
	}

	/**
	 * Adds only the most recent shape to the history bitmap and shows it; earlier pixels are kept.
	 */
	public void touchUp() {
		if (isFormPage()) {
			historyDraw.addLastShape(formDraw.getScaleDraw());
		} else {
			historyDraw.addLastShape();
		}
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	/**
	 * Clears every selection, then builds the history bitmap twice, first in its moving state and
	 * then from the current shapes, so mEntire ends up showing the initCurrent result over the
	 * background.
	 */
	public void readyMove() {
		contentBgImageView.setVisibility(View.VISIBLE);
		if (shapesHistory != null) {
			for (Shape shape : shapesHistory.getShapes()) {
				if (shape.isSelected())
					shape.setSelected(false);
			}
		}
		historyDraw.cleanBitmap();
		historyDraw.initMoving();
		mEntire.setImageBitmap(historyDraw.historyBitmap());

		if (mSearchView != null) {
			mSearchView.setVisibility(View.GONE);
		}
		if (historyView != null) {
			historyView.setVisibility(View.GONE);
		}
		mEntire.setVisibility(View.VISIBLE);
		historyDraw.cleanBitmap();
		if (isFormPage()) {
			historyDraw.initCurrent(formDraw.getScaleDraw());
		} else {
			historyDraw.initCurrent();
		}
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	/**
	 * If the moving layer is on screen the edit move is ended instead. Otherwise selections are
	 * cleared, the selection rectangle is reset and the history layer replaces mEntire;
	 * shapesHistory must already be set by setPage.
	 */
	public void endMove(boolean update) {
		if (mMovingSearchView != null
				&& mMovingSearchView.getVisibility() == View.VISIBLE) {
			endEditMove();
		} else {
			if (mSearchView != null && historyView != null && mEntire != null) {
				for (Shape shape : shapesHistory.getShapes()) {
					if (shape.isSelected())
						shape.setSelected(false);
				}
				mSearchView.setDrawMode(false);
				mSearchView.invalidate();
				mSearchView.initSelectShapeSize();
				historyView.setVisibility(View.VISIBLE);
				historyView.invalidate();
				mEntire.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Passing isrefresh false makes addHq render a fresh patch after the move.
	 */
	public void endMove() {
		endMove(true);
		addHq(false, false);
	}

	/**
	 * Hands a copy of the drawing layer's selection rectangle to the moving layer, or an empty
	 * rectangle when there is no drawing layer. The history bitmap is rebuilt in its moving state
	 * and shown beneath.
	 */
	public void readyEditMove() {
		RectF oldRect = new RectF(0, 0, 0, 0);
		if (mSearchView != null) {
			mSearchView.setVisibility(View.GONE);
			oldRect = new RectF(mSearchView.getSelectShapeSize());
		}
		if (historyView != null) {
			historyView.setVisibility(View.GONE);
		}
		if (mMovingSearchView != null) {
			mMovingSearchView.setVisibility(View.VISIBLE);
			mMovingSearchView.setSelectShapeSize(oldRect);
		}
		historyDraw.cleanBitmap();
		if (isFormPage()) {
			historyDraw.initMoving(formDraw.getScaleDraw());
		} else {
			historyDraw.initMoving();
		}
		mEntire.setImageBitmap(historyDraw.historyBitmap());
		mEntire.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses readyEditMove: selections are cleared, the drawing and history layers return, and
	 * the moving layer and mEntire are hidden. The history bitmap is then rebuilt in its moving
	 * state while hidden. shapesHistory, mSearchView and historyView are used without checks.
	 */
	public void endEditMove() {
		for (Shape shape : shapesHistory.getShapes()) {
			if (shape.isSelected())
				shape.setSelected(false);
		}
		mSearchView.setDrawMode(false);
		mSearchView.initSelectShapeSize();
		mSearchView.invalidate();

		mSearchView.setVisibility(View.VISIBLE);
		historyView.setVisibility(View.VISIBLE);
		historyView.invalidate();
		mMovingSearchView.setVisibility(View.GONE);
		mEntire.setVisibility(View.GONE);
		historyDraw.cleanBitmap();
		if (isFormPage()) {
			historyDraw.initMoving(formDraw.getScaleDraw());
		} else {
			historyDraw.initMoving();
		}
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}

	@Override
	public float getScale() {
		if (getWidth() == 0) {

			return mSourceScale * (screenWidth) / mSize.x;
		} else {
			return mSourceScale * getWidth() / mSize.x;
		}
	}

	public int getPage() {
		return mPageNumber;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Form pages are those numbered up to getTrueFormPages, inclusive, while the form flag is set.
	 */
	public boolean isFormPage() {
		return ToolBox.getInstance().isTrueFormFlag()
				&& mPageNumber <= ToolBox.getInstance().getTrueFormPages();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int offset = 0;
		int bottom_view_h = h;
		if (isFormPage() && formDraw != null) {
			offset = -formDraw.getTop();
			bottom_view_h = (int) (formDraw.getRealTotalHeight() * getScale());
		}
		if (mEntire != null) {
			if (bottom_view_h > h)
				mEntire.layout(0, offset, w, bottom_view_h + offset);
			else
				mEntire.layout(0, offset, w, h + offset);
		}
		if (contentBgImageView != null) {
			contentBgImageView.layout(0, offset, w, bottom_view_h + offset);
		}
		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2,
					(h + bh) / 2);
		}
		if (mSearchView != null) {// 绘图平面
			// Drawing layers are laid out here only while they have no size, so later relayouts
			// keep the positions set by addHq and init; their frame adds twice the shared padding
			// to the height.
			if (mSearchView.getWidth() == 0 || mSearchView.getHeight() == 0) {

				mSearchView.layout(0, 0 - paddingTop, w, paddingTop + h);

				mSearchView.setFrame(w, MyApplication.getPaddingTop() * 2 + h);
			}
		}
		if (historyView != null) {// 历史绘图平面
			if (historyView.getWidth() == 0 || historyView.getHeight() == 0) {
				historyView.layout(0, 0 - paddingTop, w, paddingTop + h);
			}
		}

		if (mMovingSearchView != null) {// 移动平面
			if (mMovingSearchView.getWidth() == 0
					|| mMovingSearchView.getHeight() == 0) {

				mMovingSearchView.layout(0, 0 - paddingTop, w, paddingTop + h);
				mMovingSearchView.setFrame(w,
						MyApplication.getPaddingTop() * 2 + h);
			}
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w1 = MeasureSpec.getMode(widthSpec);
		int mw = MeasureSpec.getSize(widthSpec);
		int w;
		if (w1 == MeasureSpec.EXACTLY) {
			if (mw < mSize.x) {
				w = mSize.x;
			} else {
				w = mw;
			}
		} else {
			w = mSize.x;
		}
		int h1 = MeasureSpec.getMode(heightSpec);
		int mh = MeasureSpec.getSize(heightSpec);
		int h;
		if (h1 == MeasureSpec.EXACTLY)
			h = mh;
		else
			h = mSize.y;
		if (mBusyIndicator != null) {
			int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(
					MeasureSpec.AT_MOST | limit,
					MeasureSpec.AT_MOST | limit);
		}
		setMeasuredDimension(w, h);

	}

	/**
	 * Size of the background layer in pixels; both are 0 before it is laid out.
	 */
	public float[] currentWidthHeight() {
		float[] temp = new float[2];
		temp[0] = contentBgImageView.getWidth();
		temp[1] = contentBgImageView.getHeight();
		return temp;
	}

	/**
	 * Removes only the busy indicator; child layers and bitmaps stay until close.
	 */
	public void releaseResources() {
		reinit();
		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	
	/**
	 * Forgets the patch, so the next addHq sees a changed area and renders again.
	 */
	public void removeHq() {
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		mPatchViewSize = null;
		mPatchArea = null;
		mPatchBmh.drop();
		if (mPatch != null) {
			mPatch.setImageBitmap(null);
		}
	}

	/**
	 * Height of the size passed to setPage; caps mSize.y in portrait and sets the form drawing
	 * height.
	 */
	private float oriHeight;

	/**
	 * Prepares the view for page from the source size oriSize. Child layers are created once and
	 * reused across calls, added back to front: background, patch, history bitmap, history layer,
	 * drawing layer, moving layer.
	 */
	public void setPage(int page, PointF oriSize) {

		// Page height assumes a 1024:1448 width to height ratio; for page 0 any spare height is
		// split into a shared top padding. Example: oriSize 1080x1800 gives picHeight 1527 and a
		// padding of 136.
		float scaleTemp = oriSize.x / (float) (1024);
		float picHeight = scaleTemp * (float) (1448);
		oriHeight = oriSize.y;

		if (page == 0) {
			if (oriSize.y > picHeight) {
				MyApplication
						.setPaddingTop((int) ((oriSize.y - picHeight) / 2.0f));
			} else {
				MyApplication.setPaddingTop(0);

			}
			paddingTop = 0;
		} else {
			paddingTop = 0;
		}
		int mode = ToolBox.getInstance().getFileObject().getMode();
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mPageNumber = page;
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(getContext());
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(contentBgImageView);
		}
		if (mPatch == null) {
			mPatch = new OpaqueImageView(getContext());
			mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(mPatch);
		}
		if (mEntire == null) {
			mEntire = new OpaqueImageView(getContext());
			mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(mEntire);
		}
		if (historyView == null) {
			historyView = new HistoryDistinctView(getContext());
			historyView.setPageView(this);
			addView(historyView);
			historyView.setVisibility(View.GONE);
		}
		if (mSearchView == null) {

			mSearchView = new DistinctView(getContext());
			mSearchView.setPageView(this);
			addView(mSearchView);
			mSearchView.setVisibility(View.GONE);
		}

		if (mMovingSearchView == null) {
			mMovingSearchView = new MovingDistinctView(getContext());
			mMovingSearchView.setPageView(this);
			addView(mMovingSearchView);
			mMovingSearchView.setVisibility(View.GONE);
		}
		mEntire.setImageBitmap(null);
		// Example: parent width 1080 and oriSize.x 540 give mSourceScale 2.0 and mSize.x 1080; in
		// portrait mSize.y is then capped at oriSize.y.
		mSourceScale = mParentSize.x / oriSize.x;
		mSize = new Point((int) (oriSize.x * mSourceScale),
				(int) (mSourceScale * picHeight));

		if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
			if (mSize.y > oriHeight) {
				mSize.y = (int) oriHeight;
			}

		}

		mEntireBmh.drop();

		if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
			if (mSize.y > oriHeight) {
				mSize.y = (int) oriHeight;
			}

		}

		// Shapes are looked up in the per-document cache first, so a page seen before reuses its
		// shapes. A miss reads the packed page file in modes 9 and 10 and otherwise parses the
		// context's strings; the result is cached even when null.
		shapesHistory = ToolBox.getInstance().getShapeCache(hashId)
				.get(mPageNumber);
		// 是否创建形状
		if (shapesHistory == null) {
			if (mode == 9 || mode == 10) {
				shapesHistory = TrueZipUtil.readPageFile(mPageNumber, hashId);
			} else {
				if (mContext instanceof AttachListener) {// 图章，笔迹，马甲等读取
					// Form pages parse with an empty form string and skip readTempData; their form
					// data is read later through readTempDataForm.
					if (isFormPage()) {
						shapesHistory = TrueManager.shapeHistoryParser(mContext,
								((AttachListener) mContext).getTrueString(), "",
								mPageNumber, hashId,
								((AttachListener) mContext).getTaskType());

					} else {
						shapesHistory = TrueManager.shapeHistoryParser(mContext,
								((AttachListener) mContext).getTrueString(),
								((AttachListener) mContext).getFormString(),
								mPageNumber, hashId,
								((AttachListener) mContext).getTaskType());
						TrueManager.readTempData(shapesHistory, mPageNumber, hashId);
					}

				}
				if (splitePdf != null) {//图章等读取
					splitePdf.showStamp(shapesHistory, mPageNumber);
				}
			}
			ToolBox.getInstance().getShapeCache(hashId)
					.put(mPageNumber, shapesHistory);
		}
		int bitmapwidth = mSize.x;
		int bitmapheight = mSize.y;
		
		// When the screen is shorter than the page, the render size is fitted to the screen height
		// at the same ratio, e.g. a 1200 high screen gives 848x1200.
		if (MyApplication.getScreenPointF() != null
				&& MyApplication.getScreenPointF().y < mSize.y) {
			bitmapheight = (int) MyApplication.getScreenPointF().y;
			bitmapwidth = (int) (bitmapheight * 1024 / 1448.0f);
		}

		Bitmap temp = null;
		if (isFormPage()) {
			formDraw = new TrueFormDraw(getContext(), mSize.x, (int) oriHeight);

			// A form shape is built and stored in the history only on first load; after that the
			// stored shape is reused and resized for the current orientation.
			if (shapesHistory.getTrueFormShape() == null) {
				formDraw.setData(mPageNumber,
						((AttachListener) mContext).getFormString(),
						((AttachListener) mContext).getTrueString(),
						((AttachListener) mContext).getFormDataString());
				shapesHistory.setTrueFormShape(formDraw.getShape());
				TrueManager.readTempDataForm(shapesHistory);
			} else {
				formDraw.setData(shapesHistory.getTrueFormShape());
				formDraw.changeOrientation(mSize.x, (int) oriHeight);
				
			}
			formDraw.draw(0, 0, getScale());

			// formBitmap is the object placed in bitmaps[1], so it is recycled before being
			// replaced.
			if (formBitmap != null) {
				formBitmap.recycle();
			}
			formBitmap = formDraw.getCopyBitmap(mSourceScale);
			temp = formBitmap;
		} else {
			if(checkCore()) {
				// The non-form background is rendered at a third of the fitted size and stretched
				// by FIT_XY until addHq renders the patch.
				temp = drawPage(bitmapwidth / 3, bitmapheight / 3, 0, 0,
						bitmapwidth / 3, bitmapheight / 3);
			}
		}
		bitmaps[1] = temp;
		if (mSearchView != null) {
			mSearchView.setShapesHistory(shapesHistory);//历史图层
			mSearchView.setDrawMode(false);

			historyView.setShapesHistory(shapesHistory);
			mMovingSearchView.setShapesHistory(shapesHistory);

			ToolBox.getInstance().setSize(mSize);
			int tempX, tempY;
			// Form pages size the history bitmap to the scaled form, at least oriHeight tall;
			// others use mSize.
			if (isFormPage()) {
				float[] temps = formDraw.getScaleWidthHeight();
				tempX = (int) temps[0];
				tempY = (int) temps[1];
				if (tempY < oriHeight) {
					tempY = (int) oriHeight;
				}

			} else {
				tempX = mSize.x;
				tempY = mSize.y;
			}
			if (historyDraw == null) {
				historyDraw = new HistoryDraw(tempX, tempY, shapesHistory);
			}  else {
				// An existing HistoryDraw is reused only when its size matches; otherwise a new
				// one replaces it.
				if(historyDraw.getWidth() == tempX && historyDraw.getHeight() == tempY) {
					historyDraw.setShapesHistory(shapesHistory);
				}else {
					historyDraw = new HistoryDraw(tempX, tempY, shapesHistory);
				}
			}
			if (isFormPage()) {
				historyDraw.init(formDraw.getScaleDraw());
			} else {
				historyDraw.init();
			}

			bitmaps[0] = historyDraw.historyBitmap();
			// The pad background is set only when mode is 9.
			if (mode != 2
					&& mode != 6
					&& mode == 9) {
				setBackgroundResource(R.drawable.word_pad_bg);
			}

			mEntire.setImageBitmap(bitmaps[0]);
			mEntire.setVisibility(View.VISIBLE);
			contentBgImageView.setImageBitmap(bitmaps[1]);

			// Removes the busy indicator added by blank.
			removeView(mBusyIndicator);
			mBusyIndicator = null;

			if (mContext instanceof AttachListener) {
				((AttachListener) mContext).addInitMoveImage();
			}
			
			// isrefresh false forces addHq to render the high-resolution patch for the new page.
			addHq(false, false);
			requestLayout();
			
		}

	}

	public Bitmap[] backgroundBitmap() {
		return bitmaps;
	}

	public ShapesHistory currentShapes() {
		return shapesHistory;
	}

	public DistinctView getDrawView() {
		return mSearchView;
	}

	public void refreshAll() {
		refershShapes();
	}

	public void refreshItem(NativeComponent component) {
		historyDraw.refreshItem(component);
	}

	public MovingDistinctView getMovingDrawView() {
		return mMovingSearchView;
	}

	/**
	 * Detaches the bitmap without recycling it, unlike recycleBitmap.
	 */
	public void recycleBitmap1(ImageView imgview) {
		if (imgview != null) {
			imgview.setImageBitmap(null);

		}
	}

	/**
	 * Recycles the bitmap behind the view's drawable and detaches it; the cast requires that
	 * drawable to be a BitmapDrawable or absent.
	 */
	private void recycleBitmap(ImageView imgview) {
		if (imgview != null) {

			BitmapDrawable bitmapDrawable = (BitmapDrawable) imgview
					.getDrawable();
			if (bitmapDrawable != null) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imgview.setImageBitmap(null);

				bitmapDrawable.setCallback(null);
			}
		}
	}

	/**
	 * Releases bitmaps and child views. It nulls the layers, so methods that use them without a
	 * check must not be called afterwards.
	 */
	public void close() {
		mEntireBmh.drop();
		if (historyDraw != null) {
			historyDraw.destory();
		}
		mPatchBmh.drop();
		if (historyView != null) {
			historyView.close();
			historyView = null;
		}
		if (mSearchView != null) {
			mSearchView.close();
		}
		if (formBitmap != null) {
			formBitmap.recycle();
		}
		// bitmaps[1] and formBitmap can be the same object on form pages.
		for (Bitmap temp : bitmaps) {
			if (temp != null) {
				temp.recycle();
			}
		}
		recycleBitmap(contentBgImageView);
		recycleBitmap(mEntire);
		recycleBitmap(mPatch);
		if (mMovingSearchView != null) {
			mMovingSearchView.close();
			mMovingSearchView = null;
		}
		if (formDraw != null) {
			formDraw.close();
			formDraw = null;
		}
		
		mSearchView = null;
		contentBgImageView = null;
		mEntire = null;
		mPatch = null;
		removeAllViews();

	}

	/**
	 * ScaleListener callbacks reach the context only when it implements CombineListener; otherwise
	 * they are dropped.
	 */
	@Override
	public void refershUndoRedo() {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).refershUndoRedo();
		}
	}

	private TrueFormDraw formDraw;
	private Bitmap formBitmap;

	/**
	 * Returns null when no form drawing exists, before any form page was set up or after close.
	 */
	public TrueFormShape.EditRect findEditForm(float x, float y, String flag, boolean first) {
		if (formDraw == null) {
			return null;
		} else {

			return formDraw.findEditForm(x, y, flag, first);
		}
	}

	public TrueFormShape.EditRect findEditForm() {
		if (formDraw == null) {
			return null;
		} else {
			return formDraw.findSingleEditForm();
		}
	}

	/**
	 * Regenerates the background only when the form reports a change.
	 */
	public void resetFormBg() {
		if (isFormPage() && formDraw.isChanged()) {
			if (formBitmap != null) {
				formBitmap.recycle();
			}
			formBitmap = formDraw.getCopyBitmap(mSourceScale);
			bitmaps[1] = formBitmap;
			if (contentBgImageView != null) {
				contentBgImageView.setImageBitmap(bitmaps[1]);
			}
		}
	}

	/**
	 * Switches form editing and refreshes the background copy. The history bitmap height is the
	 * larger of the scaled form height and temps[2] times the view height over the zoom, e.g. 1500
	 * against 1*2000/2 keeps 1500. It is rebuilt only when resetBitmap returns true.
	 */
	public void showFormEdit(boolean isEdit, boolean isKeyboard) {
		if (isFormPage()) {
			formDraw.setEdit(isEdit, isKeyboard);
			if (formBitmap != null) {
				formBitmap.recycle();

			}
			formBitmap = formDraw.getCopyBitmap(mSourceScale);
			bitmaps[1] = formBitmap;
			if (contentBgImageView != null) {

				contentBgImageView.setImageBitmap(bitmaps[1]);

			}

			float[] temps = formDraw.getScaleWidthHeight();
			int tempY = (int) temps[1];

			float scale2 = (temps[2] * (float) getHeight()) / getScale();
			if (tempY < scale2) {
				tempY = (int) scale2;
			}

			if (historyDraw.resetBitmap((int) temps[0], tempY)) {
				historyDraw.initCurrent(formDraw.getScaleDraw());
				bitmaps[0] = historyDraw.historyBitmap();
				mEntire.setImageBitmap(bitmaps[0]);
			}
		}
	}

	/**
	 * Uses formDraw without a check, so it applies to form pages only.
	 */
	public void refershBgBitmap() {
		if (bitmaps[1] != null) {
			bitmaps[1].recycle();

		}
		bitmaps[1] = formDraw.getCopyBitmap(mSourceScale);
		contentBgImageView.setImageBitmap(bitmaps[1]);
	}

	/**
	 * Top of the visible form content in parent coordinates: the view top minus the form scroll
	 * offset.
	 */
	public int getMTop() {
		if (isFormPage()) {
			return -formDraw.getTop() + getTop();
		} else {
			return getTop();
		}

	}

	public int getTopDelay() {
		if (isFormPage()) {

			return -formDraw.getTop();
		} else {
			return 0;
		}

	}

	@Override
	public void showEditWindow(float x, float y, RectF rt) {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).showEditWindow(x, y, rt);
		}
	}

	@Override
	public void dismissEditWindow() {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).dismissEditWindow();
		}
	}

	@Override
	public void showPasteWindow(float ox, float oy, float x, float y) {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).showPasteWindow(ox, oy, x, y);
		}
	}

	@Override
	public void dismissPasteWindow() {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).dismissPasteWindow();
		}
	}
	
	// 检查当前页对应的PDF内核是否可用
	private boolean checkCore() {
		// True only when splitePdf has a model for this page whose core exists and is not
		// destroyed; false when splitePdf is unset.
		boolean result = false;
        if(splitePdf != null) {
			SplitePdf.PdfModel model = splitePdf.findCore(mPageNumber);
			if(model != null) {
				if(model.core != null) {
					if(!model.core.isDestory()) {
						result = true;
					}
				}
			}
        }
		return result;
	}

	public void removeMedia(SignDrawShape shape, TrueFormShape.EditRect current) {
		if (formDraw != null) {
			formDraw.removeMedia(shape, current);
		}

	}

	@Override
	public void removeCheck(int mode) {
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).removeCheck(mode);
		}
	}

}
