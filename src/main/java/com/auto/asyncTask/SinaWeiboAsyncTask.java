/*
 * An AsyncTask whose background step does nothing and returns null.
 */
package com.auto.asyncTask;

import android.os.AsyncTask;

public class SinaWeiboAsyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {

		return null;
	}
}
