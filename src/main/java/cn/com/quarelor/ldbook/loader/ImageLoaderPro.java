/*
 * Shows chat, favourite and notice images in an ImageView, and uploads images the user sends. Each
 * display method picks a source: a cached ImagesPojo record, a local thumbnail, the local file or
 * a server URL. It sizes the view with getWH and reSize and hands the URI to the Universal Image
 * Loader singleton, or decodes a GifDrawable. When a sent image has no server name yet, the method
 * starts an uploader. The uploader compresses the picture with compressPicture, posts it, saves
 * the returned "thumb||big" names to the database and builds the outgoing message.
 * createThumbImage and readPictureDegree build local thumbnails that carry EXIF rotation.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ImagesPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Eager singleton shared by every caller, so the instance fields below, imageFile and
 * pendingNotices included, are shared across all views that display images.
 */
public class ImageLoaderPro implements Serializable {
	/**
	 * Display bounds in dp, turned into pixels with DisplayUtil.dip2px inside reSize: the longer
	 * side is capped at 140 dp and each side is raised to at least 60 dp.
	 */
	private static final float DISPLAY_MAX_VALUE = 140;
	private static final float DISPLAY_MIN_VALUE = 60;

	/**
	 * Upload bound in raw pixels, not dp: compressPicture scales the longer side down to about
	 * this value before JPEG encoding.
	 */
	private static final float UPLOAD_MAX_VALUE = 1024;

	private static ImageLoaderPro instance = new ImageLoaderPro();

	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions chatImgOptions;
	/**
	 * Notice ids whose upload is in flight; displayNoticeImg adds an id and both upload callbacks
	 * remove it. The set is synchronized so each add and remove is atomic.
	 */
	private final Set<Long> pendingNotices = Collections.synchronizedSet(new HashSet<Long>());
	private static final int DEFALUT_IMG = R.drawable.loading_chat_img;

	/**
	 * Builds the shared chat options once, so every display call reuses the same placeholder,
	 * caching and decode settings.
	 */
	private ImageLoaderPro() {
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		initChatImgOptions(DEFALUT_IMG);
	}

	public static ImageLoaderPro getInstance() {
		return instance;
	}

