/*
 * Groups one picture or video with the labels and students attached to it.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片/视频及其标签
 */
public class PictureTagModel implements Serializable {

    private String picId;
    private String url;
    private String videoUrl;
    private boolean selected;
    /**
     * Both lists are created with the object and have no setters, so they are never null; callers
     * add and remove entries on the list the getter returns, which is this object's own list, not
     * a copy.
     */
    private ArrayList<SubLabelModel> labelList = new ArrayList<SubLabelModel>();
    private ArrayList<StudentModel> studentList = new ArrayList<StudentModel>();

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<SubLabelModel> getLabelList() {
        return labelList;
    }

    public ArrayList<StudentModel> getStudentList() {
        return studentList;
    }
}
