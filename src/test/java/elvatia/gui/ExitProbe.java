package elvatia.gui;

import elvatia.TestSupport;

import java.awt.event.WindowEvent;

/**
 * Run in a child JVM by MainWindowTest: starts the program through main(), then quits it by the
 * 終了 menu item ("menu") or by closing the window ("window"). Exit code 3 means it did not end.
 */
public class ExitProbe {
    public static void main(String[] args) throws Exception {
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                return;
            }
            System.exit(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        MainWindow.main(new String[0]);
        MainWindow window = MainWindow.getInstance();
        if (args[0].equals("menu")) {
            TestSupport.click(TestSupport.menuItem(window, "終了"));
        } else {
            TestSupport.edt(() -> window.getFrame().dispatchEvent(new WindowEvent(window.getFrame(), WindowEvent.WINDOW_CLOSING)));
        }
        Thread.sleep(10000);
        System.exit(3);
    }
}
