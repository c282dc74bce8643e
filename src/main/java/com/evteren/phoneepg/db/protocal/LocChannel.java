/*
 * Channel record that can cross a Parcel and sorts by its letter field. writeToParcel and
 * createFromParcel handle wholeCid, cname, LocalNum, isdelete and isChecked in the same order;
 * letter is not written, so it is not carried across a Parcel.
 */
package com.evteren.phoneepg.db.protocal;

import android.os.Parcel;
import android.os.Parcelable;

public class LocChannel implements Parcelable, Comparable<LocChannel>{

	public int wholeCid; // channel id
	public String cname; // channel name
	public int LocalNum;
	public int isdelete;
	public boolean isChecked;
	public String letter;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(wholeCid);
		dest.writeString(cname);
		dest.writeInt(LocalNum);
		dest.writeInt(isdelete);
		// The boolean travels as byte 1 or 0, and reading treats only 1 as true.
		dest.writeByte(isChecked ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<LocChannel> CREATOR = new Parcelable.Creator<LocChannel>() {

		@Override
		public LocChannel createFromParcel(Parcel p) {
			LocChannel channel = new LocChannel();
			channel.wholeCid = p.readInt();
			channel.cname = p.readString();
			channel.LocalNum = p.readInt();
			channel.isdelete = p.readInt();
			channel.isChecked = p.readByte() == 1;
			return channel;
		}

		@Override
		public LocChannel[] newArray(int size) {
			return new LocChannel[size];
		}
	};

	@Override
	public int compareTo(LocChannel another) {
		// Uses String natural order, so "B" sorts before "C"; letter must be set on both channels.
		return this.letter.compareTo(another.letter);
	}
}
