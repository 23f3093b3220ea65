/*
 * Holds the ordered list of InkPoint objects that makes up one ink stroke.
 */
package cn.com.quarelor.word.view;

import cn.com.quarelor.word.shapes.InkPoint;

import java.util.ArrayList;
import java.util.List;

public class InkStroke {
	
	private List<InkPoint> pointList = new ArrayList<InkPoint> ();
	
	public InkStroke () {
		pointList = new ArrayList<InkPoint> ();
	}
	
	/**
	 * Deep copy: each point is duplicated through the InkPoint copy constructor, so the two
	 * strokes share no point objects.
	 */
	public InkStroke (InkStroke stroke) {
		for (int i = 0; i<stroke.getPointList().size(); i++) {
			pointList.add(new InkPoint(stroke.getPointList().get(i)));
		}
	}
	
	/**
	 * Keeps the given list itself, as setPointList does; addStroke likewise appends the other
	 * stroke's own point objects.
	 */
	public InkStroke (List<InkPoint> pointList) {
		this.pointList = pointList;
	}

	public void addPoint (InkPoint point) {
		pointList.add(point);
	}
	
	public void addStroke (InkStroke stroke) {
		pointList.addAll(stroke.getPointList());
	}
	
	public void clearPointList() {
		pointList.clear();
	}
	
	public void setPointList (List<InkPoint> pointList) {
		this.pointList = pointList;
	}
	
	public List<InkPoint> getPointList() {
		return pointList;
	}
}
