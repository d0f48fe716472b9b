/*
 * Robolectric tests that drive the About, Feedback, options menu, ad and debug paths of the app
 * through real clicks and shadow objects. Each test builds its activities through the shared
 * support helpers, so they are registered for teardown. Started intents are followed by hand with
 * open(). Flags.debug is static and outlives a test, so tearDown resets it along with destroying
 * every activity the test started.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adview.AdViewLayout;
import com.bradevex.remotepresenter.util.DeviceUtils;
import com.bradevex.remotepresenter.util.Flags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackMenuTest {
	@After
	public void tearDown() {
		Flags.debug = false;
		closeAll();
	}

	/**
	 * Sets the device id the telephony shadow reports, which DeviceUtils reads when deriving the
	 * serial shown on About and checked at registration.
	 */
	private static void deviceId(String id) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/**
	 * Asserts the intent names the expected activity before building it, then registers the
	 * controller so closeAll destroys it after the test.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return started(Robolectric.buildActivity(type, intent).setup()).get();
	}

	/**
	 * Every child of the ad layout must be an AdViewLayout, so the returned count is the number of
	 * ads: 0 for none, 1 for a single ad.
	 */
	private static int ads(Activity activity) {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.adLayout);
		for (int i = 0; i < layout.getChildCount(); i++) assertTrue(layout.getChildAt(i) instanceof AdViewLayout);
		return layout.getChildCount();
	}

	/**
	 * Reaches About as a user would: clicks the main screen's About button and opens the activity
	 * from the intent it started.
	 */
	private About about() {
		RemotePresenter presenter = mainScreen();
		presenter.findViewById(R.id.btnAbout).performClick();
		return open(About.class, shadowOf(presenter).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersionEditionAndDeviceId() {
		deviceId("12345678A");
		About about = about();
		// The text joins the version, the edition label "Free trial" for edition 0 and the serial
		// expected for the id "12345678A". The register button stays visible while unregistered.
		assertEquals("\tVer 1.0\tFree trial\n\tDevice ID: HHEEGKKKa\n", text(about, R.id.txtVersion));
		assertEquals(View.VISIBLE, about.findViewById(R.id.btnRegister).getVisibility());
	}

	@Test
	public void registrationSavesAndChecksTheSerialAndApplyOpensFeedback() {
		deviceId("12345678A");
		// A blank stored serial makes sure the dialog starts from the empty-input case.
		prefs().edit().putString("serial_no", "").commit();
		About about = about();
		about.findViewById(R.id.btnRegister).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView tip = (TextView) dialog.findViewById(R.id.txtRegisterTip);
		// OK with an empty field only shows the need-input tip and saves nothing.
		dialog.findViewById(R.id.btnRegisterOK).performClick();
		assertEquals(about.getString(R.string.About_Register_NEED_INPUT), tip.getText().toString());

		((EditText) dialog.findViewById(R.id.edSerialNo)).setText("HHEEGKKKa");
		dialog.findViewById(R.id.btnRegisterOK).performClick();
		// The entered serial is stored even though the check then fails and the edition stays 0.
		assertEquals("HHEEGKKKa", prefs().getString("serial_no", ""));
		assertEquals(about.getString(R.string.About_Register_FAILED), tip.getText().toString());
		assertEquals(0, ((RemotePresenterApp) about.getApplication()).getEdition());

		// Apply closes the dialog and opens Feedback in its register mode: type 2, register title
		// and subject, and the device line prefilled.
		dialog.findViewById(R.id.btnRegisterApply).performClick();
		assertFalse(dialog.isShowing());
		Feedback feedback = open(Feedback.class, shadowOf(about).getNextStartedActivity());
		assertEquals(2, feedback.feedbackType);
		assertEquals(about.getString(R.string.About_Register), feedback.getTitle().toString());
		assertEquals(about.getString(R.string.Feedback_Subject_Register), feedback.subject);
		assertEquals("Device ID: HHEEGKKKa", feedback.contentField.getText().toString());
		assertEquals(about.getString(R.string.Tip_Feedback_Register), text(feedback, R.id.txtFeedbackTip));
	}

	@Test
	public void deviceSerialRule() {
		// Both cases pin exact outputs. A 2-character and a 10-character id both give 9-character
		// serials.
		deviceId("AB");
		assertEquals("abEIHLKEH", DeviceUtils.getDeviceSerial(app()));
		deviceId("x-9ZZZZZZZ");
		assertEquals("x-Kzzzzzz", DeviceUtils.getDeviceSerial(app()));
	}

	@Test
	public void anEmptyDeviceIdNeverMatches() {
		// With the read-phone-state permission denied, the serial is empty. A stored "0" still
		// does not register, and checkSerial returns 0.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertEquals("", DeviceUtils.getDeviceSerial(app()));
		prefs().edit().putString("serial_no", "0").commit();
		assertEquals(0, DeviceUtils.checkSerial(app()));
	}

	@Test
	public void feedbackSendsAMailThroughAChooser() {
		RemotePresenter presenter = mainScreen();
		shadowOf(presenter).clickMenuItem(R.id.Feedback);
		Feedback feedback = open(Feedback.class, shadowOf(presenter).getNextStartedActivity());
		assertEquals(feedback.getString(R.string.Feedback_Title), feedback.getTitle().toString());
		assertEquals(feedback.getString(R.string.Tip_Feedback_Basic), text(feedback, R.id.txtFeedbackTip));
		feedback.contentField.setText("Works well");
		feedback.findViewById(R.id.btnSend).performClick();
		// The send button goes through a chooser started for result with request code 2, wrapping
		// an ACTION_SEND mail with address, subject and typed text.
		IntentForResult chooser = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(2, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(feedback.getString(R.string.Feedback_Subject_Basic), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Returning RESULT_OK for the chooser request shows the success toast. Cancel then
		// finishes Feedback.
		shadowOf(feedback).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(feedback.getString(R.string.SENDMAIL_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.btnCancelFeedback).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void menuOpensItsScreensAndExitAsksFirst() {
		RemotePresenter presenter = mainScreen();
		Menu menu = new RoboMenu(presenter);
		// The menu is built on a RoboMenu so items can be found and selected directly. It must
		// hold five entries.
		presenter.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		presenter.onOptionsItemSelected(menu.findItem(R.id.Setting));
		IntentForResult setting = shadowOf(presenter).getNextStartedActivityForResult();
		assertEquals(Setting.class.getName(), setting.intent.getComponent().getClassName());
		// Setting is started for result with request code 1, while About is started plainly.
		assertEquals(1, setting.requestCode);
		presenter.onOptionsItemSelected(menu.findItem(R.id.About));
		About about = open(About.class, shadowOf(presenter).getNextStartedActivity());

		presenter.onOptionsItemSelected(menu.findItem(R.id.Exit));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the exit dialog leaves the main screen running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(presenter.isFinishing());

		// The back key raises the same exit confirmation.
		presenter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		SecurityManager before = System.getSecurityManager();
		// Confirming exit ends in System.exit(0). This manager turns that call into a
		// SecurityException, so the test JVM survives. checkPermission is left empty so installing
		// and later restoring the manager is not refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs any exit work the click posted to the main looper. Reaching the next
			// line means exit was never called.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process would have ended");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so later tests run without the throwing manager.
			System.setSecurityManager(before);
		}
		// Before exiting, both the main screen and the About screen opened earlier are finishing.
		assertTrue(presenter.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void freeTrialScreensShowTheAdAndRegisteredNone() {
		About about = about();
		assertEquals(1, ads(about));
		assertEquals(1, ads(open(RemotePresenter.class, new Intent(app(), RemotePresenter.class))));
		assertEquals(1, ads(open(Feedback.class, new Intent(app(), Feedback.class))));

		((RemotePresenterApp) app()).setEdition(1);
		assertEquals(0, ads(open(RemotePresenter.class, new Intent(app(), RemotePresenter.class))));
		assertEquals(0, ads(open(Feedback.class, new Intent(app(), Feedback.class))));
	}

	@Test
	public void debugBuildShowsTheDebugDialogWithServerLines() {
		// Set before the main screen is built, since its debug text is filled during setup with
		// the display info.
		Flags.debug = true;
		RemotePresenter presenter = mainScreen();
		assertTrue(presenter.debugResponseText.getText().toString().startsWith("Display info: \nwidth: "));
		// In debug mode the status button opens the debug dialog instead of starting another
		// screen.
		presenter.serverStatusButton.performClick();
		assertTrue(presenter.debugDialog.isShowing());
		assertNull(shadowOf(presenter).getNextStartedActivity());
		// A fed server line is appended to the debug text and still updates the file name view.
		feed(presenter, "FILENAME:talk.ppt");
		assertTrue(presenter.debugResponseText.getText().toString().endsWith("\nFILENAME:talk.ppt\n"));
		assertEquals("talk.ppt", text(presenter, R.id.txtFileName));
	}
}
