/*
 * Topic summary bean that can also be passed between Android components as a Parcelable.
 */
package com.dallevex.biuu.retrofit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SpecialTopicInfo implements Parcelable {
	public String img;
	public String name;
	public int id;
	public String shortDesc;
	public String longDesc;

	public SpecialTopicInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
	 * other misaligns every later field.
	 */
	protected SpecialTopicInfo(Parcel in) {
		img = in.readString();
		name = in.readString();
		id = in.readInt();
		shortDesc = in.readString();
		longDesc = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel writer, int flags) {
		writer.writeString(img);
		writer.writeString(name);
		writer.writeInt(id);
		writer.writeString(shortDesc);
		writer.writeString(longDesc);
	}

	/**
	 * Android finds CREATOR by name to rebuild instances from a Parcel. Both overrides delegate to
	 * the private create helpers below.
	 */
	public static final Creator<SpecialTopicInfo> CREATOR = new Creator<SpecialTopicInfo>() {
		@Override
		public SpecialTopicInfo[] newArray(int size) {
			return create(size);
		}

		@Override
		public SpecialTopicInfo createFromParcel(Parcel source) {
			return create(source);
		}

		private SpecialTopicInfo create(Parcel source) {
			return new SpecialTopicInfo(source);
		}

		private SpecialTopicInfo[] create(int size) {
			return new SpecialTopicInfo[size];
		}
	};
}
