/*
 * Holds a stroke's points in order; setPointList swaps in the given list and getPointList returns
 * the live list, not a copy.
 */
package cn.com.quarelor.word.bf;

import java.util.ArrayList;
import java.util.List;

/**
 * 一笔笔迹: 点的列表
 */
public class InkStroke {

	private List<InkPoint> pointList = new ArrayList<InkPoint>();

	public void addPoint(InkPoint point) {
		pointList.add(point);
	}

	public void clearPointList() {
		pointList.clear();
	}

	public void setPointList(List<InkPoint> pointList) {
		this.pointList = pointList;
	}

	public List<InkPoint> getPointList() {
		return pointList;
	}
}
