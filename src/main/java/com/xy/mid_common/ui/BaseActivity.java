package com.xy.mid_common.ui;

import android.app.Activity;

/**
 * Base of the XY SDK's screens.
 */
public class BaseActivity extends Activity {
}
