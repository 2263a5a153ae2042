/*
 * Stand-in for the image viewer indi.liyi.viewer (image-viewer 3.x), which no registry here serves;
 * written from its callers in this app.
 */
package indi.liyi.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import indi.liyi.viewer.listener.OnItemClickListener;
import indi.liyi.viewer.otherui.ProgressUI;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen pager of images, hidden until {@link #watch(int)}. Each page's image is loaded
 * through the {@link ImageLoader}; while the current page loads, the {@link ProgressUI} shows.
 * A tap on a page goes to the item click listener, and closes the viewer unless the listener
 * handles it. The viewer cannot be dragged away: {@link #draggable(boolean)} takes only false.
 */
public class ImageViewer extends FrameLayout {
    private static final long ANIM_DURATION = 200;

    private boolean mOverlayStatusBar;
    private boolean mPlayEnterAnim = true;
    private boolean mPlayExitAnim = true;
    private boolean mShowIndex = true;
    private List<ViewData> mViewDataList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private ProgressUI mProgressUI;
    private OnItemClickListener mOnItemClickListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private ViewPager mViewPager;
    private TextView mIndexView;
    private View mProgressView;
    /** Per page: whether its image has finished loading, with or without success. */
    private boolean[] mLoaded = new boolean[0];

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
    }

    public ImageViewer overlayStatusBar(boolean overlayStatusBar) {
        mOverlayStatusBar = overlayStatusBar;
        return this;
    }

    public ImageViewer playEnterAnim(boolean playEnterAnim) {
        mPlayEnterAnim = playEnterAnim;
        return this;
    }

    public ImageViewer playExitAnim(boolean playExitAnim) {
        mPlayExitAnim = playExitAnim;
        return this;
    }

    public ImageViewer showIndex(boolean showIndex) {
        mShowIndex = showIndex;
        return this;
    }

    public ImageViewer draggable(boolean draggable) {
        if (draggable) {
            // The library's viewer accepts true and lets the user drag a page to close it; this
            // stub throws instead, so any caller that asks for dragging fails here.
            throw new UnsupportedOperationException("this ImageViewer cannot be dragged away");
        }
        return this;
    }

    public ImageViewer viewData(List<ViewData> viewDataList) {
        mViewDataList = viewDataList;
        return this;
    }

    public ImageViewer imageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public ImageViewer loadProgressUI(ProgressUI progressUI) {
        mProgressUI = progressUI;
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Shows the images, starting at the given index.
     */
    public void watch(int index) {
        removeAllViews();
        mLoaded = new boolean[mViewDataList.size()];

        mViewPager = new ViewPager(getContext());
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
                updateProgress(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressView = null;
        if (mProgressUI != null) {
            mProgressView = mProgressUI.init(getContext());
            addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        mIndexView = null;
        if (mShowIndex) {
            mIndexView = new TextView(getContext());
            mIndexView.setTextColor(Color.WHITE);
            mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics());
            addView(mIndexView, lp);
        }

        mViewPager.setCurrentItem(index, false);
        updateIndex(mViewPager.getCurrentItem());

        if (mOverlayStatusBar) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setVisibility(VISIBLE);
        if (mPlayEnterAnim) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
        } else {
            setAlpha(1f);
        }
    }

    /**
     * Hides the viewer.
     */
    public void cancel() {
        if (mProgressUI != null && mProgressView != null) {
            mProgressUI.stop();
        }
        if (mOverlayStatusBar) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
        if (mPlayExitAnim) {
            animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }).start();
        } else {
            setVisibility(GONE);
        }
    }

    private void updateIndex(int position) {
        if (mIndexView != null) {
            mIndexView.setText((position + 1) + "/" + mViewDataList.size());
        }
    }

    /**
     * Shows the progress view while the current page is still loading, and hides it otherwise.
     */
    private void updateProgress(int position) {
        if (mProgressUI == null || mProgressView == null) {
            return;
        }
        if (position < mLoaded.length && !mLoaded[position]) {
            mProgressUI.start();
        } else {
            mProgressUI.stop();
        }
    }

    private boolean isCurrent(int position) {
        return mViewPager != null && mViewPager.getCurrentItem() == position;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        private final boolean[] loaded = mLoaded;

        @Override
        public int getCount() {
            return mViewDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean handled = mOnItemClickListener != null
                            && mOnItemClickListener.onItemClick(position, imageView);
                    if (!handled) {
                        cancel();
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mImageLoader != null) {
                mImageLoader.displayImage(mViewDataList.get(position).getImageSrc(), imageView,
                        new ImageLoader.LoadCallback() {
                            @Override
                            public void onLoading(float progress) {
                                if (loaded != mLoaded || !isCurrent(position) || mProgressUI == null) {
                                    return;
                                }
                                mProgressUI.start();
                                mProgressUI.handleProgress(progress);
                            }

                            @Override
                            public void onLoadSucceed(Bitmap bitmap) {
                                finished(position);
                            }

                            @Override
                            public void onLoadFailed(Drawable error) {
                                if (error != null) {
                                    imageView.setImageDrawable(error);
                                }
                                finished(position);
                            }
                        });
            }
            return imageView;
        }

        private void finished(int position) {
            if (loaded != mLoaded) {
                return;
            }
            loaded[position] = true;
            if (isCurrent(position) && mProgressUI != null) {
                mProgressUI.stop();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
