/*
 * Shows a rotating banner of ads from a JSON array. showAD parses each entry into an AdModel,
 * resets to the first ad and starts the rotation. toShow loads the current image and posts this
 * view as a Runnable on the shared handler; run advances the index and calls toShow again, so each
 * ad stays up for its own delay. A click opens AdDetailActivity with the ad currently shown.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.AdDetailActivity;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerView extends ImageView implements View.OnClickListener,Runnable {

	private List<AdModel> ads=new ArrayList<AdBannerView.AdModel>();
	private int currentIndex=0;//当前展示的广告索引
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Handler handler;
	private DisplayImageOptions imgOptions;
	
	
	public AdBannerView(Context context) {
		super(context);
		setOnClickListener(this);
	}
	
	public AdBannerView(Context context, AttributeSet attrs){
		super(context, attrs);
		setOnClickListener(this);
		imgOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loading_img)
			.showImageOnFail(R.drawable.loading_img)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	}
	
	/**
	 * 设置用于轮播广告的handler
	 * @param handler
	 */
	public void setHandler(Handler handler){
		this.handler=handler;
	}

	public void showAD(String json){
		if(TextUtils.isEmpty(json)){
			setVisibility(View.GONE);
		}else{
			//解析广告数据并设置
			try {
				JSONArray adJSONArray=new JSONArray(json);
				if(adJSONArray.length()>0){
					// Entries are parsed into a new list. A missing key throws before ads is
					// replaced, so the current ads, index and rotation stay as they were.
					List<AdModel> parsed=new ArrayList<AdBannerView.AdModel>();
					for (int i = 0; i < adJSONArray.length(); i++) {
						JSONObject jObject=adJSONArray.getJSONObject(i);
						AdModel adModel=new AdModel();
						adModel.imgUrl=jObject.getString("imgUrl");
						adModel.detailUrl=jObject.getString("adUrl");
						adModel.delay=jObject.getInt("delay");
						parsed.add(adModel);
					}
					ads=parsed;
					currentIndex=0;
					setVisibility(View.VISIBLE);
					toShow();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
	}
	
	private void toShow(){
		// Dropping any pending post first keeps a single rotation chain; otherwise a second showAD
		// call would add a new chain alongside the old one.
		handler.removeCallbacks(this);
		AdModel adModel=ads.get(currentIndex);
		imageLoader.displayImage(adModel.imgUrl, this, imgOptions);
		// The delay is in milliseconds, as Handler.postDelayed takes it. setHandler must have been
		// called before showAD, since handler is used here without a null check.
		handler.postDelayed(this, adModel.delay);
	}

	/**
	 * Stops the rotation once the view leaves the window, so the handler no longer holds a posted
	 * callback for it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(handler!=null){
			handler.removeCallbacks(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Opens the ad at currentIndex, the one on screen, passing the AdModel as a Serializable
		// extra under the key pojo.
		AdModel adModel=ads.get(currentIndex);
		Intent intent=new Intent(getContext(), AdDetailActivity.class);
		intent.putExtra("pojo", adModel);
		getContext().startActivity(intent);
	}
	
	public void onDestroy(){
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Wraps to the first ad after the last: with 3 ads, index 2 meets 2 >= 2 and goes back to
		// 0. A single ad keeps index 0 and is reloaded after each delay.
		if(currentIndex>=ads.size()-1){
			currentIndex=0;
		}else{
			currentIndex++;
		}
		toShow();
	}
	
	/**
	 * Serializable so it can travel in the Intent extra; the fields are filled from the JSON keys
	 * imgUrl, adUrl and delay.
	 */
	public static class AdModel implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public String imgUrl;
		public String detailUrl;
		public int delay;
	}
}
