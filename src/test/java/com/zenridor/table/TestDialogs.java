package com.zenridor.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Test helper: answers the NetBeans dialogs with {@link #answer}, closes the Swing message
 * dialogs that the code shows, and keeps the texts of both in {@link #messages}.
 */
public class TestDialogs extends DialogDisplayer {

    public static final List<String> messages = new CopyOnWriteArrayList<>();
    public static Object answer = NotifyDescriptor.CLOSED_OPTION;

    static {
        new Timer(20, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    JOptionPane pane = find((Container) w, JOptionPane.class);
                    messages.add(String.valueOf(pane == null ? null : pane.getMessage()));
                    w.dispose();
                }
            }
        }).start();
    }

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        messages.add(String.valueOf(descriptor.getMessage()));
        return answer;
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException();
    }

    /** The first component of the type below the container, depth first. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The button or label with this text below the container. */
    public static JComponent withText(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    || child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return (JComponent) child;
            }
            JComponent found = child instanceof Container ? withText((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button with this text below the container. */
    public static void click(Container c, String text) throws Exception {
        onEdt(((AbstractButton) withText(c, text))::doClick);
    }

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Runs a user action on the event thread, as the program does: a message dialog shown from
     * another thread can be closed before its modal wait begins, which then never ends.
     */
    public static void onEdt(Action action) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            action.run();
            return;
        }
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Puts the focus in the component, as the user's click does, so no later focus change ends an edit. */
    public static void focus(JComponent c) throws Exception {
        onEdt(c::requestFocus);
        for (int i = 0; i < 300 && !c.isFocusOwner(); i++) {
            Thread.sleep(10);
        }
        if (!c.isFocusOwner()) {
            throw new AssertionError("no focus in " + c);
        }
    }

    /**
     * Opens the file as a user does, and gives the window that shows it once it is the active
     * window in the focused frame, where Apply finds it.
     */
    public static TopComponent open(File file) throws Exception {
        DataObject dob = DataObject.find(FileUtil.toFileObject(FileUtil.normalizeFile(file)));
        dob.getLookup().lookup(OpenCookie.class).open();
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc.getLookup().lookup(DataObject.class) == dob) {
                for (int i = 0; i < 300 && !(SwingUtilities.getWindowAncestor(tc).isFocused()
                        && TopComponent.getRegistry().getActivated() == tc); i++) {
                    Thread.sleep(10);
                }
                return tc;
            }
        }
        throw new AssertionError("no window for " + file);
    }

    /** Runs the events queued so far, such as the title updates. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }
}
