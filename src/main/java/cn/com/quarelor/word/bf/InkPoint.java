/*
 * Holds one sampled stroke point: its position plus the width and velocity that StrokeTool fills
 * in; the copy constructor duplicates all four fields, and distance gives the Euclidean length.
 */
package cn.com.quarelor.word.bf;

/**
 * 表示当前笔画(stroke)集合中的一个笔画点,
 */
public class InkPoint {
	public float x = 0;
	public float y = 0;
	public float width = 0;
	public float velocity = 0;

	public InkPoint() {
	}

	public InkPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public InkPoint(InkPoint origin) {
		this.x = origin.x;
		this.y = origin.y;
		this.width = origin.width;
		this.velocity = origin.velocity;
	}

	public float distance(InkPoint p) {
		return (float) Math.sqrt((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y));
	}
}
