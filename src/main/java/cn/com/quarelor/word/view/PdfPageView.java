/*
 * Base view group for one page: a full-page background image with an optional high-resolution
 * patch over the visible part when zoomed. setPage fits the page to the parent, renders the whole
 * page synchronously through drawPage into bitmaps[1] and shows it. addHq later renders the
 * visible patch in a thread-pool AsyncTask and lays it over the background. Subclasses supply
 * drawPage and updatePage, which return null here. onLayout drops the patch whenever the view's
 * size differs from the size the patch was drawn for.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;

@SuppressLint("NewApi")
public abstract class PdfPageView extends ViewGroup implements ScaleListener {
	protected final Context      mContext;
	protected int                mPageNumber;
	/**
	 * Scale from page units to pixels at minimum zoom, set by setPage.
	 */
	protected float              mSourceScale;
	private ImageView            contentBgImageView;
	private ImageView mPatch;
	private ProgressBar          mBusyIndicator;
	/**
	 * Container size, used both to fit the page and to clip the patch area.
	 */
	private Point                mParentSize;
	protected Point              mSize;   // Size of page at minimum zoom
	private AsyncTask<PatchInfo,Void,PatchInfo>  mDrawPatch;
	/**
	 * Patch rectangle in this view's own coordinates, paired with mPatchViewSize, the view size
	 * the patch was drawn for; both are null when no patch exists.
	 */
	private Rect                 mPatchArea;
	private Point                mPatchViewSize;
	private AsyncTask<Void,Void,Bitmap[]> mDrawEntire;
    private BitmapHolder          mEntireBmh;
	private BitmapHolder          mPatchBmh;


	/**
	 * setPage writes only index 1, with the full-page rendering.
	 */
	private Bitmap[] bitmaps = new Bitmap[3];

	private int paddingTop;
	
	private static final String TAG = "PageView";
	
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

	public void cleanDraw(){
	}

	public void refershShapes(){
		this.invalidate();
	}

	/**
	 * Resets to page 0, cancels any pending patch render and clears both images; mPatchBmh is
	 * dropped only when mPatch exists.
	 */
	private void reinit() {
		mPageNumber = 0;

		if (mSize == null)
			mSize = mParentSize;

		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		if (mPatch != null) {
				mPatch.setImageBitmap(null);
				mPatchBmh.drop();
		}
		if(contentBgImageView != null){
			contentBgImageView.setImageBitmap(null);
		}

	}

	/**
	 * mSize starts as the parent size until setPage computes the fitted size.
	 */
	public PdfPageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
	}
	public void init(){
		if (bitmaps[0] != null) {
			layout(0,
					0,
					bitmaps[0].getWidth(),
					bitmaps[0].getHeight());
		}
	}

	/**
	 * Needs setPage to have run first, since both image views are created there.
	 */
	public void onScale() {
		mPatch.setVisibility(View.GONE);
		contentBgImageView.setVisibility(View.VISIBLE);
	}

	protected Bitmap drawPage(int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	public void refershView(boolean canvas,boolean isHight){
		System.out.println("refersh...");
	}
	public void addHq(boolean update, boolean isFDF) {
		Rect viewArea = new Rect(this.getLeft(),this.getTop(),this.getRight(),this.getBottom());
		
		// At exactly the minimum-zoom size no patch is rendered; the call only logs.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y){
			LogUtil.e(TAG, "paddingTop:"+paddingTop);
		}
		else
		{
			Point viewSize = new Point(viewArea.width(), viewArea.height());
			Rect  patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			// The patch is the part of the view inside the parent rectangle; with no overlap
			// nothing is rendered.
			if (!patchArea.intersect(viewArea))
				return;

			// Shifts into view coordinates. A view at (-200,-100,1800,2900) clipped to a 1080x1920
			// parent gives (0,0,1080,1920), which becomes (200,100,1280,2020).
			patchArea.offset(-viewArea.left, -viewArea.top);

			boolean area_unchanged = patchArea.equals(mPatchArea) && viewSize.equals(mPatchViewSize);

			// The existing bitmap is kept only when both area and size match the last patch and
			// update is true.
			boolean completeRedraw = !(area_unchanged && update);

			// Cancelling with interruption stops the earlier task's onPostExecute from running, so
			// only the newest patch is applied.
			if (mDrawPatch != null) {
				mDrawPatch.cancel(true);
				mDrawPatch = null;
			}

			if (completeRedraw)
				mPatchBmh.drop();

			mDrawPatch =new AsyncTask<PatchInfo,Void,PatchInfo>() {
				private Bitmap patchBm;

				protected PatchInfo doInBackground(PatchInfo... v) {
					// Runs off the UI thread, treating the whole view size as the page size and
					// the patch rectangle as the region to draw.
					if (v[0].completeRedraw) {
						patchBm = drawPage(v[0].patchViewSize.x, v[0].patchViewSize.y,
								v[0].patchArea.left, v[0].patchArea.top,
								v[0].patchArea.width(), v[0].patchArea.height());
					}
					return v[0];
				}

				protected void onPostExecute(final PatchInfo v) {
					// Back on the UI thread; a null result leaves the holder empty after the drop.
					if (v.completeRedraw) {
						mPatchBmh.drop();
						if (patchBm != null)
							mPatchBmh.setBm(patchBm);
					}
					mPatchViewSize = v.patchViewSize;
					mPatchArea = v.patchArea;
					mPatch.setVisibility(View.VISIBLE);
					mPatch.setImageBitmap(mPatchBmh.getBm());
					mPatch.layout(mPatchArea.left, mPatchArea.top,mPatchArea.right ,mPatchArea.bottom);

					invalidate();
				}
			};
			mDrawPatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new PatchInfo[] {new PatchInfo(viewSize, patchArea, completeRedraw)});
		}
	}



	/**
	 * Resets the view and shows a busy spinner, which setPage removes once the page image is set.
	 */
	public void blank(int page) {
		reinit();
		mPageNumber = page;

		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.word_busy);
			addView(mBusyIndicator);
		}
	}

    public void touchDown() {
    }

    public void touchUp() {
    }

	public void readyMove(){
	}
	public void endMove(){
		 addHq(false,false);
	}
    public void endMove(boolean allRefersh) {
    }
	
	public void readyEditMove(){
		RectF rectF = new RectF(0,0,0,0);
		
	}
	public void endEditMove(){

	}

	@Override
	public float getScale() {
		// Combines the minimum-zoom scale with the current zoom; for example 0.5 * 1080 / 540
		// gives 1.0.
		return mSourceScale*(float)this.getWidth()/(float)mSize.x;
	}

	public int getPage() {
		return mPageNumber;
	}

	@Override
	public boolean isOpaque() {
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		int h = b-t;
		if (contentBgImageView != null) {
			contentBgImageView.layout(0, 0, w, h);
		}

		if (mPatchViewSize != null) {
			// The view has been resized since the patch was drawn, so the patch no longer fits and
			// is discarded.
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// Zoomed since patch was created
				mPatchViewSize = null;
				mPatchArea     = null;
				if (mPatch != null) {
					mPatch.setImageBitmap(null);
				}
				mPatchBmh.drop();
			} else {
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
			}
		}
		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			// Centres the spinner within the view.
			mBusyIndicator.layout((w-bw)/2, (h-bh)/2, (w+bw)/2, (h+bh)/2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w  = MeasureSpec.getSize(widthMeasureSpec);
		int h  = MeasureSpec.getSize(heightMeasureSpec);
		int mh = MeasureSpec.getMode(heightMeasureSpec);
		int mw = MeasureSpec.getMode(widthMeasureSpec);
		// When a dimension is not exact, the minimum-zoom size is used for it.
		w = (mw == MeasureSpec.EXACTLY) ? w : mSize.x;
		h = (mh == MeasureSpec.EXACTLY) ? h : mSize.y;

		if (mBusyIndicator != null) {
			int limit = Math.min(mParentSize.x, mParentSize.y)/2;
			// ORing the mode with the size builds a measure spec that caps the spinner at half the
			// smaller parent side.
			mBusyIndicator.measure(MeasureSpec.AT_MOST | limit, MeasureSpec.AT_MOST | limit);
		}
		setMeasuredDimension(w, h);
	}

	public void releaseResources() {
		reinit();

		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	public void removeHq() {
		// Stop the drawing of the patch if still going
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		// And get rid of it
		mPatchViewSize = null;
		mPatchArea     = null;
		if (mPatch != null)
			mPatch.setImageBitmap(null);
		mPatchBmh.drop();
	}

	public void setPage(int page, PointF ssize) {
		// Page height is taken as width times 1448/1024; ssize.x 2048 gives factor 2 and height
		// 2896. Page 0 computes paddingTop and stores it in MyApplication, and later pages reuse
		// it, so page 0 should be set first.
		float factor = ssize.x / 1024 ;
		float height = 1448*factor;
		if (page == 0) {
			paddingTop = (int) ((ssize.y - height) / 2);
			MyApplication.setPaddingTop(paddingTop);
		}else {
			paddingTop = MyApplication.getPaddingTop();
		}
        // Except in mode 3, the page height is replaced by the fixed-ratio height.
        if (ToolBox.getInstance().getFileObject().getMode()!=3) {
            ssize.y = height;
        }
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		mPageNumber = page;
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(mContext);
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(contentBgImageView);

		}
		if (mPatch == null) {
			mPatch = new OpaqueImageView(mContext);
			mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mPatch);
		}
		
		        // Calculate scaled size that fits within the screen limits
		        // This is the size at minimum zoom
		        mSourceScale = Math.min(mParentSize.x/ssize.x, mParentSize.y/ssize.y);
		        // The height uses the ratio height even in mode 3. Example: parent 1080x1920 and
		        // page 2048x2896 give scale min(0.527, 0.663) = 0.527 and a size of 1080x1527.
		        Point newSize = new Point((int)(ssize.x*mSourceScale), (int)(mSourceScale*height));
		        mSize = newSize;

		        mEntireBmh.drop();
		        ToolBox.getInstance().setSize(mSize);
		        // Renders the whole page on the calling thread; a null result keeps the previous
		        // bitmaps[1].
		        Bitmap drawPage = drawPage(mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
				if (drawPage!=null) {
					bitmaps[1] = drawPage;
				}
				contentBgImageView.setImageBitmap(bitmaps[1]);
				removeView(mBusyIndicator);
				mBusyIndicator = null;
				// The context is told, if it listens, that the page image is in place.
				if (mContext instanceof AttachListener) {
				    ((AttachListener)mContext).addInitMoveImage();
				}
				requestLayout();

	}

	public Bitmap[] backgroundBitmap(){
		return bitmaps;
	}

	public void refreshAll(){
		this.refershShapes();
	}

	@Override
	public void showEditWindow(float x, float y, RectF selectedContentRect) {

	}

	@Override
	public void dismissEditWindow() {


	}

	@Override
	public void showPasteWindow(float selectContentLeft,
			float selectContentTop, float x, float y) {


	}

	@Override
	public void dismissPasteWindow() {

	}

	/**
	 * Forwards to the context only when it implements CombineListener.
	 */
	public void refershUndoRedo(){
		if (mContext instanceof CombineListener) {
			CombineListener contentListener = (CombineListener)mContext;
			contentListener.refershUndoRedo();
		}
	}
}
