/*
 * Fills an HSSF workbook with one sheet per key of a map whose keys look like "type:name". getWb
 * writes definition sheets with a model table and, except for SEQUENCE, constraint and index
 * tables; getData writes one plain data table per sheet. Both move the shared rowNo counter
 * together with setTable, which writes an optional header row and then the data rows below it.
 * Both create their cell styles in the given workbook before writing, and isMemory_flag reports
 * whether the latest table ran out of memory.
 */
package elvatia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * データ出力のPOIクラス
 */
public class POIXlsUtil {

	// 行に入れる回数のカウンタ
	int rowNo;

	//スタイル宣言
	HSSFCellStyle styleTable;
	/**
	 * styleTitle is created only by getWb; getData calls setTable without a header, so it never
	 * reads this style.
	 */
	HSSFCellStyle styleTitle;

	//メモリ不足フラグ
	private boolean memory_flag;

	/**
	 * コンストラクタ
	 */
	public POIXlsUtil() {
		rowNo = 0;
		memory_flag = false;
	}

	/**
	 * データ出力情報の設定
	 * @param wb
	 * @param hsmap
	 */
	public HSSFWorkbook getWb(HSSFWorkbook wb,HashMap hsmap) {

		//キー取得
		Set key_name = hsmap.keySet();

		//イテレータに入れる
		Iterator iter_key = key_name.iterator();

		//シートに設定する文字列
		String name;

		// cnt is used as the sheet index for renaming, which matches the sheet just created only
		// if the workbook had no sheets when passed in.
		int cnt = 0;

		// セルのスタイル設定
		setTitleCell(wb);
		setTableCell(wb);

		//無くなるまでループ
		while(iter_key.hasNext()) {

			rowNo = 0;
			//キーを取得
			name = iter_key.next().toString();

			//マップにより各データを取得
			HashMap hs_Definition = (HashMap)hsmap.get(name);

			//型名を取得
			int idx = name.indexOf(":");
			// With a key such as "TABLE:EMP", c_type becomes "TABLE" and the sheet is named
			// "TABLE[EMP]"; a key without a colon gives idx -1 and substring throws.
			String c_type = name.substring(0,idx);

			name = name.substring(0,idx) + "[" + name.substring(idx+1) + "]";

			// mapからシート用のデータを取得
			HashMap hs_Model = (HashMap)hs_Definition.get("model");
			// mapから表のタイトルを取得
			ArrayList arrayTitle_Model = (ArrayList)hs_Model.get("name");
			// mapから表のデータを取得
			ArrayList arrayData_Model = (ArrayList)hs_Model.get("value");

			// シートタブの名前を設定して作成
			HSSFSheet sheet = wb.createSheet("");
			wb.setSheetName(cnt, name, HSSFWorkbook.ENCODING_UTF_16);

			// シートに書き込む
			HSSFRow row = sheet.createRow((short)rowNo);

			// タブ名を設定
			HSSFCell cell = row.createCell((short) 0);
			setUTF(cell, name);
			// Leaves row 1 empty; the "型" label goes on row 2, so the model header lands on row 3
			// and its data starts at row 4.
			rowNo += 2;

			row = sheet.createRow((short)rowNo);
			cell = row.createCell((short) 0);
			setUTF(cell, "型");
			rowNo ++;

			// 表の作成
			setTable(sheet,arrayTitle_Model,arrayData_Model, true);

			// SEQUENCE以外は制約と索引も出力する
			if (!(c_type.equals("SEQUENCE"))) {

				// mapより制約のデータを取得
				HashMap hs_Limitation = (HashMap)hs_Definition.get("limitation");
				// mapよりインデックスのデータを取得
				HashMap hs_Index = (HashMap)hs_Definition.get("index");
				// mapから表のタイトルを取得
				ArrayList arrayTitle_Limitation = (ArrayList)hs_Limitation.get("name");
				// mapから表のデータを取得
				ArrayList arrayData_Limitation = (ArrayList)hs_Limitation.get("value");
				// mapから表のタイトルを取得
				ArrayList arrayTitle_Index = (ArrayList)hs_Index.get("name");
				// mapから表のデータを取得
				ArrayList arrayData_Index = (ArrayList)hs_Index.get("value");

				// After setTable, rowNo points at the last data row, so adding 2 leaves one blank
				// row before the next label.
				rowNo += 2;

				// 制約のタイトルを設定
				row = sheet.createRow((short)rowNo);
				cell = row.createCell((short) 0);
				setUTF(cell, "制約");
				rowNo ++;

				// 表の作成
				setTable(sheet,arrayTitle_Limitation,arrayData_Limitation, true);

				rowNo += 2;
				// インデックスのタイトルを設定
				row = sheet.createRow((short)rowNo);
				cell = row.createCell((short) 0);
				setUTF(cell, "索引");
				rowNo ++;

				// 表の作成
				setTable(sheet,arrayTitle_Index,arrayData_Index, true);

			}
			cnt++;
		}
		return wb;
	}


