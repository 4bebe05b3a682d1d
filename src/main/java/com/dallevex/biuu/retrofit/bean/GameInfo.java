/*
 * A game record that Gson fills from replies and that is carried between screens as a Parcelable.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them: six
 * strings, seven ints, the tag list through TagInfo.CREATOR, then the image list. A new field has
 * to go in at the same position in both, or every later field is read shifted.
 */
package com.dallevex.biuu.retrofit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A game as the server sends it (Gson) and as it travels in intents (Parcelable, every field).
 * display: 1 horizontal, 2 vertical. groupType is set by the client lists only.
 */
public class GameInfo implements Parcelable {
	public String gameId;
	public String url;
	public String name;
	public String shortDesc;
	public String icon;
	public String description;
	public int display;
	public int favoriteStatus;
	public int status;
	public int isShortCut;
	public int isShortCutSystemAllow;
	public int playCount;
	/**
	 * groupType is written to the parcel too, so a value set by a list survives the trip.
	 */
	public int groupType;
	public List<TagInfo> tags;
	public ArrayList<String> imgs;

	public GameInfo() {
	}

	protected GameInfo(Parcel in) {
		gameId = in.readString();
		url = in.readString();
		name = in.readString();
		shortDesc = in.readString();
		icon = in.readString();
		description = in.readString();
		display = in.readInt();
		favoriteStatus = in.readInt();
		status = in.readInt();
		isShortCut = in.readInt();
		isShortCutSystemAllow = in.readInt();
		playCount = in.readInt();
		groupType = in.readInt();
		// Tags are rebuilt with TagInfo.CREATOR, the counterpart of writeTypedList. A null list
		// that was written is read back as null.
		tags = in.createTypedArrayList(TagInfo.CREATOR);
		// createStringArrayList is the reader for writeStringList and returns an ArrayList, which
		// matches the declared type of imgs.
		imgs = in.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gameId);
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(shortDesc);
		dest.writeString(icon);
		dest.writeString(description);
		dest.writeInt(display);
		dest.writeInt(favoriteStatus);
		dest.writeInt(status);
		dest.writeInt(isShortCut);
		dest.writeInt(isShortCutSystemAllow);
		dest.writeInt(playCount);
		dest.writeInt(groupType);
		dest.writeTypedList(tags);
		dest.writeStringList(imgs);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flag is 0.
		return 0;
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild a GameInfo from a Parcel, e.g. from
	 * an intent extra.
	 */
	public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
		@Override
		public GameInfo createFromParcel(Parcel in) {
			return new GameInfo(in);
		}

		@Override
		public GameInfo[] newArray(int size) {
			return new GameInfo[size];
		}
	};

	public String getGameId() {
		return gameId;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String getIcon() {
		return icon;
	}

	public int getDisplay() {
		return display;
	}

	public int getPlayCount() {
		return playCount;
	}

	public List<TagInfo> getTags() {
		return tags;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getIsShortCutSystemAllow() {
		return isShortCutSystemAllow;
	}

	public void setIsShortCutSystemAllow(int isShortCutSystemAllow) {
		this.isShortCutSystemAllow = isShortCutSystemAllow;
	}
}
