/*
 * The host's part of running the app under Robolectric (its Android host here), for the start
 * command (AppStart) and the tests: launch the activity the manifest names as launcher, as
 * Android's launcher does; follow every activity and service the app starts, stops or finishes,
 * with their lifecycles and results; relay input (typing, clicks, back, links a page would
 * open); tell what is on the screen. The app's own code does the rest.
 */
package host;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	/** One activity of the back stack, with the intent it was started by. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		Entry parent;
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final java.util.Set<View> decors = new java.util.HashSet<View>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final StandInServer server = StandInServer.get();
	private int toastsShown;
	private String lastShown = "";
	private int shots;
	public boolean verbose;

	public Host() {
		toastsShown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
	}

	public StandInServer server() {
		return server;
	}

	/** A call to the server's API as the user's web pages make it. */
	public String portal(User u, String path, String form) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + server.address() + "/mapi_v1/" + path).openConnection();
			c.setDoOutput(true);
			java.io.OutputStream out = c.getOutputStream();
			out.write((form + "&token=" + server.state.signIn(u)).getBytes("UTF-8"));
			out.close();
			return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the launcher activity of the manifest. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(main, null);
		settle(200);
		return top();
	}

	/**
	 * A second start of an app whose user signed in before: the user's session and profile are in
	 * the app's own storage (as its login screen leaves them), then the launcher starts it. Waits
	 * for the main screen.
	 */
	public Activity signedIn(User user) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		com.zalbezo.needs.base.NDSaveData.EditUserInfo(com.zalbezo.needs.base.Contants.TOKEN, server.state.signIn(user), app);
		String json = StandInServer.GSON.toJson(user.bean()).replace("{base}", "http://" + server.address());
		com.zalbezo.needs.base.NDSaveData.saveUserInfo(StandInServer.GSON.fromJson(json, com.zalbezo.needs.app.bean.NeedsUser.class), app);
		launch();
		waitFor("main screen", 30, () -> top() instanceof com.zalbezo.needs.app.ui.NDMainActivity);
		return top();
	}

	/** The activity on top, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Whether an activity of this class is on the back stack. */
	public boolean has(Class<? extends Activity> cls) {
		for (Entry e : stack) {
			if (cls.isInstance(e.controller.get()) && !e.controller.get().isFinishing()) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent, Entry parent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.controller.get().isFinishing()) {
				below.controller.pause();
			}
			Entry e = new Entry();
			e.intent = intent;
			e.parent = parent;
			stack.add(e);
			// Every start pushes a new entry and builds a new activity, whatever the intent's
			// flags or the manifest's launch mode; Android's activity manager would reuse or clear
			// activities for flags such as FLAG_ACTIVITY_CLEAR_TOP or SINGLE_TOP.
			e.controller = Robolectric.buildActivity(cls, intent);
			e.controller.setup();
			decors.add(e.controller.get().getWindow().getDecorView());
			if (below != null && !below.controller.get().isFinishing()) {
				below.controller.stop();
			}
			if (verbose) {
				System.out.println("[host] started " + cls.getName());
			}
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Runs the app for the given time: the main looper (its clock follows real time), started and stopped activities and services. */
	public void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds; fails after the timeout (seconds). */
	public void waitFor(String what, long seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000;
		try {
			while (true) {
				step();
				if (Boolean.TRUE.equals(condition.call())) {
					step();
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what + "\non screen: " + describe());
				}
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
		Intent started;
		Entry current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent() == null) {
				answerAsDeviceApp(started, current);
				continue;
			}
			startActivity(started, current);
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(service);
		}
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			// A stop request destroys the service at once; Android keeps a stopped service alive
			// while clients are still bound to it.
			ServiceController<? extends Service> sc = services.remove(service.getComponent().getClassName());
			if (sc != null) {
				sc.destroy();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing()) {
				finish(e);
			}
		}
		List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toastsShown < toasts.size()) {
			System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown++)), "text"));
		}
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void finish(Entry e) {
		boolean wasTop = stack.indexOf(e) == stack.size() - 1;
		stack.remove(e);
		Activity done = e.controller.get();
		e.controller.pause();
		if (e.parent != null && stack.contains(e.parent)) {
			try {
				shadowOf(e.parent.controller.get()).receiveResult(e.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException notForResult) {
				// started without a result
			}
		}
		if (wasTop && !stack.isEmpty()) {
			Entry now = stack.get(stack.size() - 1);
			if (!now.controller.get().isFinishing()) {
				now.controller.restart().resume();
			}
		}
		e.controller.stop().destroy();
		if (verbose) {
			System.out.println("[host] finished " + done.getClass().getName());
		}
	}

	/**
	 * The device's own camera, gallery and crop apps, as stand-ins: each answers with a plain
	 * placeholder picture, as a user taking or picking one would. Other intents find no app.
	 */
	private void answerAsDeviceApp(Intent intent, Entry from) {
		String action = String.valueOf(intent.getAction());
		Intent result = new Intent();
		int code = Activity.RESULT_OK;
		try {
			Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xff5c6bc0);
			if (action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
				android.net.Uri out = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
				try {
					FileOutputStream fo = new FileOutputStream(out.getPath());
					picture.compress(Bitmap.CompressFormat.JPEG, 90, fo);
					fo.close();
				} catch (java.io.IOException cannotWrite) {
					code = Activity.RESULT_CANCELED;
				}
			} else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
				FileOutputStream fo = new FileOutputStream(file);
				picture.compress(Bitmap.CompressFormat.JPEG, 90, fo);
				fo.close();
				result.setData(android.net.Uri.fromFile(file));
			} else if (action.equals("com.android.camera.action.CROP")) {
				result.putExtra("data", Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", 150),
						intent.getIntExtra("outputY", 150), false));
			} else {
				// When nothing matches, the intent is only printed and the starting activity gets
				// neither a result nor an exception; Android's startActivity throws
				// ActivityNotFoundException here.
				System.out.println("[host] no activity for " + intent);
				return;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[host] " + action + " answered with a placeholder picture");
		if (from != null) {
			shadowOf(from.controller.get()).receiveResult(intent, code, result);
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> sc = services.get(name);
			if (sc == null) {
				sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, sc);
			}
			// The start id is always 1; Android gives each start of a running service a new,
			// increasing start id, which stopSelf(int) compares against.
			sc.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends every activity and service, as the system does when the process goes. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			// Each activity is finished and each service destroyed below, so their onDestroy runs;
			// Android, when it ends a process, kills it without calling these.
			if (!e.controller.get().isFinishing()) {
				e.controller.get().finish();
			}
		}
		settle(100);
		for (ServiceController<? extends Service> sc : services.values()) {
			sc.destroy();
		}
		services.clear();
		// its downloads and other threads end with the process
		com.zalbezo.needs.app.NDManger.destroy();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
		}
	}

	// ---- the windows on screen: activities, dialogs and pop-ups, topmost last ----

	@SuppressWarnings("unchecked")
	public List<View> windows() {
		List<View> roots = new ArrayList<View>();
		try {
			Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
			Object global = wmg.getMethod("getInstance").invoke(null);
			Field views = wmg.getDeclaredField("mViews");
			views.setAccessible(true);
			View topDecor = top() == null ? null : top().getWindow().getDecorView();
			for (View v : (List<View>) views.get(global)) {
				Activity owner = owner(v);
				if (v.isShown() && (v == topDecor || !decors.contains(v)) && (owner == null || owner == top())) {
					roots.add(v);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return roots;
	}

	/** The activity a dialog's or pop-up's window belongs to (its windows go with it), or null. */
	private static Activity owner(View root) {
		android.content.Context c = root.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** The view with this id on the topmost window that has one. */
	public <T extends View> T view(int id) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				@SuppressWarnings("unchecked")
				T t = (T) v;
				return t;
			}
		}
		throw new AssertionError("no view " + name(id) + " shown\non screen: " + describe());
	}

	public boolean shows(int id) {
		List<View> roots = windows();
		for (View r : roots) {
			View v = r.findViewById(id);
			if (v != null && v.isShown()) {
				return true;
			}
		}
		return false;
	}

	/** The shown view whose text is exactly this, topmost first. */
	public View viewWithText(String text) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = withText(roots.get(i), text);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view with text '" + text + "'\non screen: " + describe());
	}

	private static View withText(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void type(int id, String text) {
		EditText edit = view(id);
		edit.requestFocus();
		// The whole text is set in one change, so a TextWatcher sees one edit; a keyboard on a
		// device commits text as it is typed, giving several.
		edit.setText(text);
		settle(50);
	}

	public void click(int id) {
		click(view(id));
	}

	public void click(String text) {
		click(viewWithText(text));
	}

	/** A tap: the view, or the nearest clickable parent, is clicked. */
	public void click(View v) {
		View target = v;
		while (!target.isClickable() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		if (!target.isClickable()) {
			target = v;
		}
		// The click is performed directly, with no touch events, so an OnTouchListener on the view
		// or a parent never sees it, unlike a tap on a device, which arrives through
		// dispatchTouchEvent.
		target.performClick();
		settle(50);
	}

	/** A tap on row `position` of a list or grid (adapter positions, headers included). */
	public void item(int listId, int position) {
		AdapterView<?> list = view(listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle(50);
	}

	/** A finger swipe from right to left across the view (the next page of a pager). */
	public void swipe(int id) {
		View v = view(id);
		drag(v, v.getWidth() * 0.9f, v.getHeight() / 2f, v.getWidth() * 0.1f, v.getHeight() / 2f);
	}

	/** A finger drag down from the top of the view (a list's pull to refresh). */
	public void pull(int id) {
		View v = view(id);
		// at least half the screen down: a short list's own height is too small a drag to refresh
		drag(v, v.getWidth() / 2f, 2, v.getWidth() / 2f,
				Math.max(v.getHeight() * 0.9f, v.getResources().getDisplayMetrics().heightPixels / 2f));
	}

	/** Finger drags up the list until its last row shows: at its end a list loads its next page. */
	public void scroll(int id) {
		android.widget.AbsListView v = (android.widget.AbsListView) view(id);
		for (int i = 0; i < 50 && v.getLastVisiblePosition() < v.getCount() - 1; i++) {
			drag(v, v.getWidth() / 2f, v.getHeight() * 0.8f, v.getWidth() / 2f, v.getHeight() * 0.2f);
		}
	}

	private void drag(View v, float fromX, float fromY, float toX, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
		settle(400);
	}

	public void back() {
		Activity a = top();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		if (!a.dispatchKeyEvent(down) && !a.isFinishing()) {
			a.onBackPressed();
		}
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(50);
	}

	/** A link the shown web page opens: handed to its WebViewClient, as the page's WebView would (Robolectric's WebView runs no script). */
	public void link(String url) {
		WebView web = null;
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0 && web == null; i--) {
			web = findWeb(roots.get(i));
		}
		if (web == null) {
			throw new AssertionError("no web page shown\non screen: " + describe());
		}
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
		}
		settle(50);
	}

	private static WebView findWeb(View v) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWeb(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	// ---- what is on the screen ----

	/** The top activity's class and the texts shown on every window. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append(a == null ? "(no activity)" : a.getClass().getName()).append(':');
		for (View root : windows()) {
			texts(root, sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().toString().trim();
			if (t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
				s = s.replaceAll(".", "•");
			}
			if (s.isEmpty() && t.getHint() != null) {
				s = "(" + t.getHint() + ")";
			}
			if (!s.isEmpty()) {
				sb.append(" | ").append(s.replace('\n', ' '));
			}
		}
		if (v instanceof android.support.v4.view.ViewPager && ((android.support.v4.view.ViewPager) v).getAdapter() != null) {
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) v;
			sb.append(" | [page ").append(pager.getCurrentItem() + 1).append('/').append(pager.getAdapter().getCount()).append(']');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb);
			}
		}
	}

	/** Prints the screen when it changed, and saves a PNG of it under dir. */
	public void show(File dir) {
		String now = describe();
		if (now.equals(lastShown)) {
			return;
		}
		lastShown = now;
		System.out.println("[screen] " + now);
		if (dir == null) {
			return;
		}
		List<View> roots = windows();
		if (roots.isEmpty()) {
			return;
		}
		View base = roots.get(0);
		if (base.getWidth() == 0 || base.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		dir.mkdirs();
		File out = new File(dir, String.format("%02d-%s.png", ++shots, top() == null ? "none" : top().getClass().getSimpleName()));
		try {
			FileOutputStream fo = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
			fo.close();
			System.out.println("[screen] saved " + out);
		} catch (Exception e) {
			System.out.println("[screen] not saved: " + e);
		}
	}

	/** The id of a resource name such as "login_btn". */
	public static int id(String name) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) {
			throw new AssertionError("no id " + name);
		}
		return id;
	}

	private static String name(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return String.valueOf(id);
		}
	}
}
