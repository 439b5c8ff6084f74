/*
 * Holds two values, either possibly null; equals and hashCode both go by the two parts, so equal
 * pairs act as the same map key.
 */
package rfm.dynalloy;

import java.util.Objects;

/** An immutable pair, equal to another pair with equal parts. */
public final class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Pair)) return false;
        // Type arguments are erased, so only the values of the parts decide equality.
        Pair<?, ?> that = (Pair<?, ?>) other;
        return Objects.equals(a, that.a) && Objects.equals(b, that.b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
