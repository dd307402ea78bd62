/*
 * One float, thumbPos, ties touch handling, drawing and state together: ACTION_DOWN records the
 * start, ACTION_MOVE moves the thumb by the finger's offset over the free travel, and ACTION_UP or
 * ACTION_CANCEL goes through onUp, which snaps the thumb back and then decides between a state
 * change, an attempt report or a click. setChecked puts the thumb at the end that matches the new
 * state, so drawing always follows the state once no drag is under way.
 */
package com.rennobex.mc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * A slide switch: a track with a text on it and a thumb that the user drags along it. The thumb
 * rests at the left end when checked and at the right end when not. A drag that carries the
 * thumb to the other end changes the state, or, when fixated, only reports the attempt.
 */
public class TextOnTrackSwitch extends CompoundButton {

	/**
	 * Told of a drag to the other end while the switch is fixated.
	 */
	public interface OnChangeAttemptListener {
		void onChangeAttempted(boolean isChecked);
	}

	/** Share of the way the thumb must pass for a drag to reach the other end. */
	private static final float REACH = 0.9f;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Distance in pixels the finger must move before the gesture counts as a drag rather than a
	 * tap.
	 */
	private final int touchSlop;
	private String trackText;
	private boolean clickDisabled;
	private boolean fixed;
	private OnChangeAttemptListener changeAttemptListener;
	/** Thumb position, 0 at the left end and 1 at the right end. */
	private float thumbPos;
	/**
	 * True only between ACTION_DOWN and the matching onUp; moves without a preceding down are
	 * ignored.
	 */
	private boolean dragging;
	/**
	 * Set once the finger has passed touchSlop and never cleared during that drag, even if it
	 * comes back.
	 */
	private boolean moved;
	/**
	 * Start point of the finger and of the thumb; moves are measured relative to these, so the
	 * thumb doesn't jump to the finger.
	 */
	private float downX;
	private float downPos;

	public TextOnTrackSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trackPaint.setColor(0xFF505050);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		thumbPos = isChecked() ? 0f : 1f;
	}

	public void setTrackText(String text) {
		trackText = text;
		invalidate();
	}

	public void setSwitchTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	public void disableClick() {
		clickDisabled = true;
	}

	public void fixate(boolean fixate) {
		fixed = fixate;
	}

	public void setOnChangeAttemptListener(OnChangeAttemptListener listener) {
		changeAttemptListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Checked maps to the left end (0), unchecked to the right end (1).
		thumbPos = checked ? 0f : 1f;
		invalidate();
	}

	/**
	 * Ends a drag (event may be null) and puts the thumb back at the end of the current state. A
	 * lift after a drag to the other end changes the state, or when fixated reports the attempt;
	 * a tap toggles unless clicks are disabled.
	 */
	public void onUp(MotionEvent event) {
		// Only a real ACTION_UP of a started drag counts; ACTION_CANCEL or a null event just ends
		// the drag and snaps the thumb back.
		boolean lifted = dragging && event != null && event.getActionMasked() == MotionEvent.ACTION_UP;
		// Read before thumbPos is reset below. Checked (thumb starting at 0) needs thumbPos >=
		// 0.9; unchecked (starting at 1) needs thumbPos <= about 0.1.
		boolean reached = isChecked() ? thumbPos >= REACH : thumbPos <= 1f - REACH;
		// Copied because the field is cleared before the decision.
		boolean wasMoved = moved;
		dragging = false;
		moved = false;
		// The snap back comes first, so in the toggle branch setChecked then moves the thumb
		// straight to the new end.
		thumbPos = isChecked() ? 0f : 1f;
		invalidate();
		if (lifted && wasMoved && reached) {
			if (fixed) {
				if (changeAttemptListener != null) {
					// Passes the state, which stays unchanged when fixated.
					changeAttemptListener.onChangeAttempted(isChecked());
				}
			} else {
				setChecked(!isChecked());
			}
		} else if (lifted && !wasMoved && !clickDisabled) {
			// CompoundButton.performClick toggles the state, so a tap toggles like a full drag but
			// ignores fixate.
			performClick();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			moved = false;
			downX = event.getX();
			downPos = thumbPos;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				float dx = event.getX() - downX;
				if (Math.abs(dx) > touchSlop) {
					moved = true;
				}
				// Free travel is the inner width minus the thumb; Math.max avoids dividing by
				// zero. Example: width 480, no padding, height 96 gives travel 384; dragging dx =
				// -192 from downPos 1 puts the thumb at 0.5.
				float travel = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth());
				thumbPos = Math.max(0f, Math.min(1f, downPos + dx / travel));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onUp(event);
			return true;
		}
		return true;
	}

	private int thumbWidth() {
		// The thumb is a circle whose diameter is the inner height.
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size 240 by 48 dp, which resolveSize replaces when the parent sets an exact size
		// or a smaller limit.
		setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
				resolveSize((int) (48 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float h = bottom - top;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);

		CharSequence text = trackText != null ? trackText : getText();
		if (text != null && text.length() > 0) {
			textPaint.setTextSize(h * 0.4f);
			// ascent is negative, so subtracting half of descent + ascent centres the glyphs
			// vertically on the track's middle.
			float y = top + h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
			// (left + right + h) / 2 centres the text in the span from left + h to right, the part
			// of the track that the left thumb doesn't cover.
			canvas.drawText(text.toString(), (left + right + h) / 2, y, textPaint);
		}

		// Uses the same free travel as the touch code (inner width minus h), so thumbPos 1 puts
		// the circle flush with the right end.
		float x = left + thumbPos * Math.max(0, right - left - h);
		thumbPaint.setColor(isChecked() ? 0xFFFFC72C : 0xFF2E9E44);
		canvas.drawCircle(x + h / 2, top + h / 2, h / 2, thumbPaint);
	}
}
