package com.elvania.and.common.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.and.resto.and.ui.RestoCustomListener;
import com.elvania.and.resto.common.util.AndroidAppConstants;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.vo.AppConfig;
import com.elvania.common.util.AppUtil;
import com.elvania.restaurant.victorskafe.R;

/**
 * Android helpers of the app: strings, server URL, login status, connectivity, validation,
 * dialogs, animations, location and the app's folders.
 */
public class AndroidAppUtil {

	/** System property that points every server URL at another server, e.g. "http://127.0.0.1:8123". */
	public static final String PROP_SERVER = "resto.server";

	private static final String BASE_FOLDER_NAME = "VictorsKafe";
	private static final String DEFAULT_FONT = "font.otf";

	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	// ---------------------------------------------------------------- strings

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Trimmed value; null stays null.
	 */
	public static String trim(String value) {
		return value == null ? null : value.trim();
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * The value at index, or "" when the array is null or too short.
	 */
	public static String getValueAtIndex(String[] values, int index) {
		if (values == null || index < 0 || index >= values.length || values[index] == null) {
			return "";
		}
		return values[index];
	}

	/**
	 * The number, or 0 when blank or not a number.
	 */
	public static float parseFloat(String value) {
		return AppUtil.parseFloat(value);
	}

	// ---------------------------------------------------------------- app and server

	public static boolean isMasterApp() {
		return AndroidAppConstants.isMasterApp;
	}

	/**
	 * The request processor URL, ending in "?": the server of the selected restaurant deployment
	 * (AppConfig's serverUrl) or the default SERVER_IP, passed through toServerUrl.
	 */
	public static String getAppRequestProcessorURL(Context context) {
		String host = AndroidAppConstants.SERVER_IP;
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		if (appConfig != null && !isBlank(appConfig.getServerUrl())) {
			host = appConfig.getServerUrl().trim();
		}
		String url = (AndroidAppConstants.isHTTPS ? "https" : "http") + "://" + host + "/"
				+ AndroidAppConstants.SERVER_CONTEXT + "/" + AndroidAppConstants.URLPART_RequestProcessor;
		return toServerUrl(url);
	}

	/**
	 * When the system property "resto.server" is set (e.g. "http://127.0.0.1:8123"), its value
	 * replaces the scheme, host and port of url; path and query are kept. Otherwise url is
	 * returned unchanged.
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty(PROP_SERVER);
		if (isBlank(server) || url == null) {
			return url;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int restStart = -1;
		for (int i = schemeEnd + 3; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				restStart = i;
				break;
			}
		}
		return server + (restStart < 0 ? "" : url.substring(restStart));
	}

	/**
	 * {versionName, versionCode} of the installed app; "1.0" and "1" when unknown.
	 */
	@SuppressWarnings("deprecation")
	public static String[] getAppVersionInfo(Context context) {
		String versionName = "1.0";
		String versionCode = "1";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				if (!isBlank(info.versionName)) {
					versionName = info.versionName;
				}
				if (info.versionCode > 0) {
					versionCode = String.valueOf(info.versionCode);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// keeps the defaults
		}
		return new String[] { versionName, versionCode };
	}

	// ---------------------------------------------------------------- login

	/**
	 * USER_LOGIN_STATUS_LoggedIn when a person is logged in with a login id, USER_LOGIN_STATUS_Guest
	 * for the guest person, else USER_LOGIN_STATUS_NotLoggedIn.
	 */
	public static int getUserLogInStatus(Context context) {
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		if (appConfig == null) {
			return AndroidAppConstants.USER_LOGIN_STATUS_NotLoggedIn;
		}
		if (appConfig.getCurrentLoginPersonId() > 0 && !isBlank(appConfig.getUserLoginId())) {
			return AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;
		}
		if (appConfig.getCurrentLoginPersonId() == AndroidAppConstants.GUEST_USER_ID) {
			return AndroidAppConstants.USER_LOGIN_STATUS_Guest;
		}
		return AndroidAppConstants.USER_LOGIN_STATUS_NotLoggedIn;
	}

	public static boolean isUserLoggedIn(Context context) {
		return getUserLogInStatus(context) == AndroidAppConstants.USER_LOGIN_STATUS_LoggedIn;
	}

	// ---------------------------------------------------------------- connectivity and location providers

	@SuppressWarnings("deprecation")
	public static boolean isInternetAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * As isInternetAvailable; when offline it also tells the user so with a Toast.
	 */
	public static boolean isInternetAvailableWithMsg(Context context) {
		boolean available = isInternetAvailable(context);
		if (!available && context != null) {
			Toast.makeText(context, R.string.msgCheckNetworkConnection, Toast.LENGTH_LONG).show();
		}
		return available;
	}

	public static boolean isGpsProviderEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
	}

