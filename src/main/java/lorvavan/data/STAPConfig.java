package lorvavan.data;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.io.File;

/**
 * The terminal's settings. One shared instance, holding the defaults; only the current folder
 * changes while the program runs (cd).
 */
public class STAPConfig {
	public static final STAPConfig CONFIG = new STAPConfig();

	private String currentDir;

	private STAPConfig() {
		currentDir = System.getProperty("user.dir");
	}

	public Color getBGColor() {
		return Color.black;
	}

	public Color getFGColor() {
		return Color.white;
	}

	public Color getSBGColor() {
		return Color.lightGray;
	}

	public Color getSFGColor() {
		return Color.black;
	}

	public Color getCaretColor() {
		return Color.white;
	}

	public Color getColumnColor() {
		return Color.cyan;
	}

	public Color getRowColor() {
		return Color.white;
	}

	public Color getErrorColor() {
		return Color.red;
	}

	public Color getOtherColor() {
		return Color.yellow;
	}

	public Font getFont() {
		return new Font("Monospaced", Font.PLAIN, 12);
	}

	public String getNullString() {
		return "(null)";
	}

	public int getHistoryLimit() {
		return 100;
	}

	/**
	 * Where LOB values are spooled for their buttons.
	 */
	public String getCacheDir() {
		return System.getProperty("java.io.tmpdir") + File.separator + "stcache";
	}

	public String getCurrentDir() {
		return currentDir;
	}

	public void setCurrentDir(String aDir) {
		currentDir = aDir;
	}

	public String getSaveEncode() {
		return "UTF-8";
	}

	public String getSaveNewLine() {
		return System.getProperty("line.separator");
	}

	/**
	 * "ALL" lists views and system tables for completion as well as tables.
	 */
	public String getTableType() {
		return "ALL";
	}

	/**
	 * Modifier mask of the shortcut keys (S search, E clear). It must differ from the cancel mask,
	 * which the terminal tests after it.
	 */
	public int getShortCut() {
		return InputEvent.ALT_MASK;
	}

	/**
	 * Modifier mask of the cancel key (C).
	 */
	public int getCancel() {
		return InputEvent.CTRL_MASK;
	}
}
