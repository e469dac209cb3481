package standin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what the handset does around the app: its message store (TelephonyProvider), the click
 * sound (MediaPlayer plays any source), a mounted SD card, and delivering what the carrier brings in:
 * an SMS or a WAP push. As on the handsets the app targets (API 18), an SMS arrives as the ordered
 * SMS_RECEIVED broadcast with GSM pdus; the handset's own messaging app, lowest in that order, writes it
 * into the message store unless a receiver before it aborted the broadcast.
 */
public class Handset {

	/** the setup the start and the tests call first */
	public static void install() {
		Robolectric.setupContentProvider(TelephonyProvider.class, TelephonyProvider.AUTHORITIES);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		RuntimeEnvironment.getApplication().registerReceiver(new MessagingApp(), filter);
	}

	/** the handset's messaging app: stores each SMS that reaches it in the inbox */
	static class MessagingApp extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getSerializableExtra("pdus"))[0]);
			ContentValues values = new ContentValues();
			values.put("address", message.getDisplayOriginatingAddress());
			values.put("body", message.getDisplayMessageBody());
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			values.put("type", 1);
			context.getContentResolver().insert(Uri.parse("content://sms"), values);
		}
	}

	/** an SMS from this number arrives */
	public static void deliverSms(String from, String body) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { smsDeliverPdu(from, body) });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a WAP push carrying an MMS notification (m-notification-ind) */
	public static void deliverWapPush(byte[] notification) {
		Intent intent = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED");
		intent.setType("application/vnd.wap.mms-message");
		intent.putExtra("data", notification);
		// resolved by the receivers' filters, mime type included, as the handset does; Robolectric's own
		// broadcast matching merges a manifest receiver's filters and loses their data types
		Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			Intent explicit = new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
			app.sendOrderedBroadcast(explicit, null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** GSM SMS-DELIVER pdu (3GPP TS 23.040), no SMSC, UCS2 text of up to 70 characters */
	static byte[] smsDeliverPdu(String from, String body) {
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		if (text.length > 140) {
			throw new IllegalArgumentException("longer than one SMS: " + body);
		}
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages to send
		pdu.write(from.length()); // originating address: number of digits
		pdu.write(0x81); // type of number unknown, ISDN numbering plan
		writeSemiOctets(pdu, from);
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // data coding scheme: UCS2
		writeSemiOctets(pdu, new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + "00");
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
		}
	}
}
