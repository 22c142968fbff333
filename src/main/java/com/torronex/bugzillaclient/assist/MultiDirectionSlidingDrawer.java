/*
 * Lays out a content view above a handle view and hides or shows the content with a slide
 * animation when the handle is tapped. The constructor reads the two child ids, onFinishInflate
 * resolves them and wires the tap, and onMeasure and onLayout size and place the children
 * depending on whether the content is GONE. When the content is GONE, the drawer's own height
 * shrinks to the handle.
 */
package com.torronex.bugzillaclient.assist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.torronex.bugzillaclient.R;

/**
 * Drawer that opens downwards: when opened, the content is laid out on top and the handle
 * right below it; when closed, only the handle is shown. The handle and the content are the
 * children named by app:handle and app:content. Tapping the handle toggles the drawer.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int ANIMATION_DURATION = 250;

	private int handleId;
	private int contentId;
	private View handle;
	private View content;
	/**
	 * Tracks the last requested state, which the handle's tap uses to choose between open and
	 * close.
	 */
	private boolean opened = false;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// Starts closed, so the first tap opens.
		content.setVisibility(View.GONE);
		// Taps on the opened content must not reach the views behind the drawer.
		content.setClickable(true);
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (opened) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		});
	}

	public boolean isOpened() {
		return opened;
	}

	public void animateOpen() {
		opened = true;
		content.setVisibility(View.VISIBLE);
		// Y values are fractions of the content's own height: -1 to 0 slides it in from one full
		// height above to its laid-out place.
		content.startAnimation(slide(-1f, 0f));
	}

	public void animateClose() {
		opened = false;
		content.startAnimation(slide(0f, -1f));
		content.setVisibility(View.GONE);
	}

	private Animation slide(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		int width = handle.getMeasuredWidth();
		int height = handle.getMeasuredHeight();
		// Content gets the height left after the handle, in the same mode: with 800 available and
		// a 60 px handle it is measured against 740, and max keeps the size from going negative.
		if (content.getVisibility() != View.GONE) {
			int contentSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - height),
					MeasureSpec.getMode(heightMeasureSpec));
			measureChild(content, widthMeasureSpec, contentSpec);
			width = Math.max(width, content.getMeasuredWidth());
			height += content.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// The handle sits directly under the content when the content is shown, and otherwise at
		// the top padding.
		if (content.getVisibility() != View.GONE) {
			content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
			top += content.getMeasuredHeight();
		}
		handle.layout(left, top, left + handle.getMeasuredWidth(), top + handle.getMeasuredHeight());
	}
}
