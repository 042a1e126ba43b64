/*
 * Creates, checks and deletes files relative to the external storage root, reports free space in
 * MB for the data and external partitions, and copies streams.
 */
package com.auto.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡上的文件：路径都相对于SD卡根目录。
 */
public class FileUtils {

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 建立（已有则直接返回）SD卡上的目录 */
	public static File creatSDDir(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		// The File is returned whether or not mkdirs had anything to create.
		dir.mkdirs();
		return dir;
	}

	/** 在SD卡的dir目录下建立文件，已有则直接返回 */
	public static File creatSDFile(String fileName, String dir) throws IOException {
		File file = new File(creatSDDir(dir), fileName);
		// An existing file is kept with its content, which lets HttpDownloader.downContinuingly
		// resume from its length.
		file.createNewFile();
		return file;
	}

	public static boolean isFileExist(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName).exists();
	}

	public static void delFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/** 系统存储（data分区）的空闲容量，单位MB */
	public static long getSysFreeSize() {
		return freeSize(Environment.getDataDirectory());
	}

	/** SD卡的空闲容量，单位MB */
	public static long getSDFreeSize() {
		return freeSize(Environment.getExternalStorageDirectory());
	}

	private static long freeSize(File path) {
		StatFs sf = new StatFs(path.getPath());
		// Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
		// is over 4 billion bytes, giving 3906 MB.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}

	/** 把in全部写到out，然后两个都关闭 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
