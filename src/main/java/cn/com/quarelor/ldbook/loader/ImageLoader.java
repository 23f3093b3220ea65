/*
 * Thin wrapper that passes chat images to ImageLoaderPro and loads map and video thumbnails by URL
 * through the Universal Image Loader singleton. The constructor ignores all of its arguments, so
 * an instance holds no state.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;

/**
 * 聊天记录列表的图片加载：图片消息交给 ImageLoaderPro（未上传的会先上传），地图截图和视频缩略图
 * 从网址显示
 */
public class ImageLoader {

	public ImageLoader(Context context, String folder, Handler handler, DestoryListeren listener) {
	}

	public void uploadImage(ImageMsgItem item, ImageView imageView, String groupname, int type) {
		ImageLoaderPro.getInstance().displayChatImg(item, imageView, groupname, type);
	}

	public void DisplayMapImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}

	public void uploadVideo(VideoMsgItem item, ImageView imageView, String groupname) {
		// The thumbnail URL is the base from getFileBaseUrl(0), then postdata/, then the message
		// text; for example "v/1.jpg" gives base plus "postdata/v/1.jpg".
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
				MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", item.getMsg()), imageView);
	}
}
