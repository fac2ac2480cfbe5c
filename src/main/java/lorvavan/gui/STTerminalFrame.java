/*
 * Links the terminal window's popup items to an STTerminal placed in its scroll pane, and acts on
 * the terminal's selection and status events. Status events can show or hide the popup, open the
 * non-modal search dialog, or open the modal completion dialog. Each dialog is created when first
 * needed and kept in a field until its close callback sets the field back to null, so the next
 * request builds a fresh one. Search requests and completion picks from those dialogs are passed
 * back to the terminal, and setDBConnection hands the connection and prompt to terminal.open.
 */
package lorvavan.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Connection;

import lorvavan.data.STAPConfig;
import lorvavan.gui.terminal.STComplementDialog;
import lorvavan.gui.terminal.STSearchDialog;
import lorvavan.gui.terminal.STTerminal;
import lorvavan.gui.terminal.event.STComplementEvent;
import lorvavan.gui.terminal.event.STComplementEventListener;
import lorvavan.gui.terminal.event.STSearchEvent;
import lorvavan.gui.terminal.event.STSearchEventListener;
import lorvavan.gui.terminal.event.STTerminalSelectedEvent;
import lorvavan.gui.terminal.event.STTerminalSelectedEventListener;
import lorvavan.gui.terminal.event.STTerminalStatusEvent;
import lorvavan.gui.terminal.event.STTerminalStatusEventListener;

