/*
 * Keeps the shapes drawn on a page, sorted by kind into separate lists, plus an undo list (shapes)
 * and a redo list (reDoShapes). addShape routes each shape by its type: stamps, native components,
 * processes and attachments go to their own lists, while record shapes and all other shapes go to
 * the undo list. unDo moves the last undoable shape to the redo list and reDo moves it back,
 * keeping imageShapes in step and calling undoShapes/redoShapes on RemovedShape entries. Getters
 * hand out the live lists, so callers' changes show up here.
 */
package cn.com.quarelor.word.shapes;

import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ShapesHistory{

	private SignTextShape signTextShape;
	private TrueFormShape trueFormShape;
	private TextShape textShape;
	private List<Shape> shapes = new ArrayList<Shape>();
	private List<Shape> reDoShapes = new ArrayList<Shape>();
	private List<MoveImage> imageShapes = new ArrayList<MoveImage>();
	/**
	 * operateShapes is a separate working list that the undo and redo steps never touch.
	 */
	public void addOperateShape(Shape shape){
		operateShapes.add(shape);
	}
	
	public void clearOperateShape(){
		operateShapes.clear();
	}
	
	public List<Shape> getOperateShape(){
		return operateShapes;
	}
	
	
	public TrueFormShape getTrueFormShape() {
		return trueFormShape;
	}

	public void setTrueFormShape(TrueFormShape trueFormShape) {
		this.trueFormShape = trueFormShape;
	}

	public TextShape getTextShape() {
		return textShape;
	}

	public void setTextShape(TextShape textShape) {
		this.textShape = textShape;
	}

	public List<MoveImage> getImageShapes(){
		return imageShapes;
	}
	public List<Shape> getShapes() {
		return shapes;
	}

	private List<ProcessShape> processes = new ArrayList<ProcessShape>();
	private List<MoveAttach> attachShapes = new ArrayList<MoveAttach>();
	private List<NativeComponent> componentShapes = new ArrayList<NativeComponent>();
	private List<StampShape> stamps = new ArrayList<StampShape>();
	private List<FormShape> formShape = new ArrayList<FormShape>();
	
	private List<Shape> operateShapes = new ArrayList<Shape>();
	
	public List<NativeComponent> getComponentShapes() {
		return componentShapes;
	}

	public void setComponentShapes(List<NativeComponent> componentShapes) {
		this.componentShapes = componentShapes;
	}

	public List<StampShape> getStamps() {
		return stamps;
	}

	public List<ProcessShape> getProcesses() {
		return processes;
	}

	public List<FormShape> getForms() {
		return formShape;
	}

	public boolean redoIsEmpty() {
		return reDoShapes.size() == 0;
	}

	public boolean undoIsEmpty() {
		return shapes.size() == 0;
	}

	/**
	 * Only the undo list and the text shape are cleared; the redo list, imageShapes and the other
	 * kind lists keep their contents.
	 */
	public void clearHistory() {
		shapes.clear();
		if(textShape != null){
			textShape = null;
		}
	}

	public Shape lastedShape() {
		int index = shapes.size();
		return index == 0 ? null : shapes.get(index - 1);
	}

	/**
	 * Removes the shape from the undo list and, for images, from imageShapes; the redo list is
	 * left as it is.
	 */
	public void removedShape(Shape shape) {
		shapes.remove(shape);
		if(shape instanceof MoveImage){
			imageShapes.remove(shape);
		}
	}
	
	public void removeAttachShape(MoveAttach attach) {
		attachShapes.remove(attach);
	}

	public List<MoveAttach> getAttachShapes() {
		return attachShapes;
	}

	/**
	 * The instanceof checks run in this order, so a shape matching more than one type lands only
	 * in the first matching list. Only the final branch clears the redo list.
	 */
	public void addShape(Shape shape) {

		if (shape instanceof StampShape) {
			stamps.add((StampShape) shape);
		} else if (shape instanceof NativeComponent) {
			componentShapes.add((NativeComponent) shape);
		} else if (shape instanceof MoveRecord) {
			// Inserted at index 0 so that unDo, which takes from the end, reaches record shapes
			// after every other entry.
			shapes.add(0, shape);
		} else if(shape instanceof ProcessShape){
			processes.add((ProcessShape) shape);
		}else if (shape instanceof MoveAttach) {
			attachShapes.add((MoveAttach) shape);
		} else {
			if(shape instanceof MoveImage){
				imageShapes.add((MoveImage) shape);
			}
			shapes.add(shape);
			reDoShapes.clear();
		}

	}

	/**
	 * Appends without routing by type and without clearing the redo list or updating imageShapes.
	 */
	public void addAll(List<Shape> shapes) {
		this.shapes.addAll(shapes);
	}

	public boolean unDo() {

		if (shapes.size() > 0) {
			Shape shape = shapes.remove(shapes.size() - 1);
			// A ProcessShape taken off the end is put straight back, so while one is last in the
			// list, undo leaves both lists unchanged.
			if (shape instanceof ProcessShape) {
				shapes.add(shape);
			} else {
				if(shape instanceof MoveImage){
					imageShapes.remove(shape);
				}
				if (shape instanceof RemovedShape) {
					((RemovedShape) shape).undoShapes();
				}
				reDoShapes.add(shape);
			}
		}
		return false;
	}

	public boolean reDo() {
		if (reDoShapes.size() > 0) {
			Shape shape = reDoShapes.remove(reDoShapes.size() - 1);
			shapes.add(shape);
			if(shape instanceof MoveImage){
				imageShapes.add((MoveImage) shape);
			}
			if (shape instanceof RemovedShape) {
				((RemovedShape) shape).redoShapes();
			}
		}
		// True once the redo list has been used up by this call.
		return reDoShapes.size() == 0;
	}

	public boolean disenableUndo() {
		return shapes.size() == 0;
	}

	public boolean disenableRedo() {
		return reDoShapes.size() == 0;
	}

	public void removedProcessTextShape() {
		for (ProcessShape processShape : processes) {
			List<Shape> shapes = processShape.getDatas();
			// Walks backwards so removing by index does not skip the element that slides into the
			// freed slot.
			for (int i = shapes.size() - 1; i >= 0; i--) {
				Shape shape = shapes.get(i);
				if (shape instanceof MoveText) {
					shapes.remove(i);
				}
			}
		}
	}

	public void addProcessTextShape(List<ProcessShape> processShape) {
		processes.addAll(processShape);
	}

	public void setSignText(JSONArray signText) {
		signTextShape = new SignTextShape(signText);
	}

	public SignTextShape getSignTextShape() {
		return signTextShape;
	}

	/**
	 * Rescales the undo list, processes, components and stamps. Attachments and forms are not
	 * rescaled here.
	 */
	public void resetScale(float originScale, float targetScale) {
		for (Shape shape : shapes) {
			shape.transformScreen(originScale, targetScale);
		}
		for (ProcessShape shape : processes) {
			shape.transformScreen(originScale, targetScale);
		}
		for (NativeComponent shape : componentShapes) {
			shape.transformScreen(originScale, targetScale);
		}
		for (StampShape shape : stamps) {
			shape.transformScreen(originScale, targetScale);
		}
	}
}
