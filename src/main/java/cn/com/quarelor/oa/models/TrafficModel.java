/*
 * Keeps one row of running traffic counters in the ActiveAndroid table traffic, all stored as
 * decimal strings. query returns the first row, creating and saving one if the table is empty, and
 * every other static method goes through it. remainTraffic holds a TrafficUtil.getAllTraffic
 * reading taken as a baseline. reset starts a new period, shutDown folds the counter since the
 * baseline into totalTraffic and zeroes the baseline, and updateTraffic charges usage not yet
 * assigned to either wifi or mobile.
 */
package cn.com.quarelor.oa.models;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.traffic.TrafficUtil;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 流量统计记录表
 */
@Table(name = "traffic")
public class TrafficModel extends Model
{

    @Column(name = "beginTime")
    private String beginTime;
    // 剩余
    @Column(name = "remainTraffic")
    private String remainTraffic;

    @Column(name = "mobileTraffic")
    private String mobileTraffic;

    @Column(name = "wifiTraffic")
    private String wifiTraffic;
    @Column(name = "totalTraffic")
    private String totalTraffic;

    public String getMobileTraffic()
    {
        return mobileTraffic;
    }

    public void setMobileTraffic(String mobileTraffic)
    {
        this.mobileTraffic = mobileTraffic;
    }

    public String getBeginTime()
    {
        return beginTime;
    }

    public void setBeginTime(String beginTime)
    {
        this.beginTime = beginTime;
    }

    public String getWifiTraffic()
    {
        return wifiTraffic;
    }

    public void setWifiTraffic(String wifiTraffic)
    {
        this.wifiTraffic = wifiTraffic;
    }

    public String getTotalTraffic()
    {
        return totalTraffic;
    }

    public void setTotalTraffic(String totalTraffic)
    {
        this.totalTraffic = totalTraffic;
    }

    public String getRemainTraffic()
    {
        return remainTraffic;
    }

    public void setRemainTraffic(String remainTraffic)
    {
        this.remainTraffic = remainTraffic;
    }
    
    public long convert(String str){
    	// Null or empty gives 0, and any other non-numeric text throws NumberFormatException.
    	return TextUtils.isEmpty(str)?0:Long.parseLong(str);
    }
    
    
    
    public static void reset(Context mContext){
    	 TrafficModel mModel =query(mContext);
         mModel.setBeginTime(String.valueOf(System.currentTimeMillis()));
         mModel.setMobileTraffic("0");
         mModel.setWifiTraffic("0");
         mModel.setTotalTraffic("0");
         mModel.setRemainTraffic(String.valueOf(TrafficUtil.getAllTraffic(mContext)));
         mModel.save();
    }
    
    public static void shutDown(Context mContext){
    	
    	TrafficModel mModel = query(mContext);
    	// Adds the reading minus the baseline to the total, then sets the baseline to 0 so the
    	// next reading counts from zero. For example, total 100, baseline 500 and reading 800 give
    	// a total of 400.
    	mModel.setTotalTraffic(String.valueOf(mModel.convert(mModel.getTotalTraffic())+TrafficUtil.getAllTraffic(mContext)-mModel.convert(mModel.getRemainTraffic())));
        mModel.setRemainTraffic("0");
        mModel.save();
    }
    
    public static TrafficModel query(Context mContext){
    	List<TrafficModel> mList  = new Select().from(TrafficModel.class).execute();
        TrafficModel mModel = null;
        if (null == mList || mList.isEmpty())
        {
            mModel = new TrafficModel();
            // A new row starts with beginTime "0" rather than the current time, and only reset
            // sets a real start.
            mModel.setBeginTime("0");
            mModel.setMobileTraffic("0");
            mModel.setWifiTraffic("0");
            mModel.setTotalTraffic("0");
            mModel.setRemainTraffic(String.valueOf(TrafficUtil.getAllTraffic(mContext)));
            mModel.save();
        }else{
        	mModel = mList.get(0);
        }
       return mModel;
    }
    
    /**
     * 0为wifi 1为流量
     */
    public static void updateTraffic(Context mContext,int type){
    	TrafficModel mModel = query(mContext);
    	if(type==0){
    		// Usage for the period is reading plus total minus baseline; subtracting what wifi and
    		// mobile already hold leaves the unassigned part, which goes to wifi. Example: reading
    		// 800, total 100 and baseline 500 give 400; wifi 150 and mobile 50 leave 200, so wifi
    		// becomes 350.
    		long lastTraffic = TrafficUtil.getAllTraffic(mContext)+mModel.convert(mModel.getTotalTraffic())-mModel.convert(mModel.getRemainTraffic());
    		long total = mModel.convert(mModel.getWifiTraffic())+mModel.convert(mModel.getMobileTraffic());
    		mModel.setWifiTraffic(String.valueOf(lastTraffic-total+mModel.convert(mModel.getWifiTraffic())));
    	}else{
    		// Any type other than 0 is charged to mobile with the same arithmetic.
    		long lastTraffic = TrafficUtil.getAllTraffic(mContext)+mModel.convert(mModel.getTotalTraffic())-mModel.convert(mModel.getRemainTraffic());
    		long total = mModel.convert(mModel.getWifiTraffic())+mModel.convert(mModel.getMobileTraffic());
    		mModel.setMobileTraffic(String.valueOf(lastTraffic-total+mModel.convert(mModel.getMobileTraffic())));
    	}
    	mModel.save();
    }
    
    public static void refersh(Context mContext){
    	// The current connection decides which counter receives all the usage since the last
    	// update.
    	if(Utils.isWifi(mContext)){
    		updateTraffic(mContext,0);
    	}else{
    		updateTraffic(mContext,1);
    	}
    }
}
