/*
 * Keeps an ordered list of MDDataRow objects and lets callers add, insert, find and remove rows
 * either by the row itself or by a key. A key is matched against the value each row holds in the
 * column its own DataTable names as DefaultColumn.
 */
package com.torlefen.data.modifydata;

import java.util.ArrayList;

public class MDDataRowCollection {
	private ArrayList<MDDataRow> _items;

	public MDDataRowCollection() {
		_items = new ArrayList<MDDataRow>();
	}

	public int Count() {
		return _items.size();
	}

	public MDDataRow Add() {
		MDDataRow row = new MDDataRow();
		_items.add(row);
		return row;
	}

	public void Add(MDDataRow row) {
		_items.add(row);
	}

	public void Insert(int index, MDDataRow row) {
		_items.add(index, row);
	}

	public void Clear() {
		_items.clear();
	}

	/**
	 * Scans in list order and returns the first row whose DefaultColumn value equals the key, or
	 * null when no row matches.
	 */
	public MDDataRow Find(Object key) {
		for (int i = 0; i < _items.size(); i++) {
			MDDataRow row = _items.get(i);
			if (row.getAt(row.DataTable.DefaultColumn).getValue().equals(key))
				return row;
		}
		return null;
	}

	public int IndexOf(MDDataRow row) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).equals(row))
				return i;
		}
		return -1;
	}

	public int IndexOf(Object key) {
		for (int i = 0; i < _items.size(); i++) {
			MDDataRow row = _items.get(i);
			if (row.getAt(row.DataTable.DefaultColumn).getValue().equals(key))
				return i;
		}
		return -1;
	}

	/**
	 * Only the first equal row is removed; later duplicates stay in the list.
	 */
	public void Remove(MDDataRow row) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).equals(row)) {
				_items.remove(i);
				break;
			}
		}
	}

	public void Remove(Object key) {
		for (int i = 0; i < _items.size(); i++) {
			MDDataRow row = _items.get(i);
			if (row.getAt(row.DataTable.DefaultColumn).getValue().equals(key)) {
				_items.remove(i);
				break;
			}
		}
	}

	public void RemoveAt(int index) {
		_items.remove(index);
	}

	public MDDataRow get(int index) {
		return _items.get(index);
	}
}
