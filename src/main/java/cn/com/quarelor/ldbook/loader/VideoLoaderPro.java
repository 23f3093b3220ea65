package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 视频消息的缩略图：消息内容为缩略图在文件服务器上的路径；未上传的（以"||"结尾）取 video 目录下的本地缩略图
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
	}

	private void display(String thumb, ImageView imageView) {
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
