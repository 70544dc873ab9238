/*
 * Generates an RSA key pair and keeps the modulus, public exponent and private exponent as hex
 * strings, which the getters return alone or joined into public and private key strings. The
 * constructor loops until the modulus and private exponent hex strings each have exactly the
 * length the key size calls for. If no RSA provider exists, the constructor returns early, every
 * field stays null, and both key getters return null.
 */
package ak.im.module;

import im.utils.HexUtils;
import im.utils.Log;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RSAKey
{
	public static final String CIP_ALGO	= "RSA";
	public static final String COMMON_KEY_PADDING = "00";
	private static final String TAG = "RSAKey";

	private String	modulusHex;
	private String	exponentHex;
	private String	privateExponentHex;

	public RSAKey(int keySize)
	{
		// Two hex digits per byte: a keySize of 1024 gives 1024 / 8 * 2 = 256 characters.
		int keyStrLen = (keySize / 8 * 2);
		boolean regenerate = true;
		while (regenerate) {
			KeyPairGenerator generator;
			try {
				generator = KeyPairGenerator.getInstance(CIP_ALGO);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return;
			}
			generator.initialize(keySize);

			KeyPair keyPair = generator.generateKeyPair();
			RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
			RSAPrivateKey privateKeyk = (RSAPrivateKey) keyPair.getPrivate();


			BigInteger publicExponent = publicKey.getPublicExponent();
			BigInteger modulus = publicKey.getModulus();
			BigInteger privateExponent = privateKeyk.getPrivateExponent();

			// Unlike the other two values, the exponent comes from its byte array through
			// HexUtils, so its format is not checked against any length.
			exponentHex = HexUtils.getHexString(publicExponent.toByteArray());
			// BigInteger.toString(16) drops leading zeros, so a value whose top hex digit is zero
			// comes out shorter than keyStrLen and forces another round.
			modulusHex = modulus.toString(16);
			privateExponentHex = privateExponent.toString(16);

			if (modulusHex.length() != keyStrLen || privateExponentHex.length() != keyStrLen) {
				Log.w(TAG, "generate key size illegal, regenerate it.");
			} else
				regenerate = false;
		}
		Log.e(TAG, "generate RSA keys finished");
	}

	public String getN()
	{
		return modulusHex;
	}

	public String getE()
	{
		return exponentHex;
	}

	public String getD()
	{
		return privateExponentHex;
	}

	public String getPrivateKey(String type)
	{
		if (modulusHex == null || exponentHex == null || privateExponentHex == null) return null;
		String n;
		String d;
		// For "akey.usb" the modulus hex is read two characters at a time from the end, reversing
		// byte order: "a1b2c3" becomes "c3b2a1"; this relies on the length being even, which the
		// constructor's length check gives.
		if (type.equals("akey.usb"))
		{
			n = "";
			String tmpN = modulusHex;

			while(tmpN.length() > 0)
			{
				n += tmpN.substring(tmpN.length()-2);
				tmpN = tmpN.substring(0, tmpN.length()-2);
			}
		}
		else
		{
			n = modulusHex;
		}

		if (type.equals("akey.usb"))
		{
			d = "";
			String tmpD = privateExponentHex;
			while(tmpD.length() > 0)
			{
				d += tmpD.substring(tmpD.length()-2);
				tmpD = tmpD.substring(0, tmpD.length()-2);
			}
		}
		else
		{
			d = privateExponentHex;
		}
		// The result is n followed directly by d, with no separator, so each half's fixed length
		// is what lets a reader split it.
		return new StringBuffer().append(n).append(d).toString();
	}
	
	public String getPublicKey()
	{
		if (modulusHex == null || exponentHex == null || privateExponentHex == null) return null;
		// Modulus hex followed directly by the exponent hex.
		return new StringBuffer().append(modulusHex).append(exponentHex).toString();
	}
}
