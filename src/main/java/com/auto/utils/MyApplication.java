/*
 * Keeps a static reference to itself, opens the database at start-up and hands it to
 * BaseActivity.db, and holds the activities that exit finishes together. The list is only accurate
 * if activities call addActivity and delActivity themselves.
 */
package com.auto.utils;

import android.app.Activity;
import android.app.Application;

import com.auto.activity.BaseActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用类：打开共用的数据库，记下打开着的界面，退出时把它们都关掉。
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		BaseActivity.db = DbUtils.setDb(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有界面，退出程序 */
	public void exit() {
		// Iterating over a copy lets the list change while activities finish, without a
		// ConcurrentModificationException.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
