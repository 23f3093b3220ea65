/*
 * Shows one image in a zoomable view and lets the user save it as a PNG from the title bar.
 * onCreate picks the source from intent extras in this order: an "avatar" URL; a "current" value
 * starting with "||", which is a local path; an existing "localpath" file; otherwise a URL built
 * from the app's file base URL plus "postdata/" and current. The decoded or downloaded bitmap is
 * kept in the static SAVE_BITMAP, which the save button reads. saveImg derives a file name, and
 * write2SDFromInput writes the PNG under the "saved" directory and then asks the media scanner to
 * index it.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.photoview.PhotoView;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageViewActivity extends BaseActivity implements ConfigureTitleBar{

	public PhotoView photoView;
	private Bitmap bitmap_type;
	/**
	 * Target directory for saved images; CreateDir creates it on demand before each write.
	 */
	private String SAVE_PATH_MEMORY_DIR = FileUtil.getBasePath() + File.separator + "saved";
    private String SAVE_TYPE = ".png";
    /**
     * Static, so it is shared by every instance of this activity; it holds the last decoded or
     * downloaded bitmap, and the save button checks it for null to decide whether to reload first.
     */
    private static Bitmap SAVE_BITMAP;
    /**
     * Static and overwritten from the "current" extra on every onCreate, so it always reflects the
     * most recently opened image.
     */
    static String current = "";

    private AnimationDrawable anim;
	public ImageView imageview_load;
	Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_only);
		current = getIntent().getStringExtra("current");
		photoView = (PhotoView) findViewById(cn.com.quarelor.word.R.id.image);
		imageview_load = (ImageView) findViewById(R.id.imageview_load);
		anim = (AnimationDrawable) getResources().getDrawable(R.drawable.image_loader);
		imageview_load.setImageDrawable(anim);
		// Normalised to "" so the later startsWith and replaceAll calls never run on null.
		if (TextUtils.isEmpty(current)) {
			current = "";
		}
		String localpath = getIntent().getStringExtra("localpath");
		String avatar = getIntent().getStringExtra("avatar");
		
		if(!TextUtils.isEmpty(avatar)){
			ImageLoader.getInstance().displayImage(avatar, photoView, getSimpleImageOptions());
			// The bitmap is loaded in the background; SAVE_BITMAP stays null until it arrives.
			ImageLoader.getInstance().loadImage(avatar, getSimpleImageOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					SAVE_BITMAP = bitmap;
				}
			});
		}else if (current.startsWith("||")) {
			// Every "||" is stripped, not just the prefix, so "||/sdcard/a.jpg" becomes
			// "/sdcard/a.jpg".
			String msg = current.replaceAll("\\|\\|", "");
			File file = new File(msg);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight without allocating pixels, so the
			// sample size can be worked out from the real dimensions against the 960 by 1600
			// target before the full decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = DisplayUtil.calculateInSampleSize(options, 960, 1600);
			SAVE_BITMAP = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    	photoView.setImageBitmap(SAVE_BITMAP);
		} else {
			// A localpath is used only if the file exists; otherwise control falls through to the
			// network load keyed by current.
			if(!TextUtils.isEmpty(localpath)){
				File file = new File(localpath);
				if(file.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					options.inJustDecodeBounds = false;
					options.inSampleSize = DisplayUtil.calculateInSampleSize(options, 960, 1600);
					SAVE_BITMAP = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			    	bitmap_type = SAVE_BITMAP;
			    	photoView.setImageBitmap(SAVE_BITMAP);
					// Returning here skips the network load because the local bitmap is already
					// shown and stored.
					return;
				}
			}
			// displayImage fills the view, while loadImg separately fetches the image to set
			// SAVE_BITMAP and drive the spinner; the empty callbacks mean nothing further happens
			// after the load.
			ImageLoader.getInstance().displayImage(String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", current), 
			photoView, getSimpleImageOptions());
            loadImg(new LoadSuccess() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail() {
                }
            });
		}
	}
	/**
	 * Lets callers chain work after loadImg; onFail covers both failure and cancellation.
	 */
	public interface LoadSuccess {
		abstract void onSuccess();

		abstract void onFail();
	}
	/**
	 * Prefers the avatar extra; otherwise it builds the postdata URL with braces percent-encoded,
	 * so "a{1}.jpg" becomes "a%7B1%7D.jpg". Each load clears SAVE_BITMAP when it starts, so a
	 * stale bitmap is not saved while a new load is in flight, and the spinner is hidden on every
	 * outcome.
	 */
	public void loadImg(final LoadSuccess loadSuccess) {
        String cur = current.replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
        String avatar = getIntent().getStringExtra("avatar");
        ImageLoader.getInstance().loadImage(!TextUtils.isEmpty(avatar) ? avatar : String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", cur), getSimpleImageOptions(),
                new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                                SAVE_BITMAP = null;
                                imageview_load.setVisibility(View.VISIBLE);
                            anim.start();
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                                SAVE_BITMAP = null;
                                loadSuccess.onFail();
                            anim.stop();
                            imageview_load.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                SAVE_BITMAP = bitmap;
                                loadSuccess.onSuccess();
                            anim.stop();
                            imageview_load.setVisibility(View.GONE);
                            // Once the image has arrived, the photo view is stretched to fill its
                            // parent.
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
                            photoView.setLayoutParams(layoutParams);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                                SAVE_BITMAP = null;
                                loadSuccess.onFail();
                            anim.stop();
                            imageview_load.setVisibility(View.GONE);
                        }
                });
	}
	/**
	 * The file name comes from the first of these that is set: the last segment of localpath, then
	 * of avatar, then current, then a timestamp. For example, "/sdcard/pics/cat.jpg" becomes
	 * "/cat.jpg", then "cat", then "cat.png". The extension is always .png, which matches the PNG
	 * compression in write2SDFromInput.
	 */
	public void saveImg() {
		Date curdate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        String filename = "";
        String imagefilename = getIntent().getStringExtra("current");
        String avatar = getIntent().getStringExtra("avatar");
        String localpath = getIntent().getStringExtra("localpath");
        if(!TextUtils.isEmpty(localpath)){
        	localpath = localpath.substring(localpath.lastIndexOf("/"));
        	// The segment still starts with "/", so a dot can't sit at index 0. The name is cut at
        	// the first dot, so "/a.b.jpg" gives "a", and a segment with no dot keeps its full
        	// length, so "/photo" gives "photo".
        	localpath = localpath.substring(1, localpath.indexOf(".") > 0 ? localpath.indexOf(".") : localpath.length());
        	filename = localpath + SAVE_TYPE;
        }else if (avatar != null) {
        	avatar = avatar.substring(avatar.lastIndexOf("/"));
        	avatar = avatar.substring(1, avatar.indexOf(".") > 0 ? avatar.indexOf(".") : avatar.length());
        	filename = avatar + SAVE_TYPE;
        } else {
        	if (!TextUtils.isEmpty(imagefilename)) {
        		if(imagefilename.contains("/")){
        			// Slashes become dashes so that path segments in current don't turn into
        			// subdirectories of the save folder.
        			imagefilename = imagefilename.replace('/', '-');
        		}
				filename = imagefilename + SAVE_TYPE;
			} else {
				filename = formatter.format(curdate) + SAVE_TYPE;
			}
        }
        write2SDFromInput(SAVE_PATH_MEMORY_DIR, filename, SAVE_BITMAP);
	}
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory. Memory and disk caching
	 * let the second request for the same URL in onCreate be served from cache instead of
	 * downloading again.
	 */
	public DisplayImageOptions getSimpleImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500))
				.resetViewBeforeLoading(true)
				.build();
		return options;
	}
	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = cn.com.quarelor.word.R.drawable.back;
		return left;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.tpll);
	}

	@Override
	public BarItem getRight() {
		BarItem right = new BarItem();
		right.title = getResources().getString(R.string.save);
		right.drawable = -1;
		// If the bitmap is already loaded it is saved at once; otherwise it is fetched again,
		// saved on success, and a network-failure toast is shown on failure or cancellation.
		right.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (SAVE_BITMAP != null) {
            		saveImg();
        		} else {
        			loadImg(new LoadSuccess() {
						@Override
						public void onSuccess() {
							saveImg();
						}

						@Override
						public void onFail() {
							Toast.makeText(ImageViewActivity.this, getResources().getString(R.string.load_file_fail_net), Toast.LENGTH_SHORT).show();
						}
					});
        		}
			}
		};
		
		return right;
	}
	
	/**
	 * Creates all missing parent directories. The outcome is only logged, and the File is returned
	 * either way.
	 */
	private File CreateDir(String sPath) {
        File dirFile = new File(sPath);
        boolean bFile = dirFile.exists();
        if (!bFile) {
            boolean mkOk = dirFile.mkdirs();
            if (mkOk) {
                System.out.println("创建文件夹成功");
            } else {
                System.out.println("创建文件夹失败");
            }
        } else {
            System.out.println("文件夹已经存在");
        }
        return dirFile;
    }

    /**
     * Returns null when a file with that name already exists, so an earlier save is never
     * overwritten; write2SDFromInput treats null as "file exists" and shows a toast.
     */
    private File CreateFile(String sPath, String sFileName) throws IOException {
        File file = new File(sPath + File.separator + sFileName);
        boolean bFile = file.exists();
        if (!bFile) {
            boolean mkOk = file.createNewFile();
            if (mkOk) {
                System.out.println("创建文件成功");
            } else {
                System.out.println("创建文件失败");
            }
        } else {
            System.out.println("文件已经存在");
            file = null;
        }
        return file;
    }
    
    private File write2SDFromInput(String path, String fileName, Bitmap input) {
        String sPath = path;
        String sFileName = fileName;
        OutputStream output = null;
        try {
            CreateDir(sPath);
            File file = CreateFile(sPath, sFileName);

            if (file != null) {
                output = new FileOutputStream(file);
                // For PNG the quality argument of 100 is ignored because the format is lossless;
                // the success toast shows the directory, not the file name.
                Boolean mok= input.compress(Bitmap.CompressFormat.PNG, 100, output);
                if(mok){
                	Toast.makeText(ImageViewActivity.this, getResources().getString(R.string.img_save_to)+sPath, Toast.LENGTH_SHORT).show();
                }
                output.flush();
                output.close();
                // From API 19 only the new file is scanned; older versions broadcast
                // ACTION_MEDIA_MOUNTED for the whole external storage so the gallery rescans it.
                if (Build.VERSION.SDK_INT >= 19) {
                    // 通知相册更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);
                } else {//4.4以下下系统调用方法
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            } else {
                Toast.makeText(ImageViewActivity.this, getResources().getString(R.string.file_exist), Toast.LENGTH_SHORT).show();
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            Toast.makeText(ImageViewActivity.this, getResources().getString(R.string.img_save_fail), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
                Toast.makeText(ImageViewActivity.this, getResources().getString(R.string.img_save_fail), Toast.LENGTH_SHORT).show();
            }

        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Decodes Base64 text with the DEFAULT flags into bytes and then into a bitmap. It returns
     * null if the Base64 is malformed or the bytes are not a decodable image.
     */
    public static Bitmap convertStringToIcon(String st) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);

            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

}
