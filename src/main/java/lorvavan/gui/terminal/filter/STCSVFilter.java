/*
 * Writes query output as CSV to a file stream. start writes the header, column writes the
 * column-name line, row writes each data line, result writes a one-field summary line and end
 * writes a footer, each followed by the configured line break. Every write encodes with the
 * configured charset, so setStream, setEncode and setReturncode must all be called before start,
 * or the writes fail with NullPointerException.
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
 * 出力データをフィルタ処理して、CSV形式でファイルに出力するためのフィルタ.
 */
public class STCSVFilter implements STTerminalFilterInterface{
	// 出力ストリーム
	private FileOutputStream stream;
	// 出力文字エンコード
	private String encode;
	// 改行コード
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
		// リターンコードを変換して出力
		stream.write(aHeader.replaceAll("\n", returnCode).getBytes(encode));
		// The header's own newlines were already replaced by returnCode; this adds the final
		// break.
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * Doubles each double quote, so the text can stand inside a quoted CSV field.
	 */
	private String toCSV(String aText){
		// Example: say "hi" becomes say ""hi"", which callers then wrap in quotes.
		return aText.replace("\"", "\"\"");
	}

	/**
	 * カラム部分の出力を行います.
	 * @param aRecord 文字列データ
	 */
	public void column(EMDBRecord aRecord) throws IOException{
		// レコードのデータを取得
		EMDBRecord column = aRecord;
		for(int i = 0; i < column.size(); i++){
			// Cells are cast to EMStringData, so a column cell of another type raises
			// ClassCastException; names id and name give "id","name" plus the line break.
			String data = "\"" + toCSV(((EMStringData)column.get(i)).getValue()) + "\"";
			stream.write(data.getBytes(encode));
			// レコード末尾以外にカンマをつける
			if(i < column.size() - 1) stream.write(",".getBytes(encode));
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
			stream.write("\"".getBytes(encode));
			// The null string is written without escaping, and binary and text cells become the
			// placeholders BinaryData and ClobData. A cell of any other type still gets its
			// quotes, giving "".
			if(data instanceof EMStringData)
					stream.write(toCSV(((EMStringData)data).getValue()).getBytes(encode));
			else if(data instanceof EMNullData)
					stream.write(STAPConfig.CONFIG.getNullString().getBytes(encode));
			else if(data instanceof EMBinaryData)
					stream.write("BinaryData".getBytes(encode));
			else if(data instanceof EMTextData)
					stream.write("ClobData".getBytes(encode));
			stream.write("\"".getBytes(encode));
			// レコード末尾以外にカンマをつける
			if(i < row.size() - 1) stream.write(",".getBytes(encode));
		}
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 実行結果の出力を行います.
	 * @param aResult 実行結果文字列
	 */
	public void result(String aResult) throws IOException{
		// 実行結果をダブルクォートで囲んで出力
		stream.write("\"".getBytes(encode));
		// The result is quoted and escaped like a cell, so it reads as a one-field CSV line.
		stream.write(toCSV(aResult).getBytes(encode));
		stream.write("\"".getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}

	/**
	 * 終了処理を行います.
	 * @param aFooter 終了処理文字
	 */
	public void end(String aFooter) throws IOException{
		// Unlike start, the footer's newlines are written as they are, not converted.
		stream.write(aFooter.getBytes(encode));
		stream.write(returnCode.getBytes(encode));
	}
}
