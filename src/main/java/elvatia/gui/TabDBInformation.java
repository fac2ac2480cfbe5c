package elvatia.gui;

import elvatia.util.ScrollTable;
import elvatia.util.db.DBData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class TabDBInformation extends JPanel{
	private boolean sql_flag = true;
	private final String[] keys = {"dbcache", "libcache", "diccache", "sort", "pool"};
	private final String[] items = {"バッファキャッシュヒット率(%)", "ライブラリキャッシュヒット率(%)",
			"ディクショナリキャッシュヒット率(%)", "メモリ内ソート率(%)", "共有プール空き領域(Byte)"};

	/**
	 * SGA情報: one row per figure, item and value. A null map leaves the panel empty and sql_flag
	 * false.
	 */
	public TabDBInformation(DBData dbdata){
		HashMap hs_sga = dbdata.getHs_sga();
		if(hs_sga != null){
			ArrayList arrayTitle = new ArrayList();
			arrayTitle.add("項目");
			arrayTitle.add("値");
			ArrayList arrayData = new ArrayList();
			for(int i = 0; i < keys.length; i++){
				arrayData.add(items[i]);
				arrayData.add(hs_sga.get(keys[i]));
			}

			ScrollTable scrollTable = new ScrollTable(arrayTitle, arrayData, false, null);

			setLayout(new BorderLayout());
			this.add(scrollTable);
		}else{
			sql_flag = false;
		}
	}

	public boolean isSql_flag(){
		return sql_flag;
	}
}
