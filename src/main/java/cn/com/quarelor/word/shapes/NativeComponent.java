/*
 * A form field placed on a document page, built from a JSON description, drawn over the page,
 * edited through a popup and serialized back to JSON. The constructor reads the field's geometry,
 * value and option list, and scales the geometry into local coordinates. Each draw records the
 * scale it used in mScale, and contains reads it later for hit testing. showOperateDialog builds a
 * fresh PopupWindow holding either a WebView or native controls, and commits the edited value when
 * the popup is dismissed. The two obj2Json methods scale the geometry back with
 * DisplayUtil.getScaleXLocalToWeb.
 */
package cn.com.quarelor.word.shapes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geometry is kept unscaled in local coordinates, and the drawing scale is applied only when
 * painting or hit testing. Both behaviour and serialization branch on the type string ("true",
 * "hidden", "text", "textarea", "radio", "select", "checkbox").
 */
public class NativeComponent extends Shape {
	/**
	 * Set to black by the JSON constructor and used as the text colour in both draw methods.
	 */
	private int color_2;// 文字颜色
	
	public int getPage() {
		return page;
	}

	/**
	 * Local coordinates: the JSON value multiplied by scaleX at load, rescaled by transformScreen,
	 * and multiplied by DisplayUtil.getScaleXLocalToWeb when written out.
	 */
	private float x;	
	private float y;
	private float width;
	private float height;
	private String id;	
	private String type;
	private String name;
	private String value;
	/**
	 * Raw JSON value, kept so that a value with a '*' prefix can be written back unchanged while
	 * value holds only the text after it.
	 */
	private String oriValue;
	private String key;
	/**
	 * Raw text of "values", used by the streaming obj2Json; valuesArray holds the parsed array
	 * used by the JSONObject variant.
	 */
	private String valuesString;
	private String indentation;
	/**
	 * Maps each option label to its stored val, in JSON order, so option controls list the labels
	 * in that order.
	 */
	private Map<String, String> values;
	/**
	 * Checkbox picks gathered while the popup is open; they are joined into value on dismiss and
	 * then cleared.
	 */
	private Map<String, String> selectedValues;
	private JSONArray valuesArray; 
	/**
	 * Replaced with a new window on every showOperateDialog call; the close button and the radio
	 * listener dismiss it.
	 */
	private PopupWindow selectValueWindow;
	private EditText inputEdit;
	private WebView operationWebView;
	/**
	 * Option labels in order; a radio button's id is its index in this list.
	 */
	private List<String> keys;
	/**
	 * Scale from the most recent draw, starting at 1; contains and measureTitle read it.
	 */
	private float mScale;
	private int page;
	private String actionurl;
	private String verifyformat;
	private String nodeId;
	private String nodeName;
	private String bindfields; //关联数据
	private String valueformat; //值转换
	private String collumnName ; 
	private static final float LINE_SPACING = 1.2f;
	private int urlHeight ;
	private int urlWidth ;
	/**
	 * Set when a web popup is dismissed, and consumed at most once by JavascriptObject.getValue on
	 * the main thread.
	 */
	private Runnable valueCallback;
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Passes colour and pen width to Shape only, so the field geometry stays zero and the value
	 * maps stay null.
	 */
	public NativeComponent(int mColor, float penWidth) {
		super(mColor,penWidth);
		
	}
	public String getActionurl() {
		return actionurl;
	}

	public String getVerifyformat() {
		return verifyformat;
	}
	
	public String getValueformat() {
		return valueformat;
	}

	public WebView getOperationWebView() {
		return operationWebView;
	}
	
