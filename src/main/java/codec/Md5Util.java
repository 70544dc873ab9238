/*
 * Computes MD5 digests of strings, byte arrays and files and renders them as lowercase hex. Both
 * MD5Encode overloads share byteArrayToHexString, which turns each byte into two digits via
 * byteToHex and hexDigits. MD5Hash and calculateMD5 instead format the digest as an unsigned
 * BigInteger, and checkMD5 builds on calculateMD5 to compare a file against an expected hash.
 * Failures surface differently per method: as null, an empty string, false or a RuntimeException.
 */
package codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final String[] hexDigits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    @SuppressWarnings("unused")
    public static String MD5Encode(String origin) {
        // Any exception inside the try leaves this null, and the caller gets the null back.
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // where defaults differ.
            resultString = byteArrayToHexString(md.digest(resultString
                    .getBytes()));
        } catch (Exception e) {
        }
        return resultString;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static String MD5Hash(String data)
    {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        m.update(data.getBytes());
        // Signum 1 keeps the number positive, so toString gives hex with no minus sign.
        return new BigInteger(1,m.digest()).toString(16);
    }


    private static String byteToHex(byte num) {
        char[] temp = new char[2];
        int rightNum, leftNum;
        // Worked example: byte -1 becomes 255, which splits into 15 and 15, giving ff. Byte 10
        // splits into 0 and 10, giving 0a. The result is always two characters.
        leftNum = num;
        if (leftNum < 0) {
            leftNum += 256;
        }
        rightNum = leftNum % 16;
        leftNum = leftNum / 16;
        temp[0] = hexDigits[leftNum].toCharArray()[0];
        temp[1] = hexDigits[rightNum].toCharArray()[0];
        return new String(temp);
    }

    public static String byteArrayToHexString(byte[] byteArray) {
        final int byteCount = byteArray.length;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < byteCount; i++) {
            stringBuffer.append(byteToHex(byteArray[i]));
        }
        return stringBuffer.toString();
    }

    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            // read returns -1 at end of stream, which ends the loop. Only 8192 bytes are held at a
            // time, never the whole file.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // Pads to 32 characters because toString drops leading zeros. A digest starting with
            // byte 0x0f yields 31 digits, and the format adds one space that becomes 0.
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // Closing runs whether hashing succeeded or threw. An exception from close replaces
            // any pending one.
            try {
                is.close();
            } catch (IOException e) {
                throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
            }
        }
    }

    public static boolean checkMD5(String md5, File updateFile) throws IOException{
        if (md5 == null || md5 == "" || updateFile == null) {
            return false;
        }
        String calculatedDigest = calculateMD5(updateFile);
        if (calculatedDigest == null) {
            return false;
        }

        // The comparison ignores case, so an expected hash written in upper case still matches the
        // lowercase result.
        return calculatedDigest.equalsIgnoreCase(md5);
    }

    public static String MD5Encode(byte[] data) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = byteArrayToHexString(md.digest(data));
        } catch (Exception e) {
        }
        return resultString;
    }

}
