package com.zenlelia.timesmusic.tamil_devotional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part shared by the tests and the start: the gateway stand-in on 127.0.0.1 (the JVM's
 * http.proxyHost/http.proxyPort point the app's URLs at it), the launcher, the looper, the started
 * services, and a fresh process state for each test (the app keeps its state in static fields).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppHost {
	protected GatewayServer gateway;
	private static final Class<?>[] STATEFUL = { Constants.class, MainActivity.class, MainSplash.class,
			SplashActivity.class, HomeFragment.class, PlayerQueueFragment.class, GenericOnTouchListner.class,
			YTOnInitializedListener.class, WhitePhoneStateListener.class, MediaPlayerServer.class,
			com.zenlelia.timesmusic.tamil_devotional.util.SongListAdapter.class,
			com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper.class,
			com.google.android.gms.ads.InterstitialAd.class };
	private static Map<Field, Object> initial;

	protected Application app;
	protected Activity current;
	private ActivityController<? extends Activity> controller;

	private static final ProxySelector PROXIES = ProxySelector.getDefault();
	/** The queries of the gateway requests made on the main thread, where Android refuses network. */
	protected static final List<String> onMainThread = new ArrayList<>();
	/** What ended one of the app's threads: on Android, a crash of the app. */
	protected static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

	@After
	public void stopHost() throws Exception {
		gateway.stop();
		if (MediaPlayerServer.ms != null && MediaPlayerServer.ms.ss != null)
			MediaPlayerServer.ms.ss.close();
		assertEquals(List.of(), crashes);
	}

	@Before
	public void startHost() throws Exception {
		gateway = GatewayServer.start(Integer.getInteger("http.proxyPort", 18089));
		onMainThread.clear();
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.getScheme().equals("http") && Looper.getMainLooper().isCurrentThread())
					onMainThread.add(uri.getQuery());
				return PROXIES.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				PROXIES.connectFailed(uri, address, e);
			}
		});
		newProcess();
	}

	/** The app's static state as a new process has it; its files stay. */
	protected void newProcess() throws Exception {
		if (initial == null) {
			initial = new HashMap<>();
			for (Class<?> c : STATEFUL)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet())
			e.getKey().set(null, e.getValue() instanceof ArrayList ? new ArrayList<>((List<?>) e.getValue()) : e.getValue());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(270000, 0));
		app = RuntimeEnvironment.getApplication();
		// the app targets SDK 22: its permissions are granted when it is installed
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Runs the main looper and the started services until cond holds (real time for the app's threads). */
	protected void waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Lets the app's own timers run. */
	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the services that the app asked for, as the system does. */
	@SuppressWarnings("unchecked")
	protected void runServices() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				Robolectric.buildService(c, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity of intent and makes it the current screen; a singleTop one already current gets the intent. */
	@SuppressWarnings("unchecked")
	protected Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (current != null && current.getClass() == c && app.getPackageManager().getActivityInfo(intent.getComponent(), 0)
				.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
			controller.newIntent(intent);
			return current;
		}
		controller = Robolectric.buildActivity(c, intent).setup();
		current = controller.get();
		return current;
	}

	/** Opens the launcher activity, as a user's tap on the app's icon does. */
	protected Activity launch() throws Exception {
		return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Opens the next activity that the app started, waiting for it up to millis. */
	protected Activity follow(long millis) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		return open(next[0]);
	}

	/** From the launcher to MainActivity: the splash's work done and its 2 s wait over. */
	protected Activity startToMain() throws Exception {
		launch();
		waitFor(AppHost::appThreadsDone, 15000);
		advance(2000);
		return follow(5000);
	}

	/** True when none of the app's own background threads is running. */
	protected static boolean appThreadsDone() {
		for (int check = 0; check < 2; check++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("Thread-") && !(t instanceof MediaPlayerServer)
						&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.TIMED_WAITING))
					return false;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** The texts that show on the current screen. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
