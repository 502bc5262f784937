/*
 * Checks the LOG button that enableLogcat adds to a game activity. It is added only in debug mode,
 * and only once even when enabled twice. It opens LogcatActivity, which lists the logged lines,
 * and it is hidden while that screen shows. disableLogcat then removes it and finishes the screen.
 */
package com.wa.sdk.wa.common;

import static com.wa.sdk.wa.common.WaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogcatScreenTest {

    private static List<Button> buttons(Activity activity) {
        List<Button> found = new ArrayList<>();
        // Only direct children of the content frame are scanned; a Button nested deeper would not
        // be counted.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                found.add((Button) content.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void inDebugModeTheButtonOpensTheLogScreen() {
        Activity game = WaTestSupport.startSdk().get();
        WACoreProxy.setDebugMode(false);
        WACommonProxy.enableLogcat(game);
        // Idled so any posted view change has run before the buttons are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(buttons(game).isEmpty());

        WACoreProxy.setDebugMode(true);
        // Logged in debug mode so the log screen has a known record to list.
        WACommonProxy.log("WA_SDK_test", "hello logcat");
        WACommonProxy.enableLogcat(game);
        WACommonProxy.enableLogcat(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, buttons(game).size());
        Button button = buttons(game).get(0);
        assertEquals("LOG", button.getText().toString());

        button.performClick();
        // The click only records the intent, so the screen is built from that intent by hand.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), opened.getComponent().getClassName());
        LogcatActivity screen = Robolectric.buildActivity(LogcatActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button.getVisibility());
        ListView records = (ListView) screen.findViewById(
                screen.getResources().getIdentifier("wa_sdk_lv_logcat_records", "id", screen.getPackageName()));
        assertTrue(String.valueOf(records.getAdapter().getItem(0)).contains("WA_SDK_test: hello logcat"));

        WACommonProxy.disableLogcat(game);
        // Polled, because the screen is not yet finishing right after disableLogcat returns.
        await("screen closed", screen::isFinishing);
        assertTrue(buttons(game).isEmpty());
        assertNull(button.getParent());
    }
}
