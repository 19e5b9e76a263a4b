package com.solnorix.host.web;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host app's web container, in which the plug-in opens agreement and repayment
 * pages. It only records the URLs it was asked to open.
 */
public final class HostWebPage {

    private static final List<String> opened = new ArrayList<>();

    private HostWebPage() {
    }

    public static void open(String url) {
        opened.add(url);
    }

    /**
     * The URLs in the order they were opened.
     */
    public static List<String> getOpened() {
        return opened;
    }
}
