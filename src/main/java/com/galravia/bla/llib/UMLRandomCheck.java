/*
 * Holds a flag set to a fresh random true or false per instance.
 */
package com.galravia.bla.llib;

import java.util.Random;

public class UMLRandomCheck {
    public boolean passed = new Random().nextBoolean();
}
