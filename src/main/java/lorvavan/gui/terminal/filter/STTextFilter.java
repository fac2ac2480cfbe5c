/*
 * Writes query output as tab-separated text: a header, a column-name line, one line per row, a
 * result line and a footer, each followed by the configured line break. Values are written
 * unquoted and unescaped, so a tab or newline inside a value shifts the columns of that line.
 * setStream, setEncode and setReturncode must be called before start.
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
 * 出力データをフィルタ処理して、タブ区切りテキストでファイルに出力するためのフィルタ.
 */
public class STTextFilter implements STTerminalFilterInterface{
	private FileOutputStream stream;
	private String encode;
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
	 * @param aHeader 開始文字
	 */
	public void start(String aHeader) throws IOException{
		// Each newline in the header becomes returnCode, and the next write adds the final break.
		stream.write(aHeader.replaceAll("\n", returnCode).getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * カラム部分の出力を行います.
	 * @param aRecord 文字列データ
	 */
	public void column(EMDBRecord aRecord) throws IOException{
		// レコードのデータを取得
		EMDBRecord column = aRecord;
		for(int i = 0; i < column.size(); i++){
			// Column cells are cast to EMStringData; another type raises ClassCastException.
			String data = ((EMStringData)column.get(i)).getValue();
			stream.write(data.getBytes(encode));
			// レコード末尾以外にタブをつける
			if(i < column.size() - 1) stream.write("\t".getBytes(encode));
		}
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 行記述用メソッド.
	 * @param aRecord 文字列データ
	 */
	public void row(EMDBRecord aRecord) throws IOException{
		// レコードのデータを取得
		EMDBRecord row = aRecord;
		for(int i = 0; i < row.size(); i++){
			// データを取得して文字列に変換
			Object data = row.get(i);
			// The null string is written for NULL cells and placeholders for binary and text
			// cells. A cell of another type writes nothing, but its tab is still written, so later
			// columns stay in place.
			if(data instanceof EMStringData)
					stream.write(((EMStringData)data).getValue().getBytes(encode));
			else if(data instanceof EMNullData)
					stream.write(STAPConfig.CONFIG.getNullString().getBytes(encode));
			else if(data instanceof EMBinaryData)
					stream.write("BinaryData".getBytes(encode));
			else if(data instanceof EMTextData)
					stream.write("ClobData".getBytes(encode));
			// レコード末尾以外にタブをつける
			if(i < row.size() - 1) stream.write("\t".getBytes(encode));
		}
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 実行結果の出力を行います.
	 * @param aResult 実行結果文字列
	 */
	public void result(String aResult) throws IOException{
		// The result is written as is, with no newline conversion.
		stream.write(aResult.getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 終了処理を行います.
	 * @param aFooter 終了処理文字
	 */
	public void end(String aFooter) throws IOException{
		// The footer is also written without converting its newlines.
		stream.write(aFooter.getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}
}
