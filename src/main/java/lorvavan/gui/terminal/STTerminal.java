/*
 * Provides a Swing text console for typing SQL and engine commands and showing their results,
 * colored by kind. Everything before startPosition is output, and the key, mouse, paste and drop
 * handlers keep edits and the caret in the input line after it. On Enter the input is joined to
 * sqlBuffer, expanded from history and stripped of a trailing > or >> file redirection. It is then
 * sent to the engine as a command, or as SQL once it ends with the terminator; otherwise a
 * continuation prompt appears. The engine reports back through start, column, row, result and end
 * on the event thread via EventThreadListener, writing to the pane and to any output filter, and
 * end restores an editable prompt.
 */
package lorvavan.gui.terminal;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jp.ne.zallenor.unofficial.data.EMBinaryData;
import jp.ne.zallenor.unofficial.data.EMDBRecord;
import jp.ne.zallenor.unofficial.data.EMNullData;
import jp.ne.zallenor.unofficial.data.EMStringData;
import jp.ne.zallenor.unofficial.data.EMTextData;
import jp.ne.zallenor.unofficial.db.EMSQLInterface;
import jp.ne.zallenor.unofficial.db.event.EMSQLExecuteEvent;
import jp.ne.zallenor.unofficial.db.event.EMSQLExecuteListener;
import jp.ne.zallenor.unofficial.db.event.EMSQLResultEvent;
import jp.ne.zallenor.unofficial.util.EMMatch;

import lorvavan.data.STAPConfig;
import lorvavan.gui.terminal.event.STTerminalSelectedEvent;
import lorvavan.gui.terminal.event.STTerminalSelectedEventListener;
import lorvavan.gui.terminal.event.STTerminalStatusEvent;
import lorvavan.gui.terminal.event.STTerminalStatusEventListener;
import lorvavan.gui.terminal.filter.STCSVFilter;
import lorvavan.gui.terminal.filter.STHTMLFilter;
import lorvavan.gui.terminal.filter.STTerminalFilterInterface;
import lorvavan.gui.terminal.filter.STTextFilter;

/**
 * Serves as its own key, drop and engine listener; the two terminal event roles also default to
 * this instance until the setters replace them.
 */
public class STTerminal extends JTextPane implements DropTargetListener, KeyListener, STTerminalSelectedEventListener, STTerminalStatusEventListener, EMSQLExecuteListener {
  /**
   * Receives the event fired when a press gives an unfocused terminal the focus.
   */
  private STTerminalSelectedEventListener selectedListener;

  /**
   * Receives connect, disconnect, popup, search, completion and execution start and end notices.
   */
  private STTerminalStatusEventListener statusListener;

  /**
   * Cursor type id that mouseEntered applies; start switches it to the wait cursor and end back to
   * the text cursor, so the pointer matches the run state.
   */
  private int cursor;

  /**
   * Base text of each prompt; open sets it from its argument and a database change sets it to the
   * engine's database name.
   */
  private String prompt;

  /**
   * Number shown in the next prompt; it returns to 1 when a statement finishes, is cancelled or
   * cleared, and grows by one for each continuation line.
   */
  private int promptCounter;

  /**
   * Collects the lines of one statement across continuation prompts, with a line break between
   * them, until it is run or discarded.
   */
  private StringBuffer sqlBuffer;

  /**
   * Document offset where the current input begins, just after the last prompt; text before it is
   * output, and the handlers below keep editing away from it.
   */
  private int startPosition;

  /**
   * Offset where the mouse button went down, which drags select from; -1 after release.
   */
  private int dragStartPoint;

  /**
   * Each of the five shared attribute sets carries key "A" with a letter, so updateDocument can
   * find text written with it and re-apply new colors.
   */
  private SimpleAttributeSet columnAttribute;

  private SimpleAttributeSet rowAttribute;

  private SimpleAttributeSet errorAttribute;

  /**
   * Marks null cells; updateDocument rewrites their text as well as their color when the config
   * changes.
   */
  private SimpleAttributeSet nullAttribute;

  private SimpleAttributeSet otherAttribute;

  private FontMetrics fontInfo;

  /**
   * Past commands, capped at the configured history limit; Enter adds each run command, and the
   * arrow keys and ! expansion read it.
   */
  private STHistory history;

  /**
   * Null until open succeeds; the table and column lookups return null while it is null.
   */
  private EMSQLInterface sqlEngine;

  /**
   * Wall-clock milliseconds when the last run started, used for the elapsed time printed by
   * result.
   */
  private long time;

  /**
   * Set when the engine switches database, so that end clears the screen after the run.
   */
  private boolean clearFlag;

  /**
   * False after "display off"; append then drops all text except null-attribute text such as
   * prompts and line breaks, and the error and other colored messages.
   */
  private boolean outputFlag;

  /**
   * Writer for a redirected command's output; created on Enter, fed by column, row and result,
   * then closed and dropped in end or after a write failure.
   */
  private STTerminalFilterInterface filter;

  private Object[] page;

  public STTerminal() {

    // Mouse, motion and focus events are enabled so the overridden process methods below receive
    // them even with no listeners added.
    addKeyListener(this);
    enableEvents(AWTEvent.FOCUS_EVENT_MASK |
        AWTEvent.MOUSE_EVENT_MASK |
        AWTEvent.MOUSE_MOTION_EVENT_MASK);
    // With both listeners defaulting to this terminal, the fire calls never meet a null listener
    // before the owner sets its own.
    setSTTerminalSelectedEventListener(this);
    setSTTerminalStatusEventListener(this);
    this.getDocument().removeUndoableEditListener(null);

    // SimpleAttributeSetの初期化
    columnAttribute = new SimpleAttributeSet();
    rowAttribute = new SimpleAttributeSet();
    errorAttribute = new SimpleAttributeSet();
    nullAttribute = new SimpleAttributeSet();
    otherAttribute = new SimpleAttributeSet();
    // Tag letters: C column header, R row, E error, N null, O other; append(Component) adds B for
    // embedded buttons.
    columnAttribute.addAttribute("A", new Character('C'));
    rowAttribute.addAttribute("A", new Character('R'));
    errorAttribute.addAttribute("A", new Character('E'));
    nullAttribute.addAttribute("A", new Character('N'));
    otherAttribute.addAttribute("A", new Character('O'));

    // 変数の初期化
    cursor = Cursor.TEXT_CURSOR;
    startPosition = 0;
    dragStartPoint = -1;
    promptCounter = 1;
    prompt = "LorvaVan2nd";
    sqlBuffer = new StringBuffer();
    history = new STHistory(STAPConfig.CONFIG.getHistoryLimit());
    sqlEngine = null;
    time = 0;
    clearFlag = false;
    outputFlag = true;
    filter = null;

    // Accepts copy or move drops, which drop below turns into quoted file paths.
    setDropTarget(new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true));

