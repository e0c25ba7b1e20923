/*
 * Robolectric tests drive LockerService and LockerLogin against shadowed system services. onTop
 * fakes a foreground app by adding a usage-stats entry, advances the main looper by 200 ms, and
 * returns the class name of any activity started. The tests check that Facebook packages bring up
 * the login screen, and that this stops after the service is destroyed or locking is switched off.
 * They also check that a correct password lets the next Facebook package through, that task
 * removal schedules a restart alarm, and the KitKat running-task path.
 */
package com.evrafen.lockerservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrafen.lockerlogin.IRemote;
import com.evrafen.lockerlogin.LockerLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Starting one minute back keeps the one-second steps inside the queried 24-hour window.
	 */
	private long time = System.currentTimeMillis() - 60000;

	private String onTop(String pkg) {
		// Each entry is one second newer than the last, so the app just added is the most recent.
		time += 1000;
		shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
				UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Clearing after reading means the next call sees only activities started after it.
		Intent opened = shadowOf(app).getNextStartedActivity();
		shadowOf(app).clearNextStartedActivities();
		return opened == null ? null : opened.getComponent().getClassName();
	}

	private LockerService service() {
		// create() runs onCreate only, without a bind or start command.
		return Robolectric.buildService(LockerService.class).create().get();
	}

	@Test
	public void locksFacebook() {
		LockerService locker = service();
		assertNull(onTop("com.android.chrome"));
		assertEquals(LockerLogin.class.getName(), onTop("com.facebook.katana"));
		// Calling onDestroy directly must stop further launches.
		locker.onDestroy();
		assertNull(onTop("com.facebook.katana"));
	}

	@Test
	public void launcherAndPassword() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Registers the service's binder so LockerLogin's bindService connects and remote is set.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockerService.class), service().onBind(null));
		// "" gets "Enter the password". "1234" is stored as the first password and finishes.
		// "4321" then gets "Wrong password"; every activity shares one preferences file.
		for (String typed : new String[] {"", "1234", "4321"}) {
			LockerLogin login = Robolectric.buildActivity(LockerLogin.class, launch).setup().get();
			// The content frame's first child is the LinearLayout, holding the field at 0 and the
			// button at 1.
			ViewGroup layout = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
			EditText password = (EditText) layout.getChildAt(0);
			password.setText(typed);
			layout.getChildAt(1).performClick();
			assertEquals(typed.equals("1234"), login.isFinishing());
			assertEquals(typed.equals("1234"), password.getError() == null);
		}
		assertEquals(LockerLogin.class.getName(), launch.getComponent().getClassName());
		// After the correct password, the next Facebook package is not locked; once Chrome comes
		// to the front, another Facebook package locks again.
		assertNull(onTop("com.facebook.katana"));
		onTop("com.android.chrome");
		assertEquals(LockerLogin.class.getName(), onTop("com.facebook.orca"));
	}

	@Test
	public void lockSwitchedOff() throws Exception {
		// Switching locking off through the binder must stop the launch that would follow.
		IRemote.Stub.asInterface(service().onBind(null)).writeSharePrefrenceLockEnable(false);
		assertNull(onTop("com.facebook.lite"));
	}

	@Test
	public void restartsWhenTaskRemoved() {
		service().onTaskRemoved(null);
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The single alarm's PendingIntent must target LockerService itself.
		assertEquals(LockerService.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void locksFacebookOnKitkat() {
		// With SDK_INT forced to KitKat, Chrome is on top in usage stats but the login still
		// launches, so the decision comes from the faked task list.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.facebook.katana", "Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		service();
		assertEquals(LockerLogin.class.getName(), onTop("com.android.chrome"));
	}
}
