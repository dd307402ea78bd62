/*
 * Tests TextOnTrackSwitch's touch handling. Each test starts from a 600 by 100 px slider that has
 * been toggled on, sends down, move and up events through drag(), and checks the attempts reported
 * to the listener and whether the slider stays checked.
 */
package com.rennobex.mc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The claim slider's drag rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TextOnTrackSwitchTest {

	private TextOnTrackSwitch slider;
	private final List<Boolean> attempts = new ArrayList<Boolean>();

	@Before
	public void slider() {
		slider = new TextOnTrackSwitch(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		slider.layout(0, 0, 600, 100);
		// Each reported attempt is appended, so the list shows how many were made and with what
		// value.
		slider.setOnChangeAttemptListener(attempts::add);
		slider.toggle();
	}

	private void drag(float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events are at y 50, the middle of the 100 px height, so only x changes.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 50, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 50, 0));
	}

	@Test
	public void aDragToTheOtherEndWhenFixatedOnlyReportsTheAttempt() {
		slider.fixate(true);
		// From 20 to 590 px reaches the far end of the 600 px track.
		drag(20, 590);
		assertEquals(List.of(true), attempts);
		assertTrue(slider.isChecked());
	}

	@Test
	public void aShortDragDoesNothing() {
		// 180 px, under a third of the track, counts as no attempt.
		drag(20, 200);
		assertTrue(attempts.isEmpty());
		assertTrue(slider.isChecked());
	}

	@Test
	public void aTapAfterDisableClickChangesNothing() {
		slider.disableClick();
		drag(20, 20);
		assertTrue(attempts.isEmpty());
		assertTrue(slider.isChecked());
	}
}
