package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the device's part of running services (the system's activity manager), which
 * Robolectric leaves out: it only records startService / bindService. Named in
 * robolectric.properties, this shadow of ContextImpl creates a service through Robolectric's
 * ServiceController when it is first started or bound, hands it each started intent
 * (onStartCommand) and its binder to each bindService, on the main looper as a device does, and
 * destroys it once it is stopped and no longer bound.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceServices extends ShadowContextImpl {

	private static final Map<ComponentName, Running> running = new HashMap<ComponentName, Running>();
	private static Application owner;

	private static class Running {
		ServiceController<? extends Service> controller;
		boolean started;
		int startId;
		IBinder binder;
		boolean rebind;
		Intent bindIntent;
		final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
	}

	/** The running instance of a service of the app, or null. */
	public static <T extends Service> T get(Class<T> cls) {
		Running r = records().get(new ComponentName(RuntimeEnvironment.getApplication(), cls));
		return r == null ? null : cls.cast(r.controller.get());
	}

	@Implementation
	protected ComponentName startService(final Intent intent) {
		super.startService(intent);
		final ComponentName name = resolve(intent);
		if (name != null) {
			final Intent started = new Intent(intent);
			post(new Runnable() {
				public void run() {
					Running r = launch(name, started);
					r.started = true;
					r.controller.withIntent(started).startCommand(0, ++r.startId);
				}
			});
		}
		return name;
	}

	@Implementation
	protected boolean stopService(Intent intent) {
		super.stopService(intent);
		final ComponentName name = resolve(intent);
		if (name == null || !records().containsKey(name)) {
			return false;
		}
		post(new Runnable() {
			public void run() {
				Running r = records().get(name);
				if (r != null) {
					r.started = false;
					destroyIfIdle(name, r);
				}
			}
		});
		return true;
	}

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName name = resolve(intent);
		if (name == null) {
			return false;
		}
		post(new Runnable() {
			public void run() {
				// The flags are ignored here and each bind creates the service if it is not
				// running, whereas Android creates a service for a bind only when the flags
				// include BIND_AUTO_CREATE.
				Running r = launch(name, intent);
				Service service = r.controller.get();
				// Only one binder is kept for each service, whatever the intent; Android calls
				// onBind once for each distinct intent (compared by filterEquals), and each such
				// intent gets its own binder.
				if (r.binder == null) {
					r.binder = service.onBind(intent);
				} else if (r.connections.isEmpty() && r.rebind) {
					service.onRebind(intent);
				}
				r.bindIntent = intent;
				r.connections.add(connection);
				connection.onServiceConnected(name, r.binder);
			}
		});
		return true;
	}

	@Implementation
	protected void unbindService(final ServiceConnection connection) {
		// A connection that is not bound to any service is silently ignored here, whereas Android
		// throws IllegalArgumentException for it.
		for (final Map.Entry<ComponentName, Running> e : records().entrySet()) {
			final Running r = e.getValue();
			if (r.connections.remove(connection)) {
				if (r.connections.isEmpty()) {
					// Here onUnbind runs at once on the calling thread, whereas Android delivers
					// it later on the main thread.
					r.rebind = r.controller.get().onUnbind(r.bindIntent);
					post(new Runnable() {
						public void run() {
							destroyIfIdle(e.getKey(), r);
						}
					});
				}
				return;
			}
		}
	}

	private static Map<ComponentName, Running> records() {
		if (owner != RuntimeEnvironment.getApplication()) {
			running.clear();
			owner = RuntimeEnvironment.getApplication();
		}
		return running;
	}

	private static ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	private static Running launch(ComponentName name, Intent intent) {
		Running r = records().get(name);
		if (r == null) {
			r = new Running();
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
				r.controller = Robolectric.buildService(cls, intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			records().put(name, r);
		}
		return r;
	}

	private static void destroyIfIdle(ComponentName name, Running r) {
		if (!r.started && r.connections.isEmpty() && records().get(name) == r) {
			records().remove(name);
			r.controller.destroy();
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
