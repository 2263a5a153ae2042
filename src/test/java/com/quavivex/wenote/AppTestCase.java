package com.quavivex.wenote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Authentication;
import com.quavivex.wenote.server.WenoteServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The base of the app's tests: one stubs/server per test JVM, with the app's HttpRequest.URL_BASE
 * pointed at it through the system property wenote.api before any app class loads; each test
 * starts logged out.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

    private static final String SERVER_KEY = "wenote.test.server";

    /**
     * Starts the server before Robolectric creates the application, whose start already calls
     * it; the runner is loaded once per JVM, outside the sandboxes.
     */
    public static class Runner extends RobolectricTestRunner {
        static {
            try {
                WenoteServer server = WenoteServer.start(0);
                System.setProperty("wenote.api", server.baseUrl());
                System.getProperties().put(SERVER_KEY, server);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    protected static String baseUrl() {
        return System.getProperty("wenote.api");
    }

    /** The server's store, called by reflection since another sandbox may have loaded it. */
    protected static Object callStore(String method, Object... args) throws Exception {
        Object server = System.getProperties().get(SERVER_KEY);
        Object store = server.getClass().getMethod("store").invoke(server);
        for (java.lang.reflect.Method m : store.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(store, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Before
    public void startLoggedOut() {
        WenoteApplication.getInstance().removeCurrentUser();
        WenoteApplication.getInstance().clearEditingNote();
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive from worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending replies land: idles the main looper for a while. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server directly, as another device would; returns the reply body. */
    protected static String http(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        assertTrue(method + " " + path + " answered " + code + ": " + body, code < 400);
        return body.toString("UTF-8");
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Registers (or signs in) a phone on the server through the SMS-code flow; returns its Authentication JSON. */
    protected static JSONObject signUp(String phone) throws Exception {
        JSONObject sms = JSON.parseObject(http("POST", "/auth/smscode", null, "type=2&phone=" + phone));
        String form = "phone=" + phone + "&code=" + smsSentTo(phone) + "&codeId=" + sms.getString("id");
        String uid = sms.getString("uid");
        if (uid == null || uid.isEmpty()) {
            return JSON.parseObject(http("POST", "/auth/local/register", null, form
                    + "&name=" + enc("用户 " + phone.substring(0, 3) + "****" + phone.substring(7))
                    + "&gender=male&password=" + enc("bm9wYXNzd29yZA==\n")));
        }
        return JSON.parseObject(http("POST", "/auth/local/smscode", null, form));
    }

    /** Signs a phone in and hands the session to the app as LoginActivity does; returns the token. */
    protected static String logIn(String phone) throws Exception {
        JSONObject auth = signUp(phone);
        Authentication authentication = JSON.parseObject(auth.toJSONString(), Authentication.class);
        WenoteApplication app = WenoteApplication.getInstance();
        app.saveCurrentUser(authentication);
        app.setProfile(authentication.get_userProfile());
        return authentication.getJwt();
    }

    /** The last SMS code the server holds for a phone (what the SMS would carry). */
    protected static String smsSentTo(String phone) throws Exception {
        Object server = System.getProperties().get(SERVER_KEY);
        Object store = server.getClass().getMethod("store").invoke(server);
        Object table = field(store, "smsCodes");
        String code = null;
        for (Object row : ((Map<?, ?>) field(table, "rows")).values()) {
            if (phone.equals(((Map<?, ?>) row).get("phone"))) {
                code = String.valueOf(((Map<?, ?>) row).get("code"));
            }
        }
        return code;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
