package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the device's part of running activities, which Robolectric leaves out: it only
 * records startActivity. This keeps the task's back stack: it creates and resumes each activity
 * of the app that is started, pauses and stops the one it covers, destroys a finished one,
 * hands its result back to the activity that asked for it, and resumes the one below. The main
 * looper runs on a clock that moves with the wait, while the app's own threads (network) run for
 * real. Intents for other apps (web links, the market) are kept in {@link #external}.
 */
public class Device {

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private static final List<Integer> requestCodes = new ArrayList<Integer>();
	private static final List<Intent> startIntents = new ArrayList<Intent>();
	/** Intents the app started that no activity of its own answers. */
	public static final List<Intent> external = new ArrayList<Intent>();

	/** Starts the app from its launcher activity, as a tap on its icon does. */
	public static Activity launch() {
		stack.clear();
		requestCodes.clear();
		startIntents.clear();
		external.clear();
		// The device's decoder: Robolectric's MediaPlayer plays nothing and needs each source's
		// length; the content server's episodes are 2 s long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The device's SD card: its size and free space are those of the disk it lies on.
		File card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / 4096), (int) (card.getFreeSpace() / 4096),
				(int) (card.getUsableSpace() / 4096));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		start(intent, -1);
		return top();
	}

	/** The activity on top of the task, or null when the task is empty. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms of clock time pass (in steps, the main looper running each), and real time too. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 20) {
			step();
		}
	}

	/** Runs until the condition holds, for at most 15 s of real time; returns the condition. */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** Presses the Back key on the top activity. */
	public static void back() {
		Activity activity = top();
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		step();
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			Activity caller = top();
			if (caller != null) {
				ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
				if (forResult != null && forResult.intent.filterEquals(next)) {
					requestCode = forResult.requestCode;
				}
			}
			start(next, requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				finish(i);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent, int requestCode) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				external.add(intent);
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			external.add(intent);
			return;
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			// Only the top activity is matched for CLEAR_TOP in this stub. On a device the flag
			// also finds a matching activity deeper in the task and finishes the ones above it.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && below.get().getClass() == cls) {
				below.newIntent(intent);
				return;
			}
			if (!below.get().isFinishing()) {
				below.pause().stop();
			}
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
		startIntents.add(intent);
	}

	private static void finish(int i) {
		ActivityController<? extends Activity> controller = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		Intent startIntent = startIntents.remove(i);
		Activity activity = controller.get();
		boolean wasTop = i == stack.size();
		controller.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity finished = shadowOf(activity);
				shadowOf(below.get()).receiveResult(startIntent, finished.getResultCode(), finished.getResultIntent());
			}
			if (!below.get().isFinishing()) {
				below.restart().resume();
			}
		}
	}
}
