/*
 * Keeps an ordered list of MDDataColumn objects, with Add and Insert overloads that create, store
 * and return a column. Lookups by name compare Caption exactly and take the first match, and
 * duplicate captions are not prevented. Lookups by column use MDDataColumn.equals, so they match
 * any column with the same caption, SQL argument and type.
 */
package com.torlefen.data.modifydata;

import java.util.ArrayList;

public class MDDataColumnCollection {
	private ArrayList<MDDataColumn> _items = new ArrayList<MDDataColumn>();

	
	
	
	public int Count() {
		
		return _items.size();
	}

	
	public MDDataColumn Add() {
		MDDataColumn column = new MDDataColumn();
		_items.add(column);
		return column;
	}

	
	public void Add(MDDataColumn column) {
		
		_items.add(column);
	}
	
	
	/**
	 * Name-only columns default to STRING with a null SqlArgument.
	 */
	public MDDataColumn Add(String columnName) {
		MDDataColumn column = new MDDataColumn(columnName,null,DataType.STRING);
		_items.add(column);
		return column;
	}

	
	public MDDataColumn Add(String columnName, DataType type) {
		MDDataColumn column = new MDDataColumn(columnName,null,type);
		_items.add(column);
		return column;
	}
	
	public MDDataColumn Add(String columnName,String argument,DataType type) {
		MDDataColumn column = new MDDataColumn(columnName,argument,type);
		_items.add(column);
		return column;
	}

	
	/**
	 * Index may range from 0 to Count(); outside that range ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void Insert(int index, MDDataColumn column) {
		_items.add(index, column);
	}

	
	public MDDataColumn Insert(int index, String columnName) {
		MDDataColumn column = new MDDataColumn(columnName,null,DataType.STRING);
		_items.add(index, column);
		return column;
	}

	
	public MDDataColumn Insert(int index, String columnName, DataType type) {
		MDDataColumn column = new MDDataColumn(columnName,null,type);
		_items.add(index, column);
		return column;
	}
	
	public MDDataColumn Insert(int index,String columnName,String argument,DataType type) {
		MDDataColumn column = new MDDataColumn(columnName,argument,type);
		_items.add(index, column);
		return column;
	}
	
	
	public void Clear() {
		_items.clear();
	}


	
	public boolean Contains(String name) {
		for (int i = 0; i < _items.size(); i++) {
			MDDataColumn column = _items.get(i);
			if (column.Caption.equals(name))
				return true;
		}
		return false;
	}
	
	
	/**
	 * May return the index of a different instance that equals column.
	 */
	public int IndexOf(MDDataColumn column) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).equals(column)) {
				return i;
			}
		}
		return -1;
	}

	
	public int IndexOf(String columnName) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).Caption.equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * Removes only the first equal column; a column not in the list is ignored.
	 */
	public void Remove(MDDataColumn column) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).equals(column)) {
				_items.remove(i);
				break;
			}
		}
	}

	
	/**
	 * Only the first column with that caption is removed.
	 */
	public void Remove(String name) {
		for (int i = 0; i < _items.size(); i++) {
			if (_items.get(i).Caption.equals(name)) {
				_items.remove(i);
				break;
			}
		}
	}

	
	public void RemoveAt(int index) {
		_items.remove(index);
	}

	
	public MDDataColumn get(int index) {
		return _items.get(index);
	}

	
	/**
	 * Unlike IndexOf, a missing caption throws a checked Exception instead of returning -1.
	 */
	public MDDataColumn getAt(String columnName) throws Exception {
		for (int i = 0; i < _items.size(); i++) {
			MDDataColumn column = _items.get(i);
			if (column.Caption.equals(columnName))
				return column;
		}
		throw new Exception("不存在列"+columnName);
	}
}
