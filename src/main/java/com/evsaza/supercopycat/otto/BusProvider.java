/*
 * Gives every caller the same Otto bus, created once when the class loads, so posts and
 * subscriptions always meet on one bus.
 */
package com.evsaza.supercopycat.otto;

import com.squareup.otto.Bus;

/**
 * Holds the app's one Otto bus. Events are posted and delivered on the main thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
