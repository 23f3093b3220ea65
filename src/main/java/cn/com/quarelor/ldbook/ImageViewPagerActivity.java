/*
 * Pages through a list of image entries in a ViewPager, building one zoomable PhotoView per page.
 * Each page's decoded bitmap is kept in a map keyed by its entry until the pager destroys that
 * page. With pageType 0, an entry ending in "LocalPath" is a local file that is decoded and
 * downscaled here. Any other entry is a name appended to the file base URL plus "postdata/"; it is
 * fetched once for display and again through loadImg to capture the bitmap. Other pageTypes hand
 * the entry straight to the image loader and store nothing. A page-change listener keeps position_
 * on the selected page, and the save button reads the map at that index, so a save succeeds only
 * once that page's bitmap has arrived.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MyImageLoader;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.photoview.PhotoView;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.HackyViewPager;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Shows the images named in the "bigurl" extra in a swipeable pager. The title bar's save button
 * writes the bitmap stored for the selected page as a PNG into the "saved" folder under FileUtil's base path.
 */
public class ImageViewPagerActivity extends BaseActivity implements
		ConfigureTitleBar {
	private HackyViewPager mViewPager;

	/**
	 * Entries from the "bigurl" extra; every page, map key and saved file name is derived from
	 * these strings.
	 */
	private ArrayList<String> bigurls ;

	public MyImageLoader imageLoader;
	
	private TextView image_number;
	
	/**
	 * Holds the most recent bitmap delivered by any page, which need not be the selected one.
	 */
	private Bitmap SAVE_BITMAP;
	
	/**
	 * Bitmaps keyed by the raw entry string, filled in instantiateItem or in loadImg's callback
	 * and removed per page in destroyItem.
	 */
	private HashMap<String, Bitmap> saveBitmaps = new HashMap<String, Bitmap>();
	
	private String SAVE_TYPE=".png";
	
	private String SAVE_PATH_MEMORY_DIR = FileUtil.getBasePath() + File.separator + "saved";
	
	/**
	 * position is the start page found in onCreate; position_ follows the selected page and is the
	 * index the save button uses.
	 */
	int position = 0, position_ = 0;

	private int pageType = 0; // 显示图片的方式，为1时隐藏保存按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);

		mViewPager = (HackyViewPager) findViewById(cn.com.quarelor.oa.R.id.pager);

		String filefolder = "bigImage";
		bigurls = getIntent().getStringArrayListExtra("bigurl");
		String curimgurl = getIntent().getStringExtra("current");
		pageType = getIntent().getIntExtra("pageType",0);
		
		image_number=(TextView) findViewById(R.id.image_number);
		// The first entry that begins with the "current" extra becomes the start page; with no
		// match both indices stay 0.
		int m = bigurls.size();
		for (int i = 0; i < m; i++) {
			if (bigurls.get(i).startsWith(curimgurl)) {
				position=i;
				position_=i;
				break;
			}
		}

		SamplePagerAdapter pagerAdapter = new SamplePagerAdapter();

		mViewPager.setAdapter(pagerAdapter);
		imageLoader = new MyImageLoader(this, filefolder);
		// The adapter is attached before setCurrentItem so the pager can jump straight to the
		// matched index.
		mViewPager.setCurrentItem(position);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override  
		    public void onPageScrollStateChanged(int state) {  
		    }  
		  
		    @Override  
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
		    }  
		  
		    @Override  
		    public void onPageSelected(int position) {  
		    	position_ = position;
		    }  
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(pageType==1)
		{
			//隐藏保存按钮
			findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.INVISIBLE);
		}
	}
	
	public void loadImg(final String url) {
		// Curly braces are percent-encoded only in this request's URL; the map key stays the
		// unencoded entry, so saveImg's lookup by bigurls.get(position) matches it.
		String cur = url.replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
        ImageLoader.getInstance().loadImage(String.format(MyApp.getInstance().getFileBaseUrl(0)+"postdata/%s", cur), getSimpleImageOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				// The loaded bitmap is also stored under its entry, and saveImg looks it up by
				// position.
				SAVE_BITMAP=loadedImage;
				saveBitmaps.put(url, loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * Builds a new options object on each call: a placeholder while loading, disk caching, RGB_565
	 * decoding (2 bytes per pixel, no alpha), EXIF orientation applied and a 500 ms fade-in.
	 */
	public DisplayImageOptions getSimpleImageOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_img)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(500)).resetViewBeforeLoading(true).build();
		return options;
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bigurls.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A fresh view per page; the pager keeps only nearby pages alive and calls destroyItem
			// for the rest.
			final PhotoView photoView = new PhotoView(container.getContext());
			
			// Any nonzero pageType treats the entry as a complete URI and stores no bitmap, so
			// saving such a page shows the failure toast.
			if(pageType!=0)
			{
				ImageLoader.getInstance().displayImage(bigurls.get(position), photoView,getSimpleImageOptions());
			}else{
				// Local entries carry the "LocalPath" suffix, which is stripped to get the file
				// path; if the file is missing the page stays empty.
				if(bigurls.get(position).endsWith("LocalPath"))
				{
					File file=new File(bigurls.get(position).replace("LocalPath", ""));
					if(file.exists()){
						SAVE_BITMAP = createThumbImage(bigurls.get(position).replace("LocalPath", "")) ;
						saveBitmaps.put(bigurls.get(position), SAVE_BITMAP);
						photoView.setImageBitmap(SAVE_BITMAP);
					}
				}else{
					ImageLoader.getInstance().displayImage(String.format(MyApp.getInstance().getFileBaseUrl(0)+"postdata/%s", bigurls.get(position)), photoView,getSimpleImageOptions());
					// This loads the entry of the page being built, so its bitmap is stored
					// under that entry.
					loadImg(bigurls.get(position)) ;
				}
			}
			
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Because the bitmap is dropped here, saving a page works only while the pager still
			// holds it.
			saveBitmaps.remove(bigurls.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = cn.com.quarelor.word.R.drawable.back;
		return left;
	}

	@Override
	public String getBarTitle() {
		Resources res = getResources();
		return res.getString(R.string.tpll);
	}

	@Override
	public BarItem getRight() {
		BarItem right = new BarItem();
		Resources res = getResources();
		right.title = res.getString(R.string.save);
		right.drawable =  -1;
		right.listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses position_, the currently selected page, not the start position.
				saveImg(position_) ;
			}
		};
		return right;
	}
	
	
	/**
	 * Derives a file name from the entry and writes that page's stored bitmap. For
	 * "/sd/pics/photo.jpgLocalPath", stripping gives "/sd/pics/photo.jpg" and the part from the
	 * last slash is "/photo.jpg". Cutting from index 1 to the first dot then yields "photo.png". A
	 * remote entry "a/b/c.jpg" becomes "a-b-c.jpg.png", and an empty entry gets a timestamp name
	 * in the yyyy-MM-dd-HH-mm-ss pattern.
	 */
	public void saveImg(int position){
		Date curdate = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String imagefilename = bigurls.get(position);
		String localpath = bigurls.get(position);
		String filename ;
		if(bigurls.get(position).contains("LocalPath")){
			localpath=localpath.replace("LocalPath", "");
			localpath=localpath.substring(localpath.lastIndexOf("/"));
			if(localpath.contains("."))
			{
				localpath=localpath.substring(1,localpath.indexOf("."));
			}
			filename= localpath+SAVE_TYPE ;
		}else{
			if (!TextUtils.isEmpty(imagefilename)) {
				if (imagefilename.contains("/"))
					imagefilename = imagefilename.replace('/', '-');
				filename=imagefilename+SAVE_TYPE ;
			} else{
				filename=formatter.format(curdate)+SAVE_TYPE ;
			} 
		}
		
		// A null bitmap (page not loaded yet or already destroyed) makes write2SDFromInput show
		// the failure toast.
		write2SDFromInput(SAVE_PATH_MEMORY_DIR,filename,saveBitmaps.get(bigurls.get(position)));
	}
	
	
	/* *******************************************************判断保存的图片在SD卡中是否存在，放在创建文件 **********************************************************/
	private File CreateDir(String path) {
		File dirFile = new File(path);
		
		if (!dirFile.exists()) {
			boolean mkOk= dirFile.mkdirs();
			if(mkOk)
				System.out.println("创建文件夹成功");
			else
				System.out.println("创建文件夹失败");
		}else{
			System.out.println("文件夹已经存在");
		}
		return dirFile;
	}
	
	
	/**
	 * Returns null when the file already exists, which the caller reports as "file exists", so an
	 * earlier save is never overwritten.
	 */
	private File CreateFile(String dir, String filename) throws IOException {
		File imagefile = new File(dir + File.separator + filename);
		if(!imagefile.exists()){
			boolean mkOk=imagefile.createNewFile();
			if(mkOk)
				System.out.println("创建文件成功");
			else
				System.out.println("创建文件失败");
		}else{
			imagefile = null;
			System.out.println("文件已经存在");
		}
		
		return imagefile ;
	}
	
	/**
	 * Returns null on every path; results reach the user only through toasts.
	 */
	private File write2SDFromInput(String path,String filename,Bitmap bitmap){
		File file = null ;
		
		OutputStream output=null ;
		
		try {
			// The folder is created before the bitmap check, so it exists even when nothing is
			// saved.
			CreateDir(path) ;
			if(bitmap == null){
				Toast.makeText(this,getResources().getString(R.string.img_save_fail),Toast.LENGTH_SHORT).show();
				return null;
			}
			file = CreateFile(path,filename) ;
			if(file != null){
				output = new FileOutputStream(file);  
				// Quality 100 has no effect for lossless PNG; the success toast appears only when
				// compress returns true.
				Boolean flag=bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);  
				if(flag)
				{
					Toast.makeText(this, getResources().getString(R.string.img_save_to)+path,Toast.LENGTH_SHORT).show();
				}
				output.flush();  
			    output.close(); 
				 // 最后通知图库更新
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
					// On KitKat and later only the new file is scanned; the else branch instead
					// broadcasts a mount of the whole external storage.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
						Uri contentUri = Uri.fromFile(file); 
						mediaScanIntent.setData(contentUri); 
						sendBroadcast(mediaScanIntent); 
			    } 
				else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}else{
				Toast.makeText(this, getResources().getString(R.string.file_exist),Toast.LENGTH_SHORT).show();
			}
			
		}  catch (Exception e) {  
		    // Any failure, including an IOException from creating or writing the file, is logged
		    // and reported with the failure toast.
		    e.printStackTrace();
		   	Logger.e(e.getMessage());
			Toast.makeText(this,getResources().getString(R.string.img_save_fail),Toast.LENGTH_SHORT).show();
		}finally{
		    // Closes the stream again in case an exception skipped the close above.
		    try {
		    	if(output != null)
		    	{
		    		output.close();  
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			   	Logger.e(e.getMessage());
				Toast.makeText(this,getResources().getString(R.string.img_save_fail),Toast.LENGTH_SHORT).show();
			}
		  }
		
		return null ;
	}
	
	/**
	 * 读取本地图片，并按图片的旋转角度将其旋转为正向
	 * 
	 * @param srcPath
	 *            图片路径
	 * @return 读取到的图片
	 */
	public Bitmap createThumbImage(String srcPath) {

		File srcFile = new File(srcPath);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 只读取图片尺寸
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight, so the size
		// is known without allocating pixels.
		BitmapFactory.decodeFile(srcPath, options);
		options.inJustDecodeBounds = false;// 读取图片内容
		float width = options.outWidth;
		float height = options.outHeight;
		float hh = 320f;// 这里设置高度为320f
		float ww = 320f;// 这里设置宽度为320f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		float be = 1f;// be=1表示不缩放
		// The scale is the longer side over 320. A 1280x960 image gives be = 4 and inSampleSize 4,
		// about 320x240, while 1000x800 gives 3.125, truncated to 3. Images with no side over 320
		// keep be = 1.
		if (width > height && width > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = width / ww;
		} else if (width < height && height > hh) {// 如果高度高的话根据高度固定大小缩放
			be = height / hh;
		} else if( width == height && height > hh ){
			be = height / hh;
		}
		if (be <= 0)
			be = 1;
		options.inSampleSize = (int) be;
		
		// inSampleSize is taken from the computed scale, so large files are decoded smaller.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		int desWidth = (int) (width / be); // 缩放
		int desHeight = (int) (height / be); // 缩放
		
		// 读取图片旋转角度，将图片旋转为正向
		int degree = ImageLoaderPro.readPictureDegree(srcPath) ;
		
		// Only a positive angle from readPictureDegree triggers rotation into a new bitmap, so the
		// shown and saved image is upright.
		if(degree>0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls shutDown on the MyImageLoader created in onCreate; the pages themselves load
		// through the ImageLoader singleton.
		imageLoader.shutDown();
	}
}
