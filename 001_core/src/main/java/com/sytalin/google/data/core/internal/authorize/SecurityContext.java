package com.sytalin.google.data.core.internal.authorize;

import com.subx.general.core.iapi.security.AbstractSecurityContext;
import com.subx.general.core.iapi.security.ISecurityProvider;
import com.subx.general.core.internal.security.AESGCMSecurityProvider;
import com.subx.general.core.internal.security.LegacySecretKeyFactory;

import java.security.GeneralSecurityException;

import org.apache.commons.codec.binary.Base64;

/**
 * Encrypts and decrypts strings with the shared AES-GCM provider and uses Base64 text on the
 * outside.
 */
public class SecurityContext extends AbstractSecurityContext {
	
	private static ISecurityProvider provider = new AESGCMSecurityProvider(new LegacySecretKeyFactory());;
	/**
	 * Decrypts the given base64 encoded encrypted text.
	 * @param key 
	 *            - The base64 encoded encrypted text
	 * @return The decrypted value as a string
	 */
	public static String decryptedKey(String key) {
		byte[] keyBytes = Base64.decodeBase64(key);
		try {
			return provider.decode(keyBytes, new SecurityContext());
		} catch (GeneralSecurityException e) {
			// Security failures are rethrown unchecked, so callers handle no checked exception.
			throw new RuntimeException("Problem decrypting key", e);
		}
	}

	/**
	 * Encrypted the give text and returns a base64 encoded value
	 * @param key
	 *            - The text description of the key to be encrypted
	 * @return The encrypted value as base64 encoded text
	 */
	public static String encryptedKey(String key) {
		try {
			byte[] result = provider.encodeString(key, new SecurityContext());
			return Base64.encodeBase64String(result);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Problem encrypting key", e);
		}
	}
	
	public SecurityContext() {
		super("Google Security Context");
	}

	@Override
	public byte[] generateKey(byte[] input, int length) {
		// The key bytes start at offset 14 of the input. The initialisation vector starts at
		// offset 22. Changing either offset makes values encrypted earlier impossible to decrypt.
		return copyOf(input, 14, length);
	}

	@Override
	public byte[] generateInitialVector(byte[] input, int length) {
		return copyOf(input, 22, length);
	}

	@Override
	public int getLegacyKeyIndex() {
		// This value equals the key offset used in generateKey.
		return 14;
	}

}
