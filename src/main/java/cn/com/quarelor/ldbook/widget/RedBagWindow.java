/*
 * Builds and at once shows a full-screen, focusable popup announcing a red packet from a user. The
 * constructor sizes the card and looks up the sender in the local PersonPojo table by user id plus
 * the current account's cid and vid. It fills in avatar and name, then wires one of two buttons
 * depending on type. That button runs the caller's listener and then closes the popup, and the
 * close view also closes it. The context must be an Activity, since its decor view anchors the
 * window.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

public class RedBagWindow {

	private PopupWindow popupWindow;
	
	private View popupWindowView;
	
	ImageView bUtton;
	
	public RedBagWindow(Context context,String szPacketText,String userId,int type,final View.OnClickListener click) {
		popupWindowView = LayoutInflater.from(context).inflate(R.layout.redbag_window, null);
		popupWindowView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		FrameLayout frameLayout=(FrameLayout)popupWindowView.findViewById(cn.com.quarelor.oa.R.id.frame2);
		
		frameLayout.setBackgroundResource(R.drawable.bg_redbag);
		// The card takes 70% of screen height and 85% of width, 1344 by 918 on a 1920 by 1080
		// screen. The same centred params go to both the main layout and the frame.
		int height=(int) (Utils.getScreenHeight(context) * 0.7);
		int width=(int) (Utils.getScreenWidth(context) * 0.85);
		LinearLayout mainLayout=(LinearLayout)popupWindowView.findViewById(R.id.main);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, height);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.setLayoutParams(params2);
		frameLayout.setLayoutParams(params2);
		bUtton = (ImageView) popupWindowView.findViewById(R.id.button1);
		bUtton.setBackgroundResource(R.drawable.redbg_chb);
		// Type 0 uses button1 and shows szPacketText. It hides button2 and sml, and falls back to
		// a default avatar when the icon is empty.
		if (type == 0) {
			popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE);
			PersonPojo pojo =  new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?",
					userId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
			
			// A sender missing from the local table leaves avatar and name as inflated.
			if (pojo != null) {
				ImageView imageView=(ImageView) popupWindowView.findViewById(R.id.img);
				if(TextUtils.isEmpty(pojo.getIcon())){
					AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, imageView);
				}else {
					AvatarUtil.displayAvatar(pojo.getIcon(), imageView);
				}

				TextView tv=(TextView) popupWindowView.findViewById(R.id.name);
				tv.setText(pojo.getName());
			}
			
			bUtton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs before dismissal and receives the tapped view.
					click.onClick(v);
					dismiss();
				}
			});
			((TextView) popupWindowView.findViewById(R.id.gxfc)).setText(szPacketText);
			popupWindowView.findViewById(R.id.sml).setVisibility(View.GONE);
		} else {
			popupWindowView.findViewById(R.id.gxfc).setVisibility(View.GONE);
			popupWindowView.findViewById(R.id.gnflyghb).setVisibility(View.GONE);
			bUtton.setVisibility(View.GONE);
			popupWindowView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click.onClick(v);
					dismiss();
				}
			});
			PersonPojo pojo =  new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?",
					userId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
			
			if (pojo != null) {
				ImageView imageView=(ImageView) popupWindowView.findViewById(R.id.img);
				if(!TextUtils.isEmpty(pojo.getIcon())){
					AvatarUtil.displayAvatar(pojo.getIcon(), imageView);
				}
				
				TextView tv=(TextView) popupWindowView.findViewById(R.id.name);
				tv.setText(pojo.getName());
			}
			
		}
		// Both dimensions match the parent and focusable is true, so the popup covers the screen
		// and takes key input.
		popupWindow = new PopupWindow(
				popupWindowView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,
				true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		// The activity's decor view serves only as the anchor for the window token.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
}
