package jp.ne.zallenor.unofficial.db.event;

/**
 * Receives the progress of one statement or command: start, its column names, each row, the
 * results, and end.
 */
public interface EMSQLExecuteListener {

	public void start();

	public void column(EMSQLExecuteEvent aEvent);

	public void row(EMSQLExecuteEvent aEvent);

	public void result(EMSQLResultEvent aEvent);

	public void end();
}
