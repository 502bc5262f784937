/*
 * Collects debug records in memory and crash reports on disk, and puts an entry button on screen
 * for the viewer. Records pass through add into two lists capped at 500 entries each, and every
 * change runs the registered viewer callbacks on the main thread. getRecords copies texts out of a
 * list, filtered by that tab's flag. init sets the crash folder and, on its first call only,
 * chains a crash handler in front of the existing default handler. enableLogcat and disableLogcat
 * manage one button and one receiver; the receiver hides the button while the viewer broadcasts
 * that it is open.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The debug log: in debug mode keeps log records and event records (track uploads and other
 * channels' events); crash records are files written by the uncaught-exception handler. In debug mode enableLogcat puts a
 * draggable button on the activity that opens LogcatActivity; the button hides while that screen is
 * open.
 */
public class WALogcat {

    /**
     * The OPENED and CLOSED broadcasts set the button's visibility through the receiver registered
     * in addButton. disableLogcat sends CLOSE_LOGCAT, limited to this app's package.
     */
    static final String ACTION_LOGCAT_OPENED = "com.ghw.sdk.ACTION_LOGCAT_OPENED";
    static final String ACTION_LOGCAT_CLOSED = "com.ghw.sdk.ACTION_LOGCAT_CLOSED";
    static final String ACTION_CLOSE_LOGCAT = "com.ghw.sdk.ACTION_CLOSE_LOGCAT";
    /**
     * Applies per list: adding a 501st record drops the oldest one.
     */
    private static final int MAX_RECORDS = 500;

    private static WALogcat instance;

    /**
     * Null until init. addButton reads the saved button position from it.
     */
    WASharedPrefHelper sharedPrefHelper;

    /**
     * Each record is {source, text}. The source (log tag or channel) is used only by the filter;
     * the text is what the viewer shows. Each list is also its own lock.
     */
    private final List<String[]> logRecords = new ArrayList<>();
    private final List<String[]> eventRecords = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list itself.
     */
    private final List<Runnable> viewers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first init, which is how init detects its first call.
     */
    private Context appContext;
    private File crashDir;
    /**
     * Volatile because log calls arrive on any thread. While false, log and both logEvent methods
     * drop their input.
     */
    private volatile boolean debugMode = false;
    private volatile boolean logFilterEnabled = false;
    private volatile boolean eventFilterEnabled = false;
    /**
     * Set and cleared only in code that runs on the main thread in this class.
     */
    private Button button;
    private BroadcastReceiver viewerReceiver;
    /**
     * The context the receiver was registered on, kept so disableLogcat unregisters it from the
     * same context.
     */
    private Context receiverContext;

    private WALogcat() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized WALogcat getInstance() {
        if (null == instance) {
            instance = new WALogcat();
        }
        return instance;
    }

