/*
 * Wraps one Oracle connection held by a DBController and turns dictionary and data queries into
 * maps, vectors, trees and generated text for the GUI; the SQL text for these queries comes from
 * the elvatia.gui.resource.Resources bundle. Query results travel as HashMaps with a "name" list
 * of column titles and a "value" list holding every row's values one after another. The DDL,
 * loader, CSV, Excel and Torque writers walk those flat lists in fixed strides per row. Most
 * export methods take a Vector of "TYPE:NAME" strings and split each at its first colon. The
 * constructor connects and loads the account's catalog, and analysis must run before the ht_
 * getters, getSql_sentence and the tree getters return current data. The hs_ getters, getTable_vec
 * and getUser_vec query afresh on each call.
 */
package elvatia.util.db;

import elvatia.gui.MainPanel;
import elvatia.gui.MainWindow;
import elvatia.util.POIXlsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BFILE;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Holds per-connection state: login values, the last analysed object's results and the catalog
 * lists, all read through getters. One instance serves one connection, and each field reflects the
 * latest call that set it.
 */
public class DBData{
			/*接続先のデータベースユーザー*/
	private String user;
		/*接続先のデータベースパスワード*/
	private String pass;
		/*データベース接続の成否*/
	private boolean connect_flag;
		/*接続先のデータベースSID*/
	private String sid;
		/*接続先のデータベースポート*/
	private String port;
		/*接続先のデータベースホスト名*/
	private String host;
		/*SQL文などを定義したリソース*/
	private static ResourceBundle resource = ResourceBundle.getBundle("elvatia.gui.resource.Resources");
		/*コントローラークラス*/
	private DBController dbcontroller = new DBController();
		/*解析対象オブジェクトのデータ*/
	private HashMap ht_Data;
		/*解析対象オブジェクトの列定義*/
	private HashMap ht_Model;
		/*解析対象オブジェクトの制約*/
	private HashMap ht_Limitation;
		/*解析対象オブジェクトのインデックス*/
	private HashMap ht_Index;
		/*セッション情報*/
	private HashMap hs_session;
		/*表領域情報*/
	private HashMap hs_tablespace;
		/*データファイル情報*/
	private HashMap hs_datafile;
		/*アカウントの所有するオブジェクト（種別ごと）*/
	private HashMap hs_user_catalog;
		/*SGA情報*/
	private HashMap hs_sga;
	/**
	 * Stored and returned as given through setHs_Data and getHs_Data; no query in this class fills
	 * it.
	 */
	private HashMap hs_Data;
		/*データ取得用SQL*/
	private String sql_table_data;
		/*生成した定義SQL*/
	private String sql_sentence;
		/*CSV取込用（列名）*/
	private ArrayList arrayHeader;
		/*CSV取込用（値）*/
	private ArrayList arrayData;
		/*テーブル一覧（所有者.テーブル名）*/
	private Vector table_vec;
		/*ユーザー一覧*/
	private Vector user_vec;
		/*アカウントの所有するオブジェクト一覧*/
	private Vector vector_user_catalog;
		/*アカウントの所有するＴＡＢＬＥ一覧*/
	private Vector vector_user_catalog_table;
		/*アカウントの所有するＶＩＥＷ一覧*/
	private Vector vector_user_catalog_view;
		/*参照関係の木構造*/
	private DefaultMutableTreeNode topref;
		/*非参照関係の木構造*/
	private DefaultMutableTreeNode topNref;
	/**
	 * Object type of the latest analysis call, such as TABLE, VIEW, SYNONYM or SEQUENCE; it
	 * decides which queries and which DDL builder run.
	 */
	private String catalog_type;
	/**
	 * Set by analysis.
	 */
	private String catalog_name;
	/**
	 * Selection paths kept for callers through setTreePath and getTreePath; nothing in this class
	 * reads them.
	 */
	private TreePath[] treePath;
	/**
	 * Replaced by a new POIXlsUtil on each Excel export, so getPoi returns the one used by the
	 * latest output_dataXls or output_definition call, or null before either has run.
	 */
	private POIXlsUtil poi;
	
	
	
	
	

	/**
	 * Connects first and then loads the catalog through the same controller, so connect_flag ends
	 * up false both when dbConnect fails and when the catalog load throws. The login fields are
	 * set after the catalog load, which does not read them.
	 */
	public DBData(String user,String pass,String host,String sid,String port){
		this.connect_flag = false;
		this.connect_flag = dbcontroller.dbConnect(user,pass,host,sid,port);
		this.getUserCatalog();
		this.user = user;
		this.pass = pass;
		this.sid = sid;
		this.port = port;
		this.host = host;
		
	}
	/**
	 * Runs three bundle statements in order on the shared connection. The statement under
	 * db.sql.explain.del runs and is committed at once, then db.sql.explain.out runs with the
	 * caller's SQL appended, then db.sql.explain.in runs and its first column is collected row by
	 * row. On success the map holds "Data" with that list. If any step throws, the map holds only
	 * "Error" with the exception message, so callers test which key is present.
	 */
	public HashMap ExplainPlan(String sql){
		HashMap hm = new HashMap();
		try {
			String explain = getValue("db.sql.explain.del");
		  ResultSet rs  = dbcontroller.exe_sql(explain);
			// The commit ends the first statement's work before the caller's SQL is run against
			// the same connection.
			dbcontroller.getConn().commit();
		  dbcontroller.ptst_close();
		  
		  explain = getValue("db.sql.explain.out");
			// The caller's text is appended after one space, not bound: with bundle text P and sql
			// "SELECT 1 FROM DUAL" the statement run is "P SELECT 1 FROM DUAL".
			explain = explain + " " +sql;
		  rs  = dbcontroller.exe_sql(explain);
		  dbcontroller.ptst_close();
		  
		  explain = getValue("db.sql.explain.in");
		  rs  = dbcontroller.exe_sql(explain);
		  ArrayList array = new ArrayList();
		  while(rs.next()){
		  	String data = rs.getString(1);
			 	array.add(data);
		  }
		  dbcontroller.ptst_close();
		  rs.close();
		  hm.put("Data",array);
		  return hm;
		} catch (Exception e) {
			hm.put("Error",e.getMessage());
			return hm;
		}
		
	}
	
	/**
	 * Runs one caller-built statement through exe_sql; its result is not read, and any failure
	 * goes to the caller.
	 */
	public void InsertCSV(String sql) throws Exception{
		dbcontroller.exe_sql(sql);
	}
	
	/**
	 * For each "TYPE:NAME" entry, reads the object's column names from its data query and then
	 * parses the whole file into a flat list of colCnt values per line. arrayHeader and arrayData
	 * are rebuilt per entry, so after the loop they hold only the last entry's columns and values.
	 * The file is read once per entry.
	 */
	public void SetCsvinsert(Vector table_vec,String file_name) throws Exception{
		Enumeration enumeration = table_vec.elements();
		String c_type;
		String c_name;
		while(enumeration.hasMoreElements()){
			String data = enumeration.nextElement().toString();
			// Splits "TABLE:EMP" into TABLE and EMP at the first colon; an entry with no colon
			// makes substring throw StringIndexOutOfBoundsException.
			int idx = data.indexOf(":");
			c_type = data.substring(0,idx);
			c_name = data.substring(idx + 1);
			String sql_table_data = this.getValue("db.sql.table.data");
			sql_table_data = sql_table_data + " " +c_name;
			ResultSet rs = dbcontroller.select(sql_table_data);
			ResultSetMetaData rsMeta = null;
			rsMeta = rs.getMetaData();
			int colCnt = rsMeta.getColumnCount();
			this.arrayHeader = new ArrayList();
			for(int i=0;i < colCnt;i++){
				arrayHeader.add(rsMeta.getColumnName(i+1));
			}
			// Only the column names are read, so the statement and its rows are closed here.
			dbcontroller.ptst_close();
			arrayData = new ArrayList();
			int count = 0;
			// InputStreamReader is given no charset, so the file is decoded with the platform
			// default.
			BufferedReader loadStream = new BufferedReader 
				(new InputStreamReader(new FileInputStream(new File(file_name))));
			String s;
			while ((s = loadStream.readLine()) != null) {
				// 区切り文字も含めて分割し、連続する区切り文字は空の値として扱う
				StringTokenizer tokenizer = new StringTokenizer(s, ",",true);
				count = tokenizer.countTokens();
				// start marks where this line's values begin, so the padding below counts only
				// this line's values. A line with more than colCnt values gets a negative count,
				// no padding, and keeps all its values.
				int start = arrayData.size();
				String olddata = null;
				String newdata = null;
				String inputdata = null;
				for(int i=0;i < count;i++){
					newdata = tokenizer.nextToken();
					// A comma adds an empty value only when it opens the line or follows another
					// comma; a comma after a value only separates. Example: ",b,,d" gives "", b,
					// "", d, and "a,,c" gives a, "", c.
					if(newdata.equals(",") && (olddata == null || olddata.equals(","))){
						inputdata = "";
						arrayData.add(inputdata.trim());
					}else if(!newdata.equals(",")){
						inputdata = newdata;
						// Values are trimmed, so " x " is stored as "x".
						arrayData.add(inputdata.trim());
					}
					olddata = newdata;
				}
				// 末尾の不足分を空の値で埋める
				int cnt = colCnt - (arrayData.size() - start);
				// Each line is padded to colCnt values. With 3 columns, "a,b," gives a, b and one
				// empty value, and "a,,c" needs none.
				for(int i=0;i < cnt;i++){
					inputdata = "";
					arrayData.add(inputdata.trim());					
				}
			}    
			loadStream.close();
		}
	}

