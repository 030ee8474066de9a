/*
 * Stand-in for the support library's ActionBarActivity (appcompat-v7), which no reachable registry
 * serves. MainActivity uses nothing beyond android.app.Activity, whose framework action bar shows
 * the options menu.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * No getSupportActionBar here, unlike appcompat's ActionBarActivity.
 */
public class ActionBarActivity extends Activity
{
}
