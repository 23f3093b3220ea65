/*
 * Keeps the metadata of an attached file as a Shape that draws nothing and ignores moves, scaling
 * and hit tests. Constructors fill the fields from a server string, a file path, a MoveImage or a
 * JSONObject, and the two obj2Json methods write them back out. The JSONObject form writes only
 * attId and fileSize when guid is non-empty, and the full field set otherwise. The streaming form
 * always writes the full set except filepath. Both fill an empty fileurl from
 * TrueManager.getMd5Url(server, filetime, userid), using the server given to a constructor; the
 * JSONObject constructor sets no server.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachObject extends Shape {

	/**
	 * Only stored and returned through setFlagType and getFlagType; flag starts as null and
	 * nothing in this class reads it.
	 */
	public static enum FLAG_TYPE {
		NOT_DOWN, DOWNING, DOWNED, LOCAL
	}
	private String id;
	private String guid;
	private String filename;
	private String filetype;
	private String filesize;
	private String filepage;
	private String userid;
	private String filetime;
	private String newfile;
	private String filepath;
	private String fileurl;

	/**
	 * Starts as an empty string while the other fields start null; only the four-argument
	 * constructor and setTime change it.
	 */
	private String time = "";

	/**
	 * Read only as the first argument of TrueManager.getMd5Url when fileurl is empty; there is no
	 * setter, so only the constructors that take it set it.
	 */
	private String server;
	private FLAG_TYPE flag;

	public AttachObject() {
	}

	/**
	 * Stamps filetime with the current date as formatted by DisplayUtil and marks the object new;
	 * name, path and user stay null until set.
	 */
	public AttachObject(String server) {
		super();
		this.filetime = "" + DisplayUtil
				.formatDateString(DisplayUtil.getCurrentDate());
		this.newfile = "true";
		this.server = server;
	}

	/**
	 * Sets no server, userid or filetime, so a later fileurl fallback gets nulls for them.
	 */
	public AttachObject(String filepath, String filename, String filetype,
						String time) {
		super();
		this.newfile = "true";
		this.filepath = filepath;
		this.filename = filename;
		this.time = time;
		this.filetype = filetype;
	}

	/**
	 * filepath must not be null; the name is the text after its last '/', so "/a/b.jpg" gives
	 * "b.jpg", and a path with no '/' is kept whole.
	 */
	public AttachObject(String filepath, String userid, String server) {
		super();
		this.newfile = "true";
		this.filetype = "jpg";
		this.userid = userid;
		this.filepath = filepath;
		String[] str = filepath.split("/");
		this.filename = str[str.length - 1];
		this.server = server;
	}

	/**
	 * Gives the same result as the path constructor, but the path and the formatted timestamp come
	 * from the MoveImage.
	 */
	public AttachObject(MoveImage moveimage, String userid, String server) {
		super();
		this.filetime = "" + DisplayUtil
				.formatDateString(moveimage.getTime());
		this.newfile = "true";
		this.filetype = "jpg";
		this.userid = userid;
		this.filepath = moveimage.getLocalPath();
		String[] str = filepath.split("/");
		this.filename = str[str.length - 1];
		this.server = server;
	}

	/**
	 * Keys are read in order and any missing one throws; the catch then skips the remaining
	 * assignments, so a missing filepath leaves userid, filetime, newfile and fileurl null.
	 * filesize defaults to an empty string, and filepage is read only when present and not null.
	 */
	public AttachObject(JSONObject jsonObject) {
		super();
		try {
			this.filename = jsonObject.getString("filename");
			this.filetype = jsonObject.getString("filetype");
			this.filesize = jsonObject.has("filesize") ? jsonObject
					.getString("filesize") : "";
			this.filepath = jsonObject.getString("filepath");
			if(!jsonObject.isNull("filepage"))
				this.filepage = jsonObject.getString("filepage");
			this.userid = jsonObject.getString("userid");
			this.filetime = jsonObject.getString("filetime");
			this.newfile = jsonObject.getString("newfile");
			this.fileurl = jsonObject.getString("fileurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilepage() {
		return filepage;
	}

	public void setFilepage(String filepage) {
		this.filepage = filepage;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFiletime() {
		return filetime;
	}

	public void setFiletime(String filetime) {
		this.filetime = filetime;
	}

	public String getNewfile() {
		return newfile;
	}

	public void setNewfile(String newfile) {
		this.newfile = newfile;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public FLAG_TYPE getFlagType() {
		return flag;
	}

	public void setFlagType(FLAG_TYPE flag) {
		this.flag = flag;
	}

	@Override
	public void scaleEnd() {

	}

	@Override
	public void draw(Canvas canvas, float scale) {

	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void moveTo(float dx, float dy) {

	}

	@Override
	public void scaleTo(float scale,RectF r) {

	}

	/**
	 * Always false, so an attachment is never matched by a selection rectangle.
	 */
	@Override
	public boolean isContainPoints(float left, float top,float right, float bottom) {
		return false;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// With a guid the output carries only id under attId and the size under fileSize, spelled
		// with a capital S unlike the full form.
		if (!TextUtils.isEmpty(this.guid)) {
			jsonObject.put("attId", this.id);
			jsonObject.put("fileSize", this.filesize);

		} else {
			jsonObject.put("filename", this.filename);
			jsonObject.put("filetype", this.filetype);
			jsonObject.put("filesize", this.filesize);
			jsonObject.put("filepage", this.filepage);
			jsonObject.put("userid", this.userid);
			jsonObject.put("filetime", this.filetime);
			jsonObject.put("filepath", this.filepath);

			jsonObject.put("newfile", this.newfile);
			// An empty or null fileurl is replaced in the output only; the stored field is left
			// unchanged.
			jsonObject
					.put("fileurl",
							TextUtils.isEmpty(this.fileurl) ? TrueManager
									.getMd5Url(server, this.filetime,
											this.userid) : this.fileurl);
		}
		return jsonObject;
	}

	@Override
	public void obj2Json(JsonGenerator jsonG) throws Exception {
		jsonG.writeStartObject();
		jsonG.writeStringField("filename", this.filename);
		jsonG.writeStringField("filetype", this.filetype);
		jsonG.writeStringField("filesize", this.filesize);
		jsonG.writeStringField("filepage", this.filepage);
		jsonG.writeStringField("userid", this.userid);
		jsonG.writeStringField("filetime", this.filetime);
		jsonG.writeStringField("newfile", this.newfile);
		jsonG.writeStringField(
				"fileurl",
				TextUtils.isEmpty(this.fileurl) ? TrueManager.getMd5Url(
						server, this.filetime, this.userid) : this.fileurl);
		jsonG.writeEndObject();
	}
}
