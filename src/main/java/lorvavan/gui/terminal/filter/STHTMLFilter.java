/*
 * Writes query output as an HTML table to a file stream. start opens HTML, BODY, CENTER and TABLE
 * and writes the escaped header as the caption. column writes one row of TH cells and row writes
 * one row of TD cells. result closes the table, writes the result text and closes CENTER, BODY and
 * HTML. Because the closing tags come from result, end's footer lands after </HTML>. Every write
 * needs stream, encode and returnCode set first, and toHTML also reads returnCode.
 */
package lorvavan.gui.terminal.filter;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.ne.zallenor.unofficial.data.EMBinaryData;
import jp.ne.zallenor.unofficial.data.EMDBRecord;
import jp.ne.zallenor.unofficial.data.EMNullData;
import jp.ne.zallenor.unofficial.data.EMStringData;
import jp.ne.zallenor.unofficial.data.EMTextData;

import lorvavan.data.STAPConfig;

/**
 * 出力データをフィルタ処理して、HTML形式でファイルに出力するためのフィルタ.
 */
public class STHTMLFilter implements STTerminalFilterInterface{
	private FileOutputStream stream;
	/**
	 * Charset name handed to getBytes on every write.
	 */
	private String encode;
	/**
	 * Line break written after every tag and inserted after each <BR> that toHTML emits.
	 */
	private String returnCode;

	public void setStream(FileOutputStream aStream){
		stream = aStream;
	}

	public void setEncode(String aEncode){
		encode = aEncode;
	}

	public void setReturncode(String aCode){
		returnCode = aCode;
	}

	/**
	 * 文字列をHTMLの表示用に変換します(改行は<BR>に置き換えます).
	 * @param aText 文字列
	 * @return HTML文字列
	 */
	private String toHTML(String aText){
		// Each character maps on its own, so escaping order does not matter. Example: "a<b"
		// followed by a newline and "c" becomes "a&lt;b<BR>" plus returnCode plus "c".
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < aText.length(); i++){
			char c = aText.charAt(i);
			switch(c){
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&#39;"); break;
				// A newline becomes both a visible break and a real break in the file, so
				// multi-line text keeps its shape in the source; a carriage return passes through
				// unchanged.
				case '\n': buffer.append("<BR>").append(returnCode); break;
				default: buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * A null stream is skipped and an IOException while closing is ignored.
	 */
	public void close(){
		try{
			// ファイルストリームを閉じる
			if(stream != null) stream.close();
		}
		catch(IOException aException){
		}
	}

	/**
	 * 開始処理を行います.
	 */
	public void start(String aHeader) throws IOException{
		stream.write("<HTML>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("<BODY>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("<CENTER>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("<TABLE BORDER=1 CELLSPACING=0 >".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write(" <CAPTION>".getBytes(encode));
		// The header is escaped, so any markup in it shows as literal text in the caption.
		stream.write(toHTML(aHeader).getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write(" </CAPTION>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * カラム部分の出力を行います.
	 * @param aRecord 文字列データ
	 */
	public void column(EMDBRecord aRecord) throws IOException{
		stream.write(" <TR>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		// レコードのデータを取得
		EMDBRecord column = aRecord;
		for(int i = 0; i < column.size(); i++){
			// HTMLのテーブルデータ出力
			stream.write("  <TH BGCOLOR=#0066ff><FONT COLOR=#ffffff>".getBytes(encode));
			stream.write(returnCode.getBytes(encode));
			// Column cells are cast to EMStringData; another type raises ClassCastException.
			String data = ((EMStringData)column.get(i)).getValue();
			stream.write(toHTML(data).getBytes(encode));
			stream.write(returnCode.getBytes(encode));
			stream.write("  </FONT></TH>".getBytes(encode));
			stream.write(returnCode.getBytes(encode));
		}
		stream.write("</TR>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 行記述用メソッド.
	 * @param aRecord 文字列データ
	 */
	public void row(EMDBRecord aRecord) throws IOException{
		stream.write("<TR>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		// レコードのデータを取得
		EMDBRecord row = aRecord;
		for(int i = 0; i < row.size(); i++){
			// データを取得して文字列に変換
			Object data = row.get(i);
			// If the cell is none of the four types checked, tableData stays null and toHTML fails
			// with NullPointerException.
			String tableData = null;
			stream.write("  <TD><FONT COLOR=#0066ff>".getBytes(encode));
			stream.write(returnCode.getBytes(encode));
			if(data instanceof EMStringData)
					tableData = ((EMStringData)data).getValue();
			else if(data instanceof EMNullData)
					tableData = STAPConfig.CONFIG.getNullString();
			else if(data instanceof EMBinaryData) tableData = "BinaryData";
			else if(data instanceof EMTextData) tableData = "ClobData";
			stream.write(toHTML(tableData).getBytes(encode));
			stream.write(returnCode.getBytes(encode));
			stream.write("  </FONT></TD>".getBytes(encode));
			stream.write(returnCode.getBytes(encode));
		}
		stream.write("</TR>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 実行結果の出力を行います.
	 * @param aResult 実行結果文字列
	 */
	public void result(String aResult) throws IOException{
		// The table ends here rather than in end, so result must follow the last row.
		stream.write("</TABLE>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write(toHTML(aResult).getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("</CENTER>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("</BODY>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
		stream.write("</HTML>".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 終了処理を行います.
	 */
	public void end(String aFooter) throws IOException{
		// The footer is written raw, with no escaping, after the closing </HTML>.
		stream.write(aFooter.getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}
}
