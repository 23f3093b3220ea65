/*
 * Keeps an off-screen ARGB_4444 bitmap, about a third of the screen-fitted page size, and paints
 * onto it the processes, shapes, text, stamps and filled-in components of a ShapesHistory. The
 * constructor fixes the bitmap size and a height-fit scale. The init, initMoving and initCurrent
 * families repaint the whole history, while addLastShape and refreshItem add single items on top
 * of what is already there. No draw method erases first, so callers clear with cleanBitmap or
 * setShapesHistory before a full repaint.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.util.C.Mode;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

/**
 * 用于矢量坐标 临时图片生成
 */
public class HistoryDraw {
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int width;
	private int height;
	/**
	 * Size of the last bitmap created, kept so cleanBitmap can rebuild the bitmap after destory
	 * has released mBitmap.
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;
	/**
	 * This class never sets the bounds of rect; it is only handed to the draw calls that take a
	 * rectangle.
	 */
	private RectF rect=new RectF();
	private ShapesHistory shapesHistory;
	/**
	 *Bitmap 对应当前RECT的缩放比返回
	 * */
	private float mScale;
	/**
	 * Uses the screen size, when MyApplication has one, in place of the given width and height. If
	 * the screen is shorter than the page, mScale shrinks the width by the screen height over the
	 * page height, and the bitmap is a third of each side. Example: a 1000x3000 page on a
	 * 1080x1920 screen gives mScale 0.64 and a bitmap (int)(1080*0.64)/3 = 230 wide by 1920/3 =
	 * 640 high. With no screen size, a 900x1200 page gives mScale 1 and a 300x400 bitmap.
	 */
	public HistoryDraw(int width,int height,ShapesHistory shapesHistory) {
		float mifWidth = width;
		float mifHeight = height;
		if(MyApplication.getScreenPointF()!=null){
			mifWidth=(int)MyApplication.getScreenPointF().x;
			mifHeight=(int)MyApplication.getScreenPointF().y;
		}
		mScale=1;
		if(mifHeight<height){
			mScale=mifHeight/height;
		}else{
			// The screen is at least as tall as the page, so mScale stays 1 and the page height is
			// used, making the bitmap height a third of the page height.
			mifHeight=height;
		}
		
		mBitmap = Bitmap.createBitmap((int)(mifWidth*mScale)/3, (int)mifHeight/3, Config.ARGB_4444);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		mCanvas = new Canvas(mBitmap);
		this.width=(int)mifWidth;
		// The stored width is the screen-based width, but the stored height is the unscaled page
		// height. cleanBitmap recreates the bitmap at its last created size.
		this.height=height;
		this.shapesHistory=shapesHistory;
	}
	
	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	/**
	 * Erases the current pixels but does not repaint, so an init call is needed to show the new
	 * history.
	 */
	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
		cleanBitmap();
	}
	/**
	 * 初始化并生成缓冲图片
	 * */
	
	public void init(float scale){
		// Paints at the caller's scale and passes the shared rect. Unlike init(), it does not draw
		// the sign text. Layers go processes, shapes, text, stamps, then components, so later
		// layers cover earlier ones.
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas, scale,rect);
			}
		}
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, scale,rect);
			}
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, scale,rect);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas, scale,rect);
		}
		List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			// Components are painted with the global mode forced to Viewing, and the previous mode
			// is restored afterwards; components with an empty value are skipped.
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, scale,rect);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	}
	
	/**
	 * Draws the same layers as init(float), plus the sign text after the processes, at mScale/3 so
	 * coordinates match the one-third-size bitmap; for example, mScale 0.64 gives about 0.2133.
	 */
	public void init(){
		final float mScal = getMScale()/3;
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas, mScal);
			}
		}
		if(shapesHistory.getSignTextShape()!=null){
			shapesHistory.getSignTextShape().draw(mCanvas, mScal);
		}
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, mScal);
			}
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, mScal);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas, mScal);
		}
		List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, mScal);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	}
	
	/**
	 * Like init(float), but it also draws the sign text and leaves out every shape whose
	 * isSelected is true, so the selected shape is not baked into the bitmap.
	 */
	public void initMoving(float scale){
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas, scale,rect);
			}
		}
		if(shapesHistory.getSignTextShape()!=null){
			shapesHistory.getSignTextShape().draw(mCanvas, scale,rect);
		}
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				if (!shape.isSelected()) {
					shape.draw(mCanvas, scale,rect);	
				}
			}
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, scale,rect);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas, scale,rect);
		}
		List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, scale,rect);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	}
	
	/**
	 * Scale-free form of initMoving, drawing at mScale/3 like init().
	 */
	public void initMoving(){
		final float scale=getMScale()/3;
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas, scale);
			}
			
		}
		// The sign text is drawn whether or not the process list is null.
		if(shapesHistory.getSignTextShape()!=null){
			shapesHistory.getSignTextShape().draw(mCanvas, scale);
		}
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				if (!shape.isSelected()) {
					shape.draw(mCanvas, scale);
				}
			}
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, scale);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas, scale);
		}
		List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, scale);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	}
	
	
	/**
	 * Draws shapes before processes, the reverse of the init methods, so processes, sign text,
	 * text, stamps and components end up on top of the shapes.
	 */
	public void initCurrent(){
		final float scale=getMScale()/3;
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, scale);
			}
		}
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas,scale);
			}
		}
		if(shapesHistory.getSignTextShape()!=null){
			shapesHistory.getSignTextShape().draw(mCanvas, scale);
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, scale);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas,scale);
		}
		List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, scale);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	}
	
	
	private float getMScale() {
		return mScale;
	}
	/**
	 * Paints one component onto the existing pixels at mScale/3, without erasing and without
	 * switching the global mode to Viewing.
	 */
	public void refreshItem(NativeComponent nativeComponent){
		nativeComponent.draw(mCanvas, getMScale()/3);
	}
	/**
	 * 添加最后添加的图形
	 * 
	 * */
	public void addLastShape(float scale){
		// Adds only the shape returned by lastedShape on top of the current pixels instead of
		// repainting everything; it does nothing when that is null.
		Shape shape = shapesHistory.lastedShape();
		if(shape==null)return ;
		shape.draw(mCanvas, scale,rect);
	}
	/**
	 * Same as addLastShape(float), but at mScale/3 with no rect.
	 */
	public void addLastShape(){
		Shape shape = shapesHistory.lastedShape();
		if(shape==null)return ;
		shape.draw(mCanvas, getMScale()/3);
	}
	
	/**
	 * Recreates the bitmap at its last created size only after destory has cleared it. Otherwise the
	 * pixels are just erased to transparent.
	 */
	public synchronized void cleanBitmap(){
		// Synchronized with destory, so the bitmap cannot be recycled while it is being rebuilt or
		// erased. setBitmap rebinds the canvas even when the bitmap already existed.
		if(mBitmap==null){
			mBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
		}
		mBitmap.eraseColor(Color.TRANSPARENT);  
		mCanvas.setBitmap(mBitmap);
	}
	
	/**
	 * Returns the live bitmap, which is null after destory until cleanBitmap or resetBitmap runs.
	 */
	public Bitmap historyBitmap() {
		return mBitmap;
	}
	/**
	 * Recycles the bitmap and drops the canvas. The draw methods need mCanvas, so cleanBitmap or
	 * resetBitmap must run before any further drawing; System.gc then requests a collection.
	 */
	public synchronized void destory(){
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap=null;
		}
		mCanvas=null;
		System.gc();
	}
	
	/**
	 * Rect-passing form of initCurrent(); unlike that method, it does not draw the sign text.
	 */
	public void initCurrent(float scae){
		final List<Shape> shapes = shapesHistory.getShapes();
		if (shapes!=null) {
			int len = shapes.size();
			for (int i = 0; i < len; i++) {
				Shape shape = shapes.get(i);
				shape.draw(mCanvas, scae,rect);
			}
		}
		final List<ProcessShape> processShapes = shapesHistory.getProcesses();
		if (processShapes!=null) {
			int len = processShapes.size();
			for (int i = 0; i < len; i++) {
				ProcessShape shape = processShapes.get(i);
				shape.draw(mCanvas,scae,rect);
			}
		}
		final TextShape textShape = shapesHistory.getTextShape();
		if (textShape!=null) {
			textShape.draw(mCanvas, scae,rect);
		}
		
		final List<StampShape> stamps = shapesHistory.getStamps();
		for (StampShape stamp : stamps) {
			stamp.draw(mCanvas,scae,rect);
		}
		final List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
		if (componentShapes!=null) {
			Mode mMode = MyApplication.getmMode();
			MyApplication.setmMode(Mode.Viewing);
			for (NativeComponent nativeComponent : componentShapes) {
				if(!TextUtils.isEmpty(nativeComponent.getValue())){
					nativeComponent.draw(mCanvas, scae,rect);	
				}
			}
			MyApplication.setmMode(mMode);
		}
	
	}
	
	/**
	 * Builds a new, erased bitmap only when there is none or its size differs from the request,
	 * updates width, height and the stored size, and returns true. A bitmap of matching size is
	 * kept with its pixels as they are, and false is returned. For example, with a 230x640 bitmap,
	 * (230, 640) returns false and (300, 640) returns true.
	 */
	public boolean resetBitmap(int bitmapWidth, int bitmapHeight) {
		if(mBitmap!=null&&(mBitmap.getWidth()!=bitmapWidth||mBitmap.getHeight()!=bitmapHeight)){
			mBitmap=null;
		}
		boolean mark = false;
		if (mBitmap==null) {
			mark = true;
			mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_4444);
			mCanvas = new Canvas(mBitmap);
			mBitmap.eraseColor(Color.TRANSPARENT);
			mCanvas.setBitmap(mBitmap);
			width = bitmapWidth;
			height = bitmapHeight;
			mBitmapWidth = bitmapWidth;
			mBitmapHeight = bitmapHeight;
		}
		return mark;
	}
	
	
	/**
	 * Screen-based width from the constructor, or the bitmap width once resetBitmap has created a
	 * bitmap.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Unscaled page height from the constructor, or the bitmap height once resetBitmap has created
	 * a bitmap.
	 */
	public int getHeight() {
		return height;
	}
}
