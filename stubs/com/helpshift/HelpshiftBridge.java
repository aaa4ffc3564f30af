// Stand-in for Helpshift's HelpshiftBridge (the Helpshift SDK is not available here): records that the FAQ screen was asked for.
// Hooks:
//   public static int faqsShownCount()  calls of showFAQs
package com.helpshift;

public final class HelpshiftBridge {

    private static int faqsShown;

    private HelpshiftBridge() {
    }

    public static synchronized void showFAQs() {
        faqsShown++;
    }

    public static synchronized int faqsShownCount() {
        return faqsShown;
    }
}
