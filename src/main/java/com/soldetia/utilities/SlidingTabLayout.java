/*
 * Builds one tab view per pager page from the layout given to setCustomTabView, titles each tab
 * with the adapter's page title, and draws an indicator line under the current tab inside the
 * TabStrip child. setViewPager installs its own page-change listener on the pager. That listener
 * moves the line as pages scroll, marks the selected tab, and then forwards each event to the
 * listener given to setOnPageChangeListener. The tab layout and even distribution are read while
 * the tabs are built, so they must be set before setViewPager.
 */
package com.soldetia.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above the main pager: one tab per page, built from the pager's page titles in a
 * custom tab layout, with a coloured line under the selected tab. Tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Gives the colour of the line under the selected tab. */
	public interface TabColorizer {
		/**
		 * Asked on each draw with the selected position; with no colorizer set, no line is drawn.
		 */
		int getIndicatorColor(int position);
	}

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		// The strip is this scroll view's only child; tabs are added to the strip, not to this
		// view.
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * The listener is told of the pager's page changes once setViewPager has run.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * @param layoutResId layout of one tab
	 * @param textViewId id of the tab's title view in that layout, or 0 when the layout is the
	 *        title view itself
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are dropped first, so calling this again with a pager rebuilds the strip
		// instead of adding to it.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener set on the pager directly; other code receives page events by
			// way of setOnPageChangeListener.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			// With a text view id of 0, the inflated root itself is cast to TextView.
			TextView tabTitleView = (TextView) (mTabViewTextViewId == 0 ? tabView
					: tabView.findViewById(mTabViewTextViewId));
			if (mDistributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				// Width 0 with weight 1 gives every tab an equal share of the strip; for example,
				// 3 tabs on a 900 px strip get 300 px each.
				lp.width = 0;
				lp.weight = 1;
			}
			tabTitleView.setText(mViewPager.getAdapter().getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView);
		}
		// Places the line under the current page before any scroll event arrives.
		mTabStrip.onPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page on the left of the scroll, and positionOffset is the fraction
			// moved toward the next page.
			mTabStrip.onPageChanged(position, positionOffset);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
			mTabStrip.onPageChanged(position, 0f);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** Holds the tabs and draws the line under the selected one. */
	private static class TabStrip extends LinearLayout {

		private final Paint mIndicatorPaint = new Paint();
		private final int mIndicatorThickness;
		private TabColorizer mColorizer;
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns drawing back on so the line
			// appears.
			setWillNotDraw(false);
			// This is 3 dp in pixels, for example 6 px at density 2.0; the int cast drops any
			// fraction.
			mIndicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void onPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (getChildCount() == 0 || mColorizer == null) {
				return;
			}
			View selectedTab = getChildAt(mSelectedPosition);
			float left = selectedTab.getLeft();
			float right = selectedTab.getRight();
			// Between pages, both ends of the line slide linearly toward the next tab. With an
			// offset of 0.5, a tab spanning 0–100 and a next tab spanning 100–250 give a line from
			// 50 to 175.
			if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
				View nextTab = getChildAt(mSelectedPosition + 1);
				left += mSelectionOffset * (nextTab.getLeft() - left);
				right += mSelectionOffset * (nextTab.getRight() - right);
			}
			mIndicatorPaint.setColor(mColorizer.getIndicatorColor(mSelectedPosition));
			// The line runs along the strip's bottom edge and is mIndicatorThickness tall.
			canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(),
					mIndicatorPaint);
		}
	}
}
