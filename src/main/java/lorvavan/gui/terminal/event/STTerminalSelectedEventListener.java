package lorvavan.gui.terminal.event;

/**
 * ターミナルの選択イベントを発行させるためのリスナインターフェイス.
 */
public interface STTerminalSelectedEventListener{

	/**
	 * ターミナルの選択イベントを受けます.
	 * @param aEvent ターミナル選択イベント
	 */
	public void terminalSelected(STTerminalSelectedEvent aEvent);
}
