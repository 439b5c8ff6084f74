package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rfm.dynalloyCompiler.ast.Sig.PrimSig;

/**
 * The type of a resolved expression: a union of products of sigs, such as {this/A->this/B,
 * this/C}, or the type of a formula.
 */
public final class Type {

    /** The type of a formula. */
    public static final Type FORMULA = new Type(Collections.<List<PrimSig>>emptySet(), true);

    /** The type of an expression that denotes no relation at all. */
    public static final Type EMPTY = new Type(Collections.<List<PrimSig>>emptySet(), false);

    private final Set<List<PrimSig>> products;
    public final boolean is_bool;

    private Type(Set<List<PrimSig>> products, boolean isBool) {
        this.products = products;
        this.is_bool = isBool;
    }

    /** The type of one product of sigs. */
    public static Type make(List<PrimSig> product) {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>();
        set.add(new ArrayList<PrimSig>(product));
        return new Type(set, false);
    }

    /** The products of this type, each a list of sigs. */
    public Set<List<PrimSig>> products() {
        return Collections.unmodifiableSet(products);
    }

    public Type union(Type that) {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>(products);
        set.addAll(that.products);
        return new Type(set, is_bool && that.is_bool);
    }

    public Type product(Type that) {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>();
        for (List<PrimSig> a : products) for (List<PrimSig> b : that.products) {
            List<PrimSig> p = new ArrayList<PrimSig>(a);
            p.addAll(b);
            set.add(p);
        }
        return new Type(set, false);
    }

    /** The relational join: the last column of this meets the first column of that. */
    public Type join(Type that) {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>();
        for (List<PrimSig> a : products) for (List<PrimSig> b : that.products) {
            if (a.size() + b.size() < 3 || !overlap(a.get(a.size() - 1), b.get(0))) continue;
            List<PrimSig> p = new ArrayList<PrimSig>(a.subList(0, a.size() - 1));
            p.addAll(b.subList(1, b.size()));
            set.add(p);
        }
        return new Type(set, false);
    }

    /** The products of this that meet some product of that of the same arity, column by column. */
    public Type intersect(Type that) {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>();
        for (List<PrimSig> a : products) for (List<PrimSig> b : that.products) {
            if (a.size() != b.size()) continue;
            List<PrimSig> p = new ArrayList<PrimSig>();
            for (int i = 0; i < a.size() && p != null; i++) {
                if (!overlap(a.get(i), b.get(i))) p = null;
                else p.add(a.get(i).isSameOrDescendentOf(b.get(i)) ? a.get(i) : b.get(i));
            }
            if (p != null) set.add(p);
        }
        return new Type(set, false);
    }

    public Type transpose() {
        Set<List<PrimSig>> set = new LinkedHashSet<List<PrimSig>>();
        for (List<PrimSig> a : products) {
            List<PrimSig> p = new ArrayList<PrimSig>(a);
            Collections.reverse(p);
            set.add(p);
        }
        return new Type(set, false);
    }

    private static boolean overlap(PrimSig a, PrimSig b) {
        return a.isSameOrDescendentOf(b) || b.isSameOrDescendentOf(a);
    }

    /** Two types are equal when they hold the same products and both are, or are not, formulas. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Type && is_bool == ((Type) o).is_bool && products.equals(((Type) o).products);
    }

    @Override
    public int hashCode() {
        return products.hashCode();
    }

    @Override
    public String toString() {
        if (is_bool) return "PrimitiveBoolean";
        StringBuilder sb = new StringBuilder("{");
        for (List<PrimSig> p : products) {
            if (sb.length() > 1) sb.append(", ");
            for (int i = 0; i < p.size(); i++) sb.append(i > 0 ? "->" : "").append(p.get(i).label);
        }
        return sb.append("}").toString();
    }
}
