/*
 * A table of columns and rows whose cells record both an old and a new value, so that edits can be
 * sent as ModifyData XML for SQL updates. ModifyDataXML walks every row and column and writes one
 * element per changed cell, recursing into columns that hold nested tables. SetModifyDataByXML
 * reverses this: it locates rows by the defaultcolumn key and sets new values, appending rows it
 * cannot find. _columns and _rows must stay aligned by index, which is why the column add, insert
 * and remove methods also change every row. AutoFormat computes RowSpan and ColSpan for display,
 * and ToJson and ParseFromJson convert the column definitions and data to and from JSON.
 */
package com.torlefen.data.modifydata;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/*
 * 在应用程序界面逻辑中可临时存储数据和相关显示状态的数据结构。
 * 数据结构中记录修改的数据，便于提交到sql 
 */

public class MDDataTable extends MDObject {
	public String HeaderCssClass = "";

	MDDataColumnCollection _columns;
	private MDDataRowCollection _rows = null;

	/**
	 * Caption of the key column; MaxID, the XML defaultcolumn attribute and the row collection's
	 * key lookups all read it, and an empty value means the table has no key column.
	 */
	public String DefaultColumn = "";

	public MDDataTable() {
		_columns = new MDDataColumnCollection();
		_rows = new MDDataRowCollection();
		MDDataType = DataType.TABLE;
	}

	/**
	 * Only the column definitions are copied, each through MDDataColumn's copy constructor; the
	 * new table starts with no rows and an empty DefaultColumn.
	 */
	public MDDataTable(MDDataColumnCollection columns) {
		_columns = new MDDataColumnCollection();
		_rows = new MDDataRowCollection();
		MDDataType = DataType.TABLE;

		for (int i = 0; i < columns.Count(); i++) {
			_columns.Add(new MDDataColumn(columns.get(i)));
		}
	}

	/*
	 * 复制一个新的数据表(结构与表相同，行各自一份)
	 * 
	 * @param datatable 需要导入数据的表
	 */
	public MDDataTable(MDDataTable datatable) {
		_columns = new MDDataColumnCollection();
		_rows = new MDDataRowCollection();
		MDDataType = DataType.TABLE;

		int i;
		for (i = 0; i < datatable._columns.Count(); i++) {
			_columns.Add(new MDDataColumn(datatable._columns.get(i)));
		}
		// Each row goes through MDDataRow's copy constructor, so the new table holds its own row
		// objects rather than the source's.
		for (i = 0; i < datatable._rows.Count(); i++) {
			_rows.Add(new MDDataRow(datatable._rows.get(i)));
		}
		DefaultColumn = datatable.DefaultColumn;
		HeaderCssClass = datatable.HeaderCssClass;
	}

	/**
	 * 扫描表中ID列的最大值
	 * 
	 * @return 表中ID列的最大值
	 */
	public int MaxID() {
		// Starting at 0 means that an empty table, a missing key column or a non-INT key column
		// all yield 0; with ids 3, 7 and 5 the result is 7.
		int maxid = 0;
		int index = ColumnIndex(DefaultColumn);
		if (index >= 0 && _columns.get(index).dataType == DataType.INT) {
			for (int i = 0; i < _rows.Count(); i++) {
				int value = DataTypeConv.ToInt(_rows.get(i).getAt(index).getValue());
				if (value > maxid)
					maxid = value;
			}
		}
		return maxid;
	}

	/**
	 * 将此表中修改的数据，形成ModifyData xml 语法数据
	 * 
	 * @return ModifyData 数据协议语法
	 */
	public String ModifyDataXML() {
		return ChildModifDataXML(this);
	}