public class STTerminalFrame extends JBTerminalFrame
		implements ActionListener, STTerminalSelectedEventListener, STTerminalStatusEventListener, STSearchEventListener, STComplementEventListener {
	private STTerminal terminal;
	/**
	 * Null whenever no search dialog exists; pushSearchMenuItem creates it and closeSearch clears
	 * it.
	 */
	private STSearchDialog searchDialog;
	private STComplementDialog complementDialog;

	public STTerminalFrame() {
		// The superclass constructor has already run jbInit, so the menu items and the scroll pane
		// exist before they are wired here.
		setGUI();
	}

	private void setGUI() {
		searchDialog = null;
		complementDialog = null;
		// ActionListener
		clearPopupMenuItem.addActionListener(this);
		copyPopupMenuItem.addActionListener(this);
		pastePopupMenuItem.addActionListener(this);
		selectPopupMenuItem.addActionListener(this);
		searchPopupMenuItem.addActionListener(this);

		// Local Member
		terminal = new STTerminal();
		terminalScrollPane.getViewport().add(terminal);
		terminal.setSTTerminalSelectedEventListener(this);
		terminal.setSTTerminalStatusEventListener(this);
	}

	public void setDBConnection(Connection aConnection, String aPrompt) throws Exception {
		// Any exception from terminal.open reaches the caller.
		terminal.open(aConnection, aPrompt);
	}

	private void pushClearMenuItem() {
		if (terminal != null) {
			terminal.clear();
		}
	}

	private void pushSearchMenuItem() {
		if (searchDialog == null) {
			searchDialog = new STSearchDialog(this, "検索", false);
			searchDialog.setSTSearchEventListener(this);

			Dimension frmSize = getSize();
			Point loc = getLocation();
			// The dialog is placed once, when it is created, so that its bottom-right corner meets
			// the frame's; for example, a 200 by 100 dialog over a 400 by 300 frame at (0, 0) goes
			// to (200, 200).
			searchDialog.setLocation(loc.x + (frmSize.width - searchDialog.getWidth()), loc.y + (frmSize.height - searchDialog.getHeight()));
		}

		if (terminal != null) {
			// The length is the selection end minus its start; a selection from 5 to 12 passes
			// offset 5 and length 7.
			searchDialog.setSearchKey(terminal.getText(terminal.getSelectionStart(), terminal.getSelectionEnd() - terminal.getSelectionStart()));
		}
		searchDialog.setVisible(true);
	}

	private void pushCopyMenuItem() {
		if (terminal != null) {
			// Focus goes back to the terminal before the copy, because showing the popup moves
			// focus to the menu.
			terminal.requestFocus();
			terminal.copy();
		}
	}

	private void pushPasteMenuItem() {
		if (terminal != null) {
			terminal.requestFocus();
			terminal.paste();
		}
	}

	private void pushSelectMenuItem() {
		if (terminal != null) {
			terminal.requestFocus();
			terminal.selectAll();
		}
	}

	private void showComplementDialog(String aKey) {
		if (complementDialog == null) {
			Object tables[] = null;
			// The table list is looked up only when a new dialog is created; the configured table
			// type "ALL" selects getAllTables, and any other type selects getTables.
			if (STAPConfig.CONFIG.getTableType().equals("ALL")) {
				tables = terminal.getAllTables(aKey);
			} else {
				tables = terminal.getTables(aKey);
			}

			// When no tables match the key, the method returns without creating or showing a
			// dialog.
			if (tables == null || tables.length <= 0) {
				return;
			}

			complementDialog = new STComplementDialog(this, "入力補完", true);
			complementDialog.setSTComplementEventListener(this);

			Dimension frmSize = getSize();
			Point loc = getLocation();
			// The dialog's right edge lines up with the frame's right edge, 30 pixels below the
			// frame's top.
			complementDialog.setLocation(loc.x + (frmSize.width - complementDialog.getWidth()), loc.y + 30);
			complementDialog.setTables(tables);
		}

		// While a dialog is cached, it is shown again with its old table list, and the new key is
		// not used.
		complementDialog.setVisible(true);
	}

	// ActionListener
	public void actionPerformed(ActionEvent aEvent) {
		if (aEvent.getSource().equals(clearPopupMenuItem)) {
			pushClearMenuItem();
		} else if (aEvent.getSource().equals(copyPopupMenuItem)) {
			pushCopyMenuItem();
		} else if (aEvent.getSource().equals(pastePopupMenuItem)) {
			pushPasteMenuItem();
		} else if (aEvent.getSource().equals(selectPopupMenuItem)) {
			pushSelectMenuItem();
		} else if (aEvent.getSource().equals(searchPopupMenuItem)) {
			pushSearchMenuItem();
		}
	}

	// STTerminalSelectedEventListener
	public void terminalSelected(STTerminalSelectedEvent aEvent) {
		// Gives keyboard focus back to the terminal whenever it reports that it was selected.
		terminal.requestFocus();
	}

	// STTerminalStatusEventListener
	public void terminalStatusChanged(STTerminalStatusEvent aEvent) {
		// Connect, disconnect, target-change and execution start or end events need nothing from
		// this frame, so their branches are empty.
		if (aEvent.getStatus() == STTerminalStatusEvent.TERMINAL_CONNECT || aEvent.getStatus() == STTerminalStatusEvent.TERMINAL_DISCONNECT
				|| aEvent.getStatus() == STTerminalStatusEvent.TARGET_CHANGED) {
		} else if (aEvent.getStatus() == STTerminalStatusEvent.SHOW_POPUP) {
			// For SHOW_POPUP the event object carries the MouseEvent, and its x and y place the
			// popup relative to the terminal.
			MouseEvent event = (MouseEvent) aEvent.getObject();
			popupMenu.show(terminal, event.getX(), event.getY());
			popupMenu.requestFocus();
		} else if (aEvent.getStatus() == STTerminalStatusEvent.SHOW_SEARCH) {
			pushSearchMenuItem();
		} else if (aEvent.getStatus() == STTerminalStatusEvent.CLOSE_POPUP) {
			popupMenu.setVisible(false);
			terminal.requestFocus();
		} else if (aEvent.getStatus() == STTerminalStatusEvent.SHOW_COMPLEMENT) {
			// For SHOW_COMPLEMENT the event object is the key string used to look up tables.
			showComplementDialog((String) aEvent.getObject());
		} else if (aEvent.getStatus() == STTerminalStatusEvent.EXEC_START || aEvent.getStatus() == STTerminalStatusEvent.EXEC_END) {
		}
	}

	// STSearchEventListener
	public void requestSearch(STSearchEvent aEvent) {
		if (terminal != null) {
			// SEARCH searches forward; every other type goes to the reverse search.
			if (aEvent.getType() == STSearchEvent.SEARCH) {
				terminal.search(aEvent.getWord(), aEvent.getIgnoreCase(), aEvent.getRegexCase());
			} else {
				terminal.rsearch(aEvent.getWord(), aEvent.getIgnoreCase(), aEvent.getRegexCase());
			}
		}
	}

	public void closeSearch() {
		// Clearing the field makes the next search request create a new dialog.
		searchDialog = null;
	}

	// STComplementEventListener
	public void requestColumns(STComplementEvent aEvent) {
		if (complementDialog != null && terminal != null) {
			// The event object names the table whose columns are looked up; an empty or null
			// result leaves the dialog's columns as they are.
			Object columns[] = terminal.getColumns((String) aEvent.getObject());
			if (columns != null && columns.length > 0) {
				complementDialog.setColumns(columns);
			}
		}
	}

	public void requestComplement(STComplementEvent aEvent) {
		if (terminal != null) {
			// Passes the string that was chosen in the completion dialog to the terminal.
			terminal.complement((String) aEvent.getObject());
		}
	}

	public void closeComplement() {
		// Clearing the field makes the next completion request fetch the tables again.
		complementDialog = null;
	}

	public STTerminal getTerminal() {
		return terminal;
	}

	public void exit() {
	}
}
