/*
 * Runs the app start as a test that prints instead of asserting. It starts ServerStandIn, builds
 * MainActivity and reads the Intents it started until the one for WelcomeActivity_v2, printing any
 * that came before. It then builds the splash from that Intent, sleeps, idles the main looper and
 * prints the id name and text of every TextView under the home's content view.
 */
package com.auto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.auto.activity.MainActivity;
import com.auto.activity.WelcomeActivity_v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ServerStandIn;

/** The README's start: launches MainActivity in Robolectric with the stand-ins up, and prints the home. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		ServerStandIn.start();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent splash = shadowOf(home).getNextStartedActivity();
		// Activities the home started before the splash are printed and skipped.
		while (!splash.getComponent().getClassName().equals(WelcomeActivity_v2.class.getName())) {
			System.out.println("started: " + splash.getComponent().getShortClassName());
			splash = shadowOf(home).getNextStartedActivity();
		}
		System.out.println("splash: " + splash.getComponent().getShortClassName());
		Robolectric.buildActivity(WelcomeActivity_v2.class, splash).setup();
		// Real time passes so the splash's timed work falls due, and idle then runs whatever is
		// queued on the main looper.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("home:");
		print(home.findViewById(android.R.id.content));
	}

	private static void print(View v) {
		if (v instanceof TextView) {
			// Views with no id print only their text. For the others, getResourceEntryName gives
			// the id's name without package or type.
			String name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
			System.out.println("  " + name + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			// The walk is depth-first in child order, so the output follows the layout tree.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
