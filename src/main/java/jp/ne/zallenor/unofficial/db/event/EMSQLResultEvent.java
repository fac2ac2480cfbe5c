package jp.ne.zallenor.unofficial.db.event;

/**
 * The outcome of a statement or command. The operate value names the command that produced it, and
 * the object carries its detail: a row count, an exception, a folder or a parameter.
 */
public class EMSQLResultEvent {
	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_CANCEL = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_NONE = 3;

	public static final int OPERATE_NONE = 0;
	public static final int OPERATE_NO_COMMAND = 1;
	public static final int OPERATE_DB_CLOSE = 2;
	public static final int OPERATE_DB_CHANGE = 3;
	public static final int OPERATE_CD = 4;
	public static final int OPERATE_PWD = 5;
	public static final int OPERATE_HISTORY = 6;
	public static final int OPERATE_DISPLAY = 7;
	public static final int OPERATE_CANCEL = 8;
	public static final int OPERATE_NO_HISTORY = 9;
	public static final int OPERATE_WRITE_ERROR = 10;

	private int type;
	private int operate;
	private Object object;

	public EMSQLResultEvent(int aType, int aOperate, Object aObject) {
		type = aType;
		operate = aOperate;
		object = aObject;
	}

	public int getType() {
		return type;
	}

	public int getOperate() {
		return operate;
	}

	public Object getObject() {
		return object;
	}
}
