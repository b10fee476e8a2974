/*
 * Runs the app from the command line under Robolectric. main passes its arguments through a system
 * property to the inner test. That test grants permissions, builds an intent from the leading
 * arguments and starts the activity. It then replays each scripted action, letting the main looper
 * catch up after each one. At the end it prints the view trees of the activity, dialogs, popups
 * and the last toast, and renders the screen to a PNG. The stub server starts before the
 * application, and every lookup goes through the window list that windows reads from
 * WindowManagerGlobal.
 */
package com.norvinor.zhushou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvinor.zhushou.prefs.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: ./start [activity] [extra=value | i:extra=1 | b:extra=true]
 * [user=id] [moderator=board:type] [app=package:versionCode:label] [click:viewId] [type:viewId=text]
 * [tap:text] [long:text] [back] [wait:ms] [next]. Prints the screen and writes target/screen.png.
 */
public class Start {
    /**
     * Exits with 0 when the inner test passes and with 1 otherwise, after the failure traces are
     * printed to standard error.
     */
    public static void main(String[] argv) {
        // The test below runs in Robolectric's own class loader, which sees a fresh copy of this
        // class: the arguments go over as a system property.
        System.setProperty("start.args", String.join("\n", argv));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * xhdpi is twice the density, so 360 by 640 dp is the 720 by 1280 pixels that print measures
     * and draws.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        /** Before the application is made, so its start's calls (the emulator types) reach the stub too. */
        @BeforeClass
        public static void stub() {
            // Runs once for the class, ahead of the test method and of the application's own
            // start.
            stub.StubServer.startDefault();
        }

        @Test
        public void run() throws Exception {
            String joined = System.getProperty("start.args", "");
            // Without the isEmpty check, the empty property would split into one blank argument,
            // which would be read as an activity name.
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            // The manifest's permissions count as granted, as on a device where the user allowed them.
            Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent;
            int i = 0;
            // A first argument with neither '=' nor ':' is an activity name, so a bare word such
            // as back in first place is read as one.
            if (args.length > 0 && !args[0].contains("=") && !args[0].contains(":")) {
                String name = args[i++];
                // A name without a dot gets the package prefix: MainActivity becomes
                // com.norvinor.zhushou.ui.activity.MainActivity.
                intent = new Intent(app, Class.forName(name.contains(".") ? name : "com.norvinor.zhushou.ui.activity." + name));
            } else {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            // Setup arguments are read up to the first one without '='; type: also contains '=',
            // but it is an action, so it ends this loop.
            for (; i < args.length && args[i].contains("=") && !args[i].startsWith("type:"); i++) {
                // The split is at the first '=', so the value itself may contain more '=' signs.
                String key = args[i].substring(0, args[i].indexOf('=')), value = args[i].substring(args[i].indexOf('=') + 1);
                // A limit of 3 lets the app label keep its colons: app=com.x:5:My Game gives
                // com.x, 5 and My Game; i:count=3 puts the int 3 as extra count.
                String[] parts = value.split(":", 3);
                // user and moderator stand in for the account service's sign-in; app is another installed app.
                if (key.equals("user")) AppPreferences.setUserId(value);
                else if (key.equals("moderator")) AppPreferences.setModeratorAuthority(parts[0], Integer.parseInt(parts[1]));
                else if (key.equals("app")) install(app, parts[0], Integer.parseInt(parts[1]), parts[2]);
                else if (key.startsWith("i:")) intent.putExtra(key.substring(2), Integer.parseInt(value));
                else if (key.startsWith("l:")) intent.putExtra(key.substring(2), Long.parseLong(value));
                else if (key.startsWith("b:")) intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
                else intent.putExtra(key, value);
            }
            // Placed after the loop so that the extra named fragment_bundle carries every extra
            // set above.
            if (intent.getExtras() != null) intent.putExtra("fragment_bundle", intent.getExtras());
            // setup runs create, start and resume; visible attaches the window so that isShown is
            // true for the views.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            // Lets the screen's start-up work and its short delayed messages run before the first
            // action.
            settle(500);
            for (; i < args.length; i++) {
                String a = args[i];
                if (a.startsWith("click:")) find(activity, a.substring(6)).performClick();
                else if (a.startsWith("type:")) ((TextView) find(activity, a.substring(5, a.indexOf('='))))
                        .setText(a.substring(a.indexOf('=') + 1));
                else if (a.startsWith("tap:") || a.startsWith("long:")) press(byText(activity, a.substring(a.indexOf(':') + 1)), a.startsWith("long:"));
                else if (a.equals("back")) activity.onBackPressed();
                else if (a.startsWith("wait:")) settle(Long.parseLong(a.substring(5)));
                else if (a.equals("next")) {
                    // Each next takes the oldest recorded started intent off Robolectric's queue
                    // and prints it.
                    Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                    // An intent without a component, or for another package, is only printed, and
                    // the current activity stays.
                    System.out.println("started: " + next);
                    // another app's screen or the installer: this app's screen stays
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
                        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                                .asSubclass(Activity.class), next).setup().visible().get();
                }
                // After every action the looper runs for 300 ms, so that posted and delayed work
                // shows up in what follows.
                settle(300);
            }
            print(activity);
        }

        /** Runs the main looper for ms, its clock moving with the real time, so delayed messages run too. */
        private static void settle(long ms) throws InterruptedException {
            // The looper clock moves by the real time passed, capped at ms; with ms 300 the steps
            // add up to exactly 300. The 20 ms sleeps give background threads real time to post
            // their results.
            long start = System.currentTimeMillis(), moved = 0;
            // Runs the tasks that are already due before any time moves.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            while (moved < ms) {
                Thread.sleep(20);
                long now = Math.min(ms, System.currentTimeMillis() - start);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
                moved = now;
            }
        }

