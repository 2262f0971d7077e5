package unnamed;

import java.util.Stack;
import java.util.Vector;

public class Container {

    private final Stack entries = new Stack();
    private SessionHandler listener;

    public Container(SessionHandler l) {
        listener = l;
    }

    public int size() {
        return entries.size();
    }

    public Node2 getEntry(int index) {         // does NOT synchronize
        return (Node2) entries.elementAt(index);
    }

    public Node2 peek() {
        return entries.size() == 0 ? null : (Node2) entries.peek();
    }

    public void popAll(boolean endPage, boolean endRecord) {
        while (size() > 0) {
            popNotify(endPage, endRecord);
        }
    }

    public Node2 peekPreviousOther() {            // the most recent page whose host name differs from the top form's
        synchronized (this) {
            int size = size();
            if (size <= 1) return null;
            String name = peek().getHost().getName();
            // Starts at size - 2 so the top form itself is never compared.
            for (int i = size - 2; i >= 0; i--) {
                Node2 iPage = getEntry(i);
                if (!iPage.getHost().getName().equals(name)) return iPage;
            }
            return null;
        }
    }

    /**
     * Returns 0 when nothing changes (null or already on top), -1 when the stack was unwound to an
     * existing entry, and 1 when f was pushed.
     */
    public int push(Node2 f, boolean closePreviousInPort) {
        if (f == null) return 0;
        synchronized (this) {
            if (peek() == f) return 0;
            int index = indexOf(f);
            // When f is already deeper in the stack, everything above it is popped so f becomes
            // the top, and -1 is returned; f itself is not re-pushed or notified again.
            if (index != -1) {
                int size = size();
                if (index == size - 2) {
                    popNotify(true, true);
                } else if (index <= size - 3) {
                    popNotify(true, false);
                    for (int i = size - 2; i > index + 1; i--) popNotify(false, false);
                    popNotify(false, true);
                }
                return -1;
            }
            // The stack must not be empty here, because Stack.pop throws EmptyStackException
            // rather than returning null.
            if (closePreviousInPort) {
                Node2 oldPage = (Node2) entries.pop();
                if (oldPage != null) listener.onFormRemoved(this, oldPage, true, false);
            }
            entries.push(f);
            f.setDirty(true);
            listener.onFormShown(this, f);
            Log.println("^^^^ form stack size: " + entries.size());
            return 1;
        }
    }

    public boolean removeEntry(Node2 f) {
        synchronized (this) {
            if (peek() == f) return pop() != null;
            for (int i = size() - 2; i >= 0; i--) {
                Node2 iPage = getEntry(i);
                if (iPage == f) {
                    iPage.setDirty(false);
                    listener.onFormRemoved(this, iPage, false, false);
                    entries.removeElementAt(i);
                    return true;
                }
            }
            return false;
        }
    }

    public Node2 pop() {
        return popNotify(true, true);
    }

    public Node2 popNotify(boolean endPage, boolean endRecord) {
        synchronized (this) {
            // An empty stack yields null and sends no notification. Otherwise the page is marked
            // not dirty before the listener is told.
            Node2 top = entries.size() == 0 ? null : (Node2) entries.pop();
            if (top != null) {
                top.setDirty(false);
                listener.onFormRemoved(this, top, endPage, endRecord);
            }
            return top;
        }
    }

