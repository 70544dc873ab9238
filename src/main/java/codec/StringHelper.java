/*
 * Converts between byte arrays, strings and hex text, and reverses byte arrays. Each method is
 * static and works only on its arguments, apart from getEmptyString, which returns the shared
 * public emptyString field as it stands at the call.
 */
package codec;

public class StringHelper {
	public static String emptyString = "" ;

	public static String getEmptyString() {
		return emptyString;
	}
	/**
	 * 返回字符串的十六进制形式
	 */
	public static String getHexString(byte[] b) {
		if (b== null){
			return null;
		}
		StringBuilder result = new StringBuilder();
		String hex;
		for (int i = 0; i < b.length; i++) {

			// Adding 0x100 forces three hex digits, so substring(1) keeps the leading zero. For
			// example, byte 0x0a gives 266, written 10a, then trimmed to 0a.
			hex = Integer.toString((b[i] & 0xFF) + 0x100, 16);
			result.append(hex.substring(1));

		}
		return result.toString();
	}

	public static byte[] hexString2Bytes(String hex) {
		// len rounds down, so an odd-length input drops its last character.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		byte[] achar = hex.getBytes();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (uniteBytes(achar[pos], achar[pos + 1]));
		}
		return result;
	}

	/**
	 * 十六进制转字符串
	 * 
	 * @return 将十六进制转换为字符串
	 */
	public static String hexToString(String hexString) {
		StringBuilder sb = new StringBuilder();
		// Pairs of digits become one char each, and a trailing odd character is skipped by the
		// loop bound.
		for (int i = 0; i < hexString.length() - 1; i += 2) {
			String output = hexString.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char) decimal);
		}

		return sb.toString();
	}

	/**
	 * 反转byte数组
	 */
	public static byte[] revertByteArray(byte[] arrays) {
		int length = arrays.length;
		byte[] tmp = new byte[length];
		for (int i = 0; i < length; i++) {
			tmp[i] = arrays[length - i - 1];
		}
		return tmp;
	}

	/**
	 * 字符串转为hex
	 */
	public static String stringToHex(String string) {
		char[] chars = string.toCharArray();
		int len = chars.length;
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < len; i++) {
			stringBuilder.append(Integer.toHexString(chars[i]));
		}
		return stringBuilder.toString();

	}

	public static byte uniteBytes(byte src0, byte src1) {
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}))
				.byteValue();
		// The high nibble is shifted up and XOR joins the low one, so a and 3 give 0xa0 ^ 0x03 =
		// 0xa3. A non-hex character makes Byte.decode throw NumberFormatException.
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}))
				.byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

}
