/*
 * Mutable record of one stop on a route, mixing text fields for display with two longs, time and
 * datetime. datetime holds the start as a number used for ordering, so it has to be set together
 * with beginTime or the order will disagree with the start time shown. All fields start null or 0.
 */
package cn.com.quarelor.ldbook.model;

/**
 * 行程中的一个停留点：起止时间、坐标（"纬度,经度"）、时间、地址、停留时长，datetime 为起始时间的数字形式（排序用）。
 */
public class LngInfo {

    private String beginTime;
    private String endTime;
    /**
     * A single string in latitude,longitude order; splitting on the comma gives latitude first,
     * then longitude.
     */
    private String route;
    private long time;
    private String address;
    private String tlsj;
    /**
     * Compared numerically when stops are sorted; a stop never given a value keeps 0 and so sorts
     * before every stop that has one.
     */
    private long datetime;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTlsj() {
        return tlsj;
    }

    public void setTlsj(String tlsj) {
        this.tlsj = tlsj;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
