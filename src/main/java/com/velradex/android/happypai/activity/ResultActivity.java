package com.velradex.android.happypai.activity;

import android.app.Activity;

public class ResultActivity extends Activity {
}
