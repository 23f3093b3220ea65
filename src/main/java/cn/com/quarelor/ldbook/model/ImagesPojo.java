/*
 * ActiveAndroid table row that links a local image to its width, height, image id, server id and a
 * GIF flag. Each row is tagged with the cid and vid of the signed-in account, so rows of different
 * accounts sit in one table. Both static helpers read the account from the application singleton
 * and filter by it, so they need an account to be set.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.MyApp;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * 本地图片对应表（所有消息都暂时用一张表）
 */
@Table(name = "t_localimages")
public class ImagesPojo extends Model {
    @Column(name = "imagepath")
    private String imagepath;
    @Column(name = "ww")
    private int ww;
    @Column(name = "hh")
    private int hh;
    @Column(name = "cid")
    private String cid;
    @Column(name = "vid")
    private String vid;
    @Column(name = "imageid")
    private String imageid;
    @Column(name = "serverid")
    private String serverid;
    @Column(name = "isgif")
    private int isgif;//0-false,1-true

    public int getHh() {
        return hh;
    }

    public void setHh(int hh) {
        this.hh = hh;
    }

    public int getWw() {
        return ww;
    }

    public void setWw(int ww) {
        this.ww = ww;
    }

    public String getImageid() {
        return imageid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getIsgif() {
        return isgif;
    }

    public void setIsgif(int isgif) {
        this.isgif = isgif;
    }

    // 删除所有数据
    public static void deleteAll() {
        // The delete is limited to the current account's cid and vid, so rows that belong to other
        // accounts stay in the table.
        new Delete().from(ImagesPojo.class).where("cid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
    }

    /**
     * Returns the first row whose serverid matches within the current account. It returns null
     * when no row matches or when the query throws. A missing account also ends in null, because
     * the resulting exception is caught inside the try.
     */
    public static ImagesPojo getItemByServerId(String serverID) {
        try {
            ImagesPojo localImage = new Select().from(ImagesPojo.class).where("serverid = ? and cid = ? and vid = ?", serverID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            return localImage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
