/*
 * Builds a CurveLine from the points, colour and width, always passing false and 1.
 */
package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.bf.LinePointF;

import java.util.List;

/**
 * 橡皮擦的轨迹线
 */
public class Line extends CurveLine {

	public Line(List<LinePointF> points, int color, float strokewidth) {
		super(points, color, strokewidth, false, 1);
	}
}
