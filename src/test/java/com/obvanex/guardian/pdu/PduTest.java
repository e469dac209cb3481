package com.obvanex.guardian.pdu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Mmsc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** the MMS the device sends, laid out byte by byte from the OMA MMS encapsulation (WSP) */
@RunWith(RobolectricTestRunner.class)
public class PduTest {
	private static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

	/** m-notification-ind, headers after the message type in an unusual order and forms */
	static byte[] notification() {
		return bytes(0x8C, 0x82, // X-Mms-Message-Type: m-notification-ind
				0x83, "http://mmsc.example/mms/1", 0, // X-Mms-Content-Location
				0x88, valueLength(0x80, 4, 0x65, 0x53, 0xF1, 0x00), // X-Mms-Expiry: absolute date
				"X-Vendor-Note", 0, "note", 0, // an application header
				0x96, valueLength(0xEA, 0x7F, "报警图像", 0), // Subject: utf-8, quoted text
				0x89, valueLength(0x80, "+8613800000000/TYPE=PLMN", 0), // From
				0x8B, '"', "msg-1", 0, // Message-ID as a quoted string
				0x8E, 2, 0x07, 0x90, // X-Mms-Message-Size: long integer
				0x85, 4, 0x65, 0x53, 0xF0, 0x00, // Date
				0x8A, 0x80, // X-Mms-Message-Class: personal
				0x98, "T1", 0, // X-Mms-Transaction-Id
				0x8D, 0x92); // X-Mms-MMS-Version 1.2
	}

	@Test
	public void notificationIndGivesWhatTheReceiverReads() {
		GenericPdu pdu = new PduParser(notification()).parse();
		// 130 is 0x82, the m-notification-ind type written first.
		assertEquals(130, pdu.getMessageType());
		assertEquals("+8613800000000", pdu.getFrom().getString());
		assertEquals("http://mmsc.example/mms/1", pdu.getPduHeaders().getContentLocation());
		NotificationInd ind = (NotificationInd) pdu;
		assertEquals("http://mmsc.example/mms/1", new String(ind.getContentLocation()));
		// The four bytes 65 53 F1 00 after the absolute-date token, read as one number.
		assertEquals(0x6553F100L, ind.getExpiry());
		// The long integer's two bytes 0x07 0x90 make 1936.
		assertEquals(1936, ind.getMessageSize());
	}

	@Test
	public void retrieveConfGivesItsImageAndTextParts() {
		byte[] pdu = bytes(0x8C, 0x84, // X-Mms-Message-Type: m-retrieve-conf
				0x89, valueLength(0x80, valueLength(0xEA, "13800000000", 0)), // From with a charset
				0x8D, 0x92,
				0x84, valueLength(0xB3, 0x8A, "<img>", 0, 0x89, "image/jpeg", 0), // multipart/related; start; type
				2, // two parts
				1, JPEG.length, 0x9E, JPEG, // image/jpeg
				valueLength("text/plain", 0, 0x81, 0xEA).length + 7, 6, valueLength("text/plain", 0, 0x81, 0xEA),
				0x8E, "t.txt", 0, "报警"); // text/plain; charset=utf-8; Content-Location
		MultimediaMessagePdu retrieve = (MultimediaMessagePdu) new PduParser(pdu).parse();
		assertEquals(132, retrieve.getMessageType());
		assertEquals("13800000000", retrieve.getFrom().getString());
		PduBody body = retrieve.getBody();
		assertEquals(2, body.getPartsNum());
		assertEquals("image/jpeg", new String(body.getPart(0).getContentType()));
		assertArrayEquals(JPEG, body.getPart(0).getData());
		assertEquals("text/plain", new String(body.getPart(1).getContentType()));
		assertEquals("报警", new EncodedStringValue(body.getPart(1).getData()).getString());
	}

	@Test
	public void bytesItCannotReadGiveNull() {
		byte[] notification = notification();
		assertNull(new PduParser(new byte[0]).parse());
		// Cut after 20 bytes, inside the Content-Location text and before its terminating 0.
		assertNull(new PduParser(Arrays.copyOf(notification, 20)).parse());
		// The From value claims 40 bytes but only 13 follow.
		assertNull(new PduParser(bytes(0x8C, 0x82, 0x89, 40, 0x80, "13800000000", 0)).parse());
		// The first byte is not the message-type header.
		assertNull(new PduParser(bytes(0x05, 0x8C, 0x82)).parse());
	}

	@Test
	public void httpConnectionFailsOnRefusedOrNot200() throws Exception {
		Mmsc mmsc = new Mmsc();
		try {
			// No message 9 was composed, so the server answers 404.
			HttpUtils.httpConnection(null, -1L, "http://127.0.0.1:" + mmsc.getPort() + "/mms/9", null, 2, false, null, 0);
			fail("404 taken as an answer");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404"));
		} finally {
			mmsc.stop();
		}
		// A port bound and then released, so nothing listens on it.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		try {
			HttpUtils.httpConnection(null, -1L, "http://127.0.0.1:9/mms/1", null, 2, true, "127.0.0.1", closed);
			fail("no proxy, yet an answer");
		} catch (IOException expected) {
		}
	}

	/** ints as octets, strings as their UTF-8 bytes, byte arrays as they are */
	static byte[] bytes(Object... parts) {
		// ByteArrayOutputStream.write keeps only the low 8 bits of an int, so ints and chars must
		// be below 256.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof Integer) {
				out.write((Integer) part);
			} else if (part instanceof Character) {
				out.write((Character) part);
			} else {
				byte[] b = part instanceof String ? ((String) part).getBytes(StandardCharsets.UTF_8) : (byte[]) part;
				out.write(b, 0, b.length);
			}
		}
		return out.toByteArray();
	}

	/** Value-length (a short length) followed by the value */
	static byte[] valueLength(Object... parts) {
		byte[] value = bytes(parts);
		// The length is written as one octet, so the value must be 30 bytes or less to be a WSP
		// short length.
		return bytes(value.length, value);
	}
}
