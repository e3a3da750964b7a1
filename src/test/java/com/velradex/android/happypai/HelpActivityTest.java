/*
 * Tests the help guide. On first start StartingActivity opens it; its counter shows the current
 * page over 8, and ticking the no-tip box then pressing start opens MainActivity and makes the
 * next start skip the guide. Opened with notip false, as from the user centre, the button reads
 * 返回, the checkbox is hidden, pressing it only finishes, and no notip preference is stored.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velradex.android.happypai.activity.HelpActivity;
import com.velradex.android.happypai.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HelpActivityTest extends AppTestBase {
	@Test
	public void guidePagesAndNoTipSkipItNextStart() {
		StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(start).getNextStartedActivity()).setup();
		HelpActivity help = c.get();
		TextView counter = help.findViewById(R.id.tvCurrentPage);
		// The counter counts from 1, so page index 2 shows "3/8".
		assertEquals("1/8", counter.getText().toString());
		((ViewPager) help.findViewById(R.id.viewPage)).setCurrentItem(2);
		assertEquals("3/8", counter.getText().toString());
		((CheckBox) help.findViewById(R.id.ckbTip)).setChecked(true);
		help.findViewById(R.id.btnStart).performClick();
		started(help, MainActivity.class);
		assertTrue(help.isFinishing());
		// The activity is paused before the second start because the test expects the no-tip
		// choice to be stored by then.
		c.pause();
		start = Robolectric.buildActivity(StartingActivity.class).setup().get();
		idle();
		started(start, MainActivity.class);
	}

	@Test
	public void fromUserCentreItOnlyReturns() {
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class,
				new Intent().putExtra("notip", false)).setup();
		Button button = c.get().findViewById(R.id.btnStart);
		assertEquals("返回", button.getText().toString());
		assertEquals(View.GONE, c.get().findViewById(R.id.ckbTip).getVisibility());
		button.performClick();
		// No activity is started: returning just closes the guide.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertTrue(c.get().isFinishing());
		c.pause();
		assertFalse(c.get().getSharedPreferences("HappyPai", 0).getBoolean("notip", false));
	}
}
