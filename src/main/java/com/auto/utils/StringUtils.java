/*
 * Encrypts or decrypts a whole file with AES, keyed by the MD5 digest of a password. Both public
 * methods share one routine that differs only in the cipher mode.
 */
package com.auto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密：备份的数据库用密码（其MD5作AES密钥）加密后存到SD卡，恢复时解密回来。
 */
public class StringUtils {

	/** 把srcFile加密写成desDir/desName */
	public static void encryptFile(String srcFile, String password, String desDir, String desName) throws Exception {
		crypt(Cipher.ENCRYPT_MODE, srcFile, password, desDir, desName);
	}

	/** 把加密的srcFile解密写成desDir/desName */
	public static void decryptFile(String srcFile, String password, String desDir, String desName) throws Exception {
		crypt(Cipher.DECRYPT_MODE, srcFile, password, desDir, desName);
	}

	private static void crypt(int mode, String srcFile, String password, String desDir, String desName) throws Exception {
		// The 16-byte MD5 digest of the UTF-8 password is used as an AES-128 key, so the same
		// password always yields the same key in both directions.
		byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		// desDir and any missing parent directories are created first, and the output file is
		// created or overwritten.
		new File(desDir).mkdirs();
		// The bytes of srcFile pass through the cipher into desDir/desName, which holds encrypted
		// bytes in ENCRYPT_MODE and decrypted ones in DECRYPT_MODE.
		FileUtils.copy(new FileInputStream(srcFile), new CipherOutputStream(new FileOutputStream(new File(desDir, desName)), cipher));
	}
}
