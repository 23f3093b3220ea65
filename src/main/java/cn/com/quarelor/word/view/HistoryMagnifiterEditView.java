/*
 * Custom view that repaints, enlarged into a given rectangle, the processes, stamps and sign text
 * of the ShapesHistory held by its MagnifiterViewGroup.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

/*
 * OFFICE中简单编辑View
 * 
 */
public class HistoryMagnifiterEditView extends View {

	private RectF drawRect;
	public static final int FACTOR = 5;
	private MagnifiterViewGroup viewGroup;
	private int width;
	private int height;
	float sourceX;
	float sourceY;
	float lastX;
	float lastY;

	public void setViewGroup(MagnifiterViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public HistoryMagnifiterEditView(Context context) {
		super(context);
		// Only this constructor creates drawRect. With the attribute-set constructor it stays
		// null, and onDraw paints nothing until needDraw supplies a rectangle.
		drawRect = new RectF();
	}

	public HistoryMagnifiterEditView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawRect!=null){
			
		final float scale = viewGroup.getReaderView().getScale();
		 
		final List<ProcessShape> processShapes = viewGroup.getShapesHistory().getProcesses();
			// Processes are drawn from last to first at the reader view's current scale;
			// setViewGroup must have been called before the first draw.
			for (int i = processShapes.size() - 1; i >= 0; i--) {
				ProcessShape shape = processShapes.get(i);
				shape.drawBigger(canvas,drawRect, scale);
			}
			
		final List<StampShape> stamps = viewGroup.getShapesHistory().getStamps();
			for (StampShape stamp : stamps) {
				stamp.drawBigger(canvas, drawRect);
			}
		
		if(viewGroup.getShapesHistory().getSignTextShape()!=null){
			viewGroup.getShapesHistory().getSignTextShape().drawBigger(canvas, drawRect, scale);
		}
		}
	}

	

	public void needDraw(RectF rect) {
		this.drawRect = rect;
		// The rectangle is always stored, but a redraw is requested only once the view has a
		// nonzero width and height.
		if(getWidth()==0||getHeight()==0){
			
		}else{
		    this.invalidate();
		}
	}
}
