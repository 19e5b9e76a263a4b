package com.solnorix.plugin.wallet.server;

/**
 * Answers one path of the wallet server replacement. It returns the response body, normally
 * {@link WalletRequest#ok} or {@link WalletRequest#error}.
 */
public interface Handler {

    String handle(WalletRequest request) throws Exception;
}
