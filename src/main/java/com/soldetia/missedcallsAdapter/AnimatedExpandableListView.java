package com.soldetia.missedcallsAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with a short fade of their child rows. The
 * lists of the app use it with an AnimatedExpandableListAdapter, which serves the children.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 200;

	private AnimatedExpandableListAdapter mAdapter = null;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof AnimatedExpandableListAdapter
				? (AnimatedExpandableListAdapter) adapter : null;
	}

	/**
	 * Opens the group; its child rows fade in as they are shown.
	 */
	public boolean expandGroupWithAnimation(int groupPosition) {
		if (mAdapter != null) {
			mAdapter.mFadeInGroup = groupPosition;
		}
		return expandGroup(groupPosition);
	}

	/**
	 * Fades out the group's child rows that are on screen, then closes the group. A group with
	 * no child row on screen closes at once.
	 */
	public boolean collapseGroupWithAnimation(final int groupPosition) {
		if (!isGroupExpanded(groupPosition)) {
			return false;
		}
		boolean fading = false;
		for (int i = 0; i < getChildCount(); i++) {
			long position = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(position) == groupPosition) {
				getChildAt(i).startAnimation(fade(1f, 0f));
				fading = true;
			}
		}
		if (!fading) {
			return collapseGroup(groupPosition);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPosition);
			}
		}, ANIMATION_DURATION);
		return true;
	}

	private static Animation fade(float from, float to) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(to == 0f);
		return animation;
	}

	/**
	 * A CursorTreeAdapter over a group cursor whose children are not rows of another cursor: the
	 * subclasses build them in getRealChildView and count them in getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends CursorTreeAdapter {

		private int mFadeInGroup = -1;

		public AnimatedExpandableListAdapter(Cursor cursor, Context context) {
			super(cursor, context);
		}

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		/*
		 * Rows are built in getGroupView and getRealChildView, so the cursor-based builders of
		 * CursorTreeAdapter are not used.
		 */
		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
				ViewGroup parent) {
			return null;
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			return null;
		}

		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
				ViewGroup parent) {
			return null;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView,
					parent);
			view.clearAnimation();
			if (groupPosition == mFadeInGroup) {
				view.startAnimation(fade(0f, 1f));
				if (isLastChild) {
					mFadeInGroup = -1;
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
