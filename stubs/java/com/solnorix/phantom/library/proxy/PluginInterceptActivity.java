package com.solnorix.phantom.library.proxy;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the plug-in framework's activity base class. The host's framework proxies the
 * plug-in's activities through it; here the plug-in runs as a plain support FragmentActivity.
 */
public class PluginInterceptActivity extends FragmentActivity {
}
