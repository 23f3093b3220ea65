/*
 * RemovedShape groups shapes removed in one erase step so they can be hidden and restored
 * together. Adding a shape sets its erased flag, undoShapes clears the flag on every held shape,
 * and redoShapes sets it again. The list holds the same shape objects the caller passed. It draws,
 * moves, scales and serializes nothing, and isContainPoints is always false.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 用于存放被擦除的Shape
 * 
 * 
 */
public class RemovedShape extends Shape {

	private List<Shape> removedShapes = new ArrayList<Shape>();// 其中的Shape是將要被删除的Shape

	public RemovedShape() {
	}

	public RemovedShape(List<Shape> removedShapes) {
		for (Shape shape : removedShapes) {
			addShape(shape);
		}
	}

	public void addShape(Shape shape) {
		removedShapes.add(shape);
		shape.setErased(true);
	}

	public void undoShapes() {
		for (Shape shape : removedShapes) {
			shape.setErased(false);
		}
	}

	public void redoShapes() {
		for (Shape shape : removedShapes) {
			shape.setErased(true);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale) {
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {

	}

	@Override
	public void moveTo(float absoluteX, float absoluteY) {

	}

	@Override
	public void scaleTo(float value, RectF currentRectF) {

	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public boolean isContainPoints(float startX, float startY, float endX,
			float endY) {
		return false;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

}
