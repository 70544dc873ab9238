/*
 * Static helpers that convert between integers, big-endian byte arrays, UTF-8 text and two-digit
 * hex strings. HexString2Bytes relies on uniteBytes to turn each character pair into one byte, and
 * getHexString produces text in the same paired form.
 */
package im.utils;

import java.io.UnsupportedEncodingException;

public class ByteUtils {
	public static String byteArraytoUtf8(byte[] bytes){
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			return null;
		}
	}

	/**
	 * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[2];

		result[0] = (byte) ((i & 0xFF00) >> 8);
		result[1] = (byte) (i & 0xFF);

		return result;
	}

	public static byte[] shortToByteArray(short s) {
		byte[] targets = new byte[2];
		for (int i = 0; i < 2; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >> offset) & 0xFF);
		}
		return targets;
	}

	/**
	 * Writes the low length bytes of s, most significant first: s = 0x0102 with length 3 gives
	 * {0x00, 0x01, 0x02}.
	 */
	public static byte[] longToByteArray(long s, int length) {
		byte[] targets = new byte[length];
		for (int i = 0; i < length; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >> offset) & 0xFF);
		}
		return targets;
	}

	public static short ByteArrayToshort(byte[] bb) {
		if (bb == null) {
			return 0;
		}
		short data = 0;
		// A one-byte array yields that byte in the high half, so {0x05} gives 0x0500.
		data = (short) (bb[0] << 8);
		if (bb.length > 1) {
			data = (short) (data | (bb[1] & 0xff));
		}
		return data;
	}

	public static byte[] HexString2Bytes(String src) throws NumberFormatException {
		// Reads two characters per byte, so a trailing odd character is dropped.
		byte[] ret = new byte[src.length() / 2];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	public static String getHexString(byte[] raw) {
		if (raw == null) {
			return null;
		}
		String hexString = "";
		for (int i = 0; i < raw.length; i++) {
			// Adding 0x100 forces three hex digits before the first is cut, so 0x0a becomes "10a"
			// and then "0a".
			hexString += Integer.toString((raw[i] & 0xFF) + 0x100, 16).substring(1);
		}
		return hexString;
	}

	/**
	 * Shifts the first hex digit into the high nibble and XORs in the second: '1','f' gives 0x10 ^
	 * 0x0f = 0x1f. A non-hex character throws NumberFormatException.
	 */
	public static byte uniteBytes(byte src0, byte src1) throws NumberFormatException {
		return (byte) ((byte) (Byte.decode("0x" + new String(new byte[] { src0 })).byteValue() << 4)
				^ Byte.decode(
				"0x" + new String(new byte[] { src1 })).byteValue());
	}
}
