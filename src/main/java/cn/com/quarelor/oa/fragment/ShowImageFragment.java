/*
 * Shows one image full-screen in a zoomable PhotoView, loaded through Universal Image Loader from
 * the imgUrl argument. onCreate reads the argument, onCreateView inflates the layout and sets a
 * back action, and onViewCreated starts the load.
 */
package cn.com.quarelor.oa.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cn.com.quarelor.ldbook.photoview.PhotoView;

public class ShowImageFragment extends BaseFragment{
	
	private String imgUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here so onViewCreated can pick between a local file and a remote URL.
		imgUrl=getArguments().getString("imgUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oa_show_img,
				container, false);
		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_img_viewer);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		PhotoView photoView=(PhotoView)rootView.findViewById(R.id.image);
		// With an empty or null URL nothing is loaded and the view keeps its layout default.
		if(!TextUtils.isEmpty(imgUrl)){
			if (!imgUrl.startsWith("http")) {
				ImageLoader.getInstance().displayImage("file://" + imgUrl,
						photoView,
						getSimpleImageOptions());
			}else{
				ImageLoader.getInstance().displayImage(imgUrl,
						photoView,
						getSimpleImageOptions());
			}
		}
	}

	public DisplayImageOptions getSimpleImageOptions() {
		// Shows a placeholder while loading, caches in memory and on disk, decodes to RGB_565 at
		// two bytes per pixel to save memory, and fades in over 500 ms.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.word_attach_pic)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500))
				.resetViewBeforeLoading(true).build();
		return imageOptions;
	}
	
	
	
}
