package com.obvanex.guardian.pdu;

import android.util.Log;

import java.util.Arrays;

/**
 * 解析彩信PDU (OMA MMS Encapsulation, WSP 二进制编码)。
 * 每种头字段的值都能跳过, 所以头字段的顺序不限; 无法解析时返回 null。
 */
public class PduParser {
	private static final String TAG = "PduParser";

	private static final int QUOTE = 0x7F;
	private static final int LENGTH_QUOTE = 31;
	private static final int ADDRESS_PRESENT_TOKEN = 0x80;

	/** WSP 已知的内容类型, 下标为其编码 */
	private static final String[] CONTENT_TYPES = {
		"*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml",
		"text/x-vCalendar", "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript",
		"text/vnd.wap.wta-event", "multipart/*", "multipart/mixed", "multipart/form-data",
		"multipart/byterantes", "multipart/alternative", "application/*", "application/java-vm",
		"application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
		"application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
		"application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
		"application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
		"image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
		"application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
		"application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
		"application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
		"application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
		"application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co",
		"application/vnd.wap.coc", "application/vnd.wap.multipart.related", "application/vnd.wap.sia",
		"text/vnd.wap.connectivity-xml", "application/vnd.wap.connectivity-wbxml",
		"application/pkcs7-mime", "application/vnd.wap.hashed-certificate",
		"application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response",
		"application/xhtml+xml", "application/wml+xml", "text/css", "application/vnd.wap.mms-message"
	};

	private final byte[] mData;
	private int mPos;

	public PduParser(byte[] pduDataStream) {
		mData = pduDataStream;
	}

	public GenericPdu parse() {
		if (mData == null) {
			return null;
		}
		try {
			mPos = 0;
			PduHeaders headers = parseHeaders();
			switch (headers.getMessageType()) {
			case 0:
				Log.v(TAG, "no message type");
				return null;
			case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
				return new NotificationInd(headers);
			case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
				return new MultimediaMessagePdu(headers, parseBody(headers));
			default:
				return new GenericPdu(headers);
			}
		} catch (RuntimeException e) {
			Log.v(TAG, "parse error " + e);
			return null;
		}
	}

	private PduHeaders parseHeaders() {
		PduHeaders headers = new PduHeaders();
		while (mPos < mData.length) {
			int field = peek();
			if (field < 0x80) {
				// Application-header: Token-text Application-specific-value
				if (field < 32 || field == QUOTE) {
					throw new IllegalArgumentException("bad header field " + field);
				}
				parseText();
				parseText();
				continue;
			}
			mPos++;
			switch (field) {
			case PduHeaders.MESSAGE_TYPE:
				headers.setValue(field, Integer.valueOf(read()));
				break;
			case PduHeaders.CONTENT_LOCATION:
				headers.setValue(field, parseText());
				break;
			case PduHeaders.FROM:
				headers.setValue(field, parseFrom());
				break;
			case PduHeaders.EXPIRY:
				headers.setValue(field, Long.valueOf(parseExpiry()));
				break;
			case PduHeaders.MESSAGE_SIZE:
				headers.setValue(field, Long.valueOf(parseInteger()));
				break;
			case PduHeaders.CONTENT_TYPE:
				headers.setValue(field, parseContentType());
				return headers; // 消息体紧跟在 Content-Type 之后
			default:
				skipValue();
				break;
			}
		}
		return headers;
	}

	/** 多部分消息体: 部分数, 每部分的头长度、数据长度、内容类型、头、数据 */
	private PduBody parseBody(PduHeaders headers) {
		PduBody body = new PduBody();
		byte[] contentType = (byte[]) headers.getValue(PduHeaders.CONTENT_TYPE);
		if (contentType == null || !new String(contentType).startsWith("application/vnd.wap.multipart")) {
			return body;
		}
		long count = parseUintvar();
		for (long i = 0; i < count; i++) {
			int headersLength = (int) parseUintvar();
			int dataLength = (int) parseUintvar();
			int headersEnd = mPos + headersLength;
			PduPart part = new PduPart();
			part.mContentType = parseContentType();
			mPos = headersEnd;
			part.mData = take(dataLength);
			body.addPart(part);
		}
		return body;
	}

