/*
 * Wraps SensorManager for the step-counter sensor. register starts delivery or reports that the
 * sensor is missing, each reading goes to the listener, and unRegister stops delivery.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步器：监听系统计步传感器（开机以来的累计步数），每次读数交给回调
 */
public class Pedometer implements SensorEventListener {

	public interface InterfacePedometer {
		void setStepCount(float steps);

		void setStepUnsupport();
	}

	private final SensorManager sensorManager;
	private final InterfacePedometer listener;

	public Pedometer(Context context, InterfacePedometer listener) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.listener = listener;
	}

	/**
	 * 开始监听；没有计步传感器时告诉回调
	 */
	public void register() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			listener.setStepUnsupport();
		}
	}

	public void unRegister() {
		// Removes this listener from every sensor it was registered on; calling it without a prior
		// register has no effect.
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			// values[0] is a running float total passed on unchanged, so a listener subtracts an
			// earlier reading to get the steps over a period.
			listener.setStepCount(event.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
