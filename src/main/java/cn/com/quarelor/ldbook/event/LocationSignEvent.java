/*
 * Carries one location sign-in record: the time, place, place detail, remark, latitude, longitude
 * and an attachment array. The constructor sets all of them at once, and each can be read or
 * replaced later through its getter and setter.
 */
package cn.com.quarelor.ldbook.event;

import org.json.JSONArray;

public class LocationSignEvent extends BaseEvent {
    private String qdsj;    //签到时间
    private String qddd;     //签到地点
    private String qddddetail;     //签到地点
    private String bz;   //签到备注
    /**
     * Latitude and longitude are kept as strings, so any numeric parsing or range check is left to
     * whoever reads them.
     */
    private String lantitude;   //纬度
    private String longtitude;   //经度
    /**
     * The constructor stores the caller's JSONArray reference itself, so later changes the caller
     * makes to that array show through getFjArr.
     */
    private JSONArray fjArr;  //附件数组

    /**
     * Parameters follow field order, and latitude comes before longitude; since both are strings,
     * swapping them still compiles.
     */
    public LocationSignEvent(String qdsj, String qddd, String qddddetail, String bz, String lantitude, String longtitude, JSONArray fjArr) {
        this.qdsj = qdsj;
        this.qddd = qddd;
        this.qddddetail = qddddetail;
        this.bz = bz;
        this.lantitude = lantitude;
        this.longtitude = longtitude;
        this.fjArr = fjArr;
    }

    public String getQddddetail() {
        return qddddetail;
    }

    public void setQddddetail(String qddddetail) {
        this.qddddetail = qddddetail;
    }

    public String getQdsj() {
        return qdsj;
    }

    public void setQdsj(String qdsj) {
        this.qdsj = qdsj;
    }

    public String getQddd() {
        return qddd;
    }

    public void setQddd(String qddd) {
        this.qddd = qddd;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getLantitude() {
        return lantitude;
    }

    public void setLantitude(String lantitude) {
        this.lantitude = lantitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public JSONArray getFjArr() {
        return fjArr;
    }

    public void setFjArr(JSONArray fjArr) {
        this.fjArr = fjArr;
    }
}