	/**
	 * 子结构数据形成ModifyData xml 语法数据
	 * 
	 * @param table 子数据表
	 * @return ModifyData 语法数据
	 */
	protected String ChildModifDataXML(MDDataTable table) {
		// A null table and a table with no changes both give "", which the caller treats as "write
		// nothing".
		if (table == null)
			return "";
		String xml = "";
		for (int i = 0; i < table.getRows().Count(); i++) {
			MDDataRow r = table.getRows().get(i);
			for (int j = 0; j < table.getColumns().Count(); j++) {
				MDDataColumn column = table.getColumns().get(j);
				String datatype = "";
				// These names are the same strings ParseDataType reads back; a type not listed
				// here leaves datatype empty.
				switch (column.dataType) {
					case STRING:
						datatype = "String";
						break;
					case FLOAT:
						datatype = "Float";
						break;
					case INT:
						datatype = "Int";
						break;
					case TINYINT:
						datatype = "TinyInt";
						break;
					case DATETIME:
						datatype = "DateTime";
						break;
					case BIT:
						datatype = "Bit";
						break;
					case COLOR:
						datatype = "Color";
						break;
					case TABLE:
						datatype = "Table";
						break;
					default:
						break;
				}

				// A nested table cell produces a wrapper element only when its own recursion found
				// changes, so unchanged child tables add nothing.
				if (column.dataType == DataType.TABLE) {
					String cxml = ChildModifDataXML((MDDataTable) r.getAt(j));
					if (cxml == "")
						continue;
					
					// The key written is the key cell's new value when one is set and its old
					// value otherwise, so the reader can find a row whose key was just edited by
					// either text.
					xml += "<data"
							+ (table.DefaultColumn == "" ? "" : " defaultcolumn='"
									+ StringEscapeUtils.escapeXml11(ValueText(r.getAt(table.DefaultColumn).getNewValue() == null ? r.getAt(table.DefaultColumn).getOldValue() : r.getAt(table.DefaultColumn).getNewValue())) + "'") + " caption='" + StringEscapeUtils.escapeXml11(column.Caption) + "'" + " datatype='" + datatype + "'>" + cxml + "</data>";
				} else {
					MDValue obj = (MDValue) r.getAt(j);
					// Only changed cells produce an element; it carries both old and new text,
					// plus sqlargument when the column has one.
					if (obj.IsChanged()) {
						xml += "<data"
								+ (table.DefaultColumn == "" ? "" : " defaultcolumn='"
										+ StringEscapeUtils.escapeXml11(ValueText(r.getAt(table.DefaultColumn).getNewValue() == null ? r.getAt(table.DefaultColumn).getOldValue() : r.getAt(table.DefaultColumn).getNewValue())) + "'") + " caption='" + StringEscapeUtils.escapeXml11(column.Caption) + "'" + (column.SqlArgument == null || column.SqlArgument.isEmpty() ? "" : " sqlargument='" + StringEscapeUtils.escapeXml11(column.SqlArgument) + "'") + " datatype='" + datatype + "' oldvalue='" + StringEscapeUtils.escapeXml11(ValueText(obj.getOldValue())) + "' newvalue='" + StringEscapeUtils.escapeXml11(ValueText(obj.getNewValue())) + "' />";
					}
				}
			}
		}
		return xml;
	}

	/**
	 * Unknown text, including an empty name, maps to DataType.NULL.
	 */
	DataType ParseDataType(String datatype) {
		DataType dt = DataType.NULL;
		if (datatype.equals("Bit"))
			dt = DataType.BIT;
		else if (datatype.equals("Color"))
			dt = DataType.COLOR;
		else if (datatype.equals("DateTime"))
			dt = DataType.DATETIME;
		else if (datatype.equals("Float"))
			dt = DataType.FLOAT;
		else if (datatype.equals("Int"))
			dt = DataType.INT;
		else if (datatype.equals("String"))
			dt = DataType.STRING;
		else if (datatype.equals("TinyInt"))
			dt = DataType.TINYINT;
		else if (datatype.equals("Table"))
			dt = DataType.TABLE;
		return dt;
	}

