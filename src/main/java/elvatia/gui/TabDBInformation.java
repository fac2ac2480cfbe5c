package elvatia.gui;

import elvatia.util.db.DBData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SGA情報: one row per figure, item and value, shown as TabTableSpacePanel shows its table.
 */
public class TabDBInformation extends TabTableSpacePanel{
	private static final String[] keys = {"dbcache", "libcache", "diccache", "sort", "pool"};
	private static final String[] items = {"バッファキャッシュヒット率(%)", "ライブラリキャッシュヒット率(%)",
			"ディクショナリキャッシュヒット率(%)", "メモリ内ソート率(%)", "共有プール空き領域(Byte)"};

	public TabDBInformation(DBData dbdata){
		super(toTable(dbdata.getHs_sga()));
	}

	/**
	 * The figures as a "name"/"value" table; null when they could not be read.
	 */
	private static HashMap toTable(HashMap hs_sga){
		if(hs_sga == null){
			return null;
		}
		ArrayList arrayTitle = new ArrayList();
		arrayTitle.add("項目");
		arrayTitle.add("値");
		ArrayList arrayData = new ArrayList();
		for(int i = 0; i < keys.length; i++){
			arrayData.add(items[i]);
			arrayData.add(hs_sga.get(keys[i]));
		}
		HashMap table = new HashMap();
		table.put("name", arrayTitle);
		table.put("value", arrayData);
		return table;
	}
}
