/*
 * Defines what a page view offers to the rest of the viewer. It covers rendering, through
 * full-page background bitmaps and a high-quality patch added or removed with addHq and removeHq,
 * and form-field lookup and editing. Gestures are split into begin and end calls:
 * touchDown/touchUp, readyMove/endMove and readyEditMove/endEditMove. It also gives access to the
 * shape history and the drawing layers.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;

public interface MuPDFView {
	public void releaseResources();

	public float getScale();
	/**
	 * In PdfPageView, update true together with an unchanged visible area reuses the existing
	 * patch bitmap; any other case re-renders it.
	 */
	public void addHq(boolean update, boolean isFDF);
	public void removeHq();
	/**
	 * Looks up the edit rectangle at a point on the given page; the overload without arguments
	 * takes no position.
	 */
	public TrueFormShape.EditRect findEditForm(float x, float y, String page,boolean isFDF);
	public void touchDown();
    
    public boolean setMoveTop(int page);
    public void touchUp();
    
    public void cleanDraw();
    
    public void readyMove();
    public void endMove();
    /**
     * Variant of endMove whose flag selects whether everything is refreshed.
     */
    public void endMove(boolean  allRefersh);
    public void readyEditMove();
    public void endEditMove();
    
    public void showFormEdit(boolean isFDF,boolean isShow);
    public TrueFormShape.EditRect findEditForm();
    public void removeMedia(SignDrawShape signDrawShape,TrueFormShape.EditRect editRect);

    /**获取屏幕上最大的bitmap*/
    public Bitmap getBigerBitmap(float scale, float panY, float scale2, int panX, int panY2);
    public Bitmap[] backgroundBitmap();
    public void onScale();
    public void refershShapes();
    public void refershView(boolean canvas, boolean isHight);
    public void resetFormBg();
    
    public int getTotalHeight();
    public int getMTop();
    public void refreshItem(NativeComponent nativeComponent);
    public void refreshAll();
    public ShapesHistory currentShapes();
    public HistoryDistinctView getHistoryView();
    public DistinctView getDrawView();
    public MovingDistinctView getMovingDrawView();
}
