/*
 * Checks for and fetches a software update. The version number in a bundled XML resource is
 * compared with one parsed from an XML file that HttpDownloader fetches, and the package at the
 * server's download URL is saved to external storage. isExistUpdate or downloadContinuingly loads
 * the server Version into a field, which getVersion and getLocalFile then read. openFile builds
 * the Intent that installs the downloaded file.
 */
package com.auto.utils;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.auto.bean.Version;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * 软件更新：比较程序自带的版本（R.xml.version）与服务器上的version.xml，下载新版本的安装包到SD卡。
 */
public class SoftwareUpdateHelper {

	public static final String UPDATE_INFO_URL = "http://www.autoapp.example/version.xml";
	public static final String DOWNLOAD_PATH = "autoapp";

	/**
	 * One downloader serves both the version fetch and the package download, and getDownloader
	 * hands the same instance out.
	 */
	private HttpDownloader downloader = new HttpDownloader();
	/**
	 * null until a server version has been loaded, and still null after a failed fetch or parse.
	 */
	private Version version;

	public HttpDownloader getDownloader() {
		return downloader;
	}

	/** 服务器上的版本，isExistUpdate之后才有 */
	public Version getVersion() {
		return version;
	}

	/** 服务器上的版本号比程序自带的高时返回true */
	public boolean isExistUpdate(XmlResourceParser localXml) {
		String localNum = parseXml(localXml).getVersionNum();
		// The server Version is kept for later calls. Both numbers are trimmed and compared as
		// integers, so server "12" against local "9" gives true, while a failed fetch or a missing
		// versionNum gives false.
		version = loadServerVersion();
		return version != null && version.getVersionNum() != null
				&& Integer.parseInt(version.getVersionNum().trim()) > Integer.parseInt(localNum.trim());
	}

	/** 下载服务器上的安装包，已下载的部分接着下 */
	public void downloadContinuingly() throws IOException {
		// A Version from an earlier isExistUpdate is reused, so the check and the download rely on
		// the same server data.
		if (version == null) {
			version = loadServerVersion();
		}
		if (version == null) {
			throw new IOException("no version information");
		}
		downloader.downContinuingly(version.getDownloadUrl(), getLocalFile());
	}

	/** 安装包在SD卡上的文件：下载地址的文件名加上版本号 */
	public File getLocalFile() throws IOException {
		String url = version.getDownloadUrl();
		// Needs version to be loaded. Example: a URL ending in /app.apk with versionNum 12 gives
		// name "app", ext ".apk", and the file app12.apk under DOWNLOAD_PATH.
		String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
		String ext = url.substring(url.lastIndexOf('.'));
		return FileUtils.creatSDFile(name + version.getVersionNum() + ext, DOWNLOAD_PATH);
	}

	/** 安装这个文件的Intent */
	public Intent openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the Intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}

	private Version loadServerVersion() {
		// A null body counts as a failed fetch. Parse errors go to DbUtils.exceptionHandler and
		// also give null, so callers only ever see null on failure.
		String xml = downloader.download(UPDATE_INFO_URL);
		if (xml == null) {
			return null;
		}
		try {
			VersionContentHandler handler = new VersionContentHandler();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
			return handler.getVersion();
		} catch (Exception e) {
			DbUtils.exceptionHandler(e);
			return null;
		}
	}

	/** 读程序自带的版本（R.xml.version） */
	public Version parseXml(XmlResourceParser xml) {
		Version local = new Version();
		try {
			int type;
			// The pull parser reads the whole resource. A later versionNum or describe tag
			// overwrites an earlier one, and a missing tag leaves its setter uncalled.
			while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "versionNum".equals(xml.getName())) {
					local.setVersionNum(xml.nextText().trim());
				} else if (type == XmlPullParser.START_TAG && "describe".equals(xml.getName())) {
					local.setDescribe(xml.nextText().trim());
				}
			}
		} catch (Exception e) {
			// Whatever was read before the error is still returned.
			DbUtils.exceptionHandler(e);
		}
		return local;
	}
}