	/**
	 * データ出力情報の設定
	 * @param wb
	 * @param hsmap
	 */
	public HSSFWorkbook getData(HSSFWorkbook wb,HashMap hsmap) {

		//キー取得
		Set key_name = hsmap.keySet();

		//イテレータに入れる
		Iterator iter_key = key_name.iterator();

		//シートに設定する文字列
		String name;

		int cnt = 0;

		// セルのスタイル設定
		setTableCell(wb);

		//無くなるまでループ
		while(iter_key.hasNext()) {

			rowNo = 0;
			//キーを取得
			name = iter_key.next().toString();

			//マップにより各データを取得
			HashMap hs_Definition = (HashMap)hsmap.get(name);

			//タブ名を取得
			int idx = name.indexOf(":");
			name = name.substring(0,idx) + "[" + name.substring(idx+1) + "]";

			// mapからシート用のデータを取得
			ArrayList arrayTitle_Model = (ArrayList)hs_Definition.get("name");
			// mapから表のデータを取得
			ArrayList arrayData_Model = (ArrayList)hs_Definition.get("value");

			// シートタブの名前を設定して作成
			HSSFSheet sheet = wb.createSheet("");
			wb.setSheetName(cnt, name, HSSFWorkbook.ENCODING_UTF_16);

			// シートに書き込む
			sheet.createRow((short)rowNo);

			// With no header row, -1 makes setTable's first increment put the first data row at
			// row 0.
			rowNo = -1;
			// 表の作成
			setTable(sheet,arrayTitle_Model,arrayData_Model, false);

			cnt++;
		}
		return wb;
	}

	/**
	 * テーブル作成
	 * @param sheet
	 * @param arrayTitle
	 * @param arrayData
	 * @param flag
	 */
	private void setTable(HSSFSheet sheet,ArrayList arrayTitle,ArrayList arrayData,boolean flag) {
		// An OutOfMemoryError anywhere in the table sets memory_flag and ends this table; rows
		// already written stay in the sheet and the caller's loop goes on.
		try {
		// ※表のタイトル作成 (only with flag; getData writes no title row)
		HSSFRow row = flag ? sheet.createRow((short)rowNo) : null;
		// The title list sets the column count even when no header is written, because the data
		// list is flat and is cut into rows of this size.
		int size = arrayTitle.size();

		if (flag) {
			for (int i = 0; i < size; i++) {
				HSSFCell cell = row.createCell((short)i);
				setUTF(cell, arrayTitle.get(i).toString());
				cell.setCellStyle(styleTitle);
			}
		}

		// ※表のデータ作成
		Iterator iter = arrayData.iterator();
		// Example: 3 titles and 6 values give two rows; the data length must be a multiple of the
		// title count, or iter.next throws NoSuchElementException, which is not caught here.
		while (iter.hasNext()) {

			rowNo ++;
			row = sheet.createRow((short) rowNo);

			for (int i = 0; i < size; i++) {
				// A null value is written as an empty string cell.
				String data = "";
				HSSFCell cell = row.createCell((short)i);
				Object obj  = iter.next();
				if (obj != null) {
					data = obj.toString();
				}
				setUTF(cell,data);
				cell.setCellStyle(styleTable);
			}
		}
		memory_flag = false;
		} catch (OutOfMemoryError oom) {
			memory_flag = true;
		}
	}

	/**
	 * メモリ不足フラグを返す
	 */
	public boolean isMemory_flag() {
		return memory_flag;
	}

	/*
	 * セルのスタイル作成メソッド（表部分）
	 */
	private void setTableCell(HSSFWorkbook wb) {

		// All four sides get the same border width and colour index.
		styleTable = wb.createCellStyle();
		// 罫線の太さ
		styleTable.setBorderBottom((short)1);
		// 罫線の色
		styleTable.setBottomBorderColor((short)8);

		styleTable.setBorderLeft((short)1);
		styleTable.setLeftBorderColor((short)8);

		styleTable.setBorderRight((short)1);
		styleTable.setRightBorderColor((short)8);

		styleTable.setBorderTop((short)1);
		styleTable.setTopBorderColor((short)8);
	}

	/*
	 * セルのスタイル作成メソッド（タイトル部分）
	 */
	private void setTitleCell(HSSFWorkbook wb) {

		// Title cells get a fill colour and pattern in addition to the same borders as table
		// cells.
		styleTitle = wb.createCellStyle();

		// セルの表示色
		styleTitle.setFillForegroundColor((short) 48);
		// 表示色のパターン
		styleTitle.setFillPattern((short) 1);

		styleTitle.setBorderBottom((short)1);
		styleTitle.setBottomBorderColor((short)8);

		styleTitle.setBorderLeft((short)1);
		styleTitle.setLeftBorderColor((short)8);

		styleTitle.setBorderRight((short)1);
		styleTitle.setRightBorderColor((short)8);

		styleTitle.setBorderTop((short)1);
		styleTitle.setTopBorderColor((short)8);

	}

	private void setUTF(HSSFCell cell,String val) {

		// Every value, numbers included, is stored as a UTF-16 string cell, so the sheet holds
		// text only.
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue(val);

	}
}
