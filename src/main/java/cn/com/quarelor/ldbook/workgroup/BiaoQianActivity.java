/*
 * Lets the user type a name for a new tag and sends it back to the calling activity. The send
 * handler trims the input and rejects an empty name or one that already exists among the current
 * account's tags. Otherwise it returns the name in the biaoqian extra with result code 9988.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

/**
 * 输入新标签名称
 * 
 */
public class BiaoQianActivity extends Activity{
	private TextView backBtn,sendBtn;
	private EditText nameText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biaoqian);
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		nameText = (EditText) findViewById(R.id.nameText);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nameText.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					ToastUtil.showMessage(BiaoQianActivity.this, "请输入标签名称");
					return;
				}
				// Tags are scoped per user: pid is matched against the logged-in account's userid,
				// so the same name under another account is not treated as a duplicate.
				WorkGroupBiaoQianPojo mp = new Select().from(WorkGroupBiaoQianPojo.class).where("name = ? and pid = ?", name,MyApp.getInstance().getAccount().getUserid()).executeSingle();
				if(mp!=null){
					ToastUtil.showMessage(BiaoQianActivity.this, "标签名称已存在");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("biaoqian", name);
				BiaoQianActivity.this.setResult(9988, intent);
				BiaoQianActivity.this.finish();
			}
		});
		
	}
}
