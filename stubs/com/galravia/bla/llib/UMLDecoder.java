// Stand-in for the app maker's UML ad SDK (com.galravia.bla.llib; not public): only the members this app calls. No network, no ads.
package com.galravia.bla.llib;

/** The hidden strings stay hidden: this build has no decoder, so every call throws. */
public class UMLDecoder {
    public static String decMsg(String msg) {
        throw new UnsupportedOperationException("UMLDecoder is not part of this build");
    }
}
