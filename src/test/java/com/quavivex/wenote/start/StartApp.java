/*
 * Walks a first launch from the launcher intent through the consent screen, the permission
 * request, the three guide pages and the main tabs. At each step it reads the intent the previous
 * activity started and builds that activity by hand. Two users first post a published note each
 * through the server API, with a drawn page image, so Home has notes to list. shot renders windows
 * into numbered PNG files in capture order. A final relaunch must reach the main tabs directly.
 */
package com.quavivex.wenote.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elranex.library.ui.WebViewActivity;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.DeclarationActivity;
import com.quavivex.wenote.activity.GuideActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.SplashActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: launches the manifest's launcher as its host does, follows the first run to the main
 * tabs (J1) and saves a screenshot of each screen to target/screens/.
 * Run alone with {@code mvn -B test -Dtest=StartApp}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestCase {

    /**
     * Shared counter for the screenshot prefixes; each shot takes the next number, so files sort
     * in capture order.
     */
    private static final AtomicInteger SHOT = new AtomicInteger();

    @Test
    public void firstRunReachesTheMainTabsWithTheServersNotes() throws Exception {
        // Two other users post notes first, so that Home has the server's notes to show.
        String title = postNote("13911000001", "函数与导数 笔记");
        String other = postNote("13911000002", "古诗词鉴赏 笔记");

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The splash screen is built with the launch intent the package manager returns for this
        // package.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shot(splash, "splash");

        // Consent: the links open WebViewActivity; the button needs the agreement ticked.
        Intent toDeclaration = next(splash, DeclarationActivity.class);
        DeclarationActivity declaration = Robolectric.buildActivity(DeclarationActivity.class, toDeclaration).setup().get();
        shot(declaration, "declaration");
        TextView content = declaration.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The consent text must carry exactly two clickable links. Clicking the first must start
        // WebViewActivity, which is then built and captured.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        shot(Robolectric.buildActivity(WebViewActivity.class, next(declaration, WebViewActivity.class)).setup().get(), "webview");
        // Pressing the button before the box is ticked is refused with the agreement toast.
        declaration.findViewById(R.id.btn_bottom).performClick();
        assertEquals("请同意《学霸笔记用户协议》和《隐私政策》后，才能开始服务", ShadowToast.getTextOfLatestToast());
        ((CheckBox) declaration.findViewById(R.id.checkbox_1)).setChecked(true);
        declaration.findViewById(R.id.btn_bottom).performClick();
        ShadowActivity declarationShadow = shadowOf(declaration);
        // Robolectric does not pass results between activities by itself, so the declaration's
        // result code and intent are handed to the splash screen for the intent that started it.
        shadowOf(splash).receiveResult(toDeclaration, declarationShadow.getResultCode(), declarationShadow.getResultIntent());

        // Permissions, granted as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Permissions are granted on the application shadow and then reported to the splash
        // screen, with every result PERMISSION_GRANTED, as the system dialog would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // 600 ms of looper time lets the splash screen's work after the grant run before its next
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // The guide: three pages, the last with the start button.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(splash, GuideActivity.class)).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each page is selected without animation and the looper is idled, so the capture
            // shows that page.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            shot(guide, "guide" + (i + 1));
        }
        // The pager keeps only pages near the current one as child views; the last page was
        // selected just before, so its start button is among them.
        clickStart(pager);

        // The main tabs: Home lists the server's notes; the other tabs open LoginActivity.
        WenoteMainTabActivity main = Robolectric.buildActivity(WenoteMainTabActivity.class, next(guide, WenoteMainTabActivity.class)).setup().get();
        // Home loads the server's notes asynchronously; the wait ends only when both posted titles
        // appear somewhere in the window.
        waitFor(() -> findText(main.getWindow().getDecorView(), title) != null
                && findText(main.getWindow().getDecorView(), other) != null);
        settle();
        shot(main, "main-home");
        // Each of the four bottom tabs, when tapped without a login, must start LoginActivity;
        // only the last one's login screen is captured.
        for (int id : new int[]{R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4}) {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent login = next(main, LoginActivity.class);
            if (id == R.id.llBottomTabTab4) {
                shot(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), "login");
            }
        }

        // A second start skips the consent and the guide.
        Activity again = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        next(again, WenoteMainTabActivity.class);
    }

    /**
     * Fails the test unless a visible start button is found; hidden start buttons on other pages
     * are skipped.
     */
    private static void clickStart(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no start button");
    }

    /** The next activity the given one started, checked to be of the expected class. */
    static Intent next(Activity from, Class<?> expected) {
        // Idling first lets posted starts happen. getNextStartedActivity removes the intent it
        // returns, so each call sees only newer starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string.
     * contentEquals compares the characters, so styled text still matches; the result is null if
     * nothing matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into target/screens/NN-name.png. */
    static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The config is 360 by 640 dp at xxhdpi (3 pixels per dp), which gives 1080 by 1920
        // pixels. The decor view is measured and laid out to that size before it is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter is formatted to two digits, so the third capture becomes 03-webview.png.
        try (OutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", SHOT.incrementAndGet(), name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Another user posts a published note with one page image; returns its title. */
    static String postNote(String phone, String title) throws Exception {
        // The jwt from the sign-up response authorizes every request, and the notebook id from the
        // first POST ties the note to that notebook.
        String token = signUp(phone).getString("jwt");
        JSONObject book = JSON.parseObject(http("POST", "/notebooks", token, "title=" + enc("高中数学") + "&level=0&grade=0&subject=0"));
        // page_orders names page1.png, the same file name the upload then sends for this note.
        JSONObject note = JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&book_id=" + book.getLongValue("id")
                + "&status=1&price=0&preview_pages=0&progress=0&order=10000&page_orders=page1.png"));
        upload(token, note.getLongValue("id"), "page1.png", page(title));
        // The note is created with progress=0 and is set to 1 only after its page has been
        // uploaded.
        http("PUT", "/notes/" + note.getLongValue("id"), token, "progress=1");
        return title;
    }

    /**
     * Draws a 600 by 800 page on a pale background, with the title at (40, 120). Ruled lines every
     * 60 pixels run from y 200 through 740, ten lines in all.
     */
    private static byte[] page(String title) {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(255, 250, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        canvas.drawText(title, 40, 120, paint);
        for (int y = 200; y < 760; y += 60) {
            canvas.drawLine(40, y, 560, y, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** POST /upload as multipart, as the app's uploader sends a note's pages. */
    private static void upload(String token, long noteId, String name, byte[] data) throws Exception {
        // The boundary carries the nanosecond clock, which makes it unlikely to appear in the PNG
        // bytes.
        String boundary = "----wenote" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        StringBuilder head = new StringBuilder();
        // Three text parts, ref, refId and field, tie the file to the note's pages. Each part
        // opens with the boundary and uses CRLF line ends, as multipart form data requires.
        for (String[] f : new String[][]{{"ref", "note"}, {"refId", "" + noteId}, {"field", "pages"}}) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"files\"; filename=\"")
                .append(name).append("\"\r\nContent-Type: image/png\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(data);
            // The closing delimiter is the boundary followed by two dashes, and it ends the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode completes the exchange; any status of 400 or more fails the test.
        assertTrue("upload answered " + c.getResponseCode(), c.getResponseCode() < 400);
    }
}
