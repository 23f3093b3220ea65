/*
 * Lets the user choose one of four options, numbered 0 to 3, and for options 2 and 3 also pick
 * tags or contacts, then returns the choice to the caller with result code 2008. The chosen option
 * lives in indexA and is changed only through dealIndex. Contacts picked in SkykSelPeopleActivity
 * are kept in skykIdsStr and skykNamesStr. Tag choices are kept as the isSelected flag on the
 * current user's WorkGroupBiaoQianPojo rows, which are saved to the database on every toggle.
 * Options 2 and 3 each expand a list whose "open"/"close" view tag makes dealBfkjBq and dealBgskBq
 * act as toggles.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class SkykActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Check marks for the four options; dealIndex makes exactly one of them visible for an index
	 * from 0 to 3.
	 */
	private ImageView gkImg,smImg,bfkjImg,bgskImg;
	
	/**
	 * Tappable rows for the four options; all their clicks go to onClick(View).
	 */
	private RelativeLayout gkRela,smRela,bfkjRela,bgskRela;

	/**
	 * Arrow icons: rightImg1 turns to noticegoup when the option 2 list is open, and rightImg2
	 * does the same for the option 3 list.
	 */
	private ImageView rightImg1, rightImg2;

	private TextView backBtn;
	private TextView sendBtn;

	/**
	 * Current option, 0 to 3. It is read by the back, send and key handlers and by
	 * onActivityResult when the result code is 9988.
	 */
	private int indexA = 0;
	
	/**
	 * Tag list containers. Their view tag is the string "open" or "close", and it decides whether
	 * the next dealBfkjBq or dealBgskBq call expands the list or collapses it.
	 */
	private LinearLayout bfkjLinearContent;
	private LinearLayout bgskLinearContent;
	
	/**
	 * Contact ids with brackets and quotes stripped, plus the matching names. Both are emptied by
	 * doAllNoSel and by a new tag being created from the picker.
	 */
	private String skykIdsStr = "";
	private String skykNamesStr = "";
	/**
	 * Last NoticeList returned by SkykSelPeopleActivity, read from the "tid" extra.
	 */
	private NoticeList targetNotice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skyk);

		backBtn = (TextView) findViewById(R.id.backBtn);
		rightImg1 = (ImageView) findViewById(R.id.rightImg1);
		rightImg2 = (ImageView) findViewById(R.id.rightImg2);

		// For options 2 and 3 only the saved tag flags are checked, not the contact strings. If no
		// tag row is selected, a confirmation dialog appears, and confirming returns option 0 with
		// empty ids and names.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (indexA == 2 || indexA == 3) {
					List<WorkGroupBiaoQianPojo> da = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid=?",
							MyApp.getInstance().getAccount().getUserid())
					.execute();
					List<WorkGroupBiaoQianPojo> da2 = new ArrayList<WorkGroupBiaoQianPojo>();
					for (int i = 0; i < da.size(); i++) {
						if (da.get(i).isSelected()) {
							da2.add(da.get(i));
						}
					}
					if (da2.size() < 1) {
						new TwDialogBuilder(SkykActivity.this)
						.setTitle(R.string.attention)
						.setMessage("目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
						.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								
								Intent intent = new Intent();
								intent.putExtra("index", 0);
								intent.putExtra("skykIdsStr", "");
								intent.putExtra("skykNamesStr", "");
								// Same result code the send button uses, so the caller gets one
								// format from either path.
								setResult(2008, intent);
								finish();

								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								
							}
						})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface, int i) {
										
									}
								}).create()
								.show();
						
						// The activity stays open while the dialog is shown. Cancel does nothing,
						// so the user can keep editing.
						return;
					}
				} 
				// Finishing without setResult gives the caller the platform default,
				// RESULT_CANCELED with no data.
				finish();
			}
		});

		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Options 2 and 3 need at least one selected tag or a non-empty contact selection.
				// For example, zero selected tags and skykIdsStr "" shows the toast and the
				// activity stays open.
				if (indexA == 2 || indexA == 3) {
					List<WorkGroupBiaoQianPojo> da = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid=?",
							MyApp.getInstance().getAccount().getUserid())
					.execute();
					List<WorkGroupBiaoQianPojo> da2 = new ArrayList<WorkGroupBiaoQianPojo>();
					for (int i = 0; i < da.size(); i++) {
						if (da.get(i).isSelected()) {
							da2.add(da.get(i));
						}
					}
					
					if (da2.size() < 1) {
						if (skykIdsStr.length() < 1) {
							ToastUtil.showMessage(getApplicationContext(), "至少选择一个标签");
							return;
						}
					}
				} 
				// Selected tags are not put in the intent; their choice stays only in the database
				// isSelected flags.
				Intent intent = new Intent();
				intent.putExtra("index", indexA);
				intent.putExtra("skykIdsStr", skykIdsStr);
				intent.putExtra("skykNamesStr", skykNamesStr);
				setResult(2008, intent);
				finish();

				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				
			}
		});
		
		// These are set before initViews, which may keep them or clear them depending on the
		// "indexB" extra.
		skykIdsStr = getIntent().getStringExtra("skykIdsStr");
		skykNamesStr = getIntent().getStringExtra("skykNamesStr");
		initViews();
	}

	
	private void initViews() {
		
		gkImg = (ImageView) findViewById(R.id.gkImg);
		smImg = (ImageView) findViewById(R.id.smImg);
		bfkjImg = (ImageView) findViewById(R.id.bfkjImg);
		bgskImg = (ImageView) findViewById(R.id.bgskImg);
		// Sets the check marks from "index" first, but dealIndex(indexB) below overwrites indexA.
		// For example, index=2 with indexB=0 ends with indexA 0 and every selection cleared.
		indexA = getIntent().getIntExtra("index", 0);
		dealIndex(indexA);
		
		gkRela = (RelativeLayout) findViewById(R.id.gkRela);
		smRela = (RelativeLayout) findViewById(R.id.smRela);
		bfkjRela = (RelativeLayout) findViewById(R.id.bfkjRela);
		bgskRela = (RelativeLayout) findViewById(R.id.bgskRela);
		
		gkRela.setOnClickListener(this);
		smRela.setOnClickListener(this);
		bfkjRela.setOnClickListener(this);
		bgskRela.setOnClickListener(this);
		
		bfkjLinearContent = (LinearLayout) findViewById(R.id.bfkjLinearContent);
		// Both lists start as "close" so the first deal call after this opens them.
		bfkjLinearContent.setTag("close");
		bgskLinearContent = (LinearLayout) findViewById(R.id.bgskLinearContent);
		bgskLinearContent.setTag("close");
		
		
		// A missing "indexB" defaults to 0. For 0 or 1, all tag flags and contact strings are
		// cleared; for any other value, the passed strings are kept.
		int indexB = getIntent().getIntExtra("indexB", 0);
		if (indexB != 0 && indexB != 1) {
			skykIdsStr = getIntent().getStringExtra("skykIdsStr");
			skykNamesStr = getIntent().getStringExtra("skykNamesStr");
		} 
		//假如标签有东西就不清除
		else {
			doAllNoSel();
		}
				
		
		dealIndex(indexB);
		
		// The list was just tagged "close", so this call expands and fills it.
		if(indexB == 2){
			dealBfkjBq();
		}
		
		if(indexB == 3){
			dealBgskBq();
		}
		
	}
	
	
	/**
	 * Stores the index and shows only its check mark. Index 0 also resets both arrows. Any value
	 * outside 0 to 3 only updates indexA and leaves the images as they are.
	 */
	private void dealIndex(int index){
		indexA = index;
		if (index == 0) {
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
			gkImg.setVisibility(View.VISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.VISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.VISIBLE);
			bgskImg.setVisibility(View.INVISIBLE);
		} else if (index == 3) {
			gkImg.setVisibility(View.INVISIBLE);
			smImg.setVisibility(View.INVISIBLE);
			bfkjImg.setVisibility(View.INVISIBLE);
			bgskImg.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Choosing option 0 or 1 collapses and empties both lists and wipes every tag flag and the
		// contact strings.
		case R.id.gkRela:
			bfkjLinearContent.setTag("close");
			bgskLinearContent.setTag("close");
			bfkjLinearContent.removeAllViews();
			bgskLinearContent.removeAllViews();
			doAllNoSel();
			dealIndex(0);
			break;
		case R.id.smRela:
			bfkjLinearContent.setTag("close");
			bgskLinearContent.setTag("close");
			bfkjLinearContent.removeAllViews();
			bgskLinearContent.removeAllViews();
			doAllNoSel();
			dealIndex(1);
			break;
		case R.id.bfkjRela:
			// Only one list is open at a time, so the option 3 list is emptied and tagged closed.
			bgskLinearContent.removeAllViews();
			bgskLinearContent.setTag("close");
			List<WorkGroupBiaoQianPojo> datas = new Select()
			.from(WorkGroupBiaoQianPojo.class)
			.where("pid=?",
					MyApp.getInstance().getAccount().getUserid())
			.execute();
			// && binds tighter than ||, so this reads as (the user has tag rows) OR (both contact
			// strings are non-empty). With neither, the picker opens directly.
			if (datas != null && datas.size() > 0
					|| skykIdsStr.length() > 0 && skykNamesStr.length() > 0) {
				// indexA still holds the previous option here because dealIndex(2) runs
				// afterwards. Switching in from another option clears old selections, while
				// tapping again on option 2 keeps them and, since the list is open, collapses it.
				if (indexA != 2) {
					doAllNoSel();
				}
				dealBfkjBq();
			} else {
				Intent intent = new Intent(this, SkykSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", "zxcxzczxcz");
				// Request code 990 makes onActivityResult rebuild the option 2 list; other request
				// codes rebuild the option 3 list.
				startActivityForResult(intent,990);
			}
			dealIndex(2);
			break;
		case R.id.bgskRela:
			bfkjLinearContent.removeAllViews();
			// Mirrors the option 2 branch above for option 3, using request code 190.
			bfkjLinearContent.setTag("close");
			List<WorkGroupBiaoQianPojo> datas2 = new Select()
			.from(WorkGroupBiaoQianPojo.class)
			.where("pid=?",
					MyApp.getInstance().getAccount().getUserid())
			.execute();
			if (datas2 != null && datas2.size() > 0
					|| skykIdsStr.length() > 0 && skykNamesStr.length() > 0) {
				if (indexA != 3) {
					doAllNoSel();
				}
				dealBgskBq();
			} else {
				Intent intent = new Intent(this, SkykSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", "zxcxzczxcz");
				startActivityForResult(intent,190);
			}
			dealIndex(3);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Clears both kinds of selection: the database flags and the contact strings.
	 */
	private void doAllNoSel() {
		doDbNoSel();
		skykIdsStr = "";
		skykNamesStr = "";
	}

	/**
	 * Saves each row one by one, so every row of the current user ends with isSelected false.
	 */
	private void doDbNoSel() {
		List<WorkGroupBiaoQianPojo> datas = new Select()
		.from(WorkGroupBiaoQianPojo.class)
		.where("pid=?",
				MyApp.getInstance().getAccount().getUserid())
		.execute();
		if (datas != null && datas.size() > 0) {
			for (int i = 0; i < datas.size(); i++) {
				WorkGroupBiaoQianPojo ww = datas.get(i);
				ww.setIsSelected(false);
				ww.save();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With result code 9996, the picker returned a NoticeList. If "hasBq" is true, its people
		// become a new selected tag and the contact strings are cleared. Otherwise they are kept
		// as a plain contact selection.
		if (resultCode == 9996) {
			boolean hasBq = data.getBooleanExtra("hasBq", false);
			String bqName = data.getStringExtra("biaoqian");

			targetNotice = (NoticeList) data.getSerializableExtra("tid");
			
			if (targetNotice != null) {
				// Strips brackets and double quotes from the id list, so ["a","b"] becomes a,b.
				String tmpSkykIdsStr = targetNotice.getTids().replace("[", "")
						.replace("]", "").replaceAll("\"", "");

				if (hasBq) {
					WorkGroupBiaoQianPojo bqPojo = new WorkGroupBiaoQianPojo();
					bqPojo.setPids(tmpSkykIdsStr);
					bqPojo.setPnames(targetNotice.getPersonNames());
					bqPojo.setPid(MyApp.getInstance().getAccount().getUserid());
					// The current time in milliseconds, as a string, becomes the cid that the row
					// click, long-press and edit handlers use to look the tag up.
					bqPojo.setCid(System.currentTimeMillis() + "");
					bqPojo.setName(bqName);
					bqPojo.setIsSelected(true);
					bqPojo.save();
					
					skykIdsStr = "";
					skykNamesStr = "";
					
				} else {
					skykIdsStr = targetNotice.getTids().replace("[", "")
					.replace("]", "").replaceAll("\"", "");
					skykNamesStr = targetNotice.getPersonNames();
					if (skykIdsStr.length() > 0 && skykNamesStr.length() > 0) {
					}
				}
				
				// Forcing "close" makes the next deal call rebuild the list open instead of
				// collapsing it.
				bfkjLinearContent.setTag("close");
				bgskLinearContent.setTag("close");
				// Every request code other than 990 rebuilds the option 3 list, including 190 and
				// the edit request 9.
				if (requestCode == 990) {
					dealBfkjBq();
				} else {
					dealBgskBq();
				}
			}
		} else if (resultCode == 9988) {
			if (indexA == 2) {
				bfkjLinearContent.setTag("close");
				dealBfkjBq();
			}
			if (indexA == 3) {
				bgskLinearContent.setTag("close");
				dealBgskBq();
			}
		}
	} 
	
	@SuppressLint("NewApi")
	private void dealBfkjBq() {

		// Clearing first means the collapse path leaves the container empty, and the expand path
		// never duplicates rows.
		bfkjLinearContent.removeAllViews();

		if(bfkjLinearContent.getTag().equals("close")){
			rightImg1.setImageResource(R.drawable.noticegoup);
			rightImg2.setImageResource(R.drawable.noticegodown);
			bfkjLinearContent.setTag("open");
			
			final List<WorkGroupBiaoQianPojo> datas = new Select()
			.from(WorkGroupBiaoQianPojo.class)
			.where("pid = ?",
					MyApp.getInstance().getAccount().getUserid())
					.execute();
			// Each row's view tag holds the tag's cid. The handlers look the row up again by cid
			// instead of using the captured model, so they act on the current saved state.
			for (int i = 0; i < datas.size(); i++) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.item_skyk_row, null);
				RelativeLayout gkRela = (RelativeLayout) itemView
						.findViewById(R.id.gkRela);
				ImageView editImg = (ImageView) itemView
						.findViewById(R.id.editImg);
				ImageView bqImg = (ImageView) itemView.findViewById(R.id.bqImg);
				TextView titleText = (TextView) itemView
						.findViewById(R.id.title);
				TextView subTitleText = (TextView) itemView
						.findViewById(R.id.subtitle);
				WorkGroupBiaoQianPojo model = datas.get(i);
				if (model.isSelected()) {
					bqImg.setImageResource(R.drawable.imcheckseled);
				} else {
					bqImg.setImageResource(R.drawable.btn_im_uncheck);
				}
				titleText.setText(model.getName());
				subTitleText.setText(model.getPnames());
				
				bfkjLinearContent.addView(itemView);
				
				gkRela.setTag(model.getCid());
				
				// Long press asks before deleting. After deleting, the list is forced to "close"
				// and rebuilt open without the removed row.
				gkRela.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View view) {
						new TwDialogBuilder(SkykActivity.this)
						.setTitle(R.string.attention)
						.setMessage("是否删除此标签?")
						.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								WorkGroupBiaoQianPojo m = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?",
										view.getTag()).executeSingle();
								m.delete();
								
								bfkjLinearContent.setTag("close");
								rightImg1.setImageResource(R.drawable.noticegodown);
								rightImg2.setImageResource(R.drawable.noticegodown);
								
								dealBfkjBq();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
						
						return true;
					}
				});
				// Toggles the flag and saves it at once. Several tags can be selected together,
				// and this list uses the imcheckseled image.
				gkRela.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						WorkGroupBiaoQianPojo m = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?",
										view.getTag()).executeSingle();
						ImageView bqImg = (ImageView) view
								.findViewById(R.id.bqImg);
						if (m.isSelected()) {
							m.setIsSelected(false);
							bqImg.setImageResource(R.drawable.btn_im_uncheck);
						} else {
							m.setIsSelected(true);
							bqImg.setImageResource(R.drawable.imcheckseled);
						}
						m.save();
					}
				});
				editImg.setTag(model.getCid());
				// Opens the editor with request code 9, passing the cid and the current name. Its
				// result only triggers a rebuild when it is 9996 or 9988.
				editImg.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View view) {
						try {
							WorkGroupBiaoQianPojo model = new Select()
							.from(WorkGroupBiaoQianPojo.class)
							.where("cid = ?", (String) view.getTag())
							.executeSingle();
							Intent intent = new Intent(SkykActivity.this,
									EditBiaoQianActivity2.class);
							intent.putExtra("id", (String) view.getTag());
							intent.putExtra("model", "notice");
							intent.putExtra("modelname", model.getName());
							startActivityForResult(intent, 9);
						} catch (Exception e) {
							// A failed lookup or launch shows a toast instead of opening the
							// editor.
							ToastUtil.showMessage(SkykActivity.this, "编辑失败");
							e.printStackTrace();
						}
					}
				});
			}
			
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_skyk_txl_row, null);
			TextView titleText = (TextView) itemView
					.findViewById(R.id.title);
			TextView subTitleText = (TextView) itemView
					.findViewById(R.id.subtitle);
			// The contacts row shows the picked names as a subtitle and hides the subtitle when
			// there are none.
			if (!TextUtils.isEmpty(skykNamesStr)) {
				titleText.setText("从通讯录选择");
				subTitleText.setVisibility(View.VISIBLE);
				subTitleText.setText(skykNamesStr);
				
			} else {
				titleText.setText("从通讯录选择");
				subTitleText.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SkykActivity.this,
							SkykSelPeopleActivity.class);
					intent.putExtra("model", "notice");
					// Passes the current ids as "mmids". Request code 990 brings the picker's
					// result back into this list.
					intent.putExtra("mmids", skykIdsStr);
					startActivityForResult(intent, 990);
				}
			});
			bfkjLinearContent.addView(itemView);
		} else {
			// Already open, so the list stays emptied and both arrows point down.
			bfkjLinearContent.setTag("close");
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
		}	
	}
	
	/**
	 * Same toggle as dealBfkjBq but for option 3. It uses the imcheckseledred image, rightImg2 as
	 * its open arrow and request code 190, and its edit launch sends no "modelname".
	 */
	private void dealBgskBq() {
		bgskLinearContent.removeAllViews();
		
		if(bgskLinearContent.getTag().equals("close")){
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegoup);
			bgskLinearContent.setTag("open");
			
			final List<WorkGroupBiaoQianPojo> datas = new Select()
			.from(WorkGroupBiaoQianPojo.class)
			.where("pid = ?",
					MyApp.getInstance().getAccount().getUserid())
					.execute();
			for (int i = 0; i < datas.size(); i++) {
				View itemView = LayoutInflater.from(this).inflate(
						R.layout.item_skyk_row, null);
				ImageView bqImg = (ImageView) itemView.findViewById(R.id.bqImg);
				RelativeLayout gkRela = (RelativeLayout) itemView
						.findViewById(R.id.gkRela);
				ImageView editImg = (ImageView) itemView
						.findViewById(R.id.editImg);
				TextView titleText = (TextView) itemView
						.findViewById(R.id.title);
				TextView subTitleText = (TextView) itemView
						.findViewById(R.id.subtitle);
				WorkGroupBiaoQianPojo model = datas.get(i);
				if (model.isSelected()) {
					bqImg.setImageResource(R.drawable.imcheckseledred);
				} else {
					bqImg.setImageResource(R.drawable.btn_im_uncheck);
				}
				titleText.setText(model.getName());
				subTitleText.setText(model.getPnames());
				
				bgskLinearContent.addView(itemView);
				
				gkRela.setTag(model.getCid());
				
				gkRela.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						new TwDialogBuilder(SkykActivity.this)
						.setTitle(R.string.attention)
						.setMessage("是否删除此标签?")
						.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								WorkGroupBiaoQianPojo m = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?",
										view.getTag()).executeSingle();
								m.delete();
								
								bgskLinearContent.setTag("close");
								rightImg1.setImageResource(R.drawable.noticegodown);
								rightImg2.setImageResource(R.drawable.noticegodown);
								
								dealBgskBq();
								
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
						return true;
					}
				});
				
				gkRela.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						WorkGroupBiaoQianPojo m = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid=?",view.getTag()).executeSingle();
						ImageView bqImg = (ImageView) view
								.findViewById(R.id.bqImg);
						
						if (m.isSelected()) {
							m.setIsSelected(false);
							bqImg.setImageResource(R.drawable.btn_im_uncheck);
						} else {
							m.setIsSelected(true);
							bqImg.setImageResource(R.drawable.imcheckseledred);
						}
						m.save();
					}
				});
				editImg.setTag(model.getCid());
				editImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(SkykActivity.this,
								EditBiaoQianActivity2.class);
						intent.putExtra("id", (String) view.getTag());
						intent.putExtra("model", "notice");
						startActivityForResult(intent, 9);
						
					}
				});
					
			}
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.item_skyk_txl_row, null);
			TextView titleText = (TextView) itemView
					.findViewById(R.id.title);
			TextView subTitleText = (TextView) itemView
					.findViewById(R.id.subtitle);
			
			if (!TextUtils.isEmpty(skykNamesStr)) {
				titleText.setText("从通讯录选择");
				subTitleText.setVisibility(View.VISIBLE);
				subTitleText.setText(skykNamesStr);
				
			} else {
				titleText.setText("从通讯录选择");
				subTitleText.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SkykActivity.this,
							SkykSelPeopleActivity.class);
					intent.putExtra("model", "notice");
					intent.putExtra("mmids", skykIdsStr);
					
					startActivityForResult(intent,190);
				}
			});
			bgskLinearContent.addView(itemView);
		} else {
			// Already open, so the list stays emptied and both arrows point down.
			bgskLinearContent.setTag("close");
			rightImg1.setImageResource(R.drawable.noticegodown);
			rightImg2.setImageResource(R.drawable.noticegodown);
		}
		
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The hardware back key gets the same check as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (indexA == 2 || indexA == 3) {
				
				
				List<WorkGroupBiaoQianPojo> da = new Select()
				.from(WorkGroupBiaoQianPojo.class)
				.where("pid=?",
						MyApp.getInstance().getAccount().getUserid())
				.execute();
				List<WorkGroupBiaoQianPojo> da2 = new ArrayList<WorkGroupBiaoQianPojo>();
				for (int i = 0; i < da.size(); i++) {
					if (da.get(i).isSelected()) {
						da2.add(da.get(i));
					}
				}
				
				if (da2.size() < 1) {
					new TwDialogBuilder(SkykActivity.this)
					.setTitle(R.string.attention)
					.setMessage("目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
					.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							
							Intent intent = new Intent();
							intent.putExtra("index", 0);
							intent.putExtra("skykIdsStr", "");
							intent.putExtra("skykNamesStr", "");
							setResult(2008, intent);
							finish();
							
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									
								}
							}).create()
							.show();
					
					// Returning true consumes the key so the activity stays open while the dialog
					// is shown. Every other case falls through to the default back handling, which
					// finishes without a result.
					return true;
				}
			} 
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
