// Stands in for the phone itself: the start of the app on Robolectric. Run with
// mvn -q test -Dtest=Phone [-Dphone.activity=Name] [-Dphone.widget=Provider] [-Dphone.qualifiers=...]
// [-Dphone.data=file]. It fills the Calendar Provider stand-in from the data file, starts the activity
// (or draws the widget), prints the visible texts and writes target/phone/<name>.png.
package uk.co.rentarel.touchcalendar.phone;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static final String APP_PACKAGE = "uk.co.rentarel.touchcalendar.";

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("phone.qualifiers", "");
        if (qualifiers.length() > 0) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Robolectric's clock starts in 1970; the phone's starts now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneCalendarProvider.class, "com.android.calendar");
        fill(context, new File(System.getProperty("phone.data", "stubs/phone/sample-calendar.tsv")));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app always sees a connected Wi-Fi network here, whatever the real network state of
        // the machine running it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // AsyncTask work runs at once on the calling thread, unlike on a phone, where AsyncTask
        // runs it on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        String widget = System.getProperty("phone.widget", "");
        if (widget.length() > 0) {
            showWidget(context, widget);
        } else {
            Class<? extends Activity> activityClass = Class.forName(className(
                    System.getProperty("phone.activity", "CalendarActivity"))).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(activity.getWindow().getDecorView(), activityClass.getSimpleName());
        }
    }

    private static String className(String name) {
        return name.contains(".") ? name : APP_PACKAGE + name;
    }

    /** Installs and binds one widget of the provider, lets its onUpdate draw it and shows it. */
    private static void showWidget(Context context, String name) throws Exception {
        Class<? extends AppWidgetProvider> providerClass =
                Class.forName(className(name)).asSubclass(AppWidgetProvider.class);
        ComponentName component = new ComponentName(context, providerClass);
        PackageManager pm = context.getPackageManager();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.label = pm.getReceiverInfo(component, 0).loadLabel(pm).toString();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadowOf(manager).addInstalledProvider(info);
        int widgetId = 1;
        shadowOf(manager).bindAppWidgetId(widgetId, component);
        providerClass.getDeclaredConstructor().newInstance().onUpdate(context, manager, new int[] { widgetId });
        shadowOf(Looper.getMainLooper()).idle();
        show(shadowOf(manager).getViewFor(widgetId), providerClass.getSimpleName());
    }

    /** Prints the texts of the view's visible TextViews and writes the view as target/phone/<name>.png. */
    private static void show(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        printTexts(view, "");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/phone/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen (" + view.getWidth() + "x" + view.getHeight() + "): " + file);
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        if (text.length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Puts the calendars and events of the data file (format in sample-calendar.tsv) into the provider. */
    private static void fill(Context context, File data) throws Exception {
        Map<String, Long> calendars = new HashMap<String, Long>();
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            ContentValues values = new ContentValues();
            if (f[0].equals("calendar")) {
                values.put("calendar_displayName", f[1]);
                values.put("calendar_color", Color.parseColor(f[2]));
                values.put("calendar_access_level", Integer.parseInt(f[3]));
                values.put("ownerAccount", f[4]);
                calendars.put(f[1], insert(context, "calendars", values));
                continue;
            }
            values.put("calendar_id", calendars.get(f[1]));
            values.put("title", f[2]);
            int days = Integer.parseInt(f[3]);
            long start;
            long end;
            if (f[5].equals("allday")) {
                start = dayStart(days, "UTC");
                end = dayStart(days + 1, "UTC");
                values.put("allDay", 1);
                values.put("eventTimezone", "UTC");
            } else {
                start = dayStart(days, Time.getCurrentTimezone()) + minutes(f[4]) * 60000L;
                end = dayStart(days, Time.getCurrentTimezone()) + minutes(f[5]) * 60000L;
                values.put("allDay", 0);
                values.put("eventTimezone", Time.getCurrentTimezone());
            }
            values.put("dtstart", start);
            values.put("eventLocation", f[6].length() > 0 ? f[6] : null);
            if (f.length > 7 && f[7].length() > 0) {
                // As on a phone, a repeating event has a duration instead of an end.
                values.put("rrule", f[7]);
                values.put("duration", "P" + (end - start) / 1000 + "S");
            } else {
                values.put("dtend", end);
            }
            insert(context, "events", values);
        }
    }

    private static long insert(Context context, String table, ContentValues values) {
        Uri uri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/" + table), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /** Midnight, in the given time zone, of the day the given number of days from today. */
    private static long dayStart(int days, String timezone) {
        Time today = new Time();
        today.setToNow();
        Time day = new Time(timezone);
        day.set(today.monthDay + days, today.month, today.year);
        return day.normalize(true);
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