	/**
	 * 由ModifyData xml 语法数据，修改数据结构
	 * 
	 * @param xml ModifyData 数据
	 * @return false when the xml could not be read
	 */
	public boolean SetModifyDataByXML(String xml) {
		// An empty input changes nothing and counts as success.
		if (xml.length() == 0)
			return true;
		xml = "<data>" + xml + "</data>";

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputStream is_xml = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));

		try {
			// 禁止DOCTYPE，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xmldoc = db.parse(is_xml);

			Node node = xmldoc.getFirstChild().getFirstChild();
			SetChildModifDataByXML(this, node);
			return true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parser and IO errors are printed and reported as false; nodes applied before an error
		// are not rolled back.
		return false;
	}

	/**
	 * 根据ModifyData 生成的数据，修改数据表的ModifyData 数据
	 * 
	 * @param table 当前结构数据表
	 * @param node  数据修改XMl数据
	 */

	protected void SetChildModifDataByXML(MDDataTable table, Node node) {
		if (table == null || node == null)
			return;

		while (node != null) {
			String caption = node.getAttributes().getNamedItem("caption") == null ? "" : node.getAttributes().getNamedItem("caption").getNodeValue();
			String newValue = node.getAttributes().getNamedItem("newvalue") == null ? null : node.getAttributes().getNamedItem("newvalue").getNodeValue();
			// If no column caption matches, colIndex stays 0 and dataType stays NULL, so the value
			// lands in the first column.
			int colIndex = 0;

			DataType dataType = DataType.NULL;
			for (int i = 0; i < table.getColumns().Count(); i++) {
				if (table.getColumns().get(i).Caption.equals(caption)) {
					colIndex = i;
					dataType = table.getColumns().get(i).dataType;
					break;
				}
			}

			String defaultColumn = node.getAttributes().getNamedItem("defaultcolumn") == null ? "" : node.getAttributes().getNamedItem("defaultcolumn").getNodeValue();

			int j;
			// The first row whose key cell has old or new text equal to the attribute is updated;
			// an empty attribute matches the first row.
			for (j = 0; j < table.getRows().Count(); j++) {
				MDDataRow r = table.getRows().get(j);
				if (defaultColumn.isEmpty() || ValueText(r.getAt(table.DefaultColumn).getOldValue()).equals(defaultColumn) || ValueText(r.getAt(table.DefaultColumn).getNewValue()).equals(defaultColumn)) {
					// For a nested table, the element's children are applied to the table held in
					// that row's cell.
					if (dataType == DataType.TABLE) {
						MDDataTable oTable = (MDDataTable) r.getAt(colIndex);
						SetChildModifDataByXML(oTable, node.getFirstChild());
					} else
						r.getAt(colIndex).setNewValue(newValue);
					break;
				}
			}

			// When no row matched, a new row is appended with its key set to the attribute and the
			// value placed in the target column; nested table elements without a matching row are
			// dropped.
			if (j == table.getRows().Count() && dataType != DataType.TABLE) {
				MDDataRow r = table.NewRow();
				r.getAt(table.DefaultColumn).setNewValue(defaultColumn);
				r.getAt(colIndex).setNewValue(newValue);
				table.getRows().Add(r);
			}
			node = node.getNextSibling();
		}
	}

	public MDDataColumnCollection getColumns() {
		return _columns;
	}

	public MDDataRowCollection getRows() {
		return _rows;
	}

	public MDDataRow NewRow() {
		return new MDDataRow(this);
	}

	public void Clear() {
		_columns.Clear();
		_rows.Clear();
	}

	/**
	 * Produces the same result as the copy constructor: copied columns, copied rows, and the same
	 * key column and CSS class.
	 */
	public MDDataTable Clone() {
		MDDataTable newTable = new MDDataTable();
		for (int i = 0; i < getColumns().Count(); i++) {
			newTable.getColumns().Add(new MDDataColumn(getColumns().get(i)));
		}
		for (int i = 0; i < getRows().Count(); i++) {
			newTable.getRows().Add(new MDDataRow(getRows().get(i)));
		}
		newTable.DefaultColumn = DefaultColumn;
		newTable.HeaderCssClass = HeaderCssClass;
		return newTable;
	}

	@Override
	public boolean equals(Object obj) {
		// Tables of different sizes differ; otherwise columns and rows are compared by index.
		if (obj instanceof MDDataTable) {
			MDDataTable dt = (MDDataTable) obj;
			if (_columns.Count() != dt._columns.Count() || _rows.Count() != dt._rows.Count())
				return false;
			for (int i = 0; i < dt._columns.Count(); i++) {
				if (!_columns.get(i).equals(dt._columns.get(i)))
					return false;
			}
			for (int i = 0; i < dt._rows.Count(); i++) {
				if (!_rows.get(i).equals(dt._rows.get(i)))
					return false;
			}
		} else
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A table with no columns hashes to 0 even if it holds rows; otherwise column and row
		// hashes are XOR-combined, so tables that compare equal give equal codes.
		int code = 0;

		if (_columns.Count() != 0) {
			code = _columns.get(0).hashCode();
			for (int i = 0; i < _columns.Count(); i++) {
				code = code ^ _columns.get(i).hashCode();
			}
			for (int i = 0; i < _rows.Count(); i++) {
				code = code ^ _rows.get(i).hashCode();
			}
		}
		return code;
	}

	/**
	 * Each existing row gets a fresh empty cell of the column's type (or an empty nested table) so
	 * row width keeps matching the column count; the new column's index is returned.
	 */
	public int AddColumn(MDDataColumn column) {
		_columns.Add(column);
		for (int i = 0; i < _rows.Count(); i++) {
			MDDataRow r = _rows.get(i);
			if (column.dataType == DataType.TABLE)
				r.Add(new MDDataTable());
			else
				r.Add(new MDValue(column.dataType));
		}
		return _columns.Count() - 1;
	}

	/**
	 * Cells are inserted at the same index in every row, shifting later cells right just as the
	 * columns shift.
	 */
	public int InsertColumn(int index, MDDataColumn column) {
		_columns.Insert(index, column);
		for (int i = 0; i < _rows.Count(); i++) {
			MDDataRow r = _rows.get(i);
			if (column.dataType == DataType.TABLE)
				r.Insert(index, new MDDataTable());
			else
				r.Insert(index, new MDValue(column.dataType));
		}
		return index;
	}

	/**
	 * 遍历表的列定义检查是否重复
	 * 
	 * @return 重复说明
	 */
	public String CheckColumn() {
		// Captions and SqlArguments are compared by their text.
		String prompt = "";

		// The counts are of matching pairs, not of columns: three columns captioned "A" give pairs
		// (0,1), (0,2) and (1,2), so the count is 3. Objects.equals treats two null SqlArguments
		// as equal, and those are counted under a null key.
		HashMap<String, Integer> captions = new HashMap<String, Integer>();
		HashMap<String, Integer> arguments = new HashMap<String, Integer>();

		for (int i = 0; i < getColumns().Count(); i++) {
			MDDataColumn col1 = getColumns().get(i);
			for (int j = i + 1; j < getColumns().Count(); j++) {
				MDDataColumn col2 = getColumns().get(j);
				if (col1.Caption.equals(col2.Caption)) {
					if (captions.containsKey(col1.Caption)) {
						captions.put(col1.Caption, captions.get(col1.Caption) + 1);
					} else {
						captions.put(col1.Caption, 1);
					}
				}
				if (Objects.equals(col1.SqlArgument, col2.SqlArgument)) {
					if (arguments.containsKey(col1.SqlArgument)) {
						arguments.put(col1.SqlArgument, arguments.get(col1.SqlArgument) + 1);
					} else {
						arguments.put(col1.SqlArgument, 1);
					}
				}
			}
		}
		Iterator<Map.Entry<String, Integer>> iter = captions.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			Integer val = entry.getValue();
			// Each duplicated caption and argument adds one HTML line to the message; no
			// duplicates gives "".
			prompt += "名称:" + key + " 重复了" + val.toString() + "次<br/>";
		}

		iter = arguments.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			Integer val = entry.getValue();
			prompt += "参数:" + key + " 重复了" + val.toString() + "次<br/>";
		}
		return prompt;
	}

	/** 根据名称检索列序号
	 * @param caption 列名
	 * @return 列序号
	 */
	public int ColumnIndex(String caption) {
		// Matching is exact and case-sensitive; the first matching column wins and -1 means none.
		for (int i = 0; i < _columns.Count(); i++) {
			if (_columns.get(i).Caption.equals(caption))
				return i;
		}
		return -1;
	}

	/**
	 * The cell at the same index is removed from every row to keep rows aligned with the columns.
	 */
	public void RemoveColumnAt(int index) {
		_columns.RemoveAt(index);
		for (int i = 0; i < _rows.Count(); i++) {
			MDDataRow r = _rows.get(i);
			r.RemoveAt(index);
		}
	}

	public void RemoveColumn(String caption) {
		int index = ColumnIndex(caption);
		if (index >= 0) {
			RemoveColumnAt(index);
		}
	}

	/**
	 * 表检测到有需要更新的数据
	 * @return 需要更新为true 默认false
	 */
	@Override
	public boolean IsChanged() {
		// Stops at the first changed cell; a nested table cell answers through this same method.
		for (int i = 0; i < getRows().Count(); i++) {
			MDDataRow r = getRows().get(i);
			for (int j = 0; j < getColumns().Count(); j++) {
				if (r.getAt(j).IsChanged())
					return true;
			}
		}
		return false;
	}

	/**
	 * 自动形成含有rowspan colspan 格式化数据
	 * 
	 * @param check 传入按相邻相同数据的合井说明 check=1 相邻行相同数据合井，2=相邻列，3=允许行列合井
	 */

	public void AutoFormat(int check) {

		// Bit 1 selects row merging and bit 2 column merging; only the spans being recomputed are
		// reset to 1, so check=1 keeps existing ColSpan values.
		for (int i = 0; i < getRows().Count(); i++) {
			MDDataRow r = getRows().get(i);
			for (int j = 0; j < getColumns().Count(); j++) {
				if ((check & 1) == 1)
					r.getAt(j).RowSpan = 1;
				if ((check & 2) == 2)
					r.getAt(j).ColSpan = 1;
			}
		}
		// Row merging runs first so that column merging can compare final RowSpan values.
		if ((check & 1) == 1) {
			// 行合井
			for (int i = 0; i < getRows().Count(); i++) {
				MDDataRow r = getRows().get(i);
				for (int j = 0; j < getColumns().Count(); j++) {
					if (r.getAt(j).RowSpan == 0)
						continue;
					int k;
					for (k = i + 1; k < getRows().Count(); k++) {
						if (getRows().get(k).getAt(j).getValue().equals(r.getAt(j).getValue())) {
							getRows().get(k).getAt(j).RowSpan = 0;
						} else
							break;
					}
					r.getAt(j).RowSpan = (short) (k - i);
				}

			}
		}
		if ((check & 2) == 2) {
			// 列合井
			for (int i = 0; i < getRows().Count(); i++) {
				MDDataRow r = getRows().get(i);
				// Each cell is compared with its left neighbour; when both value and RowSpan
				// match, the walk left finds the run's first cell (the nearest ColSpan that is not
				// 0), grows it, and hides this cell. The values A, A, A give 3, 0, 0.
				for (int j = 1, oj = 0; j < getColumns().Count(); j++) {
					if (r.getAt(oj).getValue().equals(r.getAt(j).getValue()) && r.getAt(oj).RowSpan == r.getAt(j).RowSpan) {
						int k;
						// 后移ColSpan>0
						for (k = oj; r.getAt(k).ColSpan == 0; k--)
							;
						r.getAt(k).ColSpan++;
						r.getAt(j).ColSpan = 0;
					}
					oj = j;
				}
			}
		}
	}

	/**
	 * 按指定数据列自动形成含有rowspan colspan 格式化数据
	 * @param columnIndexs  检测列序号
	 * @param check    check=1 列相同数据的合井， check=2 列相同数据合井=3两者取和
	 */
	public void AutoFormat(int[] columnIndexs, int check) {
		// Only the listed columns are reset and merged; indexes outside the column range are
		// skipped at every stage.
		for (int i = 0; i < getRows().Count(); i++) {
			MDDataRow r = getRows().get(i);
			for (int jIndex = 0; jIndex < columnIndexs.length; jIndex++) {
				int j = columnIndexs[jIndex];
				if (j < 0 || j >= getColumns().Count())
					continue;
				if ((check & 1) == 1)
					r.getAt(j).RowSpan = 1;
				if ((check & 2) == 2)
					r.getAt(j).ColSpan = 1;
			}
		}
		if ((check & 1) == 1) {
			// 行合井
			for (int i = 0; i < getRows().Count(); i++) {
				MDDataRow r = getRows().get(i);
				for (int tj = 0; tj < columnIndexs.length; tj++) {
					int j = columnIndexs[tj];
					if (j < 0 || j >= getColumns().Count())
						continue;
					if (r.getAt(j).RowSpan == 0)
						continue;
					int k;
					for (k = i + 1; k < getRows().Count(); k++) {
						if (getRows().get(k).getAt(j).getValue().equals(r.getAt(j).getValue())) {
							getRows().get(k).getAt(j).RowSpan = 0;
						} else
							break;
					}
					r.getAt(j).RowSpan = (short) (k - i);
				}
			}
		}
		if ((check & 2) == 2) {
			// 列合井

			for (int i = 0; i < getRows().Count(); i++) {
				// -2 means no previous column yet, so the first valid listed column only becomes
				// oj; each later listed column is compared with the previous listed one, which
				// need not be adjacent.
				int oj = -2;
				MDDataRow r = getRows().get(i);
				for (int tj = 0; tj < columnIndexs.length; tj++) {
					int j = columnIndexs[tj];
					if (j < 0 || j >= getColumns().Count())
						continue;

					if (oj == -2 && oj + 1 != j) {
						oj = j;
						continue;
					}

					if (r.getAt(oj).getValue().equals(r.getAt(j).getValue()) && r.getAt(oj).RowSpan == r.getAt(j).RowSpan) {
						int k;
						// 后移ColSpan>0
						for (k = oj; r.getAt(k).ColSpan == 0; k--)
							;
						r.getAt(k).ColSpan++;
						r.getAt(j).ColSpan = 0;
					}
					oj = j;
				}
			}
		}

	}

	@Override
	public String ToJson() {
		StringBuilder content = new StringBuilder();
		// Output shape: "列定义" holds the column JSON objects and "数据" holds one object per row
		// whose members are the escaped captions mapped to each cell's JSON.
		content.append("{\"列定义\":[");
		for (int i = 0; i < getColumns().Count(); i++) {
			if (i > 0)
				content.append(",");
			content.append(getColumns().get(i).ToJson());
		}
		content.append("],\"数据\":[");
		for (int i = 0; i < getRows().Count(); i++) {
			if (i > 0)
				content.append(",");
			MDDataRow r = getRows().get(i);
			content.append("{");

			for (int j = 0; j < getColumns().Count(); j++) {
				if (j > 0)
					content.append(",");
				content.append(String.format("\"%s\":%s", SJson.Escape(getColumns().get(j).Caption), r.getAt(j).ToJson()));
			}
			content.append("}");
		}
		content.append("]}");
		return content.toString();
	}

	@Override
	public boolean ParseFromJson(SJson json) {
		// Without a "列定义" member the method returns false and leaves the table untouched;
		// otherwise the table is cleared and rebuilt from the columns and then the rows.
		SJson jcolumns = json.NameAt("列定义");
		if (jcolumns != null) {
			Clear();
			MDDataColumnCollection cols = getColumns();
			for (int i = 0; i < jcolumns.ArrayLength(); i++) {
				MDDataColumn column = new MDDataColumn();
				column.ParseFromJson(jcolumns.get(i));
				cols.Add(column);
			}
			SJson jrows = json.NameAt("数据");
			for (int i = 0; i < jrows.ArrayLength(); i++) {
				SJson jr = jrows.get(i);
				MDDataRow row = NewRow();
				for (int j = 0; j < cols.Count(); j++) {
					String key = cols.get(j).Caption;
					SJson jvalue = jr.NameAt(key);
					// Each cell is filled from the row member named by its column caption, so
					// columns with the same caption read the same member.
					row.getAt(j).ParseFromJson(jvalue);
				}
				getRows().Add(row);
			}
		} else
			return false;

		return true;
	}
}
