/*
 * Shows video thumbnails through the Universal Image Loader: from the local video folder while the
 * name ends with "||", and from the file server otherwise. For a notice whose video path still
 * ends with "||", displayNoticeVedio also starts a chained upload. The thumbnail goes first and
 * the video second. Only after both succeed does the chain save the server paths on the notice,
 * send one multi-user video message through PushSDK on the shared executor, and save conversation
 * entries for the notice's targets.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;

import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频消息的缩略图：消息内容为缩略图在文件服务器上的路径；未上传的（以"||"结尾）取 video 目录下的本地缩略图。
 * 群发中未上传的视频（路径以"||"结尾）显示时先上传缩略图和视频，再把"缩略图||视频"发给所有接收人
 */
public class VideoLoaderPro {

	private static VideoLoaderPro instance;

	public static synchronized VideoLoaderPro getInstance() {
		if (instance == null) {
			instance = new VideoLoaderPro();
		}
		return instance;
	}

	public void displayChatVedio(VideoMsgItem item, ImageView imageView, String groupname, int type) {
		display(item.getMsg(), imageView);
	}

	public void displayNoticeVedio(Context context, NoticeMsg msg, ImageView imageView, String groupname, int type) {
		display(msg.getContent(), imageView);
		// uploading.add returns false for an id already in progress, so showing the same notice
		// again during its upload starts nothing new. Every success and failure path below removes
		// the id again.
		if (msg.getFilePath() != null && msg.getFilePath().endsWith("||") && uploading.add(msg.getId())) {
			uploadNoticeVideo(context, msg);
		}
	}

	/**
	 * Ids of notices whose upload chain is currently running.
	 */
	private final Set<Long> uploading = new HashSet<Long>();

	private void uploadNoticeVideo(final Context context, final NoticeMsg msg) {
		final File dir = FileUtil.getVideoPath();
		// Both stored names carry a trailing "||" marker; removing it gives the file names in the
		// video folder, for example "t.jpg||" becomes "t.jpg".
		final String thumb = msg.getContent().replace("||", "");
		final String video = msg.getFilePath().replace("||", "");
		upload(new File(dir, thumb), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final String thumbResponse) {
				// The video upload starts only inside the thumbnail's success callback, so if the
				// thumbnail fails the video is never sent.
				upload(new File(dir, video), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String videoResponse) {
						uploading.remove(msg.getId());
						// Only the text before the first "||" of each server reply is kept as that
						// file's server path; for example "abc.jpg||1" gives "abc.jpg".
						String thumbPath = thumbResponse.split("\\|\\|")[0];
						String videoPath = videoResponse.split("\\|\\|")[0];
						String sendBody = thumbPath + "||" + videoPath;
						msg.setContent(thumbPath);
						msg.setFilePath(videoPath);
						msg.setSendBody(sendBody);
						// The notice is saved with server paths before the send. Later displays
						// then load the thumbnail from the server and no longer pass the "||" test
						// that starts an upload.
						msg.save();
						PersonModel account = MyApp.getInstance().getAccount();
						Method.FontInfo fontInfo = new Method.FontInfo();
						fontInfo.szFontType = "";
						final byte[] body = SendRequest.MultipleUsersMessage2(account.getUserid(), account.getName(),
								Method.MessageType.MessageType_Video, sendBody, fontInfo, msg.getTargets(),
								TimeBasedUUIDGenerator.generateId().toString());
						MessageTracker.getInstance().trackMsg(String.valueOf(msg.getId()), msg.getCreateTime(), 1);
						// The send itself is queued on the app's executor rather than run inside
						// this HTTP callback.
						MyApp.getInstance().getExcutorService().submit(new Runnable() {
							@Override
							public void run() {
								PushSDK.getInstance().sendData(context, body);
							}
						});
						ConversationPojo.saveBatch2(msg.getTargets(),
								MyApp.getContext().getResources().getString(R.string.mvideo),
								Utils.getServerTime(System.currentTimeMillis()));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
						uploading.remove(msg.getId());
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
				uploading.remove(msg.getId());
			}
		});
	}

	private void upload(File file, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		try {
			params.put("attachment", file);
		} catch (FileNotFoundException e) {
			// A missing file goes straight to the handler's onFailure with status 0 and no
			// headers, so the chain clears its uploading mark just as it does for an HTTP failure.
			handler.onFailure(0, null, (String) null, e);
			return;
		}
		// Posts to the base from getFileBaseUrl(1) with type=file and other=1, where
		// FileUploadManager instead sends the name and size.
		MyApp.getInstance().getHttpClient().post(
				String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", "1"),
				params, handler);
	}

	private void display(String thumb, ImageView imageView) {
		// A null thumbnail leaves the view unchanged.
		if (thumb == null) {
			return;
		}
		if (thumb.endsWith("||")) {
			File local = new File(FileUtil.getVideoPath(), thumb.substring(0, thumb.length() - 2));
			ImageLoader.getInstance().displayImage("file://" + local.getAbsolutePath(), imageView);
		} else {
			ImageLoader.getInstance().displayImage(
					MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", thumb), imageView);
		}
	}
}
