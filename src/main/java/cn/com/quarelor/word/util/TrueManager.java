/*
 * Converts annotation pages between JSON and in-memory shape histories, and manages the files they
 * are stored in. Readers parse page JSON into ShapesHistory objects. They scale each shape by the
 * ratio of the current surface width to the width recorded in the JSON, and group shapes under
 * ProcessShape entries, one per workflow step. Writers walk the per-document shape cache held by
 * ToolBox, keyed by page number as a string, and emit JSON through Jackson generators or org.json
 * objects. File helpers resolve a base directory chosen once at class load, create folders on
 * demand and compute MD5 hex names. Many methods read the ToolBox and MyApplication singletons for
 * the current file mode, user, process and handler, so those must be set before parsing or saving.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.CurveLine;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueTextShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrueManager {

	/**
	 * 缓存各页面的文件名
	 */
	private static List<String> readPageNames;
	
	/**
	 * Root directory for this class's files, always ending in a slash. It is an officeoa folder on
	 * external storage when that is mounted, otherwise the application's cache directory. It is
	 * computed once in the static block below, so mounting or removing a card later does not
	 * change it.
	 */
	public static String FILE_PATH;
	static {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"officeoa");
		} else {
			cacheDir = MyApplication.getContext().getCacheDir();
		}
		if (!cacheDir.exists()) {
			// mkdir creates only this one level and its boolean result is ignored, so a failure
			// surfaces only later, when files are created under FILE_PATH.
			cacheDir.mkdir();
		}
		FILE_PATH = cacheDir.getAbsolutePath() + "/";

		// Starts empty; createPagesNameList refills it from a folder's contents file.
		readPageNames = new ArrayList<String>();
	}

	/**
	 * 获取log路径
	 * @return
	 */
	public static String getLogPath() {
		// The log folder hangs off FileUtil.getBasePath() rather than this class's getBasePath(),
		// and it is created on first request.
		File file = new File(FileUtil.getBasePath(), "logs");
		if (!file.exists()) {
			file.mkdir();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Holds the last object built by savePagesJson. It is assigned only on that method's success
	 * path, so after a failure it keeps the previous value.
	 */
	public static JSONObject localObjectData;
	private boolean attach;
	private Context context;

	private TrueManager() {
	}

	public TrueManager(Context context) {
		super();
		// The context argument is not stored; the application context from MyApplication is used
		// instead.
		this.context = MyApplication.getContext();
	}

	/**
	 * Collects, for page index, the text annotations of each workflow process into ProcessShape
	 * objects. Every page entry whose page equals index and whose isShow is 1 is scanned; the loop
	 * does not stop at the first match. Processes without a processId are dropped together with
	 * their shapes, and only entries of type text are kept. empList maps a user id to an integer
	 * handed to MoveText, or 0 when the user is absent. Any error ends parsing, and the processes
	 * gathered so far are returned.
	 */
	public static List<ProcessShape> parseProcess(JSONObject trueJsonObj,
			int index, Map<String, Integer> empList) {
		List<ProcessShape> processShapes = new ArrayList<ProcessShape>();
		PointF pointF = MyApplication.getPointF();
		try {
			JSONArray array = trueJsonObj.getJSONArray("pages");
			for (int i = 0; i < array.length(); i++) {
				JSONObject arrayObj = array.getJSONObject(i);
				int page = arrayObj.getInt("page");
				if (index == page) {
					JSONObject jObject = arrayObj;
					// A missing or null isShow counts as 1, so pages saved without the flag are
					// shown.
					int isShow = arrayObj.isNull("isShow") ? 1 : arrayObj
							.getInt("isShow");
					if (isShow != 1 || jObject == null)
						continue;
					float wScale = 1, hScale = 1;
					// Both scales take the width ratio, which keeps the aspect ratio. A page saved
					// 1024 wide and shown on a 768-wide surface gives 0.75 for x and y. If only
					// the height differs, the ratio is 1 and nothing is rescaled.
					if (pointF.x != jObject.getInt("width")
							|| pointF.y != jObject.getInt("height")) {
						hScale = wScale = (float) (pointF.x / jObject
								.getDouble("width"));
					}
					if (jObject.has("processes")) {
						JSONArray processesArray = jObject
								.getJSONArray("processes");
						for (int k = 0; k < processesArray.length(); k++) {
							// Every id field defaults to an empty string when it is missing or
							// null, so the ProcessShape constructor never receives null from here.
							String processesid = "", userid = "", workflowId = "", nodeId = "", instanceId = "";

							String formId = "";
							String sendtime = "";
							String username = "";
							ProcessShape processManager = null;
							JSONObject mainObject = processesArray
									.getJSONObject(k);
							if (!mainObject.isNull("processId")) {
								processesid = mainObject
										.getString("processId");
							}
							if (!mainObject.isNull("userId")) {
								userid = mainObject.getString("userId");
							}
							if (!mainObject.isNull("workflowId")) {
								workflowId = mainObject.getString("workflowId");
							}
							if (!mainObject.isNull("nodeId")) {
								nodeId = mainObject.getString("nodeId");
							}
							if (!mainObject.isNull("instanceId")) {
								instanceId = mainObject.getString("instanceId");
							}
							if (!mainObject.isNull("formId")) {
								formId = mainObject.getString("formId");
							}
							if (!mainObject.isNull("sendtime")) {
								sendtime = mainObject.getString("sendtime");
							}
							if (!mainObject.isNull("username")) {
								username = mainObject.getString("username");
							}
							int show = 1;
							if (!TextUtils.isEmpty(processesid)) {
								processManager = new ProcessShape(processesid,
										userid, workflowId, nodeId, instanceId,
										formId, sendtime, username, isShow);
								processManager.setShow(show);
							}
							JSONArray shapeArray = mainObject
									.getJSONArray("datas");
							// datas is read with getJSONArray, so a process without it throws and
							// ends the whole parse, not just this process.
							int length = shapeArray.length();
							for (int j = 0; j < length; j++) {
								JSONObject shapeObject = shapeArray
										.getJSONObject(j);
								String type = shapeObject.getString("type");
								Shape shape = null;
								if ("text".equals(type)) {
									shape = new MoveText(shapeObject, wScale, hScale,
											empList.containsKey(userid)?empList
													.get(userid):0);
									// Outside file modes 2 and 6, each text note gets a caption.
									// The caption is the process user name, then a newline when
									// the app name contains the fixed marker string or a space
									// otherwise, then the note's time.
									if (ToolBox.getInstance().getFileObject()
											.getMode() != 2
											&& ToolBox.getInstance()
													.getFileObject().getMode() != 6) {
										((MoveText) shape)
												.setComment(username + (ToolBox
														.getInstance()
														.getAppName()
														.contains("市委") ? "\n"
														: " ")
														+ ((MoveText) shape)
																.getTime());
									}
									if (processManager != null) {
										processManager.addShape(shape);
									}
								}
							}
							// A process is added even when it holds no text shapes, as long as it
							// had a processId.
							if (processManager != null) {
								processShapes.add(processManager);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processShapes;
	}

	/**
	 * 从json中解析Shape对象
	 */
	public static ShapesHistory shapeHistoryParser(Context context,
			JSONObject trueJsonObj, String formJson, int pageNumber,
			String hashId, int taskType) {
		// Builds one page's history in stages. First come attachments (page 0 only), then the
		// matching page's processes, loose shapes, sign text and stamps, and finally form controls
		// from formJson. A JSONException in the page stage is logged and the form stage still
		// runs. The outer try has an empty finally, so the caller always gets a history, possibly
		// partial, unless a runtime error escapes.
		try {
			ShapesHistory shapeHistory = new ShapesHistory();
			PointF pointF = MyApplication.getPointF();
			// 未识别的类型不添加图形
			Shape shape = null;
			if (trueJsonObj != null) {
				try {
					int isShow = 0;
					JSONObject jObject = null;
					// 解析附件
					if (trueJsonObj.has("resources")) {
						JSONArray resourceArray = trueJsonObj
								.getJSONArray("resources");
						// Resources are added to the hashId cache only while parsing page 0.
						// Parsing any other page leaves the cached attachments untouched.
						if (pageNumber == 0) {
							for (int r = 0; r < resourceArray.length(); r++) {
								AttachObject obj = new AttachObject(
										resourceArray.getJSONObject(r));
								ToolBox.getInstance().getShapeCache(hashId)
										.addResource(obj);
							}
							// The caller is told about new attachments only if the context it
							// passed implements AttachDataListener.
							if (context instanceof AttachDataListener) {
								((AttachDataListener) context).addAttachs();
							}
						}
					}
					JSONArray array = trueJsonObj.getJSONArray("pages");
					for (int i = 0; i < array.length(); i++) {
						JSONObject arrayObj = array.getJSONObject(i);
						// An entry without a page field counts as page 0. The first entry matching
						// pageNumber wins because of the break.
						int page = arrayObj.has("page") ? arrayObj
								.getInt("page") : 0;
						if (page == pageNumber) {
							jObject = arrayObj;
							isShow = arrayObj.isNull("isShow") ? 1 : arrayObj
									.getInt("isShow");
							break;
						}
					}
					// When no page matched, jObject stays null and the history receives only form
					// controls.
					if (jObject != null) {
						float wScale = 1, hScale = 1;
						// Same width-only scaling as in parseProcess.
						if (pointF.x != jObject.getInt("width")
								|| pointF.y != jObject.getInt("height")) {
							hScale = wScale = (float) (pointF.x / jObject
									.getDouble("width"));
						}
						if (jObject.has("processes")) {
							JSONArray processesArray = jObject
									.getJSONArray("processes");
							for (int k = 0; k < processesArray.length(); k++) {
								String processesid = "", userid = "", workflowId = "", nodeId = "", instanceId = "";
								String formId = "";
								String sendtime = "";
								String username = "";
								ProcessShape processManager = null;
								JSONObject mainObject = processesArray
										.getJSONObject(k);
								if (!mainObject.isNull("processId")) {
									processesid = mainObject
											.getString("processId");
								}
								if (!mainObject.isNull("userId")) {
									userid = mainObject.getString("userId");
								}
								if (!mainObject.isNull("workflowId")) {
									workflowId = mainObject
											.getString("workflowId");
								}
								if (!mainObject.isNull("nodeId")) {
									nodeId = mainObject.getString("nodeId");
								}
								if (!mainObject.isNull("instanceId")) {
									instanceId = mainObject
											.getString("instanceId");
								}
								if (!mainObject.isNull("formId")) {
									formId = mainObject.getString("formId");
								}
								if (!mainObject.isNull("sendtime")) {
									sendtime = mainObject.getString("sendtime");
								}
								if (!mainObject.isNull("username")) {
									username = mainObject.getString("username");
								}
								int show = 1;
								// A process is kept as a separate, grouped ProcessShape when it
								// has a processId other than the one ToolBox holds as current, or
								// whenever taskType is nonzero. For the current process with
								// taskType 0, processManager stays null and its shapes go straight
								// into the history below. They are then handled as the page's own
								// shapes rather than another step's.
								if ((!TextUtils.isEmpty(processesid) && !processesid
										.equals(ToolBox.getInstance()
												.getProcessId())) || taskType!=0) {
									// 如果是市委的流程ID特殊处理
									if (MyApplication.getAppName().contains(
											"市委")) {

										if (!nodeId
												.equals(ToolBox.getInstance()
														.getNodeId())
												|| !userid
														.equals(ToolBox
																.getInstance()
																.getUserId())|| taskType!=0) {
											processManager = new ProcessShape(
													processesid, userid,
													workflowId, nodeId,
													instanceId, formId,
													sendtime, username, isShow);
											processManager.setShow(show);
										}
									} else {
										processManager = new ProcessShape(
												processesid, userid,
												workflowId, nodeId, instanceId,
												formId, sendtime, username,
												isShow);
										processManager.setShow(show);
									}
								}
								JSONArray shapeArray = mainObject
										.getJSONArray("datas");
								int length = shapeArray.length();
								for (int j = 0; j < length; j++) {
									JSONObject shapeObject = shapeArray
											.getJSONObject(j);
									String type = shapeObject
											.getString("type");
									// Reset for each entry, so an unrecognised type leaves shape
									// null and the entry is skipped below.
									shape = null;
									if ("line".equals(type)) {
										shape = new SuperLine(shapeObject,
												wScale);
									} else if ("image".equals(type)) {
										shape = new MoveImage(shapeObject,
												wScale, hashId);
									} else if ("straight".equals(type)
											|| "arrow".equals(type)) {
										shape = new StraightLine(shapeObject,
												wScale);
									} else if ("text".equals(type)) {
										shape = new MoveText(shapeObject,
												wScale, hScale, 0);
										// Same caption rule as in parseProcess. Here MoveText
										// always receives 0 where parseProcess passes the empList
										// value.
										if (ToolBox
												.getInstance()
												.getFileObject()
												.getMode() != 2
												&& ToolBox
														.getInstance()
														.getFileObject()
														.getMode() != 6) {
											((MoveText) shape).setComment(username
													+ (ToolBox.getInstance()
															.getAppName()
															.contains("市委") ? "\n"
															: " ")
													+ ((MoveText) shape)
															.getTime());
										}
									} else if ("sound".equals(type)) {
										shape = new MoveRecord(shapeObject,
												wScale);
									} else if ("curve".equals(type)) {
										shape = new CurveLine(shapeObject,
												wScale);
									} else if ("rect".equals(type)) {
										shape = new Rectangle(shapeObject,
												wScale);
									} else if ("oval".equals(type)) {
										shape = new Oval(shapeObject, wScale);
									}
									// Entries of type image are constructed above but added
									// neither to the history nor to a process. Every other
									// recognised type goes to the process when one exists, else
									// directly into the history.
									if (!"image".equals(type)) {
										if (shape != null) {
											if (processManager == null) {
												shapeHistory.addShape(shape);
											} else {
												if (shape != null) {
													processManager
															.addShape(shape);
												}
											}
										}
									}
								}
								// The process is added after all its datas are read, even if none
								// of them produced a shape.
								if (processManager != null) {
									shapeHistory.addShape(processManager);
								}
							}
						}
						// processdatas becomes the history's sign text as a raw array.
						if (jObject.has("processdatas")) {
							shapeHistory.setSignText(jObject
									.getJSONArray("processdatas"));
						}
						// isNull treats both a missing key and an explicit null as no stamps.
						// Stamps always go to the history itself, never into a process.
						if (!jObject.isNull("stamps")) {
							JSONArray stampsArray = jObject
									.getJSONArray("stamps");
							for (int i = 0; i < stampsArray.length(); i++) {
								JSONObject stampObj = stampsArray
										.getJSONObject(i);
								Shape stampShape = new StampShape(stampObj, wScale);
								shapeHistory.addShape(stampShape);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 解析窗体控件
			JSONArray array = null;
			try {
				if (!TextUtils.isEmpty(formJson)) {
					// Form controls are laid out against a 1024-wide reference, and both axes use
					// the width ratio. On a 1536-wide surface each scale is 1.5.
					float wScale = pointF.x / 1024f, hScale = pointF.x / 1024f;
					array = new JSONArray(formJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject formObj = array.getJSONObject(i);
						String type = formObj.getString("type");
						// Hidden controls and controls of other pages are skipped. page is read
						// with getInt, so a control without it throws and the remaining controls
						// are not parsed.
						if ("hidden".equals(type)
								|| formObj.getInt("page") != pageNumber)
							continue;
						NativeComponent model = new NativeComponent(formObj,
								wScale, hScale);
						shapeHistory.addShape(model);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} finally {
				// The form edit button is offered whenever formJson parsed to a non-empty array.
				// This holds even if every control was hidden or on another page, or parsing
				// stopped partway.
				if (array != null && array.length() != 0) {
					if (context instanceof NativeComponentAddInterf) {
						((NativeComponentAddInterf) context)
								.showFormEditButton();
					}
				}
			}
			return shapeHistory;
		} finally {
		}
	}

	/**
	 * Parses every control in formJson regardless of page or type, with the same 1024-based width
	 * scaling as shapeHistoryParser. The return sits in a finally block, so the list built up to
	 * any failure is returned. Empty input gives an empty list.
	 */
	public static List<NativeComponent> shapeFormJsonParser(String formJson) {
		PointF pointF = MyApplication.getPointF();
		List<NativeComponent> components = new ArrayList<NativeComponent>();
		try {
			try {
				if (!TextUtils.isEmpty(formJson)) {
					float wScale = pointF.x / 1024f, hScale = pointF.x / 1024f;
					JSONArray array = new JSONArray(formJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject formObj = array.getJSONObject(i);
						NativeComponent model = new NativeComponent(formObj,
								wScale, hScale);
						components.add(model);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e("TrueManager", e.getMessage());
			}
		} finally {
			return components;
		}
	}

	/**
	 * 读取多页读写操作页
	 * 
	 * @param truejson
	 * @return
	 */
	public static ShapesHistory readTruePage(String truejson, String hashId) {
		// Parses a single page object whose shapes sit in datas, using display metrics. Whenever
		// width or height differs, the scale is device width over saved width: 1080 over 720 gives
		// 1.5. Types other than line, image, text, sound and alltext are skipped. Any error stops
		// parsing and returns the shapes read so far.
		ShapesHistory shapeHistory = new ShapesHistory();
		if (!TextUtils.isEmpty(truejson)) {
			try {
				DisplayMetrics metrics = MyApplication.getDispalyMetrics();
				JSONObject jObject = new JSONObject(truejson);
				JSONArray shapeArray = jObject.getJSONArray("datas");
				float scale = 1;
				if (metrics.widthPixels != jObject.getInt("width")
						|| metrics.heightPixels != jObject.getInt("height")) {
					// The int width is turned into a string and back into a Float only to get a
					// floating-point division, so 1080/720 yields 1.5 rather than 1.
					String wid = String.valueOf(jObject.getInt("width"));
					String widpix = String.valueOf(metrics.widthPixels);
					Float width = new Float(wid);
					Float widthPixels = new Float(widpix);
					scale = widthPixels / width;
				}
				int length = shapeArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject shapeObject = shapeArray.getJSONObject(i);
					String type = shapeObject.getString("type");
					Shape shape = null;
					if ("line".equals(type)) {
						shape = new SuperLine(shapeObject, scale);
					} else if ("image".equals(type)) {
						shape = new MoveImage(shapeObject, scale, hashId);
					} else if ("text".equals(type)) {
						shape = new MoveText(shapeObject, scale);
					} else if ("sound".equals(type)) {
						shape = new MoveRecord(shapeObject, scale);
					} else if ("alltext".equals(type)) {
						shape = new TextShape(shapeObject, scale);
					}
					if (shape != null) {
						shapeHistory.addShape(shape);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shapeHistory;
	}

	/**
	 * 读取多页只读操作页
	 * 
	 * @param jObject
	 */
	public static void readTruePages(JSONObject jObject, String hashCode) {
		// Reads the pages-of-arrays layout that savePagesJson builds. pages is an array of
		// per-page shape arrays, and page j's history is stored in the ToolBox cache for hashCode
		// under index j. One scale, from the top-level width and height, is used for all pages. An
		// alltext entry becomes the page's text shape instead of a regular shape. An empty object
		// returns at once; any error stops the loop, and pages already stored stay in the cache.
		try {
			DisplayMetrics metrics = MyApplication.getDispalyMetrics();
			if (jObject != null && jObject.length() == 0)
				return;
			JSONArray pageArray = jObject.getJSONArray("pages");
			float scale = 1;
			if (metrics.widthPixels != jObject.getInt("width")
					|| metrics.heightPixels != jObject.getInt("height")) {
				String wid = String.valueOf(jObject.getInt("width"));
				String widpix = String.valueOf(metrics.widthPixels);
				Float width = new Float(wid);
				Float widthPixels = new Float(widpix);
				scale = widthPixels / width;
			}
			for (int j = 0; j < pageArray.length(); j++) {
				JSONArray shapeArray = pageArray.getJSONArray(j);
				int length = shapeArray.length();
				ShapesHistory shapeHistory = new ShapesHistory();
				for (int i = 0; i < length; i++) {
					JSONObject shapeObject = shapeArray.getJSONObject(i);
					String type = shapeObject.getString("type");
					if ("line".equals(type)) {
						Shape shape = new SuperLine(shapeObject, scale);
						shapeHistory.addShape(shape);
					} else if ("image".equals(type)) {
						Shape shape = new MoveImage(shapeObject, scale,
								hashCode);
						shapeHistory.addShape(shape);
					} else if ("text".equals(type)) {
						Shape shape = new MoveText(shapeObject, scale);
						shapeHistory.addShape(shape);
					} else if ("sound".equals(type)) {
						Shape shape = new MoveRecord(shapeObject, scale);
						shapeHistory.addShape(shape);
					} else if ("alltext".equals(type)) {
						shapeHistory.setTextShape(new TextShape(shapeObject,
								scale));
					}
				}
				ToolBox.getInstance().getShapeCache(hashCode)
						.put(j, shapeHistory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存所有页面
	public void saveAllPage(final String foldname, String hashId) {
		// Writes every cached page of hashId to foldname through the three-argument saveJson on
		// the shared executor.
		final Map<String, ShapesHistory> historys = ToolBox.getInstance()
				.getShapeCache(hashId).findAll();
		try {
			final List<Future<?>> tasks = new ArrayList<Future<?>>();
			for (java.util.Map.Entry<String, ShapesHistory> entry : historys
					.entrySet()) {
				final ShapesHistory shapes = entry.getValue();
				// The cache key must parse as an integer; otherwise the NumberFormatException ends
				// the loop and later pages are not saved.
				final int j = Integer.parseInt(entry.getKey());
				Future<?> st = MyApplication.getExecutor().submit(
						new Runnable() {
							public void run() {
								try {
									saveJson(shapes, foldname, j);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				tasks.add(st);
				// The futures are awaited inside the entry loop, right after each submission.
				// Pages are therefore written one at a time, and the method returns only after all
				// of them have finished. Errors inside a task are logged there and do not stop the
				// rest.
				for (Future<?> futrue : tasks) {
					futrue.get();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public String saveWorkFlowJson(String foldname, boolean isUpload,
			boolean needStamp, JSONObject trueJSON, String hashId,
			String callHashId) {
		// Merges the pages already in trueJSON with the edited cache into one pages array string.
		// Original pages without a cache entry are kept as they are. Cached pages replace their
		// originals, and cached pages absent from trueJSON are appended if they hold content.
		// Example: trueJSON has pages 0 and 1 and the cache holds 1 and 3 with shapes. Page 0 is
		// copied, page 1 is re-serialized and page 3 is appended. Returns an empty string on any
		// error.
		String s = "";
		Map<String, ShapesHistory> historys = ToolBox.getInstance()
				.getShapeCache(hashId).findAll();
		try {
			JSONArray trueJSONArray = null;
			if (trueJSON.has("pages")) {
				trueJSONArray = trueJSON.getJSONArray("pages");
			}
			JSONArray array = new JSONArray();
			List<Integer> hadHandler = new ArrayList<Integer>();
			// When ToolBox reports copied pages (getCopyPages nonzero), no original page is
			// carried over. Only cached pages with content are written, by the loop below.
			if (trueJSONArray != null && trueJSONArray.length() > 0
					&& ToolBox.getInstance().getCopyPages() == 0) {
				for (int i = 0; i < trueJSONArray.length(); i++) {
					JSONObject jsonObject = trueJSONArray.getJSONObject(i);
					if (jsonObject.has("page")) {
						// A page field that is an empty string is skipped and not recorded in
						// hadHandler, so a cached page with that number is still appended later.
						if (!TextUtils.isEmpty(jsonObject.getString("page"))) {
							int mPage = jsonObject.getInt("page");
							hadHandler.add(mPage);
							ShapesHistory shapes = historys.get(String
									.valueOf(mPage));
							if (shapes != null) {
								String message = saveWorkFlowJson(shapes,
										foldname, mPage, isUpload, needStamp,
										callHashId);
								// The per-page string is parsed back into an object so that the
								// array holds JSON objects rather than quoted strings.
								array.put(new JSONObject(message));
							} else {
								array.put(jsonObject);
							}
						}
					}
				}
			}
			// Appended pages follow the cache map's iteration order. A cached page is written only
			// if it has shapes, processes or a form shape, so empty cached pages produce no entry.
			for (String key : historys.keySet()) {
				if (!hadHandler.contains(Integer.parseInt(key))) {
					ShapesHistory shapes = historys.get(key);
					if (shapes != null
							&& (shapes.getShapes().size() > 0
									|| shapes.getProcesses().size() > 0 || shapes
									.getTrueFormShape() != null)) {
						String message = saveWorkFlowJson(shapes, foldname,
								Integer.parseInt(key), isUpload, needStamp,
								callHashId);
						array.put(new JSONObject(message));
					}
				}
			}
			s = array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Writes the page's shapes to trueFile as one JSON object headed by the current screen size,
	 * which lets readers rescale. Any existing file is replaced. Unlike the five-argument
	 * saveJson, erased shapes are written too. Errors propagate to the caller.
	 */
	public static void saveJsonByFile(ShapesHistory shapeHistory, File trueFile)
			throws Exception {
		if (trueFile.exists()) {
			trueFile.delete();
		}
		trueFile.createNewFile();
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		JsonFactory jFactory = new JsonFactory();
		JsonGenerator g = jFactory.createJsonGenerator(trueFile,
				JsonEncoding.UTF8);
		g.writeStartObject();
		g.writeNumberField("width", metrics.widthPixels);
		g.writeNumberField("height", metrics.heightPixels);
		g.writeStringField("basicOS", "android");
		g.writeStringField("company", "quarelor");
		g.writeStringField("version", "2");
		g.writeArrayFieldStart("datas");
		for (Shape shape : shapeHistory.getShapes()) {
			shape.obj2Json(g);
		}
		g.writeEndArray();
		g.writeEndObject();
		g.close();
	}

	/**
	 * 保存单个文件
	 * 
	 * @param shapeHistory
	 * @param foldName
	 * @param index
	 * @throws Exception
	 */
	public void saveJson(ShapesHistory shapeHistory, String foldName, int index)
			throws Exception {
		// Produces the same output as saveJsonByFile, written to index+1 followed by .true inside
		// the folder. readTurePage reads the same name, so page 0 maps to 1.true. Nothing is
		// written when getFolderPath returns null, which happens when external storage is not
		// mounted.
		String folderPath = getFolderPath(foldName);
		if (folderPath != null) {
			File trueFile = new File(folderPath + File.separator + (index + 1)
					+ ".true");
			if (trueFile.exists()) {
				trueFile.delete();
			}
			trueFile.createNewFile();
			DisplayMetrics metrics = MyApplication.getDispalyMetrics();
			JsonFactory jFactory = new JsonFactory();
			JsonGenerator g = jFactory.createJsonGenerator(trueFile,
					JsonEncoding.UTF8);
			g.writeStartObject();
			g.writeNumberField("width", metrics.widthPixels);
			g.writeNumberField("height", metrics.heightPixels);
			g.writeStringField("basicOS", "android");
			g.writeStringField("company", "quarelor");
			g.writeStringField("version", "2");
			g.writeArrayFieldStart("datas");
			for (Shape shape : shapeHistory.getShapes()) {
				shape.obj2Json(g);
			}
			g.writeEndArray();
			g.writeEndObject();
			g.close();
		}
	}

	/**
	 * 保存单个流程json文件
	 * 
	 * @param shapeHistory
	 * @param foldName
	 * @param index
	 * @throws Exception
	 */
	public static String saveWorkFlowJson(ShapesHistory shapeHistory,
			String foldName, int index, boolean isUpload, boolean needStamp,
			String callHashId) throws Exception {
		// Serializes one page into the workflow page format and returns it as a string. The header
		// carries a fixed 1024 by 1448 reference size, page equal to index, and isShow 1. The body
		// holds, in this order, formdata, stamps, processes and processdatas. Existing processes
		// are written unchanged. Then all non-erased loose shapes are wrapped in a new
		// ProcessShape for the current handler, taken from
		// MyApplication.getCurrentHandler(callHashId).
		JsonFactory jFactory = new JsonFactory();
		StringWriter sw = new StringWriter();
		JsonGenerator g = jFactory.createJsonGenerator(sw);
		g.writeStartObject();
		g.writeNumberField("width", 1024);
		g.writeNumberField("height", 1448);
		g.writeStringField("basicOS", "android_phone");
		g.writeStringField("company", "quarelor");
		g.writeStringField("version", "2");
		g.writeNumberField("page", index);
		g.writeNumberField("isShow", 1);
		// formdata is present only when the page has a form shape.
		if (shapeHistory.getTrueFormShape() != null) {
			g.writeArrayFieldStart("formdata");
			shapeHistory.getTrueFormShape().obj2Json(g);
			g.writeEndArray();
		}
		// With needStamp the stamps array is always written, even if it is empty.
		if (needStamp) {
			g.writeArrayFieldStart("stamps");
			if (shapeHistory != null) {
				List<StampShape> stamps = shapeHistory.getStamps();
				for (StampShape stamp : stamps) {
					stamp.obj2Json(g);
				}
			}
			g.writeEndArray();
		}
		g.writeArrayFieldStart("processes");
		List<Shape> shapes = shapeHistory.getShapes();
		List<ProcessShape> processShapes = shapeHistory.getProcesses();
		int length = shapes.size();
		Map<String, String> handlePerson = MyApplication
				.getCurrentHandler(callHashId);
		for (ProcessShape processShape : processShapes) {
			processShape.obj2Json(g);
		}
		// The processId is filled in only when isUpload is true; otherwise it is empty. The
		// username gets a delegation suffix when entrustUserName is non-empty: username X with
		// entrustUserName Y becomes X（代Y）. The send time is the current date from DisplayUtil.
		ProcessShape processShape = new ProcessShape(isUpload ? handlePerson
				.get("processesid") : "",
				handlePerson.get("userid"), handlePerson.get("workflowId"),
				handlePerson.get("nodeId"), handlePerson.get("instanceId"),
				handlePerson.get("formId"), DisplayUtil.getCurrentDate(),
				handlePerson.get("username")
						+ (TextUtils.isEmpty(handlePerson
								.get("entrustUserName")) ? ""
								: "（代" + handlePerson.get("entrustUserName")
										+ "）"), 1);
		for (int i = 0; i < length; i++) {
			Shape shape = shapes.get(i);
			if (!shape.isErased()) {
				processShape.addShape(shape);
			}
		}
		// The new process is emitted only if it received at least one shape, and only then is the
		// application marked changed. A page with no new drawing leaves the flag as it was.
		if (processShape.hasShape()) {
			processShape.obj2Json(g);
			if (!MyApplication.isChanged()) {
				MyApplication.setChanged(true);
			}
		}
		g.writeEndArray();
		if (shapeHistory.getSignTextShape() != null) {
			g.writeArrayFieldStart("processdatas");
			shapeHistory.getSignTextShape().obj2Json(g);
			g.writeEndArray();
		}

		g.writeEndObject();
		g.close();
		sw.close();
		return sw.toString();
	}

	/**
	 * SD卡是否有效
	 */
	public static boolean sdcardIsValid() {
		// Shows a long toast each time the check fails. Every path helper below that calls it
		// therefore shows the toast too.
		if ((Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))) {
			return true;
		} else {
			Toast.makeText(MyApplication.getContext(),
					MyApplication.getContext()
							.getString(R.string.word_no_sd_card),
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * 只有Sdcard可以用
	 * 
	 * @return
	 */
	public static File getBasePath() {
		// Returns the true folder under FILE_PATH, created if missing, but only when external
		// storage is mounted. Otherwise it returns null, even though FILE_PATH may point at the
		// cache directory. getFolderPath passes that null on to its callers.
		File trueBasePath = null;
		if (sdcardIsValid()) {
			String path = FILE_PATH + File.separator + "true";
			trueBasePath = new File(path);
			if (!trueBasePath.exists()) {
				trueBasePath.mkdirs();
			}
		}
		return trueBasePath;
	}

	public static String getFolderPath(String folderName) {
		File baseFile = getBasePath();
		if (baseFile != null) {
			// The folder is created on demand, so callers always get an existing directory path,
			// or null when there is no base path.
			String folderPath = baseFile.getPath() + File.separator
					+ folderName;
			File fileFolder = new File(folderPath);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			return fileFolder.getAbsolutePath();
		}
		return null;
	}

	// 根据时间生成文件夹名称
	public static String getFolderTrueName(Date date) {
		// The name is the MD5 of the date's epoch milliseconds as a decimal string, so two dates
		// in the same millisecond share a folder name.
		String name = Md5String("" + date.getTime());
		return name;
	}

	public static String Md5String(String plainText) {
		try {
			// Hex-encodes the MD5 digest of the string's bytes in the platform default charset,
			// with two lowercase digits per byte and 32 characters in all. Each signed byte is
			// shifted into 0 to 255 and padded: -1 becomes 255, written ff, and 10 becomes a,
			// padded to 0a. Returns null only if MD5 is unavailable.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取临时附件下载的目录
	 * 
	 * @return
	 */
	public static String getAttachTempPath() {
		// The attachment temp folder sits directly under FILE_PATH, beside the true folder rather
		// than inside it. It is null without external storage.
		String trueBasePath = null;
		if (sdcardIsValid()) {
			String path = FILE_PATH + "attachTmp";
			File base = new File(path);
			if (!base.exists()) {
				base.mkdirs();
			}
			trueBasePath = path;
		}
		return trueBasePath;
	}

	/**
	 * Removes a file, or a directory after first removing its contents depth-first, because
	 * File.delete removes only empty directories. A path that does not exist is ignored.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	public static ShapesHistory readTurePage(String foldname, int index,
			Point point, String hashCode) {
		// In file mode 3, foldname is taken as the full path of the page file itself. Otherwise
		// the file is index+1 followed by .true in the folder, matching the three-argument
		// saveJson. A missing file or a read failure yields an empty history rather than null.
		ShapesHistory history = null;
		StringBuffer sb = new StringBuffer();
		File trueFile;
		if (ToolBox.getInstance().getFileObject().getMode() == 3) {
			trueFile = new File(foldname);
		} else {
			String foldPath = getFolderPath(foldname);
			trueFile = new File(foldPath + File.separator + (index + 1)
					+ ".true");
		}
		if (trueFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						trueFile));
				// Lines are joined without separators. JSON text has no raw newlines inside its
				// strings, so the parsed result is the same.
				while (reader.ready()) {
					sb.append(reader.readLine());
				}
				reader.close();
				history = readTruePage(sb.toString(), point, hashCode);
			} catch (Exception e) {
				e.printStackTrace();
				history = new ShapesHistory();
			}
		} else {
			history = new ShapesHistory();
		}
		return history;
	}

	public static ShapesHistory readTruePage(String truejson, Point point,
			String hashCode) {
		// Like the other readTruePage, but scaled to the given point instead of display metrics,
		// and it also reads straight, arrow, rect, oval and curve entries. Text uses the width
		// ratio for both axes. The cast to float before dividing matters: 540 over 1080 gives 0.5,
		// where integer division would give 0.
		ShapesHistory shapeHistory = new ShapesHistory();
		try {
			JSONObject jObject = new JSONObject(truejson);
			JSONArray shapeArray = jObject.getJSONArray("datas");
			float wScale = 1, hScale = 1;
			if (point.x != jObject.getInt("width")
					|| point.y != jObject.getInt("height")) {
				wScale = (float) point.x / jObject.getInt("width");
				hScale = wScale;
			}

			int length = shapeArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject shapeObject = shapeArray.getJSONObject(i);
				String type = shapeObject.getString("type");
				Shape shape = null;
				if ("line".equals(type)) {
					shape = new SuperLine(shapeObject, wScale);
				} else if ("image".equals(type)) {
					shape = new MoveImage(shapeObject, wScale, hashCode);
				} else if ("text".equals(type)) {
					shape = new MoveText(shapeObject, wScale, hScale, 0);
				} else if ("sound".equals(type)) {
					shape = new MoveRecord(shapeObject, wScale);
				} else if ("straight".equals(type) || "arrow".equals(type)) {
					shape = new StraightLine(shapeObject, wScale);
				} else if ("rect".equals(type)) {
					shape = new Rectangle(shapeObject, wScale);
				} else if ("oval".equals(type)) {
					shape = new Oval(shapeObject, wScale);
				} else if ("curve".equals(type)) {
					shape = new CurveLine(shapeObject, wScale);
				}
				shapeHistory.addShape(shape);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shapeHistory;
	}

	public JSONArray saveTrueFlowJson(String trueform, String hashId) {
		// Rebuilds the form-control array. Items from trueform whose page is not cached are kept
		// as given; an item without page counts as page 0. Then every component of every cached
		// page is re-serialized. Example: trueform has controls on pages 0 and 2 and the cache
		// holds page 0. The page-2 items are copied, and page 0's controls come only from the
		// cache, even if it has none. Errors return what was built.
		Map<String, ShapesHistory> historys = ToolBox.getInstance()
				.getShapeCache(hashId).findAll();
		JSONArray resultArray = new JSONArray();
		try {
			JSONArray array = null;
			if (!TextUtils.isEmpty(trueform)) {
				array = new JSONArray(trueform);
			} else {
				array = new JSONArray();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject itemObj = array.getJSONObject(i);
				int key = itemObj.has("page") ? itemObj.getInt("page") : 0;
				if (!historys.containsKey(String.valueOf(key))) {
					resultArray.put(itemObj);
				}
			}
			for (Map.Entry<String, ShapesHistory> entry : historys.entrySet()) {
				if (entry.getValue() != null) {
					List<NativeComponent> models = entry.getValue()
							.getComponentShapes();
					if (models != null) {
						for (NativeComponent model : models) {
							resultArray.put(model.obj2Json());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultArray;
	}

	public JSONArray saveResources(String hashCode) {
		// Serializes each cached attachment with its own obj2Json. An error stops the loop and
		// returns the entries built so far.
		List<AttachObject> resources = ToolBox.getInstance()
				.getShapeCache(hashCode).getAttachs();
		JSONArray array = new JSONArray();
		try {
			for (AttachObject resource : resources) {
				array.put(resource.obj2Json());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 生成所有页面的True数据
	 * 
	 * @param hashId
	 */
	public static void savePagesJson(String hashId) {
		// Builds the read-only multi-page object that readTruePages reads back, and publishes it
		// to ToolBox and localObjectData. Pages are placed at consecutive positions in the map's
		// iteration order, not at their key numbers. On failure, ToolBox receives an empty object.
		JSONObject trueObject = new JSONObject();
		try {
			trueObject.put("width", 1024);
			trueObject.put("height", 1448);
			trueObject.put("basicOS", "android");
			trueObject.put("company", "quarelor");
			trueObject.put("version", "2");
			Map<String, ShapesHistory> historys = ToolBox.getInstance()
					.getShapeCache(hashId).findAll();
			JSONArray pagesArray = new JSONArray();
			int i = 0;
			for (java.util.Map.Entry<String, ShapesHistory> entry : historys
					.entrySet()) {
				ShapesHistory shapeHistory = entry.getValue();
				int length = shapeHistory.getShapes().size();
				JSONArray shapesArray = new JSONArray();
				if (shapeHistory.getTextShape() != null) {
					// When a page has a text shape, it takes position 0 and the other shapes shift
					// up by one. A text shape plus two shapes fill indices 0, 1 and 2.
					shapesArray.put(0, shapeHistory.getTextShape().obj2Json());
					for (int j = 0; j < length; j++) {
						shapesArray.put(j + 1, shapeHistory.getShapes().get(j)
								.obj2Json());
					}
				} else {
					for (int j = 0; j < length; j++) {
						shapesArray.put(j, shapeHistory.getShapes().get(j)
								.obj2Json());
					}
				}
				pagesArray.put(i, shapesArray);
				i++;
			}
			trueObject.put("pages", pagesArray);
			ToolBox.getInstance().setPagesTrueJson(trueObject);
			localObjectData = trueObject;
		} catch (Exception e) {
			e.printStackTrace();
			ToolBox.getInstance().setPagesTrueJson(new JSONObject());
		}
	}

	/**
	 * 生成所有True数据
	 * 
	 * @param foldname
	 * @param isUpload
	 * @param needStamp
	 * @param paperObj
	 * @param trueForm
	 * @param hashId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getTrueInfo(String foldname, boolean isUpload,
			boolean needStamp, JSONObject paperObj, String trueForm,
			String hashId, String callHashId, boolean trueFormFlag)
			throws JSONException {
		// Assembles the upload object from truepaper (paperObj with resources and re-merged pages)
		// and trueform. saveWorkFlowJson reads paperObj's existing pages before they are replaced
		// here, so paperObj must still hold the pages as loaded. With trueFormFlag, the trueForm
		// string is passed through as parsed; otherwise it is merged with cached form controls. If
		// saveWorkFlowJson returns its empty error string, new JSONArray throws a JSONException to
		// the caller.
		JSONObject obj = new JSONObject();
		paperObj.put("resources", saveResources(hashId));
		paperObj.put(
				"pages",
				new JSONArray(saveWorkFlowJson(foldname, isUpload, needStamp,
						paperObj, hashId, callHashId)));
		obj.put("truepaper", paperObj);
		if (trueFormFlag) {
			obj.put("trueform", new JSONArray(trueForm));
		} else {
			obj.put("trueform", saveTrueFlowJson(trueForm, hashId));
		}
		if (ToolBox.getInstance().getInputTypeTrue() == 1
				&& !TextUtils
						.isEmpty(ToolBox.getInstance().getFormHeight())) {
			// jsonHeight is added only for input type 1 with a non-empty form height. alreadyCopy
			// is added only when pages were copied.
			obj.put("jsonHeight", ToolBox.getInstance().getFormHeight());
		}
		if (ToolBox.getInstance().getCopyPages() != 0) {
			obj.put("alreadyCopy", ToolBox.getInstance().getCopyPages());
		}
		return obj;
	}

	/**
	 * 获得写入的数据
	 * 
	 * @param foldName
	 * @param isUpload
	 * @param needStamp
	 * @param paperObj
	 * @param hashId
	 * @return
	 * @throws JSONException
	 */
	public JSONObject getWriteJson(String foldName, boolean isUpload,
			boolean needStamp, JSONObject paperObj, String hashId,
			String callHashId) throws JSONException {
		// Does the truepaper half of getTrueInfo. It changes and returns the same paperObj
		// instance, and it also depends on paperObj still holding its loaded pages.
		paperObj.put("resources", saveResources(hashId));
		paperObj.put(
				"pages",
				new JSONArray(saveWorkFlowJson(foldName, isUpload, needStamp,
						paperObj, hashId, callHashId)));
		return paperObj;
	}

	public static String getMd5Url(String server, String time, String userid) {
		// The hash covers userid directly followed by time, with no separator, so different splits
		// of the same concatenation give the same id.
		return server + "?fileid=" + Md5String(userid + time);
	}

	public JSONArray getAttach(String hashId) {
		// Lists attachments as objects with path, name, filetype and time. Any error during the
		// loop is ignored, and the entries built so far are returned.
		JSONArray array = new JSONArray();
		if (ToolBox.getInstance().getShapeCache(hashId).getAttachs().size() > 0) {
			try {
				for (AttachObject obj : ToolBox.getInstance()
						.getShapeCache(hashId).getAttachs()) {
					JSONObject jObj = new JSONObject();
					jObj.put("path", obj.getFilepath());
					jObj.put("name", obj.getFilename());
					jObj.put("filetype", obj.getFiletype());
					jObj.put("time", obj.getTime());
					array.put(jObj);
				}
			} catch (Exception e) {
			}
		}
		return array;
	}

	/**
	 * 获取json数据
	 * 
	 * @param foldName
	 * @return
	 */
	private static JSONArray getPagesJsonData(String foldName) {
		// Reads the contents file that saveTrueContents writes and returns its pages array.
		// Returns null when there is no folder or no file, or when reading or parsing fails.
		JSONArray array = null;
		StringBuffer sb = new StringBuffer();
		String contentsPath = TrueManager.getFolderPath(foldName);
		if (contentsPath != null) {
			File contentFile = new File(contentsPath + File.separator
					+ "contents");
			if (contentFile.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(
							contentFile));
					while (reader.ready()) {
						sb.append(reader.readLine());
					}
					reader.close();
					JSONObject object = new JSONObject(sb.toString());
					array = object.getJSONArray("pages");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * 读取文件列表
	 */
	public static void createPagesNameList(String foldName) {
		// Cleared first, so names from an earlier folder never remain. A failure partway leaves
		// only the names read before it. Each path is the page key written by saveTrueContents.
		readPageNames.clear();
		JSONArray shapeArray = getPagesJsonData(foldName);
		if (shapeArray != null) {
			String fileName;
			try {
				for (int i = 0; i < shapeArray.length(); i++) {
					fileName = shapeArray.getJSONObject(i).getString("path");
					readPageNames.add(i, fileName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存模板文件
	 * 
	 * @param foldname
	 * @param type
	 * @param hashId
	 */
	public void saveTruePage(String foldname, int type, String hashId) {
		// Writes the contents index first, then each cached page into the pages subfolder named
		// after its key. type is passed on as modeType. Any failure, including a non-integer key,
		// stops the remaining pages.
		Map<String, ShapesHistory> historys = ToolBox.getInstance()
				.getShapeCache(hashId).findAll();
		try {
			saveTrueContents(foldname, historys);
			for (java.util.Map.Entry<String, ShapesHistory> entry : historys
					.entrySet()) {
				ShapesHistory shapes = entry.getValue();
				int j = Integer.parseInt(entry.getKey());
				saveJson(shapes, foldname, j, null, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPagesPath(String folderName) {
		// Returns the pages subfolder of the named folder, created if missing, or null when there
		// is no base path.
		String folderPath = getFolderPath(folderName);
		if (folderPath != null) {
			String pagesPath = folderPath + File.separator + "pages";
			File pagesFolder = new File(pagesPath);
			if (!pagesFolder.exists()) {
				pagesFolder.mkdirs();
			}
			return pagesFolder.getAbsolutePath();
		}
		return null;
	}

	/**
	 * 保存文件内容
	 * 
	 * @param shapeHistory
	 * @param foldName
	 * @param index
	 * @throws Exception
	 */
	public void saveJson(ShapesHistory shapeHistory, String foldName,
			int index, String fileName, int modeType) throws Exception {
		// Writes one page in template form with a fixed 1024 by 1448 size and default background
		// fields. Both branches of the modeType check write the same height.
		String pagesPath = getPagesPath(foldName);
		if (pagesPath != null) {
			// A null or empty fileName falls back to the index, so saveTruePage's pages are named
			// 0, 1, 2 and so on.
			final String trueFileName = TextUtils.isEmpty(fileName)
					? String.valueOf(index) : fileName;
			File trueFile = new File(pagesPath + File.separator + trueFileName);
			if (trueFile.exists()) {
				trueFile.delete();
			}
			trueFile.createNewFile();
			JsonFactory jFactory = new JsonFactory();
			JsonGenerator g = jFactory.createJsonGenerator(trueFile,
					JsonEncoding.UTF8);
			g.writeStartObject();
			g.writeNumberField("width", 1024);
			if (1 == modeType) {
				g.writeNumberField("height", 1448);
			} else {
				g.writeNumberField("height", 1448);
			}
			g.writeStringField("bgpath", "");
			g.writeStringField("bgtype", "full");
			g.writeNumberField("bgalpha", 1);
			g.writeStringField("bgcr", "");
			g.writeStringField("bgcg", "");
			g.writeStringField("bgcb", "");
			g.writeNumberField("bgcalpha", 1);
			g.writeArrayFieldStart("datas");
			for (Shape shape : shapeHistory.getShapes()) {
				// Erased shapes are left out here, unlike in saveJsonByFile and the three-argument
				// saveJson.
				if (!shape.isErased()) {
					shape.obj2Json(g);
				}
			}
			g.writeEndArray();
			g.writeEndObject();
			g.close();
		}
	}

	/**
	 * 保存目录
	 * 
	 * @param folderName
	 * @param historyMap
	 */
	private void saveTrueContents(String folderName,
			Map<String, ShapesHistory> historyMap) {
		// Writes the contents index. It holds a docinfo block with the folder name as docid and
		// the current date, a single table-of-contents entry, and one pages entry per cache key
		// with id and path both set to the key. createPagesNameList reads these path values back.
		// IO errors are only logged.
		String basePath = getFolderPath(folderName);
		if (basePath != null) {
			File contentFile = new File(basePath + File.separator + "contents");
			if (contentFile.exists()) {
				contentFile.delete();
			}
			try {
				contentFile.createNewFile();
				JsonFactory jFactory = new JsonFactory();
				JsonGenerator g = jFactory.createJsonGenerator(contentFile,
						JsonEncoding.UTF8);
				g.writeStartObject();
				g.writeObjectFieldStart("docinfo");
				g.writeStringField("basicfile", "true");
				g.writeStringField("basicpath", "");
				// folderName作为docid
				g.writeStringField("docid", folderName);
				g.writeStringField("title", "");
				g.writeStringField("subtitle", "");
				g.writeStringField("description", "");
				g.writeStringField("keywords", "");
				g.writeStringField("author", "");
				g.writeNumberField("contentsdisplay", 1);
				g.writeNumberField("version", 3);
				g.writeStringField("lastmodifydate",
						DisplayUtil.getCurrentDate());
				g.writeStringField("cover", "");
				g.writeArrayFieldStart("contents");
				g.writeStartObject();
				g.writeStringField("title", "");
				g.writeNumberField("num", 1);
				g.writeNumberField("level", 1);
				g.writeStringField("link", "");
				g.writeEndObject();
				g.writeEndArray();
				g.writeEndObject();
				g.writeArrayFieldStart("pages");
				for (String key : historyMap.keySet()) {
					g.writeStartObject();
					g.writeStringField("id", key);
					g.writeStringField("path", key);
					g.writeStringField("digest", "");
					g.writeEndObject();
				}
				g.writeEndArray();
				g.writeObjectFieldStart("config");
				g.writeEndObject();
				g.writeArrayFieldStart("files");
				g.writeEndArray();
				g.writeEndObject();
				g.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取临时True文件信息
	 * 
	 * @param username
	 * @param hashId
	 * @return
	 */
	public static String getTempTrue(String username, String hashId,
			TrueTextShape trueTextShape) {
		// Serializes the whole cache as a draft. data holds one object per page with page,
		// username, that page's shapes (erased ones included) and formdata in its temporary form.
		// A given text shape goes under true. readTempData, readTempDataForm and getTempTrueText
		// parse this layout. Returns [] if anything fails.
		String s = "[]";
		try {
			Map<String, ShapesHistory> historys = ToolBox.getInstance()
					.getShapeCache(hashId).findAll();
			JsonFactory jFactory = new JsonFactory();
			StringWriter sw = new StringWriter();
			JsonGenerator generator = jFactory.createJsonGenerator(sw);
			generator.writeStartObject();
			generator.writeArrayFieldStart("data");
			for (java.util.Map.Entry<String, ShapesHistory> entry : historys
					.entrySet()) {
				generator.writeStartObject();
				generator.writeNumberField("page",
						Integer.parseInt(entry.getKey()));
				generator.writeStringField("username", username);
				generator.writeArrayFieldStart("data");
				ShapesHistory history = entry.getValue();
				for (Shape shape : history.getShapes()) {
					shape.obj2Json(generator);
				}
				generator.writeEndArray();
				if (history.getTrueFormShape() != null) {
					generator.writeArrayFieldStart("formdata");
					history.getTrueFormShape().obj2JsonTemp(generator);
					generator.writeEndArray();
				}
				generator.writeEndObject();
			}
			generator.writeEndArray();
			if (trueTextShape != null) {
				generator.writeObjectFieldStart("true");
				trueTextShape.obj2Json(generator);
				generator.writeEndObject();
			}
			generator.writeEndObject();
			generator.flush();
			generator.close();
			s = sw.toString();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 读取临时保存的图形版签批文件
	 * 
	 * @param history
	 * @param pageIndex
	 * @param hashCode
	 */
	public static void readTempData(ShapesHistory history, int pageIndex,
			String hashCode) {
		// Loads draft shapes for pageIndex from the folderId .true file under the base path and
		// appends them to the history's shape list directly. The file may be the object
		// getTempTrue writes or, as a fallback, a bare array of page objects. The scale assumes a
		// 1024-wide reference. Only the first matching page is used. On any error, the shapes
		// parsed before it are still appended.
		List<Shape> shapes = new ArrayList<Shape>();
		File tempSaveFile = new File(getBasePath(), ToolBox.getInstance()
				.getFileObject().getFolderId() + ".true");
		if (tempSaveFile.exists()) {
			try {
				String msg = FileUtil.readStringFromFile(tempSaveFile
						.getAbsolutePath());
				JSONArray jsonArray;
				try {
					JSONObject jsonObject = new JSONObject(msg);
					jsonArray = jsonObject.getJSONArray("data");
				} catch (Exception e) {
					jsonArray = new JSONArray(msg);
				}
				PointF pointF = MyApplication.getPointF();
				float wScale = pointF.x / 1024f;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					int page = jObj.getInt("page");
					// Page objects must carry page, and the matching one must carry username and
					// data, or the read stops there.
					if (page == pageIndex) {
						String username = jObj.getString("username");
						JSONArray shapeArray = jObj.getJSONArray("data");
						int length = shapeArray.length();
						// 未识别的类型不添加图形
						Shape shape = null;
						for (int j = 0; j < length; j++) {
							JSONObject shapeObject = shapeArray
									.getJSONObject(j);
							String type = shapeObject.getString("type");
							shape = null;
							if ("line".equals(type)) {
								shape = new SuperLine(shapeObject, wScale);
							} else if ("image".equals(type)) {
								shape = new MoveImage(shapeObject, wScale,
										hashCode);
							} else if ("text".equals(type)) {
								shape = new MoveText(shapeObject, wScale,
										wScale, 0);
								if (ToolBox.getInstance().getFileObject()
										.getMode() != 2
										&& ToolBox.getInstance()
												.getFileObject().getMode() != 6) {
									((MoveText) shape).setComment(username
											+ (ToolBox.getInstance()
													.getAppName()
													.contains("市委") ? "\n"
													: " ")
											+ ((MoveText) shape).getTime());
								}
							} else if ("sound".equals(type)) {
								shape = new MoveRecord(shapeObject, wScale);
							} else if ("straight".equals(type)
									|| "arrow".equals(type)) {
								shape = new StraightLine(shapeObject, wScale);
							} else if ("rect".equals(type)) {
								shape = new Rectangle(shapeObject, wScale);
							} else if ("circle".equals(type)
									|| "oval".equals(type)) {
								// Only this reader accepts circle as another name for oval.
								shape = new Oval(shapeObject, wScale);
							} else if ("curve".equals(type)) {
								shape = new CurveLine(shapeObject, wScale);
							}
							if (shape != null) {
								shapes.add(shape);
							}
						}
						break;
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
		history.getShapes().addAll(shapes);
	}

	/**
	 * 读取窗体数据
	 * 
	 * @param history
	 */
	public static void readTempDataForm(ShapesHistory history) {
		// Applies only page 0's formdata from the draft to the history's form shape, or an empty
		// array when page 0 has none. The history must already have a true form shape; otherwise
		// the resulting error is only logged.
		File tempSaveFile = new File(getBasePath(), ToolBox.getInstance()
				.getFileObject().getFolderId() + ".true");
		if (tempSaveFile.exists()) {
			try {
				String msg = FileUtil.readStringFromFile(tempSaveFile
						.getAbsolutePath());
				JSONArray jsonArray;
				try {
					JSONObject jsonObject = new JSONObject(msg);
					jsonArray = jsonObject.getJSONArray("data");
				} catch (Exception e) {
					jsonArray = new JSONArray(msg);
				}
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObj = jsonArray.getJSONObject(j);
					int page = jsonObj.getInt("page");
					if (page == 0) {
						JSONArray array = jsonObj.has("formdata") ? jsonObj
								.getJSONArray("formdata") : new JSONArray();
						history.getTrueFormShape().readSignDataTemp(array);
						break;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * 获取文字True缓存
	 */
	public static TrueTextShape getTempTrueText() {
		// Returns the draft's text shape. It comes from the true key of the object layout or, when
		// the content is not an object, from the first array element carrying true. Returns null
		// when the file is missing, has no true entry, or cannot be parsed.
		File tempSaveFile = new File(getBasePath(), ToolBox.getInstance()
				.getFileObject().getFolderId() + ".true");
		if (tempSaveFile.exists()) {
			try {
				String msg = FileUtil.readStringFromFile(tempSaveFile
						.getAbsolutePath());
				try {
					JSONObject jsonObject = new JSONObject(msg);
					if(jsonObject.has("true")){
						return new TrueTextShape(jsonObject
								.getJSONObject("true"));
					}
				} catch (Exception e) {
					JSONArray jsonArray=new JSONArray(msg);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObj = jsonArray.getJSONObject(i);
						if (jObj.has("true")) {
							return new TrueTextShape(jObj.getJSONObject("true"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
