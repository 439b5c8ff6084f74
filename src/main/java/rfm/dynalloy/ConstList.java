/*
 * Serves a private copy of a collection as a read-only list: AbstractList derives iteration,
 * equals and hashCode from get and size, and its add, set and remove, not overridden here, throw
 * UnsupportedOperationException.
 */
package rfm.dynalloy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An immutable list. */
public final class ConstList<T> extends AbstractList<T> {
    private final List<T> items;

    private ConstList(List<T> items) {
        this.items = items;
    }

    /** A copy of the given collection; null gives the empty list. */
    public static <T> ConstList<T> make(Collection<? extends T> items) {
        if (items instanceof ConstList) {
            @SuppressWarnings("unchecked")
            ConstList<T> same = (ConstList<T>) items;
            return same;
        }
        // Elements are copied into a new ArrayList, so later changes to the source collection do
        // not show in this list.
        return new ConstList<T>(items == null ? new ArrayList<T>(0) : new ArrayList<T>(items));
    }

    @Override
    public T get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }
}
