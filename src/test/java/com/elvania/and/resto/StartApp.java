package com.elvania.and.resto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvania.and.resto.and.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host does here: the server stand-in on a free loopback port, the app
 * pointed at it, SplashActivity (the launcher) under Robolectric; then prints each screen it opens.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in: " + RestoTestSupport.startServer().getBaseUrl());
		RestoTestSupport.resetApp();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		print(screen);
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null && next.getComponent() != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			print(screen);
			next = shadowOf(screen).getNextStartedActivity();
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		System.out.print(RestoTestSupport.screenText(screen));
	}
}
