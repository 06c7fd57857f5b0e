package com.torlefen.data.modifydata;

public enum AlignType {
	AUTO(0),LEFT(1),CENTER(2),RIGHT(3);
	private int nCode; 
	private AlignType(int _nCode) { 
		this.nCode = _nCode; 
	} 
	@Override 
	public String toString() { 
		// Serializes as the numeric code, e.g. CENTER gives "2"; parse reads codes and names.
		return String.valueOf(this.nCode); 
	} 
	
	/**
	 * Reads the names and the codes that toString writes; unknown names fall back to AUTO; a null
	 * name throws NullPointerException.
	 */
	public static AlignType parse(String name){
		for (AlignType type : values())
			if (type.toString().equals(name))
				return type;
		return (name.equals("AUTO")?AUTO:
			    name.equals("LEFT")?LEFT:
			    name.equals("CENTER")?CENTER:
			    name.equals("RIGHT")?RIGHT:AUTO);
	}
}
