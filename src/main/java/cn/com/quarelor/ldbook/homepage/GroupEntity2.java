/*
 * Holds one home-page module group: its JSON key, site id and name, layout type, the full module
 * list and the selected subset. It implements Parcelable so a group can pass between components.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them, so the
 * two must always change together.
 */
package cn.com.quarelor.ldbook.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import cn.com.quarelor.ldbook.model.ModelEntity;

/**
 * 首页模块分组：json 键、站点、布局类型（显示格数）、全部模块与已选模块
 */
public class GroupEntity2 implements Parcelable {

    private String keyJson;
    private String siteId;
    private String siteName;
    private int layoutType;
    /**
     * Both lists start empty, but the parcel constructor and the setters can replace them. The
     * getters return the live lists, so a caller that edits a returned list edits this group.
     */
    private ArrayList<ModelEntity> listAll = new ArrayList<>();
    private ArrayList<ModelEntity> listSelected = new ArrayList<>();

    public GroupEntity2() {
    }

    protected GroupEntity2(Parcel in) {
        keyJson = in.readString();
        siteId = in.readString();
        siteName = in.readString();
        layoutType = in.readInt();
        // Each element is rebuilt by ModelEntity.CREATOR, in the same listAll-then-listSelected
        // order that writeToParcel uses.
        listAll = in.createTypedArrayList(ModelEntity.CREATOR);
        listSelected = in.createTypedArrayList(ModelEntity.CREATOR);
    }

    public static final Creator<GroupEntity2> CREATOR = new Creator<GroupEntity2>() {
        @Override
        public GroupEntity2 createFromParcel(Parcel in) {
            return new GroupEntity2(in);
        }

        @Override
        public GroupEntity2[] newArray(int size) {
            return new GroupEntity2[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyJson);
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeInt(layoutType);
        dest.writeTypedList(listAll);
        dest.writeTypedList(listSelected);
    }

    public String getKeyJson() {
        return keyJson;
    }

    public void setKeyJson(String keyJson) {
        this.keyJson = keyJson;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public ArrayList<ModelEntity> getListAll() {
        return listAll;
    }

    public void setListAll(ArrayList<ModelEntity> listAll) {
        this.listAll = listAll;
    }

    public ArrayList<ModelEntity> getListSelected() {
        return listSelected;
    }

    public void setListSelected(ArrayList<ModelEntity> listSelected) {
        this.listSelected = listSelected;
    }

    /** 以给定列表的内容替换已选模块 */
    public void setListSelectedByList(ArrayList<ModelEntity> list) {
        // Copies the given list, so later changes to the caller's list do not reach this group;
        // setListSelected, by contrast, keeps the caller's list object itself.
        listSelected = new ArrayList<>(list);
    }
}
