// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

/** A noise predicate: true for even values. */
public class UMLClassWithSense {
    public boolean processSense(int value) {
        return value % 2 == 0;
    }
}
