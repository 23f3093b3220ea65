/*
 * Holds a mutable 2D point with width and velocity, and gives vector helpers that return new
 * points. add, sub, mul and rot90 carry only x and y, leaving width and velocity 0 in the result;
 * rot90 turns (1,0) into (0,1).
 */
package cn.com.quarelor.word.shapes;

public class InkPoint{
	public float x = 0.0f;
	public float y = 0.0f;
	public float width = 0.0f;
	public float velocity = 0; //移动速度
	
	public InkPoint(){
		this.x = 0.0f;
		this.y = 0.0f;
		this.width = 0.0f;
		this.velocity = 0.0f;
	}
	
	public InkPoint(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public InkPoint(InkPoint point){
		this.x = point.x;
		this.y = point.y;
		this.width = point.width;
		this.velocity = point.velocity;
	}
	
	public float distance(InkPoint v){
		return (float) Math.sqrt((v.x-x)*(v.x-x)+(v.y-y)*(v.y-y));
	}
	
	public InkPoint add(InkPoint p){
		return new InkPoint(x+p.x, y+p.y);
	}
	
	public InkPoint sub(InkPoint p){
		return new InkPoint(x-p.x, y-p.y);
	}
	
	public InkPoint mul(float d){
		return new InkPoint(x*d, y*d);
	}
	
	public InkPoint rot90(){
		return new InkPoint(-y, x);
	}
	
	/**
	 * Squared length, which skips the square root that distance takes.
	 */
	public float norm2(){
		return x*x+y*y;
	}
}
