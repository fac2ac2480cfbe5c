/*
 * Carries the selected STTerminal to selection listeners; the no-argument constructor leaves it
 * null, so getTerminal may return null.
 */
package lorvavan.gui.terminal.event;

import lorvavan.gui.terminal.STTerminal;

/**
 * ターミナル選択イベント.
 */
public class STTerminalSelectedEvent{
	// 選択されたターミナルオブジェクト
	private STTerminal terminal;

	public STTerminalSelectedEvent(){
		terminal = null;
	}

	public STTerminalSelectedEvent(STTerminal aTerminal){
		terminal = aTerminal;
	}

	public STTerminal getTerminal(){
		return terminal;
	}
}
