package com.elvania.and.resto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.DatabaseManager;
import com.elvania.and.resto.db.RestaurantAppDataBase;
import com.elvania.resto.server.RestoServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Starts the server stand-in once and points the app at it; gives each test fresh server data and
 * a fresh app database and cache (Robolectric gives each test a new app, but static fields live on).
 * Background tasks run inline, so their results are on screen once the main looper is idle.
 */
public class RestoTestSupport {

	public static RestoServer server;

	public static synchronized RestoServer startServer() throws Exception {
		if (server == null) {
			server = RestoServer.start();
		}
		System.setProperty("resto.server", server.getBaseUrl());
		return server;
	}

	public static void resetApp() throws Exception {
		server.getData().reset();
		clear(RestaurantAppDataBase.class, "appDatabase");
		clear(DatabaseManager.class, "instance");
		clear(RestoAppCache.class, "appState");
		clear(RestoAppCache.class, "appConfig");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The texts a user sees on the screen, one per line.
	 */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