	/**
	 * For sent items it prefers local data in this order: a cached record whose file still exists,
	 * then the local thumbnail, then the local gif, then the server URL. After that it may start
	 * an upload. Received items always load from the server URL, sized from the size suffix in the
	 * message text.
	 */
	public void displayChatImg(ImageMsgItem imgItem, ImageView imgView,
			String groupname, int type) {
		int[] WH;
		ViewGroup.LayoutParams layoutParams;
		if (imgItem.getIsSend()) {
			// A cached ImagesPojo is looked up by server id; when its file is gone the code falls
			// through to the thumbnail and URL branches below.
			if (imgItem.getServerId() != null) {
				ImagesPojo tmpIp = ImagesPojo.getItemByServerId(imgItem
						.getServerId());
				if (tmpIp != null && tmpIp.getImagepath() != null) {
					File tmpFile = new File(tmpIp.getImagepath());
					if (tmpFile.exists()) {
						// Gif records (isgif 1) keep the view's current layout size; only still
						// images are resized from the stored width and height.
						if (tmpIp.getIsgif() == 0) {
							WH = reSize(tmpIp.getWw(), tmpIp.getHh());
							layoutParams = imgView.getLayoutParams();
							layoutParams.width = WH[0];
							layoutParams.height = WH[1];

						}
						imageLoader.displayImage("file://"
								+ tmpIp.getImagepath(), imgView, chatImgOptions);
						return;
					}
				}
			}
			// bigImage is read before any display work, because it alone decides below whether
			// this item still needs uploading.
			String bigImage = imgItem.getBigImg();
			LocalThumb localThumb = imgItem.getLocalThumb();
			// A thumbnail with zero width counts as missing, which sends the item to the gif or
			// URL branch instead.
			if (localThumb != null && localThumb.w != 0
					&& localThumb.thumbPath != null) {
				WH = reSize(localThumb.w, localThumb.h);
				layoutParams = imgView.getLayoutParams();
				layoutParams.width = WH[0];
				layoutParams.height = WH[1];
				imageLoader.displayImage("file://" + localThumb.thumbPath,
						imgView, chatImgOptions);

				// Records the thumbnail under the server id so a later call takes the
				// cached-record path. The stored width and height are the already resized view
				// size, not the source size.
				ImagesPojo ip = new ImagesPojo();
				ip.setImageid(imgItem.getServerId());
				ip.setServerid(imgItem.getServerId());
				ip.setCid(MyApp.getInstance().getAccount().getCid());
				ip.setVid(MyApp.getInstance().getAccount().getVid());
				ip.setImagepath(localThumb.thumbPath);
				ip.setIsgif(0);
				ip.setWw(WH[0]);
				ip.setHh(WH[1]);
				ip.save();
			} else {
				// A gif is shown straight from its local path and recorded with isgif 1, so a
				// later call skips resizing.
				if (imgItem.isGif()) {
					imageLoader.displayImage(
							"file://" + imgItem.getLocalPath(), imgView,
							chatImgOptions);
					ImagesPojo ip = new ImagesPojo();
					ip.setImageid(imgItem.getServerId());
					ip.setServerid(imgItem.getServerId());
					ip.setCid(MyApp.getInstance().getAccount().getCid());
					ip.setVid(MyApp.getInstance().getAccount().getVid());
					ip.setImagepath(imgItem.getLocalPath());
					ip.setIsgif(1);
					ip.save();
				} else {
					// getWH returns {0,0} when the message has no size suffix; reSize then sets
					// both sides to the 60 dp minimum.
					int[] wh = getWH(imgItem.getMsg());
					WH = reSize(wh[0], wh[1]);
					layoutParams = imgView.getLayoutParams();
					layoutParams.width = WH[0];
					layoutParams.height = WH[1];
					imageLoader.displayImage(getDownloadUrl(imgItem), imgView,
							chatImgOptions);
				}
			}
			// Uploads only while the server has not yet given a big-image name. The flag is set
			// before starting, so a rebind of the same item does not start a second upload. It is
			// cleared when the upload finishes, so after a failed upload a later rebind uploads
			// again.
			if (TextUtils.isEmpty(bigImage) && !imgItem.isUploading()) {
				imgItem.setUploading(true);
				new ImageUploader(imgItem, groupname, type).execute();
			}
		} else {
			// Received images are never uploaded here; the URL is built from the message text by
			// getDownloadUrl.
			int[] wh = getWH(imgItem.getMsg());
			WH = reSize(wh[0], wh[1]);
			layoutParams = imgView.getLayoutParams();
			layoutParams.width = WH[0];
			layoutParams.height = WH[1];
			imageLoader.displayImage(getDownloadUrl(imgItem), imgView,
					chatImgOptions);
		}
	}
	
