/*
 * Drives the app's user screens under Robolectric against a local test server, then checks both
 * what the screens show and the rows the server holds afterwards. Each test builds an activity,
 * fills fields with type, presses labels, buttons or list rows with tap and tapDialog, and follows
 * each started intent with next, which builds that screen from the recorded intent. Views are
 * found only by their exact visible text, so anything not VISIBLE cannot be tapped or read. After
 * every click, idle drains the main looper so posted work and server replies land before the
 * asserts run.
 */
package com.elvania.and.resto.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.RestoTestSupport;
import com.elvania.and.resto.and.ui.ChangePasswordActivity;
import com.elvania.and.resto.and.ui.FeedbackActivity;
import com.elvania.and.resto.and.ui.FinalizeOrderActivity;
import com.elvania.and.resto.and.ui.ForgotPasswordActivity;
import com.elvania.and.resto.and.ui.MasterAppUserLoginActivity;
import com.elvania.and.resto.and.ui.MenuListActivity;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.NewNotificationActivity;
import com.elvania.and.resto.and.ui.OrderCommentActivity;
import com.elvania.and.resto.and.ui.RegisterUserActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.elvania.and.resto.and.ui.UserLoginActivity;
import com.elvania.and.resto.and.ui.UserProfileActivity;
import com.elvania.and.resto.app.RestoPushReceiver;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.service.AppService;
import com.elvania.and.resto.service.BannerService;
import com.elvania.and.resto.service.OrderDetailService;
import com.elvania.and.resto.service.OrderService;
import com.elvania.and.resto.vo.MenuItemData;
import com.elvania.and.resto.vo.OrderData;
import com.elvania.resto.server.ServerData;
import com.elvania.restaurant.victorskafe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * User jobs J39-J50 through the screens. A tall screen keeps every list row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserJobsTest {

	Context context;
	/**
	 * The server's data store: tests read rows with first(table, column, value) to check what a
	 * screen sent, and insert rows to act as the restaurant side.
	 */
	ServerData data;

	@Before
	public void setUp() throws Exception {
		// The server must run and the app be reset before restaurant 1 is chosen, so every test
		// starts from the same state.
		RestoTestSupport.startServer();
		RestoTestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
		data = RestoTestSupport.server.getData();
		RestoTestSupport.chooseRestaurant(1);
	}

	@Test
	public void j39_loginWrongPasswordRetryThenLogin() throws Exception {
		Activity login = openLoginFromProfileTab();
		// Only the password is filled, so the empty login id raises the msgEnterLoginId dialog.
		type(login, R.id.editTxtPwd, "wrong");
		tap(login, s(R.string.lblLogin));
		assertTrue(dialogText().contains(s(R.string.msgEnterLoginId)));
		tapDialog(s(R.string.lblOk));
		// The id is typed with surrounding spaces; it stays in the field for the rest of this
		// test.
		type(login, R.id.editTxtLoginId, " jane@example.com ");
		tap(login, s(R.string.lblLogin));
		assertTrue(dialogText().contains("Invalid login id or password."));
		// Retry clears only the password, as the next assert checks, and keeps the user on the
		// login screen.
		tapDialog(s(R.string.lblRetry));
		assertEquals("", text(login, R.id.editTxtPwd));
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));

		// The login id field still holds the padded value typed above, so this login succeeds only
		// if those spaces are accepted.
		type(login, R.id.editTxtPwd, "secret12");
		tap(login, s(R.string.lblLogin));
		assertTrue(AndroidAppUtil.isUserLoggedIn(context));
		assertStarted(login, MenuListActivity.class);
		// A successful login opens the menu list and finishes the login screen so Back does not
		// return to it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void j40_forgotPasswordFromWrongLoginAndScreen() throws Exception {
		Activity login = openLoginFromProfileTab();
		type(login, R.id.editTxtLoginId, "jane@example.com");
		type(login, R.id.editTxtPwd, "wrong");
		tap(login, s(R.string.lblLogin));
		// The wrong-password dialog offers Forgot Password; pressing it replaces the stored
		// password, shown by it no longer being secret12.
		tapDialog(s(R.string.lblForgotPassword));
		assertEquals(s(R.string.msgForgotPwdSent), ShadowToast.getTextOfLatestToast());
		assertFalse("secret12".equals(jane("password")));

		// The second path, through the link on the login screen itself.
		login.findViewById(R.id.txtViewForgotPwd).performClick();
		Activity forgot = next(login, ForgotPasswordActivity.class);
		tap(forgot, s(R.string.lblSendPassword));
		// An empty login id sets an error on the field and stays on the screen.
		assertNotNull(((EditText) forgot.findViewById(R.id.editTxtLoginId)).getError());

		type(forgot, R.id.editTxtLoginId, "nobody@example.com");
		tap(forgot, s(R.string.lblSendPassword));
		assertEquals("No account is registered with this login id.", ShadowToast.getTextOfLatestToast());

		// Taken as the new baseline, since the first reset above already changed the password from
		// secret12.
		String password = jane("password");
		type(forgot, R.id.editTxtLoginId, "jane@example.com");
		tap(forgot, s(R.string.lblSendPassword));
		assertFalse(password.equals(jane("password")));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void j41_registerFromRestaurantSelectionGoesBackThere() throws Exception {
		// The extra marks the login as opened from restaurant selection, so after registering the
		// app returns there instead of to the menu list.
		Intent intent = new Intent(context, MasterAppUserLoginActivity.class).putExtra("isFromRestaurantSelection", true);
		Activity login = Robolectric.buildActivity(MasterAppUserLoginActivity.class, intent).setup().get();
		tap(login, s(R.string.lblRegNewUser));
		Activity reg = next(login, RegisterUserActivity.class);
		type(reg, R.id.editTxtRegName, "Tom Test");
		// This address belongs to an existing person row, so the server refuses it.
		type(reg, R.id.editTxtRegEmailId, "jane@example.com");
		type(reg, R.id.editTxtRegMobileNo, "2125550111");
		type(reg, R.id.editTxtRegPwd, "pass99");
		tap(reg, s(R.string.lblRegNewUser));
		assertEquals("This e-mail id is already registered.", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editTxtRegEmailId, "tom@example.com");
		tap(reg, s(R.string.lblRegNewUser));
		// Registration also logs the new user in and stores the name under the new e-mail id.
		assertTrue(AndroidAppUtil.isUserLoggedIn(context));
		assertEquals("Tom Test", data.first("person", "emailId", "tom@example.com").get("customerName"));
		assertStarted(reg, RestaurantSelectionActivity.class);
	}

	@Test
	public void j42_continueAsGuest() throws Exception {
		Activity login = openLoginFromProfileTab();
		// Skipping login still opens the menu list, with no session stored.
		tap(login, s(R.string.lblSkipLogin));
		assertStarted(login, MenuListActivity.class);
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));
	}

	@Test
	public void j43_googleSignInFails() throws Exception {
		Activity login = openLoginFromProfileTab();
		// The test expects Google sign-in to fail in this environment; its failure dialog appears
		// and no session is stored.
		login.findViewById(R.id.sign_in_button).performClick();
		idle();
		assertTrue(dialogText().contains(s(R.string.msgGoogleSignInFailed)));
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));
	}

	@Test
	public void showPasswordToggleRestoresIcon() throws Exception {
		// Both login screens must toggle the same way: the first click sets a color filter on the
		// icon, the second clears it; the class name in the message tells which screen failed.
		for (Class<? extends Activity> cls : Arrays.asList(MasterAppUserLoginActivity.class, UserLoginActivity.class)) {
			Activity login = Robolectric.buildActivity(cls).setup().get();
			ImageView icon = (ImageView) login.findViewById(R.id.imgShowPassword);
			icon.performClick();
			assertNotNull(icon.getColorFilter());
			icon.performClick();
			assertNull(cls.getSimpleName(), icon.getColorFilter());
		}
	}

	@Test
	public void j44_profileTabEditProfile() throws Exception {
		RestoTestSupport.login();
		MenuListActivity home = openProfileTab();
		String screen = RestoTestSupport.screenText(home);
		// The name and the Edit Profile label must be consecutive lines of the screen text.
		assertTrue(screen, screen.contains("Jane Doe\nEdit Profile") && screen.contains("Change Password"));
		tap(home, "Edit Profile");
		Activity profile = next(home, UserProfileActivity.class);
		assertEquals("Jane Doe", text(profile, R.id.editTxtProfileName));
		// An empty name fails the save with a field error and the screen stays open.
		type(profile, R.id.editTxtProfileName, "");
		tap(profile, s(R.string.lblSave));
		assertEquals(s(R.string.msgEnterName), String.valueOf(((EditText) profile.findViewById(R.id.editTxtProfileName)).getError()));

		type(profile, R.id.editTxtProfileName, "Jane Roe");
		type(profile, R.id.editTxtProfileMobileNo, "2125550100");
		tap(profile, s(R.string.lblSave));
		// Both edits must reach the server's person row before the screen finishes.
		assertEquals("Jane Roe", jane("customerName"));
		assertEquals("2125550100", jane("phoneNumber"));
		assertTrue(profile.isFinishing());
	}

	@Test
	public void j44_profileTabForGuest() throws Exception {
		MenuListActivity home = openProfileTab();
		String screen = RestoTestSupport.screenText(home);
		// A guest sees the placeholder name and login prompt, and neither Change Password nor Log
		// Out.
		assertTrue(screen, screen.contains("Guest User\nClick to Login/Register"));
		assertFalse(screen, screen.contains("Change Password") || screen.contains("Log Out"));
		// For a guest, favourite orders shows the login toast and starts the login screen, which
		// next consumes and checks.
		tap(home, s(R.string.lblFavouriteOrders));
		assertEquals(s(R.string.msgLoginUser), ShadowToast.getTextOfLatestToast());
		next(home, MasterAppUserLoginActivity.class);
		// My Order still opens for a guest and shows the no-orders label.
		tap(home, "My Order");
		assertTrue(RestoTestSupport.screenText(next(home, MyOrdersActivity.class)).contains(s(R.string.lblNoOrders)));
	}

	@Test
	public void j44_changePassword() throws Exception {
		RestoTestSupport.login();
		MenuListActivity home = openProfileTab();
		tap(home, "Change Password");
		Activity change = next(home, ChangePasswordActivity.class);
		// The wrong old password is also typed here, yet the mismatch between new and confirm is
		// reported first, on the confirm field.
		type(change, R.id.editTxtOldPwd, "wrong");
		type(change, R.id.editTxtNewPwd, "newpass1");
		type(change, R.id.editTxtConfirmPwd, "newpass2");
		tap(change, s(R.string.lblChangePassword));
		assertEquals(s(R.string.msgPasswordMismatch), String.valueOf(((EditText) change.findViewById(R.id.editTxtConfirmPwd)).getError()));
		type(change, R.id.editTxtConfirmPwd, "newpass1");
		tap(change, s(R.string.lblChangePassword));
		// Only with matching new passwords does the request reach the server, which rejects the
		// old one.
		assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());

		type(change, R.id.editTxtOldPwd, "secret12");
		tap(change, s(R.string.lblChangePassword));
		// The server row now holds the new password, and the screen finishes.
		assertEquals("newpass1", jane("password"));
		assertTrue(change.isFinishing());
	}

	@Test
	public void j45_logout() throws Exception {
		RestoTestSupport.login();
		MenuListActivity home = openProfileTab();
		// Answering NO keeps the session.
		tap(home, "Log Out");
		tapDialog(s(R.string.lblYesNo_NO));
		assertTrue(AndroidAppUtil.isUserLoggedIn(context));
		tap(home, "Log Out");
		// Answering Yes ends the session, shows the toast and starts restaurant selection.
		tapDialog(s(R.string.lblYesNo_Yes));
		assertFalse(AndroidAppUtil.isUserLoggedIn(context));
		assertEquals(s(R.string.msgLogoutSuccess), ShadowToast.getTextOfLatestToast());
		assertStarted(home, RestaurantSelectionActivity.class);
	}

	@Test
	public void j46_sendFeedbackAndHistoryWithReplies() throws Exception {
		RestoTestSupport.login();
		Activity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// A logged-in user is not asked for a name, so the field is hidden.
		assertEquals(View.GONE, fb.findViewById(R.id.editTxtPersonName).getVisibility());
		// Empty feedback is refused with a dialog.
		tap(fb, s(R.string.lblSubmit));
		assertTrue(dialogText().contains("Please enter your feedback."));
		tapDialog(s(R.string.lblOk));

		type(fb, R.id.editTxtFeedback, "Lovely soup.");
		tap(fb, s(R.string.lblSubmit));
		assertTrue(dialogText().contains("Thank you for your feedback."));
		// The stored feedback carries the logged-in person's id 1 and the name from the profile.
		Map<String, String> sent = data.first("feedback", "feedback", "Lovely soup.");
		assertEquals("1", sent.get("personId"));
		assertEquals("Jane Doe", sent.get("fullName"));
		tapDialog(s(R.string.lblOk));
		assertStarted(fb, MenuListActivity.class);

		// The history lists the feedback just sent together with a second one and its replies,
		// which come from the server's own data.
		shadowOf(fb).clickMenuItem(R.id.action_FeedbackHistory);
		idle();
		String screen = RestoTestSupport.screenText(fb);
		assertTrue(screen, screen.contains("Lovely soup.") && screen.contains("The pancakes were cold when they arrived.\nReply\n"
				+ "We are sorry about that. Your next pancakes are on us.\n\nThe kitchen now keeps delivery orders warm until pick-up."));
	}

	@Test
	public void j46_guestFeedbackChecksFields() throws Exception {
		Activity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// A guest must give a name even when feedback is filled.
		type(fb, R.id.editTxtFeedback, "Nice place.");
		tap(fb, s(R.string.lblSubmit));
		assertTrue(dialogText().contains("Please enter your name."));
		tapDialog(s(R.string.lblOk));
		type(fb, R.id.editTxtPersonName, "Sam Guest");
		type(fb, R.id.editTxtPersonEmail, "sam@example.com");
		// A two-digit number is rejected as a phone number.
		type(fb, R.id.editTxtPersonContactNo, "12");
		tap(fb, s(R.string.lblSubmit));
		assertTrue(dialogText().contains("Please enter a valid phone number"));
		tapDialog(s(R.string.lblOk));
		// With the phone left empty the submit succeeds, so the phone is optional for guests.
		type(fb, R.id.editTxtPersonContactNo, "");
		tap(fb, s(R.string.lblSubmit));
		assertTrue(dialogText().contains("Thank you for your feedback."));
		Map<String, String> sent = data.first("feedback", "feedback", "Nice place.");
		// Guest feedback is stored with personId 0 and the typed e-mail id.
		assertEquals("0", sent.get("personId"));
		assertEquals("sam@example.com", sent.get("emailId"));
		// The form is cleared after a successful submit.
		assertEquals("", text(fb, R.id.editTxtPersonName));
	}

	@Test
	public void j47_myOrdersAndShare() throws Exception {
		RestoTestSupport.login();
		// Two Pancake Stack at 7.50 each go into the order in progress.
		addPancakes(2);
		OrderService orderService = new OrderService(context);
		// The first argument rounds now down to a 15-minute slot of 900000 ms and adds eight
		// slots, landing 105 to 120 minutes ahead; at 10:07 it gives 12:00.
		orderService.saveOrderInfo((System.currentTimeMillis() / 900000L + 8) * 900000L, System.currentTimeMillis(), "N", false);
		OrderData od = orderService.getOrderData(RestoAppCache.getAppState(context).getCurrentAppOrderIdInProgess(), null, -1, false, 0);
		// The first element of the server result must be Y for the order to count as sent.
		assertEquals("Y", orderService.processOrdersWithServer(od, false)[0]);
		MenuListActivity home = openProfileTab();
		tap(home, "My Order");
		Activity orders = next(home, MyOrdersActivity.class);
		String screen = RestoTestSupport.screenText(orders);
		// OrderId 102 must be listed above 101.
		assertTrue(screen, screen.indexOf("OrderId: 102") < screen.indexOf("OrderId: 101"));
		((ListView) orders.findViewById(R.id.listViewMyOrders)).getChildAt(1).findViewById(R.id.layoutShareReceipt).performClick();
		// The share goes through a chooser, so the real share intent is the EXTRA_INTENT inside
		// it.
		Intent share = shadowOf(orders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("OrderId: 101") && text.contains("2 x Pancake Stack") && text.contains("25.31"));
	}

	@Test
	public void j48_markAndUnmarkFavouriteOrder() throws Exception {
		RestoTestSupport.login();
		Activity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		idle();
		// Tapping an order row opens an options dialog; marking it favourite opens a popup with a
		// prefilled tag.
		tap(orders, "OrderId: 101");
		tapDialog(s(R.string.lblMarkFavouriteOrder));
		Dialog popup = ShadowDialog.getLatestDialog();
		EditText tag = (EditText) popup.findViewById(R.id.editTxtFavouriteOrderTag);
		assertFalse(tag.getText().toString().isEmpty());
		// An empty tag is refused with a toast and the popup stays.
		tag.setText("");
		popup.findViewById(R.id.btnSaveMarkFavouriteOrder).performClick();
		assertEquals(s(R.string.msgEnterFavouriteOrderTag), ShadowToast.getTextOfLatestToast());
		tag.setText("Sunday brunch");
		popup.findViewById(R.id.btnSaveMarkFavouriteOrder).performClick();
		idle();
		assertEquals(s(R.string.msgOrderMarkedFavouriteSuccess), ShadowToast.getTextOfLatestToast());
		// The row shown as 101 is stored on the server under orderId 1001.
		assertEquals("Y", data.first("orders", "orderId", "1001").get("favouriteOrder"));
		assertEquals("Sunday brunch", data.first("orders", "orderId", "1001").get("favouriteOrderTag"));

		// This extra makes the screen list only favourite orders.
		Intent intent = new Intent(context, MyOrdersActivity.class).putExtra("favouriteOrders", true);
		Activity favs = Robolectric.buildActivity(MyOrdersActivity.class, intent).setup().get();
		idle();
		tap(favs, "OrderId: 101");
		tapDialog(s(R.string.lblRemoveFavouriteOrder));
		// Removal asks for confirmation; afterwards the list is empty and shows its no-favourites
		// label.
		tapDialog("Yes");
		assertEquals(s(R.string.msgOrderDeleteFavouriteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("N", data.first("orders", "orderId", "1001").get("favouriteOrder"));
		assertTrue(RestoTestSupport.screenText(favs).contains(s(R.string.lblNoFavouriteOrders)));
	}

	@Test
	public void j49_commentsFetchedAndPosted() throws Exception {
		Activity comments = openComments();
		String screen = RestoTestSupport.screenText(comments);
		// Staff comments show a role label instead of a name; the last check only needs an Order
		// Manager comment to exist.
		assertTrue(screen, screen.contains("Comments for OrderId- 101") && screen.contains("Jane Doe: \nPlease make it less spicy.")
				&& screen.contains("Bussiness Owner: \nNoted, the chef will take care of it.") && screen.contains("Order Manager: "));
		// Tapping another author's comment opens no edit popup, so the private popupWindow field,
		// read by reflection, stays null.
		tap(comments, "Noted, the chef will take care of it.");
		assertNull(field(comments, "popupWindow"));

		// Posting with an empty comment is refused with a toast.
		tap(comments, s(R.string.lblPost));
		assertEquals("Please enter the comment", ShadowToast.getTextOfLatestToast());
		type(comments, R.id.editTxtComment, "Extra napkins please.");
		tap(comments, s(R.string.lblPost));
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
		// A comment posted from the app is stored with commentFrom CS and shown at once under the
		// user's name.
		assertEquals("CS", data.first("ordercomment", "comments", "Extra napkins please.").get("commentFrom"));
		assertTrue(RestoTestSupport.screenText(comments).contains("Jane Doe: \nExtra napkins please."));
	}

	@Test
	public void j49_commentsEditDeleteAndLiveRefresh() throws Exception {
		Activity comments = openComments();
		// Tapping the user's own comment opens the edit popup held in popupWindow.
		tap(comments, "Please make it less spicy.");
		View popup = ((PopupWindow) field(comments, "popupWindow")).getContentView();
		((EditText) popup.findViewById(R.id.editTextComment)).setText("Mild, please.");
		popup.findViewById(R.id.btnUpdateComment).performClick();
		idle();
		assertEquals("Comment updated successfully", ShadowToast.getTextOfLatestToast());
		// Comment row 1 is the one just edited; deleting it below removes that row on the server
		// and from the screen.
		assertEquals("Mild, please.", data.first("ordercomment", "orderCommentId", "1").get("comments"));

		tap(comments, "Mild, please.");
		((PopupWindow) field(comments, "popupWindow")).getContentView().findViewById(R.id.btnDeleteComment).performClick();
		idle();
		assertEquals("Comment removed successfully", ShadowToast.getTextOfLatestToast());
		assertNull(data.first("ordercomment", "orderCommentId", "1"));
		assertFalse(RestoTestSupport.screenText(comments).contains("Mild, please."));

		// The restaurant answers; its push message reaches the device while the screen is open.
		Map<String, String> reply = new LinkedHashMap<String, String>(data.first("ordercomment", "orderCommentId", "3"));
		reply.put("orderCommentId", "9");
		reply.put("comments", "Your order is on its way.");
		data.insert("ordercomment", reply);
		// The broadcast is limited to this app's package and names a comment (CM) for order 1001,
		// so the open comments screen reloads.
		context.sendBroadcast(new Intent(RestoPushReceiver.ACTION_PushMessage).setPackage(context.getPackageName())
				.putExtra("objectType", "CM").putExtra("objectId", "9").putExtra("orderId", "1001")
				.putExtra("restaurantId", "1").putExtra("displayOrderId", "101"));
		idle();
		String screen = RestoTestSupport.screenText(comments);
		assertTrue(screen, screen.contains("Order Manager: \nYour order is on its way."));
		// The notification is looked up by id 1002, and its launch intent must carry that same id
		// and the order id 1001 as int extras.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
		Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(1002, launch.getIntExtra("notificationId", 0));
		assertEquals(1001, launch.getIntExtra("orderId", 0));
	}

	@Test
	public void j50_notificationsFromMoreTabAreMarkedRead() throws Exception {
		MenuListActivity home = openHome();
		// The More tab holds the Notifications entry that is tapped below.
		home.loadMoreFragment();
		idle();
		// One timestamp serves both counts, so only opening the screen can change the result.
		long now = System.currentTimeMillis();
		// Two unread notifications exist before the screen opens.
		assertEquals(2, new BannerService(context).getNewNotifCount(1, now));
		tap(home, s(R.string.lblNotifications));
		Activity notifs = next(home, NewNotificationActivity.class);
		String screen = RestoTestSupport.screenText(notifs);
		// Weekend brunch must come first, and two other notifications must not appear at all.
		assertTrue(screen, screen.indexOf("Weekend brunch") < screen.indexOf("Breakfast all day on Sundays"));
		assertFalse(screen, screen.contains("New year offer") || screen.contains("Pizza Tuesday"));
		// Unread entries show in black, read ones in the gray color.
		assertEquals(Color.BLACK, textView(notifs, "Weekend brunch").getCurrentTextColor());
		assertEquals(context.getResources().getColor(R.color.gray), textView(notifs, "20% off burgers").getCurrentTextColor());
		// Opening the list marks the unread ones as read.
		assertEquals(0, new BannerService(context).getNewNotifCount(1, now));
	}

	@Test
	public void checkoutDetailsValidEmailClearsItsError() throws Exception {
		RestoTestSupport.login();
		addPancakes(1);
		FinalizeOrderActivity checkout = Robolectric.buildActivity(FinalizeOrderActivity.class).setup().get();
		idle();
		// Chooses a time 7200000 ms (two hours) ahead and confirms it, so the screen moves on to
		// the contact details.
		checkout.onTimeSelected(System.currentTimeMillis() + 7200000L);
		checkout.setLastSelected();
		idle();
		TextInputLayout email = (TextInputLayout) checkout.findViewById(R.id.textInputLayoutEmailId);
		// A valid e-mail id that the server refuses: the screen stays, the field shows no error.
		type(checkout, R.id.editTxtRegUserEmailId, "john@example.com");
		checkout.findViewById(R.id.btnRegUserContinue).performClick();
		idle();
		assertEquals("This e-mail id is already registered.", ShadowToast.getTextOfLatestToast());
		// The server's refusal shows only as a toast; the field stays free of an error.
		assertNull(email.getError());
	}

	// ---------------------------------------------------------------- helpers

	private String s(int resId) {
		return context.getString(resId);
	}

	private String jane(String col) {
		// Jane is person row 1 in the server data.
		return data.first("person", "personId", "1").get(col);
	}

	private void addPancakes(float quantity) {
		// Takeaway (T) is chosen before adding, so the item lands in an order with that option;
		// each pancake is priced at 7.50.
		new AppService(context).changeSelectedDeliveryOption("T", 0, "", 0);
		MenuItemData item = new MenuItemData();
		item.setMenuId(1001);
		item.setShortDesc("Pancake Stack");
		new OrderDetailService(context).addItemToOrder(item, quantity, "Price", 7.50f, "", null);
	}

	private static MenuListActivity openHome() {
		// idle lets the screen's posted loading work finish before it is returned.
		MenuListActivity home = Robolectric.buildActivity(MenuListActivity.class).setup().get();
		idle();
		return home;
	}

	private static MenuListActivity openProfileTab() {
		MenuListActivity home = openHome();
		// Profile tab loading is posted work, hence the second idle.
		home.loadUserProfileFragment();
		idle();
		return home;
	}

	private Activity openLoginFromProfileTab() throws Exception {
		MenuListActivity home = openProfileTab();
		// For a guest the profile header is a login link; it starts the login screen, which next
		// builds.
		home.findViewById(R.id.txtViewLoginReg).performClick();
		return next(home, MasterAppUserLoginActivity.class);
	}

	/**
	 * Jane's order 1001 from My orders: its row, then Comments.
	 */
	private Activity openComments() throws Exception {
		RestoTestSupport.login();
		Activity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		idle();
		tap(orders, "OrderId: 101");
		tapDialog(s(R.string.lblComments));
		return next(orders, OrderCommentActivity.class);
	}

	private static void assertStarted(Activity from, Class<? extends Activity> cls) {
		// Consumes the next recorded started intent, so a later next or assertStarted sees the one
		// after it.
		assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens the screen the last one started, which must be a cls.
	 */
	private static Activity next(Activity from, Class<? extends Activity> cls) {
		// Takes and consumes the next recorded started intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built from that intent, so its extras reach the new screen.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	private static Object field(Object obj, String name) throws Exception {
		// Looks only at fields declared on the runtime class itself, not inherited ones; a missing
		// name throws.
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	private static void idle() {
		// Runs every task queued on the main looper, including ones posted by the tasks it runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static TextView textView(Activity activity, String text) {
		// The first match in depth-first order is returned; the assert fails if none is visible.
		List<View> found = new ArrayList<View>();
		find(activity.getWindow().getDecorView(), text, found);
		assertFalse(text, found.isEmpty());
		return (TextView) found.get(0);
	}

	private static String dialogText() {
		StringBuilder sb = new StringBuilder();
		List<View> all = new ArrayList<View>();
		// Gathers every visible TextView of the latest dialog, title, message and buttons alike,
		// one per line.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), null, all);
		for (View v : all) {
			sb.append(((TextView) v).getText()).append("\n");
		}
		return sb.toString();
	}

	private static void tapDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/**
	 * The first view showing this text that can be tapped: it, a clickable ancestor, or its row.
	 */
	private static void tap(View root, String text) {
		List<View> found = new ArrayList<View>();
		find(root, text, found);
		for (View view : found) {
			// Climbs from each matching view towards the root; buttons are TextViews, so they
			// match by their label.
			for (View v = view; v != null; ) {
				ViewParent parent = v.getParent();
				// The nearest view with a click listener wins.
				if (v.hasOnClickListeners()) {
					v.performClick();
					idle();
					return;
				}
				// A view directly inside a list is a row: the list gets an item click at that
				// row's position, which row listeners need.
				if (parent instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) parent;
					int pos = list.getPositionForView(v);
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					idle();
					return;
				}
				v = parent instanceof View ? (View) parent : null;
			}
		}
		// Reached when no match or no ancestor of any match can take the tap.
		fail("nothing to tap: " + text + " among " + found.size());
	}

	/**
	 * The visible text views showing this text (null: all of them).
	 */
	private static void find(View view, String text, List<View> found) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A null text matches every TextView; otherwise the whole text must be equal.
		if (view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString()))) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}
}
