/*
 * Keeps blocks of stacked text entries, grouped by component id. Each SignText is anchored at a
 * position and width and holds SignShape entries, where sign 0 is a note and sign 1 is a
 * name-plus-date line. Blocks come from a JSON array in the constructor, or from addData, which
 * either creates a block for a new id or passes the update to handle. After every change, vertical
 * offsets are recomputed so the entries stack inside the block. Drawing and JSON output go from
 * the outer list to each block and then to its entries, and the block applies scale and
 * translation before its entries draw.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list field holds the blocks, and every draw or serialize call walks it in insertion order.
 */
public class SignTextShape extends Shape {

    public SignTextShape() {
    }

    /**
     * One block of stacked entries anchored at x, y in local coordinates; width is the wrap width
     * for each entry's text layout, while height is only stored and serialized.
     */
    public static class SignText extends Shape {

        private String id;

        /**
         * Ordered top to bottom; handle and findText expect a note (sign 0) directly above the
         * signature line (sign 1) it belongs to.
         */
        private List<SignShape> shapeList = new ArrayList<SignShape>();

        private float x, y;

        private Float width, height;

        /**
         * Builds a new block from a component rectangle laid out as [x, y, width, height]. The
         * note entry is added only when noteText is non-empty, and the signature line is added
         * every time, so the block starts with one or two entries.
         */
        public SignText(NativeComponent components, String noteText, String simpleName, String newDate) {
            float[] rect = components.getRect();
            x = rect[0];
            y = rect[1];
            width = rect[2];
            height = rect[3];
            id = components.getId();
            if (!TextUtils.isEmpty(noteText)) {
                SignShape shape = new SignShape(0, noteText, width);
                shapeList.add(shape);
            }
            SignShape shape2 = new SignShape(1, simpleName + " " + newDate, width);
            shapeList.add(shape2);
            reset();
        }

        /**
         * Updates or appends the entries for one user. The scan runs from the end for the last
         * signature line whose text contains simpleName; since this is a substring test, a name
         * contained in another user's line also matches. Note that the name comes first here,
         * unlike in the constructor.
         */
        public void handle(String simpleName, String noteText, String newDate) {
            SignShape same = null;
            // posi ends at the index where the loop stopped; it is only used when a match broke
            // the loop.
            int posi = shapeList.size() - 1;
            for (int i = shapeList.size() - 1; i >= 0; i--) {
                SignShape shape1 = shapeList.get(i);
                posi = i;
                if (shape1.sign == 1) {
                    if (shape1.text.contains(simpleName)) {
                        same = shape1;
                        break;
                    }
                }
            }
            // Example with [note A, "Alice d1", "Bob d2"], simpleName Alice and date d3: the match
            // is at index 1, so the note at index 0 gets the new text (or is removed when noteText
            // is empty) and the line becomes "Alice d3". If the entry above the match is another
            // signature line, no note is added.
            if (same != null) {
                if (posi - 1 >= 0) {
                    SignShape neText = shapeList.get(posi - 1);
                    if (neText.sign == 0) {
                        if (!TextUtils.isEmpty(noteText)) {
                            neText.setText(noteText);
                        } else {
                            shapeList.remove(neText);
                        }
                    }
                    same.setText(simpleName + " " + newDate);
                } else {
                    same.setText(simpleName + " " + newDate);
                    if (!TextUtils.isEmpty(noteText)) {
                        SignShape signShape = new SignShape(0, noteText, width);
                        shapeList.add(0, signShape);
                    }
                }
            }
            // No earlier line for this user: the note, if any, and then the signature line are
            // appended at the bottom.
            if (same == null) {
                if (!TextUtils.isEmpty(noteText)) {
                    SignShape signShape = new SignShape(0, noteText, width);
                    shapeList.add(signShape);
                }
                SignShape signShape = new SignShape(1, simpleName + " " + newDate, width);
                shapeList.add(signShape);
            }
            // Text and list changes alter layout heights, so offsets must be recomputed before the
            // next draw.
            reset();
        }


        private void reset() {
            int padding = 10;
            for (SignShape signShape : shapeList) {
                signShape.setPadding(padding);
                if (signShape.sign == 1) {
                    padding += 10;
                }
                padding += signShape.getHeight();
            }
        }

        /**
         * Restores a block from its serialized form. x, y, width and height are divided by the
         * same factor that obj2Json multiplies by, so a save followed by a load returns the same
         * values. Offsets are computed inline in datas order, the same way as reset.
         */
        public SignText(JSONObject jsonArray) throws JSONException {
            x = Float.parseFloat(jsonArray.getString("x")) / DisplayUtil.getScaleXLocalToWeb();
            y = Float.parseFloat(jsonArray.getString("y")) / DisplayUtil.getScaleXLocalToWeb();
            id = jsonArray.getString("id");

            width = Float.parseFloat(jsonArray.getString("width")) / DisplayUtil.getScaleXLocalToWeb();
            height = Float.parseFloat(jsonArray.getString("height")) / DisplayUtil.getScaleXLocalToWeb();

            JSONArray dataObj = jsonArray.getJSONArray("datas");
            int padding = 10;
            for (int i = 0; i < dataObj.length(); i++) {
                SignShape shape = new SignShape(dataObj.getJSONObject(i), width);
                shape.setPadding(padding);
                if (shape.sign == 1) {
                    padding += 10;
                }
                padding += shape.getHeight();
                shapeList.add(shape);
            }
        }

