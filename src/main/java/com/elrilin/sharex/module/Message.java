/*
 * A message record that Android can pass between components as a Parcelable. It holds the sender,
 * the send time, a content string and a CONTENT_TYPE, plus the transfer percent, the length, an
 * avatar resource id and a user name. writeToParcel and the Parcel constructor must write and read
 * the fields in the same order, and CREATOR is what Android uses to rebuild instances from a
 * Parcel.
 */
package com.elrilin.sharex.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements android.os.Parcelable {

	/**
	 * Parcels carry this enum by ordinal, so the order of the constants is part of the parcel
	 * format on both the writing and the reading side.
	 */
	public enum CONTENT_TYPE {
        TEXT,
        IMAGE,
        FILE,
        VOICE,
        VIDEO,
        MUSIC,
        CONTACT,
        APK,
        type
    }

	/**
	 * Sets only the four core fields; percent, length and avatarDrawable stay 0 and userName stays
	 * null.
	 */
	public Message(String paramSenderIMEI, String paramSendTime, String paramMsgContent, CONTENT_TYPE paramContentType)
	{
		this.senderIMEI = paramSenderIMEI;
		this.sendTime = paramSendTime;
		this.msgContent = paramMsgContent;
		this.contentType = paramContentType;
	}

	public Message(String senderIMEI, String sendTime, String msgContent, CONTENT_TYPE contentType,int avatarDrawable,String userName) {
		this.senderIMEI = senderIMEI;
		this.sendTime = sendTime;
		this.msgContent = msgContent;
		this.contentType = contentType;
		this.percent=percent;
		this.length=length;
		this.avatarDrawable =avatarDrawable;
		this.userName =userName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	private long length;
	private int percent;
	private int avatarDrawable;
	private String userName;
	public Message() {}
	
    private String senderIMEI;
    private CONTENT_TYPE contentType;
    private String sendTime;
    private String msgContent;
	
	public String getSenderIMEI() {
		return senderIMEI;
	}

	public void setSenderIMEI(String paramSenderIMEI) {
		this.senderIMEI = paramSenderIMEI;
	}

	public CONTENT_TYPE getContentType() {
		return contentType;
	}

	public void setContentType(CONTENT_TYPE paramContentType) {
		this.contentType = paramContentType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String paramSendTime) {
		this.sendTime = paramSendTime;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String paramMsgContent) {
		this.msgContent = paramMsgContent;
	}

	/**
	 * Builds the copy from sender, time, content and type only, so percent, length, avatar and
	 * user name go back to their defaults in the copy.
	 */
	@Override
	public Message clone() {
		return new Message(senderIMEI,sendTime,msgContent,contentType);
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getAvatarDrawable() {
		return avatarDrawable;
	}

	public void setAvatarDrawable(int avatarDrawable) {
		this.avatarDrawable = avatarDrawable;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.senderIMEI);
		dest.writeString(this.sendTime);
		dest.writeString(this.msgContent);
		// Writes the enum as its ordinal, with -1 standing for null; the reader must see the same
		// CONTENT_TYPE order for the value to map back correctly.
		dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
		dest.writeInt(this.percent);
		dest.writeInt(this.avatarDrawable);
		dest.writeString(this.userName);
		dest.writeLong(this.length);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: three strings, the type ordinal, percent,
	 * avatar, user name, then length. Any mismatch shifts every later field.
	 */
	protected Message(Parcel in) {
		this.senderIMEI = in.readString();
		this.sendTime = in.readString();
		this.msgContent = in.readString();
		int tmpContentType = in.readInt();
		// Maps -1 back to null; any other value indexes values(), so an ordinal outside the enum
		// throws.
		this.contentType = tmpContentType == -1 ? null : CONTENT_TYPE.values()[tmpContentType];
		this.percent = in.readInt();
		this.avatarDrawable = in.readInt();
		this.userName = in.readString();
		this.length = in.readLong();
	}

	public static final android.os.Parcelable.Creator<Message> CREATOR = new android.os.Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
