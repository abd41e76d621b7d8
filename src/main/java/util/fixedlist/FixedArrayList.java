/*
 * Shows an existing array as a fixed-size List without copying it. size and get read the stored
 * array directly, so later writes to the array show through the list, and add or remove, inherited
 * from AbstractList, throw UnsupportedOperationException.
 */
package util.fixedlist;

import java.util.AbstractList;
import java.util.RandomAccess;

public final class FixedArrayList<T> extends AbstractList<T> implements RandomAccess {

    public final T[] items;

    public FixedArrayList(T[] items) {
        this.items = items;
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public T get(int i) {
        return items[i];
    }

    // compares by identity rather than equals()
    @Override
    public boolean contains(Object o) {
        // Because the match is by identity, two equal but distinct strings are not found, while a
        // null element matches null.
        for (T item : items) {
            if (item == o)
                return true;
        }
        return false;
    }
}
