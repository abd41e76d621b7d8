// Stand-in for the app.ads part of the app maker's UML ad SDK (not public): only the members this app calls.
package app.ads;

/** Holds the current cross-promo item. Nothing is fetched here, so it stays null unless a test sets one. */
public class AdGate {
    private static AdXItem item;

    public static AdXItem getInstance() {
        return item;
    }

    public static void setInstance(AdXItem adXItem) {
        item = adXItem;
    }
}
