/*
 * Edits an existing tag: its name and the people it holds. onCreate reads the id extra, and
 * dealData loads the tag by cid, fills the name field and draws one row per member; if no tag
 * matches, it shows a toast and finishes. Picking members opens TxskSelPeopleActivity, and
 * onActivityResult replaces the shared ids and names fields and redraws the rows. The send handler
 * then either deletes the tag when no member ids remain or saves the new name and members, and
 * returns result code 9988.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 标签编辑
 * 
 */
public class EditBiaoQianActivity extends Activity{
	private TextView backBtn,sendBtn;
	private EditText nameText,bjcyText;
	private LinearLayout linearContent;
	/**
	 * Tag row loaded by dealData; the send handler later deletes or saves this same object.
	 */
	private WorkGroupBiaoQianPojo model ;
	private String id ="";
	/**
	 * Comma-separated member ids and their names, first copied from the tag and then replaced by
	 * the member picker; the send handler writes both back together.
	 */
	private String ids =null;
	private String names =null;
	private static final int defaultAvatarRadiusPixels = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_biaoqian);
		id = getIntent().getStringExtra("id");
		
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		nameText = (EditText) findViewById(R.id.nameText);
		bjcyText = (EditText) findViewById(R.id.bjcyText);
		linearContent = (LinearLayout) findViewById(R.id.linearContent);
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nameText.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					ToastUtil.showMessage(EditBiaoQianActivity.this, "请输入标签名称");
					return;
				}
				WorkGroupBiaoQianPojo mp = new Select().from(WorkGroupBiaoQianPojo.class).where("name = ? and pid = ?", name,MyApp.getInstance().getAccount().getUserid()).executeSingle();
				if(mp!=null){
					// A match whose name equals the modelname extra is the tag's own current name,
					// so keeping the name unchanged is not reported as a duplicate.
					if(!mp.getName().equals(getIntent().getStringExtra("modelname"))){
						ToastUtil.showMessage(EditBiaoQianActivity.this, "标签名称已存在");
						return;
					}
				}
				// An empty id list, as when the picker returns an empty array, removes the whole
				// tag instead of saving a tag with no members.
				if(ids.length()<1){
					//没有人员直接删除
					model.delete();
				}else{
					model.setPids(ids);
					model.setPnames(names);
					model.setName(name);
					model.save();

				}
				Intent intent = new Intent();
				EditBiaoQianActivity.this.setResult(9988, intent);
				EditBiaoQianActivity.this.finish();
			}
		});
		bjcyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditBiaoQianActivity.this,TxskSelPeopleActivity.class);
				// The current ids go to the picker as mmids so it can show the existing selection;
				// its reply arrives in onActivityResult.
				intent.putExtra("mmids", ids);
				intent.putExtra("model", "notice");
				startActivityForResult(intent, 9998);
			}
		});
		dealData();
	}
	private void dealData(){
		linearContent.removeAllViews();
		model = new Select().from(WorkGroupBiaoQianPojo.class).where("cid = ?", id).executeSingle();
		if(model!=null){
			ids = model.getPids();
			names = model.getPnames();
			String [] pids = model.getPids().split(",");
			nameText.setText(model.getName());
			for(int i=0;i<pids.length;i++){
				PersonPojo row = new Select().from(PersonPojo.class).where("pid=?", pids[i]).executeSingle();
				// Ids with no local PersonPojo row are skipped, so only people known on the device
				// get a row.
				if(row==null){
					continue;
				}
				View view = LayoutInflater.from(EditBiaoQianActivity.this).inflate(
						R.layout.biaoqian_item, null);
				ImageView icon_view = (ImageView) view.findViewById(R.id.mImg);
				TextView text_view = (TextView) view.findViewById(R.id.mText);
				text_view.setText(row.getName());
				ImageLoader.getInstance().displayImage(row.getIcon(), icon_view, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
				linearContent.addView(view);
			}
		}else{
			ToastUtil.showMessage(getApplicationContext(), "查询标签成员失败");
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9996 carries a new selection; any other result keeps the current
		// members.
		if(resultCode==9996){
			NoticeList targetNotice = null;
			targetNotice = (NoticeList)data.getSerializableExtra("tid");
			if(targetNotice!=null){
				// The picker's ids arrive as an array string; stripping brackets and quotes turns
				// ["12","34"] into 12,34, the comma form the rest of the activity splits on.
				ids = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
				names = targetNotice.getPersonNames();
				dealDataonActivityResult();
			}
		}
	}
	/**
	 * Redraws the member rows from the ids field alone, unlike dealData, which reads the ids from
	 * the stored tag.
	 */
	private void dealDataonActivityResult(){
		linearContent.removeAllViews();
		String [] pids = ids.split(",");
		for(int i=0;i<pids.length;i++){
			PersonPojo row = new Select().from(PersonPojo.class).where("pid=?", pids[i]).executeSingle();
			if(row!=null){
				View view = LayoutInflater.from(EditBiaoQianActivity.this).inflate(
						R.layout.biaoqian_item, null);
				ImageView icon_view = (ImageView) view.findViewById(R.id.mImg);
				TextView text_view = (TextView) view.findViewById(R.id.mText);
				text_view.setText(row.getName());
				ImageLoader.getInstance().displayImage(row.getIcon(), icon_view, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
				linearContent.addView(view);
			}
		}
	}
}
