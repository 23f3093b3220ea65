/*
 * Shows per-category cache sizes and, on demand, runs a clearing pass with spinning rings and
 * progress figures. Sizes come from CacheClearUtils as formatted strings, and a leading "0" counts
 * as nothing to clear. A tap on the clear button swaps icons, shows the progress panel, starts
 * rings for the non-empty categories and sets percentages via initSth. It then calls clearCaches
 * with mHandler. A fixed two-second timer then stops the rings and sends message 1, which makes
 * mHandler reload the figures through loadDesc and restore the summary panel. onResume also calls
 * loadDesc, so the sizes are fresh each time the screen shows.
 */
package cn.com.quarelor.ldbook;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.util.CacheClearUtils;
import cn.com.quarelor.spbook.R;

import java.io.File;

/**
 * Shows the cache sizes and clears the quarelorIM folder on external storage, with rotating rings
 * and progress text.
 */
@SuppressLint("NewApi")
public class ClearCacheActivity extends Activity {

	/**
	 * Base value for the progress percentages; initSth resets it to 20 and adds 6 before each of
	 * the three labels.
	 */
	private int start = 10;
	private ImageView imgBtn;
	private TextView clearBtn;
	private TextView greenSize;
	private TextView redSize;
	private TextView blueSize;
	private TextView allPer;
	private TextView allSize;
	private TextView greenPer;
	private TextView redPer;
	private TextView bluePer;
	private View greenView;
	private View redView;
	private View blueView;
	private TextView ljwjText;
	private LinearLayout topLinear;
	private LinearLayout bottomLinear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clear_cache);
		initView();
		
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The total decides whether clearing starts at all; a total starting with "0" only
				// shows a toast.
				if (CacheClearUtils.getAllFilesSize().startsWith("0")) {
					Toast.makeText(getApplicationContext(), getString(R.string.zsmyhcwj), Toast.LENGTH_LONG).show();
				}else {
					// Swaps in the in-progress icons; loadDesc later puts the idle icons back.
					greenSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tpl, 0, 0);
					redSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wjc, 0, 0);
					blueSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qtl, 0, 0);
					// The summary panel hides and the progress panel shows.
					topLinear.setVisibility(View.INVISIBLE);
					bottomLinear.setVisibility(View.VISIBLE);
					ljwjText.setText("正在清理\n垃圾文件");
					//进行删除操作
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(greenView, "rotation", 0,360);
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(redView, "rotation", 0,360);
					ObjectAnimator animator3 = ObjectAnimator.ofFloat(blueView, "rotation", 0,360);
					animator1.setRepeatCount(ObjectAnimator.INFINITE);
					animator2.setRepeatCount(ObjectAnimator.INFINITE);
					animator3.setRepeatCount(ObjectAnimator.INFINITE);
					final AnimatorSet set = new AnimatorSet();
					set.setDuration(1000*1);
					// Only rings for non-empty categories spin: green is images, red is files and
					// blue is other, matching loadDesc. E.g. with images and files empty, only the
					// blue ring spins.
					if ( CacheClearUtils.getAllFilesSize().startsWith("0")) {
					}else if (CacheClearUtils.getImageSize().startsWith("0") && CacheClearUtils.getFilesSize().startsWith("0") ) {
						set.playTogether(animator3);
						set.start();
					}else if (CacheClearUtils.getImageSize().startsWith("0") && CacheClearUtils.getOtherSize().startsWith("0") ) {
						set.playTogether(animator2);
						set.start();
					}else if (CacheClearUtils.getFilesSize().startsWith("0") && CacheClearUtils.getOtherSize().startsWith("0") ) {
						set.playTogether(animator1);
						set.start();
					}else if (CacheClearUtils.getImageSize().startsWith("0")) {
						set.playTogether(animator2,animator3);
						set.start();
					}else if (CacheClearUtils.getFilesSize().startsWith("0")  ) {
						set.playTogether(animator1,animator3);
						set.start();
					}else if (CacheClearUtils.getOtherSize().startsWith("0")) {
						set.playTogether(animator1,animator2);
						set.start();
					}else {
						set.playTogether(animator1,animator2,animator3);
						set.start();
					}
					
					// Runs before clearCaches, so the percentages are based on the sizes as they
					// were before deletion.
					initSth();
					// mHandler is passed in so clearing can post messages; what 0 means is shown
					// by the toast in handleMessage.
					CacheClearUtils.clearCaches(new File(Environment.getExternalStorageDirectory()+"/quarelorIM/"),mHandler);
					
					// The end of the animation is driven by this two-second delay, not by
					// clearCaches finishing; message 1 brings back the summary, then all three
					// labels are forced to 100%.
					new Handler().postDelayed(new Runnable() { //两秒后
						public void run() {
							set.cancel();
							mHandler.sendEmptyMessage(1);
							redPer.setText("100%");
							bluePer.setText("100%");
							greenPer.setText("100%");
						}
					}, 1000*2);
				}
			}
		});
		
	}
	/**
	 * An empty category shows 100%, and a non-empty one shows start after the running +6 steps, so
	 * the value depends on its position. With all three non-empty, the labels read 26%, 32% and
	 * 38%. With only images empty, green shows 100% but start still rises, so red reads 32% and
	 * blue 38%.
	 */
	protected void initSth() {
		start = 20;
		if (CacheClearUtils.getAllFilesSize().startsWith("0")) {
			
		}else if (CacheClearUtils.getImageSize().startsWith("0") && CacheClearUtils.getFilesSize().startsWith("0") ) {
			start+=6;
			greenPer.setText("100%");
			start+=6;
			redPer.setText("100%");
			start+=6;
			bluePer.setText(start+"%");
		}else if (CacheClearUtils.getImageSize().startsWith("0") && CacheClearUtils.getOtherSize().startsWith("0") ) {
			start+=6;
			greenPer.setText("100%");
			start+=6;
			redPer.setText(start+"%");
			start+=6;
			bluePer.setText("100%");
		}else if (CacheClearUtils.getFilesSize().startsWith("0") && CacheClearUtils.getOtherSize().startsWith("0") ) {
			start+=6;
			greenPer.setText(start+"%");
			start+=6;
			redPer.setText("100%");
			start+=6;
			bluePer.setText("100%");
		}else if (CacheClearUtils.getImageSize().startsWith("0")) {
			start+=6;
			greenPer.setText("100%");
			start+=6;
			redPer.setText(start+"%");
			start+=6;
			bluePer.setText(start+"%");
		}else if (CacheClearUtils.getFilesSize().startsWith("0")  ) {
			start+=6;
			greenPer.setText(start+"%");
			start+=6;
			redPer.setText("100%");
			start+=6;
			bluePer.setText(start+"%");
		}else if (CacheClearUtils.getOtherSize().startsWith("0")) {
			start+=6;
			greenPer.setText(start+"%");
			start+=6;
			redPer.setText(start+"%");
			start+=6;
			bluePer.setText("100%");
		}else {
			start+=6;
			greenPer.setText(start+"%");
			start+=6;
			redPer.setText(start+"%");
			start+=6;
			bluePer.setText(start+"%");
		}
	}

	/**
	 * Created while the activity is built on the main thread, this Handler uses that thread's
	 * looper, so handleMessage can touch views.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The total line is refreshed for every message, whatever its what value.
			allSize.setText(getString(R.string.zwtxljwj)+CacheClearUtils.getAllFilesSize());
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), getString(R.string.fileno), Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), getString(R.string.clear_success), Toast.LENGTH_LONG).show();
				// Reloads sizes and idle icons, then swaps the panels back from progress to
				// summary.
				loadDesc();
				topLinear.setVisibility(View.VISIBLE);
				ljwjText.setText(getString(R.string.ljwj));
				bottomLinear.setVisibility(View.INVISIBLE);
			default:
				break;
			}
		}

	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sizes are recomputed on every resume, not just once in onCreate.
		loadDesc();
	}
	private void loadDesc() {
		greenSize.setText(CacheClearUtils.getImageSize());
		redSize.setText(CacheClearUtils.getFilesSize());
		blueSize.setText(CacheClearUtils.getOtherSize());
		greenSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tpb, 0,0);
		redSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wjb, 0,0);
		blueSize.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.qtb, 0,0);
		allSize.setText(getString(R.string.zwtxljwj)+CacheClearUtils.getAllFilesSize());
		// The storage line is the SD size figure placed between two string resources.
		allPer.setText(getString(R.string.zwtxzjbd)+CacheClearUtils.getSDPerSize()+getString(R.string.dcckj));
	}
	
	private void initView() {
		greenView = findViewById(R.id.greenView);
		ljwjText = (TextView) findViewById(R.id.ljwjText);
		redView =findViewById(R.id.redView);
		blueView =findViewById(R.id.blueView);
		topLinear = (LinearLayout) findViewById(R.id.topLinear);
		bottomLinear = (LinearLayout) findViewById(R.id.bottomLinear);
		// The progress panel stays hidden until a clearing pass starts.
		bottomLinear.setVisibility(View.INVISIBLE);
		
		clearBtn = (TextView) findViewById(R.id.clearBtn);
		greenSize = (TextView) findViewById(R.id.greenSize);
		redSize = (TextView) findViewById(R.id.redSize);
		blueSize = (TextView) findViewById(R.id.blueSize);
		greenPer = (TextView) findViewById(R.id.greenPer);
		redPer = (TextView) findViewById(R.id.redPer);
		bluePer = (TextView) findViewById(R.id.bluePer);
		allPer = (TextView) findViewById(R.id.allPer);
		allSize = (TextView) findViewById(R.id.allSize);
		imgBtn = (ImageView) findViewById(R.id.imgBtn);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClearCacheActivity.this.finish();
				
			}
		});
	}

}
