package com.quavivex.wenote.note;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.ConsultantActivity;
import com.quavivex.wenote.activity.DeclarationActivity;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.SplashActivity;
import com.quavivex.wenote.activity.v1.ProductActivity;
import com.quavivex.wenote.bean.HourBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J2: wenote:// links opened by SplashActivity. */
public class SharedLinkTest extends ReadingBase {

    private static SplashActivity link(String query) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wenote://?" + query))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return start(SplashActivity.class, view);
    }

    /**
     * Reads the component of an explicit intent; an intent without a component would throw here.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void noteLinkOpensTheNoteThenGoesOnIntoTheApp() throws Exception {
        long noteId = postNote(author("13914000031"), "英语完形填空技巧", 0, 0, 2).getLongValue("id");
        SplashActivity splash = link("note_id=" + noteId);
        Intent intent = next(splash);
        assertEquals(NoteActivity.class.getName(), screen(intent));
        NoteActivity note = start(NoteActivity.class, intent);
        waitFor(() -> "英语完形填空技巧".equals(text(note, R.id.tv_note_title)));

        note.finish();
        // Robolectric does not deliver activity results by itself. This passes the finished note's
        // result code and data back to the splash, and the next assertion expects the splash to
        // move on only after that.
        shadowOf(splash).receiveResult(intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals(DeclarationActivity.class.getName(), screen(next(splash)));
    }

    @Test
    public void consultantAndProductLinksShowWhatTheServerHolds() throws Exception {
        // The consultant with id 1 and the product with id 2 are expected to exist on the server
        // already, with the names and titles asserted below.
        Intent intent = next(link("employee_id=1"));
        assertEquals(ConsultantActivity.class.getName(), screen(intent));
        ConsultantActivity consultant = start(ConsultantActivity.class, intent);
        waitFor(() -> "王老师".equals(text(consultant, R.id.tv_consultant_name)));
        assertEquals("高级学业规划师", text(consultant, R.id.tv_consultant_title));
        GridView hours = consultant.findViewById(R.id.gv_hours);
        // Monday 9:00 free and 10:00 booked, as seeded; Tuesday 9:00 has no work time.
        waitFor(() -> ((HourBean) hours.getAdapter().getItem(5)).getStatus() == 1);
        // Position 5 is awaited first so the hours have loaded before positions 0 and 1 are read.
        // Going by the seeded hours above, status 0 is a free hour, 3 a booked one and 1 an hour
        // with no work time.
        assertEquals(0, ((HourBean) hours.getAdapter().getItem(0)).getStatus());
        assertEquals(3, ((HourBean) hours.getAdapter().getItem(1)).getStatus());

        intent = next(link("product_id=2"));
        assertEquals(ProductActivity.class.getName(), screen(intent));
        Activity product = start(ProductActivity.class, intent);
        waitFor(() -> "线上咨询".equals(text(product, R.id.tv_product_title)));
        assertEquals("视频咨询，30分钟", text(product, R.id.tv_product_subtitle));
    }

    @Test
    public void aZeroOrMissingIdGoesOnIntoTheApp() throws Exception {
        // Three cases share one outcome: an id of zero, an id with an empty value, and a query
        // with no id parameter at all.
        assertEquals(DeclarationActivity.class.getName(), screen(next(link("note_id=0"))));
        assertEquals(DeclarationActivity.class.getName(), screen(next(link("employee_id="))));
        assertEquals(DeclarationActivity.class.getName(), screen(next(link("from=wechat"))));
    }
}