	/** From-value = Value-length (Address-present-token Encoded-string-value | Insert-address-token) */
	private EncodedStringValue parseFrom() {
		int end = parseValueLengthEnd();
		EncodedStringValue from = null;
		if (read() == ADDRESS_PRESENT_TOKEN) {
			String address = parseEncodedString().getString();
			int type = address.indexOf("/TYPE=");
			from = new EncodedStringValue(type < 0 ? address.getBytes() : address.substring(0, type).getBytes());
		}
		mPos = end;
		return from;
	}

	/** Expiry-value = Value-length (Absolute-token Date-value | Relative-token Delta-seconds-value) */
	private long parseExpiry() {
		int end = parseValueLengthEnd();
		read();
		long value = parseInteger();
		mPos = end;
		return value;
	}

	/** Content-type-value = Constrained-media | Value-length Media-type *(Parameter) */
	private byte[] parseContentType() {
		int b = peek();
		if (b >= 0x80) {
			return wellKnownType((int) parseInteger());
		} else if (b > LENGTH_QUOTE) {
			return parseText();
		}
		int end = parseValueLengthEnd();
		b = peek();
		byte[] type = (b >= 0x80 || b <= LENGTH_QUOTE) ? wellKnownType((int) parseInteger()) : parseText();
		mPos = end; // 参数 (charset, type, start, name ...) 不需要
		return type;
	}

	private EncodedStringValue parseEncodedString() {
		if (peek() > LENGTH_QUOTE) {
			return new EncodedStringValue(parseText());
		}
		int end = parseValueLengthEnd();
		int charset = (int) parseInteger();
		EncodedStringValue value = new EncodedStringValue(charset, parseText());
		mPos = end;
		return value;
	}

	/** 跳过一个值: Short-integer, Value-length 形式(含 Long-integer), 或 Text-string/Quoted-string */
	private void skipValue() {
		int b = peek();
		if (b >= 0x80) {
			mPos++;
		} else if (b <= LENGTH_QUOTE) {
			mPos = parseValueLengthEnd();
		} else {
			parseText();
		}
	}

	/** Integer-value = Short-integer | Long-integer */
	private long parseInteger() {
		int b = read();
		if (b >= 0x80) {
			return b & 0x7F;
		}
		if (b > 8) {
			throw new IllegalArgumentException("bad long integer length " + b);
		}
		long value = 0;
		for (int i = 0; i < b; i++) {
			value = (value << 8) | read();
		}
		return value;
	}

	/** 读 Value-length, 返回值结束的位置 */
	private int parseValueLengthEnd() {
		int b = read();
		long length;
		if (b < LENGTH_QUOTE) {
			length = b;
		} else if (b == LENGTH_QUOTE) {
			length = parseUintvar();
		} else {
			throw new IllegalArgumentException("bad value length " + b);
		}
		if (mPos + length > mData.length) {
			throw new IllegalArgumentException("value past end");
		}
		return (int) (mPos + length);
	}

	private long parseUintvar() {
		long value = 0;
		for (int i = 0; i < 5; i++) {
			int b = read();
			value = (value << 7) | (b & 0x7F);
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalArgumentException("bad uintvar");
	}

	/** Text-string 或 Quoted-string, 到 0 结束 */
	private byte[] parseText() {
		int b = peek();
		if (b == QUOTE || b == '"') {
			mPos++;
		}
		int end = mPos;
		while (mData[end] != 0) {
			end++;
		}
		byte[] text = Arrays.copyOfRange(mData, mPos, end);
		mPos = end + 1;
		return text;
	}

	private byte[] wellKnownType(int code) {
		return CONTENT_TYPES[code].getBytes();
	}

	private byte[] take(int length) {
		if (length < 0 || mPos + length > mData.length) {
			throw new IllegalArgumentException("part data past end");
		}
		byte[] data = Arrays.copyOfRange(mData, mPos, mPos + length);
		mPos += length;
		return data;
	}

	private int peek() {
		return mData[mPos] & 0xFF;
	}

	private int read() {
		return mData[mPos++] & 0xFF;
	}
}
