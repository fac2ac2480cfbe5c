package jp.ne.zallenor.unofficial.db.event;

import jp.ne.zallenor.unofficial.data.EMDBRecord;

/**
 * One record of output: the column names, a row, or a row to be shown as an error.
 */
public class EMSQLExecuteEvent {
	public static final int TYPE_COLUMN = 0;
	public static final int TYPE_ROW = 1;
	public static final int TYPE_ERROR = 2;

	private int type;
	private EMDBRecord record;

	public EMSQLExecuteEvent(int aType, EMDBRecord aRecord) {
		type = aType;
		record = aRecord;
	}

	public int getType() {
		return type;
	}

	public EMDBRecord getRecord() {
		return record;
	}
}
