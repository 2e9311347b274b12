package com.elvania.and.resto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvania.and.resto.and.ui.SelectRestaurantTask;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.DatabaseManager;
import com.elvania.and.resto.db.RestaurantAppDataBase;
import com.elvania.and.resto.service.PersonService;
import com.elvania.and.resto.service.RestaurantDeploymentService;
import com.elvania.resto.server.RestoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
	 * Does what picking a restaurant in the directory does (SelectRestaurantTask), without opening
	 * its menu: the app points at its deployment and holds its data.
	 */
	public static void chooseRestaurant(int restaurantId) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RestaurantDeploymentService service = new RestaurantDeploymentService(context);
		service.getRestaurantDeploymentList_sync(null, 0);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new SelectRestaurantTask(host, false, service.getRestaurantDeploymentData(restaurantId), false).execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in as the seeded person, Jane (jane@example.com).
	 */
	public static void login() throws Exception {
		new PersonService(RuntimeEnvironment.getApplication()).loginUser_sync("jane@example.com", "secret12");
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
