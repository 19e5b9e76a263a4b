/*
 * Read-only holder parsed by Gson and Serializable for passing between screens; a PayWay holds a
 * list of these.
 */
package com.solnorix.plugin.wallet.entity;

import java.io.Serializable;

/**
 * A saved card of a pay way. Its property is what goes back to the server when it is paid with.
 */
public class Options implements Serializable {
    private String iconUrl;
    private String description;
    /**
     * Not changed here; it is kept whole for the payment submit.
     */
    private SubmitProperty property;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public SubmitProperty getProperty() {
        return property;
    }
}
