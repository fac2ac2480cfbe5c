/*
 * Carries a terminal status code from the constants below, plus an optional object tied to that
 * status. The no-argument constructor reports TERMINAL_DISCONNECT with a null object.
 */
package lorvavan.gui.terminal.event;

/**
 * ターミナル状態イベント.
 */
public class STTerminalStatusEvent{
	// ターミナルの接続状態変更
	public static final int TERMINAL_CONNECT = 1;
	public static final int TERMINAL_DISCONNECT = 0;

	// ポップアップ操作
	public static final int SHOW_POPUP = 2;
	public static final int CLOSE_POPUP = 3;

	// ターゲットテーブルの変更
	public static final int TARGET_CHANGED = 4;
	
	// 補完イベント
	public static final int SHOW_COMPLEMENT = 5;
	/**
	 * This value is 6, while STComplementEvent.REQUEST_COLUMN is 0, so the two constants cannot be
	 * swapped.
	 */
	public static final int REQUEST_COLUMN = 6;

	// 実行イベント
	public static final int EXEC_START = 7;
	public static final int EXEC_END = 8;
	
	// 検索イベント
	public static final int SHOW_SEARCH = 9;

	// イベントの状態
	private int status;
	// 状態に付随するオブジェクト
	private Object statusObject;

	public STTerminalStatusEvent(){
		status = TERMINAL_DISCONNECT;
	}

	public STTerminalStatusEvent(int aStatus, Object aObject){
		status = aStatus;
		statusObject = aObject;
	}

	public int getStatus(){
		return status;
	}

	public Object getObject(){
		return statusObject;
	}
}
