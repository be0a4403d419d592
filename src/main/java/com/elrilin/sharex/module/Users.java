/*
 * A Parcelable record of a user or device with identity, display and login fields, created empty
 * and filled through setters. writeToParcel and the Parcel constructor share one fixed field
 * order, and CREATOR, which getCreator also returns, rebuilds instances from a Parcel.
 */
package com.elrilin.sharex.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Users implements Parcelable {
	/**
	 * Every field starts null, and the avatar 0, until a setter runs or the Parcel constructor
	 * fills it.
	 */
	private String mIMEI;
	private String mDevice;
	private String mUserName;
	private int mAvatarDrawable;
	private String mConstellation;
	private String mIpaddress;
	private String mLogintime;

	public Users() {
	}

	public String getIMEI()
	{
		return this.mIMEI;
	}

	public String getDevice() {
		return this.mDevice;
	}

	public String getConstellation() {
		return this.mConstellation;
	}

	public String getIpaddress() {
		return this.mIpaddress;
	}

	public String getLogintime() {
		return this.mLogintime;
	}

	public void setIMEI(String paramIMEI) {
		this.mIMEI = paramIMEI;
	}

	public void setDevice(String paramDevice) {
		this.mDevice = paramDevice;
	}


	public void setConstellation(String paramConstellation) {
		this.mConstellation = paramConstellation;
	}

	public void setIpaddress(String paramIpaddress) {
		this.mIpaddress = paramIpaddress;
	}

	public void setLogintime(String paramLogintime) {
		this.mLogintime = paramLogintime;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public int getAvatarDrawable() {
		return mAvatarDrawable;
	}

	public void setAvatarDrawable(int avatarDrawable) {
		this.mAvatarDrawable = avatarDrawable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel format: IMEI, device, user name, avatar, constellation, IP
		// address, login time. The Parcel constructor must read the same sequence.
		dest.writeString(this.mIMEI);
		dest.writeString(this.mDevice);
		dest.writeString(this.mUserName);
		dest.writeInt(this.mAvatarDrawable);
		dest.writeString(this.mConstellation);
		dest.writeString(this.mIpaddress);
		dest.writeString(this.mLogintime);
	}

	/**
	 * Mirrors writeToParcel field for field, so a new field has to be added at the same position
	 * in both methods.
	 */
	protected Users(Parcel in) {
		this.mIMEI = in.readString();
		this.mDevice = in.readString();
		this.mUserName = in.readString();
		this.mAvatarDrawable = in.readInt();
		this.mConstellation = in.readString();
		this.mIpaddress = in.readString();
		this.mLogintime = in.readString();
	}

	public static final Parcelable.Creator<Users> CREATOR = new Parcelable.Creator<Users>() {
		@Override
		public Users createFromParcel(Parcel source) {
			return new Users(source);
		}

		@Override
		public Users[] newArray(int size) {
			return new Users[size];
		}
	};

	/**
	 * Returns the same static CREATOR instance that Android uses.
	 */
	public static Creator<Users> getCreator() {
		return CREATOR;
	}
}
