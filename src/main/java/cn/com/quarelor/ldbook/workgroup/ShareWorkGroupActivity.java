/*
 * Composes a post for the work circle: the user types text, and child screens supply a location, a
 * visibility mode and people to mention. Their results come back through onActivityResult into
 * fields such as indexB, skykIdsStr, skykNamesStr, txskStr and the coordinate strings. The send
 * button reads those fields and posts them as form parameters; for partial visibility it first
 * merges tag-selected ids from the local WorkGroupBiaoQianPojo table with skykIdsStr. onCreate
 * clears every stored tag selection for the current user first. The back button and the back key
 * both ask for confirmation before closing.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.Header;

/** 分享到工作圈 */
public class ShareWorkGroupActivity extends Activity implements OnClickListener {
	/**
	 * Second argument to AvatarUtil.getAvatarImageOptions for every mentioned person's avatar
	 * drawn into linearImg.
	 */
	private static final int defaultAvatarRadiusPixels = 5;

	ImageView imgIcon;
	TextView titleText;

	private TextView backBtn;
	private TextView sendBtn;
	private EditText content;
	private TextView szwz;
	private TextView skyk;
	private TextView skyk_subtitle;

	private TextView txsk;
	private ImageView txskimg;

	private LinearLayout linearImg;

	private ArrayList<String> imgPaths=new ArrayList<String>();
	private ArrayList<String> imgPathsUpload=new ArrayList<String>();

	private NoticeList targetNotice = null;

	private AsyncHttpClient client = new AsyncHttpClient();

	private Dialog loginProgressdialog;

	/**
	 * Comma-separated ids of mentioned people, set from result 9996 with brackets and quotes
	 * stripped; sent as mention and passed back to both pickers as mmids.
	 */
	private String txskStr = "";

	/**
	 * Ids picked one by one on the visibility screen (result 2008); merged with tag member ids
	 * when indexB is 2 or 3.
	 */
	private String skykIdsStr = "";

	/**
	 * Names matching skykIdsStr, appended after tag names in the visibility subtitle.
	 */
	private String skykNamesStr = "";

	/**
	 * Visibility mode from result 2008, sent as shareTo; only 2 and 3 add a friends list and show
	 * names in the subtitle.
	 */
	private int indexB = 0;

