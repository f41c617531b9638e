package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part of the start (not app code): Robolectric plays the phone. It launches the
 * manifest's MAIN/LAUNCHER activity (or the activity named by the system property start.activity),
 * starts every activity the app starts, prints what the screen shows and writes a PNG of it, then
 * reads a user's actions from standard input, one a line, and prints the screen after each.
 * Actions: tap TEXT|ID (TEXT#N|ID#N: the N-th), hold|double TEXT|ID (a long press, a double tap), type ID TEXT, menu TITLE, drawer TITLE, back, wait MS, screen, quit.
 * Run by ./start; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {Host.Phone.class, Host.Downloads.class})
public class StartRunner {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private String lastToast;
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());   // permission requests
    private int shot;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        Host.contacts(app);
        // A phone's runtime sets up its JNI constants (FileDescriptor's and the NIO buffers' classes) before the app runs; the
        // native graphics set them up at their first use with the JNIEnv of the thread that asks, kept in one global, so two of
        // the app's threads decoding their first pictures at once (share: Compressor) mix their JNIEnvs and abort the JVM.
        File first = new File(app.getCacheDir(), "start.png");   // a picture decoded here sets them up on the main thread
        try (FileOutputStream o = new FileOutputStream(first)) {
            o.write(Host.png(Color.WHITE));
        }
        android.graphics.BitmapFactory.decodeFile(first.getPath());
        first.delete();
        RuntimeEnvironment.setQualifiers(System.getenv().getOrDefault("START_SCREEN", "w360dp-h640dp"));   // a common phone, or e.g. a wall tablet's
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(app, name.startsWith(".") ? app.getPackageName() + name : name));
        }
        launch(intent);
        settle(500);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                act(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            settle(300);
            print();
        }
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        Activity a = top();
        switch (w[0]) {
            case "tap": {       // a view that is not enabled takes the tap and does nothing; one that is not clickable leaves it to its parent
                View v = find(arg, false);
                if (v == null) throw new IllegalArgumentException("no view " + arg);
                if (v.isEnabled() && !(v.isClickable() && v.performClick()) && !(v instanceof CompoundButton)) clickParent(v);   // a box takes its own tap
                break;
            }
            case "double": {    // two taps as a touch screen delivers them: down, up, and again within the double-tap time
                View v = find(arg, false);
                if (v == null) throw new IllegalArgumentException("no view " + arg);
                for (int i = 0; i < 2; i++) {
                    finger(v, 0.5f, 0.5f, 0.5f, 0.5f);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                break;
            }
            case "swipe": {     // swipe <id> left|right|up|down: a finger moves across the view that way
                String[] p = arg.split("\\s+");
                View v = find(p[0], false);
                if (v == null) throw new IllegalArgumentException("no view " + p[0]);
                int k = java.util.Arrays.asList("left", "right", "up", "down").indexOf(p.length > 1 ? p[1] : "");
                if (k < 0) throw new IllegalArgumentException("swipe left, right, up or down");
                float[][] from = {{0.8f, 0.5f}, {0.2f, 0.5f}, {0.5f, 0.8f}, {0.5f, 0.2f}};
                finger(v, from[k][0], from[k][1], 1 - from[k][0], 1 - from[k][1]);
                break;
            }
            case "hold": {      // a long press (on the view if it takes one, else on the nearest parent that takes it)
                View v = find(arg, false);
                if (v == null) throw new IllegalArgumentException("no view " + arg);
                while (!v.performLongClick() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                break;
            }
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View v = find(p[0], true);
                if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + p[0]);
                v.requestFocus();
                ((EditText) v).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "menu": {
                MenuItem item = new RoboMenuItem(idOf(arg));
                if (item.getItemId() == 0) throw new IllegalArgumentException("no menu id " + arg);
                a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);   // as for a tapped item: the activity, then its fragments
                break;
            }
            case "drawer": {
                DrawerLayout d = firstOf(a.getWindow().getDecorView(), DrawerLayout.class);
                if (d == null) throw new IllegalArgumentException("no drawer");
                d.openDrawer(Gravity.START, false);
                settle(100);
                if (!arg.isEmpty()) act("tap " + arg);
                break;
            }
            case "back": {
                Dialog dlg = ShadowDialog.getLatestDialog();
                if (dlg != null && dlg.isShowing()) dlg.onBackPressed();
                else a.onBackPressed();
                break;
            }
            case "scroll": {    // scroll <id> down|up: the list (or what the view holds) moves by the view's height
                String[] p = arg.split("\\s+");
                View v = find(p[0], false);
                if (v == null) throw new IllegalArgumentException("no view " + p[0]);
                int dy = (p.length > 1 && p[1].equals("up") ? -1 : 1) * v.getHeight();
                if (v instanceof RecyclerView) ((RecyclerView) v).smoothScrollBy(0, dy);   // it settles as after a swipe: its listeners hear it
                else if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(dy);
                else v.scrollBy(0, dy);
                break;
            }
            case "time": {      // time <picker id> HH:MM: the user turns the picker to that time (its listener hears each turn)
                String[] p = arg.split("\\s+");
                View v = find(p[0], false);
                if (!(v instanceof TimePicker)) throw new IllegalArgumentException("no time picker " + p[0]);
                ((TimePicker) v).setHour(Integer.parseInt(p[1].split(":")[0]));
                ((TimePicker) v).setMinute(Integer.parseInt(p[1].split(":")[1]));
                break;
            }
            case "touch": {     // touch <id> <x fraction>: a finger down and up at that point across the view (0 its left, 1 its right)
                String[] p = arg.split("\\s+");
                View v = find(p[0], false);
                if (v == null) throw new IllegalArgumentException("no view " + p[0]);
                finger(v, Float.parseFloat(p[1]), 0.5f, Float.parseFloat(p[1]), 0.5f);
                break;
            }
            case "wait":
                settle(Integer.parseInt(arg.trim()));
                break;
            case "screen":
                break;
            default:
                if (!Host.action(a, w[0], arg)) throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /** A finger down at (fx, fy) and up at (tx, ty), fractions across the view, given to its window as a touch screen gives it
     * (the view under the finger and the views around it take it as they would). */
    private static void finger(View v, float fx, float fy, float tx, float ty) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float[][] points = {{fx, fy}, {(fx + tx) / 2, (fy + ty) / 2}, {tx, ty}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) {
            if (k == 1 && fx == tx && fy == ty) continue;   // a tap does not move
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, actions[k], at[0] + points[k][0] * v.getWidth(), at[1] + points[k][1] * v.getHeight(), 0));
        }
    }

    private void clickParent(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p != v && p.isClickable() && p.performClick()) return;   // v itself has had its click
            if (p.getParent() instanceof android.widget.AdapterView) {           // a list's row
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                int at = list.getPositionForView(p);
                if (list.performItemClick(p, at, list.getItemIdAtPosition(at))) return;
            }
        }
    }

    private int idOf(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** A visible view whose id name or text is the argument; dialogs first. */
    /** The first view with this id or text; "key#N" picks the N-th (e.g. the second card's openDoorBtn#2). */
    private View find(String key, boolean field) {
        int n = key.matches(".+#\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 1;
        if (n > 1 || key.endsWith("#1")) key = key.substring(0, key.lastIndexOf('#'));
        List<View> roots = new ArrayList<>(), found = new ArrayList<>();
        Dialog dlg = ShadowDialog.getLatestDialog();
        roots.addAll(popups());
        if (dlg != null && dlg.isShowing() && dlg.getWindow() != null) roots.add(dlg.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) search(root, key, field, found);
        return found.size() >= n ? found.get(n - 1) : null;
    }

    /** The popup windows on the screen (a PopupMenu's list, a spinner's drop-down). */
    private static List<View> popups() {
        List<View> all = new ArrayList<>();
        for (View v : android.view.WindowManagerGlobal.getInstance().getWindowViews()) if (v.getClass().getName().startsWith("android.widget.PopupWindow$")) all.add(v);
        return all;
    }

    private void search(View v, String key, boolean field, List<View> found) {
        if (!v.isShown()) return;
        if ((key.equals(idName(v)) || key.equals(v.getClass().getSimpleName())) && (!field || v instanceof EditText)) found.add(v);   // an id, or a class (a row's box without id)
        else if (!field && v instanceof TextView && key.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) search(g.getChildAt(i), key, field, found);
        }
    }

    static <T> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName c = intent.getComponent();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {   // the user allows
            String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(asked);
            System.out.println("(allowed: " + String.join(", ", asked) + ")");
            int[] granted = new int[asked.length];
            for (ActivityController<? extends Activity> asker : stack) {     // the answer goes to the activity that asked
                org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(asker.get()).getLastRequestedPermission();
                if (r != null && answered.add(r)) {
                    asker.get().onRequestPermissionsResult(r.requestCode, asked, granted);
                    break;
                }
            }
            return;
        }
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("! nothing handles " + intent + " (the host would open another app)");
                return;
            }
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent = new Intent(intent).setComponent(c);
        }
        if (!c.getPackageName().equals(app.getPackageName())) {
            System.out.println("! " + intent + " goes to another app");
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) stack.peek().pause().stop();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {      // the task's activities finish, as on a phone
                    stack.peek().get().finish();
                    stack.pop().destroy();
                }
            }
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
            stack.push(ctl);
            ctl.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + c.getClassName());
        }
    }

    /** Runs the main looper for about ms milliseconds of app time, with real time for the app's
     * background threads, starting the activities it starts and dropping those it finishes. */
    private void settle(int ms) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int step = 50;
        for (int t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step);  // real time too: the app times some steps with java.util.Timer (the login call: 4 s)
            Host.runDownloads(app);
            Host.runStartedServices(app);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) launch(next);
            while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
                ActivityController<? extends Activity> done = stack.pop();
                if (!done.get().isDestroyed()) done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    try {   // an activity started for a result hands it back to the one below
                        shadowOf(stack.peek().get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notForResult) { }
                    stack.peek().restart().resume();
                }
            }
            if (stack.isEmpty()) home(app);
            Host.compositor(top().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No screen of the app is left: the home app shows, this app's LauncherActivity where the user chose it with 'home'. */
    private void home(Application app) {
        List<android.content.IntentFilter> filters = new ArrayList<>();
        List<ComponentName> chosen = new ArrayList<>();
        app.getPackageManager().getPreferredActivities(filters, chosen, app.getPackageName());
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setComponent(chosen.get(i)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        System.out.println("(the app has no screen left)");
        System.exit(0);
    }

    private void print() throws Exception {
        Activity a = top();
        StringBuilder out = new StringBuilder();
        out.append("== ").append(a.getClass().getName());
        if (a.getTitle() != null) out.append(" \"").append(a.getTitle()).append('"');
        out.append('\n');
        dump(a.getWindow().getDecorView(), 1, out);
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (dlg != null && dlg.isShowing() && dlg.getWindow() != null) {
            out.append("== dialog\n");
            dump(dlg.getWindow().getDecorView(), 1, out);
        }
        for (View w : Host.widgetViews(a.getApplication())) {
            out.append("== widget:").append(Host.pictures(w)).append('\n');
            dump(w, 1, out);
        }
        for (View p : popups()) {
            out.append("== popup\n");
            dump(p, 1, out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) out.append("== toast: ").append(toast).append('\n');
        lastToast = toast;
        System.out.print(out);
        View root = a.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.WHITE);
            root.draw(new Canvas(bm));
            drawDialog(new Canvas(bm));
            File f = new File(System.getProperty("start.png", "target/screen") + "-" + (shot++) + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(f)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("(png: " + f + ")");
        }
        System.out.flush();
    }

    /** The shown dialog's window over the screen, as the window manager puts it: centred, the screen dimmed behind. */
    private static void drawDialog(Canvas c) {
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (dlg == null || !dlg.isShowing() || dlg.getWindow() == null) return;
        android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        View d = dlg.getWindow().getDecorView();
        c.translate((c.getWidth() - d.getWidth()) / 2f, (c.getHeight() - d.getHeight()) / 2f);
        d.draw(c);
    }

    private void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = null;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            text = "[" + e.getText() + "]" + (e.getHint() != null ? " hint:" + e.getHint() : "");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text = "\"" + ((TextView) v).getText() + "\"";
        }
        if (v instanceof CompoundButton) text = (text == null ? "" : text + " ") + (((CompoundButton) v).isChecked() ? "(on)" : "(off)");
        if (id != null || text != null) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null) out.append(' ').append(text);
            if (!v.isEnabled()) out.append(" (disabled)");
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f && (v.getId() >>> 24) != 0x01) return null;
        try {   // the android package's ids as android:NAME (e.g. a dialog's android:input)
            return ((v.getId() >>> 24) == 0x01 ? "android:" : "") + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