    /**
     * Every call refreshes the context, preferences and crash folder. The handler is installed
     * only on the first call; otherwise repeated calls would chain it onto itself and each crash
     * would be saved more than once.
     */
    public synchronized void init(Activity activity) {
        boolean first = null == appContext;
        appContext = activity.getApplicationContext();
        sharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_logcat");
        crashDir = new File(appContext.getFilesDir(), "wa_sdk_crash");
        if (!first) {
            return;
        }
        // The previous handler is kept so it still runs after the crash file is written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Runs on the crashing thread, before control passes to the previous handler.
                saveCrash(thread, throwable);
                if (null != previous) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Only gates new records. Records already kept stay, and a button already shown is not
     * removed.
     */
    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Shows the button on this activity (debug mode only); called at every login, so a button
     * already on this activity is kept.
     */
    public void enableLogcat(final Activity activity) {
        if (!debugMode || null == activity) {
            return;
        }
        // Lets enableLogcat work without an earlier init, since addButton needs sharedPrefHelper.
        if (null == appContext) {
            init(activity);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A button still attached to this same activity is kept. A button on another
                // activity, or one that was detached, is removed and rebuilt here.
                if (null != button && button.getContext() == activity && null != button.getParent()) {
                    return;
                }
                removeButton();
                addButton(activity);
            }
        });
    }

    /**
     * Removes the button and closes an open LogcatActivity.
     */
    public void disableLogcat(Activity activity) {
        // Falls back to the application context so the viewer can still be closed without an
        // activity. Before any init, a null activity does nothing.
        Context context = null != activity ? activity : appContext;
        if (null == context) {
            return;
        }
        final Context appCtx = context.getApplicationContext();
        // The view removal and unregistering go to the main thread, where enableLogcat's button
        // work also runs. Clearing viewerReceiver makes the next addButton register a new
        // receiver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeButton();
                if (null != viewerReceiver) {
                    receiverContext.unregisterReceiver(viewerReceiver);
                    viewerReceiver = null;
                }
            }
        });
        // Sent at once, without waiting for the posted removal. LocalReceiver in an open viewer
        // reacts to it.
        appCtx.sendBroadcast(new Intent(ACTION_CLOSE_LOGCAT).setPackage(appCtx.getPackageName()));
    }

    private void addButton(final Activity activity) {
        // Without a content frame nothing is added, and button stays null because enableLogcat
        // already cleared it.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (null == content) {
            return;
        }
        button = new Button(activity);
        button.setText(resId(activity, "wa_sdk_logcat_button", "string"));
        button.setBackgroundResource(resId(activity, "wa_sdk_logcat_button_bg", "drawable"));
        button.setTextColor(0xFFFFFFFF);
        button.setOnTouchListener(new DragTouchListener(this, button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(), LogcatActivity.class));
            }
        });
        // TOP|START placement lets moveButton position the button purely through its left and top
        // margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        content.addView(button, params);
        // Restores the saved position, or (0, 200) pixels if none has been saved.
        moveButton(this, sharedPrefHelper.getInt("debug_flow_button_x", 0),
                sharedPrefHelper.getInt("debug_flow_button_y", 200));

        // At most one receiver is registered at a time. It reads the button field at delivery, so
        // it always acts on the current button.
        if (null == viewerReceiver) {
            viewerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null != button) {
                        // OPENED hides the button (GONE); the other filtered action, CLOSED, shows
                        // it.
                        button.setVisibility(ACTION_LOGCAT_OPENED.equals(intent.getAction()) ? View.GONE : View.VISIBLE);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_LOGCAT_OPENED);
            filter.addAction(ACTION_LOGCAT_CLOSED);
            // Registered on the application context so it outlives the activity that added the
            // button.
            receiverContext = activity.getApplicationContext();
            // From API 33 the receiver is registered as not exported, so it gets only broadcasts
            // from inside the app.
            if (Build.VERSION.SDK_INT >= 33) {
                receiverContext.registerReceiver(viewerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                receiverContext.registerReceiver(viewerReceiver, filter);
            }
        }
    }

    /**
     * Handles a null or detached button, and always clears the field so the next enable builds a
     * new one.
     */
    private void removeButton() {
        if (null != button && null != button.getParent()) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }

    /**
     * Negative positions are clamped to 0: (-15, 300) becomes margins (0, 300). Nothing happens
     * while there is no button or its params are not FrameLayout params. Nothing is saved here.
     */
    static void moveButton(WALogcat logcat, int x, int y) {
        Button button = logcat.button;
        if (null != button && button.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
            params.leftMargin = Math.max(0, x);
            params.topMargin = Math.max(0, y);
            button.setLayoutParams(params);
        }
    }

    public static void log(String tag, String msg) {
        if (!getInstance().debugMode) {
            return;
        }
        // The text looks like "HH:mm:ss.SSS tag: msg". The source is the tag, so the log filter
        // can match its "WA_SDK" prefix.
        getInstance().add(getInstance().logRecords, tag, time(System.currentTimeMillis()) + " " + tag + ": " + msg);
    }

    /**
     * An event of another channel (AppsFlyer, Chartboost).
     */
    public static void logEvent(String channel, String eventName, long timeMillis, String detail) {
        if (!getInstance().debugMode) {
            return;
        }
        // The source is the channel, so these records are hidden when the event filter, which
        // keeps only "WINGA", is on.
        getInstance().add(getInstance().eventRecords, channel,
                time(timeMillis) + " [" + channel + "] " + eventName + "\n" + detail);
    }

    /**
     * A WINGA track upload and its outcome.
     */
    public static void logEvent(Event event, long startMillis, long endMillis, WAResult result) {
        if (!getInstance().debugMode) {
            return;
        }
        // The time shown is the start; the duration is end minus start, so start 1000 and end 1250
        // give "(250 ms)".
        getInstance().add(getInstance().eventRecords, "WINGA", time(startMillis) + " [WINGA] " + event.getEvent()
                + " -> " + result.getCode() + " " + result.getMessage() + " (" + (endMillis - startMillis) + " ms)\n"
                + event.formatOutput());
    }

    /**
     * The list lock covers only the add and trim, so viewers run without holding it. Since the cap
     * is checked on every add, at most one old record is removed per call.
     */
    private void add(List<String[]> records, String source, String text) {
        synchronized (records) {
            records.add(new String[]{source, text});
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
        notifyViewers();
    }

    /**
     * @param type 1 log records, 2 event records; with the tab's filter on only the WA SDK's own
     *             (log tags "WA_SDK...", WINGA events)
     */
    public List<String> getRecords(int type) {
        // Any type other than 2, such as 0 or 3, reads the log records.
        List<String[]> records = 2 == type ? eventRecords : logRecords;
        boolean filter = 2 == type ? eventFilterEnabled : logFilterEnabled;
        List<String> texts = new ArrayList<>();
        // The texts are copied under the lock, so the returned list does not change with later
        // adds.
        synchronized (records) {
            for (String[] record : records) {
                // String.valueOf turns a null tag into "null", which the log filter excludes
                // instead of throwing.
                if (!filter || (2 == type ? "WINGA".equals(record[0]) : String.valueOf(record[0]).startsWith("WA_SDK"))) {
                    texts.add(record[1]);
                }
            }
        }
        return texts;
    }

    /**
     * @return the recorded crashes, newest first
     */
    public List<String> getCrashes() {
        List<String> crashes = new ArrayList<>();
        // Before init, or while the folder does not exist, the result is an empty list.
        File[] files = null == crashDir ? null : crashDir.listFiles();
        if (null != files) {
            // Files are sorted by path. Names of equal length sort by their millisecond stamp, so
            // walking from the end gives newest first.
            Arrays.sort(files);
            for (int i = files.length - 1; i >= 0; i--) {
                try {
                    crashes.add(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    LogUtil.e(WAConstants.TAG, "WALogcat--Read crash failed: " + e);
                }
            }
        }
        return crashes;
    }

    void saveCrash(Thread thread, Throwable throwable) {
        long now = System.currentTimeMillis();
        // The folder is created on the first crash. If that fails, nothing is saved.
        if (null == crashDir || (!crashDir.isDirectory() && !crashDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(crashDir, "crash_" + now + ".txt"))) {
            // Contents are the time, the thread name, a newline and the stack trace in UTF-8, the
            // charset getCrashes reads back.
            out.write((time(now) + " " + thread.getName() + "\n" + LogUtil.getStackTrace(throwable))
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Only logged, so the previous handler still runs.
            LogUtil.e(WAConstants.TAG, "WALogcat--Save crash failed: " + e);
        }
    }

    public void setLogFilterEnabled(boolean enabled) {
        logFilterEnabled = enabled;
        // Notifies viewers so open tabs re-read their records under the new filter.
        notifyViewers();
    }

    public void setEventFilterEnabled(boolean enabled) {
        eventFilterEnabled = enabled;
        notifyViewers();
    }

    public boolean isFilterEnabled(int type) {
        // Same type rule as getRecords: 2 means events, anything else means logs.
        return 2 == type ? eventFilterEnabled : logFilterEnabled;
    }

    /**
     * A viewer is run on the main thread after every change of the records or filters.
     */
    public void addViewer(Runnable viewer) {
        synchronized (viewers) {
            // Duplicates are allowed; a runnable added twice runs twice per change, and
            // removeViewer removes one occurrence.
            viewers.add(viewer);
        }
    }

    public void removeViewer(Runnable viewer) {
        synchronized (viewers) {
            viewers.remove(viewer);
        }
    }

    private void notifyViewers() {
        final List<Runnable> current;
        synchronized (viewers) {
            // A snapshot is taken so viewers can add or remove viewers while running, without the
            // lock held.
            current = new ArrayList<>(viewers);
        }
        if (current.isEmpty()) {
            return;
        }
        Runnable update = new Runnable() {
            @Override
            public void run() {
                for (Runnable viewer : current) {
                    viewer.run();
                }
            }
        };
        // On the main thread viewers run at once. From other threads the run is posted, so a
        // viewer removed after posting may still run once from the snapshot.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            mainHandler.post(update);
        }
    }

    /**
     * Called when the viewer goes away: drops the viewers it registered. The records stay.
     */
    public void release() {
        synchronized (viewers) {
            // Clears every registered viewer, including any added by other screens.
            viewers.clear();
        }
    }

    private static int resId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static String time(long millis) {
        // A new formatter is built per call because log is called from any thread. It uses the
        // default time zone, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
