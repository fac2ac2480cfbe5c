/*
 * Wraps a single Oracle JDBC connection and the most recent statement. dbConnect builds a
 * thin-driver URL and opens the connection with auto-commit off, so changes need an explicit
 * commit through getConn(). exe_sql, select and select_ptst then run SQL, limiting results to 20
 * rows unless prop.getRegist() is non-null and equals prop.getRegist_code(). Only dbConnect sets
 * conn, so calling the others first hits a null connection. ptst_close closes whatever statement
 * exe_sql or select stored last.
 */
package elvatia.util.db;

import elvatia.gui.StaticProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBController {

    private Connection conn = null;
    private final String driver = "oracle.jdbc.driver.OracleDriver";
    private final String thin   = "jdbc:oracle:thin:@";
    private String port         = ":1521:";
    private String user         = null;
    private String password     = null;
    private String host         = null;
    private String sid         = null;
    private PreparedStatement ptst = null;
    private StaticProperties prop = null;

    /**
     * コンストラクタ
     */
    public DBController() {
        prop = StaticProperties.getInstance();
    }

    /**
     * データベースに接続する
     *
     * @param userName
     * @param passwd
     * @param host
     * @param dbName
     * @param listener port
     */
    public boolean dbConnect( String userName,String passwd,String host,String dbName,String listener ) {

        this.user = userName;
        this.password = passwd;
        this.host = host;
        this.sid = dbName;
        this.port = ":" + listener + ":";

        // For example, host "dbhost", listener "1521" and dbName "ORCL" give
        // "jdbc:oracle:thin:@dbhost:1521:ORCL".
        String url = this.thin + host + this.port + dbName;

        //DBに接続する
        try {
          Class.forName( this.driver );
          this.conn = DriverManager.getConnection( url,this.user,this.password );
          this.conn.setAutoCommit( false );

          return( true );

        }catch( Exception e ) {
          // Any failure, including a missing driver class, returns false; the credential fields
          // stay set and conn keeps its earlier value.
          return( false );
        }
    }//コネクタの終端

    /**
     * DBと切断する
     *
     */
    public boolean dbCut() {
        try {
            this.conn.close();
            return( true );
        }catch( Exception e ) {
            // Also returns false when no connection was ever opened, since the null dereference is
            // caught here.
            return( false );
        }
    }//dbCutの終端

    /**
     * sqlを実行する
     * @param sql
     */
    public ResultSet exe_sql( String sql ) throws Exception {

        ResultSet rs = null;

        // Replaces the stored statement without closing the previous one.
        this.ptst = this.conn.prepareStatement( sql );
        if( this.prop.getRegist() == null ||
            this.prop.getRegist().equals( this.prop.getRegist_code() ) == false ) {
            //20行に制限
            this.ptst.setMaxRows( 20 );
        }

        // execute() is true only when the first result is a ResultSet; for updates the method
        // returns null, and the change stays uncommitted.
        boolean flg = this.ptst.execute();
        if( flg ) {
            rs = this.ptst.getResultSet();
        }
        return( rs );
    }

    /**
     * Connectionを返す
     */
    public Connection getConn() {
        return( this.conn );
    }

    /**
        * SIDを返す
        */
       public String getSid() {
           return( this.sid );
       }

    /**
     * Statementをクローズする
     */
    public void ptst_close() {
        try {
            this.ptst.close();
        }catch( Exception e ) {}
    }

    /**
     * SELECT文を実行し、結果を返す
     * 引数にselect文を指定する
     */
    public ResultSet select( String sql ) {

        ResultSet rs = null;
        //SQLを実行する
        try {
            // Scroll-insensitive and read-only, so callers may move backward or jump to absolute
            // rows.
            this.ptst = this.conn.prepareStatement( sql,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY );

            if( this.prop.getRegist() == null ||
                this.prop.getRegist().equals( this.prop.getRegist_code() ) == false ) {
                //20行に制限
                this.ptst.setMaxRows( 20 );
            }

            rs = this.ptst.executeQuery();
            return( rs );
        }catch( Exception e ) {
            // Failures, including a null connection, are printed and reported as a null result.
            e.printStackTrace();
            return( null );
        }
    }

    /**
     * SELECT文を実行し、結果を返す
     * 引数にPreparedStatementインスタンスを指定する
     */
    public ResultSet select_ptst( PreparedStatement ptst ) {

        ResultSet rs = null;
        //SQLを実行する
        try {
            // The parameter shadows the field, so this mutates the caller's statement, and
            // ptst_close will not close it.
            if( this.prop.getRegist() == null ||
                this.prop.getRegist().equals( this.prop.getRegist_code() ) == false ) {
                //20行に制限
                ptst.setMaxRows( 20 );
            }
            rs = ptst.executeQuery();
            return( rs );
        }catch( Exception e ) {
            return( null );
        }
    }

}
