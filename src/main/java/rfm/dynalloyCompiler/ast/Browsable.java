package rfm.dynalloyCompiler.ast;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import rfm.dynalloy.Pos;

/** A node that can be shown in a tree: it has a position, an HTML label and children. */
public abstract class Browsable {

    /** The position where this node starts. */
    public abstract Pos pos();

    /** The whole text this node covers. */
    public Pos span() {
        return pos();
    }

    /** The label shown for this node. */
    public abstract String getHTML();

    /** The children shown under this node. */
    public abstract List<? extends Browsable> getSubnodes();

    /** A node labelled html whose children are the given node, or the elements of the given list. */
    public static final Browsable make(final Pos pos, final Pos span, final String html, Object content) {
        final List<Browsable> subnodes = new ArrayList<Browsable>();
        if (content instanceof Browsable) subnodes.add((Browsable) content);
        if (content instanceof List) for (Object x : (List<?>) content) if (x instanceof Browsable) subnodes.add((Browsable) x);
        return new Browsable() {
            @Override public Pos pos() { return pos; }
            @Override public Pos span() { return span; }
            @Override public String getHTML() { return html; }
            @Override public List<? extends Browsable> getSubnodes() { return subnodes; }
        };
    }

    /** A window with a tree of the given nodes under one root labelled title. */
    public static JFrame showAsTree(String title, List<? extends Browsable> nodes) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("<html>" + title + "</html>");
        for (Browsable b : nodes) root.add(b.toTreeNode());
        JFrame frame = new JFrame(title.replaceAll("<[^>]*>", ""));
        frame.add(new JScrollPane(new JTree(root)));
        frame.setSize(500, 600);
        frame.setVisible(true);
        return frame;
    }

    private DefaultMutableTreeNode toTreeNode() {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("<html>" + getHTML() + "</html>");
        for (Browsable b : getSubnodes()) if (b != null) node.add(b.toTreeNode());
        return node;
    }
}
