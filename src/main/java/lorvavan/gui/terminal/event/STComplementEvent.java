/*
 * Carries a request kind, REQUEST_COLUMN or REQUEST_COMPLEMENT, plus any payload object to
 * complement listeners; both are set only in the constructor.
 */
package lorvavan.gui.terminal.event;

/**
 * 補完要求イベント.
 */
public class STComplementEvent{
	// 補完要求の種類
	public static final int REQUEST_COLUMN = 0;
	public static final int REQUEST_COMPLEMENT = 1;

	// イベントの種類
	private int type;
	// 要求イベントオブジェクト
	private Object object;

	public STComplementEvent(int aType, Object aObject){
		type = aType;
		object = aObject;
	}

	public int getType(){
		return type;
	}

	public Object getObject(){
		return object;
	}
}
