/*
 * Session holding several contacts that always reports the GROUP role and can be sent through a
 * Parcel. writeToParcel and createFromParcel use the same order: body, date, extensionType, id,
 * imStatu, type, draftId, unreadMessageCount, contacts, photo, so a new field must go into both at
 * the same place. Writing makes sure the contacts list holds at least one entry, so a session read
 * back never has an empty list.
 */
package com.obvanex.guardian.sms;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvanex.guardian.data.SessionData;

import java.util.ArrayList;
import java.util.List;

public class SmsMultiuserSession extends SessionData {
	public List<Contact> contacts;

	/**
	 * 会话所属角色标志
	 * @return 角色标志
	 */
	@Override
	public int getRoleFlag() {
		return GROUP;
	}

	public static final Parcelable.Creator<SmsMultiuserSession> CREATOR = new Parcelable.Creator<SmsMultiuserSession>() {
		@Override
		public SmsMultiuserSession createFromParcel(Parcel source) {
			SmsMultiuserSession sessionData = new SmsMultiuserSession();
			sessionData.body = source.readString();
			sessionData.date = source.readLong();
			sessionData.extensionType = source.readInt();
			sessionData.id = source.readLong();
			sessionData.imStatu = source.readInt();
			sessionData.type = source.readInt();
			sessionData.draftId = source.readLong();
			sessionData.unreadMessageCount = source.readInt();
			sessionData.contacts = source
					.readArrayList(getClass().getClassLoader());
			try {
				// A Bitmap too large for memory leaves the session with no photo instead of
				// failing the whole read.
				sessionData.photo = source.readParcelable(Bitmap.class.getClassLoader());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				sessionData.photo = null;
			}

			return sessionData;
		}

		@Override
		public SmsMultiuserSession[] newArray(int size) {
			return new SmsMultiuserSession[size];
		}

	};

	public SmsMultiuserSession() {
		super(TYPE_SMS_MULTIUSER);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.body);
		dest.writeLong(this.date);
		dest.writeInt(this.extensionType);
		dest.writeLong(this.id);
		dest.writeInt(this.imStatu);
		dest.writeInt(this.type);
		dest.writeLong(this.draftId);
		dest.writeInt(unreadMessageCount);
		// Writing changes this object: a null list is replaced and an empty one gains a blank
		// Contact, so the reading side always gets a non-empty list.
		if(contacts == null) {
			contacts = new ArrayList<Contact>();
		}
		if(contacts.size() == 0) {
			contacts.add(new Contact());
		}
		dest.writeList(contacts);

		dest.writeParcelable(photo, 0);

	}

}
