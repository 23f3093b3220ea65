/*
 * Wraps one private SharedPreferences file and defines the key names that the step-counting code
 * stores under. Both constructors open the same file name, so instances made either way see the
 * same values. Reads return fixed defaults (false, 0, 0.0 or an empty string) when a key is
 * missing, and each write commits synchronously and reports success. Date helpers format the
 * current time or a timestamp into day strings, such as the yyyyMMdd stamp that the upload code
 * compares to detect a new day.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.spbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 存储类，将设备的数据储存到SharedPreferences中，方便读取
 */
public class NameKeyStorage {
	/**SharedPreferences键*/
	public static final String LBSOPEN = "LBSOPEN";
	/**SharedPreferences键*/
	public static final String FACE_ID = "FACE_ID";
	/**SharedPreferences键*/
	public static final String FACE_LOGIN_NAME = "FACE_LOGIN_NAME";
	/**SharedPreferences键*/
	public static final String FACE_PASSWORD = "FACE_PASSWORD";
	/**SharedPreferences键*/
	public static final String FACE_IMG_PATH = "FACE_IAMGE_PATH";
	
	
	/**SharedPreferences键，日汇总步数*/
	public static final String DAY_WALKS = "DAY_WALKS";
	
	/**SharedPreferences键*/
	public static final String LAST_UPLOAD_STEPS = "LAST_UPLOAD_STEPS";
	
	/**SharedPreferences键，与LAST_UPLOAD_STEPS取值相同*/
	public static final String LAST_UPLOAD_ALL_STEPS = "LAST_UPLOAD_STEPS";
	
	/**SharedPreferences键*/
	public static final String LAST_UPLOAD_STEPS_DATE = "LAST_UPLOAD_STEPS_DATE";
	
	/**SharedPreferences键*/
	public static final String DEVICE_D24_STEPS = "DEVICE_24_STEPS";
	
	/**SharedPreferences键*/
	public static final String DEVIOCE_D24_DATE = "DEVIOCE_24_DATE";
	
	/**SharedPreferences键*/
	public static final String DEVICE_ALLWALKS = "DEVICE_ALLWALKS";
	
	/**SharedPreferences键*/
	public static final String IS_NOT_FIRST_IN = "IS_NOT_FIRST_IN";
	
	/**SharedPreferences键*/
	public static final String TEMP_SAVE_INT = "TEMP_SAVE_INT";
	/**SharedPreferences键*/
	public static final String TEMP_SAVE_BOOLEAN = "TEMP_SAVE_BOOLEAN";
	/**SharedPreferences键*/
	public static final String TEMP_SAVE_INT222 = "TEMP_SAVE_INT222";
	
	
	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null and sets app
	 * instead.
	 */
	private Context context;
	private SharedPreferences sp;
	private MyApp app;
	/**
	 * 使用应用实例取SharedPreferences
	 */
	public NameKeyStorage() {
		this.app = MyApp.getInstance();
		// Depends on MyApp.getInstance() returning a live application object before this runs.
		this.sp = app.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
	}
	
	public NameKeyStorage(final Context context) {
		this.context = context;
		this.sp = context.getSharedPreferences("truewayjbqsy", Context.MODE_PRIVATE);
	}
	
	
	
	/**
	 * 查询SharedPreferences
	 * @return 返回SharedPreferences中的全部键值
	 */
	public Map<String, ?> getAll(){
		// Returns every stored key with its value, in whatever type it was saved as.
		return sp.getAll();
	}
	
	/**
	 * 查询Boolean类型的Key对应的值
	 * @param name
	 * @return
	 */
	public boolean getBoolean(String name){
		// A missing key reads as false, so a flag such as IS_NOT_FIRST_IN starts out false on a
		// fresh install.
		return sp.getBoolean(name, false);
	}
	
	/**
	 * 查询float类型的Key对应的值
	 * @param name
	 * @return
	 */
	public float getFloat(String name){
		return sp.getFloat(name, 0.0f);
	}
	
	/**
	 * 查询Int类型的Key对应的值
	 * @param name
	 * @return
	 */
	public int getInt(String name){
		return sp.getInt(name, 0);
	}
	/**
	 * 查询long类型的Key对应的值
	 * @param name
	 * @return
	 */
	public long getlong(String name){
		return sp.getLong(name, 0l);
	}
	/**
	 * 查询String类型的值
	 * @param name
	 * @return
	 */
	public String getString(String name){
		// An absent key reads as an empty string, not null, so a date comparison against it gives
		// a mismatch rather than an exception.
		return sp.getString(name, "");
	}
	
