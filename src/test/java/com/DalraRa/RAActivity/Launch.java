/*
 * Launches RAActivity under Robolectric and runs it through resume. It can then invoke one static
 * method chosen by system properties and wait for the work that call set off. It prints every
 * activity started and broadcast sent, then takes the activity down to destroyed. RAActivityTest
 * also uses callAndWait, so both wait for background work the same way.
 */
package com.DalraRa.RAActivity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part. Launches RAActivity as Android does, then calls the public
 * static method that -Dcall names with the strings of -Dargs (split at commas), as the game's
 * native code does over JNI, and prints what came back. Not run by a plain mvn test:
 * mvn -q test -Dtest=Launch -Dcall=logEvent -Dargs='level_end;score;10'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// External storage reports as mounted, so calls that check it, such as ShareImage, take
		// their mounted path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<RAActivity> controller = Robolectric.buildActivity(RAActivity.class).setup();
		String call = System.getProperty("call", "");
		if (!call.isEmpty()) {
			String argList = System.getProperty("args", "");
			// An empty -Dargs means zero arguments, because splitting it would give one empty
			// string.
			Object[] args = argList.isEmpty() ? new Object[0] : argList.split(",");
			Method method = null;
			for (Method m : RAActivity.class.getMethods()) {
				// Matching is by name and count alone: when several overloads fit, the last one
				// listed wins, and its parameters must accept Strings or invoke throws.
				if (m.getName().equals(call) && m.getParameterCount() == args.length) {
					method = m;
				}
			}
			if (method == null) {
				throw new IllegalArgumentException("RAActivity has no public method " + call + " with " + args.length + " arguments");
			}
			Method found = method;
			Object result = callAndWait(() -> found.invoke(null, args));
			if (found.getReturnType() != void.class) {
				System.out.println("returned: " + result);
			}
			Intent intent;
			// Each call removes one intent from the queue, so the loop ends once every started
			// activity is printed.
			while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
				print("started", intent);
			}
			for (Intent broadcast : shadowOf(controller.get().getApplication()).getBroadcastIntents()) {
				print("broadcast", broadcast);
			}
		}
		controller.pause().stop().destroy();
	}

	/** Calls, then waits for the threads that the call started and for the main thread's work. */
	static <T> T callAndWait(Callable<T> call) throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		T result = call.call();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				// Waits at most ten seconds for each new thread; a thread still running after that
				// is left running and is not reported.
				thread.join(10000);
			}
		}
		// Runs what the call or its threads posted to the main looper, so that work is done before
		// results are printed.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static void print(String what, Intent intent) {
		// A chooser carries the real intent in EXTRA_INTENT, so both are printed, the inner one
		// indented.
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (inner != null) {
			System.out.println(what + ": chooser " + intent.getAction());
			what = "  chooser's intent";
			intent = inner;
		}
		System.out.println(what + ": " + intent.getAction() + " data=" + intent.getData() + " type="
				+ intent.getType() + " package=" + intent.getPackage());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				System.out.println("    " + key + " = " + extras.get(key));
			}
		}
	}
}
