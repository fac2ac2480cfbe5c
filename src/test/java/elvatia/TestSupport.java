package elvatia;

import elvatia.gui.MainPanel;
import elvatia.gui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared test helpers: the program started as MainWindow starts it, the messages of the option
 * dialogs it shows (answered with OK/Yes as they appear), and the Oracle stand-in's databases.
 */
public final class TestSupport {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /** When each option dialog was first seen showing. */
    private static final java.util.Map<JOptionPane, Long> seen = Collections.synchronizedMap(new WeakHashMap<JOptionPane, Long>());
    private static Thread watcher;
    /** What the watcher answers; null closes the dialog as its close button does. */
    public static volatile Integer answer = Integer.valueOf(JOptionPane.YES_OPTION);

    static {
        // Each run starts with no stand-in databases.
        if (System.getProperty("oracle.stub.dir") != null) {
            delete(new File(System.getProperty("oracle.stub.dir")));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private TestSupport() {
    }

    /** A new main window, as main() builds it, with a dialog watcher running. */
    public static MainWindow start() throws Exception {
        new File(System.getProperty("user.home")).mkdirs();
        watch();
        final MainWindow[] window = new MainWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new MainWindow();
            window[0].getFrame().setVisible(true);
        });
        return window[0];
    }

    private static synchronized void watch() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = find((Container) w, JOptionPane.class);
                        if (pane != null) {
                            if (!seen.containsKey(pane)) {
                                seen.put(pane, Long.valueOf(System.currentTimeMillis()));
                                messages.add(String.valueOf(pane.getMessage()));
                            } else if (System.currentTimeMillis() - seen.get(pane).longValue() > 150) {
                                // Answered once its modal loop has surely begun: a dialog hidden
                                // before that never returns from show().
                                SwingUtilities.invokeLater(() -> {
                                    pane.setValue(answer);
                                    w.setVisible(false);
                                });
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    /** The last message shown, or null; the list is cleared. */
    public static String lastMessage() {
        synchronized (messages) {
            String last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            messages.clear();
            return last;
        }
    }

    /** Waits for the next message, up to 20 s; the list is cleared. */
    public static String awaitMessage() throws InterruptedException {
        for (int i = 0; i < 400 && messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return lastMessage();
    }

    /** Waits, up to 20 s, for a window of this type to show, and returns the newest. */
    public static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            T found = null;
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found = type.cast(w);
                }
            }
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window " + type.getName());
    }

    /** Runs on the event thread and waits; modal dialogs opened meanwhile are answered. */
    public static void edt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    public static void click(AbstractButton button) throws Exception {
        edt(button::doClick);
    }

    /** A field of the object (or of the class, for a static field), private or not. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /** The button or menu item with this text under root. */
    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The menu item with this label on the main window's menu bar. */
    public static javax.swing.JMenuItem menuItem(MainWindow window, String label) {
        javax.swing.JMenuBar bar = window.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
                javax.swing.JMenuItem item = bar.getMenu(i).getItem(j);
                if (item != null && label.equals(item.getText())) {
                    return item;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Presses the right button on c as Java 17 reports it (button 3, no meta key in the extended
     * modifiers) and returns the items of the popup menu it opens, which is hidden again.
     */
    public static List<String> rightPress(Component c) throws Exception {
        List<String> items = new ArrayList<String>();
        edt(() -> {
            c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON3));
            for (Window w : Window.getWindows()) {
                for (javax.swing.JPopupMenu popup : findAll(w, javax.swing.JPopupMenu.class)) {
                    if (popup.isShowing()) {
                        for (AbstractButton item : findAll(popup, AbstractButton.class)) {
                            items.add(item.getText());
                        }
                        popup.setVisible(false);
                    }
                }
            }
        });
        return items;
    }

    /** Runs Oracle statements on the stand-in's database SID as user/password. */
    public static void sql(String sid, String user, String password, String... statements) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, user, password);
             Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
            conn.commit();
        }
    }

    /** The connection tab's panel now selected in the main window. */
    public static MainPanel selectedConnection(MainWindow window) {
        return (MainPanel) window.getTab_DB().getSelectedComponent();
    }
}
