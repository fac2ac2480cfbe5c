/*
 * Carries one request from STSearchDialog: the direction SEARCH or RSEARCH, the word, an
 * ignore-case flag and a regex flag, all fixed at construction.
 */
package lorvavan.gui.terminal.event;

/**
 * 文字列検索要求イベント.
 */
public class STSearchEvent{
	public static final int SEARCH = 1;
	/**
	 * RSEARCH is sent by the dialog's rsearch button, SEARCH by the search button and Enter.
	 */
	public static final int RSEARCH = 0;

	// イベントの種類
	private int type;
	// 検索対象文字列
	private String word;
	// 大文字小文字無視有無
	private boolean ignore;
	// 正規表現使用有無
	private boolean regex;

	public STSearchEvent(int aType, String aWord, boolean aIgnore,
			boolean aRegex){
		type = aType;
		word = aWord;
		ignore = aIgnore;
		regex = aRegex;
	}

	public int getType(){
		return type;
	}

	public String getWord(){
		return word;
	}

	public boolean getIgnoreCase(){
		return ignore;
	}

	public boolean getRegexCase(){
		return regex;
	}
}