        /**
         * Registers a package with the shadow package manager so that the app's queries find it;
         * app=com.x:12:Chess gives versionName "12".
         */
        private static void install(android.app.Application app, String name, int versionCode, String label) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = versionCode;
            info.versionName = String.valueOf(versionCode);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.nonLocalizedLabel = label;
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        }

        /** The shown windows: dialogs and popups newest first, then the activity's. */
        private static List<View> windows(Activity activity) {
            List<View> roots = new ArrayList<>();
            // mViews lists the root views in the order they were added; inserting each at index 0
            // puts the newest first.
            for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
                // Activity windows, this one's and those left behind by next, are left out by
                // type; only this activity's decor is added, at the end.
                if (root.isShown() && ((WindowManager.LayoutParams) root.getLayoutParams()).type
                        != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) roots.add(0, root);
            }
            roots.add(activity.getWindow().getDecorView());
            return roots;
        }

        private static View find(Activity activity, String idName) {
            // The id is looked up by its resource entry name; the dialogs and popups come first,
            // so their view wins over an activity view with the same id.
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            for (View root : windows(activity)) {
                if (root.findViewById(id) != null) return root.findViewById(id);
            }
            throw new IllegalArgumentException("no view " + idName);
        }

        /** The shown view whose text is this text, else the first that holds it. */
        private static View byText(Activity activity, String text) {
            // All windows are tried for an exact match before any of them for a partial one: with
            // OK in the activity and OK all in a dialog, tap:OK picks the activity's.
            for (boolean exact : new boolean[] {true, false}) {
                for (View root : windows(activity)) {
                    View v = byText(root, text, exact);
                    if (v != null) return v;
                }
            }
            throw new IllegalArgumentException("no view showing " + text);
        }

        private static View byText(View view, String text, boolean exact) {
            // A hidden view and everything under it are skipped; the search is depth first, a
            // parent before its children.
            if (!view.isShown()) return null;
            // Buttons and edit fields are TextViews too, so their text counts.
            String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
            if (shown != null && (exact ? shown.equals(text) : shown.contains(text))) return view;
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                View v = byText(((ViewGroup) view).getChildAt(c), text, exact);
                if (v != null) return v;
            }
            return null;
        }

        /** Clicks (or long-presses) the view or its nearest parent that takes it, or the list row it is in. */
        private static void press(View view, boolean longPress) {
            // Climbs from the view toward the root, and the first level with a handler for this
            // kind of press takes it.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // A tap needs a click listener; a long press only needs the view to be
                // long-clickable.
                if (longPress ? v.isLongClickable() : v.hasOnClickListeners()) {
                    if (longPress) v.performLongClick();
                    else v.performClick();
                    return;
                }
                // When no handler sits on the view itself and its parent is a list, the view
                // counts as that list's row.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    // Fires the list's item click with the row's position and id.
                    if (!longPress) list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener()
                            .onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                    // A long press on a row of a list without a long-click listener ends here and
                    // does nothing.
                    return;
                }
            }
            // Reached when no level up to the root takes the press.
            throw new IllegalArgumentException("nothing takes a " + (longPress ? "long-press" : "tap") + " on " + view);
        }

        private static void print(Activity activity) throws Exception {
            // finishing shows when the activity called finish, for example after back.
            System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View decor = activity.getWindow().getDecorView();
            dump(decor, "");
            for (View root : windows(activity)) {
                if (root == decor) continue;
                // Sub-window types and everything numbered above them are printed as popups; the
                // rest as dialogs.
                boolean popup = ((WindowManager.LayoutParams) root.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW;
                System.out.println(popup ? "== popup" : "== dialog");
                dump(root, "");
            }
            // Robolectric keeps the last toast shown, even one that has already gone.
            if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            // Measured and laid out again at the exact bitmap size, so the drawing fills the 720
            // by 1280 image.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            List<View> roots = windows(activity);
            // Starting at size minus 2 skips the decor at the end; going from the oldest to the
            // newest draws the newest on top.
            for (int w = roots.size() - 2; w >= 0; w--) { // the dialogs and popups over it, where they show
                int[] at = new int[2];
                roots.get(w).getLocationOnScreen(at);
                canvas.save();
                // Each window is drawn at its own position on the screen.
                canvas.translate(at[0], at[1]);
                roots.get(w).draw(canvas);
                canvas.restore();
            }
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote target/screen.png");
        }

        private static void dump(View view, String indent) {
            // INVISIBLE and GONE views are left out together with their children.
            if (view.getVisibility() != View.VISIBLE) return;
            String id = "";
            try {
                // getId above 0 skips views without an id; ids not from resources can throw, and
                // the line is then printed without an id.
                if (view.getId() > 0) id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // One line per view with two spaces per level, for example: TextView #title "Hello".
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int c = 0; c < group.getChildCount(); c++) dump(group.getChildAt(c), indent + "  ");
            }
        }
    }
}
