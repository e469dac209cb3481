package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the carrier's MMSC and its WAP proxy: an HTTP server on 127.0.0.1 that serves the
 * m-retrieve-conf it composed for a picture, to proxied requests (absolute URI) and direct ones alike.
 * A delivery it was told to fail answers 404. Encoding per OMA MMS Encapsulation (WSP binary).
 */
public class Mmsc {
	private final HttpServer server;
	private final Map<String, byte[]> messages = new ConcurrentHashMap<String, byte[]>();
	private final Set<String> failing = new HashSet<String>();
	private int count = 0;
	/** messages composed from now on carry a sound part after the picture */
	public volatile boolean withSound = false;
	/** the request line's URI of the last fetch: absolute when it came through the proxy */
	public volatile String lastRequest;

	public Mmsc() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			lastRequest = exchange.getRequestURI().toString();
			String id = exchange.getRequestURI().getPath().replace("/mms/", "");
			byte[] message = messages.get(id);
			boolean fail;
			synchronized (failing) {
				fail = failing.contains(id);
			}
			if (message == null || fail) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
				exchange.sendResponseHeaders(200, message.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(message);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** composes the message from this number carrying the picture; gives the m-notification-ind pointing at it */
	public synchronized byte[] send(String from, byte[] jpeg, boolean fail) {
		String id = String.valueOf(++count);
		messages.put(id, retrieveConf(from, jpeg, withSound));
		if (fail) {
			synchronized (failing) {
				failing.add(id);
			}
		}
		return notificationInd(from, "http://127.0.0.1:" + getPort() + "/mms/" + id, messages.get(id).length);
	}

	/** deliveries that failed before are served from now on */
	public void recover() {
		synchronized (failing) {
			failing.clear();
		}
	}

	static byte[] notificationInd(String from, String contentLocation, int size) {
		Pdu pdu = new Pdu();
		pdu.write(0x8C).write(0x82); // X-Mms-Message-Type: m-notification-ind
		pdu.write(0x98).text("T" + System.nanoTime()); // X-Mms-Transaction-Id
		pdu.write(0x8D).write(0x92); // X-Mms-MMS-Version 1.2
		from(pdu, from);
		pdu.write(0x8A).write(0x80); // X-Mms-Message-Class: personal
		pdu.write(0x8E).longInteger(size); // X-Mms-Message-Size
		pdu.write(0x88).write(0x05).write(0x81).longInteger(3 * 24 * 3600); // X-Mms-Expiry: relative, 3 days
		pdu.write(0x83).text(contentLocation); // X-Mms-Content-Location
		return pdu.toByteArray();
	}

	static byte[] retrieveConf(String from, byte[] jpeg, boolean withSound) {
		Pdu pdu = new Pdu();
		pdu.write(0x8C).write(0x84); // X-Mms-Message-Type: m-retrieve-conf
		pdu.write(0x8D).write(0x92); // X-Mms-MMS-Version 1.2
		pdu.write(0x85).longInteger(System.currentTimeMillis() / 1000); // Date
		from(pdu, from);
		byte[] subject = "Guardian".getBytes(StandardCharsets.UTF_8);
		pdu.write(0x96).write(subject.length + 2).write(0xEA).text("Guardian"); // Subject, charset utf-8
		// Content-Type: application/vnd.wap.multipart.related; type=image/jpeg
		byte[] type = "image/jpeg".getBytes(StandardCharsets.US_ASCII);
		pdu.write(0x84).write(type.length + 3).write(0xB3).write(0x89).text("image/jpeg");
		pdu.uintvar(withSound ? 3 : 2); // the picture, (a sound,) and a text
		part(pdu, new byte[] { (byte) 0x9E }, "image.jpg", jpeg); // image/jpeg
		if (withSound) {
			part(pdu, "audio/amr\0".getBytes(StandardCharsets.US_ASCII), "sound.amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
		}
		part(pdu, new byte[] { 0x03, (byte) 0x83, (byte) 0x81, (byte) 0xEA }, "text.txt", // text/plain; charset=utf-8
				"Guardian 图像".getBytes(StandardCharsets.UTF_8));
		return pdu.toByteArray();
	}

	private static void from(Pdu pdu, String number) {
		byte[] address = (number + "/TYPE=PLMN").getBytes(StandardCharsets.US_ASCII);
		pdu.write(0x89).write(address.length + 2).write(0x80).text(number + "/TYPE=PLMN");
	}

	private static void part(Pdu pdu, byte[] contentType, String location, byte[] data) {
		Pdu headers = new Pdu();
		headers.out.write(contentType, 0, contentType.length);
		headers.write(0x8E).text(location); // Content-Location
		byte[] headerBytes = headers.toByteArray();
		pdu.uintvar(headerBytes.length).uintvar(data.length);
		pdu.out.write(headerBytes, 0, headerBytes.length);
		pdu.out.write(data, 0, data.length);
	}

	/** WSP value writer */
	static class Pdu {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Pdu write(int b) {
			out.write(b);
			return this;
		}

		Pdu text(String s) {
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			out.write(bytes, 0, bytes.length);
			out.write(0);
			return this;
		}

		Pdu longInteger(long value) {
			int length = 1;
			while (length < 8 && (value >>> (8 * length)) != 0) {
				length++;
			}
			out.write(length);
			for (int i = length - 1; i >= 0; i--) {
				out.write((int) (value >>> (8 * i)) & 0xFF);
			}
			return this;
		}

		Pdu uintvar(long value) {
			int groups = 1;
			while (groups < 5 && (value >>> (7 * groups)) != 0) {
				groups++;
			}
			for (int i = groups - 1; i >= 0; i--) {
				out.write((int) ((value >>> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
			}
			return this;
		}

		byte[] toByteArray() {
			return out.toByteArray();
		}
	}
}
