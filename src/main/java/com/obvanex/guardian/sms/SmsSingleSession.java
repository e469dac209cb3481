/*
 * Session with one contact that derives its role flag from that contact's ids and can be sent
 * through a Parcel. The write order is body, date, extensionType, id, imStatu, type, draftId,
 * unreadMessageCount, contact, photo, and createFromParcel reads in exactly that order, so a new
 * field must be added to both at the same position.
 */
package com.obvanex.guardian.sms;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvanex.guardian.data.SessionData;

public class SmsSingleSession extends SessionData {
	public Contact contact;

	/**
	 * 会话所属角色标志：1 通讯录且为好友，2 仅通讯录，3 仅好友，4 其它
	 * 
	 * @return 角色标志
	 */
	@Override
	public int getRoleFlag() {
		// Both ids positive gives CONTACT_IM, only id positive gives CONTACT_NOT_IM, only friendId
		// positive gives NOT_CONTACT_IM. Example: id 5 and friendId 0 gives CONTACT_NOT_IM; a null
		// contact, or both ids at most 0, falls through to NOT_CONTACT_NOT_IM.
		if (contact != null) {
			if (contact.id > 0 && contact.friendId > 0) {
				return CONTACT_IM;
			} else if (contact.id > 0 && contact.friendId <= 0) {
				return CONTACT_NOT_IM;
			} else if (contact.id <= 0 && contact.friendId > 0) {
				return NOT_CONTACT_IM;
			}
		}
		return NOT_CONTACT_NOT_IM;
	}

	public static final Parcelable.Creator<SmsSingleSession> CREATOR = new Parcelable.Creator<SmsSingleSession>() {
		@Override
		public SmsSingleSession createFromParcel(Parcel source) {
			SmsSingleSession sessionData = new SmsSingleSession();
			sessionData.body = source.readString();
			sessionData.date = source.readLong();
			sessionData.extensionType = source.readInt();
			sessionData.id = source.readLong();
			sessionData.imStatu = source.readInt();
			sessionData.type = source.readInt();
			sessionData.draftId = source.readLong();
			sessionData.unreadMessageCount = source.readInt();
			// Contact's class loader lets the Parcelable be rebuilt; a contact written as null
			// reads back as null.
			sessionData.contact = source.readParcelable(Contact.class.getClassLoader());
			try {
				// A Bitmap too large for memory leaves the photo null instead of failing the whole
				// read.
				sessionData.photo = source.readParcelable(Bitmap.class.getClassLoader());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				sessionData.photo = null;
			}

			return sessionData;
		}

		@Override
		public SmsSingleSession[] newArray(int size) {
			return new SmsSingleSession[size];
		}

	};

	public SmsSingleSession() {
		super(TYPE_SMS_SINGLE);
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
		dest.writeParcelable(contact, 0);
		dest.writeParcelable(photo, 0);

	}

}
