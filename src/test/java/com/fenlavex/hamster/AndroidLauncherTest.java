/*
 * Drives the Android launcher's calls to the game under Robolectric and checks each one through
 * Robolectric's shadows: dialogs, toasts, orientation, started intents, alarms, notifications, the
 * permission request and activity results. The activity is built but never created, so only state
 * these calls set on it is used. A GameHarness made before each test supplies the headless libGDX
 * application whose posted runnables answerDialog drains, and it is disposed after each test.
 * Answers that must reach the game are checked on Mockito mocks of ConfirmInterface and PvP.
 */
package com.fenlavex.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.fenlavex.GameHarness;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.multiplayer.PvP;

/** The phone's Communicator calls, on a launcher built without create() (no GL surface here). */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * Made fresh for every test so Gdx.app is a HeadlessApplication, which answerDialog casts to
	 * run the game thread's queued work.
	 */
	GameHarness harness;
	AndroidLauncher launcher;

	@Before
	public void setUp() {
		harness = new GameHarness();
		// get() without setup() skips the lifecycle, so no surface or game view exists on the
		// launcher.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
	}

	@After
	public void tearDown() {
		harness.dispose();
	}

	/** Taps the latest dialog's button, then runs the UI thread and the game thread's posted work. */
	void answerDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The click's work runs on the main looper first, and only after that can executeRunnables
		// run what it posted to the game thread, so the two drains must stay in this order.
		shadowOf(Looper.getMainLooper()).idle();
		((HeadlessApplication) Gdx.app).executeRunnables();
	}

	@Test
	public void dialogAnswersReachTheGame() {
		ConfirmInterface confirm = mock(ConfirmInterface.class), gdpr = mock(ConfirmInterface.class);
		// The positive button must end in yes() on the interface that was passed in.
		launcher.confirm(confirm, "Sell the sofa?", "Shop");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		verify(confirm).yes();
		launcher.showGDPR(gdpr);
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		verify(gdpr).no();
		// A negative answer must call no() alone, not no() followed by yes().
		verify(gdpr, never()).yes();
	}

	@Test
	public void toastOrientationAndIntents() {
		launcher.showToast("Player 2 left", false);
		assertEquals("Player 2 left", ShadowToast.getTextOfLatestToast());
		// false asks for sensor landscape and true for sensor portrait, each checked through the
		// requested orientation.
		launcher.setOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());
		launcher.setOrientation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.getRequestedOrientation());

		launcher.openURL("https://example.org/more-games");
		Intent view = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/more-games", view.getDataString());

		// The chooser wraps an ACTION_SEND intent that carries the first argument as EXTRA_TEXT.
		launcher.share("Look at my pet!", "My pet", "Share with", "Nothing can share");
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Look at my pet!", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void notificationAlarmPostsAndCancels() {
		long now = System.currentTimeMillis();
		// The third argument is read as minutes: 30 gives a trigger 30 × 60000 = 1,800,000 ms
		// after now. The 1000 ms tolerance covers the time between reading now and scheduling.
		launcher.setNotification("Harry", "Rex is hungry!", 30, 0);
		ShadowAlarmManager alarms = shadowOf(launcher.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(now + 30 * 60000L, alarm.getTriggerAtMs(), 1000);

		// The receiver is fed the intent saved in the alarm's PendingIntent, so the test needs no
		// wait for the alarm to fire.
		new NotificationReceiver().onReceive(launcher, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager notifications = launcher.getSystemService(NotificationManager.class);
		Notification shown = shadowOf(notifications).getNotification(0);
		// The second argument becomes the notification title and the first becomes its text.
		assertEquals("Rex is hungry!", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Harry", shown.extras.getString(Notification.EXTRA_TEXT));

		// A single cancel must remove both the pending alarm and the notification already posted.
		launcher.cancelNotification();
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void permissionAnswerAndActivityResultsReachPvP() {
		// Replaced before requestPermissions so the launcher reaches the mock instead of a real
		// PvP.
		launcher.pvp = mock(PvP.class);
		launcher.requestPermissions();
		ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		// No connect happens while the permission answer is still pending.
		verify(launcher.pvp, never()).connect();
		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		// A denied answer still leads to connect, so PvP does not depend on the notification
		// permission.
		verify(launcher.pvp).connect();

		Intent data = new Intent();
		// Activity results reach PvP unchanged, with the same request code, result code and
		// intent.
		launcher.onActivityResult(9001, Activity.RESULT_OK, data);
		verify(launcher.pvp).onActivityResult(9001, Activity.RESULT_OK, data);
	}
}
