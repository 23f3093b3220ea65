/*
 * Groups child shapes recorded for one workflow step with that step's identifiers, sender name and
 * send time. Drawing, enlarged drawing, screen transformation and streaming JSON output are passed
 * to each child in list order, while move, scale, json2Obj and hit testing do nothing here. The
 * three-argument draw also computes a bounding box into shapeSize from line, rectangle and oval
 * children. When the ToolBox sign flag is on, it outlines that box and labels it with username and
 * sendtime. Two flags gate drawing: show and isShow.
 */
package cn.com.quarelor.word.workflow;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.CurveLine;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class ProcessShape extends Shape {
	/**
	 * Defaults to 1; any nonzero value lets children draw, and 0 suppresses every draw and
	 * drawBigger call. Written to JSON as "show".
	 */
	private int show = 1;
	public int getShow() {
		return show;
	}

	/**
	 * Children are drawn and serialized in insertion order.
	 */
	private List<Shape> datas;
	public ProcessShape() {
		super();
		datas = new ArrayList<Shape>();
	}

	public List<Shape> getDatas() {
		return datas;
	}

	public boolean hasShape() {
		return datas.size() != 0 ? true : false;
	}

	public void addShape(Shape shape) {
		datas.add(shape);
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF rect) {
		// Only show gates enlarged drawing, not isShow; the result is always true.
		if (show != 0) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Shape obj = datas.get(i);
				obj.drawBigger(canvas, rect);
			}
		}
		return true;
	}

	/**
	 * Stored and exposed through accessors only; no drawing or serialization code here reads it.
	 */
	private int page;
	@Override
	public void draw(Canvas canvas, float scale) {
		if (show != 0) {
			// isShow must be exactly 1, so the no-argument constructor's default of 0 hides the
			// children even while show is 1.
			if (isShow == 1) {
				int size = datas.size();
				for (int i = 0; i < size; i++) {
					Shape obj = datas.get(i);
					obj.draw(canvas, scale);
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF rect) {
		if (show != 0) {
			if (isShow == 1) {
				int size = datas.size();
				for (int i = 0; i < size; i++) {
					Shape obj = datas.get(i);
					obj.draw(canvas, scale, rect);
				}
				// left and top start from the current shapeSize, and right and bottom start from
				// 0.
				float left = shapeSize.left;
				float top = shapeSize.top;
				float right = 0;
				float bottom = 0;
				// Recomputed only while right and bottom are both 0, so a computed box is kept
				// even if children change later. Example: with shapeSize (0,0,0,0) and children
				// (10,20,50,60) and (30,5,80,40), the box becomes (0,0,80,60).
				if (shapeSize.right == 0 && shapeSize.bottom == 0) {
					for (int i = 0; i < size; i++) {
						Shape obj = datas.get(i);
						// Other child types are still drawn but do not widen the box.
						if (obj instanceof SuperLine 
								|| obj instanceof StraightLine
								|| obj instanceof CurveLine
								|| obj instanceof Rectangle
								|| obj instanceof Oval) {
							RectF rectf = obj.getShapeSize();
							if (rectf.left < left) {
								left = rectf.left;
							}
							if (rectf.top < top) {
								top = rectf.top;
							}
							if (rectf.right > right) {
								right = rectf.right;
							}
							if (rectf.bottom > bottom) {
								bottom = rectf.bottom;
							}
						}
					}

					// With no qualifying child this stores (left, top, 0, 0), so the box is
					// computed again on the next draw.
					shapeSize.set(left, top, right, bottom);
				}


				if (ToolBox.getInstance().isShowSignFlag()) {
					// Skips the outline when the box still has zero right and bottom.
					if (shapeSize.right != 0 || shapeSize.bottom !=0) {
						canvas.save();
						// Scaling and then translating by the visible rect's origin maps document
						// coordinates onto the view; save and restore keep this transform from
						// reaching shapes drawn later.
						canvas.scale(scale, scale);
						canvas.translate(-rect.left, -rect.top);
						canvas.drawRect(shapeSize, ToolBox.getInstance().getSignPaint());
						Rect bounds = new Rect();

						String text = username + " " + sendtime;
						
						ToolBox.getInstance().getSignTextPaint().getTextBounds(
								text, 0, text.length(), bounds);//通过每个text返回bounds
						// x is the box's horizontal centre, capped so the label ends before
						// getPointF().x. y is one text height below the box, unless two heights
						// would pass getPointF().y minus the top padding; then it is three heights
						// above that limit. Example: bottom 500, height 20, limit 510 gives 540 >
						// 510, so y = 450.
						canvas.drawText(text, Math.min(shapeSize.left + shapeSize.width() / 2, 
								MyApplication.getPointF().x - bounds.width()), 
								shapeSize.bottom + bounds.height() * 2 > MyApplication.getPointF().y - MyApplication.getPaddingTop() ? 
										MyApplication.getPointF().y - MyApplication.getPaddingTop() - bounds.height() * 3
										: shapeSize.bottom + bounds.height(), ToolBox.getInstance().getSignTextPaint());
						canvas.restore();
					}
				}
			}
		}
	}
	@Override
	public boolean drawBigger(Canvas canvas, RectF rect, float scale) {
		if (show != 0) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Shape obj = datas.get(i);
				obj.drawBigger(canvas, rect, scale);
			}
		}
		return true;
	}

	/**
	 * No-op, so the children are not moved or scaled through the group.
	 */
	@Override
	public void moveTo(float x, float y) {
	}

	@Override
	public void scaleTo(float relative, RectF srcRect) {
	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public void json2Obj() {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// Always null; the JsonGenerator overload does the real serialization.
		return null;
	}

	private String userid;
	private String workflowId;
	private String nodeId;
	private String instanceId;
	private String processesid;
	private String formId;
	private String sendtime;
	private String username;
	/**
	 * Checked only by draw; not written to JSON, but carried over by copy.
	 */
	private int isShow;

	public void setShow(int show) {
		this.show = show;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getProcessesid() {
		return processesid;
	}

	public void setProcessesid(String processesid) {
		this.processesid = processesid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	/**
	 * show keeps its default of 1, and the child list starts empty.
	 */
	public ProcessShape(String processesid, String userid,
			String workflowId, String nodeId, String instanceId, String formId,
			String sendtime, String username, int isShow) {
		super();
		this.processesid = processesid;
		this.userid = userid;
		this.workflowId = workflowId;
		this.nodeId = nodeId;
		this.instanceId = instanceId;
		this.formId = formId;
		this.sendtime = sendtime;
		this.username = username;
		this.isShow = isShow;
		datas = new ArrayList<Shape>();
	}

	public void setDatas(List<Shape> datas) {
		// Keeps the caller's list itself, so later changes to it show up here.
		this.datas = datas;
	}

	@Override
	public void obj2Json(JsonGenerator gen) throws Exception {
		// isShow and page are not written, and each element of "datas" is whatever the child
		// writes itself.
		gen.writeStartObject();
		
		gen.writeStringField("userId", userid);
		gen.writeStringField("workflowId", workflowId);
		gen.writeStringField("nodeId", nodeId);
		gen.writeStringField("instanceId", instanceId);
		gen.writeStringField("processId", processesid);
		gen.writeStringField("formId", formId);
		gen.writeStringField("sendtime", sendtime);
		gen.writeStringField("username", username);
		gen.writeNumberField("show", show);
		
		gen.writeArrayFieldStart("datas");
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			Shape obj = datas.get(i);
			obj.obj2Json(gen);
		}
		gen.writeEndArray();
		
		gen.writeEndObject();
	}
	
	/**
	 * 复写Shape的方法，同时转换所包含的各个图形
	 */
	@Override
	public void transformScreen(float originScale, float newScale) {
		// The group's own values are transformed first, then every child with the same pair of
		// scales.
		super.transformScreen(originScale, newScale);
		for(Shape shape: datas) {
			shape.transformScreen(originScale, newScale);
		}
	}
	
	/**
	 * Copies every metadata field and both flags, but the new instance gets an empty child list
	 * and an unset page.
	 */
	public static ProcessShape copy(ProcessShape processShape) {
		ProcessShape process = new ProcessShape();
		process.setUserid(processShape.getUserid());
		process.setFormId(processShape.getFormId());
		process.setInstanceId(processShape.getInstanceId());
		process.setIsShow(processShape.getIsShow());
		process.setNodeId(processShape.getNodeId());
		process.setProcessesid(processShape.getProcessesid());
		process.setSendtime(processShape.getSendtime());
		process.setWorkflowId(processShape.getWorkflowId());
		process.setUsername(processShape.getUsername());
		process.setShow(processShape.getShow());
		return process;
	}
	@Override
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		// Always false, so the group never reports the given area as inside it.
		return false;
	}

}
