package lorvavan.gui.terminal.event;

/**
 * 補完イベントを発行させるためのリスナーインターフェイス.
 */
public interface STComplementEventListener{

	/**
	 * 対象テーブルのカラムを要求します.
	 * @param aEvent 補完イベント
	 */
	public void requestColumns(STComplementEvent aEvent);

	/**
	 * 補完を要求します.
	 * @param aEvent 補完イベント
	 */
	public void requestComplement(STComplementEvent aEvent);

	/**
	 * 補完ポップアップを閉じます.
	 */
	public void closeComplement();
}