    // Colors and font are set before clear writes the first prompt and records where input starts.
    syncAPConfig();
    clear();
  }

  public void setSTTerminalSelectedEventListener(STTerminalSelectedEventListener aListener) {
    selectedListener = aListener;
  }

  public void setSTTerminalStatusEventListener(STTerminalStatusEventListener aListener) {
    statusListener = aListener;
  }

  /**
   * Post-increments the counter, so with prompt "LorvaVan2nd" and counter 1 this yields
   * "LorvaVan2nd(1)>" and leaves the counter at 2; every call therefore advances the number.
   */
  private String getPrompt() {
    return prompt + "(" + promptCounter++ + ")>";
  }

  /**
   * Builds the engine by reflection and connects it before disconnecting any old one, so a failure
   * in loading or connecting throws out of open and leaves the current engine and screen as they
   * were. Reports are wrapped in EventThreadListener so they reach this pane on the event thread.
   */
  public void open(Connection aConnection, String aPrompt) throws Exception {
    EMSQLInterface newEngine = (EMSQLInterface) Class.forName("jp.ne.zallenor.unofficial.db.driver.EMOracleDriver").newInstance();
    newEngine.connect(aConnection);
    newEngine.setCacheDir(new File(STAPConfig.CONFIG.getCacheDir()));
    if (sqlEngine != null && sqlEngine.isConnect()) {
      sqlEngine.disconnect();
    }
    sqlEngine = newEngine;
    sqlEngine.setSQLExecuteListener(new EventThreadListener(this));
    prompt = aPrompt;
    promptCounter = 1;
    clear();
    statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.TERMINAL_CONNECT, null));
  }

  /**
   * Fires TERMINAL_DISCONNECT even when no engine was connected.
   */
  public void close() throws SQLException {
    if (sqlEngine != null && sqlEngine.isConnect()) {
      sqlEngine.disconnect();
    }
    statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.TERMINAL_DISCONNECT, null));
  }

  /**
   * Disconnects like close but fires no status event.
   */
  public void quickClose() throws SQLException {
    if (sqlEngine != null && sqlEngine.isConnect()) {
      sqlEngine.disconnect();
    }
  }

  public boolean isConnect() {
    boolean state = false;
    if (sqlEngine != null) {
      state = sqlEngine.isConnect();
    }
    return state;
  }

  /**
   * Each of these three lookups returns null while no engine is open; otherwise it returns what
   * the engine gives for the key.
   */
  public Object[] getAllTables(String aKey) {
    Object[] tables = null;
    if (sqlEngine != null) {
      tables = sqlEngine.getAllTables(aKey);
    }
    return tables;
  }

  public Object[] getTables(String aKey) {
    Object[] tables = null;
    if (sqlEngine != null) {
      tables = sqlEngine.getTables(aKey);
    }
    return tables;
  }

  public Object[] getColumns(String aKey) {
    Object[] columns = null;
    if (sqlEngine != null) {
      columns = sqlEngine.getColumns(aKey);
    }
    return columns;
  }

  /**
   * Inserts at the end of the document. With output off, text carrying an attribute set is dropped
   * unless that set equals the error or other set. A bad location is ignored.
   */
  public void append(String aString, AttributeSet aAttribute) {
    if (!outputFlag && aAttribute != null) {
      if (!aAttribute.equals(errorAttribute) && !aAttribute.equals(otherAttribute)) {
        return;
      }
    }
    if (aString != null) {
      StyledDocument document = this.getStyledDocument();
      try {
        document.insertString(document.getLength(), aString, aAttribute);
      } catch (BadLocationException aException) {
      }
    }
  }

  /**
   * Embeds a component as a single space carrying it and the tag B; as it is neither the error nor
   * the other set, it is dropped while output is off.
   */
  public void append(java.awt.Component aComponent) {
    SimpleAttributeSet binaryAttribute = new SimpleAttributeSet();
    StyleConstants.setComponent(binaryAttribute, aComponent);
    binaryAttribute.addAttribute("A", new Character('B'));
    append(" ", binaryAttribute);
  }

  /**
   * Inserts at the given offset; a bad location is ignored, as in append.
   */
  public void insert(String aString, int aPoint, AttributeSet aAttribute) {
    if (aString != null) {
      StyledDocument document = this.getStyledDocument();
      try {
        document.insertString(aPoint, aString, aAttribute);
      } catch (BadLocationException aException) {
      }
    }
  }

  /**
   * Removes start..end and inserts str in its place; for example start 10 and end 14 remove four
   * characters. Unlike append, a bad range is rethrown as IllegalArgumentException.
   */
  public void replaceRange(String str, javax.swing.text.AttributeSet aAttribute, int start, int end) {
    if (end < start) {
      throw new IllegalArgumentException("end before start");
    }
    StyledDocument doc = this.getStyledDocument();
    if (doc != null) {
      try {
        doc.remove(start, end - start);
        doc.insertString(start, str, aAttribute);
      } catch (BadLocationException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
  }

  /**
   * Returns null instead of throwing when the range lies outside the document.
   */
  public String getText(int aStart, int aLength) {
    String text = null;
    try {
      text = getDocument().getText(aStart, aLength);
    } catch (BadLocationException aException) {
    }
    return text;
  }

  /**
   * Empties the pane and the pending statement, writes prompt number 1, and moves the input start
   * and caret after it.
   */
  public void clear() {
    setText("");
    promptCounter = 1;
    sqlBuffer.delete(0, sqlBuffer.length());
    append(getPrompt(), null);
    startPosition = getDocument().getLength();
    setCaretPosition(startPosition);
    requestFocus();
  }

  /**
   * Walks the element tree depth first and, for each leaf tagged under A, re-applies the matching
   * shared set, whose colors syncAPConfig has just updated. Setting with replace false merges the
   * set into the leaf's attributes, so the tag stays and a later walk finds the leaf again.
   */
  private void updateDocument(Element aRootElement) {
    if (!aRootElement.isLeaf()) {
      for (int i = 0; i < aRootElement.getElementCount(); i++) {
        updateDocument(aRootElement.getElement(i));
      }
      return;
    }

    // Leaf element
    // Get its attributes
    Element element = aRootElement;
    AttributeSet attribute = aRootElement.getAttributes();
    SimpleAttributeSet newAttribute = null;
    Character flag = (Character) attribute.getAttribute("A");
    if (flag != null) {
      switch (flag.charValue()) {
        // Copies the leaf's attributes, recolors the embedded button to the row color and writes
        // the copy back.
        case 'B':
          newAttribute = new SimpleAttributeSet(attribute);
          STBinaryButton button = (STBinaryButton) StyleConstants.getComponent(newAttribute);
          button.setColor(STAPConfig.CONFIG.getRowColor());
          ((StyledDocument) getDocument()).setCharacterAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), newAttribute, false);
          break;
        case 'C':
          newAttribute = columnAttribute;
          ((StyledDocument) getDocument()).setCharacterAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), newAttribute, false);
          break;
        case 'E':
          newAttribute = errorAttribute;
          ((StyledDocument) getDocument()).setCharacterAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), newAttribute, false);
          break;
        // Null cells get their text replaced with the current null string, so a changed null
        // string also shows in output already on screen.
        case 'N':
          newAttribute = nullAttribute;
          this.replaceRange(STAPConfig.CONFIG.getNullString(), newAttribute, element.getStartOffset(), element.getEndOffset());
          break;
        case 'O':
          newAttribute = otherAttribute;
          ((StyledDocument) getDocument()).setCharacterAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), newAttribute, false);
          break;
        case 'R':
          newAttribute = rowAttribute;
          ((StyledDocument) getDocument()).setCharacterAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset(), newAttribute, false);
          break;
      }
    }
  }

  /**
   * Pushes the configured colors and font onto the pane and into the shared sets; null cells take
   * the error color, and column headers are also underlined. Text already on screen keeps its old
   * colors until updateDocument re-applies the sets.
   */
  private void syncAPConfig() {
    this.setBackground(STAPConfig.CONFIG.getBGColor());
    this.setSelectionColor(STAPConfig.CONFIG.getSBGColor());
    this.setForeground(STAPConfig.CONFIG.getFGColor());
    this.setSelectedTextColor(STAPConfig.CONFIG.getSFGColor());
    this.setCaretColor(STAPConfig.CONFIG.getCaretColor());
    this.setFont(STAPConfig.CONFIG.getFont());
    fontInfo = this.getFontMetrics(getFont());

    StyleConstants.setForeground(columnAttribute, STAPConfig.CONFIG.getColumnColor());
    StyleConstants.setUnderline(columnAttribute, true);
    StyleConstants.setForeground(rowAttribute, STAPConfig.CONFIG.getRowColor());
    StyleConstants.setForeground(errorAttribute, STAPConfig.CONFIG.getErrorColor());
    StyleConstants.setForeground(nullAttribute, STAPConfig.CONFIG.getErrorColor());
    StyleConstants.setForeground(otherAttribute, STAPConfig.CONFIG.getOtherColor());
  }

  /**
   * When the selection begins in the output, the caret first jumps to the end, so pasted text
   * lands in the input line.
   */
  public void paste() {
    if (this.getSelectionStart() >= startPosition) {
      super.paste();
    } else {
      this.setCaretPosition(this.getDocument().getLength());
      super.paste();
    }
    this.getCaret().setVisible(true);
  }

  /**
   * Replaces the word being typed, from the input start up to the caret, with the chosen
   * completion, and keeps text after the caret. The regex takes the trailing run of characters
   * that are neither whitespace nor comma, or the empty end when the input ends in one. For
   * example "select * from em" with "EMP" becomes "select * from EMP", and "select a," becomes
   * "select a,EMP". quoteReplacement keeps any $ or backslash in the completion literal.
   */
  public void complement(String aNew) {
    String oldString = this.getText(startPosition, this.getCaretPosition() - startPosition);
    String newString = null;
    if (oldString.length() <= 0) {
      newString = aNew;
    } else {
      newString = oldString.replaceFirst("([^\\s,]+$)|($)", Matcher.quoteReplacement(aNew));
    }
    this.replaceRange(newString, null, startPosition, this.getCaretPosition());
  }

  /**
   * Selects the whole document, prompts and output included, and hides the caret.
   */
  public void selectAll() {
    this.setCaretPosition(0);
    this.moveCaretPosition(this.getDocument().getLength());
    this.getCaret().setVisible(false);
  }

  /**
   * Searches forward from the end of the selection and selects the first match at its document
   * offsets; with no match the caret goes to 0, so the next search restarts from the top. For
   * example in "abcabc" with 0..3 selected, "abc" matches the tail at 0 and 3..6 is selected.
   * Unless aRegexCase is set, the text goes through EMMatch.escape first; aIgnoreCase adds the
   * (?i) flag.
   */
  public void search(String aText, boolean aIgnoreCase, boolean aRegexCase) {
    this.getCaret().setSelectionVisible(true);
    this.getCaret().setVisible(false);
    String word = !aRegexCase ? EMMatch.escape(aText) : aText;
    word = aIgnoreCase ? "(?i)" + word : word;

    String target = "";
    int targetStart = this.getSelectionEnd();
    try {
      target = this.getDocument().getText(targetStart, this.getDocument().getLength() - targetStart);
    } catch (Exception aException) {
    }

    Matcher engine = Pattern.compile(word).matcher(target);
    if (engine.find()) {
      int point = engine.start();
      this.setCaretPosition(targetStart + point);
      this.moveCaretPosition(this.getCaretPosition() + engine.end() - point);
    } else {
      this.setCaretPosition(0);
    }

  }

  /**
   * Searches backward from the selection start; with no match the caret moves to one before the
   * document end, so the next backward search covers nearly all of it.
   */
  public void rsearch(String aText, boolean aIgnoreCase, boolean aRegexCase) {
    this.getCaret().setSelectionVisible(true);
    this.getCaret().setVisible(false);
    // The last match that ends before the selection start is selected. For example, with "abcab"
    // and the selection starting at 5, "ab" is found at 0..2 and at 3..5, and 3..5 is selected.
    String word = !aRegexCase ? EMMatch.escape(aText) : aText;
    word = aIgnoreCase ? "(?i)" + word : word;

    String target = "";
    int targetStart = this.getSelectionStart();
    try {
      target = this.getDocument().getText(0, targetStart);
    } catch (Exception aException) {
    }

    Matcher engine = Pattern.compile(word).matcher(target);
    int point = -1;
    int end = -1;
    // Each pass resumes one past the previous match start, so overlapping matches are seen too.
    // Keeping point below the target length keeps find's start index no greater than the length.
    while (point < target.length() && engine.find(point + 1)) {
      point = engine.start();
      end = engine.end();
    }
    if (end >= 0) {
      this.setCaretPosition(point);
      this.moveCaretPosition(end);
    } else {
      this.setCaretPosition(this.getDocument().getLength() - 1);
    }
  }

  /**
   * Default handlers for both event kinds, in place until other listeners are set; they only print
   * to standard output.
   */
  public void terminalSelected(STTerminalSelectedEvent aEvent) {
    System.out.print("Terminal Selected!!");
  }

  public void terminalStatusChanged(STTerminalStatusEvent aEvent) {
    System.out.print("Terminal Status Changed!!");
  }

  /**
   * Sends each mouse event kind to its own handler instead of the default processing. So the
   * pane's mouse listeners, the caret's included, see only clicks and presses with two or more
   * clicks; other kinds are consumed.
   */
  public void processMouseEvent(MouseEvent aEvent) {
    switch (aEvent.getID()) {
      case MouseEvent.MOUSE_CLICKED:
        mouseClicked(aEvent);
        break;
      case MouseEvent.MOUSE_ENTERED:
        mouseEntered(aEvent);
        break;
      case MouseEvent.MOUSE_EXITED:
        mouseExited(aEvent);
        break;
      case MouseEvent.MOUSE_PRESSED:
        mousePressed(aEvent);
        break;
      case MouseEvent.MOUSE_RELEASED:
        mouseReleased(aEvent);
        break;
      default:
        aEvent.consume();
    }
  }

  /**
   * Likewise routes drags and moves to the handlers below without the default processing.
   */
  public void processMouseMotionEvent(MouseEvent aEvent) {
    switch (aEvent.getID()) {
      case MouseEvent.MOUSE_DRAGGED:
        mouseDragged(aEvent);
        break;
      case MouseEvent.MOUSE_MOVED:
        mouseMoved(aEvent);
        break;
      default:
        aEvent.consume();
    }
  }

  /**
   * Shows the current cursor type, the wait cursor while a command runs.
   */
  private void mouseEntered(MouseEvent aEvent) {
    this.setCursor(new java.awt.Cursor(cursor));
  }

  private void mouseExited(MouseEvent aEvent) {
  }

  /**
   * Places the caret itself: a press in the input moves the caret there, while a press in the
   * output only clears an existing selection.
   */
  private void mousePressed(MouseEvent aEvent) {

    int nowPoint = this.viewToModel(aEvent.getPoint());

    // Presses with a click count of two or more go to the pane's default handling for multi-click
    // selection.
    if (aEvent.getClickCount() >= 2) {
      this.getCaret().setVisible(false);
      super.processMouseEvent(aEvent);
      // A drag after the double press selects from this point.
      dragStartPoint = nowPoint;
      return;
    }

    // A press on an unfocused terminal takes the focus and notifies the selected listener.
    if (!isFocusOwner()) {
      this.requestFocus();
      selectedListener.terminalSelected(new STTerminalSelectedEvent(this));
    }

    switch (aEvent.getButton()) {
      case MouseEvent.BUTTON1:
        statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.CLOSE_POPUP, aEvent));
        if (nowPoint >= startPosition) {
          this.setCaretPosition(nowPoint);
          if (!this.getCaret().isVisible()) {
            this.getCaret().setVisible(true);
          }
        } else {
          // In the output, a press with a selection collapses it at the press point and hides the
          // caret; without one the press is consumed and the caret stays put.
          if (this.getSelectionStart() != this.getSelectionEnd()) {
            this.setCaretPosition(nowPoint);
            this.moveCaretPosition(nowPoint);
            this.getCaret().setVisible(false);
          } else {
            aEvent.consume();
          }
        }
        // A drag after this press selects starting here, whether in the input or the output.
        dragStartPoint = nowPoint;
        break;
      case MouseEvent.BUTTON2:
        // In the legacy modifiers the middle button sets ALT_MASK and the right button META_MASK,
        // so a right press asks for the popup and a middle press copies the selection and pastes
        // it into the input.
        if ((aEvent.getModifiers() & InputEvent.META_MASK) != 0) {
          statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.SHOW_POPUP, aEvent));
        } else if (aEvent.isAltDown()) {
          copy();
          paste();
        }
        aEvent.consume();
        break;
      case MouseEvent.BUTTON3:
        if ((aEvent.getModifiers() & InputEvent.META_MASK) != 0) {
          statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.SHOW_POPUP, aEvent));
        } else if (aEvent.isAltDown()) {
          copy();
          paste();
        }
        aEvent.consume();
        break;
      default:
        aEvent.consume();
    }
  }

  /**
   * Marks that no drag is in progress.
   */
  private void mouseReleased(MouseEvent aEvent) {
    dragStartPoint = -1;
  }

  /**
   * Clicks go to the default handling unchanged.
   */
  private void mouseClicked(MouseEvent aEvent) {
    super.processMouseEvent(aEvent);
  }

  /**
   * While the first button is held, selects from the press offset to the pointer and hides the
   * caret; drags with other buttons are consumed.
   */
  private void mouseDragged(MouseEvent aEvent) {

    int nowPoint = this.viewToModel(aEvent.getPoint());

    if ((aEvent.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
      if (this.getCaret().isVisible()) {
        this.getCaret().setVisible(false);
      }

      this.setCaretPosition(dragStartPoint);
      this.moveCaretPosition(nowPoint);
    } else {
      aEvent.consume();
    }
  }

  private void mouseMoved(MouseEvent aEvent) {
  }

  /**
   * Handles typed characters: it blocks shortcut combinations and backspacing into the prompt, and
   * on Enter parses and runs the pending statement.
   */
  public void keyTyped(java.awt.event.KeyEvent aEvent) {

    // With the configured shortcut modifiers held, the typed character is consumed, so
    // combinations such as the search or clear keys insert no text.
    if ((STAPConfig.CONFIG.getShortCut() & aEvent.getModifiers()) == STAPConfig.CONFIG.getShortCut()) {
      aEvent.consume();
      return;
    }

    switch (aEvent.getKeyChar()) {
      case KeyEvent.VK_BACK_SPACE:

        // A backspace with the caret at or before the input start is consumed, so the prompt and
        // output stay intact.
        if (startPosition >= this.getCaretPosition()) {
          aEvent.consume();
        }
        break;

      case KeyEvent.VK_ENTER:

        // The whole input line is taken, not just the part before the caret, and joined to any
        // earlier continuation lines.
        String input = getText(startPosition, this.getDocument().getLength() - startPosition);
        sqlBuffer.append(input);
        String execCommand = sqlBuffer.toString().trim();
        String saveCommand = new String(execCommand);

        // !! reuses the last history entry plus any text typed after it. With the last entry
        // "select * from emp" and the input "!! where id=1", the command becomes "select * from
        // emp where id=1". If the lookup throws, a line break is printed and the engine handles
        // the nohistory command instead.
        if (execCommand.startsWith("!!")) {
          try {
            String historyExec = history.getHistory(history.getSize() - 1);
            execCommand = execCommand.replaceFirst("\\!\\!", "");
            execCommand = historyExec + execCommand;
            saveCommand = new String(execCommand);
          } catch (Exception aException) {
            this.append("\n", null);
            sqlEngine.cmd("nohistory");
            break;
          }
        } else if (execCommand.matches("^\\!\\d+$")) {
          try {
            // !n alone runs entry n counted from 1, matching the numbers the history listing
            // prints, so "!3" reads index 2.
            int historyIndex = Integer.parseInt(execCommand.replaceFirst("\\!", "").trim()) - 1;
            String historyExec = history.getHistory(historyIndex);
            execCommand = execCommand.replaceFirst("^\\!\\d+", "");
            execCommand = historyExec + execCommand;
            saveCommand = new String(execCommand);
          } catch (Exception aException) {
            this.append("\n", null);
            sqlEngine.cmd("nohistory");
            break;
          }
        }

        try {
          String outputPath = null;
          FileOutputStream outStream = null;
          // Looks for redirection from the first > to the end: one > truncates the file and >>
          // appends. The target is ignored when it holds any of ; , * ? < > |, so in "select *
          // from t where a > 1;" the part " 1;" has a semicolon and nothing is redirected. "select
          // * from emp; > out.csv" writes to out.csv and runs "select * from emp;".
          Matcher match = Pattern.compile("(?s)(>{1,2})(.+?)$").matcher(execCommand);
          if (match.find()) {
            String typeString = match.group(1);
            String fileString = match.group(2);
            Matcher fileMatch = Pattern.compile("[;,*?<>|]").matcher(fileString);
            if (!fileMatch.find()) {
              if (typeString.equals(">>")) {
                // Quotes, such as those drop adds, are removed, and relative paths are resolved
                // against the configured current directory.
                outputPath = fileString.replaceAll("\"", "").trim();
                java.io.File outputFile = new java.io.File(outputPath);
                if (!outputFile.isAbsolute()) {
                  outputPath = STAPConfig.CONFIG.getCurrentDir() + File.separator + outputPath;
                }
                outStream = new java.io.FileOutputStream(outputPath, true);
                // Strips the redirection and the whitespace before it from the command that runs;
                // saveCommand keeps it, so history and the filter see the full input.
                execCommand = execCommand.replaceFirst("(?s)\\s*>>.+?$", "");
              } else {
                outputPath = fileString.replaceAll("\"", "").trim();
                java.io.File outputFile = new java.io.File(outputPath);
                if (!outputFile.isAbsolute()) {
                  outputPath = STAPConfig.CONFIG.getCurrentDir() + File.separator + outputPath;
                }
                outStream = new java.io.FileOutputStream(outputPath, false);
                execCommand = execCommand.replaceFirst("(?s)\\s*>.+?$", "");
              }
            }
          }

          // The filter is chosen by extension: .txt and unknown endings get the text filter, .csv
          // the CSV filter, and .html or .htm the HTML filter, each using the configured encoding
          // and line ending.
          if (outputPath != null) {
            if (outputPath.endsWith(".txt")) {
              filter = new STTextFilter();
              filter.setStream(outStream);
              filter.setEncode(STAPConfig.CONFIG.getSaveEncode());
              filter.setReturncode(STAPConfig.CONFIG.getSaveNewLine());
            } else if (outputPath.endsWith(".csv")) {
              filter = new STCSVFilter();
              filter.setStream(outStream);
              filter.setEncode(STAPConfig.CONFIG.getSaveEncode());
              filter.setReturncode(STAPConfig.CONFIG.getSaveNewLine());
            } else if (outputPath.endsWith(".html")) {
              filter = new STHTMLFilter();
              filter.setStream(outStream);
              filter.setEncode(STAPConfig.CONFIG.getSaveEncode());
              filter.setReturncode(STAPConfig.CONFIG.getSaveNewLine());
            } else if (outputPath.endsWith(".htm")) {
              filter = new STHTMLFilter();
              filter.setStream(outStream);
              filter.setEncode(STAPConfig.CONFIG.getSaveEncode());
              filter.setReturncode(STAPConfig.CONFIG.getSaveNewLine());
            } else {
              filter = new STTextFilter();
              filter.setStream(outStream);
              filter.setEncode(STAPConfig.CONFIG.getSaveEncode());
              filter.setReturncode(STAPConfig.CONFIG.getSaveNewLine());
            }
          }
        } catch (IOException aException) {
          // If the file cannot be opened, nothing is run and the engine is given a writeerror
          // command carrying the message.
          this.append("\n", null);
          filter = null;
          sqlEngine.cmd("writeerror " + aException.getMessage());
          break;
        }

        // Registered engine commands run as typed, without a terminator; other input runs as SQL
        // only once it ends with the engine's terminator. Both are added to history and announced
        // to the filter first.
        if (sqlEngine.isRegist(execCommand)) {
          this.append("\n", null);
          history.addHistory(saveCommand);
          try {
            if (filter != null) {
              filter.start(saveCommand);
            }
          } catch (IOException aException) {
          }
          sqlEngine.cmd(execCommand);
        } else if (execCommand.endsWith(sqlEngine.getTerminate())) {
          this.append("\n", null);
          history.addHistory(saveCommand);
          try {
            if (filter != null) {
              filter.start(saveCommand);
            }
          } catch (IOException aException) {
          }
          sqlEngine.sql(execCommand);
        } else {
          // Otherwise the statement continues: a line break and the next numbered prompt are
          // written, input starts after it, and a line break is added to sqlBuffer. Typing "select
          // *", Enter, then "from emp;" and Enter runs both lines with a line break between them.
          this.append("\n", null);
          this.append(getPrompt(), null);
          startPosition = getDocument().getLength();
          this.setCaretPosition(startPosition);
          sqlBuffer.append("\n");
        }
        break;
    }
  }

  /**
   * Listeners run before the pane's key bindings, so this method can redirect or consume each
   * press. It closes any popup and shows the caret. If the selection starts in the output, it
   * moves the caret to the end so the key acts on the input line.
   */
  public void keyPressed(java.awt.event.KeyEvent aEvent) {

    statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.CLOSE_POPUP, aEvent));

    if (!this.getCaret().isVisible()) {
      this.getCaret().setVisible(true);
    }
    if (this.getSelectionStart() < startPosition) {
      this.setCaretPosition(this.getDocument().getLength());
    }

    // With the shortcut modifiers held, S asks for the search, E clears the screen, and Shift+O is
    // consumed. The method returns either way, so other shortcut keys reach the pane's bindings.
    if ((STAPConfig.CONFIG.getShortCut() & aEvent.getModifiers()) == STAPConfig.CONFIG.getShortCut()) {
      if ((KeyEvent.SHIFT_MASK & aEvent.getModifiers()) == KeyEvent.SHIFT_MASK && aEvent.getKeyCode() == KeyEvent.VK_O) {
        aEvent.consume();
      }
      if (aEvent.getKeyCode() == KeyEvent.VK_S) {
        aEvent.consume();
        statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.SHOW_SEARCH, null));
      } else if (aEvent.getKeyCode() == KeyEvent.VK_E) {
        aEvent.consume();
        clear();
      }
      return;
    }

    // With the cancel modifiers held, C cancels the running or pending statement and other keys
    // are consumed.
    if ((STAPConfig.CONFIG.getCancel() & aEvent.getModifiers()) == STAPConfig.CONFIG.getCancel()) {
      if (aEvent.getKeyCode() == KeyEvent.VK_C) {
        cancel();
      } else {
        aEvent.consume();
      }
      return;
    }

    switch (aEvent.getKeyCode()) {
      case java.awt.event.KeyEvent.VK_DOWN:
        // Up and down replace the whole input with the previous or next history entry and put the
        // caret at the end.
        replaceRange(history.getNextHistory(), null, startPosition, getDocument().getLength());
        this.setCaretPosition(this.getDocument().getLength());
        aEvent.consume();
        break;

      case java.awt.event.KeyEvent.VK_LEFT:
        // Left is blocked at the input start; with a selection there, the caret jumps to the end
        // instead.
        if (startPosition >= this.getCaret().getDot()) {
          if (this.getCaret().getDot() != this.getCaret().getMark()) {
            this.setCaretPosition(this.getDocument().getLength());
          }
          aEvent.consume();
        }
        break;

      case java.awt.event.KeyEvent.VK_RIGHT:
        // Right from inside the output jumps to the end of the input.
        if (startPosition > this.getCaret().getDot()) {
          this.setCaretPosition(this.getDocument().getLength());
          aEvent.consume();
        }
        break;

      case java.awt.event.KeyEvent.VK_UP:
        replaceRange(history.getBackHistory(), null, startPosition, getDocument().getLength());
        this.setCaretPosition(this.getDocument().getLength());
        aEvent.consume();
        break;

      case java.awt.event.KeyEvent.VK_ENTER:
        // Consuming the press keeps the pane's own Enter action from inserting a line break; the
        // statement is read in keyTyped.
        aEvent.consume();
        break;

      case java.awt.event.KeyEvent.VK_PAGE_UP:
        // Scrolls by one visible height without moving the caret, which stays hidden until the
        // next key or click.
        this.getCaret().setVisible(false);
        Rectangle upRect = this.getVisibleRect();
        upRect.y -= upRect.height;
        scrollRectToVisible(upRect);
        aEvent.consume();
        break;

      case java.awt.event.KeyEvent.VK_PAGE_DOWN:
        this.getCaret().setVisible(false);
        Rectangle downRect = this.getVisibleRect();
        downRect.y += downRect.height;
        scrollRectToVisible(downRect);
        aEvent.consume();
        break;

      case java.awt.event.KeyEvent.VK_ESCAPE:
        // Escape asks for completion of the word before the caret. Every token followed by
        // whitespace or a comma is removed and % is appended, so "select * from em" gives the key
        // "em%".
        if (this.getCaretPosition() >= startPosition && this.getCaret().isVisible()) {
          String key = getText(startPosition, this.getCaretPosition() - startPosition);
          key = key.replaceAll("\\S*(\\s+|,)", "");
          key = key + "%";
          statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.SHOW_COMPLEMENT, key));
        }
        aEvent.consume();
        break;
    }
  }

  public void keyReleased(java.awt.event.KeyEvent aEvent) {
  }

  /**
   * Shows the caret on focus gain only when it lies in the input, and always hides it on focus
   * loss.
   */
  public void processFocusEvent(java.awt.event.FocusEvent aEvent) {

    super.processFocusEvent(aEvent);

    if (aEvent.getID() != FocusEvent.FOCUS_LOST) {
      if (this.getCaretPosition() < startPosition) {
        this.getCaret().setVisible(false);
      } else {
        this.getCaret().setVisible(true);
      }
    } else {
      this.getCaret().setVisible(false);
    }
  }

  public void dragEnter(DropTargetDragEvent aEvent) {
  }

  public void dragExit(DropTargetEvent aEvent) {
  }

  public void dragOver(DropTargetDragEvent aEvent) {
  }

  public void dropActionChanged(DropTargetDragEvent aEvent) {
  }

  /**
   * Takes only a single dropped file and puts its quoted absolute path into the input: at the
   * caret, over the selection, or at the end when the caret is in the output. Several files, or a
   * failure while reading the drop, complete it as unsuccessful.
   */
  public void drop(DropTargetDropEvent aEvent) {
    aEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
    try {
      if ((aEvent.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) != 0) {
        List list = (List) aEvent.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
        if (list.size() == 1) {
          File dropFile = (File) list.get(0);
          if (((DropTarget) aEvent.getSource()).getComponent() instanceof STTerminal) {
            if (this.getCaretPosition() >= startPosition) {
              if (this.getSelectionStart() == this.getSelectionEnd()) {
                this.insert("\"" + dropFile.getAbsolutePath() + "\"", this.getCaretPosition(), null);
              } else {
                this.replaceRange("\"" + dropFile.getAbsolutePath() + "\"", null, this.getSelectionStart(), this.getSelectionEnd());
              }
            } else {
              append("\"" + dropFile.getAbsolutePath() + "\"", null);
            }
            aEvent.dropComplete(true);
          }
        } else {
          aEvent.dropComplete(false);
        }
      } else {
        aEvent.dropComplete(false);
      }
    } catch (Exception aException) {
      aEvent.dropComplete(false);
    }
  }

  /**
   * Begins a run: records the start time, locks editing, which cancel reads as a run in progress,
   * shows the wait cursor and hides the caret.
   */
  public void start() {
    time = System.currentTimeMillis();
    this.setEditable(false);
    this.setCursor(new Cursor(cursor = Cursor.WAIT_CURSOR));
    this.getCaret().setVisible(false);
    statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.EXEC_START, null));
  }

  /**
   * Writes the header cells tab-separated with a closing line break, then passes the record to the
   * filter; each cell is read as EMStringData. A write failure reports writeerror, cancels the
   * run, and closes and drops the filter, so later rows go only to the pane.
   */
  public void column(EMSQLExecuteEvent aEvent) {
    EMDBRecord column = aEvent.getRecord();
    for (int i = 0; i < column.size(); i++) {
      this.append(((EMStringData) column.get(i)).getValue(), columnAttribute);
      if (i < column.size() - 1) {
        this.append("\t", columnAttribute);
      }
    }
    this.append("\n", columnAttribute);

    try {
      if (filter != null) {
        filter.column(column);
      }
    } catch (IOException aException) {
      sqlEngine.cmd("writeerror " + aException.getMessage());
      sqlEngine.cancel();
      filter.close();
      filter = null;
    }
  }

  /**
   * Writes one row: strings in the row color, or in the error color for error events; nulls as the
   * configured null string; binary and text values as embedded buttons. Cells are tab-separated
   * and the row ends with a line break before it goes to the filter.
   */
  public void row(EMSQLExecuteEvent aEvent) {
    EMDBRecord row = aEvent.getRecord();
    for (int i = 0; i < row.size(); i++) {

      try {
        Thread.sleep(0, 10);
      } catch (InterruptedException aInException) {
      }
      Object data = row.get(i);
      if (data instanceof EMStringData) {
        if (aEvent.getType() != EMSQLExecuteEvent.TYPE_ERROR) {
          this.append(((EMStringData) row.get(i)).getValue(), rowAttribute);
        } else {
          this.append(((EMStringData) row.get(i)).getValue(), errorAttribute);
        }
      } else if (data instanceof EMNullData) {
        this.append(STAPConfig.CONFIG.getNullString(), nullAttribute);
      } else if (data instanceof EMBinaryData) {
        this.append(new STBinaryButton(((EMBinaryData) data).getValue(), STAPConfig.CONFIG.getRowColor()));
      } else if (data instanceof EMTextData) {
        this.append(new STTextButton(((EMTextData) data).getValue(), STAPConfig.CONFIG.getRowColor()));
      }

      if (i < row.size() - 1) {
        this.append("\t", rowAttribute);
      }
    }
    this.append("\n", rowAttribute);

    try {
      if (filter != null) {
        filter.row(row);
      }
    } catch (IOException aException) {
      sqlEngine.cmd("writeerror " + aException.getMessage());
      sqlEngine.cancel();
      filter.close();
      filter = null;
    }
    // Moving the caret to the last character keeps the newest output in view.
    this.setCaretPosition(this.getDocument().getLength() - 1);
  }

  /**
   * Reports how a run ended. On success, operate selects the output: connection, directory,
   * history and display notices, engine messages, a cancelled prompt, or by default the affected
   * count and time. Cancel and error types print their own summaries, and the count and error
   * lines also go to the filter.
   */
  public void result(EMSQLResultEvent aEvent) {

    int type = aEvent.getType();
    int operate = aEvent.getOperate();
    Object object = aEvent.getObject();
    // Shown in whole seconds by integer division, so 2500 ms prints as 2.
    long endTime = System.currentTimeMillis() - time;

    if (type == EMSQLResultEvent.TYPE_SUCCESS) {
      if (operate == EMSQLResultEvent.OPERATE_DB_CLOSE) {
        try {
          close();
        } catch (SQLException aException) {
          statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.TERMINAL_DISCONNECT, null));
        }
      } else if (operate == EMSQLResultEvent.OPERATE_DB_CHANGE) {
        // The prompt becomes the engine's database name, and clearFlag makes end wipe the screen
        // so it restarts at prompt 1 under that name.
        prompt = sqlEngine.getDB();
        clearFlag = true;
        statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.TARGET_CHANGED, null));
      } else if (operate == EMSQLResultEvent.OPERATE_CD) {
        // Relative paths resolve against the configured current directory; the canonical path is
        // stored when it can be computed, otherwise the absolute one.
        String inputDirectory = (String) object;
        File directory = new File(inputDirectory);
        if (!directory.isAbsolute()) {
          directory = new java.io.File(STAPConfig.CONFIG.getCurrentDir() + File.separator + inputDirectory);
        }
        if (directory.isDirectory()) {
          try {
            STAPConfig.CONFIG.setCurrentDir(directory.getCanonicalPath());
          } catch (IOException aException) {
            STAPConfig.CONFIG.setCurrentDir(directory.getAbsolutePath());
          }
          this.append("カレントディレクトリ = " + STAPConfig.CONFIG.getCurrentDir(), rowAttribute);
          this.append("\n", null);
        } else {
          this.append("指定されたディレクトリは存在しません!!", errorAttribute);
          this.append("\n", null);
        }
      } else if (operate == EMSQLResultEvent.OPERATE_PWD) {
        this.append("カレントディレクトリ = " + STAPConfig.CONFIG.getCurrentDir(), rowAttribute);
        this.append("\n", null);
      } else if (operate == EMSQLResultEvent.OPERATE_HISTORY) {
        // The history is printed through column and row, so it is colored like a query result and
        // written to any redirect file. Numbering starts at 1 to match !n, and each line break in
        // a command is followed by a tab so continuation lines stay in the command column.
        EMDBRecord column = new EMDBRecord(2);
        column.add(new EMStringData("番号"));
        column.add(new EMStringData("コマンド"));
        this.column(new EMSQLExecuteEvent(EMSQLExecuteEvent.TYPE_COLUMN, column));
        for (int i = 0; i < history.getSize(); i++) {
          EMDBRecord row = new EMDBRecord(2);
          String command = history.getHistory(i).replaceAll("\n", "\n\t");
          row.add(new EMStringData(Integer.toString(i + 1)));
          row.add(new EMStringData(command));
          this.row(new EMSQLExecuteEvent(EMSQLExecuteEvent.TYPE_ROW, row));
        }
      } else if (operate == EMSQLResultEvent.OPERATE_DISPLAY) {
        // These messages use the other and error sets, which append lets through while output is
        // off, so the state stays visible after display off.
        String param = (String) object;
        if (param.length() == 0) {
          this.append("ターミナルへの出力 : " + (outputFlag ? "on" : "off"), otherAttribute);
          this.append("\n", null);
        } else if (param.equals("on")) {
          outputFlag = true;
          this.append("ターミナルへの出力 : on\n", otherAttribute);
        } else if (param.equals("off")) {
          outputFlag = false;
          this.append("ターミナルへの出力 : off\n", otherAttribute);
        } else {
          this.append("使用方法 : display (on|off)\n", errorAttribute);
        }
      } else if (operate == EMSQLResultEvent.OPERATE_NO_COMMAND) {
        this.append("入力されたコマンドはサポートされておりません!!", errorAttribute);
        this.append("\n", null);
      } else if (operate == EMSQLResultEvent.OPERATE_NO_HISTORY) {
        this.append("要求された履歴は存在しません!!", errorAttribute);
        this.append("\n", null);
      } else if (operate == EMSQLResultEvent.OPERATE_WRITE_ERROR) {
        this.append("ファイル出力失敗 : " + object, errorAttribute);
        this.append("\n", null);
      } else if (operate == EMSQLResultEvent.OPERATE_CANCEL) {
        // A cancel command discards the pending statement and restarts prompt numbering.
        sqlBuffer.delete(0, sqlBuffer.length());
        promptCounter = 1;
        this.append("\n^C\n\n", null);
      } else {
        // Any other success carries the affected count as an Integer.
        Integer resultCount = (Integer) object;
        String resultString = resultCount.intValue() + "件\t" + endTime / 1000 + "秒";
        this.append("対象データ\t処理時間", columnAttribute);
        this.append("\n", columnAttribute);
        this.append(resultString, otherAttribute);
        this.append("\n", otherAttribute);

        try {
          if (filter != null) {
            filter.result("対象データ : " + resultCount.intValue() + "件");
          }
        } catch (IOException aException) {
          sqlEngine.cmd("writeerror " + aException.getMessage());
          sqlEngine.cancel();
          filter.close();
          filter = null;
        }
      }
    } else if (type == EMSQLResultEvent.TYPE_CANCEL) {

      // A cancelled result still carries the count reached so far.
      Integer resultCount = (Integer) object;
      String resultString = resultCount.intValue() + "件\t" + endTime / 1000 + "秒";

      this.append("^C", null);
      this.append("\n", null);
      this.append("結果出力がキャンセルされました!!", errorAttribute);
      this.append("\n", errorAttribute);
      this.append("対象データ\t処理時間", columnAttribute);
      this.append("\n", columnAttribute);
      this.append(resultString, otherAttribute);
      this.append("\n", otherAttribute);

      try {
        if (filter != null) {
          filter.result("^C");
          filter.result("結果出力がキャンセルされました!!");
          filter.result(resultCount.intValue() + "件");
        }
      } catch (IOException aException) {
        sqlEngine.cmd("writeerror " + aException.getMessage());
        filter.close();
        filter = null;
      }
    } else if (type == EMSQLResultEvent.TYPE_ERROR) {
      // When the database connection is closed, the terminal closes and tells the user in a
      // dialog; if close throws, the disconnect status is still sent.
      if (operate == EMSQLResultEvent.OPERATE_DB_CLOSE) {
        try {
          close();
          JOptionPane.showMessageDialog(this, "データベースから切断されました!!", "エラー", JOptionPane.ERROR_MESSAGE);
        } catch (SQLException aException) {
          statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.TERMINAL_DISCONNECT, null));
        }
      } else {

        // Other errors carry an Exception, shown by its localized message.
        Exception resultException = (Exception) aEvent.getObject();
        this.append("エラー", columnAttribute);
        this.append("\n", columnAttribute);
        this.append(resultException.getLocalizedMessage(), errorAttribute);
        this.append("\n", errorAttribute);

        try {
          if (filter != null) {
            filter.result("エラー");
            filter.result(resultException.getLocalizedMessage());
          }
        } catch (IOException aException) {
          sqlEngine.cmd("writeerror " + aException.getLocalizedMessage());
          sqlEngine.cancel();
          filter.close();
          sqlEngine.cancel();
          filter = null;
        }
      }
    }
  }

  /**
   * Restores input after a run: text cursor, empty statement, prompt 1 and input start. It then
   * clears the screen if the database changed, closes the filter so the redirect file is finished,
   * and unlocks editing. clear writes its own prompt, so a cleared screen also starts at 1.
   */
  public void end() {

    this.setCursor(new Cursor(cursor = Cursor.TEXT_CURSOR));
    sqlBuffer.delete(0, sqlBuffer.length());
    promptCounter = 1;
    this.append(getPrompt(), null);
    startPosition = getDocument().getLength();
    this.setCaretPosition(startPosition);

    if (clearFlag) {
      clear();
      clearFlag = false;
    }

    if (filter != null) {
      filter.close();
      filter = null;
    }

    this.setEditable(true);
    statusListener.terminalStatusChanged(new STTerminalStatusEvent(STTerminalStatusEvent.EXEC_END, null));
    this.getCaret().setVisible(true);
  }

  /**
   * While a run is in progress, editing is locked, so the engine is asked to cancel; otherwise the
   * typed statement is discarded and prompt 1 is written after ^C.
   */
  private void cancel() {
    if (!this.isEditable()) {
      sqlEngine.cancel();
    } else {
      sqlBuffer.delete(0, sqlBuffer.length());
      promptCounter = 1;
      this.append("\n^C\n\n", null);
      this.append(getPrompt(), null);
      startPosition = getDocument().getLength();
    }
  }

  /**
   * syncAPConfig runs first so the shared sets hold the new colors before updateDocument
   * re-applies them to existing text.
   */
  public void updateConfig() {
    syncAPConfig();
    updateDocument(getDocument().getDefaultRootElement());
  }

  /**
   * The engine reports from its own thread; the terminal is a Swing component, so each report is
   * handed to it on the event dispatch thread, and the engine waits until it is shown.
   */
  static class EventThreadListener implements EMSQLExecuteListener {
    private final EMSQLExecuteListener listener;

    EventThreadListener(EMSQLExecuteListener aListener) {
      listener = aListener;
    }

    /**
     * Runs the report at once when already on the event thread, since invokeAndWait cannot be
     * called from it; otherwise it waits until the event thread has run it. If the wait is
     * interrupted, the interrupt flag is restored and the engine thread goes on. A failure inside
     * the report is rethrown on the engine thread, wrapped in RuntimeException.
     */
    private void run(Runnable aReport) {
      if (javax.swing.SwingUtilities.isEventDispatchThread()) {
        aReport.run();
        return;
      }
      try {
        javax.swing.SwingUtilities.invokeAndWait(aReport);
      } catch (InterruptedException aException) {
        Thread.currentThread().interrupt();
      } catch (java.lang.reflect.InvocationTargetException aException) {
        throw new RuntimeException(aException.getCause());
      }
    }

    /**
     * Every callback forwards through run, and each engine-thread call waits, so the terminal sees
     * start, headers, rows, result and end in the order the engine made them.
     */
    public void start() {
      run(() -> listener.start());
    }

    public void column(EMSQLExecuteEvent aEvent) {
      run(() -> listener.column(aEvent));
    }

    public void row(EMSQLExecuteEvent aEvent) {
      run(() -> listener.row(aEvent));
    }

    public void result(EMSQLResultEvent aEvent) {
      run(() -> listener.result(aEvent));
    }

    public void end() {
      run(() -> listener.end());
    }
  }
}
