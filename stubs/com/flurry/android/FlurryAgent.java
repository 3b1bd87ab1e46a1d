// Stand-in for Flurry's analytics agent: it sends nothing and prints what it is handed.
package com.flurry.android;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		System.out.println("Flurry session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		System.out.println("Flurry session ended");
	}

	public static void logEvent(String eventName) {
		System.out.println("Flurry event: " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		// Prints the parameters sorted by key, where Flurry's agent would report them.
		System.out.println("Flurry event: " + eventName + " " + new TreeMap<String, String>(parameters));
	}
}
