/*
 * Checks the buyer's order screen and the seller's sold-order screen against orders made on the
 * server. A seller publishes two priced notes, and a second account pays for the first. The buyer
 * then leaves one order unpaid, for the first note, and has one for the second note marked paid
 * through the store. tab switches a screen's ViewPager page and hands back that page's list once
 * it holds the expected row count; the test then reads the list row by row.
 */
package com.quavivex.wenote.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.SoldOrderActivity;
import com.quavivex.wenote.activity.WenoteOrderActivity;
import com.quavivex.wenote.activity.WenotePayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.app.FragmentActivity;

public class OrdersTest extends OrderTestCase {

    /** The list of the pager's tab, once it holds `count` rows. */
    private static RecyclerView tab(FragmentActivity a, int index, int listId, final int count) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Settling after the page change lets the fragment create its view before getView is read.
        pager.setCurrentItem(index);
        settle();
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        final RecyclerView list = f.getView().findViewById(listId);
        // Rows come from the server, so the list is read only once its adapter holds exactly count
        // items.
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return laidOut(list);
    }

    /** J30: the buyer's orders by status (an unpaid one opens the pay screen, a paid one is under 已付款), and the seller's sold orders. */
    @Test
    public void buyerOrdersAndSoldOrders() throws Exception {
        String seller = token(signUp("13919200001"));
        long first = pricedNote(seller, "函数专题", 3, 2, 1);
        long second = pricedNote(seller, "几何专题", 5, 2, 1);
        String other = token(signUp("13919200003"));
        // The other account's paid order is on the seller's note but not on the buyer's lists: the
        // all tab below expects two rows, both the buyer's.
        callStore("markOrderPaid", JSON.parseObject(http("POST", "/orders", other, "product_id=" + first + "&paymentChannel=2&amount=1")).getLongValue("id"));

        String buyer = logIn("13919200002");
        http("POST", "/orders", buyer, "product_id=" + first + "&paymentChannel=2&amount=1&body=" + enc("函数专题"));
        long paid = JSON.parseObject(http("POST", "/orders", buyer, "product_id=" + second + "&paymentChannel=2&amount=1")).getLongValue("id");
        callStore("markOrderPaid", paid);

        WenoteOrderActivity orders = open(WenoteOrderActivity.createIntent(RuntimeEnvironment.getApplication(), 0, 0));
        RecyclerView all = tab(orders, 0, R.id.recyclerView, 2);
        // The order for the second note, made later, is the first row.
        assertEquals("几何专题", text(all.getChildAt(0), R.id.tv_note_title));
        RecyclerView unpaid = tab(orders, 1, R.id.recyclerView, 1);
        assertEquals("函数专题", text(unpaid.getChildAt(0), R.id.tv_note_title));
        // A price of 3 shows as ￥ 3.00.
        assertEquals("￥ 3.00", text(unpaid.getChildAt(0), R.id.tv_order_item_price));
        unpaid.getChildAt(0).findViewById(R.id.ll_order_item_root).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(WenotePayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay intent carries the note's id, first, not the order's id.
        assertEquals(first, pay.getLongExtra("INTENT_ID", 0));
        // The pay button's effect is seen as the store's lastOrderId growing past this value.
        long before = (Long) callStore("lastOrderId");
        open(pay).findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> (Long) callStore("lastOrderId") > before);
        // Even after that click, the paid tab holds one row: the order marked paid through the
        // store.
        RecyclerView paidTab = tab(orders, 2, R.id.recyclerView, 1);
        assertEquals("几何专题", text(paidTab.getChildAt(0), R.id.tv_note_title));
        assertEquals("已付款", text(paidTab.getChildAt(0), R.id.tv_order_item_status));

        // Switches the app's session to the seller for the sold list.
        logIn("13919200001");
        SoldOrderActivity sold = open(SoldOrderActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
        RecyclerView soldList = tab(sold, 0, R.id.contacts_rv, 2);
        assertEquals("几何专题", text(soldList.getChildAt(0), R.id.tv_note_title));
        // The buyer signed up as 13919200002 and is shown by that number, masked.
        assertEquals("用户 139****0002", text(soldList.getChildAt(0), R.id.tv_user_profile_nickname));
        assertEquals("函数专题", text(soldList.getChildAt(1), R.id.tv_note_title));
    }
}
