package standin;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the handset's SMS service: the default SmsManager gets subscription 1, so the app's sends
 * reach Robolectric's ShadowSmsManager, and every message sent is kept in order (destination, text).
 * Registered in robolectric.properties.
 */
@Implements(SmsManager.class)
public class ShadowHandsetSmsManager extends ShadowSmsManager {
	private static final List<String[]> sent = new ArrayList<String[]>();

	@Implementation
	protected static SmsManager getDefault() {
		return SmsManager.getSmsManagerForSubscriptionId(1);
	}

	@Override
	@Implementation
	protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
		synchronized (sent) {
			sent.add(new String[] { destinationAddress, String.join("", parts) });
			sent.notifyAll();
		}
	}

	/** removes and returns the messages sent to this address so far, waiting up to timeoutMs for the first */
	public static List<String> takeSentTo(String address, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		List<String> bodies = new ArrayList<String>();
		synchronized (sent) {
			while (true) {
				for (int i = 0; i < sent.size(); i++) {
					if (sent.get(i)[0].equals(address)) {
						bodies.add(sent.remove(i--)[1]);
					}
				}
				long left = end - System.currentTimeMillis();
				if (!bodies.isEmpty() || left <= 0) {
					return bodies;
				}
				sent.wait(left);
			}
		}
	}

	@Resetter
	public static void reset() {
		ShadowSmsManager.reset();
		synchronized (sent) {
			sent.clear();
		}
	}
}
