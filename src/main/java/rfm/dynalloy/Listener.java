package rfm.dynalloy;

/** The window that owns a tree view of a module. */
public interface Listener {}
