/*
 * Records every name handed in or made in one set, locked per instance, so make can derive a name
 * not yet recorded.
 */
package rfm.dynalloy;

import java.util.HashSet;
import java.util.Set;

public final class UniqueNameGenerator {
    private final Set<String> names = new HashSet<>();

    public synchronized String seen(final String name) {
        names.add(name);
        return name;
    }

    public synchronized boolean hasSeen(final String name) {
        return names.contains(name);
    }

    public synchronized void clear() {
        names.clear();
    }

    public synchronized String make(String name) {
        // With x and x' recorded, make("x") returns and records x''.
        while (!names.add(name))
            name += "'";
        return name;
    }
}
