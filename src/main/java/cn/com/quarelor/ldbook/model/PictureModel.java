/*
 * Mutable bean for one album entry, picture or video, that is filled and changed through setters.
 * Strings other than type start as null, the two ints start at 0 and selected starts false.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * 相册图片/视频
 */
public class PictureModel implements Serializable {

    private String id;
    private String src;
    private String txt;
    /**
     * Defaults to the empty string instead of null, so getType can be compared or tested for
     * emptiness without a null check unless setType(null) was called.
     */
    private String type = "";
    private String videoUrl;
    private String relatedId;
    private String studentIds;
    private String jsonStr;
    private int resId;
    private int sourceType;
    /**
     * Selection state is stored per instance, so code that shows a list of these reads and toggles
     * it here; it plays no part in equality, since the class keeps Object's equals.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }

    public String getStudentIds() {
        return studentIds;
    }

    public void setStudentIds(String studentIds) {
        this.studentIds = studentIds;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