	private static boolean isProviderEnabled(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		try {
			return lm.isProviderEnabled(provider);
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- validation and formatting

	/**
	 * The error text for an unusable phone number, or "" when it is fine.
	 */
	public static String validatePhoneNumber(String phoneNumber) {
		if (isBlank(phoneNumber)) {
			return "Please enter phone number";
		}
		int digits = normalizePhoneNumber(phoneNumber).length();
		if (digits < 10 || digits > 15) {
			return "Please enter a valid phone number";
		}
		return "";
	}

	/**
	 * The digits of the number only; null gives "".
	 */
	public static String normalizePhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return "";
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < phoneNumber.length(); i++) {
			char c = phoneNumber.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		return digits.toString();
	}

	public static boolean isvalidEmailAddress(String email) {
		return !isBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * The digits of a card number in groups of four separated by spaces ("4242 4242 42").
	 */
	public static StringBuilder getCardNumberFormat(String cardNumber) {
		String digits = normalizePhoneNumber(cardNumber);
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
		}
		return formatted;
	}

	/**
	 * The font of the assets folder with that name; the app font (font.otf) when name is blank.
	 */
	public static Typeface getTypeFaceAsset(Context context, String name) {
		String fontName = isBlank(name) ? DEFAULT_FONT : name;
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(fontName);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), fontName);
				typefaces.put(fontName, typeface);
			}
			return typeface;
		}
	}

	/**
	 * The preparation time of a menu item, e.g. "1 day 30 min" or "2 days"; "" when it needs none.
	 * Callers put it into the text msgPreparationTime.
	 */
	public static String getMenuPreparationTimeString(int days, int minutes) {
		StringBuilder text = new StringBuilder();
		if (days > 0) {
			text.append(days).append(days == 1 ? " day" : " days");
		}
		if (minutes > 0) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(minutes).append(" min");
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- keyboard

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
		}
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideEditTextKeyboard(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	// ---------------------------------------------------------------- bottom sheet dialog

	/**
	 * Shows a bottom sheet with an icon, title, message and one or two buttons. When the activity
	 * is a RestoCustomListener, the answer goes to its onDialogButtonClicked.
	 */
	public static void showBottomSheetDialog(Activity activity, String title, String message, String positiveBtnText,
			String negativeBtnText, int drawableRes) {
		RestoCustomListener listener = activity instanceof RestoCustomListener ? (RestoCustomListener) activity : null;
		showBottomSheetDialog(listener, activity, title, message, positiveBtnText, negativeBtnText, drawableRes);
	}

	/**
	 * Shows a bottom sheet with an icon, title, message and one or two buttons. The first button
	 * (positiveBtnText) reports onDialogButtonClicked(true) to the listener; the second button
	 * (negativeBtnText, none when null) and cancelling the sheet report false.
	 */
	public static void showBottomSheetDialog(final RestoCustomListener listener, Activity activity, String title,
			String message, String positiveBtnText, String negativeBtnText, int drawableRes) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final BottomSheetDialog dialog = new BottomSheetDialog(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding / 2);

		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		if (drawableRes != 0) {
			ImageView icon = new ImageView(activity);
			icon.setImageResource(drawableRes);
			int size = (int) (40 * density);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
			iconParams.rightMargin = padding / 2;
			header.addView(icon, iconParams);
		}
		if (!isBlank(title)) {
			TextView titleView = new TextView(activity);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
			header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		if (header.getChildCount() > 0) {
			root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView messageView = new TextView(activity);
		messageView.setText(message == null ? "" : message);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.topMargin = padding / 2;
		root.addView(messageView, messageParams);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		final boolean[] answered = new boolean[1];
		if (negativeBtnText != null) {
			Button negative = new Button(activity);
			negative.setText(negativeBtnText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answered[0] = true;
					dialog.dismiss();
					if (listener != null) {
						listener.onDialogButtonClicked(false);
					}
				}
			});
			buttons.addView(negative);
		}
		Button positive = new Button(activity);
		positive.setText(isBlank(positiveBtnText) ? activity.getString(android.R.string.ok) : positiveBtnText);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answered[0] = true;
				dialog.dismiss();
				if (listener != null) {
					listener.onDialogButtonClicked(true);
				}
			}
		});
		buttons.addView(positive);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = padding / 2;
		root.addView(buttons, buttonsParams);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (!answered[0]) {
					answered[0] = true;
					if (listener != null) {
						listener.onDialogButtonClicked(false);
					}
				}
			}
		});
		dialog.setContentView(root);
		dialog.show();
	}

	// ---------------------------------------------------------------- animations

	/**
	 * Reveals view with a growing circle whose centre is (width / centerDivisor + offsetX,
	 * height / centerDivisor + offsetY); 2, 0, 0 reveals from the middle.
	 */
	public static void revealCircleAnimation(View view, int centerDivisor, int offsetX, int offsetY, long duration) {
		if (view == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !view.isAttachedToWindow()) {
			view.setVisibility(View.VISIBLE);
			return;
		}
		int divisor = centerDivisor > 0 ? centerDivisor : 1;
		int width = view.getWidth();
		int height = view.getHeight();
		int cx = width / divisor + offsetX;
		int cy = height / divisor + offsetY;
		float endRadius = (float) Math.hypot(Math.max(cx, width - cx), Math.max(cy, height - cy));
		Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, endRadius);
		animator.setDuration(duration);
		view.setVisibility(View.VISIBLE);
		animator.start();
	}

	/**
	 * Hides view with a circle shrinking to its middle, then finishes the activity.
	 */
	public static void reverseRevealCircleAnimation(final Activity activity, final View view) {
		if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !view.isAttachedToWindow()) {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
			if (activity != null) {
				activity.finish();
			}
			return;
		}
		int width = view.getWidth();
		int height = view.getHeight();
		int cx = width / 2;
		int cy = height / 2;
		float startRadius = (float) Math.hypot(cx, cy);
		Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, 0);
		animator.setDuration(500L);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.INVISIBLE);
				if (activity != null) {
					activity.finish();
				}
			}
		});
		animator.start();
	}

	// ---------------------------------------------------------------- location

	/**
	 * Distance between two points in metres.
	 */
	public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	/**
	 * The address at a point, its lines joined by ", "; "" when the geocoder knows none.
	 */
	public static String getAddressByReverseGeocoding(Context context, double lat, double lng) throws IOException {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
		if (addresses == null || addresses.isEmpty()) {
			return "";
		}
		return formatAddress(addresses.get(0));
	}

	/**
	 * {formatted address, latitude, longitude} of an address and zip code; three blanks when the
	 * geocoder finds nothing or fails.
	 */
	public static String[] convertToLatLong(Context context, String address, String zipcode) {
		String[] result = new String[] { "", "", "" };
		StringBuilder query = new StringBuilder();
		if (!isBlank(address)) {
			query.append(address.trim());
		}
		if (!isBlank(zipcode)) {
			if (query.length() > 0) {
				query.append(' ');
			}
			query.append(zipcode.trim());
		}
		if (query.length() == 0) {
			return result;
		}
		try {
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocationName(query.toString(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address found = addresses.get(0);
				if (found.hasLatitude() && found.hasLongitude()) {
					result[0] = formatAddress(found);
					result[1] = String.valueOf(found.getLatitude());
					result[2] = String.valueOf(found.getLongitude());
				}
			}
		} catch (IOException e) {
			AppLoggingUtility.logError(context, e, "convertToLatLong");
		} catch (IllegalArgumentException e) {
			AppLoggingUtility.logError(context, e, "convertToLatLong");
		}
		return result;
	}

	private static String formatAddress(Address address) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			if (!isBlank(line)) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(line.trim());
			}
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- folders

	/**
	 * The app's folder on external storage.
	 */
	@SuppressWarnings("deprecation")
	public static String getBaseFolderPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASE_FOLDER_NAME;
	}

	/**
	 * The folder of the current facility (named by the AppConfig facility id) under the base folder.
	 */
	public static String getFacilityFolderPath(Context context) {
		AppConfig appConfig = RestoAppCache.getAppConfig(context);
		int facilityId = appConfig != null ? appConfig.getFaciltyId() : AndroidAppConstants.FACILITY_ID;
		return getBaseFolderPath() + File.separator + facilityId;
	}

	/** Files downloaded from the server. */
	public static String getServerFolderPath(Context context) {
		return getFacilityFolderPath(context) + File.separator + "server";
	}

	/** Files made on the device. */
	public static String getClientFolderPath(Context context) {
		return getFacilityFolderPath(context) + File.separator + "client";
	}

	/** Banner images. */
	public static String getBannerFolderPath(Context context) {
		return getFacilityFolderPath(context) + File.separator + "banner";
	}

	public static String getClientFilePath(Context context, String fileName) {
		return getClientFolderPath(context) + File.separator + fileName;
	}

	public static String getServerFilePath(Context context, String fileName) {
		return getServerFolderPath(context) + File.separator + fileName;
	}
}
