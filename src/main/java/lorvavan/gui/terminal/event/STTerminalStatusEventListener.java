package lorvavan.gui.terminal.event;

/**
 * ターミナル状態イベントを発行させるためのリスナインターフェイス.
 * @see lorvavan.gui.terminal.STTerminal
 */
public interface STTerminalStatusEventListener{

	/**
	 * ターミナルの状態変更を受け取ります.
	 * @param aEvent ターミナル状態イベント
	 */
	public void terminalStatusChanged(STTerminalStatusEvent aEvent);
}
