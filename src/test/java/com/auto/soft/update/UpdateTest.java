/*
 * Checks the app's self-update path against ServerStandIn under Robolectric. Each test sets the
 * server's version record and builds MainActivity so its check runs. next then polls the
 * application's queues of started activities and services for the intents the app sends. The first
 * test follows a newer version from the update screen through the download to the install intent,
 * and compares the saved apk with the server's file.
 */
package com.auto.soft.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.auto.activity.MainActivity;
import com.auto.activity.R;
import com.auto.bean.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.server.ServerStandIn;

/** Self-update: MainActivity's check against the server's version.xml, the update screen, and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Its shadow holds the queues of started intents that next reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newerVersionIsShownDownloadedAndOfferedForInstall() throws Exception {
		ServerStandIn.start();
		// The second test treats versions 1 and 0 as the same or older, so 3 must count as newer.
		ServerStandIn.setVersion(3, "1.3", "新增保养提醒");
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent update = next(true, WifiUpdateActivity.class.getName(), 20000);
		assertNotNull(update);
		WifiUpdateActivity screen = Robolectric.buildActivity(WifiUpdateActivity.class, update).setup().get();
		assertEquals("新增保养提醒", ((TextView) screen.findViewById(R.id.wifi_updata_content)).getText().toString());

		screen.findViewById(R.id.wifi_updata).performClick();
		Intent download = next(false, UpdateSoftService.class.getName(), 20000);
		assertNotNull(download);
		// Only create is run, so the download and the install intent must come from onCreate.
		Robolectric.buildService(UpdateSoftService.class, download).create();
		// A null className matches only an intent without a component, which is how the implicit
		// ACTION_VIEW install intent arrives.
		Intent install = next(true, null, 20000);
		assertNotNull(install);
		File apk = new File(Environment.getExternalStorageDirectory(), "autoapp/autoapp3.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertArrayEquals(ServerStandIn.file("/download/autoapp.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameOrOlderVersionOffersNothing() throws Exception {
		ServerStandIn.start();
		// server is 1 and then 0: a version equal to the app's, then one below it.
		for (int server = 1; server >= 0; server--) {
			ServerStandIn.setVersion(server, "1.0", "当前版本");
			// The loop below waits until the check replaces this object. It compares with ==, so a
			// new object holding the same number still counts.
			Version before = DownloadSoftThread.getSoftwareUpdateHelper().getVersion();
			Robolectric.buildActivity(MainActivity.class).setup();
			long end = System.currentTimeMillis() + 20000;
			while (DownloadSoftThread.getSoftwareUpdateHelper().getVersion() == before && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertEquals(server + "", DownloadSoftThread.getSoftwareUpdateHelper().getVersion().getVersionNum()); // the check has read the server's
			// Waits 1 s for an update screen that must not come; null means none was started.
			assertNull(next(true, WifiUpdateActivity.class.getName(), 1000));
		}
	}

	/** The next started activity (or service) of that class (with no class when null), waiting for it while idling the main looper. */
	private Intent next(boolean activity, String className, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Taking an intent removes it from the queue. One of another class is dropped, and the
			// loop goes on without sleeping.
			Intent i = activity ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService();
			String started = i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
			if (i != null && (className == null ? started == null : className.equals(started))) return i;
			if (i == null) Thread.sleep(100);
		}
		return null;
	}
}
