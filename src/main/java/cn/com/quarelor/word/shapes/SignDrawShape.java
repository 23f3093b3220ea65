/*
 * Represents one signature element inside a form, whose kind comes from the type string: "draw"
 * and "sign" hold stroke shapes, "img" and "name" hold a bitmap fitted to the available width, and
 * "audio" and "video" show a fixed icon. A new element is built from the current ToolBox user,
 * node and process. A stored one is rebuilt from JSON, and its processId, nodeId and userId are
 * compared with ToolBox to decide whether it belongs to the current user. That match sets addFlag,
 * which setParentForm consumes once to pass the element's height to the parent form as its limit
 * line. Media files are registered in ToolBox's media map under id, and draw and getFilePath read
 * them back from there. draw chooses a rendering by type and records a hit rectangle for
 * findMediaShape; toJSON writes the fields back out.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignDrawShape extends TrueFormShape.BaseForm {

	/**
	 * Stroke shapes for "draw" and "sign"; when rebuilt from JSON they are SuperLine objects.
	 */
	private List<Shape> lines;
	private String type;
	private StaticLayout nameLayout;
	private Bitmap imgBitmap;
	private Bitmap defaultBitmap;
	private String username;
	private int limitLine;
	/**
	 * True for a restored element owned by the current process, or by the current user and node;
	 * cleared in setParentForm after the limit line is set once.
	 */
	private boolean addFlag;
	private String id;
	/**
	 * Hit area filled in by draw; it stays empty until the element has been drawn once.
	 */
	private RectF rect = new RectF();
	private boolean historyFlag;
	/**
	 * Path passed to the media constructor; getFilePath returns it before looking in the media
	 * map.
	 */
	private String filepath;

	/**
	 * Bare constructor used by copy, which fills the fields itself.
	 */
	public SignDrawShape() {
	}
	private String processId = "";
	private String userId = "";
	private String nodeId = "";
	/**
	 * Sizes are truncated to int; the type is fixed to "draw".
	 */
	public SignDrawShape(float width, float height, List<Shape> data,
			float scale,String processId) {
		this.width = (int) width;
		this.height = (int) height;
		this.lines = data;
		this.processId = processId;
		this.type = "draw";
		this.userId = ToolBox.getInstance().getUserId();
		this.nodeId = ToolBox.getInstance().getNodeId();
	}

	@Override
	public String getProcessId() {
		return processId;
	}
	/**
	 * Media constructor. id is taken from the current time in milliseconds and becomes the
	 * element's key in ToolBox's media map.
	 */
	public SignDrawShape(String type, String imgPath, Rect rect) {
		lines = new ArrayList<Shape>();
		this.type = type;
		id = String.valueOf(System.currentTimeMillis());
		this.userId = ToolBox.getInstance().getUserId();
		this.nodeId = ToolBox.getInstance().getNodeId();
		setNowFlag(true);
		
		if ("img".equals(type) || "name".equals(type)) {
			if ("img".equals(type)) {
				Bitmap oriBitmap = DisplayUtil.decodeFile(imgPath);
				if (oriBitmap != null) {
					// Width is capped at the rect width minus 20. Height is scaled by the rect
					// width only when the image is wider than the rect. Example: a 300x200 image
					// in a 500-wide rect gives 300x200; an 800x600 image gives width min(480, 800)
					// = 480 and height 600*500/800 = 375.
					width = Math.min(rect.width() - 20, oriBitmap.getWidth());
					if(oriBitmap.getWidth() > rect.width()){
						height =  (oriBitmap.getHeight()*rect.width()/oriBitmap.getWidth());
					}else{
						height = oriBitmap.getHeight();
					}
				}
				// extractThumbnail scales and center-crops the decoded file to exactly width x
				// height.
				imgBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(
						imgPath, DisplayUtil.getBitmapOptions()), width, height);
				if(oriBitmap != null){
					// The full-size bitmap was only needed for measuring and is released here.
					oriBitmap.recycle();
				}
			} else {
				// A "name" image keeps its natural size.
				imgBitmap = DisplayUtil.decodeFile(imgPath);
				width = imgBitmap.getWidth();
				height = imgBitmap.getHeight();
			}
			// Adds 10 px of height for "img" and "name"; getHeight adds another 10 on top of this.
			height += 10;
		} else if ("audio".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext()
					.getResources(), R.drawable.word_voice);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
			
		} else if ("video".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext()
					.getResources(), R.drawable.word_video_icon);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
		}
		this.filepath =imgPath;
		if ("img".equals(type) || "name".equals(type)) {
			// A PNG copy of the bitmap is written to FileUtil's directory, named by the current
			// millisecond time.
			File myCaptureFile = new File(FileUtil.getTurePath(), (System.currentTimeMillis()) + ".png");
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				boolean written = imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				bos = null;
				// Once the copy is written, imgPath names the PNG copy, which is what gets
				// registered. filepath keeps the path that was passed in.
				if (written) {
					imgPath = myCaptureFile.getAbsolutePath();
				} else {
					// If compression reports failure, the copy is deleted and imgPath keeps the
					// path that was passed in.
					myCaptureFile.delete();
				}
			} catch (Exception e) {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception ignored) {
					}
				}
				// On any write error the stream is closed and the partial copy removed, so the
				// original path is what gets registered.
				myCaptureFile.delete();
			}
		}
		
		// For "audio" and "video" the path that was passed in is registered unchanged.
		FileObject obj = new FileObject();
		File file = new File(imgPath);
		obj.setFile(file);
		ToolBox.getInstance().getMedias().put(id, obj);

	}

	/**
	 * Stroke-signature constructor; width and height are left at their defaults here.
	 */
	public SignDrawShape(List<Shape> data, float scale,String processId) {
		this.lines = data;
		this.type = "sign";
		this.processId = processId;
		this.userId = ToolBox.getInstance().getUserId();
		this.nodeId = ToolBox.getInstance().getNodeId();
	}

	/**
	 * For "img" and "name" only a placeholder bitmap is loaded here; the real image is decoded
	 * later in draw from the media map entry for id.
	 */
	public SignDrawShape(JSONObject jsonObject, float mScale)
			throws JSONException {
		lines = new ArrayList<Shape>();
		type = jsonObject.getString("type");
		if("draw".equals(type) || "img".equals(type) || "name".equals(type)){
			width = (int) jsonObject.getDouble("width");
			height = (int) jsonObject.getDouble("height");

			if("img".equals(type)){
				defaultBitmap = BitmapFactory.decodeResource(MyApplication
						.getContext().getResources(), R.drawable.word_attach_pic);
			}else if("name".equals(type)){
				defaultBitmap = BitmapFactory.decodeResource(MyApplication
						.getContext().getResources(), R.drawable.word_name_pan);
			}
		}else
		if ("audio".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext()
					.getResources(), R.drawable.word_voice);

			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
			
		} else if ("video".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext()
					.getResources(), R.drawable.word_video_icon);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
		}
		if(jsonObject.has("username")){
			username = jsonObject.getString("username");
		}
		if(jsonObject.has("userId")){
			userId = jsonObject.getString("userId");
		}
		if(jsonObject.has("nodeId")){
			nodeId = jsonObject.getString("nodeId");
		}
		if(jsonObject.has("id")){
			id = jsonObject.getString("id");
		}
		if(jsonObject.has("processId")){
			processId = jsonObject.getString("processId");
		}
		// Ownership rules: a matching processId always marks the element as current. Otherwise it
		// counts only if processId is non-empty and both nodeId and userId match ToolBox. Example:
		// processId "p1" against a current "p2", with the same node and user, still sets addFlag
		// and nowFlag.
		if(ToolBox.getInstance().getProcessId().equals(processId)){
			historyFlag = true;
			addFlag = true;
			setNowFlag(true);
		}else{
			historyFlag = true;
			if(!TextUtils.isEmpty(processId)&&ToolBox.getInstance().getNodeId().equals(nodeId)&&ToolBox.getInstance().getUserId().equals(userId)){
				addFlag = true;
				setNowFlag(true);
			}
			
		}
		if (jsonObject.has("data")) {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			int len = dataArray.length();
			for (int i = 0; i < len; i++) {
				// Each stored stroke becomes a SuperLine flagged as form content.
				SuperLine line = new SuperLine(dataArray.getJSONObject(i),
						mScale);
				line.setFormFlag(true);
				lines.add(line);
			}
		}
	}

	public List<Shape> getLines() {
		return lines;
	}

	public void setHistoryFlag(boolean historyFlag) {
		this.historyFlag = historyFlag;
	}

	@Override
	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void setParentForm(TrueFormShape.BaseForm parentForm) {
		super.setParentForm(parentForm);
		if(ToolBox.getInstance().getProcessId().equals(processId)&&addFlag){
			getParentForm().setLimitLine(height);
			addFlag = false;
		}else if(!TextUtils.isEmpty(processId)&&ToolBox.getInstance().getNodeId().equals(nodeId)&&ToolBox.getInstance().getUserId().equals(userId)&&addFlag){
			getParentForm().setLimitLine(height);
			addFlag =false;
		}
	}

	@Override
	public int getHeight() {
		if ("img".equals(type) || "video".equals(type) || "audio".equals(type) || "name".equals(type)) {
			return super.getHeight() + 10;
		}
		return super.getHeight();
	}

	@Override
	public void drawOut(Canvas canvas, float scale) {
		draw(canvas, scale);
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		if (!hideFlag) {
			canvas.save();
			float x = getX() + left;
			float y = getY() + top;
			// The outlined box is drawn only when ToolBox's show flag is on and a username is
			// present. Media kinds and zero-width elements use the parent form's width, and a zero
			// height is replaced by 50 in the field itself.
			if (ToolBox.getInstance().isShowSignFlag()
					&& !TextUtils.isEmpty(username)) {
				int mWidth = width;
				if ("img".equals(type) || "audio".equals(type)
						|| "video".equals(type) || mWidth == 0 || "name".equals(type) || mWidth == 0) {
					mWidth = getParentForm().getWidth();
				}
				if (height == 0) {
					height = 50;
				}
				canvas.drawRect((10 + x), y, 10 + (mWidth + x), (y + height),
						ToolBox.getInstance().getSignPaint());
				Rect textRect = new Rect();
				ToolBox.getInstance()
						.getSignTextPaint()
						.getTextBounds(username, 0, username.length(), textRect);
				// The username is drawn starting at the box's horizontal middle, with its baseline
				// one text height below the box.
				canvas.drawText(username, 10 + (x + mWidth / 2), (y + height)
						+ textRect.height(), ToolBox.getInstance()
						.getSignTextPaint());

			}
			if ("img".equals(type)) {

				canvas.translate(x + 10, y);
				// With no bitmap and no media entry for id, the placeholder is drawn halfway down.
				// Otherwise the image is decoded lazily once and cached in imgBitmap.
				if (imgBitmap == null && !ToolBox.getInstance().getMedias().containsKey(id)) {
					float mY = height / 2;
					canvas.drawBitmap(defaultBitmap, 0, mY, null);

				} else {
					if(imgBitmap == null){
						imgBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(
								ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath(), DisplayUtil.getBitmapOptions()), width, height);
						
					}
					if(imgBitmap != null){
						canvas.drawBitmap(imgBitmap, 0, 0, null);
					}
				}
				// Hit area used by findMediaShape, in the same x/y space as the drawing.
				rect.set(x, y, width + x, height + y);
			} else if ("name".equals(type)) {

				// The name layout is built once, as wide as the measured bounds of the username.
				if (nameLayout == null) {
					TextPaint textPaint = new TextPaint();
					textPaint.setAntiAlias(true);
					textPaint.setTextSize(ToolBox.getInstance().getTextSize());
					textPaint.setColor(0xFF000000);
					Rect rect = new Rect();
					textPaint.getTextBounds(username, 0, username.length(), rect);
					nameLayout = new StaticLayout(username, textPaint,
							rect.width(), Layout.Alignment.ALIGN_NORMAL, 0.0F,
							ToolBox.getInstance().getTextSize(), false);
				
				}
				int dateWidth = nameLayout.getWidth();
				// Positions the image so that the image and the name before it end 20 px short of
				// the element's right edge.
				canvas.translate(x + getWidth() - 20 - dateWidth, y);
				
				if (imgBitmap == null && !ToolBox.getInstance().getMedias().containsKey(id)) {
					float mY = height / 2;
					canvas.drawBitmap(defaultBitmap, 0, mY, null);
				} else {
					if(imgBitmap == null){
						imgBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(
								ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath(), DisplayUtil.getBitmapOptions()), width, height);
					}
					if(imgBitmap != null){
						canvas.drawBitmap(imgBitmap, 0, 0, null);
					}
				}
				// Moves left by the name width plus a 10 px gap, so the name is drawn just before
				// the image.
				canvas.translate(-10 - dateWidth, 0);
				nameLayout.draw(canvas);
				rect.set(x, y, width + x + dateWidth+10, height + y);
			}  else if ("audio".equals(type)) {

				// Icons are offset 10 px to the right, and their hit area uses the icon's own
				// size.
				canvas.translate(x + 10, y);
				canvas.drawBitmap(imgBitmap, 0, 0, null);
				rect.set(x, y, imgBitmap.getWidth() + x, imgBitmap.getHeight() + y);
			} else if ("video".equals(type)) {

				canvas.translate(x + 10, y);
				canvas.drawBitmap(imgBitmap, 0, 0, null);
				rect.set(x, y, imgBitmap.getWidth() + x, imgBitmap.getHeight() + y);

			} else {
				// Strokes keep their own coordinates and are drawn at scale 1 after translating to
				// the element's position.
				canvas.translate(x, y);
				for (Shape line : lines) {

					line.draw(canvas, 1);
				}

			}
			// Restoring removes every translation made above, so later drawing on the canvas is
			// unaffected.
			canvas.restore();
		}
	}

	@Override
	public TrueFormShape.BaseForm copy() {
		SignDrawShape shape = new SignDrawShape();
		shape.width = width;
		shape.height = height;
		// The copy shares the same lines list and bitmaps. processId, userId and nodeId are not
		// carried over.
		shape.lines = lines;
		shape.id = id;
		shape.imgBitmap = imgBitmap;
		shape.defaultBitmap = defaultBitmap;
		shape.username = username;
		shape.setNowFlag(isNowFlag());
		shape.type = type;
		shape.historyFlag = historyFlag;
		return shape;
	}

	@Override
	public void toJSON(JsonGenerator g) throws Exception {
		// Only "draw", "img" and "name" write their real size; "sign", "audio" and "video" are
		// written as 80x80.
		g.writeStartObject();
		if("draw".equals(type) || "img".equals(type) || "name".equals(type)){
			g.writeNumberField("width", width);
			g.writeNumberField("height", height);
		}else{
			g.writeNumberField("width", 80);
			g.writeNumberField("height", 80);
		}
		g.writeStringField("type", type);
		// An element created in this session takes the current user and node from ToolBox when
		// these are empty, and keeps them in its fields.
		if(TextUtils.isEmpty(userId)&&isNowFlag()){
			userId = ToolBox.getInstance().getUserId();
		}
		if(TextUtils.isEmpty(nodeId)&&isNowFlag()){
			nodeId = ToolBox.getInstance().getNodeId();
		}
		g.writeStringField("userId", userId);
		g.writeStringField("username", username);
		if(!TextUtils.isEmpty(id)){
			g.writeStringField("id", id);
		}
		g.writeStringField("processId", processId);
		g.writeStringField("nodeId", nodeId);
		// Stroke data is written only for "draw" and "sign"; media kinds are identified by id
		// instead.
		if ("draw".equals(type) || "sign".equals(type)) {
			g.writeArrayFieldStart("data");
			if (lines != null) {
				for (Shape shape : lines) {
					shape.obj2Json(g);
				}
			}
			g.writeEndArray();
		}
		g.writeEndObject();
	}

	/**
	 * Returns the path passed at construction, then the registered media file for id, and
	 * otherwise an empty string.
	 */
	public String getFilePath() {
		if(!TextUtils.isEmpty(filepath)){
			return filepath;
		}
		return ToolBox.getInstance().getMedias().containsKey(id) ? ToolBox
				.getInstance().getMedias().get(id).getFile().getAbsolutePath()
				: "";
	}

	@Override
	public TrueFormShape.BaseForm findMediaShape(float x, float y) {
		// "name" elements are not counted as media here, and the test uses the rect from the most
		// recent draw.
		if(("img".equals(type) || "audio".equals(type) || "video".equals(type)) && rect.contains(x, y)){
			return this;
		}
		return null;
	}
	
	
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void reset() {
		if (lines != null) {
			for (Shape line : lines) {
				((SuperLine) line).resetPath();
			}
		}
	}
}
