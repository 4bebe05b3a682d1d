/*
 * A Gson-filled game tag that also travels inside GameInfo parcels. The Parcel constructor reads
 * name, then color, in the order writeToParcel writes them.
 */
package com.dallevex.biuu.retrofit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game tag; color is a hex colour without '#'.
 */
public class TagInfo implements Parcelable {
	public String name;
	public String color;

	public TagInfo() {
	}

	protected TagInfo(Parcel in) {
		name = in.readString();
		color = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(color);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * GameInfo reads its tag list through this CREATOR.
	 */
	public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
		@Override
		public TagInfo createFromParcel(Parcel in) {
			return new TagInfo(in);
		}

		@Override
		public TagInfo[] newArray(int size) {
			return new TagInfo[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}
}
