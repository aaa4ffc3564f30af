// Stand-in for the Facebook SDK's AppEventsLogger (the real SDK is not used here): keeps the events and purchases it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Test hooks:
 *   events - every logEvent call, in order (Event: name, valueToSum, parameters).
 *   purchases - every logPurchase call, in order (Purchase: amount, currency, parameters).
 *   getUserID() - the id last given to setUserID, or null.
 *   clearEvents() - forgets events, purchases and the user id (part of LoginManager.resetAll()).
 */
public class AppEventsLogger {

    public static final class Event {
        public final String name;
        public final double valueToSum;
        public final Bundle parameters;

        Event(String name, double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    public static final class Purchase {
        public final BigDecimal amount;
        public final Currency currency;
        public final Bundle parameters;

        Purchase(BigDecimal amount, Currency currency, Bundle parameters) {
            this.amount = amount;
            this.currency = currency;
            this.parameters = parameters;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<Purchase>());

    private static volatile String userId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, copy(parameters)));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        purchases.add(new Purchase(purchaseAmount, currency, copy(parameters)));
    }

    public static void setUserID(String userID) {
        userId = userID;
    }

    public static String getUserID() {
        return userId;
    }

    public static void clearEvents() {
        events.clear();
        purchases.clear();
        userId = null;
    }

    private static Bundle copy(Bundle parameters) {
        return parameters == null ? null : new Bundle(parameters);
    }
}
