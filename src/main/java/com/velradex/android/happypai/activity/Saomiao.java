package com.velradex.android.happypai.activity;

import android.app.Activity;

public class Saomiao extends Activity {
}
