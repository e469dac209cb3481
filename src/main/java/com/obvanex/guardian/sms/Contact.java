package com.obvanex.guardian.sms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** 会话联系人 */
public class Contact implements Parcelable {
	public long id;
	public long friendId;
	public String name;
	public List<Phone> phone = new ArrayList<Phone>();

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel source) {
			Contact contact = new Contact();
			contact.id = source.readLong();
			contact.friendId = source.readLong();
			contact.name = source.readString();
			int count = source.readInt();
			for (int i = 0; i < count; i++) {
				contact.phone.add(new Phone(source.readInt(), source.readInt(), source.readString()));
			}
			return contact;
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(friendId);
		dest.writeString(name);
		dest.writeInt(phone.size());
		for (Phone p : phone) {
			dest.writeInt(p.id);
			dest.writeInt(p.type);
			dest.writeString(p.number);
		}
	}
}
