package rfm.dynalloy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A persistent list: make(..) returns a new list and leaves this one as it was. */
public final class JoinableList<E> implements Iterable<E> {
    private final JoinableList<E> pre;
    private final E item;
    private final int count;

    public JoinableList() {
        this(null, null, 0);
    }

    public JoinableList(E item) {
        this(new JoinableList<E>(), item, 1);
    }

    private JoinableList(JoinableList<E> pre, E item, int count) {
        this.pre = pre;
        this.item = item;
        this.count = count;
    }

    /** This list with one more element at the end. */
    public JoinableList<E> make(E x) {
        return new JoinableList<E>(this, x, count + 1);
    }

    /** This list followed by the elements of that. */
    public JoinableList<E> make(JoinableList<? extends E> that) {
        JoinableList<E> ans = this;
        if (that != null) for (E x : that) ans = ans.make(x);
        return ans;
    }

    public int size() {
        return count;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public Iterator<E> iterator() {
        List<E> items = new ArrayList<E>(count);
        for (JoinableList<E> l = this; l.count > 0; l = l.pre) items.add(0, l.item);
        return items.iterator();
    }
}
