/*
 * Lists user accounts fetched from the server with the current user's token and a range read from
 * the launching intent, which is all users by default. The range also names the cache group, and
 * the cache keeps at most 10 accounts, each keyed by its id. The first load is sent in onCreate
 * and later page loads go through getListAsync; replies are parsed as a JSON array of UserAccount
 * and passed to an AllUsersAdapter through setList. When the screen is destroyed, the application
 * is asked to update its follow list before the base class tears down.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.AllUsersAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.UserAccount;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class AllUsersListActivity extends BaseHttpListActivity<UserAccount, ListView, AllUsersAdapter> implements OnBottomDragListener, CacheCallBack<UserAccount> {
    private static final String TAG = "StoreListActivity";

    /**
     * Extra key written by createIntent and read in onCreate.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Stays RANGE_ALL when the launching intent carries no range extra.
     */
    private int mRange = RANGE_ALL;


    //-----------------------------------------------------create-------------------------------------------------

    public static Intent createIntent(Context context, int newsRange) {
        return new Intent(context, AllUsersListActivity.class)
                .putExtra(INTENT_RANGE, newsRange);
    }

    //-----------------------------------------------------init-------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.all_users_list_activity, this);

        intent = getIntent();

        // The range must be read before initCache and the first request, because getCacheGroup and
        // both requests use it.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Passes this activity as its own cache callback, so the count, class, group and id
        // methods below supply the cache settings.
        initCache(this);
        initView();
        initData();
        initEvent();

        // The reply comes back to this activity as the listener; the two zero arguments are passed
        // exactly as they are in getListAsync.
        HttpRequest.getAllUserAccountByToken(WenoteApplication.getInstance().getCurrentUserToken(), mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<UserAccount> list) {
        // createAdapter builds the adapter with this context, and refreshAdapter pushes the list
        // given to this call into it.
        setList(new AdapterCallBack<AllUsersAdapter>() {

            @Override
            public AllUsersAdapter createAdapter() {
                return new AllUsersAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void onDestroy() {
        // The follow list is refreshed before super.onDestroy, while the activity is still in
        // place.
        WenoteApplication.getInstance().updateMyAllFollows();
        super.onDestroy();
    }
    //-----------------------------------------------------list-------------------------------------------------

    @Override
    public void getListAsync(int pageNumber) {
        // The page number is not passed on, so each call sends the same request as onCreate.
        HttpRequest.getAllUserAccountByToken(WenoteApplication.getInstance().getCurrentUserToken(), mRange, 0, 0, this);
    }

    @Override
    public List<UserAccount> parseArray(String json) {
        // Parses the reply text as an array of UserAccount objects.
        return JSON.parseArray(json, UserAccount.class);
    }
    //-----------------------------------------------------cache-------------------------------------------------

    /**
     * 最多只缓存10条
     */
    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public Class<UserAccount> getCacheClass() {
        return UserAccount.class;
    }

    @Override
    public String getCacheGroup() {
        // Range 1 gives the group "range=1", so the cached accounts for each range are kept apart.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(UserAccount user) {
        // An account with id 42 is cached under "42", and a null account gets a null id.
        return user == null ? null : (user.getId() + "");
    }

    //-----------------------------------------------------event-------------------------------------------------

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A right-to-left drag is ignored, and any other drag closes the screen.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item clicks are only logged; nothing opens.
        LogUtil.d(TAG + " onItemClick id " + id);
    }


}