	/**
	 * 保存Boolean类型的值到SharedPreferences中
	 * @param name
	 * @param boo
	 * @return
	 */
	public boolean putBoolean(String name, boolean boo){
		Editor edit = sp.edit();
		// commit() writes before returning and yields false if the write failed; each put opens
		// its own editor, so several puts are separate commits.
		return edit.putBoolean(name, boo).commit();
	}
	
	/**
	 * 保存float类型的值到SharedPreferences中
	 * @param name
	 * @param f
	 * @return
	 */
	public boolean putFloat(String name, float f){
		Editor edit = sp.edit();
		return edit.putFloat(name, f).commit();
	}
	
	/**
	 * 保存int类型的值到SharedPreferences中
	 * @param name
	 * @param i
	 * @return
	 */
	public boolean putInt(String name, int i){
		Editor edit = sp.edit();
		return edit.putInt(name, i).commit();
	}
	
	/**
	 * 保存long类型的值到SharedPreferences中
	 * @param name
	 * @param i
	 * @return
	 */
	public boolean putlong(String name, long i){
		Editor edit = sp.edit();
		return edit.putLong(name, i).commit();
	}
	
	/**
	 * 保存String类型的值到SharedPreferences中
	 * @param name
	 * @param i
	 * @return
	 */
	public boolean putString(String name, String i){
		Editor edit = sp.edit();
		return edit.putString(name, i).commit();
	}
	
	
	//---------------------------时间------------------------------------------------
	/**
	 * 获取当前时间 yyyyMMdd
	 */
	public String getNowDateStr(){
		Date d = new Date();
		// Gives eight digits with no separators; the upload code compares this string with the
		// stored day to detect a day change.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d);
	}
	/**
	 * 获取当前时间 yyyy-MM-dd
	 */
	public String getNowDateStrMH(){
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
	
	/**
	 * Turns a yyyy-MM-dd string into a weekday name taken from string resources; if parsing fails,
	 * it logs the error and returns the input unchanged.
	 */
	public static String getWeekOfDate(String date) {
	    String strWeek=null;
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    java.util.Date dt =  new Date();
	    try {
	    	  dt=sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			return date;
		}
	    // Indexed by DAY_OF_WEEK minus one, so position 0 must be Sunday and position 6 Saturday.
	    String weekDays[] = {MyApp.getContext().getResources().getString(R.string.sunday), MyApp.getContext().getResources().getString(R.string.monday), MyApp.getContext().getResources().getString(R.string.tuesday), MyApp.getContext().getResources().getString(R.string.wednesday),
	    		MyApp.getContext().getResources().getString(R.string.thursday), MyApp.getContext().getResources().getString(R.string.friday), MyApp.getContext().getResources().getString(R.string.saturday)};

	    // Calendar.getInstance uses the default time zone, as the parser does, so the parsed
	    // midnight falls on the same weekday.
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(dt);

	    //取得星期几，周日为0
	    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

	    if (w < 0)
	      w = 0;
	    strWeek = weekDays[w];
	    return strWeek;
	  }
	
	/**
	 * MM-dd
	 * @return
	 */
	public static String getDateMMdd() {
		Date d = new Date();
		// Month and day are each zero-padded to two digits, five characters in all.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
		return sdf.format(d);
	}
	
	/**
	 * MM-dd
	 * @return
	 */
	public static String getDateMMdd(long times) {
		// The timestamp passes through Utils.getTrueTime before formatting; the next three methods
		// share this step and differ only in pattern.
		long trueTime = Utils.getTrueTime(times);
		Date d = new Date(trueTime);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
		return sdf.format(d);
	}
	/**
	 * HH:mm
	 * @return
	 */
	public static String getDateHHmm(long times) {
		long trueTime = Utils.getTrueTime(times);
		Date d = new Date(trueTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		return sdf.format(d);
	}
	
	/**
	 * MM-dd HH:mm
	 * @return
	 */
	public static String getDateMMddHHmm(long times) {
		long trueTime = Utils.getTrueTime(times);
		Date d = new Date(trueTime);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return sdf.format(d);
	}
	
	/**
	 * yyyy-MM-dd HH:mm
	 * @return
	 */
	public static String getDateYyyyMMddHHmm(long times) {
		long trueTime = Utils.getTrueTime(times);
		Date d = new Date(trueTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return sdf.format(d);
	}
}
