package elvatia.util;

import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Static input checks: on failure each shows a modal information dialog with the message and
 * returns false; true means the input passed.
 */
public class Validate {

	private static final String required_title = "入力エラー";

	/**
	 * HashMap に登録済みになっているかどうかをチェックする(JDialog用)
	 *
	 * @param htmap  登録するHashMap
	 * @param key    チェックする文字列
	 * @param msg    登録済みの場合表示するメッセージ
	 * @param frame  親フレーム
	 *
	 * @return 結果(true=>ok)
	 */
	public static boolean repeat(HashMap htmap,String key,String msg,JDialog frame)
	{
		// Only key presence is tested, so a key mapped to null still counts as already registered.
		if( htmap.containsKey(key) ) {
			JOptionPane.showConfirmDialog(frame,msg,required_title,JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
			return(false);
		}
		return(true);
	}

	/**
	 * HashMap に登録済みになっているかどうかをチェックする(JFrame用)
	 *
	 * @param htmap  登録するHashMap
	 * @param key    チェックする文字列
	 * @param msg    登録済みの場合表示するメッセージ
	 * @param frame  親フレーム
	 *
	 * @return 結果(true=>ok)
	 */
	public static boolean repeat(HashMap htmap,String key,String msg,JFrame frame)
	{
		if( htmap.containsKey(key) ) {
			JOptionPane.showConfirmDialog(frame,msg,required_title,JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
			return(false);
		}
		return(true);
	}

	/**
	 * 入力しているかどうかをチェックする(JDialog用)
	 *
	 * @param value  値
	 * @param msg    無入力の場合表示するメッセージ
	 * @param frame  親フレーム
	 *
	 * @return 結果(true=>ok)
	 */
	public static boolean required(String value,String msg,JDialog frame)
	{
		// A null value throws NullPointerException, and whitespace-only input passes because only
		// length zero fails.
		if( value.length() == 0 ) {
			JOptionPane.showConfirmDialog(frame,msg,required_title,JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
			return(false);
		}
		return(true);
	}

	/**
	 * 入力しているかどうかをチェックする(JFrame用)
	 *
	 * @param value  値
	 * @param msg    無入力の場合表示するメッセージ
	 * @param frame  親フレーム
	 *
	 * @return 結果(true=>ok)
	 */
	public static boolean required(String value,String msg,JFrame frame)
	{
		if( value.length() == 0 ) {
			JOptionPane.showConfirmDialog(frame,msg,required_title,JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
			return(false);
		}
		return(true);
	}
}