	public String getCollumnName() {
		return collumnName;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * [x,y,width,height]
	 */
	public float[] getRect() {
		return new float[]{x,y,width,height};
	}

	/**
	 * Every key read with getString, getDouble, getInt or getJSONArray is required. A missing one
	 * throws JSONException, which is printed, and every field after it keeps its default.
	 */
	public NativeComponent(JSONObject mShape,float scaleX,float scaleY) {
		mScale = 1;
		values = new LinkedHashMap<String, String>();
		selectedValues = new LinkedHashMap<String, String>();
		try {
			// "key" is optional and defaults to "".
			key = mShape.has("key") ? mShape.getString("key") : "";
			id = mShape.getString("id");
			name = mShape.getString("name");
			type = mShape.getString("type").trim();
			// All four geometry values are multiplied by scaleX.
			x = (float) (mShape.getDouble("x") * scaleX);
			y = (float) (mShape.getDouble("y") * scaleX);
			width = (float) (mShape.getDouble("width") * scaleX);
			height = (float) (mShape.getDouble("height") * scaleX);
			oriValue = mShape.getString("value");
			value = mShape.getString("value");
			// When the value is longer than 37 characters and index 36 is '*', only the text after
			// that '*' is kept for display. For example, a 40-character value keeps its last 3
			// characters, while oriValue keeps all 40.
			if(!TextUtils.isEmpty(value) &&value.length() > 37 && value.substring(36, 37).equals("*")){
				value = value.substring(37, value.length());
			}
			valuesString = mShape.getString("values");
			nodeId = mShape.getString("nodeId");
			nodeName = mShape.getString("nodeName");
			urlHeight = mShape.getInt("urlHeight") ;
			urlWidth = mShape.getInt("urlWidth") ;
			valuesArray  = mShape.getJSONArray("values");
			// "page" is optional and stays 0 when absent.
			if (mShape.has("page")) {
				page = mShape.getInt("page");
			}
			// Each entry needs "key" and "val". A repeated key keeps its first position in the
			// LinkedHashMap but takes the last val.
			for (int i = 0; i < valuesArray.length(); i++) {
				JSONObject json = valuesArray.getJSONObject(i);
				values.put(json.getString("key"), json.getString("val"));
			}
			// isNull is true both for an absent key and for JSON null, so these optional fields
			// fall back to "".
			indentation = mShape.isNull("indentation")?"":mShape.getString("indentation");
			actionurl =  mShape.isNull("actionurl")?"":mShape.getString("actionurl");
			verifyformat =  mShape.isNull("verifyformat")?"":mShape.getString("verifyformat");
			bindfields =  mShape.isNull("bindfields")?"":mShape.getString("bindfields");
			valueformat =  mShape.isNull("valueformat")?"":mShape.getString("valueformat");
			collumnName =  mShape.isNull("collumnName")?"":mShape.getString("collumnName");
			isbt =  mShape.isNull("isbt")?"":mShape.getString("isbt");
			// Text size scaled by MyApplication.getPointF().x over 1024. For example, a text size
			// of 16 with x = 2048 gives 32.
			strokeWidth = ToolBox.getInstance().getTextSize()*MyApplication.getPointF().x/1024;
			color_2 = Color.BLACK;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void transformScreen(float originScale, float currentScale) {
		super.transformScreen(originScale, currentScale);
		x = x / originScale * currentScale;
		y = y / originScale * currentScale;
		width = width / originScale * currentScale;
		height = height / originScale * currentScale;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		if("true".equals(type)){
			if(MyApplication.getmMode()== C.Mode.FORM_EDIT){
				Rect fieldRect = new Rect((int) (x * scale), (int) (y * scale),
						(int) ((x + width) * scale), (int) ((y + height) * scale));
				canvas.drawRect(fieldRect, ToolBox.getInstance().getDottedLinePaint());
			}
			return;
		}
		// A hidden field still records the scale but paints nothing.
		this.mScale = scale;
		if("hidden".equals(type)){
			return;
		}
		if(MyApplication.getmMode()== C.Mode.FORM_EDIT){
			Rect fieldRect = new Rect((int) (x * scale), (int) (y * scale),
					(int) ((x + width) * scale), (int) ((y + height) * scale));
			canvas.drawRect(fieldRect, ToolBox.getInstance().getDottedLinePaint());
			float fieldRectHeight = fieldRect.height();
			// Every type except text gets an icon at the right edge, inset 6 px and vertically
			// centred. It is shrunk to 20% of the field height when it is taller than that: a 100
			// px field with a 48 px icon uses a scale of 20/48.
			if(!"text".equals(type)){
				Bitmap bitmapOri = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_btn_pan_icon_pressed);
				float oriW = bitmapOri.getWidth();
				float oriH = bitmapOri.getHeight();
				float scaleBitmap = 1f;
				if (oriH >= 0.2f * fieldRectHeight ) {
					scaleBitmap = 0.2f * fieldRectHeight  / oriH;
				}
				// A zero-height field makes scaleBitmap 0, so no icon is drawn.
				if (scaleBitmap > 0) {
					Bitmap dstbmp;
					if (scaleBitmap == 1) {
						dstbmp = bitmapOri;
					} else {
						Matrix matrix = new Matrix();
						matrix.postScale(scaleBitmap, scaleBitmap);
						dstbmp = Bitmap.createBitmap(bitmapOri, 0, 0, (int) oriW,
								(int) oriH, matrix, true);
					}
					int drawX = fieldRect.right - 6 - dstbmp.getWidth();
					int drawY = fieldRect.top + (fieldRect.height() - dstbmp.getHeight()) / 2;
					canvas.drawBitmap(dstbmp, drawX, drawY, null);
				}
			}
		}
		Paint mPaint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(mPaint);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(strokeWidth*scale);
		textPaint.setColor(color_2);
		StaticLayout staticLayout;
		// Text and radio fields lay out at the unscaled size and width, and the canvas is then
		// scaled. The layout is centred vertically: a height of 40 with a 20-tall layout gives an
		// offset of 10.
		if("text".equals(type) || "radio".equals(type)){
			textPaint.setTextSize(strokeWidth);
			String title1 = measureTitle(value,textPaint);
			staticLayout = new StaticLayout(title1, textPaint, (int)(width), Alignment.ALIGN_NORMAL, 1.0f, 0, true);
			canvas.save();
			canvas.scale(scale, scale);
			float heigtLayout = (height - staticLayout.getHeight()) / 2;
			canvas.translate(x,y+heigtLayout );
		}else{
			// Other types lay out in screen pixels, starting at the top of the field, with extra
			// line spacing of 1.2 times the scale.
			String title = measureTitles(value,textPaint);
			staticLayout = new StaticLayout(title, textPaint, (int) (width*scale),
					Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING*scale, true);
			// shrink the text until it fits the field height
			while (staticLayout.getHeight() > height*scale && textPaint.getTextSize() > 1) {
				// Steps down 1 px at a time, so the loop stops either when the text fits or when
				// the size reaches 1.
				textPaint.setTextSize(textPaint.getTextSize() - 1);
				title = measureTitles(value,textPaint);
				staticLayout = new StaticLayout(title, textPaint, (int) (width*scale),
						Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING*scale, true);
			}
			canvas.save();
			canvas.translate(x * scale, y * scale);
		}
		// Both branches call save, so this restore always has a matching save.
		staticLayout.draw(canvas);
		canvas.restore();
	}
	
	

	@Override
	public void draw(Canvas canvas, float scale, RectF mPageBounds) {
		if("true".equals(type)){
			if(MyApplication.getmMode()== C.Mode.FORM_EDIT){
				Rect fieldRect = new Rect((int) ((x - mPageBounds.left) * scale), (int) ((y - mPageBounds.top) * scale),
						(int) ((x - mPageBounds.left + width) * scale), (int) ((y - mPageBounds.top + height) * scale));
				canvas.drawRect(fieldRect, ToolBox.getInstance().getDottedLinePaint());
			}
			return;
		}
		this.mScale = scale;
		if("hidden".equals(type)){
			return;
		}
		if(MyApplication.getmMode()== C.Mode.FORM_EDIT){
			Rect fieldRect = new Rect((int) ((x - mPageBounds.left) * scale), (int) ((y - mPageBounds.top) * scale),
					(int) ((x - mPageBounds.left + width) * scale), (int) ((y - mPageBounds.top + height) * scale));
			canvas.drawRect(fieldRect, ToolBox.getInstance().getDottedLinePaint());
			if(!"text".equals(type)){
				float fieldRectHeight = fieldRect.height();
				Bitmap bitmapOri = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_btn_pan_icon_pressed);
				float oriW = bitmapOri.getWidth();
				float oriH = bitmapOri.getHeight();
				float scaleBitmap = 1f;
				if (oriH >= 0.2f * fieldRectHeight ) {
					scaleBitmap = 0.2f * fieldRectHeight  / oriH;
				}
				if (scaleBitmap > 0) {
					Bitmap dstbmp;
					if (scaleBitmap == 1) {
						dstbmp = bitmapOri;
					} else {
						Matrix matrix = new Matrix();
						matrix.postScale(scaleBitmap, scaleBitmap);
						dstbmp = Bitmap.createBitmap(bitmapOri, 0, 0, (int) oriW,
								(int) oriH, matrix, true);
					}
					int drawX = fieldRect.right - 6 - dstbmp.getWidth();
					int drawY = fieldRect.top + (fieldRect.height() - dstbmp.getHeight()) / 2;
					canvas.drawBitmap(dstbmp, drawX, drawY, null);
				}
			}
		}
		Paint mPaint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(mPaint);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(strokeWidth*scale);
		textPaint.setColor(color_2);
		StaticLayout staticLayout;
		// Writes "" back into the field, so a null value never reaches measureTitle and later code
		// sees "".
		if(TextUtils.isEmpty(value) ){
			value = "";
		}
		if("text".equals(type) || "radio".equals(type)){
			textPaint.setTextSize(strokeWidth);
			String title1 = measureTitle(value,textPaint);
			staticLayout = new StaticLayout(title1, textPaint, (int)(width), Alignment.ALIGN_NORMAL, 1.0f, 0, true);
			canvas.save();
			canvas.scale(scale, scale);
			float heigtLayout = (height - staticLayout.getHeight()) / 2;
			canvas.translate(x-mPageBounds.left,y+heigtLayout-mPageBounds.top );
		}else{
			String title = measureTitles(value,textPaint);
			staticLayout = new StaticLayout(title, textPaint, (int) (width*scale),
					Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING*scale, true);
			// shrink the text until it fits the field height
			while (staticLayout.getHeight() > height*scale && textPaint.getTextSize() > 1) {
				textPaint.setTextSize(textPaint.getTextSize() - 1);
				title = measureTitles(value,textPaint);
				staticLayout = new StaticLayout(title, textPaint, (int) (width*scale),
						Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING*scale, true);
			}
			canvas.save();
			canvas.translate((x - mPageBounds.left) * scale, (y-mPageBounds.top) * scale);
		}
		staticLayout.draw(canvas);
		canvas.restore();
	}
	
	
	
	/**
	 * With an actionurl and a '*' in the string, returns the text between the first and second
	 * '*': "a*b*c" gives "b" and "a*" gives "". The string is returned unchanged whether or not it
	 * fits width times mScale.
	 */
	public String measureTitle(String str, TextPaint TextPaint) {
		if(!TextUtils.isEmpty(actionurl) && str.contains("*")){
			str = str.split("\\*", -1)[1];
		}
		float w = TextPaint.measureText(str, 0, str.length());
		if (w < width*mScale) {
			return str;
		}
		return str;
	}
	/**
	 * Same '*' extraction as measureTitle, with no measuring.
	 */
	public String measureTitles(String str, TextPaint TextPaint) {
		if(!TextUtils.isEmpty(actionurl) && str.contains("*")){
			str = str.split("\\*", -1)[1];
		}
		return str;
	}

	@Override
	public void json2Obj() {
		
	}

	/**
	 * 给服务器用，改变了坐标，宽高大小
	 */
	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		// Writes the geometry, id, name, type, value, values, actionurl, key and page. It leaves
		// out nodeId, the format fields and the url size that the JSONObject variant includes.
		g.writeStartObject();
		
		g.writeNumberField("x", x * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("y", y * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("width", width * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("height", height * DisplayUtil.getScaleXLocalToWeb());
		
		g.writeStringField("id", id);
		g.writeStringField("name", name);
		g.writeStringField("type", type);

		// A value that was loaded with the '*' prefix form is written as originally loaded.
		// Otherwise the current value is written.
		if(!TextUtils.isEmpty(oriValue) && oriValue.length() > 37 && oriValue.substring(36, 37).equals("*")){
			g.writeStringField("value", oriValue);
		}else{
			g.writeStringField("value", value);
		}
		// Written as a string holding the raw JSON text, not as an array.
		g.writeStringField("values", valuesString);
		g.writeStringField("actionurl", actionurl);
		g.writeStringField("key", key);
		g.writeNumberField("page", page);
		g.writeEndObject();

	}
	
	/**
	 * 给服务器用，改变了坐标，宽高大小
	 */
	@Override
	public JSONObject obj2Json() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("id", id);
		jsonObject.put("name", name);
		jsonObject.put("type", type);
		jsonObject.put("x", x * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("y", y * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("width", width * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("height", height * DisplayUtil.getScaleXLocalToWeb());
		
		if(!TextUtils.isEmpty(oriValue) && oriValue.length() > 37 && oriValue.substring(36, 37).equals("*")){
			jsonObject.put("value", oriValue);
		}else{
			jsonObject.put("value", value);
		}
		// Written as the parsed array, unlike the streaming variant, which writes a string.
		jsonObject.put("values", valuesArray);
		jsonObject.put("actionurl", actionurl);
		jsonObject.put("nodeId", nodeId);
		jsonObject.put("nodeName", nodeName);
		jsonObject.put("urlHeight", urlHeight);
		jsonObject.put("urlWidth", urlWidth);
		jsonObject.put("verifyformat", verifyformat);
		jsonObject.put("bindfields", bindfields);
		jsonObject.put("valueformat", valueformat);
		jsonObject.put("collumnName", collumnName);
		jsonObject.put("isbt", isbt);
		jsonObject.put("key", key);
		jsonObject.put("page", page);
		return jsonObject;
		
	}

	
	public String getIsbt() {
		return isbt;
	}



	/**
	 * Left empty, so the field cannot be moved or resized through the Shape move and scale calls.
	 */
	@Override
	public void moveTo(float dx, float dy) {
		
	}

	@Override
	public void scaleTo(float scale, RectF limitRect) {
		
	}

	@Override
	public void scaleEnd() {
		
	}
	
	private String isbt;

	@Override
	public RectF getCurrentRect() {
		RectF rect = new RectF();
		rect.set(x, y, x+width, y+height);
		return rect;
	}
	

	@Override
	public boolean contains(float x, float y) {
		RectF rectF = new RectF();	
		rectF.set(this.x * mScale, this.y * mScale , (this.x + width) * mScale, (this.y + height) * mScale);		
		return rectF.contains(x, y) && !"hidden".equals(type);
	}

	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		// Always false, so area selection never picks this field.
		return false;
	}
	
	/**
	 * Does nothing unless the context implements NativeComponentAddInterf. A "true" field goes to
	 * the context's edit dialog. Other types get a new centred popup, and the dismiss listener
	 * chosen by type commits the value.
	 */
	public void showOperateDialog(final Context mContext,final ReaderViewListener muPDFReaderView) {
		if(mContext instanceof NativeComponentAddInterf){
			if("true".equals(type)){
				((NativeComponentAddInterf)mContext).showEditDialog(this);
				return;
			}
			getPopupWindow(mContext);
			selectValueWindow.showAtLocation(((NativeComponentAddInterf)mContext).getParentView(), Gravity.CENTER, 0, 0);
			if(!TextUtils.isEmpty(actionurl)){
				selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Dismissing asks the page for its value through the "AOS" bridge.
						// JavascriptObject.getValue sets value later on the main thread and then
						// runs the follow-up, so formatting and refreshing read it. In this branch
						// refreshAll always runs, even after a formatter.
						valueCallback = new Runnable() {
							
							@Override
							public void run() {
								if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
									((NativeComponentAddInterf)mContext).valueFormat(NativeComponent.this);
								}else if(!TextUtils.isEmpty(verifyformat)){
									((NativeComponentAddInterf)mContext).formatVerify(NativeComponent.this);
								}
								muPDFReaderView.refreshAll();
							}
						};
						operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
					}
				});
			}else{
				// The value is read from the edit box on dismiss. Then exactly one of the
				// formatter, the verifier or refreshAll runs.
				if("text".equals(type) || "textarea".equals(type)){
					selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							value = inputEdit.getText().toString();
							if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
								((NativeComponentAddInterf)mContext).valueFormat(NativeComponent.this);
							}else if(!TextUtils.isEmpty(verifyformat)){
								((NativeComponentAddInterf)mContext).formatVerify(NativeComponent.this);
							}else{
								muPDFReaderView.refreshAll();
							}
						}
					});
				}else if("radio".equals(type) || "select".equals(type)){
					selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
								((NativeComponentAddInterf)mContext).valueFormat(NativeComponent.this);
							}else if(!TextUtils.isEmpty(verifyformat)){
								((NativeComponentAddInterf)mContext).formatVerify(NativeComponent.this);
							}else{
								muPDFReaderView.refreshAll();
							}
						}
					});
				}else if("checkbox".equals(type)){
					selectValueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							value = "";
							if(selectedValues.size()==0){
								value = "";
								if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
									((NativeComponentAddInterf)mContext).valueFormat(NativeComponent.this);
								}else if(!TextUtils.isEmpty(verifyformat)){
									((NativeComponentAddInterf)mContext).formatVerify(NativeComponent.this);
								}else{
									muPDFReaderView.refreshAll();
								}
							}else{
								for (String val : selectedValues.values()) {
									value += val;
									value += ";";
								}
								if(!TextUtils.isEmpty(value)){
									value = value.subSequence(0, value.length()-1).toString();
									if(!TextUtils.isEmpty(valueformat) && valueformat.startsWith("action#")){
										((NativeComponentAddInterf)mContext).valueFormat(NativeComponent.this);
									}else if(!TextUtils.isEmpty(verifyformat)){
										((NativeComponentAddInterf)mContext).formatVerify(NativeComponent.this);
									}else{
										muPDFReaderView.refreshAll();
									}
								}
							}
							
							// Cleared so that the next popup rebuilds the picks from value.
							selectedValues.clear();
						}
					});
				}
			}
		}
	}

	/**
	 * The context must be an Activity, because of the cast. Web popups fill the screen less 40 dp
	 * of width and 80 dp of height. Native popups are 80 dp narrower than the screen and wrap
	 * their height. Focusable so that keyboard input reaches the popup.
	 */
	private void getPopupWindow(final Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width;
		int height;
		if(!TextUtils.isEmpty(actionurl)){
			width = dm.widthPixels - DisplayUtil.convertDIP2PX(40);
			height = dm.heightPixels - DisplayUtil.convertDIP2PX(40)*2;
		}else{
			width = dm.widthPixels - DisplayUtil.convertDIP2PX(40)*2;
			height = LayoutParams.WRAP_CONTENT;
		}
		View contentView = getContentView(mContext);
		selectValueWindow = new PopupWindow(contentView, width, height, true);
		// A background drawable is set so that the popup can be dismissed by touching outside it.
		selectValueWindow.setBackgroundDrawable(new BitmapDrawable());
		selectValueWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}

	/**
	 * A header bar with the close button comes first. Below it is either a WebView, when actionurl
	 * is set, or controls chosen by type; other types get an empty body.
	 */
	private View getContentView(final Context mContext) {
		LinearLayout linearLayout = getContentViewLinear(mContext);
		if(!TextUtils.isEmpty(actionurl)){
			LinearLayout WebViewLayout = new LinearLayout(mContext);
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			WebViewLayout.setLayoutParams(params);
			WebViewLayout.setOrientation(LinearLayout.VERTICAL);
			operationWebView = getOperationWebView(mContext);
			WebViewLayout.addView(operationWebView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			linearLayout.addView(WebViewLayout);
			// A URL containing "::::" is passed to the context's formatUrl. Any other URL is
			// loaded after 500 ms through a Handler bound to the calling thread's Looper.
			if(actionurl.contains("::::")){
				((NativeComponentAddInterf)mContext).formatUrl(this);
			}else{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						operationWebView.loadUrl(actionurl);
						
					}
				}, 500);
				
			}
		}else{
			LinearLayout contentViewLayout = getContentViewLayout(mContext);
			linearLayout.addView(contentViewLayout);
			if("text".equals(type) || "textarea".equals(type)){
				inputEdit = getOperationText(contentViewLayout, mContext);
				contentViewLayout.addView(inputEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			}else if("radio".equals(type) || "select".equals(type)){
				RadioGroup operationRadio = getOperationRadio(mContext);
				contentViewLayout.addView(operationRadio);
			}else if("checkbox".equals(type)){
				getOperationCheckBox(contentViewLayout, mContext);
			}
		}
		
		return linearLayout;
	}

	private EditText getOperationText(LinearLayout contentViewLayout,
			Context mContext) {
		EditText inputEdit = new EditText(mContext);
		inputEdit.setTypeface(MyApplication.getFontFace());
		// An empty value with indentation "true" is pre-filled with two full-width spaces. The
		// cursor is placed at the end of the text.
		if("true".equals(indentation) && TextUtils.isEmpty(value)){
			inputEdit.setText("　　");
		}else{
			inputEdit.setText(value);
		}
		// Extra line spacing of 1.2 dip converted to pixels, with a multiplier of 1.
		inputEdit.setLineSpacing(DisplayUtil.convertDIP2PX(LINE_SPACING), 1);
		inputEdit.setSelection(inputEdit.getText().length());
		return inputEdit;
	}

	/**
	 * JavaScript is on, caching is off, and the page can reach this object as window.AOS. Setting
	 * a WebViewClient keeps navigation inside this view; its overrides only call super.
	 */
	private WebView getOperationWebView(Context mContext) {
		WebView operationWebView = new WebView(mContext);
		operationWebView.setScrollBarStyle(0);
		WebSettings websettings = operationWebView.getSettings();
		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websettings.setSupportZoom(true);
		websettings.setUseWideViewPort(true);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websettings.setJavaScriptEnabled(true);
		operationWebView.addJavascriptInterface(new JavascriptObject(), "AOS");
		operationWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
			}
		
		});
		return operationWebView;
	}

	/**
	 * JavascriptInterface methods run off the main thread, so the result is posted to the main
	 * looper. "undefined" becomes "". The callback is taken and cleared before it runs, so it runs
	 * at most once per dismiss.
	 */
	class JavascriptObject {
		// 操作成功之后，返回结果
		@JavascriptInterface
		public void getValue(String valueStr) {
			
			final String newValue = "undefined".equals(valueStr) ? "" : valueStr;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					value = newValue;
					Runnable callback = valueCallback;
					valueCallback = null;
					if(callback != null){
						callback.run();
					}
				}
			});
		}
		
		
	}
	/**
	 * An option is pre-checked, and pre-added to selectedValues, when the current value contains
	 * its val. Each box's label is used as the lookup key, so labels must match the keys of
	 * values.
	 */
	private void getOperationCheckBox(LinearLayout contentViewLayout,
			final Context mContext) {
		keys = new ArrayList<String>();
		selectedValues.clear();
		for (String key : values.keySet()) {
			keys.add(key);
			
			if(!TextUtils.isEmpty(value) && value.contains(values.get(key))){
				selectedValues.put(key, values.get(key));
			}
		}
		int keyCount = keys.size();
		for (int i = 0; i < keyCount; i++) {
			CheckBox checkBox = new CheckBox(mContext);
			checkBox.setText(keys.get(i));
			if(!TextUtils.isEmpty(value) && value.contains(values.get(keys.get(i)))){
				checkBox.setChecked(true);
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String keySelected = buttonView.getText().toString();
					if(isChecked){
						selectedValues.put(keySelected, values.get(keySelected));
					}else{
						selectedValues.remove(keySelected);
					}
				}
			});
			contentViewLayout.addView(checkBox,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		}
		
	}
	
	
	/**
	 * Dismissing through this button fires the type-specific dismiss listener, which commits the
	 * value.
	 */
	private View getContentViewCloseButtonLinear(Context mContext) {
		Button closeButton = new Button(mContext);
		closeButton.setBackgroundResource(R.drawable.word_btn_slide);
		closeButton.setText(mContext.getString(R.string.word_ok));
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectValueWindow.dismiss();
			}
		});
		return closeButton;
	}

	/**
	 * A button is pre-checked only when value equals its val exactly. The listener is attached
	 * after pre-checking, so that does not dismiss the popup. Picking a button sets value from
	 * keys[checkedId] and closes the window at once.
	 */
	private RadioGroup getOperationRadio(Context mContext) {
		RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		keys = new ArrayList<String>();
		for (String key : values.keySet()) {
			keys.add(key);
		}
		int keyCount = keys.size();
		for (int i = 0; i < keyCount; i++) {
			RadioButton button = new RadioButton(mContext);
			button.setText(keys.get(i));
			button.setId(i);
			if(!TextUtils.isEmpty(value) && value.equals(values.get(keys.get(i)))){
				button.setChecked(true);
			}
			radioGroup.addView(button,new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				value = values.get(keys.get(checkedId));
				selectValueWindow.dismiss();
			}
		});
		return radioGroup;
	}

	/**
	 * Outer container: the header bar, with the body added below it by getContentView.
	 */
	private LinearLayout getContentViewLinear(Context mContext) {
		LinearLayout contentViewLinear = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentViewLinear.setLayoutParams(params);
		contentViewLinear
		.setBackgroundResource(R.drawable.word_popup_window_center_bg);
		contentViewLinear.setOrientation(LinearLayout.VERTICAL);
		LinearLayout actionbarView = getActionBarView(mContext);
		contentViewLinear.addView(actionbarView);
		return contentViewLinear;
	}
	/**
	 * Body for native controls, with 20 dp horizontal and 8 dp vertical padding.
	 */
	private LinearLayout getContentViewLayout(Context mContext) {
		LinearLayout contentViewControl = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentViewControl.setLayoutParams(params);
		contentViewControl.setGravity(Gravity.CENTER);
		contentViewControl.setOrientation(LinearLayout.VERTICAL);
		contentViewControl.setPadding(
				DisplayUtil.convertDIP2PX(20),
				DisplayUtil.convertDIP2PX(8),
				DisplayUtil.convertDIP2PX(20),
				DisplayUtil.convertDIP2PX(8));
		return contentViewControl;
	}


	/**
	 * Header 40 dp high, with the close button aligned right.
	 */
	private LinearLayout getActionBarView(Context mContext) {
		LinearLayout actionbarView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(40));
		actionbarView.setLayoutParams(params);
		actionbarView.setBackgroundColor(mContext.getResources().getColor(
				R.color.word_word_title_bg));
		actionbarView.setGravity(Gravity.RIGHT);
		actionbarView.setOrientation(LinearLayout.HORIZONTAL);
		actionbarView.setPadding(
				DisplayUtil.convertDIP2PX(0),
				DisplayUtil.convertDIP2PX(2),
				DisplayUtil.convertDIP2PX(4),
				DisplayUtil.convertDIP2PX(2));
		actionbarView.addView(getContentViewCloseButtonLinear(mContext));
		return actionbarView;
	}
	private static final int ICON_SPACE = 6; // 表单图标与表单之间的边距约束
	/**
	 * Unscaled local rectangle, truncated to ints. For example, x = 10.7 and width = 5.6 give left
	 * 10 and right 16.
	 */
	public Rect Rect() {
		Rect rect = new Rect();
		rect.set((int) x, (int) y, (int) (x + width), (int) (y + height));
		return rect;
	}
	/**
	 * Rounds descent minus ascent up, then divides by mLineSpace. For example, ascent −11.2 and
	 * descent 3.1 give 14.3, rounded to 15; 15 / 1.2 = 12.5.
	 */
	public float getFontHeight(Paint mPaint, float mLineSpace) {
		FontMetrics fm = mPaint.getFontMetrics();
		double d = Math.ceil((double) (fm.descent - fm.ascent));
		return (float) (d / mLineSpace);
	}



}
