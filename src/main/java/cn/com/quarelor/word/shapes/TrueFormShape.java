/*
 * Builds an interactive form document from JSON and draws it. The constructor first loads value
 * data into formMap and signature data into signMap, both keyed by field id. It then parses the
 * "page" array into a tree of BaseForm nodes under parentForm: paragraphs, line breaks and tables,
 * where tables hold rows, rows hold cells and cells hold widgets. Widgets that accept input
 * register themselves in editMap while they are built, so the sign data must be read before the
 * pages are parsed. measure() stores each node's left/top offset relative to its parent, and
 * drawing recovers absolute positions by summing the offsets of ancestors. Edits arrive through
 * the EditRect methods, update both the tree and the map entries, then re-run layout, and the
 * obj2Json methods stream the maps back out through a Jackson JsonGenerator.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Shape whose gesture hooks (moving, scaling, point tests) do nothing. It only draws the form
 * tree and exposes hit-testing and editing through EditRect lookups. Layout works in form units
 * across a width of BASE_SIZE, and convertSize/rConvertSize map those units to and from screen
 * pixels.
 */
public class TrueFormShape extends Shape {

    /**
     * Root of the layout tree; its children are the top-level page items. It stays null when the
     * no-argument constructor is used or when parsing fails before the root is created, which is
     * why every draw path checks it.
     */
    private BaseForm parentForm;
    private TextPaint textPaint;
    /**
     * Form width in design units, read from the "width" key. convertSize divides by it and
     * rConvertSize multiplies by it, so every screen/form conversion depends on it.
     */
    private int BASE_SIZE;
    /**
     * Set by setShowEditFlag and cleared after each area draw, so a caller can tell whether a
     * redraw is pending.
     */
    private boolean isChanged;
    /**
     * Scale factor computed by the last call to draw(Canvas, float, RectF). The other draw
     * overloads reuse it instead of their own scale argument.
     */
    private float mScale = 1;
    private int screenWidth;
    private int baseTop;
    /**
     * When true, each writable widget outlines its edit rectangle with the dashed editPaint during
     * draw.
     */
    private boolean showInputFlag;
    private int tr_height;
    private int distance_vertical;
    private Paint editPaint;
    private Paint borderPaint;
    /**
     * Horizontal inset, in form units, applied to signature text when drawn. TextForm also
     * subtracts it from its layout width.
     */
    public static final int SIGN_SPAN = 10;
    private boolean isKeyboard;
    private int distance;
    /**
     * Field id to ValueForm, holding the current value and metadata of each input. Widgets read
     * their initial value from here, and their setText methods write back into it.
     */
    private Map<String, BaseForm> formMap;
    /**
     * Field id to the widget or cell that can be edited. Widgets and sign cells fill it during
     * construction, and containsEditRect hit-tests against it.
     */
    private Map<String, EditRect> editMap;
    /**
     * Field id to the ValuesForm list of signature items (words and drawn shapes) for a sign cell.
     * TdForm keeps its own child list in step with this list.
     */
    private Map<String, BaseForm> signMap;
    /**
     * Rows copied by TdForm.measure when content overflows a merged cell. The next
     * TableForm.measure to finish splices them in at insertIndex, clears this field and re-runs
     * the layout.
     */
    private List<BaseForm> tempAudoForm;
    private int insertIndex;
    private String version;
    /**
     * Fixed text size used by the select, radio and checkbox widgets instead of the size from
     * ToolBox.
     */
    public final static int TEXT_SIZE = 20;
    /**
     * Height in form units reserved above the time text for the image of a sign-type 3 word.
     */
    public final static int IMG_HEIGHT = 50;

    public TrueFormShape() {
    }

    /**
     * Returns the widest measured width among the non-empty strings, truncated to int. The result
     * is 0 when the array is empty or every entry is empty, and the select and radio widgets skip
     * drawing entirely when their width is 0.
     */
    private int maxWidth(String[] strs, TextPaint paint) {
        int max = 0;
        for (String str : strs) {
            if (!TextUtils.isEmpty(str)) {
                int tmp = (int) paint.measureText(str);
                if (tmp > max) {
                    max = tmp;
                }
            }
        }
        return max;
    }

    private String getFormType(JSONObject obj) throws JSONException {
        String type = obj.getString("type");
        return type;
    }

