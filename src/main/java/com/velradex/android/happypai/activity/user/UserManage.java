package com.velradex.android.happypai.activity.user;

import android.app.Activity;

public class UserManage extends Activity {
}