	private String analize_SqlSentence(String c_type,String c_name,
			HashMap h_Model,HashMap h_Limitation,HashMap h_Index) throws Exception{
		String sql = null;
		if(c_type.equals("TABLE")){
			sql = make_table_sql(c_name,h_Model,h_Limitation,h_Index);
		} else if(c_type.equals("VIEW")){
			sql = make_view_sql(c_name,h_Model);
		} else if(c_type.equals("SYNONYM")){
			sql = make_synonym_sql(c_name);
		} else if(c_type.equals("SEQUENCE")){
			sql = make_sequence_sql(c_name,h_Model);
		}
		return sql;
	}

	/**
	 * Rebuilds the ht_ maps, sql_sentence and the reference trees for one object. Type and name
	 * are recorded first, so they change even when a later query fails. Any exception is printed
	 * and turns into false, leaving whichever fields were already replaced.
	 */
	public boolean analysis(
			String catalog_type , 
			String catalog_name){
		try {
			
			ht_Data = new HashMap();
			ht_Data.clear();
			
			ht_Model = new HashMap();
			ht_Model.clear();
			ht_Limitation = new HashMap();
			ht_Limitation.clear();
			ht_Index = new HashMap();
			ht_Index.clear();
			this.setCatalog_type(catalog_type);
			this.setCatalog_name(catalog_name);
			// A SEQUENCE skips the data query and the three table dictionary queries, reads only
			// the db.sql.sequence.data model, and keeps the empty maps made above for data,
			// constraints and indexes.
			if(!catalog_type.equals("SEQUENCE")){
				sql_table_data = getValue("db.sql.table.data");
				// With bundle text T and name EMP the data query is "T EMP"; the name is
				// concatenated, not bound.
				sql_table_data = sql_table_data + " " +catalog_name;
				ht_Data = analyzeData(sql_table_data);
			}
			if(catalog_type.equals("SEQUENCE")){
				ht_Model = analyze_Catalog("db.sql.sequence.data",catalog_name);
			}
			else{
				ht_Model = analyze_Catalog("db.sql.table.model",catalog_name);
				ht_Limitation = analyze_Catalog("db.sql.table.limitation",catalog_name);
				ht_Index = analyze_Catalog("db.sql.table.index",catalog_name);
			}
			sql_sentence = analize_SqlSentence(catalog_type,catalog_name,ht_Model,
					ht_Limitation,ht_Index);
			// Trees are rebuilt only for non-sequences, so after a SEQUENCE analysis getTopref and
			// getTopNref still return the previous object's trees, or null.
			if(!catalog_type.equals("SEQUENCE")){
				// Both roots are created fresh on each run and filled recursively by makeTree and
				// makeTreeN.
				topref = new DefaultMutableTreeNode("参照一覧");
				topNref = new DefaultMutableTreeNode("非参照一覧");
				this.makeTree(catalog_name,topref);
				this.makeTreeN(catalog_name,topNref);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Runs an unbound query through select and converts each cell by its database type name.
	 * NUMBER becomes BigDecimal, DATE java.sql.Date, BLOB Blob, CLOB and NCLOB a String read in
	 * full, and BFILE an Oracle BFILE. Anything else becomes a String with CR and LF turned into
	 * spaces. Values go row after row into one list: with 2 columns and 3 rows "value" has 6
	 * entries, and row r, column c sits at index r*2+c.
	 */
	public HashMap analyzeData(String sql) throws Exception{
		HashMap ht = new HashMap();
		
		ResultSet rs = dbcontroller.select(sql);
		ResultSetMetaData rsMeta = null;
		rsMeta = rs.getMetaData();
		int colCnt = rsMeta.getColumnCount();
		ArrayList arrayTitle = new ArrayList();
		ArrayList arrayData = new ArrayList();
		Vector vec_type = new Vector();
		for(int i=0;i < colCnt;i++){
			arrayTitle.add(rsMeta.getColumnName(i+1));
			vec_type.addElement(rsMeta.getColumnTypeName(i+1));
		}
		while(rs.next()){
			for(int i =0;i < colCnt;i++){
				if(vec_type.elementAt(i).equals("NUMBER")){
					arrayData.add(rs.getBigDecimal(i+1));
				}else if(vec_type.elementAt(i).equals("DATE")){
					// getDate returns a java.sql.Date, so any time of day in the column is not
					// carried into the list.
					arrayData.add(rs.getDate(i+1));
				}else if(vec_type.elementAt(i).equals("BLOB")){
					arrayData.add(rs.getBlob(i+1));
				}else if(vec_type.elementAt(i).equals("CLOB") ||
						vec_type.elementAt(i).equals("NCLOB")){
					Clob clob = rs.getClob(i+1);
					// A NULL CLOB goes into the data as null, as the other types do.
					if(clob == null){
						arrayData.add(null);
						continue;
					}
				     StringBuffer strbuff = new StringBuffer();
					Reader instream = clob.getCharacterStream();
					// The stream is drained ten characters at a time until read returns -1. Each
					// pass appends only the count actually read, so a short final read adds no
					// stale characters.
					char[] buffer = new char[10];
					int length = 0;
					// 読み込むデータがあれば読み込みを実行する
					while ( (length = instream.read(buffer)) != -1) {
						for(int ii=0;ii<length;ii++){
							strbuff.append(buffer[ii]);
						}
					}
					instream.close();
					arrayData.add(strbuff.toString());
				}else  if(vec_type.elementAt(i).equals("BFILE")){
					// The cast requires the Oracle driver's OracleResultSet; another driver's
					// result set would throw ClassCastException here.
					BFILE bfile = ((OracleResultSet)rs).getBFILE(i+1);
					arrayData.add(bfile);
				}else {
					String str = rs.getString(i+1);
					if(str != null){
						// Line breaks become spaces, so each value stays on one line in
						// output_data's comma-separated text.
						str = str.replace('\r',' ');
						str = str.replace('\n',' ');
					}
					arrayData.add(str);
				}
			}
		}
		ht.put("name",arrayTitle);
		ht.put("value",arrayData);
		rs.close();
		dbcontroller.ptst_close();
		return ht;
	}

	/**
	 * Converts cells the same way as analyzeData, but the statement goes through exe_sql. The
	 * method returns null when exe_sql gives no ResultSet, so callers must handle null as well as
	 * an empty "value" list.
	 */
	public HashMap analyzeSQL(String sql) throws Exception{
		HashMap ht = null;
		
		ResultSet rs = dbcontroller.exe_sql(sql);
		if(rs != null){
			ht = new HashMap();
			ResultSetMetaData rsMeta = null;
			rsMeta = rs.getMetaData();
			int colCnt = rsMeta.getColumnCount();
			ArrayList arrayTitle = new ArrayList();
			ArrayList arrayData = new ArrayList();
			Vector vec_type = new Vector();
			for(int i=0;i < colCnt;i++){
				arrayTitle.add(rsMeta.getColumnName(i+1));
				vec_type.addElement(rsMeta.getColumnTypeName(i+1));
			}
			while(rs.next()){
				for(int i =0;i < colCnt;i++){
					if(vec_type.elementAt(i).equals("NUMBER")){
						arrayData.add(rs.getBigDecimal(i+1));
					}else if(vec_type.elementAt(i).equals("DATE")){
						arrayData.add(rs.getDate(i+1));
					}else if(vec_type.elementAt(i).equals("BLOB")){
						arrayData.add(rs.getBlob(i+1));
					}else if(vec_type.elementAt(i).equals("CLOB") ||
							vec_type.elementAt(i).equals("NCLOB")){
						Clob clob = rs.getClob(i+1);
						if(clob == null){
							arrayData.add(null);
							continue;
						}
					     StringBuffer strbuff = new StringBuffer();
						Reader instream = clob.getCharacterStream();
						char[] buffer = new char[10];
						int length = 0;
						// 読み込むデータがあれば読み込みを実行する
						while ( (length = instream.read(buffer)) != -1) {
							for(int ii=0;ii<length;ii++){
								strbuff.append(buffer[ii]);
							}
						}
						instream.close();
						arrayData.add(strbuff.toString());
					}else  if(vec_type.elementAt(i).equals("BFILE")){
						BFILE bfile = ((OracleResultSet)rs).getBFILE(i+1);
						arrayData.add(bfile);
					}else {
						String str = rs.getString(i+1);
						if(str != null){
							str = str.replace('\r',' ');
							str = str.replace('\n',' ');
						}
						arrayData.add(str);
					}
				}
			}
			ht.put("name",arrayTitle);
			ht.put("value",arrayData);
			rs.close();
		}
		// ptst_close is called on both paths, including when no result set came back.
		dbcontroller.ptst_close();
		return ht;
	}

	/**
	 * Looks up the SQL under the given bundle key, binds c_name as its only parameter and returns
	 * every cell as a String, in the same name/value shape as analyzeData. The fixed strides used
	 * by the DDL and Torque writers depend on the column order of these bundle queries: 7 model
	 * values, 8 constraint values and 4 index values per row.
	 */
	private HashMap analyze_Catalog(String sql,String c_name) 
																					throws Exception{
		HashMap ht = new HashMap();
		String sql_table_model = getValue(sql);
		Connection conn = dbcontroller.getConn(); 
		// A fresh statement is prepared for each call and closed below, and ptst_close is also
		// called on the controller.
		PreparedStatement ptst_Model = 
				conn.prepareStatement(sql_table_model);
		ptst_Model.setString(1,c_name);
		ResultSet rs = dbcontroller.select_ptst(ptst_Model);
		ResultSetMetaData rsMeta = null;
		rsMeta = rs.getMetaData();
		int colCnt = rsMeta.getColumnCount();
		ArrayList arrayTitle = new ArrayList();
		ArrayList arrayData = new ArrayList();
		for(int i=0;i < colCnt;i++){
			arrayTitle.add(rsMeta.getColumnName(i+1));
		}
		while(rs.next()){
			for(int i =0;i < colCnt;i++){
				arrayData.add(rs.getString(i+1));
			}
		}
		ht.put("name",arrayTitle);
		ht.put("value",arrayData);
		rs.close();
		ptst_Model.close();
		dbcontroller.ptst_close();
		return ht;
	}
	
	/**
	 * @return arrayData を戻します。
	 */
	public ArrayList getArrayData() {
		return arrayData;
	}
	/**
	 * @return arrayHeader を戻します。
	 */
	public ArrayList getArrayHeader() {
		return arrayHeader;
	}
	/**
	 * @return catalog_name を戻します。
	 */
	public String getCatalog_name() {
		return catalog_name;
	}
	/**
	 * @return catalog_type を戻します。
	 */
	public String getCatalog_type() {
		return catalog_type;
	}
	
	/**
	 * Binds table_name to the db.sql.relation.column query and returns the first column of each
	 * row in result order; an empty list means no row matched.
	 */
	public ArrayList getColumnName(String table_name) throws Exception{
		ArrayList array_column = new ArrayList();
		String sql = getValue("db.sql.relation.column");
		Connection conn = dbcontroller.getConn(); 
		PreparedStatement ptst = 
				conn.prepareStatement(sql);
		ptst.setString(1,table_name);
		ResultSet rs = dbcontroller.select_ptst(ptst);
		while(rs.next()){
			String col = rs.getString(1);
			array_column.add(col);
 		}
		rs.close();
		ptst.close();
		return array_column;
	}
	
	/**
	 * @return dbcontroller を戻します。
	 */
	public DBController getDbcontroller() {
		return dbcontroller;
	}
	
	/**
	 * @return host を戻します。
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * @return hs_Data を戻します。
	 */
	public HashMap getHs_Data() {
		return hs_Data;
	}
	
	/**
	 * @return hs_datafile を戻します。
	 */
	public HashMap getHs_datafile() {
		// Each call reruns the db.sql.datafile query and replaces the stored field. Any failure
		// returns null instead of throwing, so null is the error signal.
		try {
			String sql_datafile = this.getValue("db.sql.datafile");
			hs_datafile = this.analyzeData(sql_datafile);
			return hs_datafile;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return hs_session を戻します。
	 */
	public HashMap getHs_session() {
		// Reruns the session query on every call and, like the datafile getter, reports any
		// failure as null.
		try {
			String sql_session = this.getValue("db.sql.session");
			hs_session = this.analyzeData(sql_session);
			return hs_session;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return hs_sga を戻します。
	 */
	public HashMap getHs_sga() {
		// Builds the map from five single-value queries, storing the first column of the first row
		// under dbcache, libcache, diccache, sort and pool. If a query returns no row, getString
		// throws and the whole call returns null, while the field keeps the partly filled map.
		try {
			hs_sga = new HashMap();
			String sql = this.getValue("db.sql.dbcache");
			ResultSet rs = dbcontroller.select(sql);
			rs.next();
			hs_sga.put("dbcache",rs.getString(1));
			rs.close();
			sql = this.getValue("db.sql.libcache");
			rs = dbcontroller.select(sql);
			rs.next();
			hs_sga.put("libcache",rs.getString(1));
			rs.close();
			sql = this.getValue("db.sql.diccache");
			rs = dbcontroller.select(sql);
			rs.next();
			hs_sga.put("diccache",rs.getString(1));
			rs.close();
			sql = this.getValue("db.sql.sort");
			rs = dbcontroller.select(sql);
			rs.next();
			hs_sga.put("sort",rs.getString(1));
			rs.close();
			sql = this.getValue("db.sql.pool");
			rs = dbcontroller.select(sql);
			rs.next();
			hs_sga.put("pool",rs.getString(1));
			rs.close();
			return hs_sga;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return hs_tablespace を戻します。
	 */
	public HashMap getHs_tablespace() {
		// Reruns the tablespace query on every call and reports any failure as null.
		try {
			String sql_tablespace = this.getValue("db.sql.tablespace");
			hs_tablespace = this.analyzeData(sql_tablespace);
			return hs_tablespace;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return hs_user_catalog を戻します。
	 */
	public HashMap getHs_user_catalog() {
		return hs_user_catalog;
	}
	/**
	 * @return ht_Data を戻します。
	 */
	public HashMap getHt_Data() {
		// Null until the first analysis call, then the data map of the latest non-sequence
		// analysis; a SEQUENCE analysis leaves it an empty map.
		return ht_Data;
	}
	/**
	 * @return ht_Index を戻します。
	 */
	public HashMap getHt_Index() {
		return ht_Index;
	}
	/**
	 * @return ht_Limitation を戻します。
	 */
	public HashMap getHt_Limitation() {
		return ht_Limitation;
	}
	/**
	 * @return ht_Model を戻します。
	 */
	public HashMap getHt_Model() {
		// Holds 7 values per column for tables and views, or 8 per row for a sequence, depending
		// on the last analysed type.
		return ht_Model;
	}
	/**
	 * @return pass を戻します。
	 */
	public String getPass() {
		return pass;
	}
	
	/**
	 * @return poi を戻します。
	 */
	public POIXlsUtil getPoi() {
		return poi;
	}
	/**
	 * @return port を戻します。
	 */
	public String getPort() {
		return port;
	}
	
	/**
	 * Returns groups of four values for each row of table_name whose second column is "R". Each
	 * group holds loopcnt as a string, the local column, then a table and column found by the
	 * db.sql.relation.nref query bound to the referenced column.
	 */
	public Vector getRelation(String table_name,int loopcnt) throws Exception{
		Vector veccheck = new Vector();
		String sqlcheck = this.getValue("db.sql.relation.ref");
		Connection conn = dbcontroller.getConn(); 
		PreparedStatement ptst = 
				conn.prepareStatement(sqlcheck);
		ptst.setString(1,table_name);
		ResultSet rscheck = dbcontroller.select_ptst(ptst);
		Vector vecc = new Vector();
		while(rscheck.next()){
			if(rscheck.getString(2).equals("R")){
				String col = rscheck.getString(1);
				String o_table = rscheck.getString(3);
				String o_col = rscheck.getString(4);
				vecc.add(Integer.toString(loopcnt));
				vecc.add(col);
				vecc.add(o_table);
				vecc.add(o_col);
			}
		}
		
		rscheck.close();
		ptst.close();
		// vecc is read back in fours in the order it was filled, so its length is always a
		// multiple of four.
		Enumeration enume = vecc.elements();
		while(enume.hasMoreElements()){
			Object table = enume.nextElement();
			Object col = enume.nextElement();
			Object o_table = enume.nextElement();
			Object o_col = enume.nextElement();		
			sqlcheck = this.getValue("db.sql.relation.nref");
			ptst = 
					conn.prepareStatement(sqlcheck);
			ptst.setString(1,o_col.toString());
			rscheck = dbcontroller.select_ptst(ptst);
			// o_table starts at null for each group and o_col keeps the referenced column. When
			// the nref query returns no row, the group ends with null and the original column;
			// with several rows, the last row wins.
			o_table = null;
			while(rscheck.next()){
				o_table = rscheck.getObject(1);
				o_col = rscheck.getObject(2);
			}
			veccheck.add(table);
			veccheck.add(col);
			veccheck.add(o_table);
			veccheck.add(o_col);
			rscheck.close();
			ptst.close();
		}
		return veccheck;
	}
	/**
	 * @return sid を戻します。
	 */
	public String getSid() {
		return sid;
	}
	
	/**
	 * @return sql_sentence を戻します。
	 */
	public String getSql_sentence() {
		// Null until analysis has run, and null after analysing a type other than the four
		// analize_SqlSentence handles.
		return sql_sentence;
	}
	
	public String getSql_table_data() {
		return sql_table_data;
	}
	
	/**
	 * Rebuilds table_vec through setTable on every call, so each call costs one query and returns
	 * null if that query fails.
	 */
	public Vector getTable_vec() {
		this.setTable();
		return table_vec;
	}
	/**
	 * @return topNref を戻します。
	 */
	public DefaultMutableTreeNode getTopNref() {
		return topNref;
	}
	/**
	 * @return topref を戻します。
	 */
	public DefaultMutableTreeNode getTopref() {
		return topref;
	}
	
	/**
	 * @return treePath を戻します。
	 */
	public TreePath[] getTreePath() {
		return treePath;
	}
	
	/**
	 * @return user を戻します。
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * Reads the db.sql.catalog rows as (name, type) and fills three views of them. hs_user_catalog
	 * maps each type to a list of names, and vector_user_catalog holds "TYPE:NAME" strings in the
	 * form the export methods split. The TABLE and VIEW vectors hold bare names. Any exception
	 * sets connect_flag to false, which is how a failed catalog load shows up through
	 * isConnect_flag.
	 */
	public void getUserCatalog(){
		hs_user_catalog = new HashMap();
		vector_user_catalog = new Vector();
		vector_user_catalog_table = new Vector();
		vector_user_catalog_view = new Vector();
		String sql = getValue("db.sql.catalog");
		ResultSet rs = dbcontroller.select(sql);
		try{
			// When select returns null the loop is skipped, but rs.close then throws and the catch
			// clears connect_flag.
			if(rs !=null){
				ArrayList array = new ArrayList();
				while(rs.next()){
					String name = rs.getString(1);
					String type = rs.getString(2);
					// A new list starts when the row's type has no entry yet; otherwise the name
					// goes into the list in use, which is then stored under the row's type.
					if(!hs_user_catalog.containsKey(type)){
						array = new ArrayList();
					}
					array.add(name);
					vector_user_catalog.add(type + ":" + name);
					if(type.equals("TABLE")){
						vector_user_catalog_table.add(name);
					}
					if(type.equals("VIEW")){
						vector_user_catalog_view.add(name);
					}
					hs_user_catalog.put(type,array);
					
				}
			}
			rs.close();
			dbcontroller.ptst_close();
		} catch (Exception e) {
			connect_flag = false;
		} 
	}
	/**
	 * Like getTable_vec, reruns its query on each call and returns null after a failure.
	 */
	public Vector getUser_vec() {
		this.setUser();
		return user_vec;
	}
	
	/**
	 * A key missing from the bundle makes ResourceBundle.getString throw MissingResourceException,
	 * which callers here either pass on or catch with their other errors.
	 */
	public String getValue(String key){
		return resource.getString(key);
	}
	
	/**
	 * @return vector_user_catalog を戻します。
	 */
	public Vector getVector_user_catalog() {
		return vector_user_catalog;
	}
	public Vector getVector_user_catalog_table() {
		return vector_user_catalog_table;
	}
	/**
	 * @return vector_user_catalog_view を戻します。
	 */
	public Vector getVector_user_catalog_view() {
		return vector_user_catalog_view;
	}
	/**
			 * @return connect_flag を戻します。
			 */
			public boolean isConnect_flag() {
				// False after a failed connect or a failed catalog load; no method in this class
				// sets it back to true.
				return connect_flag;
			}
	/**
	 * Trims both values and parses them as long, so non-numeric input throws NumberFormatException
	 * before any statement runs. The numbers are then appended as one quoted literal: sid " 12 "
	 * and serial "345" append '12,345' to the bundle text.
	 */
	public void killSession(String sid,String serial) throws Exception{
		
		String sql = this.getValue("db.sql.session.kill");
		long sessionId = Long.parseLong(sid.trim());
		long serialNo = Long.parseLong(serial.trim());
		sql = sql + "'"+ sessionId + "," + serialNo +"'";
		dbcontroller.exe_sql(sql);
	}
	/**
	 * Builds loader control text for one table: load data, infile NAME.dat, into table NAME,
	 * comma-terminated fields, the column list in parentheses, then a "/" line. The last name gets
	 * no comma because cnt equals size/7 there. For example, 3 columns give size 21, so the third
	 * name closes the list.
	 */
	private String loader(String c_name,HashMap h_Model) {
		ArrayList arrayData_Model = (ArrayList) h_Model.get("value");
		Iterator iter_Model = arrayData_Model.iterator();
		int size = arrayData_Model.size();
		String sql ="load data \n" +
				"infile "+ c_name + ".dat\n" +
				"into table " + c_name + "\n" +
		"FIELDS TERMINATED BY ','\n" +
		"(\n";
		int cnt = 1;
		// 1列あたり7項目のうち列名のみを使用する
		while (iter_Model.hasNext()) {
			Object name = iter_Model.next();
			iter_Model.next();
			iter_Model.next();
			iter_Model.next();
			iter_Model.next();
			iter_Model.next();
			iter_Model.next();
			if(cnt == size/7){
				sql = sql + name + "\n";
			}else {
				sql = sql + name + ",\n";
			}
			cnt++;
		}
		sql = sql + ")\n/\n";
		return sql;
	}
	/**
	 * Finds the objects named in table_name's query text, adds each as a child and recurses into
	 * it. Only the last row of the db.sql.make.tree.ref query is kept, upper-cased. With no row,
	 * table_name becomes a leaf under leaf unless leaf already carries that name.
	 */
	private void makeTree(String table_name,DefaultMutableTreeNode leaf) throws Exception{
		String sql_make_tree_ref = this.getValue("db.sql.make.tree.ref");
		Connection conn = dbcontroller.getConn(); 
		PreparedStatement ptst = 
			conn.prepareStatement(sql_make_tree_ref);
		ptst.setString(1,table_name);
		ResultSet rs = dbcontroller.select_ptst(ptst);
		String name = "";
		int cnt = 0;
		while(rs.next()){
			name = rs.getString(1).toUpperCase();
			cnt++;
		}
		rs.close();
		ptst.close();
		dbcontroller.ptst_close();
		if(cnt != 0){
			// FROM句に列挙されたオブジェクト名を取り出す
			int idx = name.indexOf("FROM");
			// The text from after the first FROM up to WHERE is trimmed and split on commas. For
			// example, "SELECT A FROM T1,T2 WHERE X=1" gives T1 and T2. A space after a comma
			// stays at the front of the next name.
			name = name.substring(idx + 4);
			idx = name.indexOf("WHERE");
			if(idx > 0){
				name = name.substring(0,idx);
			}
			name = name.trim();
			Vector vec = new Vector();
			while(name.indexOf(",") > 0){
				idx = name.indexOf(",");
				vec.addElement(name.substring(0,idx));
				name = name.substring(idx + 1);
			}
			vec.addElement(name);
			Enumeration enumeration = vec.elements();
			while(enumeration.hasMoreElements()){
				String next_name = enumeration.nextElement().toString();
				DefaultMutableTreeNode book = new DefaultMutableTreeNode(next_name);
				leaf.add(book);
				// Each child runs its own query, so the depth follows the chain of names.
				makeTree(next_name,book);
			}
		}else {
			if(!leaf.toString().equals(table_name)){
				DefaultMutableTreeNode book = new DefaultMutableTreeNode(table_name);
				leaf.add(book);
			}
		}
	}
	
	/**
	 * Builds the tree of objects whose query text names table_name. The db.sql.make.tree.nref
	 * query takes no parameter and is read whole into a map from upper-cased name to upper-cased
	 * text. A repeated name keeps its last text, and children are added in HashMap order, not
	 * query order.
	 */
	private void makeTreeN(String table_name,DefaultMutableTreeNode leaf) throws Exception{
		String sql_make_tree_nref = this.getValue("db.sql.make.tree.nref");
		Connection conn = dbcontroller.getConn(); 
		PreparedStatement ptst = 
			conn.prepareStatement(sql_make_tree_nref);
		ResultSet rs = dbcontroller.select_ptst(ptst);
		String name = "";
		HashMap hm = new HashMap();
		while(rs.next()){
			name = rs.getString(1).toUpperCase();
			StringBuffer textbuffer = new StringBuffer(rs.getString(2).toUpperCase());
			hm.put(name,textbuffer);
		}
		rs.close();
		ptst.close();
		dbcontroller.ptst_close();
		Iterator iter_key = hm.keySet().iterator();
		while(iter_key.hasNext()){
			name = iter_key.next().toString();
			StringBuffer textbuffer = new StringBuffer(hm.get(name).toString());
			// Uses the same FROM-to-WHERE cut as makeTree, but the list is split with
			// StringTokenizer, and table_name must equal a token exactly, including any spaces
			// around it.
			int idx = textbuffer.indexOf("FROM");
			textbuffer = textbuffer.delete(0,idx+4);
			idx = textbuffer.indexOf("WHERE");
			if(idx>0){
				textbuffer =textbuffer.delete(idx,textbuffer.length());
			}
			String text = textbuffer.toString();
			text = text.trim();
			Vector vec = new Vector();
			StringTokenizer st = new StringTokenizer(text,",");
			while(st.hasMoreTokens()){
				vec.addElement(st.nextToken());
			}
			// The check against leaf's label stops an object from being added under a node of its
			// own name; each match recurses to find objects built on that child.
			if(vec.contains(table_name) 
					&& !leaf.toString().equals(name)){
				DefaultMutableTreeNode book = new DefaultMutableTreeNode(name);
				leaf.add(book);
				makeTreeN(name,book);
			}
		}
	}

	/**
	 * @param catalog_name catalog_name を設定。
	 */
	public void setCatalog_name(String catalog_name) {
		this.catalog_name = catalog_name;
	}

	/**
	 * @param catalog_type catalog_type を設定。
	 */
	public void setCatalog_type(String catalog_type) {
		this.catalog_type = catalog_type;
	}
	
	/**
	 * @param hs_Data hs_Data を設定。
	 */
	public void setHs_Data(HashMap hs_Data) {
		this.hs_Data = hs_Data;
	}
	
	/**
	 * @param ht_Data ht_Data を設定。
	 */
	public void setHt_Data(HashMap ht_Data) {
		this.ht_Data = ht_Data;
	}

/**
 * Expects eight values per row, each read with toString: name, min, max, increment, cycle flag,
 * cache flag, cache size, last number. Each row appends its clauses after the single CREATE
 * SEQUENCE header prefixed with this.user. Example: cycle N, cache 20, last 101 and increment 1
 * give START WITH 101, INCREMENT BY 1, MAXVALUE, MINVALUE, NOCYCLE and CACHE 20;.
 */
private String make_sequence_sql(String c_name,HashMap h_Data) throws Exception{
	ArrayList arrayData_Model = (ArrayList)h_Data.get("value");
	Iterator iter = arrayData_Model.iterator();
	String sql ="CREATE SEQUENCE "+ this.user + "." + c_name + "\n" ;
	String SEQUENCE_NAME;
	String MIN_VALUE;
	String MAX_VALUE;
	String INCRYMENT_BY;
	String CYCLE_FLAG;
	String CACHE_FLAG;
	String CACHE_SISE;
	String LAST_NUMBER;
	while(iter.hasNext()){
		SEQUENCE_NAME = iter.next().toString();
		MIN_VALUE = iter.next().toString();
		MAX_VALUE = iter.next().toString();
		INCRYMENT_BY = iter.next().toString();
		CYCLE_FLAG = iter.next().toString();
		CACHE_FLAG =iter.next().toString();
		CACHE_SISE = iter.next().toString();
		LAST_NUMBER = iter.next().toString();
		if(CYCLE_FLAG.equals("Y")){
			CYCLE_FLAG = "CYCLE";
		} else {
			CYCLE_FLAG = "NOCYCLE";
		}
		// A cache size of 0 becomes NOCACHE and any other value CACHE n; the size must parse as an
		// int.
		if(Integer.parseInt(CACHE_SISE) == 0){
			CACHE_SISE = "NOCACHE ";
		} else {
			CACHE_SISE = "CACHE " + CACHE_SISE;
		}
		// START WITH takes the last number, not the minimum, so the generated sequence starts from
		// that stored value.
		sql = sql + "START WITH " + LAST_NUMBER + "\n";
		sql = sql + "INCREMENT BY " +  INCRYMENT_BY + "\n";
		sql = sql + "MAXVALUE " + MAX_VALUE + "\n";
		sql = sql + "MINVALUE " + MIN_VALUE + "\n";
		sql = sql + CYCLE_FLAG + "\n";
		sql = sql + CACHE_SISE + ";\n/\n";
	}

	return sql;
}
/**
 * Binds c_name to the db.sql.make.synonym query and appends the first two columns of each row,
 * joined by a dot, after FOR. A row (HR, EMP) for synonym E gives CREATE SYNONYM user.E FOR
 * HR.EMP; with no row the text ends at FOR.
 */
private String make_synonym_sql(String c_name) throws Exception{
	String sql_make_view = getValue("db.sql.make.synonym");
	Connection conn = dbcontroller.getConn(); 
	PreparedStatement ptst = 
			conn.prepareStatement(sql_make_view);
	ptst.setString(1,c_name);
	ResultSet rs = dbcontroller.select_ptst(ptst);
	String sql ="CREATE SYNONYM "+this.user + "." + c_name + "\n" 
	+ "FOR " ;
	while(rs.next()){
		sql = sql + rs.getString(1);
		sql = sql + "." + rs.getString(2);
	}
	sql = sql + ";\n/\n";
	rs.close();
	ptst.close();
	dbcontroller.ptst_close();
	return sql;
}
/**
 * Turns the model lists (7 values per column), constraint lists (8 per row) and index lists (4 per
 * row) into CREATE TABLE text, followed by one CREATE INDEX statement per index row. Column and
 * constraint lines are first stored in a Hashtable under keys "1", "2" and so on, so they can be
 * joined in order with commas after all but the last.
 */
private String make_table_sql(String c_name,HashMap h_Model,HashMap h_Limitation,HashMap h_Index) throws Exception{
	ArrayList arrayData_Model = (ArrayList)h_Model.get("value");
	ArrayList arrayData_Limitation = (ArrayList)h_Limitation.get("value");
	ArrayList arrayData_Index = (ArrayList)h_Index.get("value");
	Iterator iter_Model = arrayData_Model.iterator();
	Iterator iter_Limitation = arrayData_Limitation.iterator();
	Iterator iter_Index = arrayData_Index.iterator();
	String name;
	String type;
	String len;
	String nullcheck;
	String defaultval;
	String strtable = "";
	int cnt = 0;
	Hashtable ht = new Hashtable();
	while (iter_Model.hasNext()) {
		Object name_obj = iter_Model.next();
		Object type_obj = iter_Model.next();
		Object len_obj = iter_Model.next();
		Object precision_obj = iter_Model.next();
		Object scale_obj = iter_Model.next();
		Object nullcheck_obj = iter_Model.next();
		Object defaultval_obj = iter_Model.next();
		name = "　" + name_obj;
		// DATE, LONG, BFILE and types containing LOB after their first character, such as BLOB,
		// CLOB and NCLOB, get no length. Other types get (precision,scale), (precision) or the
		// data length. NUMBER with 10 and 2 gives NUMBER(10,2), and VARCHAR2 with length 20 and no
		// precision gives VARCHAR2(20).
		if (type_obj != null && type_obj.equals("DATE")
				|| type_obj != null
				&& type_obj.toString().indexOf("LOB") > 0
				|| type_obj != null && type_obj.equals("LONG")
				|| type_obj != null && type_obj.equals("BFILE")) {
			type = type_obj.toString();
			type = "　" + type;
		} else {
			len = String.valueOf(len_obj);
			if (precision_obj != null && scale_obj != null) {
				len = precision_obj + "," + scale_obj;
			} else if (precision_obj != null && scale_obj == null) {
				len = precision_obj.toString();
			}
			type = "　" + type_obj + "(" + len + ")";
		}
		// NULLABLE "N" means the column is NOT NULL.
		if (nullcheck_obj != null && nullcheck_obj.equals("N")) {
			nullcheck = "　NOT NULL";
		} else {
			nullcheck = "";
		}
		// A default is written as stored, after the word DEFAULT.
		if (defaultval_obj != null) {
			defaultval = "　DEFAULT "
					+ defaultval_obj;
		} else {
			defaultval = "";
		}
		cnt++;
		strtable = name.toString().trim()
				+ type.toString()
				+ nullcheck.toString().trim()
				+ defaultval.toString().trim();
		ht.put(Integer.toString(cnt), strtable);
	}
	while (iter_Limitation.hasNext()) {
		Object name_obj = iter_Limitation.next();
		Object col_name_obj = iter_Limitation.next();
		Object type_obj = iter_Limitation.next();
		Object check_obj = iter_Limitation.next();
		Object schema_obj = iter_Limitation.next();
		Object r_name_obj = iter_Limitation.next();
		Object s_table_obj = iter_Limitation.next();
		Object s_col_obj = iter_Limitation.next();
		name = "　"+ name_obj;
		// Type P gives a primary key, U a unique key and C a check. Any other type gives a foreign
		// key to schema.table(column).
		if (type_obj != null && type_obj.equals("P")) {
			type = "PRIMARY KEY(" + col_name_obj + ")";
			type = "　" + type;
		} else if (type_obj != null && type_obj.equals("U")) {
			type = "UNIQUE(" + col_name_obj + ")";
			type = "　" + type;
		} else if (type_obj != null && type_obj.equals("C")) {
			type = "CHECK(" + check_obj + ")";
			type = "　" + type;
		} else {
			type = "FOREIGN KEY(" + col_name_obj + ") REFERENCES "
					+ schema_obj + "." + s_table_obj
					+ "(" + s_col_obj + ")";
			type = "　" + type;
		}
		// NOT NULL制約は列定義側で出力済みのため除外する
		if (check_obj != null
				&& check_obj.toString().indexOf(
						"IS NOT NULL") > 0) {
			continue;
		}
		// cnt rises only for kept constraints, so the keys stay gapless and the join loop below
		// finds every line.
		cnt++;
		strtable = "　CONSTRAINT" + name + type;
		ht.put(Integer.toString(cnt), strtable);
	}
	String result = "";
	for(int i=1;i < cnt+1;i++){
		if(i == cnt){
			result = result +  ht.get(Integer.toString(i));
			result = result + "\n";
		} else {
			result = result +  ht.get(Integer.toString(i)) + ",";
			result = result + "\n";
		}
	}
	String sql ="CREATE TABLE "+ c_name + "\n" 
			+ "(\n" 
			+ result
			+ ");\n"
			+ "/\n";
	int indcnt = 0;
	String ind = "";
	// Each index row yields its own statement on one column; the second and fourth values are read
	// only to keep the stride of four.
	while (iter_Index.hasNext()) {
		Object index_name = iter_Index.next();
		Object uniqueness = iter_Index.next();
		Object col_name = iter_Index.next();
		Object desc = iter_Index.next();
		indcnt++;
		ind = ind + "CREATE INDEX " + index_name + "\n" +
				"ON " + c_name + "\n" +
				"(" + col_name + ");\n"+
        		"/\n";
	}
	if(indcnt != 0){
		sql = sql + ind;
	}

	return sql;
}
/**
 * Writes CREATE OR REPLACE VIEW with a column list taken from the model. The body is the first
 * column of every db.sql.make.view row, concatenated.
 */
private String make_view_sql(String c_name,HashMap h_Model) throws Exception{
	String sql_make_view = getValue("db.sql.make.view");
	Connection conn = dbcontroller.getConn(); 
	PreparedStatement ptst = 
			conn.prepareStatement(sql_make_view);
	ptst.setString(1,c_name);
	ResultSet rs = dbcontroller.select_ptst(ptst);
	String sql ="CREATE OR REPLACE VIEW "+ c_name + "\n" ;
	ArrayList arrayTitle_Model = (ArrayList)h_Model.get("name");
	ArrayList arrayData_Model = (ArrayList)h_Model.get("value");
	Iterator iter = arrayData_Model.iterator();
	Object col_name = "";
	int cnt = 0;
	int col_cnt = 0;
	int max_cnt = arrayTitle_Model.size();
	// 各行の先頭項目（列名）だけをつなげる
	while(iter.hasNext()){
		if(cnt == 0){
			col_name =  iter.next();
		} else if (col_cnt == 0){
			col_name = col_name + "," + iter.next(); 
		} else {
			iter.next();
		}
		cnt++;
		col_cnt++;
		// col_cnt counts positions within a row and wraps at the number of model columns, so with
		// 7 columns the names come from indexes 0, 7, 14 and so on.
		if(col_cnt == max_cnt){
			col_cnt = 0;
		}
	}
	sql = sql + "(" +  col_name +")\n";
	sql = sql + "AS\n";
	while(rs.next()){
		sql = sql + rs.getString(1);
	}
	sql = sql + ";\n/\n";
	rs.close();
	ptst.close();
	dbcontroller.ptst_close();
	return sql;
}

/**
 * Writes each entry's data as text: the object name, a header of column names, then the values
 * joined by commas with a line break after every full row. A blank line follows each object, and
 * nulls become empty strings. With 3 columns, a line break follows values 3, 6 and 9.
 */
public String output_data(Vector vec) throws Exception{
	StringBuffer output = new StringBuffer("");
	Enumeration enumeration = vec.elements();
	while(enumeration.hasMoreElements()){
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String catalog_name = data.substring(idx + 1);
		String sql_table_data = this.getValue("db.sql.table.data");
		sql_table_data = sql_table_data + " " +catalog_name;
		HashMap ht_Data = this.analyzeData(sql_table_data);
		output = output.append(catalog_name).append("\n");
		ArrayList arrayTitle = (ArrayList)ht_Data.get("name");
		ArrayList arrayData = (ArrayList)ht_Data.get("value");
		Iterator iter_Title = arrayTitle.iterator();
		Iterator iter_Data = arrayData.iterator();
		int cnt = 0;
		while(iter_Title.hasNext()){
			Object obj = iter_Title.next();
			String title = "";
			if(obj != null){
				title = obj.toString();
			}
			if(cnt == 0){
				output = output.append(title);
			}else {
				output = output.append(",");
				output = output.append(title);
			}
			cnt++;
		}
		int max_cnt = cnt -1;
		output = output.append("\n");
		cnt = 0;
		while(iter_Data.hasNext()){
			Object obj = iter_Data.next();
			String val = "";
			if(obj != null){
				val = obj.toString();
			}
			if(cnt == 0){
				output = output.append(val);
			}else {
				output = output.append(",");
				output = output.append(val);
			}
			if(cnt == max_cnt){
				output = output.append("\n");
				cnt = 0;
			}else {
				cnt = cnt + 1;
			}
		}
		output = output.append("\n");
	}
	return output.toString();
}
/**
 * Runs the data query for every entry and hands POIXlsUtil a map from the full "TYPE:NAME" string
 * to its name/value map; the workbook it returns is passed back.
 */
public HSSFWorkbook output_dataXls(Vector vec) throws Exception{
	HSSFWorkbook wb = new HSSFWorkbook();
	Enumeration enumeration = vec.elements();
	HashMap hs_list = new HashMap();
	while(enumeration.hasMoreElements()){
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String catalog_name = data.substring(idx + 1);
		String sql_table_data = this.getValue("db.sql.table.data");
		sql_table_data = sql_table_data + " " +catalog_name;
		HashMap ht_Data = this.analyzeData(sql_table_data);
		hs_list.put(data,ht_Data);
	}
	poi = new POIXlsUtil();
	wb = poi.getData(wb,hs_list);
	return wb;
}
/**
 * Collects each entry's model, constraint and index maps under "model", "limitation" and "index",
 * keyed by the full "TYPE:NAME" string; a SEQUENCE gets only "model". POIXlsUtil.getWb then fills
 * the workbook.
 */
public HSSFWorkbook output_definition(Vector vec) throws Exception{
	HSSFWorkbook wb = new HSSFWorkbook();
	HashMap hs_list = new HashMap();
	Enumeration enumeration = vec.elements();
	while(enumeration.hasMoreElements()){
		HashMap hs_defenition = new HashMap();
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String c_name = data.substring(idx + 1);
		if(c_type.equals("SEQUENCE")){
			hs_defenition.put("model",analyze_Catalog("db.sql.sequence.data",c_name));
		} else {
			hs_defenition.put("model",analyze_Catalog("db.sql.table.model",c_name));
			hs_defenition.put("limitation",analyze_Catalog("db.sql.table.limitation",c_name));
			hs_defenition.put("index",analyze_Catalog("db.sql.table.index",c_name));
		}
		hs_list.put(data,hs_defenition);
	}
	poi = new POIXlsUtil();
	wb = poi.getWb(wb,hs_list);
	return wb;
}
/**
 * Concatenates loader control text for every entry, each followed by a blank line. Every entry,
 * whatever its type, is read with db.sql.table.model.
 */
public String output_loader(Vector vec) throws Exception{
	StringBuffer sql = new StringBuffer("");
	Enumeration enumeration = vec.elements();
	while(enumeration.hasMoreElements()){
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String c_name = data.substring(idx + 1);
		HashMap h_Model = analyze_Catalog("db.sql.table.model",c_name);
		sql = sql.append(this.loader(c_name,h_Model)).append("\n");
	}
	return sql.toString();
}
/**
 * Runs the model query that matches each entry's type plus the constraint and index queries, then
 * appends analize_SqlSentence's text and a line break. Only TABLE reads the constraint and index
 * maps.
 */
public String output_sql(Vector vec) throws Exception{
	String sql ="";
	Enumeration enumeration = vec.elements();
	while(enumeration.hasMoreElements()){
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String c_name = data.substring(idx + 1);
		HashMap h_Model;
		if(c_type.equals("SEQUENCE")){
			h_Model = this.analyze_Catalog("db.sql.sequence.data",c_name);
		} else {
			h_Model = this.analyze_Catalog("db.sql.table.model",c_name);
		}
		HashMap h_Limitation = this.analyze_Catalog("db.sql.table.limitation",c_name);
		HashMap h_Index = this.analyze_Catalog("db.sql.table.index",c_name);
		sql = sql + this.analize_SqlSentence(c_type,c_name,h_Model,h_Limitation,h_Index)+"\n";
		
	}
	return sql;
}

/**
 * Builds Torque schema XML for the entries, naming the database after the SID of the selected
 * MainPanel tab, not this object's sid field. For each table it writes columns, then foreign keys,
 * then index and unique elements, all taken from the three dictionary queries.
 */
public String output_torque(Vector vec) throws Exception{
	JTabbedPane tab = MainWindow.getInstance().getTab_DB();
	MainPanel mainPanel = null;
	mainPanel = (MainPanel) tab.getSelectedComponent();
	String sid = mainPanel.getSid();
	StringBuffer strbuff = new StringBuffer();
	strbuff.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
	strbuff.append("<!DOCTYPE database SYSTEM \"http://db.apache.org/torque/dtd/database_3_1.dtd\">\n");
	strbuff.append("<database name=\"" + sid + "\">\n");
	Enumeration enumeration = vec.elements();
	while(enumeration.hasMoreElements()){
		String data = enumeration.nextElement().toString();
		int idx = data.indexOf(":");
		String c_type = data.substring(0,idx);
		String c_name = data.substring(idx + 1);
		strbuff.append(" <table name=\"" + c_name + "\">\n");
		HashMap h_Model = this.analyze_Catalog("db.sql.table.model",c_name);
		HashMap h_Limitation = this.analyze_Catalog("db.sql.table.limitation",c_name);
		HashMap h_Index = this.analyze_Catalog("db.sql.table.index",c_name);
		ArrayList arrayData_Model = (ArrayList)h_Model.get("value");
		ArrayList arrayData_Limitation = (ArrayList)h_Limitation.get("value");
		ArrayList arrayData_Index = (ArrayList)h_Index.get("value");
		Iterator limit_iter = arrayData_Limitation.iterator();
		Vector limit_p = new Vector();
		Vector limit_r = new Vector();
		while(limit_iter.hasNext()){
			Vector limit = new Vector();
			Object CONSTRAINT_NAME = limit_iter.next();
			Object COLUMN_NAME = limit_iter.next();
			Object CONSTRAINT_TYPE = limit_iter.next();
			Object SEARCH_CONDITION = limit_iter.next();
			Object R_OWNER = limit_iter.next();
			Object R_CONSTRAINT_NAME = limit_iter.next();
			Object R_TABLE_NAME = limit_iter.next();
			Object R_COLUMN_NAME = limit_iter.next();
			
			// The column name is added twice, so the third slot holds the column and not the type;
			// the readers below skip that slot.
			limit.addElement(CONSTRAINT_NAME);
			limit.addElement(COLUMN_NAME);
			limit.addElement(COLUMN_NAME);
			limit.addElement(SEARCH_CONDITION);
			limit.addElement(R_OWNER);
			limit.addElement(R_CONSTRAINT_NAME);
			limit.addElement(R_TABLE_NAME);
			limit.addElement(R_COLUMN_NAME);
			// Only types P and R are kept: P vectors mark primary-key columns, and R vectors
			// become foreign-key elements.
			if(CONSTRAINT_TYPE.equals("P")){
				limit_p.addElement(limit);
			}else if (CONSTRAINT_TYPE.equals("R")){
				limit_r.addElement(limit);
			}
		}
		Iterator index_iter = arrayData_Index.iterator();
		Vector index_all = new Vector();
		while(index_iter.hasNext()){
			Vector index = new Vector();
			index.addElement(index_iter.next());
			index.addElement(index_iter.next());
			index.addElement(index_iter.next());
			index.addElement(index_iter.next());
			index_all.addElement(index);
		}
		Iterator model_iter = arrayData_Model.iterator();
		while(model_iter.hasNext()){
			Object COLUMN_NAME = model_iter.next();
			Object DATA_TYPE = model_iter.next();
			Object DATA_LENGTH = model_iter.next();
			Object DATA_PRECION = model_iter.next();
			Object DATA_SCALE = model_iter.next();
			Object NULLABLE = model_iter.next();
			Object DATA_DEFAULT = model_iter.next();
			String PRIMARY_KEY = "false";
			Enumeration limit_enu = limit_p.elements();
			while(limit_enu.hasMoreElements()){
				Vector limit = (Vector)limit_enu.nextElement();
				// A column counts as a primary key when its name equals any element of a P vector,
				// and each vector holds the constraint name and other values besides the column.
				if(limit.contains(COLUMN_NAME)){
					PRIMARY_KEY = "true";
				}
			}
			// VARCHAR2, NUMBER and DATE map to VARCHAR, INTEGER and TIMESTAMP; other type names
			// pass through unchanged. size is omitted for INTEGER, BLOB and TIMESTAMP.
			if(DATA_TYPE != null){
				if(DATA_TYPE.equals("VARCHAR2")){
					DATA_TYPE = "VARCHAR";
				} else if(DATA_TYPE.equals("NUMBER")){
					DATA_TYPE = "INTEGER";
				} else if(DATA_TYPE.equals("DATE")){
					DATA_TYPE = "TIMESTAMP";
				}
			}
			// required is "false" for NULLABLE Y and "true" for any other non-null value; a null
			// NULLABLE is written as null.
			if(NULLABLE != null){
				if(NULLABLE.equals("Y")){
					NULLABLE = "false";
				}else {
					NULLABLE = "true";
				}
			}
			strbuff.append("  <column name=\"" + COLUMN_NAME + "\"\n");
			strbuff.append("          type=\""+ DATA_TYPE +"\"\n");
			if(!DATA_TYPE.equals("INTEGER") 
					&& !DATA_TYPE.equals("BLOB")
					&& !DATA_TYPE.equals("TIMESTAMP")){
				strbuff.append("          size=\"" + DATA_LENGTH + "\"\n");
			}
			if(PRIMARY_KEY.equals("true")){
				strbuff.append("          primaryKey=\""+ PRIMARY_KEY +"\"\n");
			}
			strbuff.append("          required=\"" + NULLABLE +"\" />\n");
		}
		Enumeration limit_enu = limit_r.elements();
		while(limit_enu.hasMoreElements()){
			Vector limit = (Vector) limit_enu.nextElement();
			Enumeration enum_r = limit.elements();
			// Each R vector holds exactly eight elements, so this inner loop runs once per
			// constraint and writes one foreign-key element with one reference.
			while(enum_r.hasMoreElements()){
				Object CONSTRAINT_NAME = enum_r.nextElement();
				Object COLUMN_NAME = enum_r.nextElement();
				enum_r.nextElement();
				Object SRARCH_CONDITION = enum_r.nextElement();
				Object R_OWNER = enum_r.nextElement();
				Object R_CONSTRAINT_NAME = enum_r.nextElement();
				Object R_TABLE_NAME = enum_r.nextElement();
				Object R_COLUMN_NAME = enum_r.nextElement();
				strbuff.append("    <foreign-key foreignTable=\"" + R_TABLE_NAME +"\">\n");
				strbuff.append("        <reference local=\""
						+ COLUMN_NAME + "\" foreign=\""
						+ R_COLUMN_NAME + "\"/>\n");
				strbuff.append("    </foreign-key>\n");
			}
		}
		Enumeration index_enu = index_all.elements();
		while(index_enu.hasMoreElements()){
			Vector index = (Vector) index_enu.nextElement();
			Enumeration enum_i = index.elements();
			while(enum_i.hasMoreElements()){
				Object index_name = enum_i.nextElement();
				Object TABLE_NAME = enum_i.nextElement();
				Object column_name = enum_i.nextElement();
				Object UNIQUENESS = enum_i.nextElement();
				// The fourth value of each index row picks the element: NONUNIQUE writes an index,
				// and anything else a unique element, each with one column.
				if(UNIQUENESS.equals("NONUNIQUE")){
					strbuff.append("    <index name=\""
						+ index_name + "\">\n");
					strbuff.append("        <index-column name=\""
						+ column_name + "\"/>\n");
					strbuff.append("    </index>\n");
				} else {
					strbuff.append("    <unique  name=\""
							+ index_name + "\">\n");
						strbuff.append("        <unique-column name=\""
							+ column_name + "\"/>\n");
						strbuff.append("    </unique >\n");
				}
			}
		}
		strbuff.append(" </table>\n");
	}
	strbuff.append("</database>\n");
	
	return strbuff.toString();
}


/**
 * Builds Torque build properties for an Oracle thin-driver connection, taking user, password, SID,
 * host and port from the selected MainPanel tab. The same URL, of the form
 * jdbc:oracle:thin:user/pass@host:port:sid, is written for the create, build and runtime URL keys.
 */
public String output_torque_prop(){
	JTabbedPane tab = MainWindow.getInstance().getTab_DB();
	MainPanel mainPanel = null;
	mainPanel = (MainPanel) tab.getSelectedComponent();
	String user = mainPanel.getUser();
	String pass = mainPanel.getPass();
	String sid = mainPanel.getSid();
	String host = mainPanel.getHost();
	String port = mainPanel.getPort();
	StringBuffer strbuff = new StringBuffer();
	strbuff.append("torque.project = torque\n");
	strbuff.append("torque.database = oracle\n");
	strbuff.append("torque.targetPackage = torque.db\n");
	strbuff.append("torque.addGetByNameMethod = true\n");
	strbuff.append("torque.addIntakeRetrievable = false\n");
	strbuff.append("torque.addSaveMethod = true\n");
	strbuff.append("torque.addTimeStamp = true\n");
	strbuff.append("torque.basePrefix = Base\n");
	strbuff.append("torque.complexObjectModel = true\n");
	strbuff.append("torque.useClasspath = false\n");
	strbuff.append("torque.useManagers = false\n");
	strbuff.append("torque.database.createUrl = jdbc:oracle:thin:" + user + "/" + pass + "@" + host + ":"+ port +":" + sid + "\n");
	strbuff.append("torque.database.buildUrl = jdbc:oracle:thin:" + user + "/" + pass + "@" + host + ":"+ port +":" + sid + "\n");
	strbuff.append("torque.database.url = jdbc:oracle:thin:" + user + "/" + pass + "@" + host + ":"+ port +":" + sid + "\n");
	strbuff.append("torque.database.driver = oracle.jdbc.driver.OracleDriver\n");
	strbuff.append("torque.database.user = " +user + "\n");
	strbuff.append("torque.database.password =" + pass + "\n");
	strbuff.append("torque.database.host = " + host + "\n");
	strbuff.append("torque.sameJavaName = false\n");
	return strbuff.toString();
}

/**
 * Fills table_vec with the first and second columns of each db.sql.table row joined by a dot, so a
 * row (HR, EMP) gives HR.EMP. On any exception the field becomes null.
 */
public void setTable() {
	table_vec = new Vector();
	try {
		String sql = this.getValue("db.sql.table");
		ResultSet rs = dbcontroller.select(sql);
		while(rs.next()){
			table_vec.add(rs.getString(1) + "." + rs.getString(2));
		}
		rs.close();
	}catch (Exception e) {
		table_vec = null;
	}
}

public void setTreePath(TreePath[] treePath) {
	this.treePath = treePath;
}

/**
 * Fills user_vec with the first column of each db.sql.user row; on any exception the field becomes
 * null, which getUser_vec passes on.
 */
public void setUser() {
	user_vec = new Vector();
	try {
		String sql = this.getValue("db.sql.user");
		ResultSet rs = dbcontroller.select(sql);
		while(rs.next()){
			user_vec.add(rs.getString(1));
		}
		rs.close();
	}catch (Exception e) {
		user_vec = null;
	}
}
}
