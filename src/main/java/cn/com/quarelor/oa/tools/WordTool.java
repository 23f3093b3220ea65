package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.word.util.TrueZipUtil;

/**
 * Hands documents to the PDF module: every call ends in CallActivity with the request in the
 * bundle extra "true" (its "mode" picks the page). Also unpacks the module's ".true" archives.
 */
public class WordTool {

	public static void switchToWordPad(Context context, Bundle bundle) {
		// Named, not referenced: the PDF module's entry screen (declared in the manifest).
		Intent intent = new Intent().setClassName(context, "cn.com.quarelor.oa.write.activity.CallActivity");
		intent.putExtra("true", bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens a workflow task (mode 4); notUpload opens it for reading only. */
	public static void callHand(Context context, String title, TaskModel model, boolean notUpload) {
		Bundle bundle = taskBundle(title, model);
		bundle.putBoolean("notUpload", notUpload);
		switchToWordPad(context, bundle);
	}

	/** Opens a blank form (mode given by the page, "2" leave or "6" work diary) to write by hand. */
	public static void callHand(String json, String mode, String itemId, boolean isFirstStep, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("mode", TextUtils.isEmpty(mode) ? 2 : Integer.parseInt(mode));
		bundle.putString("json", json);
		bundle.putString("img", String.valueOf(System.currentTimeMillis()));
		bundle.putString("itemid", itemId);
		bundle.putBoolean("isFirstStep", isFirstStep);
		switchToWordPad(activity, bundle);
	}

	/** Starts handling a workflow the server just created (flowInfo of its reply). */
	public static void turntoWorkPard(Context context, String title, JSONObject flowInfo, String result, String socket)
			throws JSONException {
		Bundle bundle = new Bundle();
		bundle.putInt("mode", 4);
		bundle.putString("title", title);
		bundle.putString("fileId", flowInfo.getString("processId"));
		bundle.putString("filepath", "");
		bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
		bundle.putString("flowInfo", flowInfo.toString());
		bundle.putString("workflowId", flowInfo.getString("workflowId"));
		bundle.putString("nodeId", flowInfo.getString("nodeId"));
		bundle.putString("formId", flowInfo.getString("formId"));
		bundle.putString("itemId", flowInfo.getString("itemId"));
		bundle.putString("isMaster", flowInfo.optString("isMaster"));
		bundle.putString("instanceId", flowInfo.getString("instanceId"));
		bundle.putString("processId", flowInfo.getString("processId"));
		bundle.putString("childResult", result);
		bundle.putString("socket", socket);
		bundle.putBoolean("isFirstStep", true);
		bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
		switchToWordPad(context, bundle);
	}

	/** Opens a task handed over by a web page. */
	public static void turntoWorkPard(Context context, String title, TaskModel model) {
		Bundle bundle = taskBundle(title, model);
		bundle.putBoolean("notUpload", model.isNotUpload());
		switchToWordPad(context, bundle);
	}

	private static Bundle taskBundle(String title, TaskModel model) {
		Bundle bundle = new Bundle();
		bundle.putInt("mode", 4);
		bundle.putString("title", TextUtils.isEmpty(title) ? model.getTitle() : title);
		bundle.putString("fileId", model.getProcessId());
		bundle.putString("filepath", "");
		bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
		bundle.putString("instanceId", model.getInstanceId());
		bundle.putString("workflowId", model.getWorkFlowId());
		bundle.putString("nodeId", model.getNodeId());
		bundle.putString("formId", model.getFormId());
		bundle.putString("itemId", model.getItemId());
		bundle.putString("isMaster", model.isMaster());
		bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
		bundle.putString("isfavourite", model.isFav() ? "1" : "0");
		bundle.putString("type", String.valueOf(model.getType()));
		bundle.putString("extend", model.getExtend());
		bundle.putString("pdfpath", model.getPdfPath());
		bundle.putString("id", model.getId());
		bundle.putString("allId", model.getId());
		bundle.putString("message_type", model.getMessage_type());
		return bundle;
	}

	/**
	 * Unpacks a ".true" archive (a zip) into true/&lt;name&gt; under the base path and gives the
	 * path, relative to the base path, of the PDF it holds.
	 */
	public static String parseTrueFile(String name, String path) throws IOException {
		String folder = name.substring(0, name.lastIndexOf('.'));
		File out = new File(FileUtil.getTurePath(), folder);
		TrueZipUtil.unZip(new File(path), out.getAbsolutePath());
		File pdf = findPdf(out);
		if (pdf == null) {
			throw new IOException("no pdf in " + name);
		}
		return pdf.getAbsolutePath().substring(FileUtil.getBasePath().getAbsolutePath().length() + 1);
	}

	/** Unpacks the voice and picture archive of a document next to it. */
	public static void parseTrueMediaFile(File file) {
		try {
			TrueZipUtil.unZip(file, file.getParentFile().getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A ".trueSeal" file is a zip holding a PDF and a JSON of the seals on it: writes the PDF to
	 * pdfFile and gives the JSON (null when the file can't be read).
	 */
	public static JSONObject parseTrueSealFile(File file, File pdfFile) {
		try {
			File out = new File(FileUtil.getTurePath(), file.getName() + "_seal");
			TrueZipUtil.unZip(file, out.getAbsolutePath());
			File pdf = findPdf(out);
			if (pdf == null || !pdf.renameTo(pdfFile)) {
				return null;
			}
			File[] files = out.listFiles();
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					return new JSONObject(new String(FileUtil.readStream(new FileInputStream(f)), "UTF-8"));
				}
			}
			return new JSONObject();
		} catch (Exception e) {
			return null;
		}
	}

	private static File findPdf(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File pdf = findPdf(f);
				if (pdf != null) {
					return pdf;
				}
			} else if (f.getName().toLowerCase().endsWith(".pdf")) {
				return f;
			}
		}
		return null;
	}

	public static String getImageAbsolutePath(Context context, Uri uri) {
		return Utils.getPath(context, uri);
	}
}
