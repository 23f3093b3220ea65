/*
 * Screen for sending a red packet to a group chat, with amounts handled in cents. On creation it
 * asks the push channel for the group's member count and blocks with a loading dialog for up to 30
 * seconds. One broadcast receiver takes two kinds of reply. A member-count reply sets memberCount.
 * A reply with a true flag reports a sent packet and closes the screen. The input watchers keep
 * the commit button disabled until both count and amount are filled in. The commit checks the
 * input against the stored balance and the member count before sending the request.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RedBagSendActivity extends Activity implements View.OnClickListener {
	/**
	 * Built once when the class loads, from the application context's strings. The single %s is
	 * filled with the member count in showGroupCount.
	 */
	private static final String GROUP_COUNT = MyApp.getContext()
			.getResources().getString(R.string.bqg) + "%s"
			+ MyApp.getContext().getResources().getString(R.string.person);
	private static final String MY_PACKET = MyApp.getContext().getResources().getString(R.string.dqlqye) + " : ";
	@Bind(R.id.btnBack)
	ImageView btnBack;
	@Bind(R.id.rgCountEdit)
	EditText rgCountEdit;
	@Bind(R.id.rgAmountEdit)
	EditText rgAmountEdit;
	@Bind(R.id.msgEdit)
	EditText msgEdit;
	@Bind(R.id.textTitle)
	TextView textTitle;
	@Bind(R.id.btn_commit)
	Button btnCommit;
	@Bind(R.id.button1)
	TextView amountTV;
	@Bind(R.id.button2)
	TextView groupTV;
	@Bind(R.id.text)
	TextView myPacketTV;

	private Dialog loadDialog;
	private int memberCount;
	private Handler handler;
	private TalkerRow row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.redbag_send);

		// The receiver is registered before the member-info request goes out, so a fast reply is
		// still caught. From API 33 it is registered as not exported.
		IntentFilter filter = new IntentFilter(
				"cn.com.quarelor.ldbook.send_red_bag_action");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(commitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commitReceiver, filter);
		}

		// Must run before initData, which uses the bound views.
		ButterKnife.bind(this);

		Intent intent = getIntent();
		// The group row; its pid and name identify the group in both requests, so the extra must
		// be present.
		row = (TalkerRow) intent.getSerializableExtra("user");

		showDialog();

		byte[] request = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance()
				.getAccount().getUserid(), row.getPid());
		PushSDK.getInstance().sendData(this, request);

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(commitReceiver);
	}

	private void showPacket()
	{
		// The stored balance is in cents. For example, 1234 shows as 12.34 and 1200 shows as 12,
		// because "#.##" drops trailing zeros.
		float mMoney =  ((float)myPacket()) / 100;
		DecimalFormat df = new DecimalFormat("#.##");
		SpannableString sp = new SpannableString(MY_PACKET + df.format(mMoney) + "元");
		// Only the number and the currency sign after the fixed prefix are coloured.
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dialog_title)), 
				MY_PACKET.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		myPacketTV.setText(sp);
	}

	private void showGroupCount(int groupCount) {
		groupTV.setText(String.format(GROUP_COUNT, groupCount));
	}

	private void initData() {
		showPacket();

		btnBack.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		rgCountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an entry of exactly "0" is cleared, so the count cannot start with zero;
				// "05" is kept.
				if (s.toString().equals("0")) {
					rgCountEdit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				changeEnable();
			}
		});
		msgEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most 20 characters. Setting the text fires this watcher again, but the
				// trimmed text passes the check, so the loop stops there.
				String str = msgEdit.getText().toString();
				if (str.length() > 20) {
					msgEdit.setText(str.substring(0, 20));
					msgEdit.setSelection(msgEdit.getText().toString().length());
				}
			}
		});
		rgAmountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = rgAmountEdit.getText().toString();

				if (!TextUtils.isEmpty(str)) {
					int index = str.indexOf(".");
					// Cuts input to two decimals. For example, "1.234" has the dot at 1 and length
					// 5, so 5-1=4>3 and it becomes "1.23".
					if (index != -1 && (str.length() - index) > 3) {
						rgAmountEdit.setText(str.substring(0, index + 3));
						rgAmountEdit.setSelection(rgAmountEdit.getText()
								.toString().length());
					}
					// The preview shows decimal input as typed, so "1.5" shows as ￥1.5. Whole
					// numbers get ".00" added.
					if (rgAmountEdit.getText().toString().contains(".")) {
						amountTV.setText("￥"
								+ rgAmountEdit.getText().toString());
					} else {
						amountTV.setText("￥"
								+ rgAmountEdit.getText().toString() + ".00");
					}
				} else {
					amountTV.setText("￥0.00");
				}

				changeEnable();
			}
		});
	}

	private void changeEnable() {
		if (!TextUtils.isEmpty(rgAmountEdit.getText().toString())
				&& !TextUtils.isEmpty(rgCountEdit.getText().toString())) {
			btnCommit.setEnabled(true);
		} else {
			btnCommit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_commit:
			toCommit();
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		loadDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage(R.string.request_server).setRotate()
				.setCancelable(false).create();
		loadDialog.show();
		handler.postDelayed(timeOut, 30 * 1000);
	}

	private void toCommit() {
		if (!TextUtils.isEmpty(rgCountEdit.getText().toString())) {
			// Checked as a double first, so a count too large for an int gets a message instead of
			// a parseInt failure.
			if (Double.valueOf(rgCountEdit.getText().toString()) > Integer.MAX_VALUE) {
				UtilsHelper.showToast(getResources().getString(R.string.hbsetd));
				return;
			}
			int rgCount = Integer.parseInt(rgCountEdit.getText().toString());
			if (rgCount <= 0) {
				UtilsHelper.showToast(getResources().getString(R.string.hbbxdyl));
				return;
			}
			// memberCount stays 0 until the member-count reply arrives, so before then every
			// positive count is rejected here.
			if (rgCount > memberCount) {
				UtilsHelper.showToast(getResources().getString(R.string.hbsbndyqrs));
				return;
			}
			int amount;
			try {
				// Converts the amount in yuan to cents and caps it at Integer.MAX_VALUE. intValue
				// drops any extra fraction, so "12.5" becomes 1250. Empty or malformed text lands
				// in the catch.
				amount = new BigDecimal(rgAmountEdit.getText().toString()).movePointRight(2)
						.min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
			} catch (NumberFormatException e) {
				UtilsHelper.showToast(getResources()
						.getString(R.string.jesrbzq));
				return;
			}
			int totalMoney = myPacket();
			if (amount > totalMoney) {
				UtilsHelper.showToast(getResources().getString(R.string.lqbz));
				return;
			}

			if (amount == 0) {
				UtilsHelper.showToast(getResources()
						.getString(R.string.jesrbzq));
				return;
			}

			// Ten or more packets need a total of at least 100 cents.
			if (rgCount >= 10) {
				if (amount < 100) {
					UtilsHelper.showToast(getResources().getString(R.string.ntxql));
					return;
				}
			}
			// Each packet must get at least 0.01. For example, 5 cents over 6 packets gives about
			// 0.0083, which is rejected.
			if (amount / 100.00 / rgCount < 0.01) {
				UtilsHelper.showToast(getResources().getString(R.string.ntxql));
				return;
			}

			PersonModel account = MyApp.getInstance().getAccount();
			byte[] send_request = SendRequest.SendRedPacket(
					Method.ChatType.Group_Chat, account.getUserid(), row.getPid(),
					row.getName(), account.getName(), amount, rgCount, msgEdit
							.getText().toString());
			// No dialog or timeout is started here; the result comes back only through
			// commitReceiver.
			PushSDK.getInstance().sendData(this, send_request);
		}
	}

	private int myPacket()
	{
		// The balance is read fresh from preferences on each call, so a refreshed value shows up
		// in showPacket after a successful send.
		SharedPreferences shared = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		return shared.getInt("money", 0);
	}

	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			// Clears the field as well as dismissing the dialog, so the receiver will not dismiss
			// it a second time.
			if (loadDialog != null) {
				loadDialog.dismiss();
				loadDialog = null;
			}
			UtilsHelper.showToast(getResources().getString(R.string.qqsb) + "!");
		}
	};
	private BroadcastReceiver commitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (loadDialog != null) {
				loadDialog.dismiss();
				loadDialog = null;
			}
			// Any reply stops the pending timeout, so the failure message is not shown after a
			// response.
			handler.removeCallbacks(timeOut);
			boolean code = intent.getBooleanExtra("flag", false);
			if (code) {
				showPacket();
				finish();
			} else {
				// A reply without the flag is either a member count or, when no count is given
				// (-1), a failed send.
				int count = intent.getIntExtra("count", -1);
				if (count != -1) {
					memberCount = count;
					showGroupCount(count);
				} else {
					UtilsHelper.showToast(getResources().getString(R.string.hbslhjebpp));
				}
			}
		}
	};

}
