package rfm.dynalloy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** A list that may only grow; iteration sees the elements as they were when it began. */
public final class SafeList<T> implements Iterable<T> {
    private final ArrayList<T> items;

    public SafeList() {
        items = new ArrayList<T>();
    }

    public SafeList(Collection<? extends T> initial) {
        items = new ArrayList<T>(initial);
    }

    public void add(T item) {
        items.add(item);
    }

    public T get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<T>(items).iterator();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
