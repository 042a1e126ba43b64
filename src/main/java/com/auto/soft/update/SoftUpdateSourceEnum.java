/*
 * Identifies which screen or service requested a DownloadSoftThread run.
 */
package com.auto.soft.update;

public enum SoftUpdateSourceEnum {
	StartService,
	MainActivity,
	WifiUpdateActivity,
	UpdateSoftService,
	CheckUpdateActivity
}
