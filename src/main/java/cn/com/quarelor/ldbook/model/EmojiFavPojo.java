/*
 * ActiveAndroid model for a favourite emoji, stored as one row in t_emojifavpojo. Each row holds
 * the emoji key, mid, path, thumbnail size and path, gif flag, oneid and owning user id. Several
 * fields are public and also have accessors.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_emojifavpojo")
public class EmojiFavPojo extends Model {
    @Column(name = "key")
    private String key; // 关键字
    @Column(name = "mid")
    private String mid;
    @Column(name = "path")
    private String path;
    /**
     * The Java names differ from the column names here: thumbwidth, thumbheight and thumbPath are
     * stored in thumbnailwidth, thumbnailheight and thumbnailpath, so queries must use the column
     * names.
     */
    @Column(name = "thumbnailwidth")
    public int thumbwidth;
    @Column(name = "thumbnailheight")
    public int thumbheight;
    @Column(name = "thumbnailpath")
    public String thumbPath;
    @Column(name = "isgif")
    public boolean isGif;
    @Column(name = "oneid")
    public String oneid;
    @Column(name = "userid")
    private String userid;  //该收藏属于谁

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public String getOneid() {
        return oneid;
    }

    public void setOneid(String oneid) {
        this.oneid = oneid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getThumbwidth() {
        return thumbwidth;
    }

    public void setThumbwidth(int thumbwidth) {
        this.thumbwidth = thumbwidth;
    }

    public int getThumbheight() {
        return thumbheight;
    }

    public void setThumbheight(int thumbheight) {
        this.thumbheight = thumbheight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
