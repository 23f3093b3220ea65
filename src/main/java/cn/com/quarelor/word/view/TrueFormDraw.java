/*
 * Renders a form shape onto a single reusable white ARGB_4444 bitmap, sized once to the screen
 * width and content height. setData builds a TrueFormShape from JSON text. The shape comes from
 * the form layout, the formdata of the first page entry whose page number is 0, and optional edit
 * text. draw, getBigger and getCopyBitmap paint that shape at an offset and a scale. The scale
 * helpers shrink the shape's total height to fit the bitmap height. Most other methods delegate to
 * the shape and return a neutral value when none is set. After close the bitmap, offset and shape
 * are gone, so nothing that draws or reads the offset may be called.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.shapes.TrueFormShape.EditRect;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueFormDraw {
	private Bitmap formBitmap;
	private RectF mRect = new RectF();//位置，可以偏移
	private Canvas canvas;
	private TrueFormShape shape;
	private int tmpTop;
	
	public TrueFormDraw(Context context, int mScreenW, int contentHeight){
		// Every later draw and copy reuses this bitmap and its canvas rather than allocating a new
		// one.
		formBitmap = Bitmap.createBitmap(mScreenW, contentHeight, Bitmap.Config.ARGB_4444);
		formBitmap.eraseColor(Color.WHITE);
		canvas  = new Canvas(formBitmap);
	}

	/**
	 * Any parse failure is only printed, and shape then keeps whatever value it had before the
	 * call.
	 */
	public void setData(int pageNo, String formInfo, JSONObject formData, String formEditText){
		try {
			if (formData.has("pages")) {
				JSONArray pages = null;
				try {
					// If "pages" is not an array, an empty one is used instead; the next step
					// turns it into a single page-0 entry without formdata.
					pages = formData.getJSONArray("pages");
				} catch (Exception e) {
					pages = new JSONArray();
				}
	
				if (pages.length() == 0) {
					JSONObject newJson = new JSONObject();
					newJson.put("page", 0);
					pages.put(newJson);
				}
				// The loop stops at the first entry treated as page 0; if there is none, shape is
				// left unchanged.
				for (int i = 0; i < pages.length(); i++) {
					JSONObject page = pages.getJSONObject(i);
					int mPageNum = 0;
					try{
						// A missing or non-integer "page" leaves mPageNum at 0, so that entry
						// counts as the first page.
						mPageNum = page.getInt("page");
					}catch(Exception e){
						
					}
	// 				注意：第一页特殊处理
					if (mPageNum == 0) {
						// The edit text must be a JSON array or the whole call aborts; an empty
						// array is passed as null.
						shape = new TrueFormShape(new JSONObject(formInfo),
								page.has("formdata")? page.getJSONArray("formdata"): new JSONArray(),
								formEditText!=null && new JSONArray(formEditText).length()>0? new JSONArray(formEditText): null
								);
						break;
					}
				}
			}else{
				shape = new TrueFormShape(new JSONObject(formInfo),
						new JSONArray(),
						formEditText!=null && new JSONArray(formEditText).length()>0? new JSONArray(formEditText): null
					);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void draw(int left, int top, float scale){
		// Clearing first stops the previous frame from showing through; only left and top of mRect
		// are set here.
		formBitmap.eraseColor(Color.WHITE);
		mRect.left = left;
		mRect.top = top;
		if(shape!=null)
			shape.draw(canvas, scale, mRect);
	}
	
	public Bitmap getBitmap(){
		return formBitmap;
	}
	
	public boolean isChanged(){
		return shape==null? false: shape.getChanged();
	}

	public Bitmap getCopyBitmap(float mScale) {
		// A local rect at the origin keeps the view offset held in the field untouched.
		RectF mRect = new RectF();//位置，可以偏移
		mRect.left = 0;
		mRect.top = 0;
		Bitmap copyBitmap = null;
		if(shape!=null){
			int totalHeight = shape.getTotalHeight();
			float scale = Math.min(mScale, 1);
			// Shrinks only, never enlarges: with a content height of 1000 and a total height of
			// 2500, scale is 0.4. It stays at mScale, capped at 1, when the form fits.
			if(totalHeight * scale>formBitmap.getHeight())
				scale = (float) formBitmap.getHeight() / totalHeight;
			formBitmap.eraseColor(Color.WHITE);
			Canvas canvas2 = new Canvas(formBitmap);
			shape.draw(canvas2, scale, mRect);
			// Crops to the scaled size, e.g. width 1080 at scale 0.4 gives 432 and total height
			// 2500 gives 1000.
			copyBitmap = Bitmap.createBitmap(formBitmap, 0, 0, (int)(formBitmap.getWidth() * scale), (int)(totalHeight * scale));
			// The shared bitmap is cleared again so the next draw or getBitmap starts from white.
			formBitmap.eraseColor(Color.WHITE);
		}
		return copyBitmap;
	}
	
	
	/**
	 * 获得最大的放大比例
	 */
	public float getScaleDraw(){
		// Returns 1 when the form fits, otherwise the shrink ratio, e.g. content height 1000 and
		// total 4000 give 0.25.
		if(shape == null)
			return 1;
		
		int totalHeight = shape.getTotalHeight();
		float scale = 1;
		if(totalHeight>formBitmap.getHeight())
			scale = (float) formBitmap.getHeight() / totalHeight;
		return scale;
		
	}
	
	/**
	 * 获得比例后的宽度和高度
	 */
	public float[] getScaleWidthHeight(){
		// With no shape a fixed placeholder triple is returned.
		if(shape == null)
			return new float[]{
					10, 10, 10
						};
		
		int totalHeight = shape.getTotalHeight();
		float scale = 1;
		if(totalHeight>formBitmap.getHeight())
			scale = (float) formBitmap.getHeight() / totalHeight;
		// Holds scaled width, scaled height truncated to an int, and the scale itself, in that
		// order.
		return new float[]{
				formBitmap.getWidth() * scale,
				(int)(totalHeight * scale),
				scale
					};
		
	}
	
	public int getTotalHeight(){
		return shape==null? 0: shape.getTotalHeight();
	}
	
	/**
	 * 获取不受形变的高度高
	 */
	public int getRealTotalHeight(){
		return shape==null? 0: shape.getTotalHeight();
	}
	
	public int getContentHeight(){
		return formBitmap.getHeight();
	}
	
	/**
	 * 放大后的图片
	 */
	public Bitmap getBigger(int left, int top, float scale, int width, int height) {
		// Draws into a separate transparent bitmap of the requested size, so the shared white
		// bitmap is not touched, though the stored offset is updated.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.TRANSPARENT);
		mRect.left = left;
		mRect.top = top;
		if(shape!=null)
			shape.draw(canvas, scale, mRect);
		return bitmap;
	}
	
	public int getLeft(){
		return (int) mRect.left;
	}
	
	/**
	 * tmpTop is separate from mRect.top and is only changed by setTop and retTop.
	 */
	public int getTop(){
		return tmpTop;
	}
	
	public void setTop(float tmpTop) {
		// Accumulates deltas and truncates after each add, e.g. adding 2.7 twice from 0 gives 2
		// then 4.
		this.tmpTop += tmpTop;
	}
	
	public void retTop(float top) {
		this.tmpTop = (int) top;
	}
	
	public void setLeft(float tmpLeft) {
		this.mRect.left = tmpLeft;
	}
	
	public EditRect findEditForm(float x, float y, String cancelPath, boolean checkMulti){
		return shape!=null? shape.containsEditRect(x, y, cancelPath, checkMulti): null;
	}

	public EditRect findSingleEditForm(){
		return shape!=null? shape.containsSingleEditRect(): null;
	}
	
	public TrueFormShape getShape(){
		return shape;
	}
	
	public void setEdit(boolean flag, boolean isText){
		if(shape!=null)
			shape.setShowEditFlag(flag, isText);
	}

	public void setData(TrueFormShape shape) {
		this.shape = shape;
	}

	public void changeOrientation(int mScreenW, int mScreenH) {
		// Only the width is passed on, and only when it differs from the shape's current width.
		if(shape!=null && shape.getScreenWidth()!=mScreenW){
			shape.setScreenWidth(mScreenW);
		}
	}
	
	
	/**
	 * 删除媒体数据
	 */
	public void removeMedia(SignDrawShape signShape, EditRect editRect){
		if(shape!=null)
			shape.removeMedia(signShape, editRect);
	}


	/**
	 * Recycling frees the pixel memory; the fields are nulled afterwards, so any later draw or
	 * offset access throws.
	 */
	public void close() {
		if(formBitmap!=null){
			formBitmap.recycle();
			formBitmap = null;
		}
		mRect = null;
		shape = null;
		canvas = null;
	}

	
	

}
