package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import rfm.dynalloy.ConstList;
import rfm.dynalloy.Err;
import rfm.dynalloy.Pos;
import rfm.dynalloy.SafeList;
import rfm.dynalloy.Util;

/** A signature: a set of atoms, with its fields and facts. */
public abstract class Sig extends ExprHasName {

    public static final PrimSig UNIV = new PrimSig("univ", null);
    public static final PrimSig SIGINT = new PrimSig("Int", UNIV);
    public static final PrimSig SEQIDX = new PrimSig("seq/Int", SIGINT);
    public static final PrimSig STRING = new PrimSig("String", UNIV);
    public static final PrimSig NONE = new PrimSig("none", null);

    /** Each attribute is the position of its keyword, or null when absent. */
    public final Pos isAbstract, isPrivate, isOne, isLone, isSome;

    private final List<Decl> fieldDecls = new ArrayList<Decl>();
    private final SafeList<Field> fields = new SafeList<Field>();
    private final List<Expr> facts = new ArrayList<Expr>();

    Sig(Pos pos, String label, Pos isAbstract, Pos isPrivate, Pos isOne, Pos isLone, Pos isSome) {
        super(pos, label, null);
        this.isAbstract = isAbstract;
        this.isPrivate = isPrivate;
        this.isOne = isOne;
        this.isLone = isLone;
        this.isSome = isSome;
    }

    public ConstList<Decl> getFieldDecls() {
        return ConstList.make(fieldDecls);
    }

    public SafeList<Field> getFields() {
        return fields;
    }

    /** The facts of this sig, where "this" stands for each of its atoms. */
    public SafeList<Expr> getFacts() {
        return new SafeList<Expr>(facts);
    }

    public void addFact(Expr fact) {
        facts.add(fact);
    }

    /** Adds one field for each name, all with the given bound; returns them. */
    public List<Field> addFields(Pos isPrivate, Pos disjoint, Pos disjoint2, List<? extends ExprHasName> names, Expr bound) {
        List<Field> ans = new ArrayList<Field>();
        for (ExprHasName n : names) ans.add(new Field(n.pos, this, n.label));
        Decl d = new Decl(isPrivate, disjoint, disjoint2, ans, bound);
        for (Field f : ans) {
            f.decl = d;
            fields.add(f);
        }
        fieldDecls.add(d);
        return ans;
    }

    /** Replaces the bound of the fields of declaration i, once it is resolved. */
    public void setFieldBound(int i, Expr bound) {
        Decl old = fieldDecls.get(i);
        Decl d = new Decl(old.isPrivate, old.disjoint, old.disjoint2, old.names, bound);
        for (ExprHasName f : old.names) ((Field) f).decl = d;
        fieldDecls.set(i, d);
    }

    /** Replaces the facts by their resolved forms. */
    public void setFacts(List<Expr> resolved) {
        facts.clear();
        facts.addAll(resolved);
    }

    @Override
    public <T> T accept(VisitReturn<T> visitor) throws Err {
        return visitor.visit(this);
    }

    @Override
    public String getHTML() {
        return "<b>sig</b> " + label;
    }

    @Override
    public List<? extends Browsable> getSubnodes() {
        List<Browsable> ans = new ArrayList<Browsable>();
        for (Field f : fields) ans.add(f);
        for (Expr e : facts) ans.add(make(e.span(), e.span(), "<b>fact</b>", e));
        return ans;
    }

    /** A sig that is not a subset: top level, or extending one parent. */
    public static final class PrimSig extends Sig {

        /** The name after "extends", or null. */
        public final ExprVar parentRef;

        /** The parent, univ for a top level sig; set when the parent is resolved. */
        public PrimSig parent;

        private PrimSig(String label, PrimSig parent) {
            super(Pos.UNKNOWN, label, null, null, null, null, null);
            this.parentRef = null;
            this.parent = parent;
            this.type = Type.make(Util.asList(this));
        }

        public PrimSig(Pos pos, String label, ExprVar parentRef, Pos isAbstract, Pos isPrivate, Pos isOne, Pos isLone, Pos isSome) {
            super(pos, label, isAbstract, isPrivate, isOne, isLone, isSome);
            this.parentRef = parentRef;
            this.parent = UNIV;
            this.type = Type.make(Util.asList(this));
        }

        /** True when this is that sig or one of its descendants; everything descends from univ. */
        public boolean isSameOrDescendentOf(PrimSig that) {
            if (that == UNIV || this == NONE) return true;
            for (PrimSig s = this; s != null; s = s.parent) if (s == that) return true;
            return false;
        }
    }

    /** A sig declared "in" (or "=") one or more parents. */
    public static final class SubsetSig extends Sig {

        /** The names after "in" or "=". */
        public final ConstList<ExprVar> parentRefs;

        /** Non-null for "sig A = B + C". */
        public final Pos exact;

        /** The parents; set when they are resolved. */
        public final List<Sig> parents = new ArrayList<Sig>();

        public SubsetSig(Pos pos, String label, List<ExprVar> parentRefs, Pos exact, Pos isPrivate, Pos isOne, Pos isLone, Pos isSome) {
            super(pos, label, null, isPrivate, isOne, isLone, isSome);
            this.parentRefs = ConstList.make(parentRefs);
            this.exact = exact;
        }
    }

    /** A field of a sig. */
    public static final class Field extends ExprHasName {

        /** The sig that declares it. */
        public final Sig sig;

        /** Its declaration, with the bound. */
        public Decl decl;

        private Field(Pos pos, Sig sig, String label) {
            super(pos, label, null);
            this.sig = sig;
        }

        @Override
        public <T> T accept(VisitReturn<T> visitor) throws Err {
            return visitor.visit(this);
        }

        @Override
        public String getHTML() {
            return "<b>field</b> " + label + (type == null ? "" : " <i>" + type + "</i>");
        }

        @Override
        public String toString() {
            return "field (" + sig.label + " <: " + label + ")";
        }
    }
}