	/**
	 * Target file for favourite gifs, reassigned by each displayChatFavImg call. It is passed into
	 * disGif as a parameter, so the task keeps the file chosen for that call even if another call
	 * reassigns the field.
	 */
	File imageFile;

	
	/**
	 * Shows a gif from imageFile, downloading it first from the file server's postdata path named
	 * by the item's big-image name when the file is absent. The download runs in doInBackground,
	 * and the view is set on the UI side in onPostExecute.
	 */
	private void disGif(final ImageMsgItem imgItem, final ImageView imgView,final File imageFile)
	{
		// The lock covers only creating and starting the task, not the download, so two calls for
		// the same file can still download at the same time.
		synchronized(ImageLoaderPro.class)
		{
		ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {
			@Override
			protected File doInBackground(Object... params) {
				try {
					if (imageFile.exists()) {
						return imageFile;
					} else {// 文件不存在
						// Same URL scheme as getDownloadUrl, but built from the big image rather
						// than the thumbnail name held in the message text.
						URL imageUrl = new URL(String.format(MyApp
								.getInstance().getFileBaseUrl(0)
								+ "postdata/%s",
								imgItem.getBigImg()));
						HttpURLConnection conn = (HttpURLConnection) imageUrl
								.openConnection();
						// Connect and read each time out after 30 s, which throws into the outer
						// catch below.
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						conn.setInstanceFollowRedirects(true);
						InputStream is = null;
						OutputStream os = null;
						try {
							is = conn.getInputStream();
							os = new FileOutputStream(
									imageFile);
							FileUtil.CopyStream(is, os);
							os.close();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (os != null) {
								try {
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							conn.disconnect();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.e(ex.getMessage());
					// The partial file is removed so a later call does not treat a broken download
					// as a cached gif and downloads again.
					imageFile.delete();
				}
				// The file is returned even when the download failed, so onPostExecute may get a
				// missing file.
				return imageFile;
			}

			@Override
			protected void onPostExecute(File result) {
				super.onPostExecute(result);
try{
					// Any decode failure, a missing file included, is swallowed, so the view keeps
					// whatever drawable it already had.
					GifDrawable gifFromFile = new GifDrawable(result);
					imgView.setImageDrawable(gifFromFile);
				}catch(Exception e){

				}
			}

		};
		loadTask.executeExpand();
	}
	}

	/**
	 * Favourite variant of displayChatImg that can show gifs through GifDrawable. It first derives
	 * the local gif cache file and then runs the same source order as displayChatImg, with extra
	 * gif branches that may call disGif.
	 */
	public void displayChatFavImg(final ImageMsgItem imgItem,
			final ImageView imgView, String groupname, int type) {
		int[] WH;
		ViewGroup.LayoutParams layoutParams;
		try {
			// Both branches build the same path: the big-image name with every "/" removed, under
			// FileUtil.getBasePath2(). For example, "a/b.gif" becomes "ab.gif".
			if(imgItem.getBigImg() !=null&&imgItem.getBigImg().contains("pl/droidsonroids/gif"))
			{			imageFile=new File(FileUtil.getBasePath2(),imgItem.getBigImg().replace("/",""));
			}else{
			imageFile=new File(FileUtil.getBasePath2(), imgItem.getBigImg().replace("/",""));
			}
		} catch (Exception e) {
			// A null big image makes replace throw, so the file falls back to a name taken from
			// the current time in milliseconds. Such a file does not exist yet, so a gif branch
			// reaching disGif downloads it.
			imageFile=new File(FileUtil.getBasePath2(),System.currentTimeMillis()+"");
			e.printStackTrace();
		}

		if (imgItem.getIsSend()) {
			if (imgItem.getServerId() != null) {
				ImagesPojo tmpIp = ImagesPojo.getItemByServerId(imgItem
						.getServerId());
				if (tmpIp != null && tmpIp.getImagepath() != null) {
					File tmpFile = new File(tmpIp.getImagepath());
					if (tmpFile.exists()) {
						// A record stored as a still image is still shown as a gif when the
						// big-image name contains "pl/droidsonroids/gif" or the local path ends
						// with it.
						if (tmpIp.getIsgif() == 0) {
							
							if(imgItem.getBigImg() !=null&&imgItem.getBigImg().contains("pl/droidsonroids/gif"))
							{
						
								disGif(imgItem,imgView,imageFile);
							return;
							}
							else if(imgItem.getLocalPath() !=null&&imgItem.getLocalPath().endsWith("pl/droidsonroids/gif"))
							{
								disGif(imgItem,imgView,imageFile);
							return;
							}else{
							WH = reSize(tmpIp.getWw(), tmpIp.getHh());
							layoutParams = imgView.getLayoutParams();
							layoutParams.width = WH[0];
							layoutParams.height = WH[1];
							}
						} else {
							// A gif record is decoded from the item's local path rather than the
							// record's path. Success posts EmojiEvent "notifychange"; failure
							// falls back to disGif with the cache file.
							try {
								GifDrawable gifFromFile = new GifDrawable(new File(imgItem.getLocalPath()));
							imgView.setImageDrawable(gifFromFile);
							
						EventBus.getDefault().post(new EmojiEvent("notifychange"));

							return;
							} catch (Exception e) {
								disGif(imgItem,imgView,imageFile);

								e.printStackTrace();
								return;
							}
						}
						imageLoader.displayImage("file://"
								+ tmpIp.getImagepath(), imgView, chatImgOptions);
						return;
					}
				}
			}
			// From here the flow matches displayChatImg, except that gif-marked thumbnails and big
			// images are decoded with GifDrawable rather than passed to the image loader.
			String bigImage = imgItem.getBigImg();
			LocalThumb localThumb = imgItem.getLocalThumb();
			if (localThumb != null && localThumb.w != 0
					&& localThumb.thumbPath != null) {
				if (imgItem.getBigImg() !=null&&imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
					try {
						GifDrawable gifFromFile = new GifDrawable(new File(imgItem.getLocalPath()));
						imgView.setImageDrawable(gifFromFile);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (localThumb.thumbPath != null&&localThumb.thumbPath.contains("pl/droidsonroids/gif")) {
					// Gif thumbnails keep the view's current size and are not recorded as
					// ImagesPojo rows, unlike the still-image branch below.
					try {
						GifDrawable gifFromFile = new GifDrawable(new File(localThumb.thumbPath));
						imgView.setImageDrawable(gifFromFile);
					}catch (Exception e){
						e.printStackTrace();
					}
				}else {
					WH = reSize(localThumb.w, localThumb.h);
					layoutParams = imgView.getLayoutParams();
					layoutParams.width = WH[0];
					layoutParams.height = WH[1];
					imageLoader.displayImage("file://" + localThumb.thumbPath,
							imgView, chatImgOptions);

					ImagesPojo ip = new ImagesPojo();
					ip.setImageid(imgItem.getServerId());
					ip.setServerid(imgItem.getServerId());
					ip.setCid(MyApp.getInstance().getAccount().getCid());
					ip.setVid(MyApp.getInstance().getAccount().getVid());
					ip.setImagepath(localThumb.thumbPath);
					ip.setIsgif(0);
					ip.setWw(WH[0]);
					ip.setHh(WH[1]);
					ip.save();
				}
			} else {
				// The gif record is saved even when decoding the local file fails.
				if (imgItem.isGif()) {
					try {
						GifDrawable gifFromFile = new GifDrawable(new File(imgItem.getLocalPath()));
						imgView.setImageDrawable(gifFromFile);

					} catch (Exception e) {
						e.printStackTrace();
					}
					ImagesPojo ip = new ImagesPojo();
					ip.setImageid(imgItem.getServerId());
					ip.setServerid(imgItem.getServerId());
					ip.setCid(MyApp.getInstance().getAccount().getCid());
					ip.setVid(MyApp.getInstance().getAccount().getVid());
					ip.setImagepath(imgItem.getLocalPath());
					ip.setIsgif(1);
					ip.save();
				} else {
					// A non-gif sent item whose big image is gif-marked is fetched through disGif
					// instead of the URL built from the message text.
					if (imgItem.getBigImg() !=null&&imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
						disGif(imgItem,imgView,imageFile);
					}else{
					int[] wh = getWH(imgItem.getMsg());
					WH = reSize(wh[0], wh[1]);
					layoutParams = imgView.getLayoutParams();
					layoutParams.width = WH[0];
					layoutParams.height = WH[1];
					imageLoader.displayImage(getDownloadUrl(imgItem), imgView,
							chatImgOptions);
					}

				}
			}
			try{
			// Same upload guard as in displayChatImg. Here any exception from starting the upload,
			// such as a failure inside compressPicture, is caught so display still completes.
			if (TextUtils.isEmpty(bigImage) && !imgItem.isUploading()) {
				imgItem.setUploading(true);
				new ImageUploader(imgItem, groupname, type).execute();
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			// Received items with a non-gif big image load like displayChatImg. A null or
			// gif-marked big image is shown from the cache file, or downloaded through disGif when
			// the file is absent.
			if (imgItem.getBigImg() !=null&&!imgItem.getBigImg().contains("pl/droidsonroids/gif")) {
			int[] wh = getWH(imgItem.getMsg());
			WH = reSize(wh[0], wh[1]);
			layoutParams = imgView.getLayoutParams();
			layoutParams.width = WH[0];
			layoutParams.height = WH[1];
			imageLoader.displayImage(getDownloadUrl(imgItem), imgView,
					chatImgOptions);
			
			
			}else{
		
		// A cached gif is decoded on the calling thread; only the download path goes through the
		// background task.
		if(imageFile.exists())
		{
					GifDrawable gifFromFile;
					try {
						gifFromFile = new GifDrawable(imageFile);
						imgView.setImageDrawable(gifFromFile);

					} catch (Exception e) {
						e.printStackTrace();
					}
		}else{
				
							disGif(imgItem, imgView,imageFile);
		}
			}
		}
	}

	

	
	
	
	
	/**
	 * Notice images follow the sent-image pattern: the local thumbnail if present, otherwise the
	 * server file named by getFilePath. An empty file path means the notice has not been uploaded
	 * yet.
	 */
	public void displayNoticeImg(Context context, NoticeMsg imgItem,
			ImageView imgView, String groupname, int type) {
		int[] WH;
		ViewGroup.LayoutParams layoutParams;
		String bigImage = imgItem.getFilePath();
		LocalThumb localThumb = imgItem.getLocalThumb();
		// Unlike chat items, a thumbnail with zero width is still used here, and reSize then lifts
		// it to the minimum size.
		if (localThumb != null) {
			WH = reSize(localThumb.w, localThumb.h);
			layoutParams = imgView.getLayoutParams();
			layoutParams.width = WH[0];
			layoutParams.height = WH[1];
			imageLoader.displayImage("file://" + localThumb.thumbPath, imgView,
					chatImgOptions);
		} else {
			// The size comes from the notice content, which holds the thumbnail name with its size
			// suffix after upload.
			int[] wh = getWH(imgItem.getContent());
			WH = reSize(wh[0], wh[1]);
			layoutParams = imgView.getLayoutParams();
			layoutParams.width = WH[0];
			layoutParams.height = WH[1];
			imageLoader.displayImage(getDownloadNoticeUrl(imgItem), imgView,
					chatImgOptions);
		}
		// An upload starts only when none is pending for this notice id; the id is released when
		// the upload finishes.
		if (TextUtils.isEmpty(bigImage) && pendingNotices.add(imgItem.getId())) {
			new ImageUpNoticeloader(context, imgItem, groupname, type).execute();
		}
	}

	/**
	 * Reads the size encoded after the first "_" as "WxH". For example, "pic_640x480" gives
	 * substring "640x480" and then {640, 480}. Without "_" or "x", or for an empty string, it
	 * returns {0,0}.
	 */
	public int[] getWH(String url) {
		int[] wh = new int[2];
		if (!TextUtils.isEmpty(url) && url.contains("_")
				&& url.contains("x")) {
			// A non-numeric part or a missing second part makes Integer.parseInt or the array
			// index throw to the caller; a third "x"-separated part is ignored.
			String[] s = url.substring(url.indexOf("_") + 1, url.length())
					.split("x");
			wh[0] = Integer.parseInt(s[0]);
			wh[1] = Integer.parseInt(s[1]);
		}
		return wh;
	}

	/**
	 * Scales w×h so the longer side fits DISPLAY_MAX_VALUE, then raises each side to
	 * DISPLAY_MIN_VALUE, so the aspect ratio is not kept for very thin images. Example with
	 * dip2px(140)=420 and dip2px(60)=180: 1000×500 gives be≈2.381 and 420×210, while 1000×200
	 * gives 420×84, raised to 420×180.
	 */
	public int[] reSize(int w, int h) {
		int[] wh = new int[2];
		float hh = DisplayUtil.dip2px(DISPLAY_MAX_VALUE);
		float ww = DisplayUtil.dip2px(DISPLAY_MAX_VALUE);// 宽高上限为140dp

		float be = 1;
		// Images already within the bound keep be=1 and their own size. Negative input leaves be
		// at 1 as well.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (float) w / ww;
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (float) h / hh;
		} else if (w == h && h > hh) {
			be = (float) h / hh;
		}
		// be never reaches 0 here, since it is 1 or a ratio greater than 1; the check only keeps
		// the divisions below well defined.
		if (be <= 0) {
			be = 1;
		}
		int desWidth = (int) (w / be);
		int desHeight = (int) (h / be);

		if (desWidth < DisplayUtil.dip2px(DISPLAY_MIN_VALUE)) {
			desWidth = DisplayUtil.dip2px(DISPLAY_MIN_VALUE);
		}
		if (desHeight < DisplayUtil.dip2px(DISPLAY_MIN_VALUE)) {
			desHeight = DisplayUtil.dip2px(DISPLAY_MIN_VALUE);
		}

		wh[0] = desWidth;
		wh[1] = desHeight;
		return wh;
	}

	/**
	 * Thumbnail URL: file server base 0 with "postdata/" followed by the message text, which after
	 * upload holds the thumbnail name.
	 */
	private String getDownloadUrl(ImageMsgItem imgItem) {
		return String.format(
				MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s",
				imgItem.getMsg());
	}
	private String getDownloadNoticeUrl(NoticeMsg imgItem) {
		return String.format(
				MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s",
				imgItem.getFilePath());
	}
	/**
	 * Uploads go to file server base 1, while downloads use base 0, with the file type fixed as
	 * image.
	 */
	private String getUploadUrl() {
		return String.format(
				MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s",
				"image");
	}

	/**
	 * Uploads a notice image and, on success, saves the returned names and sends the notice to all
	 * of its targets.
	 */
	private class ImageUpNoticeloader {
		public NoticeMsg imgItem;
		public String groupname;
		public int type;
		public Context context;

		private ImageUpNoticeloader(Context context, NoticeMsg imgItem,
				String groupname, int type) {
			this.context=context;
			this.imgItem = imgItem;
			this.groupname = groupname;
			this.type = type;
		}

		/**
		 * Assumes a non-null local path. compressPicture calls endsWith on it, so null throws,
		 * unlike ImageUploader, which checks first.
		 */
		public void execute() {
			String srcPath = imgItem.getLocalPath();
			byte[] bytes = compressPicture(srcPath);
			// On a compression failure nothing is posted and the id stays in pendingNotices, so
			// later displays of this notice do not retry.
			if (bytes == null) {
				return;
			}
			HttpEntity httpEntity = new ByteArrayEntity(bytes);
			MyApp.getInstance().getHttpClient().post(MyApp.getContext(), getUploadUrl(), httpEntity, null,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							// The id is released before the response is parsed, so a bad response
							// still lets a later display retry.
							pendingNotices.remove(imgItem.getId());
							if (response != null && response.length() > 1) {
								// The server answers "thumbName||bigName". For example,
								// "t_640x480||b.jpg" sets the content to "t_640x480" and the file
								// path to "b.jpg", the same format getWH and the download URLs
								// expect.
								String[] imgs = response.split("\\|\\|");
								imgItem.setContent(imgs[0]);
								imgItem.setFilePath(imgs[1]);
								saveImagePojo(context);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							pendingNotices.remove(imgItem.getId());
						}
					});
		}

		/**
		 * Reloads the row by Id before updating. If the notice was deleted meanwhile, nothing is
		 * saved or sent.
		 */
		private void saveImagePojo(final Context context) {
			NoticeMsg pojo = new Select().from(NoticeMsg.class)
					.where("Id=?", imgItem.getId()).executeSingle();
			if (pojo != null) {
				pojo.setContent(imgItem.getContent());
				pojo.setFilePath(imgItem.getFilePath());
				pojo.save();

				PersonModel account = MyApp.getInstance().getAccount();

				// Default font for the outgoing message: black, with an empty font type.
				Method.FontInfo fontInfo = new Method.FontInfo();
				fontInfo.fontColor = 0x000000;
				fontInfo.szFontType = "";
				// The message body repeats the server reply format, so receivers can split it back
				// into thumbnail and big-image names.
				String sendBody = imgItem.getContent() + "||"
						+ imgItem.getFilePath();
				imgItem.setSendBody(sendBody);
				imgItem.save();
				int  id=imgItem.getId().intValue();
				final byte[] msg = SendRequest.MultipleUsersMessage2(account.getUserid(), account.getName(),
						Method.MessageType.MessageType_Image, sendBody, fontInfo, imgItem.getTargets(),
						TimeBasedUUIDGenerator.generateId().toString());
				// Tracks the notice under its local id with kind 1; chat images below use the
				// server id with kind 0.
				MessageTracker.getInstance().trackMsg(String.valueOf(id),imgItem.getCreateTime(),1);
				// PushSDK.sendData runs on the app executor, keeping the network send off the
				// response callback's thread.
				MyApp.getInstance().getExcutorService().submit(new Runnable() {
					@Override
					public void run() {
						 PushSDK.getInstance().sendData(context, msg);
					}
				});
				// Every target's conversation gets the localised image label as its last message,
				// stamped with server time.
				ConversationPojo.saveBatch2(imgItem.getTargets(),
						"[" + MyApp.getContext().getResources()
								.getString(R.string.image_info) + "]",
						Utils.getServerTime(System.currentTimeMillis()));
			}
		}
	}

	/**
	 * Uploads a sent chat image, and on success stores the returned names and builds the chat
	 * message for the matching conversation type.
	 */
	private class ImageUploader {
		public ImageMsgItem imgItem;
		public String groupname;
		public int type;

		private ImageUploader(ImageMsgItem imgItem, String groupname, int type) {
			this.imgItem = imgItem;
			this.groupname = groupname;
			this.type = type;
		}

		/**
		 * An empty local path makes the uploader do nothing, and the uploading flag stays set for
		 * this item.
		 */
		public void execute() {
			String srcPath = imgItem.getLocalPath();
			if (!TextUtils.isEmpty(srcPath)) {
				byte[] bytes = compressPicture(srcPath);
				if (bytes == null) {
					return;
				}
				HttpEntity httpEntity = new ByteArrayEntity(bytes);
				MyApp.getInstance().getHttpClient().post(MyApp.getContext(), getUploadUrl(), httpEntity,
						null, new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String response) {
								// The flag is cleared only for a response longer than one
								// character, and the reply is split into "thumb||big" as for
								// notices.
								if (response != null && response.length() > 1) {
									imgItem.setUploading(false);
									String[] imgs = response.split("\\|\\|");
									imgItem.setMsg(imgs[0]);
									imgItem.setBigImg(imgs[1]);
									saveImagePojo();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								imgItem.setUploading(false);
							}
						});
			}
		}

		private void saveImagePojo() {
			// Updates the stored MessagePojo row by Id so the sent record carries the server names
			// and the send body.
			MessagePojo pojo = new Select().from(MessagePojo.class)
					.where("Id=?", imgItem.getId()).executeSingle();
			if (pojo != null) {
				pojo.setContent(imgItem.getMsg());
				pojo.setFilePath(imgItem.getBigImg());
				String sendBody = imgItem.getMsg() + "||"
						+ imgItem.getBigImg();
				pojo.setSendBody(sendBody);
				pojo.save();
				// The conversation preview uses the localised image label, or a fixed face label
				// when msgType is 99.
				String content = "[" + MyApp.getContext().getResources()
						.getString(R.string.image_info) + "]";
				if (pojo.getMsgType() == 99) {
					content = "[表情信息]";
				}
				Method.FontInfo fontInfo = new Method.FontInfo();
				fontInfo.fontColor = 0x000000;
				fontInfo.szFontType = "";
				PersonModel account = MyApp.getInstance().getAccount();

				byte[] msg = null;
				// type chooses the envelope: 0 for one-to-one, 1 for a group named by groupname,
				// any other value for a meeting. msgType 99 is sent as a face message, everything
				// else as an image message.
				if (type == 0) {
					// Sending to one's own user id builds a device-to-device message from the
					// Android terminal to the PC terminal instead of a user message.
					if (imgItem.getSendTo().equals(account.getUserid())) {
						msg = SendRequest.UserDeviceMessage(account.getUserid(),
								Method.TerminalType.TerminalType_Android,
								Method.TerminalType.TerminalType_PC, account.getName(), 		pojo.getMsgType() != 99 ? Method.MessageType.MessageType_Image :Method.MessageType.MessageType_Face,
						        sendBody, fontInfo, pojo.getServerId());
					} else {
						msg = SendRequest.UserMessage2(imgItem.getSendTo(), account
								.getUserid(), account.getName(), pojo
								.getMsgType() != 99 ? Method.MessageType.MessageType_Image :Method.MessageType.MessageType_Face, sendBody, fontInfo,
								pojo.getServerId());
					}
				} else if (type == 1) {
					// Group messages are built with an empty StrList.
					Method.StrList strList =new Method.StrList();
					msg = SendRequest.GroupMessage3(imgItem.getSendTo(),
							groupname,account.getUserid(),account.getName(),	pojo.getMsgType() != 99 ? Method.MessageType.MessageType_Image
					: Method.MessageType.MessageType_Face,sendBody,
							fontInfo, pojo.getServerId(),strList);

				} else {
					msg = SendRequest.MeetMessage(imgItem.getSendTo(),
							groupname, account.getUserid(), account.getName(),
							pojo.getMsgType() != 99 ? Method.MessageType.MessageType_Image
									: Method.MessageType.MessageType_Face, sendBody,
							fontInfo, pojo.getServerId());
				}
				// The encoded message goes out on EventBus with the target and preview, not to
				// PushSDK directly as in the notice path.
				EventBus.getDefault().post(
						new RefreshConverEvent(msg, imgItem.getSendTo(),
								content, type));
				// Tracked by server id with kind 0, using the stored creation time.
				MessageTracker.getInstance().trackMsg(pojo.getServerId(), pojo.getCreateTime(), 0);


			}
		}
	}

	/**
	 * Builds the options only on the first call and returns them every time. Images are cached in
	 * memory and on disk, decoded as RGB_565 at full size because of ImageScaleType.NONE, and show
	 * defaultImg for empty or failed URIs.
	 */
	private DisplayImageOptions initChatImgOptions(int defaultImg) {
		if (chatImgOptions == null) {
			// The second displayer call replaces the first, so images fade in over 200 ms.
			chatImgOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(defaultImg)
					.showImageOnFail(defaultImg).displayer(new SimpleBitmapDisplayer())
					.showImageOnFail(defaultImg)
					.displayer(new FadeInBitmapDisplayer(200))
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.NONE).build();
		}
		return chatImgOptions;
	}

	/**
	 * 压缩图片
	 */
	private byte[] compressPicture(String srcPath) {
		// Returns JPEG bytes for still images or the raw file for gif-marked paths. It returns
		// null when decoding or reading fails, and both uploaders then skip the post.
		byte[] bytes = null;
	 // Paths ending in ".pl.droidsonroids.gif" are uploaded byte for byte with no scaling, so
	 // animation frames survive.
	 if(srcPath.endsWith(".pl.droidsonroids.gif"))
		{
			try {
				File file = null;
						file = new File(srcPath);
				FileInputStream fileInputStream = new FileInputStream(file);  
				    
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);  
			    byte[] b = new byte[1024];  
			    int n;  
			  
			    while ((n = fileInputStream.read(b)) != -1) {  
			    bos.write(b, 0, n);  
			   }  
			      
			  bos.flush();
			 
			  fileInputStream.close();  
			  
			  bos.close();  
			  bytes = bos.toByteArray();  
			   
				return bytes;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
		
	
		// The first decode reads only the bounds; the second uses them to pick a sample size.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, op);
		op.inJustDecodeBounds = false;
		float w = op.outWidth;
		float h = op.outHeight;

		float hh = UPLOAD_MAX_VALUE;
		float ww = UPLOAD_MAX_VALUE;// 设置固定大小

		// Example: a 3000×2000 photo gives be=3000/1024=2.9296875, and inSampleSize 2 decodes it
		// at 1500×1000.
		float be = 1;
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = w / ww;
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = h / hh;
		} else if (w == h && h > hh) {
			be = h / hh;
		}
		if (be <= 0) {
			be = 1;
		}
		// inSampleSize truncates be, and BitmapFactory also rounds it down to a power of two, so
		// the decoded bitmap is at least as large as the target and createScaledBitmap finishes
		// the job.
		op.inSampleSize = (int) be;// 设置缩放比例
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, op);
		if (bitmap == null) {
			return null;
		}
		// Sizes come from the original bounds, not the sampled bitmap. In the example above they
		// are 1024×682.
		int desWidth = (int) (w / be);
		int desHeight = (int) (h / be);
		bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
		// 旋转图片 根据图片的Orientation
		int angle = readPictureDegree(srcPath);
		// The pixels are rotated to match the EXIF orientation, because JPEG re-encoding does not
		// carry that tag over.
		if (angle > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		// Quality 80 JPEG into memory; the bytes become the HTTP entity body.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);// JPEG 质量 80
				out.flush();
				bytes = out.toByteArray();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}
		return bytes;
	}

	/**
	 * 生成收藏缩略图
	 */
	public static LocalThumb createThumbImage(String srcPath) {
		// Returns null when the file does not exist. thumbPath stays null when encoding fails,
		// which displayChatImg treats as no thumbnail.
		LocalThumb localThumb = null;
		File file = new File(srcPath);
		if (file.exists()) {
			FileOutputStream fos = null;
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, op);
			op.inJustDecodeBounds = false;
			float w = op.outWidth;
			float h = op.outHeight;

			// Same scaling scheme as compressPicture with a 320 px bound. For example, 4000×3000
			// gives be=12.5 and a 320×240 thumbnail.
			float hh = 320;
			float ww = 320;// 设置固定大小

			float be = 1;
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = w / ww;
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = h / hh;
			} else if (w == h && h > hh) {
				be = h / hh;
			}
			if (be <= 0) {
				be = 1;
			}
			op.inSampleSize = (int) be;// 设置缩放比例
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, op);
			int desWidth = (int) (w / be);
			int desHeight = (int) (h / be);
			bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight,
					true);
			localThumb = new LocalThumb();
			// 旋转图片 根据图片的Orientation
			int angle = readPictureDegree(srcPath);
			if (angle > 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			// A 90° or 270° rotation swaps the bitmap's sides, so w and h are swapped to match:
			// the 320×240 example stored with angle 90 becomes w=240, h=320.
			if (angle == 90 || angle == 270) {
				localThumb.h = desWidth;
				localThumb.w = desHeight;
			} else {
				localThumb.h = desHeight;
				localThumb.w = desWidth;
			}
			try {
				// The destination path comes from FileUtil.favThumbPath(), and the image is
				// written as JPEG at quality 50.
				String thumbFile = FileUtil.favThumbPath();
				fos = new FileOutputStream(thumbFile);
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);// JPEG 质量 50
					fos.flush();
					localThumb.thumbPath = thumbFile;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.e(ex.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return localThumb;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270. Any other value, a missing tag, or an
	 * IOException gives 0, so callers leave the image unrotated.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Thumbnail location and its pixel size after rotation, used by the display methods to size
	 * views without decoding the file.
	 */
	public static class LocalThumb implements Serializable {
		public String thumbPath;
		public int w;
		public int h;
	}
}
