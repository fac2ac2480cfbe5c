/*
 * Listens for mouse presses on the main window's database tab pane and offers reload, new
 * connection and disconnect actions. On each press it builds a new popup whose items are wired to
 * the controller's listeners. The popup is filled only while at least one tab exists and is shown
 * only for middle- or right-button presses that also carry META_MASK. Every other mouse event is
 * ignored.
 */
package elvatia.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * <p>Description: タブを閉じる、追加、再読み込みのダイアログ</p>
 *
 */

public class MainTabMouseListener implements MouseListener {
  private JPopupMenu popup;
  private JMenuItem closeTab;//DB切断
  private JMenuItem openTab;//新規DB接続
  private JMenuItem reload;//リロード

  public void mouseClicked(MouseEvent aEvent) {}
  public void mouseEntered(MouseEvent aEvent) {}

  public void mouseExited(MouseEvent aEvent) {}

  public void mousePressed(MouseEvent aEvent) {
    // Building new items on every press keeps listeners from piling up on reused items.
    popup = new JPopupMenu();
    reload = new JMenuItem("リロード");
    openTab = new JMenuItem("新規DB接続");
    closeTab = new JMenuItem("DB切断");

    //リスナー追加
    reload.addActionListener(MainWindow.getController().reloadTab);
    openTab.addActionListener(MainWindow.getController().setDB);
    closeTab.addActionListener(MainWindow.getController().cutDB);

    JTabbedPane tab = MainWindow.getInstance().getTab_DB();

    if (tab.getTabCount() > 0) {
      popup.add(reload);
      popup.add(openTab);
      popup.add(closeTab);
      // AWT gives BUTTON3_MASK and META_MASK the same bit, so the META test passes on a
      // right-button press; the middle-button branch shows the popup only when that bit is also
      // set.
      if ( (aEvent.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.
          BUTTON2_MASK) {
        if ((aEvent.getModifiers() & InputEvent.META_MASK) != 0) {
          popup.show(tab, aEvent.getX(), aEvent.getY());
        }
      }else if( (aEvent.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.
              BUTTON3_MASK && (aEvent.getModifiers() & InputEvent.META_MASK) != 0){
         popup.show(tab, aEvent.getX(), aEvent.getY());
      }
   }
 }
 public void mouseReleased(MouseEvent aEvent){}
}
