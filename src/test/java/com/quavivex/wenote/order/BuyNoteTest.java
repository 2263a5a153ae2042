package com.quavivex.wenote.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.NoteActivity;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.activity.WenotePayActivity;
import com.quavivex.wenote.activity.WenotePayResultActivity;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;
import com.quavivex.wenote.fragment.NotesListFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class BuyNoteTest extends OrderTestCase {

    /** The first home feed list showing a note. */
    private static RecyclerView feed(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            RecyclerView list = f instanceof NotesListFragment && f.getView() != null
                    ? (RecyclerView) f.getView().findViewById(R.id.recycler_view) : feed(f.getChildFragmentManager());
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
        }
        return null;
    }

    private static RecyclerView timeline(WenoteMainTabActivity main) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = feed(main.getSupportFragmentManager())) != null);
        return laidOut(list[0]);
    }

    /** Opens the note from its first page on its card in the home timeline. */
    private static NoteActivity read(WenoteMainTabActivity main) throws Exception {
        timeline(main).getChildAt(0).findViewById(R.id.iv_image_1).performClick();
        NoteActivity note = open(shadowOf(main).getNextStartedActivity());
        settle();
        return note;
    }

    private static ViewPager pages(NoteActivity note) {
        return (ViewPager) ((ViewGroup) note.findViewById(R.id.imageViewer)).getChildAt(0);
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
        WenotePayResultActivity result = open(shadowOf(screen).getNextStartedActivity());
        settle();
        assertEquals("三角函数", text(result, R.id.tv_product_name));
        return text(result, R.id.tv_pay_result);
    }

    /** J29: a priced note bought from its paywall: the order posted and WeChat Pay asked; unpaid until the server says paid. */
    @Test
    public void buyFromPaywall() throws Exception {
        JSONObject sellerAuth = signUp("13919200011");
        long noteId = pricedNote(token(sellerAuth), "三角函数", 3, 2, 1);
        String buyer = logIn("13919200012");
        http("POST", "/follows", buyer, "followee=" + sellerAuth.getJSONObject("user").getLongValue("id"));

        WenoteMainTabActivity main = open(WenoteMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        NoteActivity note = read(main);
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

        // a second try, paid (as only a test may mark it)
        ActivityController<WenotePayActivity> again = paywall(note);
        callStore("markOrderPaid", pay(again));
        assertEquals("支付成功", resultAfterReturn(again));

        // the feed pulled again: the note opens whole and is listed under purchased
        ((SmartRefreshLayout) timeline(main).getParent()).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        NoteActivity whole = read(main);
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
        assertEquals("《三角函数本》三角函数", text(laidOut(purchased).getChildAt(0), R.id.tv_note_title));
    }
}
