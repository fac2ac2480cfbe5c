package jp.ne.zallenor.unofficial.db.driver;

import jp.ne.zallenor.unofficial.db.EMCommandDB;
import jp.ne.zallenor.unofficial.db.EMSQLEngine;
import jp.ne.zallenor.unofficial.db.EMSQLInterface;

/**
 * The SQL engine for Oracle: statements end with ";", and the terminal's commands (EMOracleDriver.properties
 * beside this class) run the engine's own methods.
 */
public class EMOracleDriver extends EMSQLEngine implements EMSQLInterface {

	public EMOracleDriver() {
		super();
		this.setTerminate(";");
		this.commandDB = new EMCommandDB(EMOracleDriver.class.getResource("EMOracleDriver.properties"), true);
	}
}
