/*
 * Shows a step count worked out from raw Pedometer readings and posts each positive count to the
 * step-upload URL. A button opens PedometerMainActivity. The Pedometer callback turns its float
 * reading into an int and passes it to getWalks. getWalks keeps a per-day baseline, the last raw
 * reading and a first-run flag in NameKeyStorage, and returns the steps taken since that baseline.
 * The listener is registered in onCreate and again in onRestart, and it is unregistered in onStop.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.pedometer.tools.Pedometer;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FirstTestActivity extends Activity {

    private Pedometer pedometer;

    TextView tv;

    NameKeyStorage nks = new NameKeyStorage();
    AsyncHttpClient client = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        Button btn = (Button) findViewById(R.id.btn);
        // Despite its id, this TextView is where each counted step total is written.
        tv = (TextView) findViewById(R.id.btn2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(FirstTestActivity.this, PedometerMainActivity.class);
                startActivity(it);
            }
        });
        // Registration begins here, so readings can arrive as soon as the activity is created.
        getSteps();
    }

    private void getSteps() {
        pedometer = new Pedometer(this, new Pedometer.InterfacePedometer() {
            @Override
            public void setStepCount(float Steps) {
                // The cast truncates, so a reading of 1234.9 counts as 1234.
                int walks = (int) Steps;
                final int realSteps = getWalks(walks);
                // getWalks returns 0 on the first run and on a new day, so those readings are
                // neither shown nor uploaded. Every positive result sends its own POST.
                if (realSteps > 0) {
                    tv.setText(realSteps + "");
                    try {
                        RequestParams params = new RequestParams();
                        params.put("user_id", "24079999225037093");
                        params.put("depart_id", "-901598393");
                        params.put("step", realSteps + "");
                        params.put("vid", "31");
                        // The date sent here comes from getNowDateStrMH, while getWalks compares
                        // days using getNowDateStr.
                        params.put("upload_date", nks.getNowDateStrMH());

                        client.post(FirstTestActivity.this,
                                ConstantPedometerURL.STEP_UPLOAD_URL, params,
                                new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                                          Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        try {
                                            // The flag is compared as a string. If the "success"
                                            // key is missing, getString throws, and the catch
                                            // below only logs the error.
                                            if (response.getString("success").equals("true")) {
                                                Toast.makeText(
                                                        FirstTestActivity.this,
                                                        MyApp.getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.upload_success),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(
                                                        FirstTestActivity.this,
                                                        MyApp.getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.upload_fail),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Logger.e(ex.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          String responseString, Throwable throwable) {
                                        // A failed request only reaches the superclass handler, so
                                        // the user sees no message.
                                        super.onFailure(statusCode, headers, responseString,
                                                throwable);

                                    }
                                });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Logger.e(ex.getMessage());
                    }
                }
            }

            @Override
            public void setStepUnsupport() {

            }
        });
        // The pedometer is registered here, in onCreate, and again in onRestart after onStop
        // unregisters it.
        pedometer.register();
    }

    /**
     * Returns the steps since today's stored baseline and updates the stored state as a side
     * effect.
     */
    private int getWalks(int walks) {
        // The previous raw reading must be read before the next line overwrites it, because the
        // lower-reading branch below uses it.
        int lastSteps = nks.getInt("LAST_UPLOAD_STEPS");
        // 保存最后一次检测到的步数到本地
        nks.putInt("LAST_UPLOAD_STEPS", walks);
        boolean isNotFirst = nks.getBoolean("IS_NOT_FIRST_IN");
        if (isNotFirst == false) {
            // 第一次打开 保存本次检测到的步数和日期到本地
            nks.putInt("DEVICE_24_STEPS", walks);
            nks.putString("DEVIOCE_24_DATE", nks.getNowDateStr());
            // 做第一次操作标记
            nks.putBoolean("IS_NOT_FIRST_IN", true);
            return 0;
        } else {
            // Same day with a reading at or above the baseline: a baseline of 5000 and a reading
            // of 5300 return 300.
            int allSteps = nks.getInt("DEVICE_24_STEPS");
            String nowDate = nks.getNowDateStr();
            String standardDate = nks.getString("DEVIOCE_24_DATE");
            // Any day change resets the baseline to the current reading, so counting starts again
            // from 0.
            if (nowDate.equals(standardDate)) {
                if (walks >= allSteps) {
                    int realSteps = walks - allSteps;
                    return realSteps;
                } else {
                    // This branch is reached only when the reading is lower than the stored
                    // baseline. The baseline moves so that later readings count on from here.
                    int alreadyRealSteps = lastSteps;
                    // With a baseline of 5000, a previous reading of 5200 and a new reading of
                    // 100, chazhi is -200. That value is stored as the new baseline, and 100 -
                    // (-200) = 300 is returned.
                    int chazhi = allSteps - alreadyRealSteps;
                    nks.putInt("DEVICE_24_STEPS", chazhi);
                    int steps = walks - chazhi;
                    return steps;
                }
            } else {
                // 跨天时更新
                nks.putInt("DEVICE_24_STEPS", walks);
                nks.putString("DEVIOCE_24_DATE", nks.getNowDateStr());
                return 0;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This re-registers the listener that onStop removed. onCreate has already registered it
        // for the first start.
        pedometer.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Readings stop while the activity is not visible, so nothing is counted or uploaded
        // during that time.
        pedometer.unRegister();
    }
}
