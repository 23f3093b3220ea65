/*
 * Shows how much traffic this app has used on Wi-Fi and on mobile data since the last reset, kept
 * in the "traffic" SharedPreferences file. Each visit takes the app's cumulative byte count from
 * TrafficStats for its uid, credits it to whichever network is active now, and stores the
 * difference from that network's baseline. Resetting makes the current totals the new baselines,
 * stamps the time and zeros both shown values.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    private SharedPreferences traffic;
    private TextView traffic_wifinum;
    private TextView traffic_4gnum;
    private LinearLayout traffic_clear;
    private TextView traffic_cleartime;
    String title;
    /**
     * Totals used as the new baselines when the user resets; only the active network's value is
     * fresh, and the other is its stored baseline.
     */
    private Long allwifi_num;
    private Long allmobile_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_layout);
        traffic = getSharedPreferences("traffic", MODE_PRIVATE);
        title = getString(R.string.lltj);
        initView();

    }

    public void initView() {
        traffic_wifinum = (TextView) findViewById(R.id.traffic_wifinum);
        traffic_4gnum = (TextView) findViewById(R.id.traffic_4gnum);
        traffic_clear = (LinearLayout) findViewById(R.id.traffic_clear);
        traffic_cleartime = (TextView) findViewById(R.id.traffic_cleartime);

        traffic_clear.setOnClickListener(this);
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);

            SharedPreferences.Editor edit = traffic.edit();

            // The full sent-plus-received count for this uid is credited to the network that is
            // active when the screen opens.
            if (NetworkUtil.isWIFIOn(this)) {
                long wifi_before;
                long mobile_before;
                long txBytes = TrafficStats.getUidTxBytes(appInfo.uid);
                long rxBytes = TrafficStats.getUidRxBytes(appInfo.uid);
                allwifi_num = txBytes + rxBytes;
                wifi_before = traffic.getLong("wifi", 0);
                mobile_before = traffic.getLong("mobile", 0);
                allmobile_num = mobile_before;
                // The stored usage is the current total minus the baseline from the last reset;
                // for example, 5,000,000 bytes now against a 3,000,000 baseline stores 2,000,000.
                edit.putLong("wifi_real", allwifi_num - wifi_before);
                edit.commit();
            } else {
                long wifi_before;
                long mobile_before;
                long txBytes = TrafficStats.getUidTxBytes(appInfo.uid);
                long rxBytes = TrafficStats.getUidRxBytes(appInfo.uid);
                // The mobile branch mirrors the Wi-Fi branch: mobile gets the fresh total and
                // Wi-Fi keeps its stored baseline.
                allmobile_num = txBytes + rxBytes;
                wifi_before = traffic.getLong("wifi", 0);
                mobile_before = traffic.getLong("mobile", 0);
                allwifi_num = wifi_before;
                edit.putLong("mobile_real", allmobile_num - mobile_before);
                edit.commit();
            }
            // Both values are read back from the preferences, so the network that is not active
            // shows the amount stored on an earlier visit.
            String cleartime = traffic.getString("time", "");
            long wifi_real = traffic.getLong("wifi_real", 0);
            long mobile_real = traffic.getLong("mobile_real", 0);
            traffic_wifinum.setText(FileSizeUtil.FormetFileSize(wifi_real));
            traffic_4gnum.setText(FileSizeUtil.FormetFileSize(mobile_real));
            traffic_cleartime.setText(getString(R.string.traffic_time) + cleartime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public BarItem getLeft() {
        BarItem bar = new BarItem();
        bar.drawable = cn.com.quarelor.word.R.drawable.back;
        return bar;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.traffic_clear:
                new TwDialogBuilder(this)
                        .setTitle(R.string.attention)
                        .setMessage(getString(R.string.traffic_dialog))
                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                SimpleDateFormat    sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String  date    =    sDateFormat.format(new    Date());
                                // The totals read in initView become the new baselines, so later
                                // visits count from this point.
                                saveToTrafficSharedpreference(allwifi_num, allmobile_num, date);
                                traffic_wifinum.setText("0B");
                                traffic_4gnum.setText("0B");
                                traffic_cleartime.setText(getString(R.string.traffic_time)+date);

                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
        }
    }

    /**
     * Writes the baselines and the reset time, and zeros both stored usage values in a single
     * commit.
     */
    public void saveToTrafficSharedpreference(Long wifi, Long mobile, String time) {
        SharedPreferences.Editor putwifi = traffic.edit();
        putwifi.putLong("wifi", wifi);
        putwifi.putLong("mobile", mobile);
        putwifi.putString("time", time);
        putwifi.putLong("wifi_real", 0);
        putwifi.putLong("mobile_real", 0);
        putwifi.commit();
    }
}
