/*
 * Shows an incoming-call screen as a full-window overlay through WindowManager and starts
 * MediaPlayService playback as soon as it is constructed. The caller's name and avatar come from
 * the PersonPojo row whose pid equals the model's requestID within the current account. A click
 * pauses playback, removes the overlay and opens the call screen by implicit intent with the model
 * attached. removeView fails on a view that is no longer attached, so close should run once per
 * instance.
 */
package cn.com.quarelor.ldbook.p2p;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.VideoChatModel;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.BotConnection;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

public class MediaChatManager implements
		android.view.View.OnClickListener {
	private WindowManager mWm;
	private View containerView;
	private Context context;
	private VideoChatModel model;
	private BotConnection clientConnection;
	/**
	 * Action of the implicit intent that onClick uses to open the call screen.
	 */
	public static final String ACTION_CALL_UI = "cn.com.quarelor.ldbook.action.INCALL";

	public MediaChatManager(Context context, VideoChatModel model,
			BotConnection clientConnection) {
		super();
		this.context = context;
		this.model = model;
		this.clientConnection = clientConnection;
		mWm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// The lookup needs MyApp's account to be set. If no row is found, the name falls back to
		// the msperson string and the avatar to R.drawable.image.
		PersonPojo person = new Select()
				.from(PersonPojo.class)
				.where("pid = ? and cid = ? and vid=?",
						model.getRequestID(),
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid())
				.executeSingle();
		String name = "";
		if (person == null) {
			name = MyApp.getContext().getResources().getString(R.string.msperson);
		} else {
			name = person.getName();
		}
		containerView = View.inflate(context, R.layout.video_chat, null);
		containerView.findViewById(R.id.button2).setOnClickListener(
				this);
		TextView tv_name = (TextView) containerView
				.findViewById(R.id.name);
		tv_name.setText(name);
		ImageView iv_img = (ImageView) containerView
				.findViewById(R.id.img);
		// The person's icon string is passed to AvatarUtil as its id; a null or empty icon uses
		// the default drawable.
		if (person != null && !TextUtils.isEmpty(person.getIcon())) {
			String pid = person.getIcon();
			AvatarUtil.displayLoginIcon(pid,
					iv_img);
		} else {
			iv_img.setImageResource(R.drawable.image);
		}

		// A full-screen, translucent TYPE_PHONE window that keeps the screen on and is drawn above
		// other apps; adding it needs the system alert window permission.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mParams.format = PixelFormat.TRANSLUCENT;
		mWm.addView(containerView, mParams);
		// Playback starts only after the overlay is shown and is paused by the first click.
		MediaPlayService.getInstance().playMedia();
	}

	public void close() {
		mWm.removeView(containerView);
	}

	@Override
	public void onClick(View v) {
		// Playback is paused and the overlay removed before the id check, so whichever view
		// reaches this listener dismisses the call screen.
		MediaPlayService.getInstance().pauseMedia();
		close();
		if (v.getId() == R.id.button2) {
			Intent i = new Intent(ACTION_CALL_UI);
			// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("notif_data", model);
			// Both buttons send call_type 1002, with the model under notif_data for the call
			// screen to read.
			i.putExtra("call_type", 1002);
			context.startActivity(i);
		} else if (v.getId() == R.id.button1) {
			Intent i = new Intent(ACTION_CALL_UI);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("notif_data", model);
			i.putExtra("call_type", 1002);
			context.startActivity(i);
		}
	}
}
