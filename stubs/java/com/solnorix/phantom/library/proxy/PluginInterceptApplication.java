package com.solnorix.phantom.library.proxy;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's application base class, which the host's framework creates
 * for the plug-in; here it is a plain Application.
 */
public class PluginInterceptApplication extends Application {
}
