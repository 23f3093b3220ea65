/*
 * Handles the two daily pedometer alarms, and only while the pedometer is shown. A "stepsalarm"
 * broadcast at minute 0001 registers a Pedometer whose callback stores the device counter as the
 * day's baseline. An "uploadsteps" broadcast at 2358 uploads the steps. A broadcast at any other
 * minute does nothing, so each alarm must fire within its exact minute.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.Pedometer;
import cn.com.quarelor.ldbook.pedometer.tools.PedometerHttpUpload;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StepsAlarmReceiver extends BroadcastReceiver {
	
	Pedometer pedometer;

	@Override
	public void onReceive(Context context, Intent intent) {	
		
		if (MyApp.getInstance().getShowPedometer()) {
			if ("stepsalarm".equals(intent.getAction())) {
				if(getTimeStr().equals("0001")) {//00点01分记录设备当日的起始步数
					pedometer = new Pedometer(context,  new Pedometer.InterfacePedometer() {
						
						@Override
						public void setStepUnsupport() {
							
						}
						
						@Override
						public void setStepCount(float f) {
							// Writes the raw counter both as the day's start and as the last
							// uploaded value, stamps today's date and resets the temporary save
							// flag and count; commit writes synchronously.
							SharedPreferences loginshare = context.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = loginshare.edit();
							editor.putInt("DEVICE_24_STEPS", (int)f);
							editor.putString("DEVIOCE_24_DATE", getNowDateStr());
							editor.putInt("LAST_UPLOAD_STEPS", (int)f);
							editor.putBoolean("TEMP_SAVE_BOOLEAN", false);
							editor.putInt("TEMP_SAVE_INT", 0);
							editor.commit();
						}
					});
					
					pedometer.register();
				}
			} else if ("uploadsteps".equals(intent.getAction())) {
				if (getTimeStr().equals("2358")) {	//23点58分将步数信息上传
					PedometerHttpUpload.upLoadMyStep(context);
				}
			}
		}
	}
	
	public String getNowDateStr() {
		Date d = new Date();  
        // The same eight digits as NameKeyStorage.getNowDateStr, which the step count compares with.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
		return sdf.format(d);
	}
	
	/**
	 * 获取系统时间精确到分钟，0955、2358这种形式
	 */
	public static String getTimeStr(){  
        // HH is the 24-hour field, so one minute past midnight formats as 0001 and never as 1201.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");       
        return sdf.format(new Date());  
	} 
}
