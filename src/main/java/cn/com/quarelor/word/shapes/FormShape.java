/*
 * Parses a JSON page description into a tree of drawable elements (paragraphs, breaks, tables with
 * captions, rows and cells, styled words, single-line and multi-line input fields, spans), draws
 * it on an Android Canvas and serialises it back to JSON. Cells and paragraphs build their
 * children twice, once to measure widths with the shared TextPaint and once to place them. Drawing
 * runs on one shared field, cursorY, which draw(Canvas, float, RectF) resets to 0 and which rows,
 * breaks, captions and paragraphs push down as they draw. Cells shift it to center their content
 * and then shift it back. Input fields register by id in editMap and record their rectangle when
 * drawn, so containsEditRect finds them only after a draw; typing into a textarea can grow its
 * table row.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormShape extends Shape {
	/**
	 * Shared by every text-drawing element, which set size and color (words also bold and
	 * typeface) before measuring or drawing; whatever an element does not set carries over from
	 * the last one that used it.
	 */
	private TextPaint textPaint;
	private Paint borderPaint;
	/**
	 * Dashed 1-unit outline drawn around input fields only while showInputFlag is set.
	 */
	private Paint editPaint;
	public static final int TEXT_SIZE = 18;
	/**
	 * Vertical layout cursor shared by all elements; the three-argument draw resets it to 0 and
	 * each element reads it as its top edge.
	 */
	private int cursorY;
	/**
	 * Design width in form units from the JSON "width"; convertSize maps it to the screen width,
	 * and top-level paragraphs and tables lay out against it.
	 */
	private int BASE_SIZE;
	/**
	 * Horizontal margin that top-level tables add to their left edge through their alignment; draw
	 * also copies it into cursorX.
	 */
	private int distance;
	/**
	 * distance_vertical and tr_height are only read in the constructor and written back by
	 * obj2Json.
	 */
	private int distance_vertical;
	private String version;
	private int tr_height;
	private BaseForm[] forms;
	private int width;
	/**
	 * Scratch start x written by each PForm constructor for its first layout pass; the next
	 * paragraph overwrites it.
	 */
	private int leftX;
	private int topY;
	private int totalHeight;
	private static final int TEXT_PADING = 4;
	private boolean isChanged = false;
	private int cursorX;
	private int screenWidth;
	private float mScale = 1.0f;
	private boolean showInputFlag;
	/**
	 * Maps field id to input field; a later field with the same id replaces the earlier one, which
	 * keeps the map pointing at the fields from the second layout pass of cells and paragraphs.
	 */
	private Map<String, EditRect> editMap = new HashMap<String, EditRect>();
	private int baseTop;

	/**
	 * Returns where the cursor stopped after the latest draw, which for draw(Canvas, float, RectF)
	 * is the laid-out page height because that pass starts at 0.
	 */
	public int getTotalHeight() {
		return cursorY;
	}

	/**
	 * The outlines change only on the next draw; the changed flag tells the caller one is needed.
	 */
	public void setShowEditFlag(boolean showEditFlag) {
		this.showInputFlag = showEditFlag;
		setChanged(true);
	}

	public void setChanged(boolean changed) {
		isChanged = changed;
	}

	public boolean getChanged() {
		return isChanged;
	}

	/**
	 * Both size conversions return their argument unchanged, so design units are drawn as they are
	 * and scaling comes from the canvas matrix.
	 */
	private int convertSize(int size) {
		return size;
	}

	private int convertTextSize(int size) {
		return size;
	}

	private void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}

	private void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	/**
	 * Returns the number of the first space-separated token containing "px", e.g. "2px double
	 * #000" gives 2; no such token, a null style or a non-integer such as "1.5px" falls back to 1,
	 * so callers see 0 only for an explicit "0px".
	 */
	private int getPx(String style) {
		try {
			String[] strs = style.split(" ");
			for (String str : strs) {
				if (str.contains("px")) {
					return Integer.parseInt(str.replace("px", ""));
				}
			}
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * 初始化数据
	 * 
	 * @param obj
	 */
	public FormShape(JSONObject obj) {

		// Every header key and each entry's type are required; a JSON failure stops parsing there
		// and the catch keeps the entries built so far, leaving later slots null.
		try {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);

			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);

			editPaint = new Paint();
			editPaint.setStrokeWidth(1);
			editPaint.setColor(Color.BLACK);
			editPaint.setStyle(Paint.Style.STROKE);
			editPaint.setAntiAlias(true);
			editPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5,
					5 }, 1));

			baseTop = MyApplication.getPaddingTop();

			DisplayMetrics m = MyApplication.getDispalyMetrics();
			screenWidth = m.widthPixels;

			// Header values are read before the entries because PForm and TableForm use BASE_SIZE
			// and distance while they are built.
			BASE_SIZE = obj.getInt("width");
			distance = obj.getInt("distance");
			distance_vertical = obj.getInt("distance_vertical");
			tr_height = obj.getInt("tr_height");
			version = obj.getString("version");
			JSONArray pageArray = obj.getJSONArray("page");
			forms = new BaseForm[pageArray.length()];
			int len = pageArray.length();
			// Entries of any other type leave a null slot, which draw skips and getFormArray
			// leaves out.
			for (int i = 0; i < len; i++) {
				JSONObject pageObj = pageArray.getJSONObject(i);
				String type = pageObj.getString("type");
				if ("p".equals(type)) {
					forms[i] = new PForm(pageObj.getJSONObject("p"), null);
				} else if ("br".equals(type)) {
					forms[i] = new BrForm(pageObj.getInt("br"));
				} else if ("table".equals(type)) {
					// Top-level tables are placed within the page width from x 0, with distance
					// added by their alignment.
					forms[i] = new TableForm(pageObj.getJSONObject("table"),
							distance, BASE_SIZE, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Only when the failure came before allocation is an empty array put in, so the draw
			// loops always have an array to iterate.
			if (forms == null) {
				forms = new BaseForm[0];
			}
		}
	}

	/**
	 * Block of paragraphs and breaks above a table's rows; children lay out against its width, and
	 * after drawing them it moves the cursor by its declared height.
	 */
	private class Caption extends ABSForm {

		private int height;
		private int width;
		private ABSForm[] forms;

		public Caption(JSONObject data) throws JSONException {
			height = data.getInt("height");
			width = data.getInt("width");

			JSONArray valArray = data.getJSONArray("values");
			int len = valArray.length();
			// An empty values array leaves forms null; other entry types leave null slots; draw
			// skips both.
			if (len > 0) {
				forms = new ABSForm[len];
				for (int i = 0; i < len; i++) {
					JSONObject itemObj = valArray.getJSONObject(i);
					String type = itemObj.getString("type");

					if ("p".equals(type)) {
						// With this caption as parent the paragraph takes the caption's width,
						// centers its run inside it and leaves the height advance to the caption.
						forms[i] = new PForm(itemObj.getJSONObject("p"),
								Caption.this);
					} else if ("br".equals(type)) {
						forms[i] = new BrForm(itemObj.getInt("br"));
					}

				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			if (forms != null) {
				for (ABSForm form : forms) {
					if (form != null) {
						form.draw(canvas);
					}
				}
			}

			// Added after the children drew, so a BrForm child's height comes on top of it, while
			// paragraph children add only their padding.
			setCursorY(cursorY + height);
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public JSONObject obj2Json() throws JSONException {

			JSONObject obj = new JSONObject();

			obj.put("height", height);
			obj.put("width", width);
			obj.put("values", getFormArray(forms));

			return obj;
		}

	}

	/**
	 * 获取需要转换的数组
	 * 
	 * @return
	 * @throws JSONException
	 */
	public JSONArray getFormArray(BaseForm[] forms) throws JSONException {
		// Serialises each non-null element at the same index as in the input, so positions are
		// kept; a null input gives an empty JSON array.
		JSONArray jsonArray = new JSONArray();

		if (forms != null) {
			int len = forms.length;
			for (int i = 0; i < len; i++) {
				if (forms[i] != null) {
					jsonArray.put(i, forms[i].obj2Json());
				}
			}
		}

		return jsonArray;
	}

	/**
	 * Contract shared by all page elements: sizes in design units, drawing at the shared cursorY,
	 * and serialisation back to page JSON.
	 */
	private interface BaseForm {
		public void draw(Canvas canvas);

		public int getWidth();

		public int getHeight();

		public int getLeft();

		public int getTop();

		// 实际占用的高度和统计高度的差
		public int getOffHeight();

		public void setHeight(int height);

		public JSONObject obj2Json() throws JSONException;
	}

	/**
	 * Default zero sizes, zero offset and no-op draw and setHeight, so PForm and Caption, which do
	 * not override setHeight, ignore height requests.
	 */
	private abstract class ABSForm implements BaseForm {

		public void draw(Canvas canvas) {

		}

		public int getWidth() {
			return 0;
		}

		public int getHeight() {
			return 0;
		}

		public int getLeft() {
			return 0;
		}

		public int getTop() {
			return 0;
		}

		public int getOffHeight() {
			return 0;
		}

		public void setHeight(int height) {

		}

	}

	/**
	 * Vertical gap: draws nothing and moves the cursor down by its height.
	 */
	private class BrForm extends ABSForm {

		private int height;

		public BrForm(int height) {
			this.height = height;
		}

		public void draw(Canvas canvas) {
			setCursorY(cursorY + height);
		}

		public JSONObject obj2Json() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("type", "br");
			// Written as a string; getInt converts such numeric strings back on reload.
			obj.put("br", String.valueOf(height));
			return obj;
		}
	}

	/**
	 * Editable field returned by containsEditRect; getRect gives the area it covered at its last
	 * draw, in design units.
	 */
	public interface EditRect {

		public String getType();

		public void setText(String text);

		public String getText();

		public void setHeight(int height);

		public void setWidth(int width);

		public Rect getRect();
	}

	/**
	 * Multi-line input whose height follows its text: setText measures the wrapped text and pushes
	 * the height to the enclosing cell's row, and draw sizes the box from the cell's current
	 * height.
	 */
	private class TextareaForm extends ABSForm implements EditRect {

		private int height;
		private int width;
		private String text;
		private String id;
		private int left;
		private Rect rect;
		private BaseForm form;
		/**
		 * Declared height from the JSON; setHeight does not go below it.
		 */
		private int sourceHeight;
		private boolean firstFlag;
		/**
		 * Half the vertical space between parent and box, fixed on the first draw; it is 0 until
		 * then, so a setText before the first draw sizes the row without this margin.
		 */
		private int marginTop;

		public TextareaForm(JSONObject data, BaseForm form, int left)
				throws JSONException {
			this.form = form;
			width = data.getInt("width");
			sourceHeight = data.getInt("height");
			height = sourceHeight;
			id = data.getString("id");
			this.left = left;
			rect = new Rect();
			editMap.put(id, this);
		}

		public void draw(Canvas canvas) {
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(convertTextSize(TEXT_SIZE));

			if (!firstFlag) {
				// E.g. a 40-high cell around a 20-high box gives marginTop 10.
				marginTop = (form.getHeight() - getHeight()) / 2;
				firstFlag = true;
			}

			// In a cell the box fills the cell's current height less both margins, so with
			// marginTop 10 a cell grown to 60 gives a 40-high box; elsewhere getMaxHeight returns
			// height plus the margins and the height stays.
			height = getMaxHeight() - marginTop * 2;

			// Centered horizontally and vertically in the parent, measured from this element's
			// left and the current cursor.
			rect.set(left + (form.getWidth() - width) / 2, cursorY
					+ (form.getHeight() - height) / 2, left
					+ (form.getWidth() - width) / 2 + width, cursorY
					+ (form.getHeight() - height) / 2 + height);

			if (showInputFlag)
				canvas.drawRect(rect, editPaint);

			if (!TextUtils.isEmpty(text)) {
				// Wrapped to the box width and drawn from the box's top-left corner.
				StaticLayout layout = new StaticLayout(text, textPaint, width,
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				canvas.save();
				canvas.translate(rect.left, rect.top);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		public int getMaxHeight() {
			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;
				return tdForm.getHeight();
			} else {
				return height + marginTop * 2;
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * Only a different text marks the shape changed and re-measures; the height of the text
		 * wrapped at the box width with TEXT_SIZE goes to setHeight.
		 */
		public void setText(String text) {
			if (!text.equals(this.text)) {
				this.text = text;
				setChanged(true);

				// 设置高度
				textPaint.setTextSize(convertTextSize(TEXT_SIZE));
				StaticLayout layout = new StaticLayout(text, textPaint, width,
						Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				setHeight(layout.getHeight());
			}
		}

		public void setWidth(int width) {
		}

		/**
		 * Clamped to sourceHeight: a 12-high text in a 20-high box keeps 20, a 45-high text gives
		 * 45; in a cell hadMaxSet records whether the text set the height.
		 */
		public void setHeight(int mHeight) {
			boolean flag = false;
			if (mHeight >= sourceHeight) {
				height = mHeight;
				flag = true;
			} else if (mHeight < sourceHeight) {
				height = sourceHeight;
			}

			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;
				tdForm.hadMaxSet = flag;

				// The row height leaves out otherHeight, the part of a spanning cell lying in
				// later rows: height 45, marginTop 10 and otherHeight 0 ask for 65.
				int trHeight = height + marginTop * 2 - tdForm.otherHeight;
				tdForm.maxHeight = trHeight;

				// The cell hands this to its row, which ignores the value and takes the largest
				// maxHeight among its cells.
				form.setHeight(trHeight);
			} else {
				// PForm inherits the empty setHeight, so outside a cell only this box changes.
				form.setHeight(height + marginTop * 2);
			}
		}

		public Rect getRect() {
			return rect;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public String getType() {
			return "area";
		}

		/**
		 * Writes the current height, which setText may have grown past the declared one.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("type", "textarea");
			obj.put("height", height);
			obj.put("width", width);
			obj.put("id", id);
			return obj;
		}
	}

	/**
	 * Single-line input with centered text whose size does not change; it can sit on the last line
	 * of a preceding wrapped text by shifting right and up.
	 */
	private class TextForm extends ABSForm implements EditRect {

		private int height;
		private int width;

		private String text;
		private String id;
		private int left;
		private int offSetX;
		private int offSetY;
		private Rect rect;
		private BaseForm form;
		private boolean upFlag = false;

		public TextForm(JSONObject data, BaseForm form, int left, int offSetX,
				int offSetY) throws JSONException {
			this.offSetX = offSetX;
			this.offSetY = offSetY;
			this.form = form;
			width = data.getInt("width");
			height = data.getInt("height");
			id = data.getString("id");
			this.left = left;
			rect = new Rect();
			editMap.put(id, this);

			// Offsets apply only when the field fits beside them: a 60-wide field after a 100-wide
			// last line in a 200-wide cell moves right 100 and up one line; with zero offsets
			// upFlag is set but shifts nothing.
			if (width + offSetX < form.getWidth()) {
				this.left = left + offSetX;
				upFlag = true;
			}
		}

		/**
		 * Reports the upward shift used in draw, so TdForm can leave it out of the stacked height
		 * and undo it.
		 */
		public int getOffHeight() {
			return upFlag ? offSetY : 0;
		}

		public void draw(Canvas canvas) {

			// Applied to the shared cursor and not undone here; TdForm.draw adds totalOffsetHeight
			// back after its children.
			if (upFlag) {
				cursorY = cursorY - offSetY;
			}

			if (form instanceof TdForm) {
				TdForm tdForm = (TdForm) form;
				// When the parent holds more than one element the box is anchored at left and the
				// cursor; a lone field is centered in its parent.
				if (tdForm.forms != null && tdForm.forms.length > 1) {
					rect.set(left, cursorY, left + width, cursorY + height);
				} else {
					rect.set(left + (form.getWidth() - width) / 2, cursorY
							+ (form.getHeight() - height) / 2, left
							+ (form.getWidth() - width) / 2 + width, cursorY
							+ (form.getHeight() - height) / 2 + height);
				}
			} else if (form instanceof PForm) {
				PForm pForm = (PForm) form;
				if (pForm.forms != null && pForm.forms.length > 1) {
					rect.set(left, cursorY, left + width, cursorY + height);
				} else {
					rect.set(left + (form.getWidth() - width) / 2, cursorY
							+ (form.getHeight() - height) / 2, left
							+ (form.getWidth() - width) / 2 + width, cursorY
							+ (form.getHeight() - height) / 2 + height);
				}
			} else {
				rect.set(left + (form.getWidth() - width) / 2, cursorY
						+ (form.getHeight() - height) / 2, left
						+ (form.getWidth() - width) / 2 + width, cursorY
						+ (form.getHeight() - height) / 2 + height);
			}

			if (showInputFlag)
				canvas.drawRect(rect, editPaint);

			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(convertTextSize(TEXT_SIZE));

			if (!TextUtils.isEmpty(text)) {
				StaticLayout layout = new StaticLayout(text, textPaint, width,
						Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
				canvas.save();
				// The text is also centered vertically, e.g. a 30-high box with 20-high text
				// starts 5 lower.
				int y = rect.top + (height - layout.getHeight()) / 2;
				canvas.translate(rect.left, y);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * A different text marks the shape changed but keeps the box size; long text wraps in the
		 * fixed width.
		 */
		public void setText(String text) {
			if (!text.equals(this.text)) {
				this.text = text;
				setChanged(true);
			}
		}

		public Rect getRect() {
			return rect;
		}

		@Override
		public String getType() {
			return "text";
		}

		public String getText() {
			return text;
		}

		public void setWidth(int width) {
		}

		public void setHeight(int height) {
		}

		public JSONObject obj2Json() throws JSONException {

			JSONObject obj = new JSONObject();

			obj.put("type", "text");
			obj.put("height", height);
			obj.put("width", width);
			obj.put("id", id);
			return obj;
		}
	}

	/**
	 * Styled text wrapped to its parent's width; its x comes from the parent's layout pass and its
	 * y from valign unless the parent holds several elements.
	 */
	private class WordForm extends ABSForm {

		private JSONObject data;
		private BaseForm baseForm;
		private int left;
		private String text;

		private int textSize;
		private int bold;
		private String color16;
		private int color;
		private String valign;
		private String textAlign;

		private Layout.Alignment alignment;

		public WordForm(JSONObject data, BaseForm baseForm, int left)
				throws JSONException {
			// Kept and returned unchanged by obj2Json.
			this.data = data;
			this.baseForm = baseForm;
			this.left = left;

			text = data.getString("text");
			textSize = convertTextSize(data.getInt("font-size"));
			bold = data.getInt("bold");
			color16 = data.getString("color");

			try {
				// Unparseable colors fall back to black, as for table and cell borders.
				color = Color.parseColor(color16);
			} catch (Exception e) {
				color = Color.BLACK;
			}

			valign = data.getString("valign");

			if (data.has("text-align")) {
				textAlign = data.getString("text-align");
			} else {
				textAlign = "left";
			}

			// PForm assigns its forms array before building children, so forms is set here and the
			// choice rests on the parent: nested paragraphs get ALIGN_NORMAL, top-level ones
			// ALIGN_CENTER, and text-align is ignored.
			if (baseForm instanceof PForm) {
				PForm pForm = (PForm) baseForm;
				if (pForm.forms != null && pForm.fatherForm != null) {
					alignment = Layout.Alignment.ALIGN_NORMAL;
				} else {
					alignment = Layout.Alignment.ALIGN_CENTER;
				}

			} else {
				if (textAlign.equals("center")) {
					alignment = Layout.Alignment.ALIGN_CENTER;
				} else if (textAlign.equals("left")) {

					// In a cell, left text gets TEXT_PADING, but while the cell is not marked
					// oneLine (its first pass and multi-line pass) the two steps cancel to 0;
					// right alignment starts 4 to the left.
					if (baseForm instanceof TdForm) {
						TdForm tdForm = (TdForm) baseForm;
						if (!tdForm.oneLine) {
							myPadding -= TEXT_PADING;
						}
					}
					myPadding += TEXT_PADING;
					alignment = Layout.Alignment.ALIGN_NORMAL;
				} else if (textAlign.equals("right")) {
					alignment = Layout.Alignment.ALIGN_OPPOSITE;
					myPadding -= TEXT_PADING;
				}
			}
		}

		private StaticLayout layout;

		/**
		 * Ink width of the whole text on one unwrapped line; TdForm sums these to decide whether
		 * content fits on one line.
		 */
		public int getWidth() {

			textPaint.setTextSize(convertTextSize(textSize));
			Rect rect = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), rect);
			return rect.width();

		}

		/**
		 * Ink height of the text, used by TdForm as the upward shift of a field that follows it.
		 */
		public int getOneLineHeight() {
			textPaint.setTextSize(convertTextSize(textSize));
			Rect rect = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), rect);
			return rect.height();
		}

		/**
		 * Built once at the parent's width and cached; later paint or width changes do not rebuild
		 * it.
		 */
		public int getHeight() {
			textPaint.setTextSize(convertTextSize(textSize));
			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0, false);
			}
			return layout.getHeight();
		}

		private int myPadding;

		/**
		 * Style is set on the shared paint on every draw because other elements change it.
		 */
		public void draw(Canvas canvas) {

			if (bold == 1) {
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setFakeBoldText(false);
			}
			textPaint.setTypeface(MyApplication.getFontFace());

			textPaint.setColor(color);
			textPaint.setTextSize(convertTextSize(textSize));

			int x = left + myPadding;
			int y = cursorY;

			// hasTable is set here when the parent holds more than one element; the parent then
			// does the stacking and valign is skipped.
			boolean hasTable = false;

			if (baseForm instanceof TdForm) {
				TdForm tdForm = (TdForm) baseForm;
				if (tdForm.forms != null && tdForm.forms.length > 1) {
					hasTable = true;
				}
			} else if (baseForm instanceof PForm) {
				PForm pForm = (PForm) baseForm;
				if (pForm.forms != null && pForm.forms.length > 1) {
					hasTable = true;
				}
			}

			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0, false);
			}

			// In a 40-high parent a 20-high layout moves down 10 for middle and 20 for bottom; top
			// or any other value stays at the cursor.
			if (!hasTable) {
				if (valign.equals("middle")) {
					y += (baseForm.getHeight() - layout.getHeight()) / 2;
				} else if (valign.equals("top")) {
				} else if (valign.equals("bottom")) {
					y += baseForm.getHeight() - layout.getHeight();
				}
			}

			canvas.save();
			canvas.translate(x, y);
			layout.draw(canvas);
			canvas.restore();
		}

		/**
		 * Width of the last or first wrapped line: PForm advances by the first, TdForm centers by
		 * the first and places a following field after the last.
		 */
		public int getLastWidth(boolean isLast) {
			textPaint.setTextSize(convertTextSize(textSize));
			if (layout == null) {
				layout = new StaticLayout(text, textPaint,
						baseForm.getWidth(), alignment, 1.0f, 0, false);
			}

			if (isLast)
				return (int) layout.getLineWidth(layout.getLineCount() - 1);
			else {
				return (int) layout.getLineWidth(0);
			}
		}

		public JSONObject obj2Json() throws JSONException {
			return data;
		}

	}

	/**
	 * Table with optional caption, rows and outer borders; width and left edge are resolved before
	 * the rows, which read both.
	 */
	private class TableForm extends ABSForm {

		private String style;
		private Caption caption;
		private TrForm[] trForms;
		private int width;
		private int height;
		private int left;
		private String align;

		private int border;
		private String borderColor16;
		private int borderColor;

		private String leftBorder;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;

		public TableForm(JSONObject data, int distance, int outWidth, int left)
				throws JSONException {
			this.left = left;

			String mWidth = data.getString("width");

			if (mWidth.contains("%")) {
				// A percentage is taken of the outer width, e.g. "50%" of 600 gives 300; otherwise
				// an integer string is required.
				width = (int) (Float.parseFloat(mWidth.replace("%", "")) / 100 * outWidth);
			} else {
				width = Integer.parseInt(mWidth);
			}

			// obj2Json writes it as a number, which getString turns back into digits on reload.
			height = Integer.parseInt(data.getString("height"));
			if (!data.isNull("caption")) {
				caption = new Caption(data.getJSONObject("caption"));
			}

			if (!data.isNull("border")) {
				JSONObject borderObject = data.getJSONObject("border");

				// The sides are read together, so a border object with "left" needs all four.
				if (borderObject.has("left")) {
					leftBorder = borderObject.getString("left");
					topBorder = borderObject.getString("top");
					rightBorder = borderObject.getString("right");
					bottomBorder = borderObject.getString("bottom");
				}

				borderColor16 = borderObject.getString("color");
				try {
					borderColor = Color.parseColor(borderColor16);
				} catch (Exception e) {
					borderColor = Color.BLACK;
				}

				border = borderObject.getInt("border");
				style = borderObject.getString("style");
			}

			align = data.getString("align");
			// With outWidth 600, width 300 and distance 20 the left edge moves 170 for center, 20
			// for left, 320 for right; any other align adds nothing.
			if (align.equals("center")) {
				this.left += (outWidth - width) / 2 + distance;
			} else if (align.equals("left")) {

				this.left += distance;
			} else if (align.equals("right")) {
				this.left += distance + outWidth - width;
			}

			// Rows are built in order after trForms is assigned because each TrForm reads the row
			// before it from this array.
			JSONArray trArray = data.getJSONArray("values");
			trForms = new TrForm[trArray.length()];
			int len = trArray.length();
			for (int i = 0; i < len; i++) {
				trForms[i] = new TrForm(trArray.getJSONObject(i).getJSONObject(
						"tr"), TableForm.this, i);
			}
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public int getLeft() {
			return left;
		}

		public void draw(Canvas canvas) {
			// Kept so the borders span the caption and all rows, down to where the rows leave the
			// cursor.
			int top = cursorY;

			if (caption != null) {
				caption.draw(canvas);
			}

			for (TrForm form : trForms) {
				form.draw(canvas);
			}

			if (leftBorder != null && !leftBorder.contains("none")) {
				int border = getPx(leftBorder);
				if (border != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(border);
					canvas.drawLine(left, top, left, cursorY, borderPaint);

					if (leftBorder.contains("double")) {
						canvas.drawLine(left - 2, top, left - 2, cursorY,
								borderPaint);
					}
				}

			}

			if (topBorder != null && !topBorder.contains("none")) {
				int border = getPx(topBorder);
				if (border != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(border);
					canvas.drawLine(left, top - border, left + width, top
							- border, borderPaint);

					if (topBorder.contains("double")) {
						canvas.drawLine(left, top - 2, left + width, top - 2,
								borderPaint);
					}
				}

			}

			// Drawn a stroke width inside the right edge so it stays within the table width.
			if (rightBorder != null && !rightBorder.contains("none")) {
				int border = getPx(rightBorder);
				if (border != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(border);
					canvas.drawLine(left + width - border, top, left + width
							- border, cursorY, borderPaint);

					if (rightBorder.contains("double")) {
						canvas.drawLine(left + width - border - 2, top, left
								+ width - border - 2, cursorY, borderPaint);
					}
				}

			}

			// The bottom line sits a stroke width above where the rows ended.
			if (bottomBorder != null && !bottomBorder.contains("none")) {
				int border = getPx(bottomBorder);
				if (border != 0) {
					borderPaint.setColor(borderColor);
					borderPaint.setStrokeWidth(border);
					canvas.drawLine(left, cursorY - border, left + width,
							cursorY - border, borderPaint);

					if (bottomBorder.contains("double")) {
						canvas.drawLine(left, cursorY - border - 2, left
								+ width, cursorY - border - 2, borderPaint);
					}
				}

			}

		}

		/**
		 * Percent widths are written as the resolved width, and the result is wrapped as a typed
		 * table entry like those the constructor reads.
		 */
		public JSONObject obj2Json() throws JSONException {

			JSONObject obj = new JSONObject();
			obj.put("id", "table");
			obj.put("width", width);
			obj.put("height", height);
			obj.put("align", align);
			if (caption != null) {
				obj.put("caption", caption.obj2Json());
			}

			obj.put("values", getFormArray(trForms));

			// Set only when a border object was read, so tables without one write no border.
			if (borderColor16 != null) {
				JSONObject borderObj = new JSONObject();
				borderObj.put("left", leftBorder);
				borderObj.put("top", topBorder);
				borderObj.put("right", rightBorder);
				borderObj.put("bottom", bottomBorder);
				borderObj.put("border", border);
				borderObj.put("style", style);
				borderObj.put("color", borderColor16);
				obj.put("border", borderObj);
			}

			JSONObject tableObj = new JSONObject();
			tableObj.put("table", obj);
			tableObj.put("type", "table");

			return tableObj;
		}
	}

	/**
	 * Row of cells; it moves the cursor by its height after the cells draw and takes rowspan into
	 * account by placing cells beside earlier cells that span into it.
	 */
	private class TrForm extends ABSForm {

		private int left;
		private int height;

		private TdForm[] tdForms;
		private TrForm lastForm;
		private int rowIndex;
		private TableForm tableForm;
		/**
		 * Largest rowspan among the cells, at least 1; later rows count it down in rowSub.
		 */
		private int rowSpan;

		/**
		 * Its own span if above 1, else the previous row's, recursing to the first row, which
		 * gives 1.
		 */
		public int getRowSpan() {
			if (rowSpan > 1)
				return rowSpan;
			else if (lastForm != null) {
				return lastForm.getRowSpan();
			} else {
				return 1;
			}
		}

		/**
		 * Finds the nearest earlier row that still has spanning cells; each of them grows by this
		 * row's height and loses a remaining row, and the other cells' left edges go into map
		 * under 0, 1, 2 for this row.
		 */
		public void rowSub(Map<Integer, Integer> map, int mHeight) {
			if (lastForm != null && getRowSpan() > 1) {
				// 遍历子节点
				TdForm[] td = lastForm.tdForms;

				int tempIndex = 0;
				boolean hadForm = false;
				for (int i = 0; i < td.length; i++) {
					if (td[i].rowspan > 1) {
						hadForm = true;
						td[i].otherHeight += mHeight;
						td[i].rowspan--;
					} else {
						map.put(tempIndex, td[i].left);
						tempIndex++;
					}
				}

				// If that row had no spanning cell the search goes one row further up; otherwise
				// its span count drops by one.
				if (hadForm) {
					lastForm.rowSpan--;
				} else {
					lastForm.rowSub(map, mHeight);
				}
			}
		}

		public TrForm(JSONObject data, TableForm tableForm, int rowIndex)
				throws JSONException {
			left = tableForm.getLeft();

			this.rowIndex = rowIndex;
			this.tableForm = tableForm;
			height = data.getInt("height");

			Map<Integer, Integer> map = null;
			if (rowIndex != 0) {
				lastForm = tableForm.trForms[rowIndex - 1];
				if (getRowSpan() > 1) {
					map = new HashMap<Integer, Integer>();
					rowSub(map, height);
				}
			}

			JSONArray tdArray = data.getJSONArray("values");
			tdForms = new TdForm[tdArray.length()];

			int max = 1;
			int len = tdForms.length;
			for (int i = 0; i < len; i++) {

				// E.g. previous cells A (rowspan 2, left 0) and B (left 100): A grows by this
				// row's height, map holds {0: 100}, so this row's first cell starts at 100, under
				// B.
				if (map != null && map.containsKey(i)) {
					left = map.get(i);
				}

				tdForms[i] = new TdForm(tdArray.getJSONObject(i).getJSONObject(
						"td"), this, left);

				if (tdForms[i].rowspan > max) {
					max = tdForms[i].rowspan;
				}

				// Cells without a map entry start right after the previous cell.
				left += tdForms[i].width;

			}

			rowSpan = max;

			if (map != null) {
				map.clear();
			}
		}

		/**
		 * The argument is ignored: the height becomes the largest maxHeight among the cells, and
		 * the span pass repeats with it.
		 */
		public void setHeight(int height) {

			int maxHeight = 0;
			for (TdForm tdForm : tdForms) {
				if (maxHeight < tdForm.maxHeight) {
					maxHeight = tdForm.maxHeight;
				}
			}
			this.height = maxHeight;

			Map<Integer, Integer> map = null;
			if (rowIndex != 0) {
				lastForm = tableForm.trForms[rowIndex - 1];
				if (getRowSpan() > 1) {
					map = new HashMap<Integer, Integer>();
					rowSub(map, height);
				}
			}

			int max = 1;
			int len = tdForms.length;
			for (int i = 0; i < len; i++) {

				if (map != null && map.containsKey(i)) {
					left = map.get(i);
				}

				if (tdForms[i].rowspan > max) {
					max = tdForms[i].rowspan;
				}

				left += tdForms[i].width;

			}

			rowSpan = max;

			if (map != null) {
				map.clear();
			}
		}

		/**
		 * All cells start from the row's cursor, then the row moves it down by its height.
		 */
		public void draw(Canvas canvas) {
			for (TdForm form : tdForms) {
				form.draw(canvas);
			}

			setCursorY(cursorY + height);
		}

		public int getHeight() {
			return height;
		}

		public JSONObject obj2Json() throws JSONException {
			JSONObject obj = new JSONObject();

			JSONObject trObj = new JSONObject();
			trObj.put("height", height);
			trObj.put("values", getFormArray(tdForms));

			obj.put("tr", trObj);

			return obj;
		}
	}

	/**
	 * Table cell that builds its elements twice, draws its border and centers its content
	 * vertically by moving the shared cursor and moving it back.
	 */
	private class TdForm extends ABSForm {

		private int colspan;
		private int rowspan;
		private int width;
		private String borderColor16;
		private int borderColor;
		private int borderWidth;
		private int left;
		private String style;
		private BaseForm[] forms;
		private TrForm trForm;
		private boolean oneLine;

		private String leftBorder;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;

		/**
		 * Declared rowspan kept for obj2Json, since rowspan is counted down by later rows.
		 */
		private int sourceRowspan;

		/**
		 * Set for a nested table built in the second pass; draw then stacks children and takes
		 * back the table's own cursor advance.
		 */
		private boolean hasTable;

		// 多出的高度
		private int otherHeight;
		// 最大高度
		private int maxHeight;

		private boolean hadMaxSet;

		private int getColspan() {
			return colspan;
		}

		private int getRowspan() {
			return rowspan;
		}

		public TdForm(JSONObject data, TrForm trForm, int left)
				throws JSONException {

			this.trForm = trForm;
			this.left = left;

			if (!data.isNull("colspan")) {
				colspan = data.getInt("colspan");
			}

			if (!data.isNull("rowspan")) {
				sourceRowspan = data.getInt("rowspan");
				rowspan = sourceRowspan;
			}

			String mWidth = data.getString("width");

			if (mWidth.contains("%")) {
				// A percentage is of the table width; the row's tableForm is set before cells are
				// built.
				width = (int) (Float.parseFloat(mWidth.replace("%", "")) / 100 * trForm.tableForm
						.getWidth());
			} else {
				width = Integer.parseInt(mWidth);
			}

			JSONObject border = data.getJSONObject("border");

			borderColor16 = border.getString("color");

			try {
				borderColor = Color.parseColor(borderColor16);
			} catch (Exception e) {
				borderColor = Color.BLACK;
			}

			borderWidth = border.getInt("border");

			if (!border.isNull("style")) {
				style = border.getString("style");
			}

			if (!border.isNull("left")) {
				leftBorder = border.getString("left");
				topBorder = border.getString("top");
				rightBorder = border.getString("right");
				bottomBorder = border.getString("bottom");
			}

			JSONArray array = data.getJSONArray("values");

			// First pass builds each element at the cell's left and sums their unwrapped widths.
			if (array.length() != 0) {
				forms = new BaseForm[array.length()];

				int totalWidth = 0;
				WordForm wordForm = null;
				// 先进行一次遍历获取总长度
				for (int i = 0; i < array.length(); i++) {
					JSONObject textObj = array.getJSONObject(i);

					if ("words".equals(textObj.getString("type"))) {
						wordForm = new WordForm(textObj, TdForm.this, left);

						forms[i] = wordForm;

						totalWidth += forms[i].getWidth();
					} else if ("textarea".equals(textObj.getString("type"))) {
						forms[i] = new TextareaForm(textObj, TdForm.this, left);
						totalWidth += forms[i].getWidth();
					} else if ("text".equals(textObj.getString("type"))) {
						forms[i] = new TextForm(textObj, TdForm.this, left, 0,
								0);
						totalWidth += forms[i].getWidth();
					} else if ("table".equals(textObj.getString("type"))) {
						forms[i] = new TableForm(textObj.getJSONObject("table"),
								0, width, left);
						totalWidth += forms[i].getWidth();
					} else if ("span".equals(textObj.getString("type"))) {
						forms[i] = new SpanForm(textObj, left);
						totalWidth += forms[i].getWidth();
					}
				}

				// If all fit, they are rebuilt side by side: words 80 wide and a 60-wide field
				// start at left and left+80; tables and spans still start at the cell's left.
				if (totalWidth <= getWidth()) {
					oneLine = true;
					int tempLeft = left;
					for (int i = 0; i < array.length(); i++) {
						JSONObject textObj = array.getJSONObject(i);

						if ("words".equals(textObj.getString("type"))) {
							WordForm wordForm1 = new WordForm(textObj,
									TdForm.this, tempLeft);
							forms[i] = wordForm1;
							tempLeft += forms[i].getWidth();
						} else if ("textarea".equals(textObj.getString("type"))) {
							forms[i] = new TextareaForm(textObj, TdForm.this,
									tempLeft);
							tempLeft += forms[i].getWidth();
						} else if ("text".equals(textObj.getString("type"))) {
							forms[i] = new TextForm(textObj, TdForm.this,
									tempLeft, 0, 0);
							tempLeft += forms[i].getWidth();
						} else if ("table".equals(textObj.getString("type"))) {
							hasTable = true;
							forms[i] = new TableForm(
									textObj.getJSONObject("table"), 0, width,
									left);
							tempLeft += forms[i].getWidth();
						} else if ("span".equals(textObj.getString("type"))) {
							forms[i] = new SpanForm(textObj, left);
							tempLeft += forms[i].getWidth();
						} else {
							System.out.println("---------------");
						}
					}
				} else {
					// Otherwise elements are stacked; offsetX carries on, so a word after a text
					// field starts at that field's offset.
					int offsetX = 0;
					for (int i = 0; i < array.length(); i++) {
						JSONObject textObj = array.getJSONObject(i);

						if ("words".equals(textObj.getString("type"))) {
							wordForm = new WordForm(textObj, TdForm.this,
									left + offsetX);
							forms[i] = wordForm;

						} else if ("textarea".equals(textObj.getString("type"))) {
							forms[i] = new TextareaForm(textObj, TdForm.this,
									left);
						} else if ("text".equals(textObj.getString("type"))) {
							if (wordForm != null) {
								int lastWidth = wordForm.getLastWidth(true);
								offsetX = (getWidth() - wordForm
										.getLastWidth(false)) / 2;
								wordForm.left = wordForm.left + offsetX;
								forms[i] = new TextForm(textObj, TdForm.this,
										left + offsetX, lastWidth, wordForm
												.getOneLineHeight());
							} else {
								forms[i] = new TextForm(textObj, TdForm.this,
										left, 0, 0);
							}
						} else if ("table".equals(textObj.getString("type"))) {
							hasTable = true;
							forms[i] = new TableForm(
									textObj.getJSONObject("table"), 0, width,
									left);
						} else if ("span".equals(textObj.getString("type"))) {
							forms[i] = new SpanForm(textObj, left);
						} else {
							System.out.println("---------------");
						}

					}
				}
			}
		}

		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			// The row height plus the height of later rows this cell spans.
			return trForm.getHeight() + otherHeight;
		}

		public void setHeight(int height) {
			trForm.setHeight(height);
		}

		public void draw(Canvas canvas) {

			int height = getHeight();
			if (leftBorder == null) {
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(borderColor);
				borderPaint.setStyle(Paint.Style.STROKE);
				if (this.borderWidth != 0) {
					if (!TextUtils.isEmpty(style)) {
						if (style.split(" ").length > 2
								&& style.endsWith("double")) {
							canvas.drawLine(left, cursorY + height - 2, left
									+ width, cursorY + height - 2, borderPaint);
							canvas.drawLine(left, cursorY + height, left
									+ width, cursorY + height, borderPaint);
						} else if ("solid".equals(style)) {
							canvas.drawRect(left, cursorY, left + width,
									cursorY + height, borderPaint);
						}
					} else {
						canvas.drawRect(left, cursorY, left + width, cursorY
								+ height, borderPaint);
					}
				}
			} else {
				if (leftBorder != null && !leftBorder.contains("none")) {
					int border = getPx(leftBorder);
					if (border != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(border);
						// Left and right lines are inset half a stroke to stay inside the cell;
						// top and bottom are offset a full stroke.
						canvas.drawLine(left - border / 2f, cursorY, left
								- border / 2f, cursorY + height, borderPaint);

						if (leftBorder.contains("double")) {
							canvas.drawLine(left - border / 2f - 2, cursorY,
									left - border / 2f - 2, cursorY + height,
									borderPaint);
						}
					}
				}

				if (topBorder != null && !topBorder.contains("none")) {
					int border = getPx(topBorder);
					if (border != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(border);
						canvas.drawLine(left, cursorY - border, left + width,
								cursorY - border, borderPaint);
						if (topBorder.contains("double")) {
							canvas.drawLine(left, cursorY - 2, left + width,
									cursorY - 2, borderPaint);
						}
					}
				}

				if (rightBorder != null && !rightBorder.contains("none")) {
					int border = getPx(rightBorder);
					if (border != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(border);
						canvas.drawLine(left + width - border / 2f, cursorY,
								left + width - border / 2f, cursorY + height,
								borderPaint);
						if (rightBorder.contains("double")) {
							canvas.drawLine(left + width - border / 2f - 2,
									cursorY, left + width - border / 2f - 2,
									cursorY + height, borderPaint);
						}
					}
				}

				if (bottomBorder != null && !bottomBorder.contains("none")) {
					int border = getPx(bottomBorder);
					if (border != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(border);
						canvas.drawLine(left, cursorY + height - border, left
								+ width, cursorY + height - border, borderPaint);
						if (bottomBorder.contains("double")) {
							canvas.drawLine(left, cursorY + height - border - 2,
									left + width, cursorY + height - border - 2,
									borderPaint);
						}
					}
				}

			}

			if (forms != null) {
				int len = forms.length;
				int countHeight = 0;
				int totalHeight = 0;
				int totalOffsetHeight = 0;

				// Multi-line cells add heights, less otherHeight each and less fields' upward
				// offsets; oneLine cells count only the tallest element.
				for (BaseForm form : forms) {
					if (form != null && !oneLine) {
						totalHeight += (form.getHeight() - otherHeight);
						totalOffsetHeight += form.getOffHeight();
					} else if (oneLine) {
						if (form != null && form.getHeight() > totalHeight)
							totalHeight = form.getHeight();
					}

				}

				// Content is centered by moving down half the spare height: a 60-high cell with
				// two stacked 20-high words moves 10; a single element without a table is not
				// shifted and centers itself.
				if (hasTable) {
					setCursorY(cursorY + (getHeight() - totalHeight) / 2);
					countHeight = (getHeight() - totalHeight) / 2;
				} else if (len > 1) {
					totalHeight -= totalOffsetHeight;
					setCursorY(cursorY + (getHeight() - totalHeight) / 2);
					countHeight = (getHeight() - totalHeight) / 2;
				}

				int lastHeight = 0;
				int countTableHeight = 0;

				for (BaseForm form : forms) {
					if (form != null) {

						// Tables, and in a multi-line cell every element, go below the previous
						// one; oneLine elements share one y. countHeight records every downward
						// move.
						if (form instanceof TableForm) {
							setCursorY(cursorY + lastHeight);
							countHeight += lastHeight;

							countTableHeight += form.getHeight();
						} else {
							if (len > 1 && !oneLine) {
								setCursorY(cursorY + lastHeight);
								countHeight += lastHeight;
							}
						}

						form.draw(canvas);

						lastHeight = form.getHeight();
					}
				}

				// Moves back by all shifts and re-adds the upward offsets, so in the example 10 +
				// 20 returns the cursor to the cell's top for the next cell.
				setCursorY(cursorY - countHeight + totalOffsetHeight);

				// Nested tables advanced the cursor by their own rows, so their declared heights
				// are taken back too.
				if (hasTable) {
					setCursorY(cursorY - countTableHeight);
				}

			}

		}

		/**
		 * Writes the declared rowspan, so reloading rebuilds the same spans.
		 */
		public JSONObject obj2Json() throws JSONException {
			JSONObject obj = new JSONObject();

			JSONObject tdObj = new JSONObject();

			tdObj.put("type", "td");
			if (colspan != 0) {
				tdObj.put("colspan", colspan);
			}
			if (sourceRowspan != 0) {
				tdObj.put("rowspan", sourceRowspan);
			}
			tdObj.put("width", width);

			JSONObject borderObj = new JSONObject();
			borderObj.put("border", borderWidth);
			borderObj.put("color", borderColor16);
			borderObj.put("style", style);

			if (leftBorder != null) {
				borderObj.put("left", leftBorder);
				borderObj.put("top", topBorder);
				borderObj.put("right", rightBorder);
				borderObj.put("bottom", bottomBorder);
			}

			tdObj.put("border", borderObj);
			tdObj.put("values", getFormArray(forms));

			obj.put("td", tdObj);
			return obj;
		}

	}

	/**
	 * Paragraph of words and fields in one horizontal run; top-level it starts at x 0 and moves
	 * the cursor by its height, inside a caption it is centered and leaves the advance to the
	 * caption.
	 */
	private class PForm extends ABSForm {
		private int height;

		private String textAlign;
		private String valign;
		private String text;
		private int bold;
		private int color;

		private BaseForm[] forms;
		private BaseForm fatherForm;
		private int padding;
		private int textSize;

		public PForm(JSONObject data, BaseForm fatherForm) throws JSONException {
			this.fatherForm = fatherForm;

			height = data.getInt("height");

			// Optional; added to the cursor before the children draw.
			if (!data.isNull("padding-top")) {
				padding = data.getInt("padding-top");
			}

			if (!data.isNull("values")) {
				JSONArray array = data.getJSONArray("values");
				if (array.length() != 0) {

					// A nested paragraph starts where its parent's width sits centered on the
					// page, e.g. a 400-wide caption on a 600 page starts at 100.
					if (fatherForm == null) {
						leftX = 0;
					} else {
						leftX = (BASE_SIZE - getWidth()) / 2;
					}

					forms = new BaseForm[array.length()];

					int tempLeftx = leftX;

					// First pass measures the run; words advance by their first wrapped line.
					for (int i = 0; i < array.length(); i++) {
						JSONObject textObj = array.getJSONObject(i);

						if ("words".equals(textObj.getString("type"))) {
							WordForm wordForm = new WordForm(textObj,
									PForm.this, tempLeftx);

							forms[i] = wordForm;
							tempLeftx += wordForm.getLastWidth(false);
						} else if ("textarea".equals(textObj.getString("type"))) {
							forms[i] = new TextareaForm(textObj, PForm.this,
									tempLeftx);
							tempLeftx += forms[i].getWidth();
						} else if ("text".equals(textObj.getString("type"))) {
							forms[i] = new TextForm(textObj, PForm.this,
									tempLeftx, 0, 0);
							tempLeftx += forms[i].getWidth();
						}
					}

					// Centers a nested run: start 100, parent width 400 and a run 200 wide give a
					// second-pass start of 200; top-level runs start at 0.
					if (fatherForm != null) {
						tempLeftx = tempLeftx - leftX;
						tempLeftx = leftX + (getWidth() - tempLeftx) / 2;
					} else {
						tempLeftx = 0;
					}

					// The second pass replaces the first pass's elements, and its fields replace
					// their editMap entries.
					for (int i = 0; i < array.length(); i++) {
						JSONObject textObj = array.getJSONObject(i);

						if ("words".equals(textObj.getString("type"))) {
							WordForm wordForm = new WordForm(textObj,
									PForm.this, tempLeftx);

							forms[i] = wordForm;
							tempLeftx += wordForm.getLastWidth(false);
						} else if ("textarea".equals(textObj.getString("type"))) {
							forms[i] = new TextareaForm(textObj, PForm.this,
									tempLeftx);
							tempLeftx += forms[i].getWidth();
						} else if ("text".equals(textObj.getString("type"))) {
							forms[i] = new TextForm(textObj, PForm.this,
									tempLeftx, 0, 0);
							tempLeftx += forms[i].getWidth();
						}
					}
				}
			}
		}

		public int getWidth() {
			return fatherForm == null ? BASE_SIZE : fatherForm.getWidth();
		}

		public int getHeight() {
			return height;
		}

		/**
		 * Children draw at the same cursor after the padding, each at its own left.
		 */
		public void draw(Canvas canvas) {

			setCursorY(cursorY + padding);

			if (forms != null) {

				for (BaseForm form : forms) {
					if (form != null) {
						form.draw(canvas);
					}
				}
			}

			if (fatherForm == null) {
				setCursorY(cursorY + height);
			}
		}

		@Override
		public JSONObject obj2Json() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put("type", "p");

			JSONObject pObj = new JSONObject();
			pObj.put("height", height);
			pObj.put("padding-top", padding);
			pObj.put("id", "");

			pObj.put("values", getFormArray(forms));

			obj.put("p", pObj);
			return obj;
		}
	}

	/**
	 * Placeholder whose size counts in width sums and cell stacking; draws nothing and writes its
	 * source JSON back.
	 */
	private class SpanForm extends ABSForm {
		private JSONObject obj;
		private int height;
		private int width;
		private int left;

		public SpanForm(JSONObject obj, int left) throws JSONException {
			this.left = left;
			this.obj = obj;
			height = obj.getInt("height");
			width = obj.getInt("width");
		}

		public void draw(Canvas canvas) {
		}

		public JSONObject obj2Json() throws JSONException {
			return obj;
		}

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

	}

	private void showFormEdit() {
	}

	/**
	 * Draws from the cursor's current value without reset, translation or scaling; scale is not
	 * used.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}
	}

	/**
	 * Screen pixels per design unit times the scale: scale 1, BASE_SIZE 600 and a 1080-wide screen
	 * give 1.8.
	 */
	public float convertSize(float scale) {
		return scale / BASE_SIZE * screenWidth;
	}

	/**
	 * Inverse for a coordinate: in that example a screen x of 540 maps to 300 design units.
	 */
	public float rConvertSize(float scale) {
		return scale * BASE_SIZE / screenWidth;
	}

	/**
	 * Maps the design width to the screen, offsets by the visible rectangle and lays out from
	 * cursorY 0, so field rectangles are recorded in design units.
	 */
	@Override
	public void draw(Canvas canvas, float scale, RectF rectF) {
		mScale = convertSize(scale);

		setCursorX(distance);
		setCursorY(0);

		canvas.save();
		// Translating before scaling keeps rectF in screen pixels.
		canvas.translate(-rectF.left, -rectF.top);
		canvas.scale(mScale, mScale);

		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}
		canvas.restore();

		// Cleared after a full pass, so later edits set it again.
		setChanged(false);
	}

	/**
	 * Draws like the two-argument draw, without resetting the cursor, and returns false.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF rectF) {
		for (BaseForm form : forms) {
			if (form != null) {
				form.draw(canvas);
			}
		}
		return false;
	}

	@Override
	public void moveTo(float relativeX, float relativeY) {

	}

	@Override
	public void scaleTo(float scale, RectF rect) {

	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {

	}

	@Override
	public void json2Obj() {

	}

	/**
	 * Writes the header values and the page entries; null entries are left out.
	 */
	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("version", version);
		jsonObject.put("width", BASE_SIZE);
		jsonObject.put("distance", distance);
		jsonObject.put("distance_vertical", distance_vertical);
		jsonObject.put("tr_height", tr_height);
		jsonObject.put("page", getFormArray(forms));

		return jsonObject;
	}

	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		return false;
	}

	/**
	 * The point is divided only by the screen-to-design ratio, without the draw scale or rectF
	 * offset; the first field in HashMap order whose last rectangle contains it is returned, else
	 * null.
	 */
	public EditRect containsEditRect(float x, float y) {
		int mx = (int) rConvertSize(x);
		int my = (int) rConvertSize(y);

		EditRect rect = null;

		Iterator<EditRect> iterator = editMap.values().iterator();

		while (iterator.hasNext()) {
			rect = iterator.next();

			// Fields not yet drawn have an empty Rect, which contains no point.
			if (rect.getRect().contains(mx, my)) {
				return rect;
			}
		}
		return null;
	}

	@Override
	public void transformScreen(float originScale, float targetScale) {

	}
}
