// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

/** A counter the SDK's noise code adds to; nothing reads it. */
public class UMLRule {
    private static long count;

    public static void increase(int amount) {
        count += amount;
    }
}
