package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the handset's message store (the Telephony provider), registered under the authorities
 * sms, mms-sms and mms. It keeps SMS, threads, canonical addresses and an MMS inbox in SQLite.
 * Like the handset's provider it wraps a selection in parentheses and passes projection text through.
 */
public class TelephonyProvider extends ContentProvider {
	public static final String AUTHORITIES = "sms;mms-sms;mms";
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
				+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
				+ " read INTEGER DEFAULT 1, error INTEGER DEFAULT 0, type INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
		db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
				+ " msg_box INTEGER DEFAULT 1, sub TEXT)");
		db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER, ct TEXT,"
				+ " name TEXT, text TEXT, _data TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		switch (uri.getAuthority() + "/" + (path.isEmpty() ? "" : path.get(0))) {
		case "mms-sms/threadID": {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			cursor.addRow(new Object[] { threadIdFor(uri.getQueryParameters("recipient")) });
			return cursor;
		}
		case "mms-sms/conversations":
			return select("threads", projection, selection, selectionArgs, sortOrder);
		case "mms-sms/canonical-addresses":
			return select("canonical_addresses", projection, selection, selectionArgs, sortOrder);
		case "sms/":
			return select("sms", projection, selection, selectionArgs, sortOrder);
		case "mms/inbox":
			return select("pdu", projection, and("msg_box = 1", selection), selectionArgs, sortOrder);
		case "mms/part":
			return select("part", projection, selection, selectionArgs, sortOrder);
		default:
			if (uri.getAuthority().equals("sms") && path.size() == 1) {
				return select("sms", projection, and("_id = " + path.get(0), selection), selectionArgs, sortOrder);
			}
			if (uri.getAuthority().equals("mms") && path.size() == 2 && path.get(1).equals("addr")) {
				return select("addr", projection, and("msg_id = " + path.get(0), selection), selectionArgs, sortOrder);
			}
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		values = new ContentValues(values);
		if (uri.getAuthority().equals("sms")) {
			if (!values.containsKey("date")) {
				values.put("date", System.currentTimeMillis());
			}
			Long threadId = values.getAsLong("thread_id");
			if (threadId == null || threadId <= 0) {
				values.put("thread_id", threadIdFor(Collections.singletonList(values.getAsString("address"))));
			}
			long id = db.insert("sms", null, values);
			refreshThreads();
			Uri smsUri = Uri.withAppendedPath(SMS_URI, String.valueOf(id));
			getContext().getContentResolver().notifyChange(smsUri, null);
			return smsUri;
		}
		if (path.get(0).equals("inbox")) {
			values.put("msg_box", 1);
			return Uri.parse("content://mms/" + db.insert("pdu", null, values));
		}
		String table = path.get(1);
		values.put(table.equals("addr") ? "msg_id" : "mid", Long.parseLong(path.get(0)));
		byte[] data = values.getAsByteArray("data");
		values.remove("data");
		long id = db.insert(table, null, values);
		if (data != null) {
			File file = new File(getContext().getCacheDir(), "mms_part_" + id);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			db.execSQL("UPDATE part SET _data = ? WHERE _id = " + id, new Object[] { file.getPath() });
		}
		return Uri.parse("content://mms/" + path.get(0) + "/" + table + "/" + id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, smsSelection(uri, selection), selectionArgs);
		refreshThreads();
		getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority()), null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(table(uri), smsSelection(uri, selection), selectionArgs);
		refreshThreads();
		getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority()), null);
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = db.rawQuery("SELECT _data FROM part WHERE _id = " + uri.getLastPathSegment(), null);
		try {
			if (!cursor.moveToFirst() || cursor.getString(0) == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** SELECT projection FROM table WHERE (selection) ORDER BY sortOrder, the text passed through as given */
	private Cursor select(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : String.join(", ", projection)).append(" FROM ").append(table);
		if (selection != null) {
			sql.append(" WHERE (").append(selection).append(")");
		}
		if (sortOrder != null) {
			sql.append(" ORDER BY ").append(sortOrder);
		}
		return db.rawQuery(sql.toString(), selectionArgs);
	}

	private static String and(String clause, String selection) {
		return selection == null ? clause : clause + " AND (" + selection + ")";
	}

	/** the mms authority's messages are its inbox (pdu), all else is the sms table */
	private static String table(Uri uri) {
		return uri.getAuthority().equals("mms") ? "pdu" : "sms";
	}

	private static String smsSelection(Uri uri, String selection) {
		return uri.getPathSegments().isEmpty() ? selection : and("_id = " + uri.getLastPathSegment(), selection);
	}

	/** the thread of these recipients, made with their canonical addresses when there is none */
	private long threadIdFor(List<String> recipients) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (String address : recipients) {
			ids.add(addressId(address));
		}
		StringBuilder recipientIds = new StringBuilder();
		for (Long id : ids) {
			recipientIds.append(recipientIds.length() == 0 ? "" : " ").append(id);
		}
		Cursor cursor = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] { recipientIds.toString() });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("recipient_ids", recipientIds.toString());
		values.put("date", System.currentTimeMillis());
		values.put("type", ids.size() > 1 ? 1 : 0);
		return db.insert("threads", null, values);
	}

	private long addressId(String address) {
		Cursor cursor = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[] { address });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		return db.insert("canonical_addresses", null, values);
	}

	/** keeps each thread's date, snippet, message count and read flag current, as the handset does */
	private void refreshThreads() {
		String messages = " FROM sms WHERE sms.thread_id = threads._id";
		db.execSQL("UPDATE threads SET message_count = (SELECT count(*)" + messages + "),"
				+ " date = IFNULL((SELECT max(date)" + messages + "), date),"
				+ " snippet = (SELECT body" + messages + " ORDER BY date DESC, _id DESC LIMIT 1),"
				+ " read = NOT EXISTS (SELECT 1" + messages + " AND read = 0)");
	}
}
