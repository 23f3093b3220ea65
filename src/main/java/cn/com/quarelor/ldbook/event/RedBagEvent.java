/*
 * Carries a red packet's details: sender id, per-packet and total amounts, count, type code, a
 * Method.PacketDetailList, text, packet id and a current total. One nine-argument constructor sets
 * them all, and setters allow later changes.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class RedBagEvent extends BaseEvent {
    
    private String szSendID;
    /**
     * Amounts are plain ints whose unit is not fixed here, so sender and reader must agree on it.
     */
    private int iPacketMenoy;
    private int iPacketCount;
    private int iPacketType;
    private int iPacketTotalMenoy;
    private Method.PacketDetailList vPacketDetailList;
    private String szPacketText;
    private String szPacketID;
    private int curRedBarTotalMonel;

    /**
     * Five of the nine parameters are ints and three are strings, in the order shown. A call such
     * as new RedBagEvent(id, 100, 5, 1, 500, list, text, pid, 300) binds 100 to iPacketMenoy, 5 to
     * iPacketCount, 1 to iPacketType, 500 to iPacketTotalMenoy and 300 to curRedBarTotalMonel.
     * Swapping any two of these ints still compiles.
     */
    public RedBagEvent(String szSendID, int iPacketMenoy, int iPacketCount, int iPacketType, int iPacketTotalMenoy, Method.PacketDetailList vPacketDetailList, String szPacketText, String szPacketID, int curRedBarTotalMonel) {
        this.szSendID = szSendID;
        this.iPacketMenoy = iPacketMenoy;
        this.iPacketCount = iPacketCount;
        this.iPacketType = iPacketType;
        this.iPacketTotalMenoy = iPacketTotalMenoy;
        // The detail list is stored by reference, so later changes to it by the caller show up
        // through getvPacketDetailList.
        this.vPacketDetailList = vPacketDetailList;
        this.szPacketText = szPacketText;
        this.szPacketID = szPacketID;
        this.curRedBarTotalMonel = curRedBarTotalMonel;
    }

    public String getSzSendID() {
        return szSendID;
    }

    public void setSzSendID(String szSendID) {
        this.szSendID = szSendID;
    }

    public int getiPacketMenoy() {
        return iPacketMenoy;
    }

    public void setiPacketMenoy(int iPacketMenoy) {
        this.iPacketMenoy = iPacketMenoy;
    }

    public int getiPacketCount() {
        return iPacketCount;
    }

    public void setiPacketCount(int iPacketCount) {
        this.iPacketCount = iPacketCount;
    }

    public int getiPacketType() {
        return iPacketType;
    }

    public void setiPacketType(int iPacketType) {
        this.iPacketType = iPacketType;
    }

    public int getiPacketTotalMenoy() {
        return iPacketTotalMenoy;
    }

    public void setiPacketTotalMenoy(int iPacketTotalMenoy) {
        this.iPacketTotalMenoy = iPacketTotalMenoy;
    }

    public Method.PacketDetailList getvPacketDetailList() {
        return vPacketDetailList;
    }

    public void setvPacketDetailList(Method.PacketDetailList vPacketDetailList) {
        this.vPacketDetailList = vPacketDetailList;
    }

    public String getSzPacketText() {
        return szPacketText;
    }

    public void setSzPacketText(String szPacketText) {
        this.szPacketText = szPacketText;
    }

    public String getSzPacketID() {
        return szPacketID;
    }

    public void setSzPacketID(String szPacketID) {
        this.szPacketID = szPacketID;
    }

    public int getCurRedBarTotalMonel() {
        return curRedBarTotalMonel;
    }

    public void setCurRedBarTotalMonel(int curRedBarTotalMonel) {
        this.curRedBarTotalMonel = curRedBarTotalMonel;
    }
}