        @Override
        public void json2Obj() {

        }

        /**
         * Scale is applied before translate, so x and y are in unscaled local units and end up
         * multiplied by scale on screen; entries then draw relative to the block origin.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(x, y);
            for (SignShape signShape : shapeList) {
                signShape.draw(canvas, scale);
            }
            canvas.restore();
        }

        /**
         * rect is subtracted in the same unscaled units as x and y, which places the rect's
         * top-left corner at the canvas origin.
         */
        @Override
        public void draw(Canvas canvas, float scale, RectF rect) {

            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(x - rect.left, y - rect.top);
            for (SignShape signShape : shapeList) {
                signShape.draw(canvas, scale, rect);
            }
            canvas.restore();
        }

        @Override
        public boolean drawBigger(Canvas canvas, RectF rect) {

            canvas.save();
            canvas.scale(FACTOR, FACTOR);
            canvas.translate(x - rect.left, y - rect.top);
            for (SignShape signShape : shapeList) {
                signShape.drawBigger(canvas, rect);
            }
            canvas.restore();
            return true;
        }

        /**
         * Here rect is divided by scale, so it is given in scaled units while x and y stay
         * unscaled; the total scale is FACTOR times scale.
         */
        @Override
        public boolean drawBigger(Canvas canvas, RectF rect, float scale) {
            canvas.save();
            canvas.scale(FACTOR * scale, FACTOR * scale);
            canvas.translate(x - rect.left / scale, y - rect.top / scale);
            for (SignShape signShape : shapeList) {
                signShape.drawBigger(canvas, rect, scale);
            }
            canvas.restore();
            return true;
        }

        /**
         * Writes one object whose datas array holds each entry in list order, which is the order
         * the JSON constructor reads back.
         */
        @Override
        public void obj2Json(JsonGenerator g) throws Exception {

            g.writeStartObject();

            g.writeNumberField("x", x * DisplayUtil.getScaleXLocalToWeb());
            g.writeNumberField("y", y * DisplayUtil.getScaleXLocalToWeb());

            g.writeNumberField("width", width * DisplayUtil.getScaleXLocalToWeb());
            g.writeNumberField("height", height * DisplayUtil.getScaleXLocalToWeb());

            g.writeStringField("id", id);
            g.writeArrayFieldStart("datas");
            for (SignShape signShape : shapeList) {
                signShape.obj2Json(g);
            }
            g.writeEndArray();
            g.writeEndObject();
        }


        @Override
        public void moveTo(float relativeX, float relativeY) {

        }

        @Override
        public void scaleTo(float scale, RectF rectF) {

        }

        @Override
        public boolean isContainPoints(float left, float top, float right, float bottom) {
            return false;
        }

        @Override
        public void scaleEnd() {
        }

        @Override
        public JSONObject obj2Json() throws Exception {
            return null;
        }
    }

    private List<SignText> list = new ArrayList<SignText>();

    /**
     * A single text entry. sign selects a note (0) or a signature line (1), and padding is the
     * vertical offset set by its parent block.
     */
    public static class SignShape extends Shape {
        private float width;
        private StaticLayout layout;
        private String text;
        private int sign;

        private int padding;

        public void setPadding(int padding) {
            this.padding = padding;
        }

        /**
         * Rebuilds the StaticLayout from the current text, and must run after every text change
         * because getHeight and draw read the cached layout. The wrap width is the block width
         * truncated to int. With a spacing multiplier of zero, the line spacing comes only from
         * the added text size.
         */
        private void initLayout() {
            Paint rulerPaint = ToolBox.getInstance().getTextPaint();
            TextPaint p = new TextPaint(rulerPaint);
            p.setTextSize(ToolBox.getInstance().getTextSize());
            p.setFakeBoldText(false);
            p.setColor(Color.BLACK);
            layout = new StaticLayout(text, p, (int) width, Layout.Alignment.ALIGN_NORMAL, 0F, ToolBox.getInstance().getTextSize(), true);
        }

        public SignShape(int sign, String text, float width) {
            this.width = width;
            this.sign = sign;
            this.text = text;
            initLayout();
        }

        public void setText(String text) {
            this.text = text;
            initLayout();
        }

        public SignShape(JSONObject next, float layoutWidth) throws JSONException {
            width = layoutWidth;
            sign = next.getInt("sign");
            text = next.getString("text");
            initLayout();
        }

        /**
         * Falls back to 0 when no layout exists, so offset sums still add up.
         */
        public int getHeight() {
            if (layout == null) {
                return 0;
            } else {
                return layout.getHeight();
            }
        }


