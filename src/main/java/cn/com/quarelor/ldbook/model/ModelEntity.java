/*
 * Parcelable entry with an id, icon, column name, action url, parent id, site id, unread count,
 * app type, package name, a click string and a selection flag. Identity is the id alone: equals,
 * hashCode and isSame compare only the id. Two entries with the same id but different other fields
 * are therefore equal and collide in sets and maps. Fields travel through a Parcel in one fixed
 * order, shared by writeToParcel and the Parcel constructor.
 */
package cn.com.quarelor.ldbook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ModelEntity implements Parcelable {

    /**
     * Android looks up this static field to rebuild instances from a Parcel; it hands each one to
     * the Parcel constructor.
     */
    public static final Creator<ModelEntity> CREATOR = new Creator<ModelEntity>() {
        @Override
        public ModelEntity createFromParcel(Parcel source) {
            return new ModelEntity(source);
        }

        @Override
        public ModelEntity[] newArray(int size) {
            return new ModelEntity[size];
        }
    };

    /**
     * String fields start empty and appType starts at -1, but packageName and isClick start as
     * null. The setters accept null as well.
     */
    private String id = "";
    private String icon = "";
    private String columnname = "";
    private boolean isSelect = false;
    private String actionurl = "";
    private int pid = 0;
    private String siteId = "";
    private int unreadNum = 0;//未读数
    private int appType = -1;
    private String packageName;
    private String isClick;


    public ModelEntity() {
    }


    /**
     * Reads must follow the write order in writeToParcel exactly. A new field has to go at the
     * same position in both methods.
     */
    protected ModelEntity(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.columnname = in.readString();
        // The boolean travels as a byte, and any non-zero byte reads as true.
        this.isSelect = in.readByte() != 0;
        this.actionurl = in.readString();
        this.pid = in.readInt();
        this.siteId = in.readString();
        this.unreadNum = in.readInt();
        this.appType = in.readInt();
        this.packageName = in.readString();
        this.isClick = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getColumnname() {
        return columnname;
    }

    public void setColumnname(String columnname) {
        this.columnname = columnname;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getActionurl() {
        return actionurl;
    }

    public void setActionurl(String actionurl) {
        this.actionurl = actionurl;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }


    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIsClick() {
        return isClick;
    }

    public void setIsClick(String isClick) {
        this.isClick = isClick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.columnname);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.actionurl);
        dest.writeInt(this.pid);
        dest.writeString(this.siteId);
        dest.writeInt(this.unreadNum);
        dest.writeInt(this.appType);
        dest.writeString(this.packageName);
        dest.writeString(this.isClick);
    }

    @Override
    public String toString() {
        return "ModelEntity{" +
                "id='" + id + '\'' +
                ", icon='" + icon + '\'' +
                ", columnname='" + columnname + '\'' +
                ", isSelect=" + isSelect +
                ", actionurl='" + actionurl + '\'' +
                ", pid=" + pid +
                ", siteId='" + siteId + '\'' +
                ", unreadNum=" + unreadNum +
                ", appType=" + appType +
                ", packageName='" + packageName + '\'' +
                ", isClick='" + isClick + '\'' +
                '}';
    }

    /**
     * 根据id判断两个ModelEntity是否相同
     * @param that ModelEntity
     * @return boolean
     */
    public boolean isSame(@NonNull ModelEntity that) {
        // A null id on this entry makes this call throw, whereas equals treats two null ids as
        // equal.
        return this.getId().equals(that.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelEntity)) return false;

        ModelEntity that = (ModelEntity) o;

        // The id comparison is null-safe: two null ids are equal, and one null id is not. For ids
        // "5" and "5" it returns true whatever the other fields hold.
        if (this.getId() != null) {
            return this.getId().equals(that.getId());
        } else if (that.getId() != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the id, with 0 for a null id, so entries that are equal always share a hash
        // code.
        return this.getId() != null ? this.getId().hashCode() : 0;
    }
}
