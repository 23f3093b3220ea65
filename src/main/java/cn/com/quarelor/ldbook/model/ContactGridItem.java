/*
 * Parcelable cell in a people grid, so cells can be put into Intents and Bundles. writeToParcel
 * and the Parcel constructor must write and read the seven fields in the same order (id, name,
 * icon, localID, firstLetter, creator, add); changing one side without the other shifts every
 * later field. The two flags travel as single bytes.
 */
package cn.com.quarelor.ldbook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人员网格中的一格：通讯录人员（id）或手机联系人（localID），add 为“添加”按钮格
 */
public class ContactGridItem implements Parcelable {

    private String id;
    private String name;
    private String icon;
    private int localID;
    private String firstLetter;
    private boolean creator;
    private boolean add;

    /**
     * Builds an empty cell to fill through the setters; localID stays 0 and both flags stay false
     * until set.
     */
    public ContactGridItem() {
    }

    protected ContactGridItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        localID = in.readInt();
        firstLetter = in.readString();
        // Any non-zero byte reads back as true, matching the 1 or 0 written for each flag by
        // writeToParcel.
        creator = in.readByte() != 0;
        add = in.readByte() != 0;
    }

    /**
     * Android finds this static CREATOR field by name when rebuilding cells; it delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ContactGridItem> CREATOR = new Creator<ContactGridItem>() {
        @Override
        public ContactGridItem createFromParcel(Parcel in) {
            return new ContactGridItem(in);
        }

        @Override
        public ContactGridItem[] newArray(int size) {
            return new ContactGridItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(localID);
        dest.writeString(firstLetter);
        // Flags are written last and in this order, creator then add, exactly as the constructor
        // reads them back.
        dest.writeByte((byte) (creator ? 1 : 0));
        dest.writeByte((byte) (add ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
