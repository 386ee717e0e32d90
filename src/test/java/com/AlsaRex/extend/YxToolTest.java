/*
 * Exercises YxTool's helpers under Robolectric against a local MockWebServer: form posts through
 * both post paths, messages routed to Unity, the debug-only log file, and the string, locale and
 * resource helpers. Each test first sets up a GGMainAct, which also fills YxCons.STR_GAME_PATH
 * that the log test reads. Posted forms are read back with TestLogs.sentForm, and answers are
 * awaited by running the main looper.
 */
package com.AlsaRex.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.AlsaRex.extend.Utils.SdkHttpListener;
import com.yx.gg.GGMainAct;
import com.yx.gg.R;
import com.yx.gg.TestLogs;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class YxToolTest {
    private final MockWebServer server = new MockWebServer();
    private GGMainAct act;
    private String url;

    /** Keeps what the post handed back, and whether it came on the UI thread. */
    private static class Answer implements SdkHttpListener {
        volatile String body;
        volatile boolean cancelled;
        volatile boolean onUiThread;

        @Override
        public void onResponse(String response) {
            // Checked inside the callback, because only here can it be seen whether onResponse ran
            // on the main looper; the first post asserts it did.
            onUiThread = Looper.myLooper() == Looper.getMainLooper();
            body = response;
        }

        @Override
        public void onCancelled() {
            cancelled = true;
        }

        Answer await() throws InterruptedException {
            // SdkHttpTask hands over its answer in onPostExecute, which runs only when the main
            // looper is idled, so waiting means idling it until either callback has fired; after
            // five seconds it returns anyway and the caller's assertion fails.
            TestLogs.idleUntil(() -> body != null || cancelled);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        server.start();
        url = server.url("/game").toString();
        act = Robolectric.setupActivity(GGMainAct.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        // isOnDebug is static and the log test turns it on, so it is reset here to keep later
        // tests from writing the log file.
        YxCons.isOnDebug = false;
    }

    @Test
    public void postsSendTheFormAndHandBackTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"rt\":\"1\"}"));
        Answer answer = new Answer();
        // Each JSON key becomes a form field, and the cookie argument is sent as one more field
        // named Cookie, as the third assertion shows.
        YxTool.doPost(act, answer, new JSONObject().put("uid", "7").put("name", "Li Lei"), url, "sess-1");
        HttpUrl form = TestLogs.sentForm(server);
        assertEquals("7", form.queryParameter("uid"));
        assertEquals("Li Lei", form.queryParameter("name"));
        assertEquals("sess-1", form.queryParameter("Cookie"));
        assertEquals("{\"rt\":\"1\"}", answer.await().body);
        assertTrue(answer.onUiThread);

        server.enqueue(new MockResponse().setBody("ok"));
        // The string is split on "&" and each pair only at its first "=", so "b=x=y" gives field b
        // with value x=y; the order a, b is kept.
        YxTool.doPost(act, new Answer(), "a=1&b=x=y", url, "");
        form = TestLogs.sentForm(server);
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(form.queryParameterNames()));
        assertEquals("x=y", form.queryParameter("b"));

        server.enqueue(new MockResponse().setBody("from worker"));
        ArrayList<NameValuePair> pairs = new ArrayList<>(Arrays.asList(new BasicNameValuePair("k", "v")));
        Answer fromWorker = new Answer();
        Thread worker = new Thread(() -> YxTool.doPost(act, fromWorker, pairs, url));
        worker.start();
        worker.join();
        // The post may not have reached the server when join returns, so the main looper is idled
        // until the third request of this test has arrived.
        TestLogs.idleUntil(() -> server.getRequestCount() == 3);
        assertEquals("v", TestLogs.sentForm(server).queryParameter("k"));
        assertEquals("from worker", fromWorker.await().body);

        server.enqueue(new MockResponse().setBody("ok-http"));
        answer = new Answer();
        YxTool.doPostOkHttp(act, answer, new JSONObject().put("m", "p"), url, "");
        assertEquals("p", TestLogs.sentForm(server).queryParameter("m"));
        assertEquals("ok-http", answer.await().body);
    }

    @Test
    public void unreachableServerEndsInOnCancelled() throws Exception {
        // With the server shut down the connection fails, and both post paths must report this
        // through onCancelled instead of onResponse.
        server.shutdown();
        Answer task = new Answer();
        YxTool.doPost(act, task, new ArrayList<NameValuePair>(), url);
        assertTrue(task.await().cancelled);

        Answer okHttp = new Answer();
        YxTool.doPostOkHttp(act, okHttp, new JSONObject(), url, "");
        assertTrue(okHttp.await().cancelled);
    }

    @Test
    public void messagesReachUnity() throws Exception {
        // Each call shows up under the UnityPlayer tag as "object.method: message"; a JSONObject
        // is sent as its string form, pay messages go to Global.MsgFromPlat and doChkBusi to
        // Global.DoChkBusi.
        YxTool.sendMsgToGame("Global", "OnLogin", "{\"uid\":1}");
        YxTool.sendMsgToGame("Global", "OnLogin", new JSONObject().put("uid", 2));
        YxTool.sendPayMsgToGame("{\"m\":\"gg_pay\"}");
        YxTool.doChkBusi("busi");
        assertEquals(Arrays.asList("Global.OnLogin: {\"uid\":1}", "Global.OnLogin: {\"uid\":2}",
                "Global.MsgFromPlat: {\"m\":\"gg_pay\"}", "Global.DoChkBusi: busi"), TestLogs.unity());
    }

    @Test
    public void logWritesTheGameFileOnlyInDebug() throws Exception {
        File logFile = new File(YxCons.STR_GAME_PATH + "Java.yxlog");
        YxTool.log("Quiet", "not kept");
        assertFalse(logFile.exists());

        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now 18 o'clock: a 12-hour clock would write 06.
            int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (18 - utcHour + 24) % 24));
            YxCons.isOnDebug = true;
            YxTool.log("Shop", "opened");
            YxTool.log("Shop", "closed");
        } finally {
            TimeZone.setDefault(zone);
        }
        String[] lines = new String(Files.readAllBytes(logFile.toPath())).split("\n");
        // Exactly two lines: the call made before debug was on wrote nothing, and each debug call
        // adds one line.
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d 1[89]:\\d\\d:\\d\\d: Shop: opened"));
        assertTrue(lines[1].endsWith(": Shop: closed"));
    }

    @Test
    public void helpersGiveTheirResults() throws Exception {
        JSONObject json = YxTool.string2JSON("a=1&b=x=y", "&");
        assertEquals(2, json.length());
        assertEquals("x=y", json.getString("b"));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", YxTool.MD5("abc"));

        Locale locale = Locale.getDefault();
        // With Locale.US the %lang% and %region% markers become en and us, both lower case; the
        // default locale is restored afterwards.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("res/en_us/pack", YxTool.replaceLangRegion("res/%lang%_%region%/pack"));
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals(R.string.photo, YxTool.getResId(act, "photo", YxTool.RES_TYPE_STRING));
        assertEquals(R.string.cancel, YxTool.getDftResId(act, "cancel", YxTool.RES_TYPE_STRING));
    }
}
