// Stand-in for Helpshift's Support (the Helpshift SDK is not available here): the provider handed to Core.init.
package com.helpshift.support;

public final class Support {

    private static final Support INSTANCE = new Support();

    private Support() {
    }

    public static Support getInstance() {
        return INSTANCE;
    }
}
