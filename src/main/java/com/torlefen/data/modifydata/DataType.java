/*
 * Lists the value types a column can have, each with a fixed integer code that toString writes
 * instead of the name, e.g. DATETIME gives "6" and NULL gives "-1". MDDataRow gives TABLE columns
 * a nested table.
 */
package com.torlefen.data.modifydata;

public enum DataType {
	ALL(0),NULL(-1),STRING(1),FLOAT(2),INT(3),SMALLINT(4),TINYINT(5),DATETIME(6),BIT(7),COLOR(8),TABLE(9),BIGINT(10);
	private int nCode; 
	private DataType(int _nCode) { 
		this.nCode = _nCode; 
	} 
	@Override 
	public String toString() { 
		return String.valueOf(this.nCode); 
	} 
	
	/**
	 * Reads the names and the codes that toString writes; unknown names fall back to ALL; null
	 * throws NullPointerException.
	 */
	public static DataType parse(String name){
		for (DataType type : values())
			if (type.toString().equals(name))
				return type;
		// Names match case-sensitively, so "string" falls back to ALL.
		return (name.equals("ALL")?ALL:
			    name.equals("NULL")?NULL:
				name.equals("STRING")?STRING:
				name.equals("FLOAT")?FLOAT:
				name.equals("INT")?INT:
				name.equals("SMALLINT")?SMALLINT:
				name.equals("TINYINT")?TINYINT:
				name.equals("DATETIME")?DATETIME:
				name.equals("BIT")?BIT:
				name.equals("COLOR")?COLOR:
				name.equals("TABLE")?TABLE:
				name.equals("BIGINT")?BIGINT:ALL);
	}
}
