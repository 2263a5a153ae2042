package com.quavivex.wenote.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.activity.WenotePayActivity;
import com.quavivex.wenote.activity.WenotePayResultActivity;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;
import com.quavivex.wenote.fragment.NotesListFragment;
import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BuyNoteTest extends OrderTestCase {

    private static void collect(FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            collect(f.getChildFragmentManager(), out);
        }
    }

    /** The home timeline's list, once it shows a note. */
    private static RecyclerView timeline(WenoteMainTabActivity main) throws Exception {
        final List<RecyclerView> lists = new ArrayList<>();
        waitFor(() -> {
            List<Fragment> all = new ArrayList<>();
            collect(main.getSupportFragmentManager(), all);
            for (Fragment f : all) {
                if (f instanceof NotesListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                        lists.add(list);
                        return true;
                    }
                }
            }
            return false;
        });
        return laidOut(lists.get(0));
    }

    /** Opens the note from its card and swipes past its last page, where the paywall asks to buy. */
    private static NoteActivity readToPaywall(WenoteMainTabActivity main) throws Exception {
        RecyclerView feed = timeline(main);
        feed.getChildAt(0).findViewById(R.id.iv_image_1).performClick();
        Intent read = shadowOf(main).getNextStartedActivity();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, read).setup().get();
        settle();
        return note;
    }

    private static ViewPager pages(NoteActivity note) {
        return (ViewPager) ((android.view.ViewGroup) note.findViewById(R.id.imageViewer)).getChildAt(0);
    }

    /** Swipes past the last page the note shows; the paywall asks to buy; yes opens the pay screen. */
    private static ActivityController<WenotePayActivity> paywall(NoteActivity note) throws Exception {
        ViewPager pager = pages(note);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertDialogPositive).performClick();
        Intent pay = shadowOf(note).getNextStartedActivity();
        assertEquals(WenotePayActivity.class.getName(), pay.getComponent().getClassName());
        ActivityController<WenotePayActivity> controller = Robolectric.buildActivity(WenotePayActivity.class, pay).setup();
        settle();
        return controller;
    }

    /** Pays with WeChat Pay (checked at first); returns the order posted. */
    private static long pay(ActivityController<WenotePayActivity> pay) throws Exception {
        long before = (Long) callStore("lastOrderId");
        pay.get().findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> (Long) callStore("lastOrderId") > before);
        settle();
        return (Long) callStore("lastOrderId");
    }

    /** Back in the app after WeChat: the order is looked up and its result screen opened. */
    private static String resultAfterReturn(ActivityController<WenotePayActivity> pay) throws Exception {
        pay.pause().resume();
        final WenotePayActivity screen = pay.get();
        waitFor(() -> screen.isFinishing());
        WenotePayResultActivity result = Robolectric.buildActivity(WenotePayResultActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("三角函数", text(result, R.id.tv_product_name));
        return text(result, R.id.tv_pay_result);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** J29: a priced note bought from its paywall: the order posted and WeChat Pay asked; unpaid until the server says paid. */
    @Test
    public void buyFromPaywall() throws Exception {
        JSONObject sellerAuth = signUp("13919200011");
        long noteId = pricedNote(token(sellerAuth), "三角函数", 3, 2, 1);
        String buyer = logIn("13919200012");
        http("POST", "/follows", buyer, "followee=" + sellerAuth.getJSONObject("user").getLongValue("id"));

        WenoteMainTabActivity main = Robolectric.buildActivity(WenoteMainTabActivity.class,
                WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        NoteActivity note = readToPaywall(main);
        assertEquals(1, pages(note).getAdapter().getCount());
        ActivityController<WenotePayActivity> pay = paywall(note);
        assertEquals("3.00", text(pay.get(), R.id.tv_product_price));
        pay.get().findViewById(R.id.checkbox_1).performClick(); // unchecked: no way to pay chosen
        pay.get().findViewById(R.id.btn_bottom).performClick();
        settle();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.get().findViewById(R.id.checkbox_1).performClick();

        // WeChat isn't installed: the request isn't taken, the order stays unpaid and the app says so
        long unpaid = pay(pay);
        assertEquals(noteId, JSON.parseObject(http("GET", "/orders/" + unpaid, buyer, null)).getJSONObject("_productInfo").getLongValue("id"));
        assertEquals("支付失败", resultAfterReturn(pay));
        assertEquals(0, JSON.parseObject(http("GET", "/orders/" + unpaid, buyer, null)).getIntValue("status"));
        assertEquals(1, pages(note).getAdapter().getCount());

        // a second try, paid (as only a test may mark it)
        ActivityController<WenotePayActivity> again = paywall(note);
        callStore("markOrderPaid", pay(again));
        assertEquals("支付成功", resultAfterReturn(again));

        // the feed pulled again: the note opens whole and is listed under purchased
        android.view.ViewParent refresh = timeline(main).getParent();
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = refresh.getParent();
        }
        ((SmartRefreshLayout) refresh).autoRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        settle();
        NoteActivity whole = readToPaywall(main);
        assertEquals(2, pages(whole).getAdapter().getCount());

        main.findViewById(R.id.llBottomTabTab1).performClick();
        settle();
        Fragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            mine = f instanceof MyNotebookTabFragment ? f : mine;
        }
        mine.getView().findViewById(R.id.llBottomTabTab1).performClick();
        final RecyclerView purchased = mine.getView().findViewById(R.id.recyclerView);
        waitFor(() -> purchased.getAdapter() != null && purchased.getAdapter().getItemCount() == 1);
        assertEquals("《三角函数本》三角函数", ((TextView) laidOut(purchased).getChildAt(0).findViewById(R.id.tv_note_title)).getText().toString());
    }
}