    /**
     * popUntil
     * <p>
     * Remove the forms beneath the top form, down to and including the most recent one that has the top form's
     * host name and the given form name.  If no such form is found, don't take any action at all.  If formName
     * is null, remove all the forms except the top one.
     *
     * @param formName name of the last form to remove
     */
    public void popUntil(String formName) {
        synchronized (this) {
            int size = size();
            if (size <= 1) return;          // nothing to do
            int first = -1;
            if (formName != null) {
                String hostName = peek().getHost().getName();
                for (int i = size - 2; i >= 0; i--) {
                    Node2 iPage = (Node2) entries.elementAt(i);
                    if (iPage.getHost().getName().equals(hostName) && iPage.getName().equals(formName)) {
                        first = i;
                        break;
                    }
                }
                if (first == -1) return;
            } else first = 0;

            // Removes from high to low so the lower indices stay valid. For size 5 and a match at
            // index 1, indices 3, 2 and 1 go, and index 0 and the top remain.
            for (int i = size - 2; i >= first; i--) {
                Node2 iPage = (Node2) entries.elementAt(i);
                if (iPage != null) listener.onFormRemoved(this, iPage, false, false);
                entries.removeElementAt(i);
            }
        }
    }

    /**
     * Find the stack index of a given session-form.
     *
     * @param frm session-form to find
     * @return its index in the stack, -1 if not found
     */
    public int indexOf(Node2 frm) {
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Node2 g = (Node2) entries.elementAt(i);
                if (g == frm) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Find whether this stack contains a session-form displaying a given form-object.
     *
     * @param frm form to find
     * @return true if it is on this stack
     */
    public boolean contains(Page frm) {
        return indexOfForm(frm) != -1;
    }

    /**
     * Find the stack index of a session-form for a given form-object.
     *
     * @param frm form to find
     * @return its index in the stack, -1 if not found
     */
    public int indexOfForm(Page frm) {
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Node2 g = (Node2) entries.elementAt(i);
                if (g.getHost() == frm) {
                    return i;
                }
            }
            return -1;
        }
    }

    public ScriptRunner search(String name, int type) { // returns a runner for the script at the innermost form in which it's found
        Vector touched = new Vector(entries.size());  // if an innermost form doesn't have it, continue to look outwards
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Node2 iPage = (Node2) entries.elementAt(i);
                Page iHost = iPage.getHost();
                // Several pages can share one host, so each host is searched at most once.
                // Read-only hosts are skipped, and the topmost match wins.
                if (!iHost.isReadOnly() && touched.indexOf(iHost) == -1) { // don't search a form twice
                    touched.addElement(iHost);
                    Script script = iHost.getScripts().findMatching(name, type);
                    if (script != null) {
                        return new ScriptRunner(iHost.getContext().getEngine(), listener, iHost, iPage, null, null, script, null, null);
                    }
                }
            }
            return null;
        }
    }

    public Page findForm(String app, String name) {
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Node2 src = (Node2) entries.elementAt(i);
                Page frm = src.getHost();
                if (frm.getName().equals(app) && frm.getTitle().equals(name)) return frm;
            }
            return null;
        }
    }

    public void reprocessPages(StyleDefinition s) {
        synchronized (this) {
            for (int i = size() - 1; i >= 0; i--) {
                Node2 iPage = (Node2) entries.elementAt(i);
                Page iHost = iPage.getHost();
                // Only clean hosts using the given style are laid out again. The host is marked dirty
                // even when that throws, so a later call skips it.
                if (!iHost.isDirty()) {
                    if (iHost.getSlot() == s) {
                        try {
                            listener.refreshPage(iHost);
                        } catch (Throwable t) {
                            Log.error("cFormStack.reprocessPages: " + t.toString());
                            t.printStackTrace();
                        }
                        iHost.setDirty(true);
                    }
                }
            }
        }
    }

    public void clearActive() {
        synchronized (this) {
            for (int i = size() - 1; i >= 0; i--) {
                Node2 iPage = (Node2) entries.elementAt(i);
                iPage.getHost().setDirty(false);
            }
        }
    }

    public void visitForms(PageLayouter pl) {
        synchronized (this) {
            for (int i = size() - 1; i >= 0; i--) {
                Node2 iPage = (Node2) entries.elementAt(i);
                Page iHost = iPage.getHost();
                // A failed refresh is logged and the remaining forms are still visited.
                try {
                    pl.refreshPageIfResized(iHost);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

}
