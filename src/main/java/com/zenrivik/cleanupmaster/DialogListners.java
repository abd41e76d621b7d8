/*
 * Single-method callback; an implementer reacts when clickOK is invoked.
 */
package com.zenrivik.cleanupmaster;

public interface DialogListners {
    public void clickOK();
}
