/*
 * Shows a three-page intro carousel with a row of indicator dots. The last page reveals a start
 * button that opens WenoteMainTabActivity, finishes this screen and records that the guide should
 * be hidden. Page views are inflated on first use and cached in mPages by position. onCreate
 * builds the pager before the indicators; the page-change listener reads mIndicators and
 * mIndicatorContainer only when a page is selected.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity
{
	/**
	 * Two text lines and an image for one guide page.
	 */
	private static class Page
	{
		String text1, text2;
		int imageResId;
	}

	/**
	 * List order is page order, and its size sets both the page count and the number of dots.
	 */
	private static final List<Page> GUIDE_DATA;

	static {
		GUIDE_DATA = new ArrayList<Page>();
		Page p1 = new Page();
		p1.text1 = "让优质资源";
		p1.text2 = "触手可及";
		p1.imageResId = R.drawable.yindao1;
		GUIDE_DATA.add(p1);

		Page p2 = new Page();
		p2.text1 = "把价值";
		p2.text2 = "分享给更多人";
		p2.imageResId = R.drawable.yindao2;
		GUIDE_DATA.add(p2);


		Page p3 = new Page();
		p3.text1 = "跨越边界";
		p3.text2 = "创造无限";
		p3.imageResId = R.drawable.yindao3;
		GUIDE_DATA.add(p3);
	}

	public static Intent createIntent(Context context)
	{
		return new Intent(context, GuideActivity.class);
	}

	private ViewPager mViewPager;
	private LinearLayout mIndicatorContainer;
	private List<View> mIndicators = new ArrayList<>();
	/**
	 * Page views keyed by position; they are filled once and reused whenever the pager asks for
	 * the page again.
	 */
	private SparseArray<View> mPages = new SparseArray<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViewPager();
		initIndicatorViews();
	}

	/**
	 * finish does not stop execution, so setHideGuide still runs after the new activity is
	 * started.
	 */
	private void startHomePage() {
		startActivity(WenoteMainTabActivity.createIntent(this));
		finish();
		WenoteApplication.getInstance().setHideGuide();
	}

	private void initViewPager()
	{
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mViewPager.setAdapter(new PagerAdapter()
		{

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				// The page's key object is the view itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public int getCount()
			{
				return GUIDE_DATA.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// A cached view skips inflation and setup, so its texts, image and button listener
				// are set only on first creation.
				View view = mPages.get(position);
				if (view == null)
				{
					view = inflater.inflate(R.layout.guide_page_item, container, false);
					mPages.put(position, view);

					Page page = GUIDE_DATA.get(position);
					((TextView) view.findViewById(R.id.text1)).setText(page.text1);
					((TextView) view.findViewById(R.id.text2)).setText(page.text2);
					((ImageView) view.findViewById(R.id.image)).setImageResource(page.imageResId);

					// Only the last page, position 2 with three entries, makes the start button
					// visible and clickable.
					if (position == GUIDE_DATA.size() - 1)
					{
						TextView button = (TextView) view.findViewById(R.id.start);
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(v -> startHomePage());
					}

				}

				// destroyItem detaches a page view from the container, so a cached view can be
				// added again here.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				if (object instanceof View)
				{
					View view = (View) object;
					// Removes the view only while it is still attached to this container.
					if (view.getParent() == container) {
						container.removeView(view);
					}
				}
			}

		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				// Only the dot matching the selected position is activated.
				for (int i = 0; i < mIndicators.size(); i++)
				{
					mIndicators.get(i).setActivated(i == position);
				}
				// With three dots, positions of 2 or more hide the dots, which happens only on the
				// last page.
				mIndicatorContainer.setVisibility(position >= mIndicators.size() - 1 ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void initIndicatorViews() {
		LinearLayout container = (LinearLayout) findViewById(R.id.indicator);
		mIndicatorContainer = container;
		for (int i = 0; i < GUIDE_DATA.size(); i++)
		{
			View indicator = inflater.inflate(R.layout.guide_indicator, container, false);
			// onPageSelected is not fired for the initial page 0, so the first dot is activated
			// here.
			if (i == 0)
			{
				indicator.setActivated(true);
			}
			mIndicators.add(indicator);
			container.addView(indicator);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Applies the fade transition on every finish, including the one in startHomePage.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}


	/**
	 * Left empty; onCreate calls initViewPager and initIndicatorViews directly instead.
	 */
	@Override
	public void initView()
	{

	}

	@Override
	public void initData()
	{

	}

	public void initEvent()
	{
	}

}
