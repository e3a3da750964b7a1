/*
 * Tests the history list: a ResultActivity opened with save true records one scan; tapping that
 * row reopens ResultActivity with save false, so the list still has one row; a context-menu delete
 * removes it; and back asks for confirmation, where the negative button keeps the screen open.
 */
package com.velradex.android.happypai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import com.velradex.android.happypai.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class HistoryActivityTest extends AppTestBase {
	@Test
	public void tapReopensLongPressDeletesBackAsks() {
		Robolectric.buildActivity(ResultActivity.class,
				new Intent().putExtra("qrcode", "你好").putExtra("save", true)).setup();
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = h.getListView();
		long id = list.getItemIdAtPosition(0);
		list.performItemClick(null, 0, id);
		ResultActivity r = started(h, ResultActivity.class);
		assertFalse(r.getIntent().getBooleanExtra("save", true));
		assertEquals(1, list.getCount());

		// onContextItemSelected reads the row id from the item's menu info, so a RoboMenuItem
		// whose getMenuInfo carries that id takes the place of a long press on row 0.
		h.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, 0, id);
			}
		});
		assertEquals(0, h.getListView().getCount());

		h.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(h.isFinishing());
	}
}
