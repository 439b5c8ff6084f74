package rfm.dynalloy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small helpers. */
public final class Util {
    private Util() {}

    /** A modifiable list holding the given elements. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }
}
