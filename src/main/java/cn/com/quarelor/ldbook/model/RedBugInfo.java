/*
 * Carries one red packet claim (user ID, claim time and amount) between Android components as a
 * Parcelable. It is filled either from a Method.PacketDetailInfo or by CREATOR from a Parcel. It
 * has getters only, with no setters.
 */
package cn.com.quarelor.ldbook.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.quarelor.ldbook.web.Method;

public class RedBugInfo implements Parcelable {

	private String szUserID;

	private long szTime; // 领取时间

	private int iPacketMoney; // 红包金额

	/**
	 * Reads the fields in the order writeToParcel writes them: string, long, then int. Changing
	 * one side without the other misreads every field after the change.
	 */
	public static final Creator<RedBugInfo> CREATOR = new Creator<RedBugInfo>() {

		@Override
		public RedBugInfo createFromParcel(Parcel source) {
			RedBugInfo mRedBugInfo = new RedBugInfo();
			mRedBugInfo.szUserID = source.readString();
			mRedBugInfo.szTime = source.readLong();
			mRedBugInfo.iPacketMoney = source.readInt();
			return mRedBugInfo;
		}

		@Override
		public RedBugInfo[] newArray(int size) {
			return new RedBugInfo[size];
		}
	};

	public RedBugInfo() {
	}

	public String getSzUserID() {
		return szUserID;
	}

	public long getSzTime() {
		return szTime;
	}

	public int getiPacketMoney() {
		return iPacketMoney;
	}

	public RedBugInfo(Method.PacketDetailInfo info) {
		szUserID = info.szUserID;
		szTime = info.szTime;
		iPacketMoney = info.iPacketMoney;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(szUserID);
		dest.writeLong(szTime);
		dest.writeInt(iPacketMoney);
	}

}
