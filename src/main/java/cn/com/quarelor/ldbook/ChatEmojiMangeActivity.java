/*
 * Lets the signed-in user manage their saved favourite emoji images. It lists the user's
 * EmojiFavPojo rows in a grid, adds new ones picked through a one-image selector, and deletes the
 * ones selected. Grid position 0 is a placeholder entry that opens the picker, and the real
 * entries follow from index 1. The right title-bar button or a long press puts the adapter into
 * edit mode, where taps toggle isSelected, caculateNum shows the selected count and the bottom
 * delete bar appears. Adding or deleting rebuilds mList and the adapter through initData, and
 * calls Smilies.updateImojiList so the shared emoji list is refreshed.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EmojiManageAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatEmojiMangeActivity extends BaseActivity implements ConfigureTitleBar{

	/**
	 * Key under which the image selector returns its chosen paths, read in onActivityResult.
	 */
	public static final String EXTRA_RESULT = "select_result";
	private GridView gridView;
	private List<Emoji> mList;
	private EmojiManageAdapter adapter;
	private TextView textView, title;
	private Button btn_right;
	private TextView textViewDel;
	/**
	 * Paths from the last picker result; they are sent back as default_list on the next launch and
	 * cleared once processed.
	 */
	private ArrayList<String> mSelectPaths;
	/**
	 * imagePath, localThumb and isGif are set in onActivityResult and then read by favImageMsg, so
	 * they carry state from one call to the next.
	 */
	private String imagePath = null;
	
	//Thumb Paras
	private ImageLoaderPro.LocalThumb localThumb = new ImageLoaderPro.LocalThumb();
	private boolean isGif = false;
	
	private RelativeLayout bottomRela;
	
	/**
	 * Handed to the adapter; handleMessage does nothing beyond the default.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emoji_manage);
		
		gridView = (GridView) findViewById(R.id.gridView);
		textView = (TextView) findViewById(R.id.textView);
		title = (TextView) findViewById(R.id.title);
		textViewDel = (TextView) findViewById(R.id.textViewDel);
		btn_right = (Button) findViewById(R.id.btn_right);
		bottomRela = (RelativeLayout) findViewById(R.id.bottomRela);
		
		initData();
		
		textViewDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				delFavEmojis();
			}
			
		});
	}
	
	/**
	 * For each selected entry, it finds the row by oneid, deletes the file at the row's path and
	 * removes the row. It then resets the right button to 管理, rebuilds the grid (new Emoji objects
	 * start unselected), refreshes the shared emoji list and the title count, and hides the delete
	 * bar.
	 */
	private void delFavEmojis(){
		
		if(mList != null){
			
			// index 0 is the "add" entry, so start at 1
			for(int i=1;i<mList.size();i++){
				
				Emoji emoji = mList.get(i);
				if(emoji.isSelected){
					
					EmojiFavPojo favPojo = new Select().from(EmojiFavPojo.class)
							.where("oneid=?", emoji.oneid).executeSingle();
					// Exceptions while removing the file are logged, and the loop goes on to the
					// row delete and the next entry.
					try {
						
						if(favPojo.getPath() != null){
							
							File file = new File(favPojo.getPath());
							if(file.exists())
								file.delete();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(favPojo != null){
						
						favPojo.delete();
					}
				}
			}
		}
		
		rightItem.title = "管理";
		btn_right.setText("管理");
		initData();
		textViewDel.setText("删除");
		Smilies.updateImojiList();
		caculateTotalNum();
		
		bottomRela.setVisibility(View.GONE);
	}
	
	/**
	 * Queries all rows for the current user id. Rows whose image file no longer exists are deleted
	 * and skipped, so stale entries are pruned on every rebuild. Each remaining row becomes an
	 * Emoji with value 2 and the stored path, thumb size, gif flag and oneid. A new adapter is
	 * built with the display width, and both click listeners are rebound on every call.
	 */
	private void initData(){
		
		List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
				.where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
		
		mList = new ArrayList<>();
		// Placeholder at index 0, the add entry that opens the picker.
		mList.add(new Emoji(false, false));
		
		for(EmojiFavPojo data : emojiDatas){
			
			File file = new File(data.getPath());
			if(!file.exists()){
				
				if(data != null){
					data.delete();
				}
				continue;
			}
			
			Emoji emoji = new Emoji();
			emoji.key = data.getKey();
			emoji.value = 2;
			emoji.value2 = data.getPath();
			emoji.w = data.getThumbwidth();
			emoji.h = data.getThumbheight();
			emoji.thumbPath = data.getThumbPath();
			emoji.isSelected = false;
			emoji.oneid = data.getOneid();
			emoji.isGif = data.isGif();
			
			mList.add(emoji);
			
		}
		
		adapter = new EmojiManageAdapter(this, mList, mHandler, getWindowManager().getDefaultDisplay().getWidth());
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A long press on the add entry does nothing, but returns true so the press is
				// still consumed.
				if(position == 0){
					return true;
				}
				// A long press enters edit mode and toggles the pressed item in one step; for
				// example, long-pressing item 3 selects it and the bar shows 删除(1).
				rightItem.title = "完成";
				btn_right.setText("完成");
				adapter.setIsEditMode(true);
				
				Emoji emoji = mList.get(position);
				// Removing and reinserting at the same index keeps the grid order; the same object
				// goes back in with its flag flipped.
				mList.remove(position);
				emoji.isSelected = !emoji.isSelected;
				mList.add(position, emoji);
				
				adapter.notifyDataSetChanged();
				caculateNum();
				
				bottomRela.setVisibility(View.VISIBLE);
				return true;
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping position 0 always opens the picker, in or out of edit mode; other taps
				// only toggle selection while in edit mode.
				if(position == 0){
					
					doSelectOnePhoto();
				}else{
					
					if(adapter.isEditMode()){
						
						adapter.setIsEditMode(true);
						Emoji emoji = mList.get(position);
						mList.remove(position);
						emoji.isSelected = !emoji.isSelected;
						mList.add(position, emoji);
						
						adapter.notifyDataSetChanged();
						caculateNum();
					}
				}
			}
		});
		
		caculateNum();
		caculateTotalNum();
	}
	
	private void caculateTotalNum(){
		
		// The count comes from a fresh query rather than mList, so it counts the stored rows for
		// the user.
		List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
				.where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
		
		title.setText("添加的表情(" + emojiDatas.size() + ")");
	}
	
	private void caculateNum(){
		
		int cNum = 0;
		if(mList != null){
			
			for(int i=0;i<mList.size();i++){
				
				Emoji emoji = mList.get(i);
				if(emoji.isSelected){
					
					cNum++;
				}
			}
		}
		textViewDel.setText("删除(" + cNum + ")");
	}
	
	/**
	 * Assigned in getRight; its title text doubles as the edit-mode state that the click handler
	 * tests.
	 */
	BarItem rightItem;
	
	/**
	 * 完成后退出编辑模式
	 */
	private void exitEditMode(){
		
		if(mList != null){
			
			for(int i=0;i<mList.size();i++){
				
				Emoji emoji = mList.get(i);
				emoji.isSelected = false;
				mList.remove(i);
				mList.add(i, emoji);
			}
		}
		adapter.setIsEditMode(false);
		adapter.notifyDataSetChanged();
		
		bottomRela.setVisibility(View.GONE);
	}
	
	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			}
		};
		
		return item;
	}

	@Override
	public String getBarTitle() {
		
		List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
				.where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
		if(emojiDatas != null){
			
			return "添加的表情(" + emojiDatas.size() +")";
		}else{
			return "添加的表情(" + 0 +")";
		}
	}

	@Override
	public BarItem getRight() {
		rightItem = new BarItem();
		rightItem.title = "管理";
		rightItem.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Compares the label text to decide whether to enter edit mode or leave it.
				if(rightItem.title.equals("管理")){
					
					rightItem.title = "完成";
					btn_right.setText("完成");
					adapter.setIsEditMode(true);
					adapter.notifyDataSetChanged();
					caculateNum();
					
					bottomRela.setVisibility(View.VISIBLE);
				}else{
					
					rightItem.title = "管理";
					btn_right.setText("管理");
					textViewDel.setText("删除");					
					exitEditMode();
				}
			}
		};
		
		return rightItem;
	}
	
	/**
	 * Opens the selector in single-selection mode, with no camera and a maximum of 1 image.
	 */
	protected void doSelectOnePhoto() {
		int selectedMode = 1;
		boolean showCamera = false;
		int maxNum = 1;
		Intent intent = new Intent(this, OneImageSelectorActivity.class);
		intent.putExtra("show_camera", showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		if (mSelectPaths != null && mSelectPaths.size()>0) {
			intent.putExtra("default_list", mSelectPaths);
		}
		// Request code 3099 is the only case handled in onActivityResult.
		startActivityForResult(intent, 3099);
	}

	Intent data22 = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Holds the last result intent, including cancelled ones.
		data22 = data;
		if (resultCode == RESULT_CANCELED){
			return;
		}
		switch (requestCode) {
		case 3099:
			if (data != null) {
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
				
				// Paths without the gif suffix get a thumbnail; if creating it fails, a toast is
				// shown and that path is skipped. Gif paths get an empty LocalThumb. Each path
				// accepted is saved by favImageMsg.
				for(String path:mSelectPaths){
					if (path!=null) {
						imagePath = path;
						if (!path.endsWith(".pl.droidsonroids.gif")) {
							isGif = false;
							localThumb = ImageLoaderPro.createThumbImage(imagePath);
							if (localThumb==null) {
								ToastUtil.showMessage(this, getResources().getString(R.string.cjsltsb));
								continue;
							}
						}else{
							isGif = true;
							localThumb = new ImageLoaderPro.LocalThumb();
						}
						
						favImageMsg();
					}
				}
				// Clearing here means the next picker launch gets no default_list.
				if (mSelectPaths!=null && mSelectPaths.size()>0) {
					mSelectPaths.clear();
				}
			}
			break;
		}
	}
	
	/**
	 * 收藏图片
	 */
	private void favImageMsg(){
		
		if(!TextUtils.isEmpty(imagePath)){
			String imgPath = FileUtil.favIamgePath(imagePath);
			List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class)
					.where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
			for(EmojiFavPojo fav : emojiDatas){
				
				if(fav.getPath() != null && fav.getPath().equals(imgPath)){
					
					ToastUtil.showMessage(this, "表情已经存在");
					return;
				}
			}
			
			copyFile(imagePath, imgPath);
			
			EmojiFavPojo pojo = new EmojiFavPojo();
			pojo.setUserid(MyApp.getInstance().getAccount().getUserid());
			pojo.setKey("fav##fav");
			pojo.setMid(MyApp.getInstance().getAccount().getCid());
			pojo.setPath(imgPath);
			// If reading localThumb fails, it retries with a width and height of 0 and only the
			// thumb path.
			try {
				pojo.setThumbPath(localThumb.thumbPath);
				pojo.setThumbwidth(localThumb.w);
				pojo.setThumbheight(localThumb.h);
			} catch (Exception e) {
				try {
					pojo.setThumbwidth(0);
					pojo.setThumbheight(0);
					pojo.setThumbPath(localThumb.thumbPath);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			pojo.setIsGif(isGif);
			// This timestamp oneid is the key that delFavEmojis looks up.
			pojo.setOneid("" + System.currentTimeMillis());
			pojo.save();
			
			Smilies.updateImojiList();
			initData();
		}else{
			
			initData();
		}
	}
	
	/**
	 * Deletes any file already at newPath, then, if the source exists, streams it across in
	 * 1444-byte chunks; the finally blocks close both streams. Errors are printed, not thrown, so
	 * callers get no signal of failure.
	 */
	public static void copyFile(String oldPath, String newPath) { 
		try { 
			int bytesum = 0; 
			int byteread = 0; 
			
			File newFile = new File(newPath);
			//如果文件已经存在，则删除该文件
			if(newFile.exists()){
				newFile.delete();
			}
				
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath); 
				try {
					FileOutputStream fs = new FileOutputStream(newPath); 
					try {
						byte[] buffer = new byte[1444]; 
						while ( (byteread = inStream.read(buffer)) != -1) { 
							bytesum += byteread; 
							fs.write(buffer, 0, byteread); 
						} 
						fs.flush(); 
					} finally {
						fs.close();
					}
				} finally {
					inStream.close(); 
				}
			} 
		} 
		catch (Exception e) { 
			System.out.println("复制文件出错"); 
			e.printStackTrace(); 
		} 
	} 
}
