package lorvavan.gui.terminal;

import java.util.ArrayList;

/**
 * 実行したコマンド履歴を保持するためのクラス.
 */
public class STHistory {
	private ArrayList history;
	private int index;
	private int limit;

	/**
	 * Without a limit argument, limit stays 0 and no entry is dropped.
	 */
	public STHistory(){
		history = new ArrayList();
		// 履歴の参照位置
		index = 0;
	}

	/**
	 * aLimit is the most entries kept. Example: limit 3 holding a,b,c, then adding d leaves b,c,d.
	 */
	public STHistory(int aLimit){
		this();
		limit = aLimit;
	}

	/**
	 * 履歴を全削除します.
	 */
	public void clearHistory(){
		history.clear();
		// 履歴の参照位置を戻す
		index = 0;
	}

	/**
	 * 履歴を追加します.
	 * @param aHistory 履歴
	 */
	public void addHistory(String aHistory){
		// Dropping the oldest entry before adding keeps the size at or below limit. A limit of 0
		// keeps every entry.
		if(limit > 0 && limit <= history.size()) history.remove(0);
		history.add(aHistory);
		// 履歴の参照位置を直前に
		index = history.size();
	}

	/**
	 * 履歴数を返します.
	 * @return 履歴数
	 */
	public int getSize(){
		return history.size();
	}

	/**
	 * 履歴を返します.
	 * @return 履歴
	 */
	public String getHistory(int aIndex){
		// Index 0 is the oldest entry.
		return (String)history.get(aIndex);
	}

	/**
	 * 過去に遡った履歴を返します.
	 * @return 履歴
	 */
	public String getBackHistory(){
		String nowHistory = null;
		try{
			// Moving back past the oldest entry lands in the catch. The oldest entry, or "" when
			// empty, is returned and index stays at 0.
			nowHistory = (String)history.get(--index);
		}
		catch(IndexOutOfBoundsException aException){
			if(history.size() > 0) nowHistory = (String)history.get(0);
			else nowHistory = "";
			index = 0;
		}
		return nowHistory;
	}

	/**
	 * 新しく進んだ履歴を返します.
	 * @return 履歴
	 */
	public String getNextHistory(){
		String nowHistory = null;
		try{
			// Moving forward past the newest entry returns "" and parks index at size, so going
			// back again returns the newest entry.
			nowHistory = (String)history.get(++index);
		}
		catch(IndexOutOfBoundsException aException){
			nowHistory = "";
			index = history.size();
		}
		return nowHistory;
	}
}
