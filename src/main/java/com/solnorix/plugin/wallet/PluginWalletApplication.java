/*
 * Extends the plugin application base so that its create, terminate and low-memory callbacks first
 * run the base behaviour, then log a line tagged PluginWalletApplication through WalletLog.
 */
package com.solnorix.plugin.wallet;

import com.solnorix.phantom.library.proxy.PluginInterceptApplication;
import com.solnorix.plugin.wallet.util.WalletLog;

public class PluginWalletApplication extends PluginInterceptApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        WalletLog.logChunked("PluginWalletApplication", "onCreate");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WalletLog.logChunked("PluginWalletApplication", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        WalletLog.logChunked("PluginWalletApplication", "onLowMemory");
    }
}
