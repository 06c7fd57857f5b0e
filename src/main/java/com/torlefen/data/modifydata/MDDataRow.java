/*
 * Holds one row of an MDDataTable as a list of MDObject values kept in the same positions as the
 * table's columns. Name-based access finds the column index by Caption in DataTable and then uses
 * that position in _values, so DataTable must be set. A row built from a table gets one fresh
 * value per column. Copy rebuilds each value through its copy constructor.
 */
package com.torlefen.data.modifydata;

import java.util.ArrayList;

public class MDDataRow {

	public	MDDataTable DataTable = null;
	private ArrayList<MDObject> _values = new ArrayList<MDObject>();
	/**
	 * 该行的样式
	 */
	public String CssClass = null;//样式名称
	public String Style=null;//样式内容

	public MDDataRow(){
		
	}

	public MDDataRow(MDDataRow dr) {
		DataTable = dr.DataTable;
		Copy(dr);
	}

	public MDDataRow(MDDataTable table) {
		DataTable = table;
		for (int i = 0; i < DataTable.getColumns().Count(); i++) {
			MDDataColumn col = DataTable.getColumns().get(i);
			// TABLE columns hold a nested MDDataTable; every other type gets an MDValue of that
			// type.
			if (col.dataType == DataType.TABLE) {
				_values.add(new MDDataTable());
			} else {
				_values.add(new MDValue(col.dataType));
			}
		}
	}

	public MDDataRow Clone() {
		return new MDDataRow(this);
	}

	public void Clear() {
		DataTable = null;
		_values.clear();
	}

	public void Copy(MDDataRow row) {
		Clear();
		DataTable = row.DataTable;
		CssClass=row.CssClass;
		Style = row.Style;
		// DataTable is shared, not copied. Values that are neither MDValue nor MDDataTable are not
		// carried over.
		ArrayList<MDObject> item = row._values;
		for (int i = 0; i < item.size(); i++) {
			if (item.get(i) instanceof MDValue)
				_values.add(new MDValue((MDValue) item.get(i)));
			else if (item.get(i) instanceof MDDataTable)
				_values.add(new MDDataTable((MDDataTable) item.get(i)));
		}
	}

	/**
	 * Compares values position by position over this row's length; DataTable, CssClass and Style
	 * are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof MDDataRow) {
			MDDataRow dc = (MDDataRow) obj;
			for (int i = 0; i < _values.size(); i++) {
				if (!_values.get(i).equals(dc._values.get(i)))
					return false;
			}
			return true;
		} else
			return false;

	}

	/**
	 * 确定行是否发送变化.
	 */
	public boolean IsChanged() {
		for (int i = 0; i < _values.size(); i++) {
			if (_values.get(i).IsChanged()) {
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		if (_values.size() == 0)
			return 0;
		int code = _values.get(0).hashCode();
		for (int i = 0; i < _values.size(); i++) {
			code ^= _values.get(i).hashCode();
		}
		return code;
	}

	public MDObject getAt(String key) {
		for (int i = 0; i < DataTable.getColumns().Count(); i++) {
			if (DataTable.getColumns().get(i).Caption.equals(key)) {
				return _values.get(i);
			}
		}
		return null;
	}

	/**
	 * Unlike getAt, which returns the first match, this sets every position whose column has the
	 * caption.
	 */
	public void setAt(String key, MDObject value) {
		for (int i = 0; i < DataTable.getColumns().Count(); i++) {
			if (DataTable.getColumns().get(i).Caption.equals(key)) {
				_values.set(i, value);
			}
		}
	}

	public MDObject getAt(int index) {
		return _values.get(index);
	}

	public void setAt(int index, MDObject object) {
		_values.set(index, object);

	}

	public int Add(MDObject obj) {

		_values.add(obj);
		return _values.size();
	}

	/**
	 * An index at or past the end is refused with -1, so appending needs Add.
	 */
	public int Insert(int index, MDObject obj) {
		if (_values.size() <= index)
			index = -1;
		else {
			_values.add(index, obj);
		}
		return index;
	}

	public boolean RemoveAt(int index) {
		if (_values.size() <= index) {
			return false;
		} else {
			_values.remove(index);
			return true;
		}
	}

	/**
	 * Removes the value only. The table's columns are untouched, so each later value shifts one
	 * position against its column.
	 */
	public boolean Remove(String key) {
		for (int i = 0; i < DataTable.getColumns().Count(); i++) {
			if (DataTable.getColumns().get(i).Caption.equals(key)) {
				_values.remove(i);
				return true;
			}
		}
		return false;
	}

}