        /**
         * The parent block has already scaled and translated the canvas, so scale is unused here.
         * Signature lines are indented by the measured width of one glyph, and notes start at the
         * left edge.
         */
        @Override
        public void draw(Canvas canvas, float scale) {
            canvas.save();
            if (sign == 0) {
                canvas.translate(0, padding);
            } else {
                canvas.translate(paint.measureText("环", 0, 1), padding);
            }
            layout.draw(canvas);
            canvas.restore();
        }

        /**
         * Same placement as draw; the rect and the enlargement factor are handled by the parent
         * block.
         */
        @Override
        public boolean drawBigger(Canvas canvas, RectF rect) {
            canvas.save();
            if (sign == 0) {
                canvas.translate(0, padding);
            } else {
                canvas.translate(paint.measureText("环", 0, 1), padding);
            }
            layout.draw(canvas);
            canvas.restore();
            return true;
        }

        @Override
        public boolean drawBigger(Canvas canvas, RectF rect, float scale) {
            canvas.save();
            if (sign == 0) {
                canvas.translate(0, padding);
            } else {
                canvas.translate(paint.measureText("环", 0, 1), padding);
            }
            layout.draw(canvas);
            canvas.restore();
            return true;
        }

        @Override
        public void draw(Canvas canvas, float scale, RectF rect) {
            canvas.save();
            if (sign == 0) {
                canvas.translate(0, padding);
            } else {
                canvas.translate(paint.measureText("环", 0, 1), padding);
            }
            layout.draw(canvas);
            canvas.restore();
        }

        @Override
        public void json2Obj() {

        }

        /**
         * Only sign and text are saved; width comes from the parent block on load, and padding is
         * recomputed.
         */
        @Override
        public void obj2Json(JsonGenerator g) throws Exception {
            g.writeStartObject();
            g.writeNumberField("sign", sign);
            g.writeStringField("text", text);
            g.writeEndObject();
        }


        @Override
        public void moveTo(float relativeX, float relativeY) {

        }

        @Override
        public void scaleTo(float scale, RectF rectF) {

        }

        @Override
        public boolean isContainPoints(float left, float top, float right, float bottom) {
            return false;
        }

        @Override
        public void scaleEnd() {

        }

        @Override
        public JSONObject obj2Json() throws Exception {
            return null;
        }

        public String getText() {
            return text;
        }
    }


    /**
     * Parses each element into a SignText. An exception stops parsing and is discarded, so blocks
     * parsed before the failing element are kept and later ones are dropped.
     */
    public SignTextShape(JSONArray tagetArray) {
        super();
        try {
            for (int i = 0; i < tagetArray.length(); i++) {
                JSONObject jsonArray = tagetArray.getJSONObject(i);
                SignText text = new SignText(jsonArray);
                list.add(text);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the block for the component id. The loop does not stop early, so with duplicate ids
     * the last match wins. A new block is created when none matches; otherwise handle updates the
     * found one.
     */
    public void addData(NativeComponent components, String noteText, String simpleName, String newDate) {
        SignText text = null;
        for (SignText signText : list) {
            if (components.getId().equals(signText.id)) {
                text = signText;
            }
        }
        if (text == null) {
            text = new SignText(components, noteText, simpleName, newDate);
            list.add(text);
        } else {
            text.handle(simpleName, noteText, newDate);
        }
    }

    /**
     * 返回该控件中某用户最后一次签名行之前的批示文本
     */
    public SignShape findText(String parent, String simpleName) {
        // Checks every block whose id equals parent. Within a block, the last signature line
        // containing simpleName decides the result: the entry above it if that is a note,
        // otherwise null. The break exits only the inner loop, so when the match is at index 0 the
        // search goes on to later blocks with the same id.
        for (SignText text : list) {
            if (parent.equals(text.id)) {
                for (int i = text.shapeList.size() - 1; i >= 0; i--) {
                    SignShape shape = text.shapeList.get(i);
                    if (shape.sign == 1) {
                        if (shape.text.contains(simpleName)) {
                            if (i - 1 >= 0) {
                                SignShape shape2 = text.shapeList.get(i - 1);
                                if (shape2.sign == 0) {
                                    return shape2;
                                }
                                return null;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void json2Obj() {

    }

    @Override
    public void draw(Canvas canvas, float scale) {
        for (SignText text : list) {
            text.draw(canvas, scale);
        }
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF rect) {
        for (SignText signText : list) {
            signText.draw(canvas, scale, rect);
        }
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF rect) {
        for (SignText signText : list) {
            signText.drawBigger(canvas, rect);
        }
        return true;
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF rect, float scale) {
        for (SignText signText : list) {
            signText.drawBigger(canvas, rect, scale);
        }
        return true;
    }

    /**
     * Writes the blocks as consecutive objects; the caller has to open and close any enclosing
     * array.
     */
    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        for (SignText text : list) {
            text.obj2Json(g);
        }
    }

    @Override
    public void moveTo(float relativeX, float relativeY) {

    }

    @Override
    public void scaleTo(float scale, RectF rectF) {

    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        return false;
    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public JSONObject obj2Json() throws Exception {
        return null;
    }
}
