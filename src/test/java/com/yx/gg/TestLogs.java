package com.yx.gg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Reads what the app logged or posted, and waits for work that other threads hand to the main
 * looper.
 */
public class TestLogs {

    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What Unity received: "object.method: message". */
    public static List<String> unity() {
        return messages("UnityPlayer");
    }

    /** The next form posted to the server, as query parameters; fails after five seconds. */
    public static HttpUrl sentForm(MockWebServer server) throws InterruptedException {
        return HttpUrl.parse("http://x/?" + server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
