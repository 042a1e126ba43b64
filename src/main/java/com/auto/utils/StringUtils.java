/*
 * Encrypts or decrypts a whole file with a password: encryptFile and decryptFile both hand off to
 * crypt, which differs only in how the salt and IV are obtained. Encryption writes a fresh random
 * 16-byte salt and a 16-byte IV as the output's header, then the ciphertext. Decryption reads them
 * back from the head of the source, so it only works on files laid out this way.
 */
package com.auto.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密：备份的数据库用密码（加随机盐经PBKDF2得AES密钥，CBC模式、随机IV，盐和IV写在文件头）加密后存到SD卡，恢复时解密回来。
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
		byte[] salt = new byte[16], iv = new byte[16];
		// Creates desDir and any missing parents before the output file is opened in it.
		new File(desDir).mkdirs();
		DataInputStream in = new DataInputStream(new FileInputStream(srcFile));
		FileOutputStream out = new FileOutputStream(new File(desDir, desName));
		if (mode == Cipher.ENCRYPT_MODE) {
			SecureRandom random = new SecureRandom();
			random.nextBytes(salt);
			random.nextBytes(iv);
			out.write(salt);
			out.write(iv);
		} else {
			in.readFully(salt);
			in.readFully(iv);
		}
		// The password and salt give a 128-bit AES key through 10000 PBKDF2 rounds. The same
		// password with another salt gives another key, so the salt must be in hand before this
		// line.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		FileUtils.copy(in, new CipherOutputStream(out, cipher));
	}
}
