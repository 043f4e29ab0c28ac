package com.melrolix.hd.tools.secure;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decodes values that the user stored encrypted in configuration, such as database passwords.
 */
public class SecureBaseUtil {

	/**
	 * DES/ECB/PKCS5Padding with the key's bytes; the cipher text is Base64.
	 */
	public static String decoderByDES(String cipherText, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				factory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		byte[] plain = cipher.doFinal(Base64.getDecoder().decode(cipherText));
		return new String(plain, StandardCharsets.UTF_8);
	}
}