	/**
	 * Coordinates from result 1888; they are only sent when szwz no longer shows its placeholder
	 * text.
	 */
	String lantitudeIntent = "";
	String longtitudeIntent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workgroup_share);
		
		//清空上次选中的标签
		List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class).where("pid=?",MyApp.getInstance().getAccount().getUserid()).execute();
		// Saving each row unselected means the tag loops in the send handler and in result 2008
		// see only tags picked on this screen.
		if(datas!=null && datas.size()>0){
			for(int i=0;i<datas.size();i++){
				WorkGroupBiaoQianPojo ww = datas.get(i);
				ww.setIsSelected(false);
				ww.save();
			}
		}
		txskimg = (ImageView) findViewById(R.id.txskimg);
		// linearImg must be found before initViews(), which attaches its click listener.
		linearImg = (LinearLayout) findViewById(R.id.linearImg);

		// 获取传递过来的数据
		initViews();

		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitEdit();
			}
		});

		// Built once and not cancelable; every send path that shows it also dismisses it, whether
		// the post fails, succeeds or throws.
		loginProgressdialog = new TwDialogBuilder(this).setTitle("提示")
				.setMessage("数据上传中...").setCancelable(false).setRotate()
				.create();
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content.getText().toString().trim();
				// The limit counts every character, so 201 characters are rejected before anything
				// is sent.
				final String contentStr = content.getText().toString();
				
				if (contentStr.length() > 200) {
					ToastUtil.showMessage(ShareWorkGroupActivity.this, "内容不能大于200字");
					return;
				}
				
				// Stays disabled until a callback or the catch block re-enables it, so one tap
				// yields at most one post.
				sendBtn.setEnabled(false);
				loginProgressdialog.show();
				
				try {
					RequestParams params = new RequestParams();
					params.put("content", contentStr); // 朋友圈内容
					
					String szwzStr="";
					// The placeholder means no location, so location is sent empty; otherwise it
					// is "name,longitude,latitude", e.g. "Office,116.3,39.9".
					if(szwz.getText().toString().equals("所在位置")){
						szwzStr="";
					}else{
						szwzStr = szwz.getText().toString()+","+longtitudeIntent+","+lantitudeIntent;
					}
					params.put("location",szwzStr); //所在位置
					params.put("shareTo",indexB+""); // 0公开 1私密 2部分可见 3部分不可见
					params.put("username", MyApp.getInstance().getAccount().getName()); //用户名
					
					String friendsid="";
					if(indexB==2||indexB==3){
						/** ------- 部分可见 ，部分隐藏  ---------- ***/
						List<WorkGroupBiaoQianPojo> allPojos = new Select().from(WorkGroupBiaoQianPojo.class).where("pid=?",MyApp.getInstance().getAccount().getUserid()).execute();
						for(int i=0;i<allPojos.size();i++){
							if(allPojos.get(i).isSelected()){
								// Each selected tag contributes its getPids() followed by a comma.
								friendsid +=allPojos.get(i).getPids()+",";
							}
						}
						
						// A trailing comma means some tags were added; with none, the result is
						// "," plus skykIdsStr, e.g. ",7,9", whose empty first entry is dropped
						// below.
						if(friendsid.endsWith(",")){
							friendsid = friendsid+skykIdsStr;
						}else{
							friendsid = friendsid+","+skykIdsStr;
						}
						
						//去掉相同的id
						String[] allFriendsid = friendsid.split(",");
						// Removes duplicates and sorts as strings: ",7,9,7" splits to "", "7",
						// "9", "7" and becomes {"", "7", "9"}.
						TreeSet <String> treeSet = new TreeSet();
						for(int i=0;i<allFriendsid.length;i++){
							treeSet.add(allFriendsid[i]);
						}
						
						String fdf="";
						String[] ppIds=treeSet.toArray(new String[0]);
						for(int i=0;i<ppIds.length;i++){
							// The empty string sorts first, so skipping it never leaves a stray
							// comma; the example above becomes "7,9".
							if(ppIds[i].length()>0){
								if(i==ppIds.length-1){
									fdf +=ppIds[i];
								}else{
									fdf +=ppIds[i]+",";
								}
							}
						}
						
						params.put("friends",fdf); //friends 朋友圈可见人ID 
					}
					
					params.put("mention",txskStr); // mention 缀名人员ID 
					params.put("userid",MyApp.getInstance().getAccount().getUserid()); //userid 用户ID 
					// 30-second timeout, set again before each post.
					client.setTimeout(30 * 1000);
					client.post(ShareWorkGroupActivity.this,
							"http://moments.example:3506/trueMoments/moments/shareMoment", params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Restores the button and dialog so the user can retry.
							sendBtn.setEnabled(true);
							loginProgressdialog.dismiss();
							ToastUtil.showMessage(ShareWorkGroupActivity.this, "请求服务器失败");
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							try {
								sendBtn.setEnabled(true);
								loginProgressdialog.dismiss();
								String jsonString = new String(arg2);
								// Success is any body containing "success"; then the cache is
								// cleared, result 2345 goes to the caller and the screen closes.
								if (jsonString.contains("success")){
									MyTool.deleteCacheFile();
									ToastUtil.showMessage(ShareWorkGroupActivity.this, "上传数据成功");
									setResult(2345);
									finish();
								}else{
									ToastUtil.showMessage(ShareWorkGroupActivity.this, "上传数据失败");
								}
							} catch (Exception e) {
								ToastUtil.showMessage(ShareWorkGroupActivity.this, "解析请求返回数据异常");
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Covers exceptions raised while building the parameters or starting the
					// request.
					sendBtn.setEnabled(true);
					loginProgressdialog.dismiss();
					ToastUtil.showMessage(ShareWorkGroupActivity.this, "发布异常");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Finishes only on the positive button; the negative button leaves the draft in place.
	 */
	private void exitEdit() {
		new TwDialogBuilder(this).setTitle(R.string.attention).setMessage("退出此次编辑?").setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Fills the header from the "image" and "title" extras and wires the location, visibility and
	 * mention rows.
	 */
	private void initViews() {
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		titleText = (TextView) findViewById(R.id.titleText);

		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"), imgIcon);
		titleText.setText(getIntent().getStringExtra("title"));

		content = (EditText) findViewById(cn.com.quarelor.word.R.id.content);

		szwz = (TextView) findViewById(R.id.szwz);
		szwz.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});

		skyk = (TextView) findViewById(R.id.skyk);
		// Sends the current mode, ids and names so the visibility screen opens with them; its
		// reply arrives as result 2008.
		skyk.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ShareWorkGroupActivity.this, SkykActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);
				intent.putExtra("indexB", indexB);

				intent.putExtra("skykIdsStr", skykIdsStr);
				intent.putExtra("skykNamesStr", skykNamesStr);
				startActivityForResult(intent, 192);
			}
		});
		skyk_subtitle = (TextView) findViewById(R.id.skyk_subtitle);

		txsk = (TextView) findViewById(R.id.txsk);
		// The mention row and the avatar strip open the same picker with request 190; its reply
		// arrives as result 9996.
		txsk.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ShareWorkGroupActivity.this, TxskSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);
				startActivityForResult(intent, 190);
			}
		});

		linearImg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ShareWorkGroupActivity.this, TxskSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);
				startActivityForResult(intent, 190);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Restores the placeholder, which the send handler treats as no location.
		if (resultCode == 1999) {
			Drawable drawable = getResources().getDrawable(R.drawable.imszwznormal);
			szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			szwz.setText("所在位置");
		} else if (resultCode == 1888) {
			
			Drawable drawable = getResources().getDrawable(R.drawable.imszwzsel);
			szwz.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			
			final String titleIntent = intent.getStringExtra("title");
			intent.getStringExtra("desc");
			lantitudeIntent = intent.getStringExtra("latitude");
			// Read under the key "lontitude" as spelled.
			longtitudeIntent = intent.getStringExtra("lontitude");
			szwz.setText(titleIntent);
		} else if (resultCode == 2008) {
			skykIdsStr = intent.getStringExtra("skykIdsStr");
			skykNamesStr = intent.getStringExtra("skykNamesStr");
			// Defaults to 0 (public) when the extra is absent.
			indexB = intent.getIntExtra("index", 0);
			
			if (indexB == 0) {
				skyk_subtitle.setText("公开");
				Drawable drawable = getResources().getDrawable(R.drawable.imskyknormal);
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else if (indexB == 1) {
				Drawable drawable = getResources().getDrawable(R.drawable.imskyksel);
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				skyk_subtitle.setText("私密");
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.imskyksel);
				skyk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				
				//当前选中的列表信息
				List<WorkGroupBiaoQianPojo> allPojos = new Select().from(WorkGroupBiaoQianPojo.class).where("pid=?",MyApp.getInstance().getAccount().getUserid()).execute();
				List<WorkGroupBiaoQianPojo> datas = new ArrayList<WorkGroupBiaoQianPojo>();
				for(int i=0;i<allPojos.size();i++){
					if(allPojos.get(i).isSelected()){
						datas.add(allPojos.get(i));
					}
				}
				String descStr="";
				for(int i=0;i<datas.size();i++){
					descStr +=datas.get(i).getName()+",";
				}
				
				// Tags "A","B" plus names "C" give "A,B,C"; with no extra names, "A,B," is trimmed
				// to "A,B".
				descStr=descStr+skykNamesStr;
				if(descStr.endsWith(",")){
					descStr=descStr.substring(0,descStr.length()-1);
				}
				
				if(indexB ==2){
					skyk_subtitle.setText(descStr);
				}else{
					skyk_subtitle.setText("除了 "+descStr);
				}
			}
		} else if (resultCode == 9996) {
			// A non-null list redraws the mention avatars; null clears the mentions and the icon.
			targetNotice = (NoticeList) intent.getSerializableExtra("tid");
			if (targetNotice != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.imtxsksel);
				txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				
				if (targetNotice.getPersonNames().length() > 0) {
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
				}
				
				// Cleared first so repeated picks replace the avatars instead of adding to them.
				linearImg.removeAllViews();
				// A value such as ["5","8"] becomes "5,8".
				txskStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
				String[] tids = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "").split(",");
				for (int i = 0; i < tids.length; i++) {
					// Each id is looked up in the local PersonPojo table to get its icon.
					PersonPojo row = new Select().from(PersonPojo.class).where("pid=?", tids[i]).executeSingle();
					
					ImageView icon_view = new ImageView(this);
					// Each avatar is 30dp square with a 6dp top and 3dp right margin.
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.convertDIP2PX(this, 30), Utils.convertDIP2PX(this, 30));
					params1.topMargin = Utils.convertDIP2PX(this, 6);
					params1.rightMargin = Utils.convertDIP2PX(this, 3);
					icon_view.setLayoutParams(params1);
					
					ImageLoader.getInstance().displayImage(row.getIcon(), icon_view, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
					linearImg.addView(icon_view);
				}
			} else {
				linearImg.removeAllViews();
				txskStr="";
				Drawable drawable = getResources().getDrawable(R.drawable.imtxsknormal);
				txsk.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		} else {
			switch (requestCode) {
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true) and opens the confirm dialog; other keys get default
		// handling.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // exit

			exitEdit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