    /**
     * Returns the first space-separated token that contains "px", with "px" removed and parsed as
     * an int. For example, "2px solid #000" gives 2. The result is 1 when no token matches or
     * parsing throws, so "thin solid" gives 1, and so does "1.5px" because it fails
     * Integer.parseInt.
     */
    private int getPx(String style) {
        try {
            String[] styles = style.split(" ");
            for (String s : styles) {
                if (s.contains("px")) {
                    return Integer.parseInt(s.replace("px", ""));
                }
            }
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Builds a "words" object with the keys WordForm reads. The sign number becomes
     * WordForm.signType, and the font size comes from ToolBox. Some callers pass a name or file id
     * as the color argument; WordForm then fails to parse it as a color and falls back to black.
     */
    private JSONObject getSignJSON(String text, int sign, String color) throws JSONException {
        JSONObject signObject = new JSONObject();
        signObject.put("type", "words");
        signObject.put("text", text);
        signObject.put("sign", sign);
        signObject.put("color", color);
        signObject.put("font-size", ToolBox.getInstance().getTextSize());
        signObject.put("bold", 0);
        signObject.put("valign", "middle");
        signObject.put("text-align", "left");
        return signObject;
    }

    /**
     * Same object as the overload above, with an extra "time" entry that WordForm keeps as its
     * time text.
     */
    private JSONObject getSignJSON(String text, int sign, String time, String color) throws JSONException {
        JSONObject signObject = new JSONObject();
        signObject.put("type", "words");
        signObject.put("text", text);
        signObject.put("sign", sign);
        signObject.put("color", color);
        signObject.put("font-size", ToolBox.getInstance().getTextSize());
        signObject.put("bold", 0);
        signObject.put("valign", "middle");
        signObject.put("text-align", "left");
        signObject.put("time", time);

        return signObject;
    }

    /**
     * Every edit ends here. The reset must come first because TableForm and TrForm add to their
     * children's existing top/left values during measure; without zeroing them, each pass would
     * push offsets further down and to the right.
     */
    private void resetMeasure() {
        parentForm.reset();
        parentForm.measure();
    }

    /**
     * Creates a word that has no parent, so getWidth returns the fixed 400 directly. Because
     * signFlag is set, layoutText narrows the layout to 380.
     */
    public BaseForm textWord(String text) {
        WordForm wordForm = new WordForm();
        wordForm.text = text;
        wordForm.color = Color.BLACK;
        wordForm.textSize = ToolBox.getInstance().getTextSize();
        wordForm.signFlag = true;
        wordForm.width = 400;
        wordForm.textAlign = "left";
        wordForm.valign = "top";
        wordForm.alignment = Layout.Alignment.ALIGN_NORMAL;
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        wordForm.wordPaint = paint;
        wordForm.layoutText();
        return wordForm;
    }

    /**
     * Only table cells hold drawn media, so rects of any other kind are left unchanged.
     */
    public void removeMedia(SignDrawShape shape, EditRect rect) {
        if (rect instanceof TdForm) {
            TdForm tdForm = (TdForm) rect;
            tdForm.remove(shape);
        }
    }

    /**
     * Clears the layout offsets below each registered edit rect without measuring again. For
     * forms, getForm returns the object itself, so its children are what get reset.
     */
    public void reset() {
        if (editMap != null) {
            for (EditRect editRect : editMap.values()) {
                if (editRect.getForm() != null) {
                    for (BaseForm baseForm : editRect.getSubForms()) {
                        baseForm.reset();
                    }
                }
            }
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Re-runs layout because TdForm.measure converts its reserved input height with rConvertSize,
     * which depends on the screen width.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        if (parentForm != null) {
            parentForm.reset();
            parentForm.measure();
        }
    }

    /**
     * Maps are created before any parsing because both readSignData and the widget constructors
     * use them. Temporary sign data is read after the saved data, so an entry with the same id
     * replaces the earlier one. Any JSON failure is printed and swallowed, leaving a partly built
     * shape; for example, if "version" is missing, parentForm stays null.
     */
    public TrueFormShape(JSONObject trueJSON, JSONArray sengData, JSONArray sengTmpData) {
        editMap = new HashMap<>();
        signMap = new HashMap<>();
        formMap = new HashMap<>();
        // The screen width in pixels sets the default convertSize ratio. For example, 1080 px over
        // a BASE_SIZE of 800 gives 1.35.
        DisplayMetrics metrics = MyApplication.getDispalyMetrics();
        screenWidth = metrics.widthPixels;
        try {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            baseTop = MyApplication.getPaddingTop();
            BASE_SIZE = trueJSON.getInt("width");
            if (sengData != null) {
                readSignData(sengData);
            }
            if(sengTmpData != null) {
                readSignData(sengTmpData);
            }
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            editPaint = new Paint();
            editPaint.setStrokeWidth(2);
            editPaint.setStyle(Paint.Style.STROKE);
            editPaint.setAntiAlias(true);
            // Dashes are 5 units on and 5 units off, with a phase of 1, used for the outlines of
            // editable areas.
            editPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            distance = trueJSON.getInt("distance");
            distance_vertical = trueJSON.getInt("distance_vertical");
            tr_height = trueJSON.getInt("tr_height");
            this.version = trueJSON.getString("version");

            // Only "p", "br" and "table" items are built; page entries of any other type are
            // skipped.
            JSONArray pages = trueJSON.getJSONArray("page");
            parentForm = new BaseForm();
            for(int i=0,len=pages.length();i<len;i++){
                JSONObject obj = pages.getJSONObject(i);
                String type = getFormType(obj);
                if("p".equals(type)) {
                    parentForm.addSubForm(new PForm(obj.getJSONObject("p"), parentForm));
                } else if("br".equals(type)) {
                    parentForm.addSubForm(new BrForm(obj.getInt("br"), parentForm));
                } else if("table".equals(type)) {
                    TableForm tableForm = new TableForm(obj.getJSONObject("table"), parentForm);
                    // With height 0, a top-level table's getHeight defers to the root, whose own
                    // height is 0. That is why getTotalHeight measures tables by the extent of
                    // their last row instead.
                    tableForm.height = 0;
                    // Centres the table on the page. For example, a BASE_SIZE of 800 and a table
                    // width of 600 give a padding of 100, which TableForm.measure copies into
                    // left.
                    tableForm.leftPadding = (BASE_SIZE - tableForm.getWidth())/2;
                    parentForm.addSubForm(tableForm);
                }
            }

            // Offsets start at zero on a newly built tree, so measuring without a reset is enough
            // here.
            parentForm.measure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts each entry by "type". "text" becomes a ValueForm with the auto flag; an empty type or
     * "sign" with "values" becomes a ValuesForm in signMap; "true" and "img" become plain
     * ValueForms; "radio", "select" and "checkbox" also get their option list. Other types are
     * ignored. An exception on any entry ends the loop silently, dropping that entry and all
     * entries after it.
     */
    private void readSignData(JSONArray valArray) {
        try {
            for (int i = 0; i < valArray.length(); i++) {
                JSONObject obj = valArray.getJSONObject(i);
                String type = getFormType(obj);
                String id = obj.getString("id");
                if ("text".equals(type)) {
                    ValueForm form = new ValueForm(obj);
                    form.setValue(obj.getString("value"));
                    form.setType(type);
                    form.setIsWrite(obj.getInt("isWrite"));
                    // A missing "auto" key means false; only the value 1 switches automatic sizing
                    // on.
                    form.setAuto(obj.has("auto")?obj.getInt("auto") == 1:false);
                    formMap.put(id, form);
                } else if (TextUtils.isEmpty(type) || "sign".equals(type)) {
                    if (obj.has("values")) {
                        ValuesForm form = new ValuesForm(obj.getJSONArray("values"),id);
                        form.setSignFlag(true);
                        signMap.put(id, form);
                        form.setType(type);
                    }
                } else if ("true".equals(type) || "img".equals(type)) {
                    ValueForm form = new ValueForm(obj);
                    form.setValue(obj.getString("value"));
                    form.setIsWrite(obj.getInt("isWrite"));
                    formMap.put(id, form);
                    form.setType(type);
                } else if ("radio".equals(type) || "select".equals(type) || "checkbox".equals(type)) {
                    ValueForm form = new ValueForm(obj);
                    form.setValue(obj.getString("value"));
                    form.setIsWrite(obj.getInt("isWrite"));
                    form.setValues(obj.has("values") ? obj.getJSONArray("values") : new JSONArray());
                    form.setType(type);
                    formMap.put(id, form);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies temporary sign data to a tree that is already built, so findForm can locate each
     * target cell through editMap. Entries whose id has no cell are skipped. The ValuesForm
     * created here only parses the items and is not stored in signMap. Any exception ends
     * processing for the rest of the array.
     */
    public void readSignDataTemp(JSONArray signData) {
        try {
            for (int i = 0; i < signData.length(); i++) {
                JSONObject obj = signData.getJSONObject(i);
                String type = getFormType(obj);
                String id = obj.getString("id");
                ValuesForm form;
                if (TextUtils.isEmpty(type) || "sign".equals(type)) {
                    if (obj.has("values")) {
                        form = new ValuesForm(obj.getJSONArray("values"),id);
                        TdForm tdForm = findForm(id);
                        if (tdForm == null) {
                            continue;
                        }
                        SignDrawShape signDraw = null, addDraw = null;
                        // Word items are read in pairs, so j skips the second one. For example,
                        // values [content word, name word, sign shape] leads to setText(content,
                        // name, processId) followed by setSignDraw(null, shape).
                        for (int j = 0; j < form.values.size(); j++) {
                            BaseForm baseForm = form.values.get(j);
                            if (baseForm instanceof WordForm) {
                                tdForm.setText(((WordForm) baseForm).text, ((WordForm) form.values.get(++j)).text, ((WordForm) baseForm).processId);
                            } else if (baseForm instanceof SignDrawShape) {
                                SignDrawShape shape = (SignDrawShape) baseForm;
                                shape.setNowFlag(true);
                                if ("draw".equals(shape.getType())) {
                                    addDraw = shape;
                                }
                                if ("sign".equals(shape.getType())) {
                                    signDraw = shape;
                                }
                                // This is called after every shape with the newest draw and sign
                                // shapes seen so far, so each call replaces the shapes placed by
                                // the one before it.
                                tdForm.setSignDraw(addDraw, signDraw);
                                if (addDraw != null) {
                                    // Each line of a draw shape is typed 1 and each line of a sign
                                    // shape 0. Every line is cast to SuperLine; any other kind
                                    // throws into the outer catch.
                                    for (Shape line : addDraw.getLines()) {
                                        SuperLine superLine = (SuperLine) line;
                                        superLine.setType("draw".equals(addDraw.getType()) ? 1 : 0);
                                    }
                                }
                                if (signDraw != null) {
                                    for (Shape line : signDraw.getLines()) {
                                        SuperLine superLine = (SuperLine) line;
                                        superLine.setType("draw".equals(signDraw.getType()) ? 1 : 0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for unknown ids and for edit rects that are not table cells, such as text
     * fields.
     */
    private TdForm findForm(String id) {
        TdForm form = null;
        if (editMap != null) {
            if (editMap.containsKey(id)) {
                EditRect editRect = editMap.get(id);
                if (editRect instanceof TdForm) {
                    form = (TdForm) editRect;
                }
            }
        }
        return form;
    }

    /**
     * Has two modes. With tX and tY both -1 it looks up without a point: an empty id returns the
     * first rect of type "sign" in HashMap order, and any other id returns that entry directly,
     * which may be null or not a cell. Otherwise the point is converted to form units and the
     * first rect containing it is returned. With isWrite set, only writable rects match. When
     * rects overlap, the one returned depends on HashMap iteration order.
     */
    public EditRect containsEditRect(float tX, float tY, String id, boolean isWrite) {
        if (tX == -1 && tY == -1) {
            if (TextUtils.isEmpty(id)) {
                for (EditRect editRect : editMap.values()) {
                    if ("sign".equals(editRect.getType())) {
                        return editRect;
                    }
                }
            } else {
                return editMap.get(id);
            }
        } else {
            // Screen pixels to form units. For example, with a BASE_SIZE of 800 and a screen width
            // of 1080, a tap at x=540 becomes x=400.
            int x = (int) rConvertSize(tX);
            int y = (int) rConvertSize(tY);
            for (EditRect editRect : editMap.values()) {
                // Checkboxes are tested item by item through getRect(x, y), which also records the
                // item hit so that a following setText toggles it. A checkbox must be writable to
                // match, in both modes.
                if (isWrite) {
                    if (editRect instanceof CheckBoxForm) {
                        if (editRect.isWrite()) {
                            CheckBoxForm form = (CheckBoxForm) editRect;
                            if (form.getRect(x, y) != null) {
                                return editRect;
                            }
                        }
                    } else if (editRect.getRect() != null) {
                        if (editRect.isWrite() && editRect.getRect().contains(x, y)) {
                            return editRect;
                        }
                    }
                } else {
                    if (editRect instanceof CheckBoxForm) {
                        if (editRect.isWrite()) {
                            CheckBoxForm form = (CheckBoxForm) editRect;
                            if (form.getRect(x, y) != null) {
                                return editRect;
                            }
                        }
                    } else if (editRect.getRect() != null) {
                        if (editRect.getRect().contains(x, y)) {
                            return editRect;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Screen pixels to form units: 1080 px becomes 800 when BASE_SIZE is 800 and the screen width
     * is 1080.
     */
    public float rConvertSize(float srcSize) {
        return srcSize * BASE_SIZE / screenWidth;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public boolean getChanged() {
        return isChanged;
    }

    /**
     * Marks the shape changed so the caller redraws with or without the edit outlines.
     */
    public void setShowEditFlag(boolean showInputFlag, boolean isKeyboard) {
        this.showInputFlag = showInputFlag;
        this.isKeyboard = isKeyboard;
        setChanged(true);
    }

    /**
     * Adds, for each top-level table, the top plus the height of its last row. Paragraphs and
     * breaks add nothing. The result gets a 10-unit margin and is converted to pixels. For
     * example, a last row at top 900 with height 100 gives (1000 + 10) × 1.35 = 1363. A null root
     * gives (1 + 10) × ratio.
     */
    public int getTotalHeight() {
        int height = 0;
        if(parentForm == null) {
            height = 1;
        }
        if(parentForm != null && parentForm.getSubForms() != null) {
            for(BaseForm form : parentForm.getSubForms()) {
                if(form instanceof TableForm) {
                    TableForm tf = (TableForm) form;
                    if(tf.getSubForms() != null) {
                        if(tf.getSubForms().size() > 0) {
                            BaseForm lastTR = tf.getSubForms().get(tf.getSubForms().size()-1);
                            height += lastTR.top + lastTR.getHeight();
                        }
                    }
                }
            }
        }
	    return (int) ((height + 10)*convertSize(1));
    }

    /**
     * Form units to screen pixels. For example, 400 becomes 540 when BASE_SIZE is 800 and the
     * screen width is 1080.
     */
    public float convertSize(float value) {
        return value / BASE_SIZE * screenWidth;
    }

    @Override
    public void moveTo(float dstX, float dstY) {

    }

    @Override
    public void scaleTo(float scale, RectF rect) {

    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public boolean isContainPoints(float x, float y, float x0, float y0) {
        return false;
    }

    /**
     * Draws with the mScale from the last area draw, ignores its scale argument, and applies no
     * canvas transform.
     */
    @Override
    public void draw(Canvas canvas, float scale) {
        if(parentForm != null) {
            parentForm.draw(canvas, mScale);
        }
    }

    /**
     * Moves the canvas so the visible area starts at the origin, then scales so form units land on
     * screen pixels. Children receive convertSize(1) as their scale. The changed flag is cleared
     * only when a root exists.
     */
    @Override
    public void draw(Canvas canvas, float scale, RectF area) {
        if(parentForm != null) {
            // For example, a scale of 1 with a screen width of 1080 and a BASE_SIZE of 800 gives
            // 1.35.
            mScale = convertSize(scale);
            canvas.save();
            canvas.translate(-area.left, -area.top);
            canvas.scale(mScale, mScale);
            parentForm.draw(canvas, convertSize(1));
            canvas.restore();
            setChanged(false);
        }
    }

    /**
     * Draws the tree and always returns false.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF area) {
        if(parentForm != null) {
            parentForm.draw(canvas, mScale);
        }

        return false;
    }

    @Override
    public void json2Obj() {

    }

    @Override
    public JSONObject obj2Json() throws Exception {
        return null;
    }

    /**
     * Runs confirmProxy first so that an automatic signature can be added before output. It then
     * writes one object per signMap entry that has its sign flag set and is a ValuesForm. The
     * caller must have opened the enclosing JSON array. Exceptions are printed and swallowed.
     */
    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        try {
            confirmProxy();
            for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
                BaseForm baseForm = entry.getValue();
                if (baseForm.isSignFlag()) {
                    if (baseForm instanceof ValuesForm) {
                        g.writeStartObject();
                        ValuesForm form = (ValuesForm) baseForm;
                        g.writeStringField("id", entry.getKey());
                        g.writeStringField("type", form.getType());
                        g.writeArrayFieldStart("values");
                        // Sorting reorders only the ValuesForm list. The cell's own child list is
                        // a separate list, so drawing order is unchanged.
                        sortValues(form.getValues());
                        for (BaseForm subForm : form.getValues()) {
                            subForm.toJSON(g);
                        }
                        g.writeEndArray();
                        g.writeEndObject();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without change when ToolBox gives no user ranking. Otherwise ranks are assigned only
     * if at least one item's user is ranked. Unranked items keep their existing sort value (0
     * unless set earlier). For example, users [a, b, c] with ranks {b: 2, c: 1} sort to a, c, b.
     * Collections.sort is stable, so items with equal ranks keep their order.
     */
    private void sortValues(List<BaseForm> values) {
        Map<String, Integer> empList = ToolBox.getInstance().getEmpList();
        if(empList == null || empList.isEmpty()) {
            return;
        }
        boolean flag = false;
        for(BaseForm form : values) {
            if(empList.containsKey(form.getUserId())) {
                flag = true;
            }
        }
        if(flag) {
            for(BaseForm form : values) {
                if(empList.containsKey(form.getUserId())) {
                    form.setSort(empList.get(form.getUserId()));
                }
            }
            Collections.sort(values, new Comparator<BaseForm>() {
                @Override
                public int compare(BaseForm lhs, BaseForm rhs) {
                    return lhs.getSort()-rhs.getSort();
                }
            });
        }
    }

    /**
     * Returns the text of the first current-process content word (signType 0) found in signMap, or
     * null if there is none. With several sign cells, which one is found first depends on HashMap
     * order.
     */
    public String getNewText() {
        for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
            BaseForm baseForm = entry.getValue();
            if(baseForm.isSignFlag()){
                if(baseForm instanceof ValuesForm){
                    ValuesForm form = (ValuesForm)baseForm;
                    for(BaseForm subForm : form.getValues()){
                        if(subForm.isNowFlag() && subForm instanceof WordForm){
                            WordForm wordForm = (WordForm)subForm;
                            if(wordForm.signType == 0) {
                                return wordForm.text;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like obj2Json but writes only items marked as belonging to the current process, with no
     * sorting and no confirmProxy. An entry with no such items still produces an object with an
     * empty "values" array.
     */
    public void obj2JsonTemp(JsonGenerator g) throws Exception {
        try {
            for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
                BaseForm baseForm = entry.getValue();
                if (baseForm.isSignFlag()) {
                    if (baseForm instanceof ValuesForm) {
                        g.writeStartObject();
                        ValuesForm form = (ValuesForm) baseForm;
                        g.writeStringField("id", entry.getKey());
                        g.writeStringField("type", form.getType());
                        g.writeArrayFieldStart("values");
                        for (BaseForm subForm : form.getValues()) {
                            if (subForm.isNowFlag())
                                subForm.toJSON(g);
                        }
                        g.writeEndArray();
                        g.writeEndObject();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one object per formMap entry, with its value and metadata; isWrite is written as a
     * string. Option lists are written only for "radio" and types containing "select", so checkbox
     * options are left out. "auto" is written only when it is set. Every exception is swallowed
     * without output.
     */
    public void trueFormDataJson(JsonGenerator g) {
        try {
            for (Map.Entry<String, BaseForm> entry : formMap.entrySet()) {
                BaseForm baseForm = entry.getValue();
                if (baseForm instanceof ValueForm) {
                    g.writeStartObject();
                    ValueForm form = (ValueForm) baseForm;
                    g.writeStringField("id", entry.getKey());
                    g.writeStringField("type", form.getType());
                    g.writeStringField("value", form.getValue());
                    g.writeStringField("name", form.name);
                    g.writeStringField("actionurl", form.actionurl);
                    g.writeStringField("isbt", form.isbt);
                    g.writeStringField("urlHeight", form.urlHeight);
                    g.writeStringField("urlWidth", form.urlWidth);
                    g.writeStringField("isWrite", String.valueOf(form.getIsWrite()));
                    if("radio".equals(form.getType()) || form.getType().contains("select")) {
                        g.writeArrayFieldStart("values");
                        for(KeyValue kv : form.values) {
                            g.writeStartObject();
                            g.writeStringField("key", kv.getKey());
                            g.writeStringField("val", kv.getValue());
                            g.writeEndObject();
                        }
                        g.writeEndArray();
                    }
                    if(form.isAuto()) {
                        g.writeNumberField("auto", 1);
                    }
                    g.writeEndObject();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a rect only when exactly one rect is writable, that rect has bounds, and it is a
     * sign cell. For example, writable {sign cell} gives that cell, while {sign cell, text field}
     * gives null because the second writable rect clears the candidate.
     */
    public EditRect containsSingleEditRect() {
        EditRect singleRect = null;
        for (EditRect editRect : editMap.values()) {
            if (editRect.isWrite()) {
                if (singleRect == null) {
                    singleRect = editRect;
                } else {
                    singleRect = null;
                    break;
                }
            }
        }

        if (singleRect != null && singleRect.getRect() != null && "sign".equals(singleRect.getType())) {

        } else {
            singleRect = null;
        }

        return singleRect;
    }

    /**
     * Takes effect only when ToolBox.signProxy() is 2 and nothing has been signed yet in the
     * current process. Each writable sign cell with bounds then gets TdForm.confirmProxy, which
     * adds a name and date line.
     */
    public void confirmProxy() {
        if (ToolBox.getInstance().signProxy() == 2 && !isSign()) {
            for (EditRect editRect : editMap.values()) {
                if (editRect.isWrite()) {
                    if (editRect.getRect() != null) {
                        if ("sign".equals(editRect.getType())) {
                            TdForm form = (TdForm) editRect;
                            form.confirmProxy();
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断无需办理
     */
    public boolean noWrite() {
        // Returns false at the first writable rect; an empty editMap gives true.
        for (EditRect editRect : editMap.values()) {
            if (editRect.isWrite()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断正文是否已签章
     */
    public boolean isSign() {
        // Any current-process item counts as signed, including drawn shapes, not only text.
        for (Map.Entry<String, BaseForm> entry : signMap.entrySet()) {
            BaseForm baseForm = entry.getValue();
            if (baseForm.isSignFlag()) {
                if (baseForm instanceof ValuesForm) {
                    ValuesForm form = (ValuesForm) baseForm;
                    for (BaseForm subForm : form.getValues()) {
                        if (subForm.isNowFlag()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取未填写的必填表单字段名
     */
    public String btForm() {
        // Checks required fields (isbt "1") that are writable and have an empty value. If the
        // field has no sign entry, its column name is returned at once. If it has a flagged
        // ValuesForm, the field counts as filled when any current-process item exists. Sign
        // entries of any other kind are passed over. Returns null when no field fails.
        for(BaseForm form : formMap.values()) {
            if(form instanceof ValueForm) {
                ValueForm valueForm = (ValueForm)form;
                if("1".equals(valueForm.isbt)) {
                    if(TextUtils.isEmpty(valueForm.value) && valueForm.isWrite == 1) {
                        BaseForm bForm = signMap.get(valueForm.id);
                        if(bForm == null) {
                            return valueForm.collumnName;
                        }
                        if (bForm.isSignFlag()) {
                            if (bForm instanceof ValuesForm) {
                                ValuesForm vf = (ValuesForm) bForm;
                                boolean signed = false;
                                for(BaseForm subForm : vf.values) {
                                    if(subForm.isNowFlag()) {
                                        signed = true;
                                        break;
                                    }
                                }
                                if(!signed) {
                                    return valueForm.collumnName;
                                }
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Node of the layout tree. Its default behavior is to recurse into children or do nothing, and
     * subclasses override what they need. Position is stored as left/top offsets relative to the
     * parent; these are set by measure and zeroed by reset.
     */
    public static class BaseForm {
        private BaseForm parentForm;
        private List<BaseForm> subForms;
        /**
         * A width or height of 0 means the value is inherited from the nearest ancestor with a
         * non-zero value.
         */
        protected int height;
        protected int width;
        public float left;
        public float top;
        private boolean signFlag;
        private String type;
        private boolean auto;
        /**
         * A non-zero x or y fixes the absolute position and skips summing ancestor offsets.
         */
        public float x;
        public float y;
        /**
         * WordForm skips drawing when this is set, and TdForm.measure counts hidden heights as
         * tail space while in edit mode.
         */
        protected boolean hideFlag;
        protected String color = "#000000";
        /**
         * Marks an item as belonging to the current process. WordForm sets it when its processId
         * matches ToolBox, and setText and setSignDraw set it on new items.
         */
        private boolean nowFlag;
        protected String processId;
        protected String userId;
        /**
         * Rank assigned by sortValues from the ToolBox user list, used to order signature items
         * for output.
         */
        protected int sort;

        public void setText(String text, String secondText, String processId, String fileId) {

        }

        public String getNodeType() {
            return null;
        }

        public int editType() {
            return 0;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getId() {
            return "";
        }

        public void setLimitLine(float limitLine) {

        }

        public int getSort() {
            return sort;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public BaseForm findMediaShape(float x, float y) {
            return null;
        }

        public float limitLineY() {
            return 0;
        }

        public void edit(boolean flag) {
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public void setHideFlag(boolean flag) {
            this.hideFlag = flag;
        }

        public float getScale() {
            return 1;
        }

        public boolean isNowFlag() {
            return nowFlag;
        }

        public void setNowFlag(boolean nowFlag) {
            this.nowFlag = nowFlag;
        }

        public BaseForm getTopForm() {
            return null;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAuto() {
            return auto;
        }

        public void setAuto(boolean isAuto) {
            this.auto = isAuto;
        }

        public boolean isSignFlag() {
            return signFlag;
        }

        public void setSignFlag(boolean signFlag) {
            this.signFlag = signFlag;
        }

        public void setParentForm(BaseForm form) {
            parentForm = form;
        }

        /**
         * Creates the list on first use, so this never returns null and the null checks after it
         * always pass.
         */
        public List<BaseForm> getSubForms() {
            if (subForms == null) {
                subForms = new ArrayList<>();
            }
            return subForms;
        }

        public BaseForm getForm() {
            return this;
        }

        public void setSignDraw(SignDrawShape signDrawShape) {

        }

        public void setSignDraw(SignDrawShape addDraw, SignDrawShape signDraw) {

        }

        public void needMeasure() {

        }

        public RectF getHistoryRect() {
            return null;
        }

        public void addSubForm(BaseForm form) {
            if (subForms == null) {
                subForms = new ArrayList<>();
            }
            subForms.add(form);
        }

        public void addSubForm(BaseForm form, int index) {
            if (subForms == null) {
                subForms = new ArrayList<>();
            }
            subForms.add(index, form);
        }

        public BaseForm getParentForm() {
            return parentForm;
        }

        /**
         * For example, a word with width 0 inside a cell of width 200 reports 200. A root with
         * width 0 reports 0.
         */
        public int getWidth() {
            if (width != 0) {
                return width;
            } else {
                if (parentForm != null) {
                    return parentForm.getWidth();
                } else {
                    return width;
                }
            }
        }

        public int getRealWidth() {
            return getWidth();
        }

        /**
         * Same inheritance as getWidth. This is how cells without a declared height take their
         * row's height.
         */
        public int getHeight() {
            if (height != 0) {
                return height;
            } else {
                if (parentForm != null) {
                        return parentForm.getHeight();
                } else {
                    return height;
                }
            }
        }

        /**
         * Adds the left offsets of ancestors only, not the form's own. Callers add their own left.
         * For example, a child of a cell at left 150, in a row at 0, in a table at 100, gets 250.
         */
        public float getX() {
            if (x != 0) {
                return x;
            } else {// 计算
                float parentX = 0;
                BaseForm tempForm = parentForm;
                while (tempForm != null) {
                    parentX += tempForm.left;
                    tempForm = tempForm.getParentForm();
                }
                return parentX;
            }
        }

        public float getY() {
            if (y != 0) {
                return y;
            } else {// 计算
                float parentY = 0;
                BaseForm tempForm = parentForm;
                while (tempForm != null) {
                    parentY += tempForm.top;
                    tempForm = tempForm.getParentForm();
                }
                return parentY;
            }
        }

        /**
         * left top清空重绘
         */
        public void reset() {
            if (subForms != null) {
                for (BaseForm form : subForms) {
                    form.reset();
                }
            }
            this.left = 0;
            this.top = 0;
        }

        /**
         * 计算left top
         */
        public void measure() {
            if (subForms != null) {
                for (BaseForm form : subForms) {
                    form.measure();
                }
            }
        }

        /**
         * 画出自身
         * @param canvas
         * @param scale
         */
        public void draw(Canvas canvas, float scale) {
            if (subForms != null) {
                for (BaseForm form : subForms) {
                    form.draw(canvas, scale);
                }
            }
        }

        public void drawOut(Canvas canvas, float scale) {

        }

        public String getValue() {
            return null;
        }

        public void toJSON(JsonGenerator g) throws Exception {

        }

        public BaseForm copy() {
            return null;
        }

        public boolean isHeader() {
            return false;
        }

        public void extend(float lineHeight) {

        }

        public String getProcessId() {
            return processId;
        }
    }

    /**
     * Value record for one field from the sign data. actionurl, isbt, name, urlHeight and urlWidth
     * are required keys; a missing one throws and ends readSignData. The id key is optional.
     */
    private class ValueForm extends BaseForm {
        private String value = "";
        private int isWrite;//是否可以编辑
        private String actionurl;
        private String isbt;
        private String name;
        private String urlHeight;
        private String urlWidth;
        private String collumnName;
        private String id;
        private List<KeyValue> values;

        public ValueForm(JSONObject obj) throws JSONException {
            actionurl = obj.getString("actionurl");
            isbt = obj.getString("isbt");
            name = obj.getString("name");
            urlHeight = obj.getString("urlHeight");
            urlWidth = obj.getString("urlWidth");
            // optString with a null default, so btForm may return null for a required field that
            // has no column name.
            collumnName = obj.optString("collumnName", null);
            try {
                id = obj.getString("id");
            } catch (Exception e) {
            }
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getIsWrite() {
            return isWrite;
        }

        public void setIsWrite(int isWrite) {
            this.isWrite = isWrite;
        }

        /**
         * Joins the option display values with commas. For example, options {a: Yes, b: No} give
         * "Yes,No", and an empty list gives "". Only option-type fields have this list set.
         */
        public String getValues() {
            String values = "";
            for (KeyValue keyValue : this.values) {
                values += keyValue.getValue() + ",";
            }
            if (!TextUtils.isEmpty(values)) {
                values = values.substring(0, values.length() - 1);
            }
            return values;
        }

        /**
         * A malformed option ends reading but keeps the options already added.
         */
        public void setValues(JSONArray valArray) {
            values = new ArrayList<>();
            try {
                for (int i = 0; i < valArray.length(); i++) {
                    JSONObject obj = valArray.getJSONObject(i);
                    KeyValue keyValue = new KeyValue();
                    keyValue.setKey(obj.getString("key"));
                    keyValue.setValue(obj.getString("val"));
                    values.add(keyValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Signature items for one cell. The item objects are shared with the TdForm that shows them,
     * and TdForm adds and removes each item in both lists.
     */
    private class ValuesForm extends BaseForm {
        private List<BaseForm> values = new ArrayList<>();

        public List<BaseForm> getValues() {
            return values;
        }

        public void setValues(List<BaseForm> values) {
            this.values = values;
        }

        /**
         * "words" entries become sign WordForms; "draw", "sign", "img", "audio" and "video" become
         * SignDrawShapes; all other types are ignored. Words are built without a parent, so no
         * layout happens until a cell adopts them.
         */
        public ValuesForm(JSONArray valArray,String id) {
            try {
                for (int i = 0; i < valArray.length(); i++) {
                    JSONObject obj = valArray.getJSONObject(i);
                    String type = getFormType(obj);
                    if ("words".equals(type)) {
                        WordForm form = new WordForm(obj, null, null, true);
                        form.setSignFlag(true);
                        if(form.isNowFlag()) {
                            // The cell can be found only once the tree exists, as in
                            // readSignDataTemp. During the constructor's readSignData, editMap is
                            // still empty and this binding is skipped.
                            TdForm tdForm = findForm(id);
                            if(tdForm != null) {
                                if(form.signType == 0) {
                                    tdForm.signContent = form;
                                } else if(form.signType == 1) {
                                    tdForm.signName = form;
                                }
                            }
                        }
                        values.add(form);
                    } else if ("draw".equals(type) || "sign".equals(type) || "img".equals(type) || "audio".equals(type) || "video".equals(type)) {
                        float scale = 1;
                        if (scale > 1) {
                            scale = 1;
                        }
                        // Every media shape is built with a scale of 1.
                        SignDrawShape form = new SignDrawShape(obj, scale);
                        form.setSignFlag(true);
                        values.add(form);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ValuesForm() {

        }

        public void addForm(BaseForm form, int index) {
            values.add(index, form);
        }

        public void remove(BaseForm form) {
            values.remove(form);
        }
    }

    public class Td extends BaseForm {

        @Override
        public void measure() {

        }

        @Override
        public void draw(Canvas canvas, float scale) {

        }
    }

    /**
     * Contract for the editable widgets and cells returned by containsEditRect. Implementers
     * extend BaseForm, so methods they do not override fall back to BaseForm's empty or default
     * versions.
     */
    public interface EditRect {
        void setText(String content, String sign, String processId);

        void setText(String content, String name, String processId, String fileId);

        Rect getRect();

        String getText(String processId);

        String getNodeType();

        String getId();

        String getType();

        List<BaseForm> getSubForms();

        BaseForm findMediaShape(float x, float y);

        BaseForm getForm();

        void setSignDraw(SignDrawShape shape);

        void setSignDraw(SignDrawShape shape1, SignDrawShape shape2);

        void needMeasure();

        RectF getHistoryRect();

        BaseForm getTopForm();

        float limitLineY();

        void extend(float lineHeight);

        void edit(boolean show);

        float getScale();

        boolean isWrite();

        String getValue();

        int editType();
    }

    private class PForm extends BaseForm {
        private int padding;

        /**
         * Only "words", "textarea" and "text" children are built. Passing "text-align" makes
         * WordForm delete that key, so paragraph words always align left.
         */
        public PForm(JSONObject obj, BaseForm parent) throws JSONException {
            setParentForm(parent);
            height = obj.getInt("height");
            if (!obj.isNull("padding-top")) {
                padding = obj.getInt("padding-top");
            }
            if (!obj.isNull("values")) {
                JSONArray values = obj.getJSONArray("values");
                if (values.length() != 0) {
                    for (int n = 0; n < values.length(); n++) {
                        JSONObject textObj = values.getJSONObject(n);
                        if ("words".equals(textObj.getString("type"))) {
                            WordForm wordForm = new WordForm(textObj, this, "text-align",false);
                            addSubForm(wordForm);
                        } else if ("textarea".equals(textObj.getString("type"))) {
                            addSubForm(new TextareaForm(textObj, this));
                        } else if("text".equals(textObj.getString("type"))) {
                            addSubForm(new TextForm(textObj, this));
                        }
                    }
                }
            }
        }

        /**
         * Centres the row of children horizontally and places each at the top padding. For
         * example, a width of 800 with children 100 and 200 wide starts at 250, giving lefts of
         * 250 and 350. Children wider than the paragraph give a negative start.
         */
        @Override
        public void measure() {
            if (getSubForms() != null) {
                int width = 0;
                for(BaseForm form : getSubForms()) {
                    width += form.getRealWidth();
                }
                // The difference is divided as ints before the float conversion, so an odd
                // leftover loses its half unit.
                float left = (getWidth() - width)/2;
                for (BaseForm form : getSubForms()) {
                    form.left = left;
                    form.top = padding;
                    left += form.getRealWidth();
                }
            }
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            if (getSubForms() != null) {
                for (BaseForm form : getSubForms()) {
                    form.draw(canvas, scale);
                }
            }
        }
    }

    /**
     * Single-line input bound to a formMap entry by id. It renders the stored value and writes
     * edits back into it.
     */
    private class TextForm extends BaseForm implements EditRect {
        private String text;
        private int isWrite;
        private TextPaint wordPaint;
        private Rect editRect;
        private ValueForm form;
        private String id;
        private String font;
        private StaticLayout layout;
        private int textSize;
        private int color;
        private boolean upFlag = false;
        private boolean auto;

        /**
         * Registers itself in editMap as soon as it is built. The text size comes from ToolBox
         * rather than the JSON, and an unparseable color falls back to black. Layout is built only
         * when there is text, so an empty field draws only its outline.
         */
        public TextForm(JSONObject obj, BaseForm parent) throws JSONException {
            setParentForm(parent);
            width = obj.getInt("width");
            height = obj.getInt("height");
            id = obj.getString("id");
            if(obj.has("font-family")){
                font = obj.getString("font-family");
            }
            // Copies the shared paint so that later size and typeface changes stay local to this
            // field.
            wordPaint = new TextPaint(textPaint);
            editRect = new Rect();
            editMap.put(id, this);
            if (formMap.containsKey(id)) {
                form = (ValueForm) formMap.get(id);
                text = form.getValue();
                isWrite = form.getIsWrite();
            }
            if(formMap.containsKey(id)) {
                if(formMap.get(id).isAuto()) {
                    auto = true;
                }
            }
            textSize = ToolBox.getInstance().getTextSize();
            try {
                color = Color.parseColor(obj.getString("color"));
            } catch (Exception e) {
                color = Color.BLACK;
            }
            wordPaint.setTextSize(textSize);
            wordPaint.setColor(color);
            if(!TextUtils.isEmpty(text)) {
                layout();
            }
        }

        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * Uses a line spacing multiplier of 0 with an added spacing equal to the text size, so
         * each line is exactly textSize units tall.
         */
        private void layout() {
            if (!TextUtils.isEmpty(text)) {
                layout = null;
            }
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            if(auto) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            }
            wordPaint.setTypeface(MyApplication.getFontFace(font));
            wordPaint.setFakeBoldText(false);
            // Only the part after the first "*" is shown. For example, "a*b" displays "b".
            if(text.contains("*")) {
                // The layout width is reduced by SIGN_SPAN. For example, a field 200 wide wraps at
                // 190.
                layout = new StaticLayout(text.substring(text.indexOf("*")+1), wordPaint, width - SIGN_SPAN, alignment, 0, wordPaint.getTextSize(), false);
            } else {
                layout = new StaticLayout(text, wordPaint, width - SIGN_SPAN, alignment, 0, wordPaint.getTextSize(), false);
            }
        }

        @Override
        public void measure() {

        }

        /**
         * The edit rectangle is inset 5 units on each side.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            float tempX = getX() + left;
            float tempY = getY() + top;
            if(getParentForm() instanceof PForm) {
                // Inside a paragraph, the rectangle's height is the paragraph height minus this
                // field's top offset. Inside a cell, it spans the cell's full width and height.
                editRect.set((int) tempX + 5, (int) tempY +5, (int) tempX + getWidth() - 5, (int) tempY + getParentForm().getHeight() - (int) top - 5);
            } else {
                // Auto-sized fields move up 10 units so their rectangle and text sit higher in the
                // cell.
                if(auto) {
                    tempY -= 10;
                    editRect.set((int) tempX + 5, (int) tempY + 5, (int) tempX + getParentForm().getWidth() - 5, (int) tempY + getParentForm().getHeight() - 5);
                } else {
                    editRect.set((int) tempX + 5, (int) tempY + 5, (int) tempX + getParentForm().getWidth() - 5, (int) tempY + getParentForm().getHeight() - 5);
                }
            }
            if(layout != null) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(color);
                canvas.save();
                if(auto) {
                    tempX += 5;
                }
                // Centres the text vertically within the parent's height. For example, a parent 60
                // tall with text 20 tall is offset by 20.
                canvas.translate(tempX, (getParentForm().getHeight()-layout.getHeight())/2+tempY);
                layout.draw(canvas);
                canvas.restore();
            }
            if (showInputFlag && isWrite==1) {
                editPaint.setColor(Color.BLUE);
                canvas.drawRect(editRect, editPaint);
            }
        }

        /**
         * Auto fields report their text height so that the enclosing auto cell can grow with the
         * content.
         */
        @Override
        public int getHeight() {
            if(auto && layout != null) {
                return layout.getHeight();
            } else {
                return super.getHeight();
            }
        }

        /**
         * Writes through to the ValueForm so that trueFormDataJson outputs the new value, then
         * lays out the text and re-runs layout for the whole tree.
         */
        @Override
        public void setText(String content, String sign, String processId) {
            text = content;
            if (this.form != null) {
                this.form.setValue(text);
            }
            layout();
            resetMeasure();
        }

        @Override
        public Rect getRect() {
            return isWrite==1?editRect:null;
        }

        @Override
        public String getText(String processId) {
            return text;
        }

        /**
         * A non-empty actionurl is returned with a "web:" prefix, letting callers tell web-backed
         * fields from plain ones.
         */
        @Override
        public String getType() {
            if(formMap.containsKey(id)) {
                if(formMap.get(id) instanceof ValueForm) {
                    ValueForm value = (ValueForm) formMap.get(id);
                    if(!TextUtils.isEmpty(value.actionurl)) {
                        return "web:"+value.actionurl;
                    }
                }
                return "text";
            } else {
                return "text";
            }
        }
    }

    /**
     * Multi-line input whose height grows to fit its text and whose text is placed inside the edit
     * rectangle according to valign.
     */
    private class TextareaForm extends BaseForm implements EditRect {
        private String id;
        private String valign;
        private String text;
        private String textAlign;
        private Rect editRect;
        private StaticLayout layout;
        private TextPaint wordPaint;
        private ValueForm valueF;
        private int isWrite;
        private String font;
        private int oriHeight;

        @Override
        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * valign defaults to "top" and text-align to "left". The color key sets the inherited
         * String color field.
         */
        public TextareaForm(JSONObject obj, BaseForm parent) throws JSONException {
            setParentForm(parent);
            if (obj.has("font-family")) {
                font = obj.getString("font-family");
            }
            width = obj.getInt("width");
            id = obj.getString("id");
            if (obj.has("valign")) {
                valign = obj.getString("valign");
            } else {
                valign = "top";
            }

            if (obj.has("text-align")) {
                textAlign = obj.getString("text-align");
            } else {
                textAlign = "left";
            }

            if (obj.has("color")) {
                color = obj.getString("color");
            }

            editMap.put(id, this);
            editRect = new Rect();
            if (formMap.containsKey(id)) {
                valueF = (ValueForm) formMap.get(id);
                text = valueF.getValue();
                isWrite = valueF.getIsWrite();
            }

            wordPaint = new TextPaint(textPaint);
            layout();
        }

        /**
         * "center" maps to ALIGN_CENTER, "right" to ALIGN_OPPOSITE, and anything else to
         * ALIGN_NORMAL. Empty text clears the layout.
         */
        private void layout() {
            if (!TextUtils.isEmpty(text)) {
                wordPaint.setColor(Color.BLACK);
                wordPaint.setTextSize(ToolBox.getInstance().getTextSize());
                wordPaint.setTypeface(MyApplication.getFontFace(font));
                Layout.Alignment alignment;
                if (textAlign.equals("center")) {
                    alignment = Layout.Alignment.ALIGN_CENTER;
                } else if (textAlign.equals("right")) {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                } else {
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                }
                layout = new StaticLayout(text, wordPaint, width, alignment, 0, wordPaint.getTextSize(), false);
            } else {
                layout = null;
            }
        }

        /**
         * Reports the larger of the text height and the declared or inherited height. For example,
         * 140 units of text in an 80-unit field reports 140.
         */
        @Override
        public int getHeight() {
            if (layout != null) {
                if (layout.getHeight() > super.getHeight()) {
                    return layout.getHeight();
                } else {
                    return super.getHeight();
                }
            } else {
                return super.getHeight();
            }

        }

        /**
         * The edit rectangle covers the parent's height plus any height the parent cell has gained
         * from rows it spans.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            float tX = getX() + left;
            float tY = getY() + top + 5;
            float tHeight = getParentForm().getHeight();
            if (getParentForm() instanceof TdForm) {
                TdForm tdForm = (TdForm) getParentForm();
                // colHeight is the height of the rows below that a spanning cell covers.
                if (tdForm.colHeight > 0) {
                    tHeight += tdForm.colHeight;
                }
            }
            // The rectangle is inset 5 units at the sides, and SIGN_SPAN is taken off the bottom.
            editRect.set((int) tX + 5, (int) tY, (int) tX + width - 5, (int) (tY + tHeight - SIGN_SPAN));
            if (showInputFlag && isWrite==1) {
                canvas.drawRect(editRect, editPaint);
            }

            if (layout != null) {

                canvas.save();
                int totalHeight = editRect.height();
                // For example, a rectangle 100 tall with text 40 tall moves the text down 30 for
                // "middle" and 60 for "bottom".
                if ("middle".equals(valign)) {
                    tY += (totalHeight - layout.getHeight()) / 2;
                } else if ("top".equals(valign)) {

                } else if ("bottom".equals(valign)) {
                    tY += totalHeight - layout.getHeight();
                }
                canvas.translate(editRect.left, tY);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        /**
         * Writes through to the ValueForm, then lays out the text and re-runs layout for the whole
         * tree, since the height may change.
         */
        @Override
        public void setText(String content, String sign, String processId) {
            text = content;
            if (valueF != null) {
                valueF.value = text;
            }
            layout();
            resetMeasure();
        }

        @Override
        public Rect getRect() {
            return isWrite==1?editRect:null;
        }

        @Override
        public String getText(String processId) {
            return text;
        }

        @Override
        public String getType() {
            if(formMap.containsKey(id)) {
                if(formMap.get(id) instanceof ValueForm) {
                    ValueForm value = (ValueForm) formMap.get(id);
                    if(!TextUtils.isEmpty(value.actionurl)) {
                        return "web:"+value.actionurl;
                    }
                }
                return "textarea";
            } else {
                return "textarea";
            }
        }
    }

    /**
     * Table node. It stacks its rows vertically below an optional caption. The border fields are
     * parsed here, but each cell draws its own borders.
     */
    private class TableForm extends BaseForm {
        private int border;
        private String style;
        private int borderColor;
        private String leftBorder;
        private String topBorder;
        private String rightBorder;
        private String bottomBorder;
        private String borderColor16;
        private String align;
        private Caption caption;
        private float leftPadding;

        public TableForm(JSONObject obj, BaseForm parent) throws JSONException {
            setParentForm(parent);
            String cWidth = obj.getString("width");
            if (cWidth.contains("%")) {
                // A percentage width is taken from the enclosing cell when nested, otherwise from
                // BASE_SIZE. For example, "50%" at top level with a BASE_SIZE of 800 gives 400.
                width = (int) (Float.parseFloat(cWidth.replace("%", "")) / 100 * (parent instanceof TdForm ? parent.getWidth() : BASE_SIZE));
            } else {
                width = Integer.parseInt(cWidth);
            }
            height = Integer.parseInt(obj.getString("height"));
            if (!obj.isNull("caption")) {
                caption = new Caption(obj.getJSONObject("caption"), this);
            }
            if (obj.has("values")) {
                JSONArray values = obj.getJSONArray("values");
                for (int n = 0; n < values.length(); n++) {
                    JSONObject curObj = values.getJSONObject(n);
                    TrForm trForm = new TrForm(curObj.getJSONObject("tr"), this, n, false);
                    addSubForm(trForm);
                }
                // TrForm's constructor has already linked each row back to its previous row,
                // because rows are added before the next one is built.
                for (int k = 0; k < values.length() - 1; k++) {// 链接相邻的行
                    TrForm leftForm = (TrForm) getSubForms().get(k);
                    TrForm rightForm = (TrForm) getSubForms().get(k + 1);
                    leftForm.nextTr = rightForm;
                }
            }
            if (!obj.isNull("border")) {
                JSONObject borderObj = obj.getJSONObject("border");
                if(borderObj.has("left")) {
                    leftBorder = borderObj.getString("left");
                    topBorder = borderObj.getString("top");
                    rightBorder = borderObj.getString("right");
                    bottomBorder = borderObj.getString("bottom");
                }
                try {
                    borderColor = Color.parseColor(borderObj.getString("color"));
                } catch(Exception e) {
                    borderColor = Color.BLACK;
                }

                border = borderObj.getInt("border");
                if(borderObj.has("style")) {
                    style = borderObj.getString("style");
                }
            }
            align = obj.getString("align");
        }

        /**
         * Rows must have been reset first, because each row's top is added to its current value
         * rather than assigned.
         */
        @Override
        public void measure() {
            int top = 0;
            // A nested table is centred vertically in its cell. For example, a cell 100 tall
            // holding a table 60 tall starts at 20.
            if (getParentForm() instanceof TdForm) {
                top += (getParentForm().getHeight() - height) / 2;
            }
            left = leftPadding;
            // A caption replaces the starting offset with its own height, so it overrides the
            // centring.
            if (caption != null) {
                caption.measure();
                top = caption.getHeight();
            }
            if (getSubForms() != null) {
                for (BaseForm form : getSubForms()) {
                    form.top += top;
                    form.measure();
                    top += form.getHeight();
                }
            }
            // Inserts rows copied by an overflowing cell during this pass, then re-runs layout for
            // the whole tree. The re-run happens while this measure is still running, and the
            // field is cleared first so the insert happens once.
            if(tempAudoForm != null) {
                if(insertIndex < getSubForms().size()) {
                    getSubForms().addAll(insertIndex, tempAudoForm);
                } else {
                    getSubForms().addAll(tempAudoForm);
                }
                tempAudoForm = null;
                resetMeasure();
            }
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            if (caption != null) {
                caption.draw(canvas, scale);
            }
            super.draw(canvas, scale);
        }
    }

    /**
     * Table row. It places its cells horizontally, working around cells from earlier rows whose
     * rowspan still covers it.
     */
    private class TrForm extends BaseForm {
        private JSONObject data;
        private int rowspan;
        private boolean hadRow;
        /**
         * Filled only when the row has a spanning cell: xTds holds the cells with rowspan 1 and
         * yTds the spanning cells, in order.
         */
        private List<TdForm> xTds;
        private List<TdForm> yTds;
        /**
         * leftTr is the earlier spanning row that covers this row, lastForm is the row directly
         * above, and nextTr is the row directly below.
         */
        private TrForm leftTr;
        private TrForm nextTr;
        private int oriHeight;
        private TrForm lastForm;

        /**
         * The row above must already be in the parent's list, since index − 1 is read from it. For
         * the first row, lastForm stays null.
         */
        public TrForm(JSONObject obj, TableForm parent, int index, boolean txSize) throws JSONException {
            setParentForm(parent);
            data = obj;
            oriHeight = height = obj.getInt("height");
            if (obj.has("values")) {
                JSONArray values = obj.getJSONArray("values");
                for (int n = 0; n < values.length(); n++) {
                    TdForm tdForm = new TdForm(values.getJSONObject(n).getJSONObject("td"), this, txSize);
                    addSubForm(tdForm);
                }
                if(hadRow) {
                    xTds = new ArrayList<>();
                    yTds = new ArrayList<>();
                    int k = 0;
                    for(BaseForm form : getSubForms()) {
                        TdForm tdForm = (TdForm)form;
                        tdForm.index = k;
                        if(tdForm.rowspan == 1) {
                            xTds.add(tdForm);
                        } else {
                            yTds.add(tdForm);
                        }
                        k++;
                    }
                }
            }
            // TdForm.measure reassigns lastForm on copied rows so that the chain follows the
            // inserted order.
            if(index != 0) {
                lastForm = (TrForm) parent.getSubForms().get(index-1);
            }
        }

        /**
         * When no earlier span covers this row, cells are laid out left to right by width.
         * Otherwise they are placed into the columns left free by the spanning cells of rowTR, and
         * those cells are then extended downward by this row's height.
         */
        @Override
        public void measure() {
            float left = 0;
            // Rows are measured top to bottom, so a spanning cell's extra height is zeroed when
            // its own row measures and then grows as each covered row below adds to it.
            if(yTds != null) {
                for(TdForm form : yTds) {
                    form.colHeight = 0;
                }
            }
            TrForm rowTR = null;
            if(lastForm != null) {
                // For example, with row 1 having a rowspan of 3, row 3 gets rowTR = row 1, so its
                // cells fit around row 1's spanning cells.
                rowTR = lastForm.hadRow();
            }
            if(lastForm != null && rowTR != null) {
                int k = 0;
                for(BaseForm form : getSubForms()) {
                    if(form instanceof TdForm) {
                        TdForm ttForm = (TdForm)form;
                        if(k==0) {
                            boolean flag = false;
                            // flag is true when the last spanning cell of rowTR still reaches this
                            // row. For example, with an oriRowspan of 3, row 2 has one row above
                            // it and gives --count = 2, so flag is true.
                            if(rowTR.yTds.size() > 0) {
                                int count = rowTR.yTds.get(rowTR.yTds.size()-1).oriRowspan;
                                TrForm tttForm = lastForm;
                                while (tttForm != rowTR && tttForm != null) {
                                    tttForm = tttForm.lastForm;
                                    count--;
                                }
                                if(--count > 0) {
                                    flag = true;
                                }
                            }
                            // When the last spanning cell does not reach this row, the first cell
                            // goes to the right of the rightmost spanning cell that still has rows
                            // left, and one of those rows is used up.
                            if(rowTR != lastForm && lastForm != null && !flag) {
                                for(int m=rowTR.getSubForms().size()-1;m>=0;m--) {
                                    TdForm tdForm = (TdForm) rowTR.getSubForms().get(m);
                                    if (tdForm.countXRow > 1) {
                                        left = tdForm.left + tdForm.getWidth();
                                        tdForm.countXRow--;
                                        ttForm.left += left;
                                        ttForm.measure();
                                        left += ttForm.getWidth();
                                        break;
                                    }
                                }
                            } else  {
                                // Otherwise, one remaining row is taken from the rightmost
                                // spanning cell, and the first cell lines up with rowTR's first
                                // single-row cell.
                                for(int m=rowTR.getSubForms().size()-1;m>=0;m--) {
                                    TdForm tdForm = (TdForm) rowTR.getSubForms().get(m);
                                    if (tdForm.countXRow > 1) {
                                        tdForm.countXRow--;
                                        break;
                                    }
                                }
                                ttForm.left = rowTR.xTds.get(k).left;
                                ttForm.measure();
                                left += ttForm.left + form.getWidth();
                            }
                        } else {
                            // If rowTR has a spanning cell between its single-row cells k−1 and k,
                            // this cell lines up with cell k's position. Otherwise it follows
                            // directly after the previous cell.
                            if(k < rowTR.xTds.size()) {
                                int pre = rowTR.getSubForms().indexOf(rowTR.xTds.get(k-1));
                                int cur = rowTR.getSubForms().indexOf(rowTR.xTds.get(k));
                                if(cur - pre != 1) {
                                    ttForm.left = rowTR.xTds.get(k).left;
                                    ttForm.measure();
                                    left = ttForm.left;
                                    left += form.getWidth();
                                } else {
                                    if(lastForm!=null) {
                                        ttForm.left += left;
                                        ttForm.measure();
                                        left += ttForm.getWidth();
                                    }
                                }
                            } else {
                                if(lastForm!=null) {
                                    ttForm.left += left;
                                    ttForm.measure();
                                    left += ttForm.getWidth();
                                }
                            }
                        }
                        k++;
                    }
                }
                // Each spanning cell of rowTR with rows left grows by this row's height and uses
                // up one row. For example, a rowspan of 3 over rows 40 units tall reaches
                // colHeight 80 and draws 120 tall.
                for(TdForm form : rowTR.yTds) {
                    if(form.countRow != 1) {
                        leftTr = (TrForm) form.getParentForm();
                        form.colHeight += getHeight();
                        form.countRow--;
                        TrForm tempTr = ((TrForm) form.getParentForm()).leftTr;
                        // Walks back through earlier spanning rows, extending the first cell and
                        // any following cells with the same remaining count, and stops at the
                        // first row whose first cell has no rows left.
                        while (tempTr != null && tempTr.getSubForms().size() != 0) {
                            TdForm pTD = (TdForm) tempTr.getSubForms().get(0);
                            if(pTD != null && pTD.countRow > 1) {
                                for(int s=1;s<tempTr.getSubForms().size();s++) {
                                    TdForm itmdForm = (TdForm) tempTr.getSubForms().get(s);
                                    if(itmdForm.countRow == pTD.countRow) {
                                        itmdForm.colHeight += getHeight();
                                        itmdForm.countRow--;
                                    } else {
                                        break;
                                    }
                                }
                                pTD.colHeight += getHeight();
                                pTD.countRow--;
                            } else {
                                break;
                            }
                            tempTr = ((TrForm) pTD.getParentForm()).leftTr;
                        }
                    }
                }
            } else {
                if (getSubForms() != null) {
                    for (BaseForm form : getSubForms()) {
                        form.left += left;
                        form.measure();
                        left += form.getWidth();
                    }
                }
            }
        }

        /**
         * Walks up from this row, counting rows, and returns the first spanning row whose rowspan
         * exceeds the count, which means it still covers the row after this one. For example, from
         * row 2 with row 1's rowspan of 3, the count at row 1 is 2 < 3, so row 1 is returned.
         */
        private TrForm hadRow() {
            int count = 0;
            TrForm tr = this;
            while (tr != null) {
                if(!tr.hadRow) {
                    count++;
                } else {
                    count++;
                    if(count < tr.rowspan) {
                        return tr;
                    }
                }
                tr = tr.lastForm;
            }
            return null;
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            super.draw(canvas, scale);
        }

        /**
         * Restores the declared height so layout starts fresh. Single-row auto cells overwrite
         * oriHeight, so their growth survives this reset.
         */
        @Override
        public void reset() {
            super.reset();
            height = oriHeight;
        }

        /**
         * Builds the copy with txSize set, which makes its cells skip ids and content. The result
         * is an empty row with the same widths and borders.
         */
        @Override
        public TrForm copy() {
            TrForm trForm = null;
            try {
                trForm = new TrForm(data, (TableForm) getParentForm(), getParentForm().getSubForms().indexOf(this), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return trForm;
        }
    }

    /**
     * Table cell. When bound to a "true" or "img" field, it becomes a sign cell: it holds the
     * signature text and drawn shapes, sizes itself to that content and reserves space below it
     * for new input.
     */
    private class TdForm extends BaseForm implements EditRect {
        private int colspan;
        private Rect editRect;
        private int borderColor;
        private int borderWidth;
        private String style;
        private String valign;
        private WordForm signContent;
        private String id;
        private boolean signFlag;
        private boolean editFlag;
        private SignDrawShape currentDraw;
        private boolean autoFlag;
        /**
         * Height from the top of the cell to the end of the visible history, set by measure and
         * used by getHistoryRect.
         */
        private float limitStart;
        /**
         * Extra height taken from the rows below that this cell spans. It is added to the drawn
         * height and to the height of child words.
         */
        private int colHeight;
        private int rowspan;
        private RectF historyRectF;
        private boolean needFlag = false;
        private String leftBorder, topBorder, rightBorder, bottomBorder;
        /**
         * Total extra input height added through extend. Current-process items after a hidden item
         * move down by this amount while editing.
         */
        private int extendHeight;
        private int index;
        /**
         * Countdowns of the rows still to cover, used up by TrForm.measure and restored to rowspan
         * by reset.
         */
        private int countRow;
        private int countXRow;
        private ValuesForm valuesForm;
        private WordForm signName;
        /**
         * Declared rowspan, or 0 when the JSON omits it. Measure raises it after copying rows so
         * that the same growth is not copied twice.
         */
        private int oriRowspan;
        private int isWrite;
        /**
         * Height reserved below the history for new input. 0 means none yet, and measure then
         * reserves a default height for writable sign cells.
         */
        private float limitLine;

        /**
         * With isPush set (copied rows), the id and content are skipped, so the cell stays empty
         * and unbound.
         */
        public TdForm(JSONObject obj, TrForm parent, boolean isPush) throws JSONException {
            setParentForm(parent);
            if (!obj.isNull("colspan")) {
                colspan = obj.getInt("colspan");
            }
            if(obj.has("valign")) {
                valign = obj.getString("valign");
            }

            // A cell whose bound field is marked auto, but is not a sign field, only sizes itself
            // to its content.
            if (obj.has("id") && !isPush) {
                id = obj.getString("id");
                if(formMap.containsKey(id)) {
                    if ("true".equals(formMap.get(id).getType()) || "img".equals(formMap.get(id).getType())) {//绑定数据中的签章表单
                        signFlag = true;
                        isWrite = ((ValueForm) formMap.get(id)).getIsWrite();
                        editMap.put(id, this);
                        if (!signMap.containsKey(id)) {
                            valuesForm = new ValuesForm();
                            valuesForm.setSignFlag(true);
                            valuesForm.setType("sign");
                            signMap.put(id, valuesForm);
                        }
                    } else if(formMap.get(id).isAuto()) {
                        autoFlag = true;
                    }
                }
            }
            // Sign cells always size to their content and get a rectangle for hit-testing; other
            // cells keep a null editRect.
            if (signFlag) {
                autoFlag = true;
                editRect = new Rect();
            }

            // Without a "rowspan" key, rowspan becomes 1 while oriRowspan stays 0.
            if (!obj.isNull("rowspan")) {
                rowspan = oriRowspan = obj.getInt("rowspan");
            } else {
                rowspan = 1;
            }
            // The row records that it has a spanning cell and its largest rowspan, which hadRow()
            // reads later.
            if(rowspan > 1) {
                parent.hadRow = true;
                if(rowspan > parent.rowspan) {
                    parent.rowspan = rowspan;
                }
            }
            countRow = countXRow = rowspan;
            // A row whose cells all have rowspan 1 ends with rowspan 1.
            if(parent.rowspan == 0) {
                parent.rowspan = 1;
            }
            String cWidth = obj.getString("width");
            // Percent widths scale from the table's width. Fixed widths are in form units.
            if (cWidth.contains("%")) {
                // For example, "25%" of a table 800 units wide gives 200.
                width = (int) (Float.parseFloat(cWidth.replace("%", "")) / 100 * parent.getWidth());
            } else {
                width = Integer.parseInt(cWidth);
            }
            JSONObject borderObj = obj.getJSONObject("border");
            try {
                borderColor = Color.parseColor(borderObj.getString("color"));
            } catch(Exception e) {
                borderColor = Color.BLACK;
            }
            borderWidth = borderObj.getInt("border");
            if(!borderObj.isNull("style")) {
                style = borderObj.getString("style");
            }
            if(!borderObj.isNull("left")) {
                leftBorder = borderObj.getString("left");
                topBorder = borderObj.getString("top");
                rightBorder = borderObj.getString("right");
                bottomBorder = borderObj.getString("bottom");
            }
            if (obj.has("values") && !isPush) {
                JSONArray values = obj.getJSONArray("values");
                for (int n = 0; n < values.length(); n++) {
                    JSONObject textObj = values.getJSONObject(n);
                    String type = getFormType(textObj);
                    // In a sign cell, entries other than words only supply the color that new
                    // signature text is drawn in.
                    if(!TextUtils.isEmpty(id) && signMap.containsKey(id) && !"words".equals(type)) {
                        color = textObj.getString("color");
                    } else if ("words".equals(type)) {
                        WordForm wordForm;
                        if(!TextUtils.isEmpty(id) && signMap.containsKey(id)) {
                            wordForm = new WordForm(textObj, this, null, true);//valign不改
                            wordForm.setSignFlag(true);
                        } else {
                            wordForm = new WordForm(textObj, this, null, false);//valign不改
                            wordForm.setSignFlag(false);
                        }
                        addSubForm(wordForm);
                    } else if ("textarea".equals(type)) {
                        autoFlag = true;
                        addSubForm(new TextareaForm(textObj, this));
                    } else if("text".equals(type) && formMap.containsKey(id) && "text".equals(formMap.get(id).type)) {
                        addSubForm(new TextForm(textObj, this));
                    } else if ("table".equals(type)) {
                        addSubForm(new TableForm(textObj.getJSONObject("table"), this));
                    } else if("span".equals(type)) {
                        addSubForm(new SpanForm(textObj, this));
                    } else if("select-one".equals(type)) {
                        addSubForm(new SelectForm(textObj, this));
                    } else if("checkbox".equals(type)) {
                        addSubForm(new CheckBoxForm(textObj, this));
                    } else if("radio".equals(type)) {
                        addSubForm(new RadioForm(textObj, this));
                    }
                }
                // With several entries, words are forced to left/top alignment and laid out again
                // so that they stack down the cell.
                if(values.length() > 1) {
                    for(BaseForm form : getSubForms()) {
                        if(form instanceof WordForm) {
                            WordForm wordFrom = (WordForm)form;
                            wordFrom.alignment = Layout.Alignment.ALIGN_NORMAL;
                            wordFrom.valign = "top";
                            wordFrom.layoutText();
                        }
                    }
                }
            }

            // The stored items are added after the template content and now get this cell as
            // parent; words are then laid out against the cell width, which could not happen while
            // they had no parent.
            if (signMap.containsKey(id) && !isPush) {//签章数据中的签章表单
                autoFlag = true;
                valuesForm = (ValuesForm) signMap.get(id);
                for(BaseForm form : valuesForm.values){
                    form.setParentForm(this);
                    addSubForm(form);
                    if(form instanceof WordForm) {
                        WordForm wordForm = (WordForm)form;
                        wordForm.layoutText();
                    }
                }
            }
        }

        public String getId() {
            return id;
        }

        /**
         * Form-to-screen factor, for example 1.35 for a screen width of 1080 over a BASE_SIZE of
         * 800.
         */
        public float getScale() {
            return convertSize(1);
        }

        public String getNodeType() {
            return formMap.containsKey(id)?formMap.get(id).type:null;
        }

        /**
         * Restores the row countdowns so that the next pass of TrForm.measure can count them down
         * again.
         */
        @Override
        public void reset() {
            super.reset();
            countRow = rowspan;
            countXRow = rowspan;
        }

        /**
         * Entering edit mode re-runs layout so that hidden items and the extension take effect;
         * leaving edit mode does not re-run it here.
         */
        @Override
        public void edit(boolean flag) {
            editFlag = flag;
            if(editFlag)
                resetMeasure();
        }

        public void needMeasure() {
            resetMeasure();
        }

        @Override
        public void setLimitLine(float height) {
            limitLine = height;
        }

        /**
         * Auto cells stack their children, reserve an input area and then resize rows to fit.
         * Cells that are not auto only measure nested tables, so their other children keep offsets
         * of 0.
         */
        @Override
        public void measure() {
            if (autoFlag) {
                if (getSubForms() != null) {
                    int top = 0;
                    // Centres the stack when there is spare height. For example, a cell 100 tall
                    // with children 30 + 30 starts at 20; taller content starts at 0.
                    if("middle".equals(valign)) {
                        float height = getHeight();
                        float subHeight = 0;
                        for(BaseForm form : getSubForms()) {
                            subHeight += form.getHeight();
                        }
                        if(height < subHeight) {
                            height = subHeight;
                        }
                        top = (int) (height - subHeight) / 2;
                    }
                    int tailSpaceHeight = 0;
                    int lastHeight = 0;
                    int lastIndex = -1;
                    int k = 0;
                    for (BaseForm form : getSubForms()) {
                        boolean reFlag = true;
                        // Sign-type shapes are not stacked, so they keep a top of 0 and are not
                        // counted in the height.
                        if (form instanceof SignDrawShape) {
                            SignDrawShape signDrawShape = ((SignDrawShape) form);
                            if ("sign".equals(signDrawShape.getType())) {
                                reFlag = false;
                            }
                        }
                        if (reFlag) {
                            form.top = top;
                            // While editing, current-process items after a hidden current-process
                            // item move down by extendHeight, and their heights are collected in
                            // lastHeight.
                            if(editFlag && form.isNowFlag() && ("word".equals(form.getType()) || "img".equals(form.getType()) || "empty".equals(form.getType()) || "video".equals(form.getType()) || form.getType().contains("audio"))) {
                                if(lastIndex != -1) {
                                    form.top += extendHeight;
                                    lastHeight += form.getHeight();
                                }
                            } else {
                                // Hidden items that are not current-process items of the listed
                                // kinds add to the tail space. The hidden ones that are
                                // current-process items also mark where the move starts.
                                if(editFlag && form.hideFlag) {
                                    if(form.isNowFlag())
                                        lastIndex = k;
                                    tailSpaceHeight += form.getHeight();
                                }
                            }
                            top += form.getHeight();
                        }
                        k++;
                    }
                    // For example, a stack of 200 with 40 of moved current items and 30 of hidden
                    // tail gives limitStart 130.
                    top -= lastHeight;
                    limitStart = top - tailSpaceHeight;
                    // The first pass of a writable sign cell reserves a default input height,
                    // converted from screen pixels to form units.
                    if(signFlag && isWrite!=0 && limitLine == 0) {
                        needFlag = true;
                        limitLine = DisplayUtil.convertDIP2PX(C.BigHeight) * rConvertSize(1);
                    }
                    // The reserved area replaces the hidden tail, and the moved items are added
                    // back below it.
                    if (tailSpaceHeight != 0 || needFlag) {
                        top += limitLine - tailSpaceHeight;
                        top  += lastHeight;
                    }
                    // The space available is the sum of the spanned rows' heights, or the cell's
                    // own height for a single row.
                    int totalHeight = 0;
                    if (rowspan > 1) {
                        int tempRow = rowspan;
                        TrForm trForm = (TrForm) getParentForm();
                        while (tempRow > 0 && trForm != null) {
                            totalHeight += trForm.getHeight();
                            trForm = trForm.nextTr;
                            tempRow--;
                        }
                    } else {
                        totalHeight = getHeight();
                    }
                    // For centred cells that overflow, the reserved area is dropped and only the
                    // children's heights count.
                    if("middle".equals(valign) && top > totalHeight) {
                        int max = 0;
                        for (BaseForm form : getSubForms()) {
                            max += form.getHeight();
                        }
                        top = max;
                    }
                    // Overflow is handled in three ways: rowspans over 5 add rows, a single row
                    // grows, and rowspans of 2 to 5 share the height out among their rows.
                    if (top > totalHeight) {
                        if (rowspan > 5) {
                            TrForm trForm = (TrForm) getParentForm();
                            // Comparing the float division with the int division gives a ceiling.
                            // For example, a top of 430 with rows 100 tall gives 4.3 > 4, so 5
                            // rows.
                            float t = (float) top/(float)trForm.getHeight();
                            if(t > top/trForm.getHeight()) {
                                rowspan = top/trForm.getHeight()+1;
                            } else {
                                rowspan = top/trForm.getHeight();
                            }
                            // For example, growing from an oriRowspan of 3 to 5 adds 2 copies of
                            // the row below, inserted after the third spanned row.
                            if (rowspan - oriRowspan > 0) {
                                // 内容超出合并行时，复制行并在下一次测量时插入表格
                                List<BaseForm> newForms = new ArrayList<>();
                                trForm.rowspan = rowspan;
                                int index = oriRowspan;
                                TrForm preForm = trForm;
                                // Moves preForm to the last row the cell currently spans, where
                                // the copies are chained on.
                                while (index > 1) {
                                    preForm = preForm.nextTr;
                                    index--;
                                }
                                TrForm nextForm = null;
                                if(preForm != null) {
                                    nextForm = preForm.nextTr;
                                }
                                // Each copy is of the row directly below the cell's own row, and
                                // the copies are linked in sequence.
                                for (int i = 0; i < rowspan - oriRowspan; i++) {
                                    TrForm copyTR = trForm.nextTr.copy();
                                    if(preForm != null) {
                                        copyTR.lastForm = preForm;
                                    }
                                    preForm.nextTr = copyTR;
                                    preForm = copyTR;
                                    newForms.add(copyTR);
                                }
                                if(nextForm != null) {
                                    nextForm.lastForm = (TrForm) newForms.get(newForms.size()-1);
                                }
                                // The copies are only queued here; the table's measure inserts
                                // them after its row loop.
                                tempAudoForm = newForms;
                                // The insert position is the cell's row index plus the old span,
                                // which is directly after the spanned block.
                                if(trForm.getParentForm() != null && trForm.getParentForm() instanceof TableForm) {
                                    insertIndex = trForm.getParentForm().getSubForms().indexOf(trForm) + oriRowspan;
                                } else {
                                    insertIndex = oriRowspan;
                                }
                                oriRowspan = rowspan;
                            }
                        } else {
                            if (rowspan == 1) {
                                // The next line also overwrites oriHeight, so reset keeps the
                                // grown height.
                                getParentForm().height = top;
                                ((TrForm) getParentForm()).oriHeight = top;
                            } else {
                                TrForm trForm = (TrForm) getParentForm();
                                int tempRow = rowspan;
                                // Integer division drops the remainder. For example, a top of 301
                                // over 3 rows gives each row 100.
                                int iHeight = top / tempRow;
                                while (tempRow > 0 && trForm != null) {
                                    trForm.height = iHeight;
                                    trForm = trForm.nextTr;
                                    tempRow--;
                                }
                            }
                        }
                    } else {
                        // When the content fits, the spanned rows go back to their declared
                        // heights, undoing an earlier even split.
                        if(rowspan > 1) {
                            TrForm trForm = (TrForm) getParentForm();
                            int tempRow = rowspan;
                            while (tempRow > 0 && trForm != null) {
                                trForm.height = trForm.oriHeight;
                                trForm = trForm.nextTr;
                                tempRow--;
                            }
                        }
                    }
                }
            } else {
                if (getSubForms() != null) {
                    for (BaseForm form : getSubForms()) {
                        if (form instanceof TableForm) {
                            form.measure();
                        }
                    }
                }
            }
        }

        /**
         * Converts screen coordinates to form units and returns the first child that reports a
         * hit, or null.
         */
        public BaseForm findMediaShape(float tX, float tY) {
            float x = rConvertSize(tX);
            float y = rConvertSize(tY);
            if (getSubForms().size() > 0) {
                for (BaseForm abstractForm : getSubForms()) {
                    BaseForm shape = abstractForm.findMediaShape(x, y);
                    if (shape != null) {
                        return shape;
                    }
                }
            }
            return null;
        }

        /**
         * Children are drawn first, so the borders are drawn over them. The height includes the
         * rows below that this cell spans.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            super.draw(canvas, scale);
            int totalHeight = getHeight() +colHeight;
            float tX = getX() + left;
            float tY = getY() + top;

            // Without per-side borders, one width and color apply to the whole cell.
            if(leftBorder == null) {
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setColor(borderColor);
                if (borderWidth != 0) {
                    if (!TextUtils.isEmpty(style)) {
                        // A style of three or more tokens ending in "double" draws only two bottom
                        // lines, 2 units apart. "solid" draws the full rectangle. Any other
                        // non-empty style draws nothing.
                        if (style.split(" ").length > 2 && style.endsWith("double")) {
                            canvas.drawLine(tX, tY + totalHeight - 2, tX + width, tY + totalHeight - 2, borderPaint);
                            canvas.drawLine(tX, tY + totalHeight, tX + width, tY + totalHeight, borderPaint);
                        } else if("solid".equals(style)) {
                            canvas.drawRect(tX, tY, tX + width, tY + totalHeight, borderPaint);
                        }
                    } else {
                        canvas.drawRect(tX, tY, tX + width, tY + totalHeight, borderPaint);
                    }
                }
            } else {
                // Each side takes its own width from getPx, and sides containing "none" are
                // skipped.
                if(leftBorder != null && !leftBorder.contains("none")) {
                    int borderWidth = getPx(leftBorder);
                    if(borderWidth != 0) {
                        borderPaint.setColor(this.borderColor);
                        borderPaint.setStrokeWidth(borderWidth);
                        canvas.drawLine(tX-borderWidth/2f, tY, tX-borderWidth/2f, tY+totalHeight, borderPaint);
                        if(leftBorder.contains("double")) {
                            canvas.drawLine(tX-borderWidth/2f-2, tY, tX-borderWidth/2f-2, tY+totalHeight, borderPaint);
                        }
                    }
                }
                if(topBorder != null && !topBorder.contains("none")) {
                    int borderWidth = getPx(topBorder);
                    if(borderWidth != 0) {
                        borderPaint.setColor(this.borderColor);
                        borderPaint.setStrokeWidth(borderWidth);
                        // The top line sits one border width above the cell top. Its double line
                        // is drawn at 2 units above the top, not relative to the width.
                        canvas.drawLine(tX, tY-borderWidth, tX+width, tY-borderWidth, borderPaint);
                        if(topBorder.contains("double")) {
                            canvas.drawLine(tX, tY-2, tX+width, tY-2, borderPaint);
                        }
                    }
                }
                if(rightBorder != null && !rightBorder.contains("none")) {
                    int borderWidth = getPx(rightBorder);
                    if(borderWidth != 0) {
                        borderPaint.setColor(this.borderColor);
                        borderPaint.setStrokeWidth(borderWidth);
                        canvas.drawLine(tX+width-borderWidth/2f, tY, tX+width-borderWidth/2f, tY+totalHeight, borderPaint);
                        if(rightBorder.contains("double")) {
                            canvas.drawLine(tX+width-borderWidth/2f-2, tY, tX+width-borderWidth/2f-2, tY+totalHeight, borderPaint);
                        }
                    }
                }
                if(bottomBorder != null && !bottomBorder.contains("none")) {
                    int borderWidth = getPx(bottomBorder);
                    if(borderWidth != 0) {
                        borderPaint.setColor(this.borderColor);
                        borderPaint.setStrokeWidth(borderWidth);
                        canvas.drawLine(tX, tY+totalHeight-borderWidth, tX+width, tY+totalHeight-borderWidth, borderPaint);
                        if(bottomBorder.contains("double")) {
                            canvas.drawLine(tX, tY+totalHeight-borderWidth-2, tX+width, tY+totalHeight-borderWidth-2, borderPaint);
                        }
                    }
                }
            }
            // The hit rectangle is refreshed on every draw, so hits use the position from the last
            // frame drawn.
            if(editRect != null) {
                editRect.set((int)tX + 5, (int)tY + 5, (int)tX + width-5, (int)tY + totalHeight - 5);
            }
            // Only writable sign cells show the blue dashed outline.
            if (signFlag && showInputFlag && isWrite!=0) {
                editPaint.setColor(Color.BLUE);
                canvas.drawRect(editRect, editPaint);
            }
        }

        /**
         * Absolute area from the cell top down to limitStart. The same RectF instance is returned
         * on each call.
         */
        @Override
        public RectF getHistoryRect() {
            if(historyRectF == null) {
                historyRectF = new RectF();
            }
            historyRectF.set(getX()+left, getY()+top, getX()+left+width, getY()+top+limitStart);
            return historyRectF;
        }

        /**
         * Absolute y of the bottom of the reserved input area.
         */
        public float limitLineY() {
            return getY() + top + limitStart + limitLine;
        }

        /**
         * Height is given in screen pixels. For example, extend(135) on a screen 1080 wide with a
         * BASE_SIZE of 800 adds 100 units.
         */
        public void extend(float height) {
            height *= rConvertSize(1);
            float tHeight = getY() + top + getHeight();
            limitLine += height;
            extendHeight += height;
            float lHeight = limitLineY();
            // Layout re-runs only once the reserved area passes the cell bottom. needFlag is held
            // true during that pass so that the reservation applies even with no hidden items.
            if (lHeight > tHeight) {
                needFlag = true;
                resetMeasure();
                needFlag = false;
            }
        }

        /**
         * Adds the shape at the end of both the child list and the stored sign list, then re-runs
         * layout.
         */
        @Override
        public void setSignDraw(SignDrawShape addShape) {
            addShape.setParentForm(this);
            int index = getSubForms().size();
            addSubForm(addShape, index);
            if(signMap.containsKey(id)) {
                if(signMap.get(id) instanceof ValuesForm) {
                    ((ValuesForm)signMap.get(id)).addForm(addShape, index);
                }
            }
            resetMeasure();
        }

        /**
         * Replaces the current-process draw shape at its old position and the current sign shape
         * at the end. It first unhides all children, clears the extension and leaves edit mode.
         * Shapes whose getLines() is null are not added.
         */
        @Override
        public void setSignDraw(SignDrawShape addShape, SignDrawShape signShape) {
            extendHeight = 0;
            needFlag = false;

            edit(false);

            for(BaseForm form : getSubForms()) {
                if(form.hideFlag) {
                    form.setHideFlag(false);
                }
            }

            // findShape(1) finds the current draw shape and findShape(0) the current sign shape.
            SignDrawShape hisShape1 = findShape(1);
            SignDrawShape hisShape2 = findShape(0);
            int index = getSubForms().size();
            if(hisShape1 != null) {
                // The new draw shape goes where the old one was, so the order of text and drawing
                // is kept.
                index = getSubForms().indexOf(hisShape1);
                getSubForms().remove(hisShape1);
                if(signMap.containsKey(id)) {
                    if(signMap.get(id) instanceof ValuesForm) {
                        ((ValuesForm)signMap.get(id)).remove(hisShape1);
                    }
                }
            }

            if(addShape != null) {
                if (addShape.getLines() != null) {
                    addShape.setParentForm(this);
                    addSubForm(addShape, index);
                    if(signMap.containsKey(id)) {
                        if(signMap.get(id) instanceof ValuesForm) {
                            ((ValuesForm)signMap.get(id)).addForm(addShape, index);
                        }
                    }
                }
            }

            if(hisShape2 != null) {
                getSubForms().remove(hisShape2);
                if(signMap.containsKey(id)) {
                    if(signMap.get(id) instanceof ValuesForm) {
                        ((ValuesForm)signMap.get(id)).remove(hisShape2);
                    }
                }
            }
            // Sign shapes are always appended after everything else.
            index = getSubForms().size();
            if(signShape != null) {
                if (signShape.getLines() != null) {
                    signShape.setParentForm(this);
                    addSubForm(signShape, index);
                    if(signMap.containsKey(id)) {
                        if(signMap.get(id) instanceof ValuesForm) {
                            ((ValuesForm)signMap.get(id)).addForm(signShape, index);
                        }
                    }
                }
            }
            // With no draw shape, limitLine drops to 0, so measure reserves the default area again
            // for writable cells.
            if(addShape == null) {
                limitLine = 0;
            } else {
                try {
                    limitLine = addShape.getHeight();
                } catch(Exception e) {}
            }
            resetMeasure();
        }

        /**
         * Scans from the end, so the newest current-process shape of the requested kind is found:
         * type 0 means "sign" and any other value means "draw".
         */
        private SignDrawShape findShape(int type) {
            if(type == 0) {
                for (int k = getSubForms().size() - 1; k >= 0; k--) {
                    BaseForm form = getSubForms().get(k);
                    if (form instanceof SignDrawShape) {
                        SignDrawShape shape = (SignDrawShape) form;
                        if ("sign".equals(shape.getType()) && shape.isNowFlag()) {
                            return shape;
                        }
                    }
                }
            } else {
                for (int k = getSubForms().size() - 1; k >= 0; k--) {
                    BaseForm form = getSubForms().get(k);
                    if (form instanceof SignDrawShape) {
                        SignDrawShape shape = (SignDrawShape) form;
                        if ("draw".equals(shape.getType()) && shape.isNowFlag()) {
                            return shape;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * getText first picks up any content already written in this process, then a name and date
         * line is added if none exists. When there is no content, the name line takes the content
         * slot.
         */
        public void confirmProxy() {
           if(signContent == null) {
               getText(ToolBox.getInstance().getProcessId());
           }
            if (signName == null) {
                setText(signContent == null?"":signContent.text, ToolBox.getInstance().getRealName()+" "+ DisplayUtil.getCommentCurrentDate()+" ", ToolBox.getInstance().getProcessId(), null);
            }
        }

        /**
         * Delegates with no file id, so the name line always gets the current time.
         */
        @Override
        public void setText(String text, String name, String processId) {
            setText(text, name, processId, null);
        }

        /**
         * Rewrites the cell's signature lines for this process: the old content and name words are
         * removed from both lists and new ones are inserted where the content word was, with the
         * name directly after it. Each call builds the signature again from scratch and then
         * re-runs layout.
         */
        @Override
        public void setText(String text, String name, String processId, String fileId) {
            // Key into the ToolBox media map for this cell and user, formed as the id, an
            // underscore and the user id.
            String localFileId = String.format("%s_%s", id, ToolBox.getInstance().getUserId());
            // Blank content, including the blank placeholder string compared here, together with
            // an empty name, clears the signature completely and deletes any stored media file for
            // this cell and user.
            if(TextUtils.isEmpty(text.trim()) || "　　".equals(text)) {
                if(TextUtils.isEmpty(name)) {
                    if(signContent != null) {
                        getSubForms().remove(signContent);
                        valuesForm.remove(signContent);
                        signContent = null;
                    }
                    if(signName != null) {
                        getSubForms().remove(signName);
                        valuesForm.remove(signName);
                        signName = null;
                    }
                    if(ToolBox.getInstance().getMedias().containsKey(localFileId)) {
                        FileUtil.deleteFile(ToolBox.getInstance().getMedias().get(localFileId).getFile().getAbsolutePath());
                        ToolBox.getInstance().getMedias().remove(localFileId);
                    }
                    resetMeasure();
                    return;
                }
            }
            // The default position is the end; the old content's index is used when it exists.
            int index = getSubForms().size();
            if (signContent != null) {
                index = getSubForms().indexOf(signContent);
                getSubForms().remove(signContent);
                valuesForm.remove(signContent);
                signContent = null;
            }
            if(signName != null) {
                getSubForms().remove(signName);
                valuesForm.remove(signName);
                signName = null;
            }
            try {
                String signTime = DisplayUtil.getCurrentDateSecond();
                // Non-blank content becomes a signType 0 word in the cell color, stamped with the
                // current time.
                if (!TextUtils.isEmpty(text) && !"　　".equals(text)) {
                    signContent = new WordForm(getSignJSON(text, 0, color), this, null, true);
                    signContent.setSignFlag(true);
                    signContent.setNowFlag(true);
                    signContent.setTime(signTime);
                    signContent.processId = processId;
                    if (!TextUtils.isEmpty(fileId)) {
                        // A file id longer than 20 characters becomes a signType 3 line that shows
                        // that value as an image and the name as its time. A shorter non-empty
                        // file id becomes a signType 1 name line with the file id as its time.
                        if (fileId.length() > 20) {
                            signName = new WordForm(getSignJSON(fileId, 3, name), this, null, true);
                            signName.setSignFlag(true);
                            signTime = name;
                            signName.setNowFlag(true);
                            signName.setTime(signTime);
                            signName.processId = processId;
                        } else {
                            // Here the file id is also placed under "color", so the word falls
                            // back to black.
                            signName = new WordForm(getSignJSON(name, 1, fileId), this, null, true);
                            signName.setSignFlag(true);
                            signTime = fileId;
                            signName.setNowFlag(true);
                            signName.setTime(signTime);
                            signName.processId = processId;
                        }
                    } else {
                        signName = new WordForm(getSignJSON(name, 1, color), this, null, true);
                        signName.setSignFlag(true);
                        signName.setNowFlag(true);
                        signName.setTime(signTime);
                        signName.processId = processId;
                    }
                } else {
                    // With blank content, only one word is built and it takes the content slot,
                    // carrying either the name or the file id line.
                    if (!TextUtils.isEmpty(fileId)) {
                        if (fileId.length() > 20) {
                            signContent = new WordForm(getSignJSON(fileId, 3, name), this, null, true);
                        } else {
                            signContent = new WordForm(getSignJSON(name, 1, fileId), this, null, true);
                        }
                        signContent.setSignFlag(true);
                        signContent.setNowFlag(true);
                        signContent.processId = processId;
                    } else {
                        signContent = new WordForm(getSignJSON(name, 1, color), this, null, true);
                        signContent.setSignFlag(true);
                        signContent.setNowFlag(true);
                        signContent.processId = processId;
                        signContent.setTime(signTime);
                    }
                }
                signContent.setNowFlag(true);
                signContent.setUserId(ToolBox.getInstance().getUserId());
                signContent.setType("word");
                // indexOf gives −1 when the old content word is no longer in the list, so the new
                // words go at the end.
                if(index == -1) {
                    if(getSubForms().size() > 0) {
                        index = getSubForms().size();
                    } else {
                        index = 0;
                    }
                } else if(getSubForms().size() == 0) {
                    index = 0;
                }
                addSubForm(signContent, index);
                valuesForm.addForm(signContent, index);
                // Only content words (signType 0) are linked to a media file stored under this
                // cell and user.
                if(signContent.signType == 0) {
                    if(ToolBox.getInstance().getMedias().containsKey(localFileId)) {
                        signContent.fileId = localFileId;
                    }
                }
                // The name line always goes directly after the content, in both the child list and
                // the stored list.
                if(signName != null) {
                    signName.setUserId(ToolBox.getInstance().getUserId());
                    signName.setNowFlag(true);
                    signName.setType("word");
                    addSubForm(signName, index+1);
                    valuesForm.addForm(signName, index+1);
                }
                resetMeasure();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Rect getRect() {
            return isWrite==1?editRect:editRect;
        }

        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * With a process id, this scans sign words from that process: signType 0 becomes
         * signContent and the other types become signName, with the last match winning. It returns
         * the content text only when signContent is a signType 0 word, otherwise "".
         */
        @Override
        public String getText(String processId) {
            if(!TextUtils.isEmpty(processId)) {
                for (BaseForm form : getSubForms()) {
                    if (form instanceof WordForm) {
                        WordForm wordForm = (WordForm) form;
                        if (wordForm.signFlag) {
                            if (!TextUtils.isEmpty(wordForm.processId) && wordForm.processId.equals(processId)) {
                                if (wordForm.signType == 0) {
                                    signContent = wordForm;
                                } else {
                                    signName = wordForm;
                                }
                            }
                        }
                    }
                }
            }
            // With an empty process id there is no scan, and the stored signContent is used as it
            // is.
            return signContent != null && signContent.signType == 0?signContent.text:"";
        }

        /**
         * containsEditRect, confirmProxy and containsSingleEditRect find sign cells through this
         * "sign" value; other cells give null.
         */
        @Override
        public String getType() {
            return signFlag?"sign":null;
        }

        /**
         * Returns the first child of the first cell in the row above, or null for the first row or
         * an empty row above.
         */
        @Override
        public BaseForm getTopForm() {
            TrForm trForm = (TrForm) getParentForm();
            if(trForm.lastForm != null && trForm.lastForm.getSubForms().size() > 0) {
                return trForm.lastForm.getSubForms().get(0).getSubForms().get(0);
            } else {
                return null;
            }
        }

        /**
         * Removes the shape from both lists so that drawing and output stay in step, then re-runs
         * layout.
         */
        public void remove(SignDrawShape shape) {
            getSubForms().remove(shape);
            valuesForm.remove(shape);
            resetMeasure();
        }
    }

    /**
     * Vertical gap of the declared height, with no children.
     */
    private class BrForm extends BaseForm {

        public BrForm(int height) {
            this.height = height;
        }

        public BrForm(int height, BaseForm parent) {
            setParentForm(parent);
            this.height = height;
        }

        @Override
        public void measure() {
            super.measure();
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            super.draw(canvas, scale);
        }
    }

    /**
     * Stacks its paragraphs and breaks vertically. Its getHeight then sets the offset at which
     * TableForm starts the rows.
     */
    private class Caption extends BaseForm {

        public Caption(JSONObject obj, BaseForm parent) throws JSONException {
            setParentForm(parent);
            height = obj.getInt("height");
            width = obj.getInt("width");
            if (obj.has("values")) {
                JSONArray valArray = obj.getJSONArray("values");
                for (int n = 0; n < valArray.length(); n++) {
                    JSONObject curObj = valArray.getJSONObject(n);
                    String type = getFormType(curObj);
                    if("p".equals(type)) {
                        addSubForm(new PForm(curObj.getJSONObject("p"), this));
                    } else if("br".equals(type)) {
                        addSubForm(new BrForm(curObj.getInt("br"), this));
                    }
                }
            }
        }

        @Override
        public void measure() {
            if (getSubForms() != null) {
                float top = 0;
                for (BaseForm form : getSubForms()) {
                    form.top = top;
                    form.measure();
                    top += form.getHeight();
                }
            }
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            if (getSubForms() != null) {
                for (BaseForm form : getSubForms()) {
                    form.draw(canvas, scale);
                }
            }
        }
    }

    /**
     * Block of text laid out with a StaticLayout. As a signature item, its signType selects the
     * content (0), a name with time (1) or an image with time (3); -1 marks plain template text.
     */
    private class WordForm extends BaseForm {
        private JSONObject data;
        private String text;
        private int textSize;
        private int bold;
        private int signType;
        /**
         * Hex color kept for output. When parsing fails, the field falls back to "#000000" along
         * with the int color.
         */
        private String color16;
        private int color;
        private String valign;
        private String font;
        private String textAlign;
        private Layout.Alignment alignment;
        private StaticLayout layout;
        private TextPaint wordPaint;
        /**
         * Decoded from the Base64 text the first time a signType 3 word is drawn, and reused
         * afterwards.
         */
        private Bitmap nameBitmap;
        private boolean signFlag;
        private String processId = "";
        private String nodeId = "";
        private String time = "";
        private String fileId;

        public WordForm() {

        }

        /**
         * "text", "bold" and "valign" are required keys. Words built without a parent skip layout
         * until a cell lays them out.
         */
        public WordForm(JSONObject obj, BaseForm parent, String key, boolean signFlag) throws JSONException {
            data = obj;
            // This removes the key from the caller's JSON object itself, so every later reader of
            // that object also sees it missing.
            if(!TextUtils.isEmpty(key)) {
                obj.remove(key);
            }

            setParentForm(parent);
            text = data.getString("text");
            if(signFlag) {//签章时文字大小以绘制时为准
                textSize = ToolBox.getInstance().getTextSize();
            } else if(obj.has("font-size")) {
                textSize = data.getInt("font-size");
            } else {
                textSize = ToolBox.getInstance().getTextSize();
            }
            bold = data.getInt("bold");
            signType = data.has("sign") ? data.getInt("sign") : -1;
            try {
                this.color16 = data.getString("color");
                this.color = Color.parseColor(color16);
            } catch (Exception e) {
                this.color = Color.BLACK;
                this.color16 = "#000000";
            }
            valign = data.getString("valign");
            if(data.has("processId")) {
                processId = data.getString("processId");
            }
            if(data.has("nodeId")) {
                nodeId = data.getString("nodeId");
            }
            if(data.has("userId")) {
                userId = data.getString("userId");
            }
            // Words from the current process are marked so that they are kept, replaced or output
            // as this user's signature.
            if(ToolBox.getInstance().getProcessId().equals(processId)) {
                setNowFlag(true);
            }
            if(data.has("font-family")) {
                this.font = data.getString("font-family");
            }
            if(data.has("text-align")) {
                textAlign = data.getString("text-align");
            } else {
                textAlign = "left";
            }
            if(textAlign.equals("center")) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            } else if(textAlign.equals("right")) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            }
            if(data.has("time")) {
                time = data.getString("time");
            }
            if(data.has("fileId")) {
                fileId = data.getString("fileId");
            }
            // Copies the shared paint so that bold, size and color changes stay with this word.
            wordPaint = new TextPaint(textPaint);
            this.signFlag = signFlag;
            if(parent != null) {
                layoutText();
            }
        }

        @Override
        public void setSignFlag(boolean signFlag) {
            this.signFlag = signFlag;
        }

        /**
         * Two words are equal when both are current-process words of the same signType; the text
         * is not compared. List.remove and indexOf on form lists use this, so they match the first
         * such word rather than the same object.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if(o != null) {
                if(this == o) {
                    result = true;
                } else if(getClass() == o.getClass()){
                    WordForm old = (WordForm)o;
                    if(!isNowFlag() || !old.isNowFlag() || signType != old.signType) {
                        return false;
                    }
                    result = true;
                }
            }
            return result;
        }

        @Override
        public String getType() {
            return "word";
        }

        /**
         * Template words (not signature words) count as header content.
         */
        @Override
        public boolean isHeader() {
            return !signFlag;
        }

        /**
         * The width is inherited from the parent cell, minus 20 for signature words. Added spacing
         * equal to textSize makes each line textSize tall.
         */
        public void layoutText() {
            if(bold == 1) {
                wordPaint.setFakeBoldText(true);
            } else {
                wordPaint.setFakeBoldText(false);
            }
            wordPaint.setColor(color);
            wordPaint.setTextSize(textSize);

            int w = getWidth();
            if(signFlag) {
                w -= 20;
            }

            wordPaint.setTypeface(MyApplication.getFontFace(font));
            // Content words use the ToolBox line spacing multiplier, type 3 shows only its time,
            // and type 1 with sign alignment 1 shows the name and time on two right-aligned lines.
            if(signFlag && signType == 0) {
                layout = new StaticLayout(text, wordPaint, w, alignment, ToolBox.getInstance().getSpacingmult(), textSize, false);
            } else if(signType == 3) {
                layout = new StaticLayout(time, wordPaint, w, alignment, 0, textSize, false);
            } else if(signType == 1 && ToolBox.getInstance().getSignAlign() == 1) {
                layout = new StaticLayout(text+"\n"+time, wordPaint, w, Layout.Alignment.ALIGN_OPPOSITE, 0, textSize, false);
            } else {
                layout = new StaticLayout(text, wordPaint, w, alignment, 0, textSize, false);
            }
        }

        @Override
        public void measure() {

        }

        /**
         * Measures the tight bounds of the text with the shared paint and the default typeface, so
         * bold and the word's own font are not included. It also changes the shared paint's text
         * size.
         */
        @Override
        public int getRealWidth() {
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(MyApplication.getFontFace());
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            return rect.width();
        }

        private int getRealWidth(String text) {
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(MyApplication.getFontFace());
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            return rect.width();
        }

        /**
         * Signature heights come from the layout, with an extra 10 units for names and 10 +
         * IMG_HEIGHT for image lines. Other words take the declared or inherited height plus the
         * parent cell's colHeight, so a word fills a spanning cell.
         */
        @Override
        public int getHeight() {
            if(signFlag && layout != null) {
                if(signType == 1) {
                    if (ToolBox.getInstance().getSignAlign() == 1) {
                        if(layout.getText().toString().contains("\n")) {
                            return layout.getHeight()+10;
                        } else {
                            int lineHeight  = layout.getHeight();
                            int realHeight = lineHeight * 2 + 10;
                            return realHeight;
                        }
                    } else {
                        return layout.getHeight() + 10;
                    }
                } else if(signType == 3) {
                    return layout.getHeight()+10+IMG_HEIGHT;
                } else {
                    return layout.getHeight();
                }
            } else {
                if(getParentForm() instanceof TdForm) {
                    TdForm tdForm = (TdForm)getParentForm();
                    return tdForm.colHeight + super.getHeight();
                } else {
                    return super.getHeight();
                }
            }
        }

        /**
         * Current-process words missing a user or node id get them from ToolBox at output time and
         * keep them afterwards. "sign" is left out for -1, and "time" and "fileId" when empty.
         */
        @Override
        public void toJSON(JsonGenerator g) throws IOException {
            g.writeStartObject();
            g.writeStringField("type", "words");
            g.writeStringField("text", text);
            if (signType != -1) {
                g.writeNumberField("sign", signType);
            }
            g.writeStringField("color", color16);
            g.writeNumberField("font-size", textSize);
            g.writeStringField("processId", processId);
            g.writeNumberField("bold", bold);
            g.writeStringField("valign", valign);
            g.writeStringField("text-align", textAlign);
            if(TextUtils.isEmpty(userId) && isNowFlag()) {
                userId = ToolBox.getInstance().getUserId();
            }
            if(TextUtils.isEmpty(nodeId) && isNowFlag()) {
                nodeId = ToolBox.getInstance().getNodeId();
            }
            g.writeStringField("userId", userId);
            g.writeStringField("nodeId", nodeId);
            if(!TextUtils.isEmpty(time)) {
                g.writeStringField("time", time);
            }
            if(!TextUtils.isEmpty(fileId)) {
                g.writeStringField("fileId", fileId);
            }
            g.writeEndObject();
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * Positions by valign within getHeight(), then offsets signature words before drawing the
         * layout. For type 3, the image is drawn first and the time is placed below it.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            if (!hideFlag) {
                float x = getX() + left;
                float y = getY() + top;
                int height = getHeight();
                // For example, a height of 100 with a layout 40 tall gives +30 for "middle". For
                // type 3, the image height is also taken out before halving.
                if("middle".equals(valign)) {
                    if(signType == 3) {
                        y += (height-layout.getHeight()-IMG_HEIGHT)/2;
                    } else {
                        y += (height - layout.getHeight()) / 2;//上下居中
                    }
                } else if("top".equals(valign)) {

                } else if("bottom".equals(valign)) {
                    y += height - layout.getHeight();
                }
                if(signFlag) {
                    x += SIGN_SPAN;
                    if(signType == 1) {
                        // Name lines are shifted right by four character widths, for example 80
                        // units at size 20. If that would pass the cell width, they go back to the
                        // column start.
                        if (ToolBox.getInstance().getSignAlign() == 0 && ToolBox.getInstance().getSignAlign() == 0) {
                            x += textSize * 4;
                            if (left + SIGN_SPAN + textSize * 4 + getRealWidth() > getWidth()) {
                                x = getX();
                            }
                        }
                    } else if(signType == 3) {
                        // Draws the image right-aligned, 20 units in from the edge, then
                        // right-aligns the time text below it.
                        if(nameBitmap == null) {
                            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
                            nameBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        x -= 20;
                        x += getWidth() - nameBitmap.getWidth();
                        canvas.drawBitmap(nameBitmap, x, y, null);
                        x = getX() + left + getWidth() - getRealWidth(time) - SIGN_SPAN;
                        y += nameBitmap.getHeight();
                    }
                }
                canvas.save();
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public void drawOut(Canvas canvas, float scale) {
            draw(canvas, scale);
        }

        /**
         * Makes a shallow copy without a parent, paint, processId or time. The StaticLayout object
         * is shared with the original.
         */
        public BaseForm copy() {
            WordForm wf = new WordForm();
            wf.height = getHeight();
            wf.width = getWidth();
            wf.alignment = this.alignment;
            wf.bold = this.bold;
            wf.color = this.color;
            wf.layout = this.layout;
            wf.text = this.text;
            wf.signType = this.signType;
            wf.textSize = this.textSize;
            wf.signFlag = this.signFlag;
            wf.setType(this.getType());
            wf.setNowFlag(this.isNowFlag());
            return wf;
        }
    }

    /**
     * Occupies its declared width and height but has no children and draws nothing.
     */
    private class SpanForm extends BaseForm {
        private JSONObject obj;

        public SpanForm(JSONObject obj, BaseForm parent) throws JSONException {
            this.obj = obj;
            this.height = obj.getInt("height");
            this.width = obj.getInt("width");
        }

        @Override
        public void measure() {
            super.measure();
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            super.draw(canvas, scale);
        }
    }

    /**
     * Dropdown field that shows the current value centred in a box as wide as the widest option,
     * capped at the field width.
     */
    private class SelectForm extends BaseForm implements EditRect {
        private String id;
        private String valign;
        private Rect editRect;
        private int isWrite;
        private String value;
        private int maxWidth;
        private StaticLayout layout;
        private String textAlign;
        private int color;
        private int textSize;
        private TextPaint wordPaint;
        private int correlation;

        /**
         * Returns the "correlation" value from the JSON, or 1 when it is absent.
         */
        public int editType() {
            return correlation;
        }

        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * When the id is missing from formMap, maxWidth stays 0 and the field is never drawn or
         * laid out. The value field holds the joined option list, not the selected value.
         */
        public SelectForm(JSONObject select, BaseForm parent) throws JSONException {
            setParentForm(parent);
            this.height = select.getInt("height");
            this.width = select.getInt("width");
            this.valign = select.getString("valign");
            this.correlation = select.has("correlation")?select.getInt("correlation"):1;
            if (select.has("text-align")) {
                this.textAlign = select.getString("text-align");
            }
            try {
                this.color = Color.parseColor(select.getString("color"));
            } catch (Exception e) {
                this.color = Color.BLACK;
            }
            this.textSize = TEXT_SIZE;
            id = select.getString("id");
            editRect = new Rect();
            editMap.put(id, this);
            wordPaint = new TextPaint(textPaint);
            wordPaint.setTypeface(MyApplication.getFontFace("fs_GB2312"));
            if (formMap.containsKey(id)) {
                ValueForm form = (ValueForm) formMap.get(id);
                isWrite = form.getIsWrite();
                // Options are split on commas. For example, "Yes,No" gives two options, and the
                // widest sets the box width.
                String[] strs = form.getValues().split(",");
                this.value = form.getValues();
                wordPaint.setTextSize(textSize);
                maxWidth = maxWidth(strs, wordPaint);
                if(maxWidth > width) {
                    maxWidth = width;
                }
                layout = new StaticLayout(form.getValue(), wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
            }
        }

        public String getValue() {
            return value;
        }

        @Override
        public void measure() {
            super.measure();
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            // A width of 0 means there are no options to show, so nothing is drawn and the hit
            // rectangle is never placed.
            if (maxWidth != 0) {
                float tX = getX() + left;
                float tY = getY() + top;
                editRect.set((int) tX + 5, (int) tY + 5, (int) tX + maxWidth + 5, (int) tY + getParentForm().getHeight() - (int) top - 5);
                if (showInputFlag && isWrite==1) {
                    editPaint.setColor(Color.BLUE);
                    canvas.drawRect(editRect, editPaint);
                }

                textPaint.setTextSize(textSize);
                textPaint.setColor(color);

                canvas.save();
                // Centres the value vertically within the edit rectangle.
                canvas.translate((int) tX + 5, (int) tY + 5 + (editRect.height() - layout.getHeight()) / 2);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        /**
         * Lays out the new text and writes it to the ValueForm. The box width is fixed, so layout
         * is not re-run.
         */
        @Override
        public void setText(String content, String sign, String processId) {
            wordPaint.setFakeBoldText(false);
            layout = new StaticLayout(content, wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
            if(formMap.containsKey(id)) {
                if (formMap.get(id) instanceof ValueForm) {
                    ValueForm vf = (ValueForm) formMap.get(id);
                    vf.setValue(content);
                }
            }
        }

        @Override
        public Rect getRect() {
            return isWrite==1?editRect:null;
        }

        @Override
        public String getText(String processId) {
            return null;
        }

        @Override
        public String getType() {
            return "select";
        }
    }

    /**
     * Radio field drawn like the dropdown, except that its width is not capped at the declared
     * width.
     */
    private class RadioForm extends BaseForm implements EditRect {
        private String valign;
        private Rect editRect;
        private int isWrite;
        private String value;
        private int maxWidth;
        private StaticLayout layout;
        private String textAlign;
        private int color;
        private int textSize;
        private String id;
        private TextPaint wordPaint;
        private String text;

        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * Unlike the dropdown, "text-align" is a required key here.
         */
        public RadioForm(JSONObject radio, BaseForm parent) throws JSONException {
            setParentForm(parent);
            this.height = radio.getInt("height");
            this.width = radio.getInt("width");
            this.valign = radio.getString("valign");
            this.textAlign = radio.getString("text-align");
            try {
                this.color = Color.parseColor(radio.getString("color"));
            } catch (Exception e) {
                this.color = Color.BLACK;
            }
            this.textSize = TEXT_SIZE;
            id = radio.getString("id");
            editRect = new Rect();
            editMap.put(id, this);
            wordPaint = new TextPaint(textPaint);
            wordPaint.setTypeface(MyApplication.getFontFace("fs_GB2312"));
            if (formMap.containsKey(id)) {
                ValueForm form = (ValueForm) formMap.get(id);
                isWrite = form.getIsWrite();
                String[] strs = form.getValues().split(",");
                this.value = form.getValues();
                wordPaint.setTextSize(textSize);
                maxWidth = maxWidth(strs, wordPaint);
                layout = new StaticLayout(form.getValue(), wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
            }
        }

        public String getValue() {
            return value;
        }

        @Override
        public void setText(String content, String sign, String processId) {
            layout = new StaticLayout(content, wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
            if(formMap.containsKey(id)) {
                if (formMap.get(id) instanceof ValueForm) {
                    ValueForm vf = (ValueForm) formMap.get(id);
                    vf.setValue(content);
                }
            }
        }

        @Override
        public Rect getRect() {
            return isWrite==1?editRect:null;
        }

        @Override
        public String getText(String processId) {
            return null;
        }

        @Override
        public String getType() {
            return "radio";
        }

        @Override
        public void draw(Canvas canvas, float scale) {
            if (maxWidth != 0) {
                float tX = getX() + left;
                float tY = getY() + top;
                editRect.set((int) tX + 5, (int) tY + 5, (int) tX + maxWidth + 5, (int) tY + getParentForm().getHeight() - (int) top - 5);
                if (showInputFlag && isWrite==1) {
                    editPaint.setColor(Color.BLUE);
                    canvas.drawRect(editRect, editPaint);
                }

                textPaint.setTextSize(textSize);
                textPaint.setColor(color);
                canvas.save();
                canvas.translate((int) tX + 5, (int) tY + 5 + (editRect.height() - layout.getHeight()) / 2);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Row of check boxes, one per option. Each is drawn as a square, a tick when selected, and its
     * label.
     */
    private class CheckBoxForm extends BaseForm implements EditRect {
        private String valign;
        private Rect editRect;
        private int isWrite;
        private String value;
        private StaticLayout layout;
        private String textAlign;
        private int color;
        private int textSize;
        private String id;
        private TextPaint wordPaint;
        private List<CheckBoxItem> items;
        private CheckBoxItem currentItem;

        @Override
        public boolean isWrite() {
            return isWrite == 1;
        }

        /**
         * An option is selected when it appears in the semicolon-separated value. For example,
         * options "A,B,C" with value "A;C" select A and C.
         */
        public CheckBoxForm(JSONObject checkBox, BaseForm parent) throws JSONException {
            setParentForm(parent);
            this.height = checkBox.getInt("height");
            this.width = checkBox.getInt("width");
            this.valign = checkBox.getString("valign");
            if (checkBox.has("text-align")) {
                this.textAlign = checkBox.getString("text-align");
            }
            try {
                this.color = Color.parseColor(checkBox.getString("color"));
            } catch (Exception e) {
                this.color = Color.BLACK;
            }
            this.textSize = TEXT_SIZE;
            id = checkBox.getString("id");
            editRect = new Rect();
            editMap.put(id, this);
            wordPaint = new TextPaint(textPaint);
            wordPaint.setTypeface(MyApplication.getFontFace("fs_GB2312"));
            items = new ArrayList<>();
            if (formMap.containsKey(id)) {
                ValueForm form = (ValueForm) formMap.get(id);
                isWrite = form.getIsWrite();
                String[] strs = form.getValues().split(",");
                this.value = form.getValue();
                wordPaint.setTextSize(textSize);
                // Splitting an empty value gives [""], so no non-empty option starts selected.
                List<String> list = Arrays.asList(this.value.split(";"));
                for (String str : strs) {
                    CheckBoxItem item = new CheckBoxItem();
                    item.text = str;

                    if(list.contains(str)) {
                        item.selected = true;
                    }
                    Rect rect = new Rect();
                    item.rect = rect;
                    item.layout = new StaticLayout(str, wordPaint, (int) wordPaint.measureText(str), Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
                    items.add(item);
                }
            }
        }

        public String getValue() {
            return value;
        }

        @Override
        public void measure() {
            super.measure();
        }

        /**
         * Each item's hit rectangle is recorded only while the edit outlines are shown for a
         * writable field. Hit-testing therefore relies on a draw made in that state.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            float tX = getX() + left;
            float tY = getY() + top;
            for (CheckBoxItem item : items) {
                editRect.set((int) tX + 5, (int) tY + 5, (int) tX + item.layout.getWidth() + 5+20, (int) tY + getParentForm().getHeight() - (int) top - 5);
                float startY = 5 + tY + (editRect.height() - item.layout.getHeight()) / 2;
                if (showInputFlag && isWrite == 1) {
                    editPaint.setColor(Color.BLUE);
                    item.rect.left = editRect.left;
                    item.rect.top = editRect.top;
                    item.rect.right = editRect.right;
                    item.rect.bottom = editRect.bottom;
                    canvas.drawRect(editRect, editPaint);
                }
                int span = 4;
                // The box is textSize units square, inset 4. The tick is two lines through the
                // lower-left quarter.
                canvas.drawRect(tX+span, startY, tX+textSize, startY+textSize, ToolBox.getInstance().getLinePaint());
                if(item.selected) {
                    canvas.drawLine(tX+span, startY+textSize*1/4f, tX+span+textSize*1/4f, startY+textSize, ToolBox.getInstance().getLinePaint());
                    canvas.drawLine(tX+span+textSize*1/4f, startY+textSize, tX+textSize, startY+textSize*1/4f, ToolBox.getInstance().getLinePaint());
                }

                canvas.save();
                canvas.translate((int) tX + span+2+textSize, startY);
                item.layout.draw(canvas);
                canvas.restore();

                // For example, textSize 20 with a label 40 wide moves the next item 74 units to
                // the right.
                tX += textSize + 10 + span + item.layout.getWidth();
            }
        }

        /**
         * Ignores content: it toggles the item chosen by the last getRect(x, y), then rebuilds the
         * value in option order. For example, toggling B with A and C selected gives "A;B;C".
         */
        @Override
        public void setText(String content, String sign, String processId) {
            if(formMap.containsKey(id)) {
                if (formMap.get(id) instanceof ValueForm) {
                    if(currentItem != null) {
                        currentItem.selected = !currentItem.selected;
                    }
                    String str = "";
                    for(CheckBoxItem item : items) {
                        if(item.selected) {
                            str += item.text + ";";
                        }
                    }
                    if(!TextUtils.isEmpty(str)) {
                        str = str.substring(0, str.length()-1);
                    }
                    value = str;
                    ValueForm vf = (ValueForm) formMap.get(id);
                    vf.setValue(str);
                }
            }
        }

        @Override
        public Rect getRect() {
            return null;
        }

        /**
         * Returns the rectangle of the item under the point and remembers it for setText, or null
         * when the field is not writable or no item is hit.
         */
        public Rect getRect(float x, float y) {
            if(isWrite == 1) {
                for (CheckBoxItem item : items) {
                    if (item.rect.contains((int) x, (int) y)) {
                        currentItem = item;
                        return item.rect;
                    }
                }
            }
            return null;
        }

        @Override
        public String getText(String processId) {
            return null;
        }

        @Override
        public String getType() {
            return "checkbox";
        }
    }

    /**
     * One checkbox option: its label, the layout, the hit rectangle filled in during draw, and its
     * selection state.
     */
    private class CheckBoxItem {
        String text;
        StaticLayout layout;
        Rect rect;
        boolean selected;
    }

    /**
     * Option pair from the "values" array: key comes from "key" and value from "val".
     */
    private class KeyValue {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
