/*
 * Reads the caller's parameter bundle, records per-call settings in MyApplication keyed by this
 * activity's hash code, then builds a FileObject and forwards to a viewer or editor chosen by
 * mode. Modes 2 and 6 copy a template PDF out of the assets and open SimplePdfDynActivity. Mode 8
 * opens PdfViewActivity on a given url. Mode 4 stores the workflow parameters and opens
 * SimplePdfActivity. Each of those branches finishes this activity once the target is started, so
 * it only relays the call.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.FileUtil;

import java.io.File;

/**
 * <p>类描述：根据 mode 将调用方传入的参数分发到对应的编辑/查看页面</p>
 */
public class CallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_init);
		// Every call marks needLoadData as "true" and resets the changed flag before any mode is
		// looked at, so the target page starts from these values in every branch.
		MyApplication.setHandlerPerson(getCallHashId(), "needLoadData", "true");
		MyApplication.setChanged(false);
		// 这里主要是将bundle取出来
		Bundle bundle = getIntent().getBundleExtra("true");
		// mode selects the branch: 2, 4, 6 and 8 are handled, and any other value starts nothing
		// and leaves this activity open on the word_init layout.
		int mode = bundle.getInt("mode");
		String title = bundle.getString("title");
		String fromType = bundle.getString("fromType");
		FileObject fileObj = new FileObject();
		// 设置辅助属性
		fileObj.setMode(mode);
		fileObj.setFileTitle(title);
		Intent goIntent = new Intent();
		// Settings are stored per hash id, so an absent key is removed rather than left holding a
		// value stored earlier under the same id.
		if (bundle.containsKey("notUpload")) {
			MyApplication.setHandlerPerson(getCallHashId(), "notUpload", String.valueOf(bundle.getBoolean("notUpload")));
		} else {
			MyApplication.getCurrentHandler(getCallHashId()).remove("notUpload");
		}
		// isFirstStep is kept only when present and true, so both false and absent end in removal.
		if (bundle.containsKey("isFirstStep") && bundle.getBoolean("isFirstStep")) {
			MyApplication.setHandlerPerson(getCallHashId(), "isFirstStep", String.valueOf(bundle.getBoolean("isFirstStep")));
		} else {
			MyApplication.getCurrentHandler(getCallHashId()).remove("isFirstStep");
		}
		// Mode 2 is not part of the else-if chain below, but none of the checks there match 2, so
		// only one target starts.
		if (mode == 2) {
			// 请销假编辑页面
			fileObj.setFileTitle(getString(R.string.word_leave_msg));
			// Copies the mailNew.pdf asset into the base directory; a null result means there is
			// no template, so the user sees a failure toast and the activity closes without
			// forwarding.
			File tempFile = FileUtil.getFileFromAsset(this, FileUtil.getBasePath().getAbsolutePath() + "/", "mailNew.pdf");
			if (tempFile == null) {
				Toast.makeText(this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			fileObj.setTempFile(tempFile.getAbsolutePath());
			goIntent.setClass(this, SimplePdfDynActivity.class);
			String drawJson = bundle.getString("json");
			goIntent.putExtra("json", drawJson);
			goIntent.putExtra("img", bundle.getString("img"));
			// The hash id goes along so the target can read the settings stored above under the
			// same key.
			goIntent.putExtra("hashId", getCallHashId());
			goIntent.putExtra("fileobj", fileObj);
			// itemid is forwarded only when the caller sent it.
			if (bundle.containsKey("itemid")) {
				goIntent.putExtra("itemid", bundle.getString("itemid"));
			}
			startActivity(goIntent);
			finish();
		}
		if (mode == 8) {
			// Mode 8 uses the url directly as the file to show, passes no hash id, and isLandscape
			// defaults to false.
			fileObj.setTempFile(bundle.getString("url"));
			goIntent.putExtra("fileobj", fileObj);
			goIntent.putExtra("isLandscape", bundle.getBoolean("isLandscape", false));
			goIntent.setClass(this, PdfViewActivity.class);
			startActivity(goIntent);
			finish();
		} else if (mode == 6) {
			// 工作日记编辑页面
			fileObj.setFileTitle(getString(R.string.word_work_diary));
			// Same flow as mode 2, but with the workDiaryNew.pdf template and the work diary
			// title.
			File tempFile = FileUtil.getFileFromAsset(this, FileUtil.getBasePath().getAbsolutePath() + "/", "workDiaryNew.pdf");
			if (tempFile == null) {
				Toast.makeText(this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			fileObj.setTempFile(tempFile.getAbsolutePath());
			goIntent.setClass(this, SimplePdfDynActivity.class);
			String drawJson = bundle.getString("json");
			goIntent.putExtra("json", drawJson);
			goIntent.putExtra("img", bundle.getString("img"));
			goIntent.putExtra("hashId", getCallHashId());
			goIntent.putExtra("fileobj", fileObj);
			if (bundle.containsKey("itemid")) {
				goIntent.putExtra("itemid", bundle.getString("itemid"));
			}
			startActivity(goIntent);
			finish();
		} else if (mode == 4) {
			// Mode 4 copies the workflow parameters into the per-call store; these plain copies
			// store whatever the bundle holds, including null for keys the caller left out.
			MyApplication.setHandlerPerson(getCallHashId(), "userid", bundle.getString("userid"));
			MyApplication.setHandlerPerson(getCallHashId(), "workflowId", bundle.getString("workflowId"));
			MyApplication.setHandlerPerson(getCallHashId(), "nodeId", bundle.getString("nodeId"));
			MyApplication.setHandlerPerson(getCallHashId(), "instanceId", bundle.getString("instanceId"));
			MyApplication.setHandlerPerson(getCallHashId(), "formId", bundle.getString("formId"));
			MyApplication.setHandlerPerson(getCallHashId(), "socket",bundle.getString("socket"));
			MyApplication.setHandlerPerson(getCallHashId(), "hideTempSave", bundle.getString("hideTempSave"));
			if (bundle.containsKey("isProcess") && bundle.getBoolean("isProcess")) {
				MyApplication.setHandlerPerson(getCallHashId(), "isProcess", "true");
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("isProcess");
			}
			// processesid falls back to fileId when processId is absent; fileId is also used below
			// as the folder id.
			if (bundle.containsKey("processId")) {
				MyApplication.setHandlerPerson(getCallHashId(), "processesid", bundle.getString("processId"));
			} else {
				MyApplication.setHandlerPerson(getCallHashId(), "processesid", bundle.getString("fileId"));
			}
			MyApplication.setHandlerPerson(getCallHashId(), "itemId", bundle.getString("itemId"));
			MyApplication.setHandlerPerson(getCallHashId(), "isMaster", bundle.getString("isMaster"));
			MyApplication.setHandlerPerson(getCallHashId(), "username", bundle.getString("username"));

			if (bundle.containsKey("childResult")) {
				MyApplication.setHandlerPerson(getCallHashId(), "childResult", bundle.getString("childResult"));
				MyApplication.setHandlerPerson(getCallHashId(), "relation", bundle.getString("relation"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("childResult");
				MyApplication.getCurrentHandler(getCallHashId()).remove("relation");
			}
			if (bundle.containsKey("parentResult")) {
				MyApplication.setHandlerPerson(getCallHashId(), "parentResult", bundle.getString("parentResult"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("parentResult");
			}
			if (bundle.containsKey("isfavourite")) {
				MyApplication.setHandlerPerson(getCallHashId(), "isfavourite", bundle.getString("isfavourite"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("isfavourite");
			}
			if (bundle.containsKey("type")) {
				MyApplication.setHandlerPerson(getCallHashId(), "type", bundle.getString("type"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("type");
			}
			if (bundle.containsKey("flowInfo")) {
				MyApplication.setHandlerPerson(getCallHashId(), "flowInfo", bundle.getString("flowInfo"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("flowInfo");
			}
			// extend is stored only when present and non-empty, otherwise it is removed.
			if (bundle.containsKey("extend")&&!TextUtils.isEmpty(bundle.getString("extend"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "extend", bundle.getString("extend"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("extend");
			}
			// These five keys are never removed: a missing or empty value is stored as an empty
			// string, so after this call readers find each key set.
			if(!TextUtils.isEmpty(bundle.getString("meeting"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "meeting", bundle.getString("meeting"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "meeting", "");
			}
			if(!TextUtils.isEmpty(bundle.getString("pdf"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "pdf", bundle.getString("pdf"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "pdf", "");
			}
			if (!TextUtils.isEmpty(bundle.getString("mpdfurl"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl", bundle.getString("mpdfurl"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl", "");
			}
			if (!TextUtils.isEmpty(bundle.getString("pdfpath"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "pdfpath", bundle.getString("pdfpath"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "pdfpath", "");
			}
			if (!TextUtils.isEmpty(bundle.getString("id"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "id", bundle.getString("id"));
			}else{
				MyApplication.setHandlerPerson(getCallHashId(), "id", "");
			}
			// filepath is the document to open; allId, message_type and fromType travel with it to
			// SimplePdfActivity.
			String filePath = bundle.getString("filepath");
			fileObj.setTempFile(filePath);
			String folderId = bundle.getString("fileId");
			fileObj.setFolderId(folderId);
			goIntent.putExtra("hashId", getCallHashId());
			goIntent.setClass(this, SimplePdfActivity.class);
			fileObj.setAllId(bundle.getString("allId"));
			goIntent.putExtra("fileobj", fileObj);
			goIntent.putExtra("message_type", bundle.getString("message_type"));
			goIntent.putExtra("fromType",fromType);
			startActivity(goIntent);
			finish();
		}
	}

	/**
	 * Uses this instance's hashCode as a string, so the id stays fixed for this activity object
	 * and identifies its entries in MyApplication; the same value reaches the targets as the
	 * hashId extra.
	 */
	private String getCallHashId() {
		return String.valueOf(hashCode());
	}
}
