package lorvavan.gui.terminal.event;

/**
 * 文字列検索イベントを発行させるためのリスナーインターフェイス.
 * @see lorvavan.gui.terminal.STSearchDialog
 */
public interface STSearchEventListener{

	/**
	 * 文字列検索の要求イベントを発行します.
	 * @param aEvent 文字列検索イベント
	 */
	public void requestSearch(STSearchEvent aEvent);

	/**
	 * 文字列検索を終了します.
	 */
	public void closeSearch();
}
