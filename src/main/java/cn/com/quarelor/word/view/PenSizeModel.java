/*
 * Works out the width of point i of an ink stroke from its velocity and the previous point's
 * width. The result is clamped, stored back into the point for the next call to build on, and
 * returned.
 */
package cn.com.quarelor.word.view;

import cn.com.quarelor.word.shapes.InkPoint;
import cn.com.quarelor.word.tools.InkStrokeTool;

public class PenSizeModel {
	
	public static float getPenSize(InkStroke inkStroke, int i,int width,int type,float scale){
	    float penSize = 0;
		// The first point, or a stroke of one point, gets the base width from zero inputs, without
		// clamping or storing.
		if (i==0||inkStroke.getPointList().size()<=1) {
			penSize = InkStrokeTool.getPenWidth(0, 0, 0,scale);
			return penSize;
		}else {
			InkPoint inkPoint = inkStroke.getPointList().get(i);
			InkPoint inkPoint2 = inkStroke.getPointList().get(i-1);
			int theorySpeed = InkStrokeTool.getPenWidth(inkPoint.velocity,inkPoint2.width,width,scale);
			// The result is clamped between minPenWidth*scale and width*scale, truncated to int;
			// width 10 at scale 2 caps it at 20.
			if (!(theorySpeed<width*scale)) {
				theorySpeed = (int)(width*scale);
			}
			if (!(theorySpeed>InkStrokeTool.minPenWidth*scale)) {
				theorySpeed = (int)(InkStrokeTool.minPenWidth*scale);
			}
			inkStroke.getPointList().get(i).width = theorySpeed;
			penSize = theorySpeed;
			// Type 2 still stores the computed width but returns the unscaled minPenWidth.
			if (type == 2) {
				return InkStrokeTool.minPenWidth;
			}
			return penSize;
		}
	}
}
