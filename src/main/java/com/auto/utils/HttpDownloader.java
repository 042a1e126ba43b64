/*
 * Fetches a URL as UTF-8 text, asks for a file's length with a HEAD request, and downloads a file
 * to external storage, resuming from the bytes already on disk. downFile creates the target
 * through FileUtils.creatSDFile and hands it to downContinuingly. That method keeps size as the
 * bytes in the file so far and sourceSize as the expected total; each download overwrites both.
 */
package com.auto.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载：文本、文件大小，以及可以接着上次继续的文件下载（size是已下载的字节数）。
 */
public class HttpDownloader {

	/**
	 * Bytes of the file on disk so far, including what was there before this download.
	 */
	private long size;
	/**
	 * The starting size plus the content length the server reports for the rest.
	 */
	private long sourceSize;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSourceSize() {
		return sourceSize;
	}

	/** 下载文本，失败返回null */
	public String download(String urlStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtils.copy(in, bos);
			// copy has already closed the connection's stream. The body is decoded as UTF-8
			// whatever charset the server names.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			GeneralHelper.e("download " + urlStr, e);
			return null;
		}
	}

	/** 服务器上文件的大小，取不到时为-1 */
	public long getFileSize(String urlStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("HEAD");
			// getContentLength is -1 when the server sends no length.
			return conn.getContentLength();
		} catch (IOException e) {
			return -1;
		}
	}

	/** 下载到SD卡的path/fileName：0成功，-1失败 */
	public int downFile(String urlStr, String path, String fileName) {
		try {
			downContinuingly(urlStr, FileUtils.creatSDFile(fileName, path));
			return 0;
		} catch (IOException e) {
			GeneralHelper.e("downFile " + urlStr, e);
			return -1;
		}
	}

	/** 从文件已有的长度接着下载，追加到文件末尾 */
	public void downContinuingly(String urlStr, File file) throws IOException {
		size = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		// Asks for the rest only when part of the file exists; an empty file gets a plain request.
		if (size > 0) {
			conn.setRequestProperty("Range", "bytes=" + size + "-");
		}
		boolean partial = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
		// Any answer other than 206 is taken as the whole file: size restarts at zero and the file
		// is opened without append, so it is overwritten.
		if (!partial) {
			size = 0;
		}
		// Example: 1000 bytes on disk and a 206 reply of 500 bytes give 1500.
		sourceSize = size + conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file, partial);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Counting as it writes makes getSize grow while the download runs.
				size += n;
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
