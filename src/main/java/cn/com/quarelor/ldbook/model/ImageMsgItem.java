/*
 * A chat message item that carries an image, adding to the plain message item a local file path, a
 * thumbnail object, and string fields for a normal and a large image, plus flags for a GIF and for
 * an upload in progress. Both flags start false. The five-argument constructor passes the first
 * four values to the superclass and keeps only the local path here.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;

public class ImageMsgItem extends SimpleMsgItem{

	private String bitmap;
	private String bigImg;
	private ImageLoaderPro.LocalThumb localThumb;
	
	private boolean isGif = false;
	private boolean uploading = false;

	public ImageMsgItem(){
		
	}
	
	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	private String localPath;//本地的图片路径
	public ImageMsgItem(String msg, String sendTo, int isSend,
			int type, String localPath) {
		super(msg, sendTo, isSend, type);
		this.localPath = localPath;
	}
	
	
	
	private static final long serialVersionUID = -863590309451115326L;


	public String getBitmap() {
		return bitmap;
	}


	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}


	public String getBigImg() {
		return bigImg;
	}


	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}


	public String getLocalPath() {
		return localPath;
	}


	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public ImageLoaderPro.LocalThumb getLocalThumb() {
		return localThumb;
	}

	public void setLocalThumb(ImageLoaderPro.LocalThumb localThumb) {
		this.localThumb = localThumb;
	}

	public boolean isGif() {
		return isGif;
	}

	public void setIsGif(boolean isGif) {
		this.isGif = isGif;
	}

	/**
	 * The text shows the three image strings and the message text, but leaves out the thumbnail
	 * and both flags.
	 */
	@Override
	public String toString() {
		return "ImageMsgItem{" +
				"localPath='" + localPath + '\'' +
				", bitmap='" + bitmap + '\'' +
				", bigImg='" + bigImg + '\'' +
				", msg='" + getMsg() + '\'' +
				'}';
	}
}
