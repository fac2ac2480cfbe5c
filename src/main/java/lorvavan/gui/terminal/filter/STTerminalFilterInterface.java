/*
 * Contract for an output-format writer. The caller supplies an open file stream, a charset name
 * and a line break, then calls start, column, row for each record, result and end, and finally
 * close. In the HTML writer, result closes the table, so rows written after result land outside
 * it.
 */
package lorvavan.gui.terminal.filter;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.ne.zallenor.unofficial.data.EMDBRecord;

/**
 * 出力データをフィルタ処理して、ファイルに出力するためのフィルタインターフェイス.
 */
public interface STTerminalFilterInterface{
	/**
	 * After this call the filter holds the stream; close closes it.
	 */
	public void setStream(FileOutputStream aStream);

	/**
	 * The implementations shown skip a null stream and ignore an IOException here.
	 */
	public void close();

	/**
	 * フィルタ動作に使用する文字エンコードを設定します.
	 */
	public void setEncode(String aEncode);

	/**
	 * フィルタ動作に使用する改行コードを設定します.
	 */
	public void setReturncode(String aCode);

	/**
	 * 開始文字列メソッド.
	 */
	public void start(String aHeader) throws IOException;

	/**
	 * カラム文字列メソッド.
	 * @param aRecord 文字列データ
	 */
	public void column(EMDBRecord aRecord) throws IOException;

	/**
	 * 行文字列メソッド.
	 * @param aRecord 文字列データ
	 */
	public void row(EMDBRecord aRecord) throws IOException;

	/**
	 * 実行結果文字列メソッド.
	 * @param aResult 実行結果文字列
	 */
	public void result(String aResult) throws IOException;

	/**
	 * 終了文字列メソッド.
	 */
	public void end(String aFooter) throws IOException;
}
