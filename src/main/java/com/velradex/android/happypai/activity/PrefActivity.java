/*
 * Shows the settings from R.xml.preferences. They are stored in the default shared preferences
 * that Saomiao reads on each resume.
 */
package com.velradex.android.happypai.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.velradex.android.happypai.R;

/**
 * 设置：Saomiao 读取的扫描格式和振动。
 */
public class PrefActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
