package com.norvinor.zhushou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: ./start [activity] [extra=value | i:extra=1 | b:extra=true]
 * [click:viewId] [type:viewId=text] [wait:ms] [next]. Prints the screen and writes target/screen.png.
 */
public class Start {
    static String[] args = new String[0];

    public static void main(String[] argv) {
        // The test below runs in Robolectric's own class loader, which sees a fresh copy of this
        // class: the arguments go over as a system property.
        System.setProperty("start.args", String.join("\n", argv));
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void run() throws Exception {
            stub.StubServer.startDefault();
            String joined = System.getProperty("start.args", "");
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            // The manifest's permissions count as granted, as on a device where the user allowed them.
            Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent intent;
            int i = 0;
            if (args.length > 0 && !args[0].contains("=") && !args[0].contains(":")) {
                String name = args[i++];
                intent = new Intent(app, Class.forName(name.contains(".") ? name : "com.norvinor.zhushou.ui.activity." + name));
            } else {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            }
            for (; i < args.length && args[i].contains("=") && !args[i].startsWith("type:"); i++) {
                String key = args[i].substring(0, args[i].indexOf('=')), value = args[i].substring(args[i].indexOf('=') + 1);
                if (key.startsWith("i:")) intent.putExtra(key.substring(2), Integer.parseInt(value));
                else if (key.startsWith("l:")) intent.putExtra(key.substring(2), Long.parseLong(value));
                else if (key.startsWith("b:")) intent.putExtra(key.substring(2), Boolean.parseBoolean(value));
                else intent.putExtra(key, value);
            }
            if (intent.getExtras() != null) intent.putExtra("fragment_bundle", intent.getExtras());
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            settle(500);
            for (; i < args.length; i++) {
                String a = args[i];
                if (a.startsWith("click:")) find(activity, a.substring(6)).performClick();
                else if (a.startsWith("type:")) ((TextView) find(activity, a.substring(5, a.indexOf('='))))
                        .setText(a.substring(a.indexOf('=') + 1));
                else if (a.startsWith("wait:")) settle(Long.parseLong(a.substring(5)));
                else if (a.equals("next")) {
                    Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                    System.out.println("started: " + next);
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().visible().get();
                }
                settle(300);
            }
            print(activity);
        }

        private static void settle(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            do {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
        }

        private static View find(Activity activity, String idName) {
            View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            View v = root.findViewById(id);
            if (v == null) v = activity.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view " + idName);
            return v;
        }

        private static void print(Activity activity) throws Exception {
            System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            View decor = activity.getWindow().getDecorView();
            dump(decor, "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                dump(dialog.getWindow().getDecorView(), "");
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== wrote target/screen.png");
        }

        private static void dump(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            String id = "";
            try {
                if (view.getId() > 0) id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int c = 0; c < group.getChildCount(); c++) dump(group.getChildAt(c), indent + "  ");
            }
        }
    }
}
