/*
 * Reacts to call broadcasts. For an outgoing call, it sends "trueim_call_msg" after 2 seconds. For
 * phone state changes it acts only when the "anser" preference is true. On ringing, it broadcasts
 * the same message and shows a custom toast with the caller's name, shown again every 3 seconds.
 * The idle state, and any state other than ringing or off-hook, cancels the toast and timer. The
 * timer and toast are static, so the receiver instances created for separate broadcasts all share
 * them.
 */
package cn.com.quarelor.ldbook.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拨号监听
 */
public class InCallReceiver extends BroadcastReceiver {
    /**
     * Static so that the instance handling the idle broadcast can cancel what the ringing instance
     * started; null means no toast is active.
     */
    private static Timer timer = null;
    private static Toast toast = null;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // The handler uses the looper of the thread running onReceive, so the delayed
            // broadcast is posted back to that thread after 2000 ms.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(new Intent("trueim_call_msg"));
                }
            };
            handler.postDelayed(runnable, 2000);
        } else {
            SharedPreferences share = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            // Defaults to false, so the caller-name toast stays off until the preference is set.
            boolean anserOk = share.getBoolean("anser", false);
            if (anserOk) {
                Bundle bundle;
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                bundle = intent.getExtras();
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                    context.sendBroadcast(new Intent("trueim_call_msg"));
                    // The null timer check stops a second toast and timer if RINGING is delivered
                    // again, and a missing incoming number skips the toast entirely.
                    if (timer == null && bundle.getString("incoming_number") != null) {
                        timer = new Timer();
                        String inputPhoneNumber = bundle.getString("incoming_number");
                        View v = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
                        TextView textV = (TextView) v.findViewById(android.support.v4.R.id.text);
                        textV.setText(getName(inputPhoneNumber, context));
                        toast = new Toast(context);//这里的toast是定义的一个变量
                        toast.setDuration(Toast.LENGTH_LONG);//设置显示时间
                        toast.setView(v);
                        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 10);//设置显示位置
                        toast.show();
                        // A LENGTH_LONG toast disappears on its own, so the timer calls show again
                        // immediately and then every 3000 ms. This keeps it on screen while the
                        // phone rings and through the off-hook state, which does nothing.
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                toast.show();
                            }
                        }, 0, 3000);
                    }

                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    dismiss();

                } else {
                    dismiss();
                }
            }
        }
    }

    /**
     * Cancels and nulls both the toast and the timer, so the next ringing state can create new
     * ones; any exception is ignored.
     */
    private void dismiss() {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * First looks up a contact whose number matches the number with or without "+86". If none is
     * found, it searches the local EmployeePojo table within the account's cid against four mobile
     * columns. If that also fails, it returns the number itself. For example "+86123" becomes
     * "123", and the query matches either "123" or "+86123".
     */
    String getName(String phoneNumber, Context context) {
        String name;
        // replace removes every occurrence of "+86", not only a leading one.
        phoneNumber = phoneNumber.replace("+86", "");
        ContentResolver cr = context.getContentResolver();
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,},
                ContactsContract.CommonDataKinds.Phone.NUMBER + "=? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                new String[]{phoneNumber, "+86" + phoneNumber}, null);
        if (pCur.moveToFirst()) {
            name = pCur.getString(0);
        } else {
            String where = "cid = ? and (mobile1=? or mobile2=? or s_mobile1=? or s_mobile2=?) ";
            EmployeePojo mContact = new Select().from(EmployeePojo.class).where(where, MyApp.getInstance().getAccount().getCid(), phoneNumber, phoneNumber, phoneNumber, phoneNumber).executeSingle();
            if (mContact != null) {
                name = mContact.getName();
            } else {
                name = phoneNumber;
            }
        }
        // The cursor is closed after both branches, including when the name came from the
        // EmployeePojo lookup.
        pCur.close();
        return name;
    }
}
