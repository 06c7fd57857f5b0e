/*
 * Describes one table column: caption, SQL argument, value type and display settings such as
 * width, alignment, format and CSS class. ToJson writes a column as a flat object of string values
 * that SJson can parse. ParseFromJson reads such a parsed object back into the fields. Equality
 * and hashing depend only on caption, SQL argument and type.
 */
package com.torlefen.data.modifydata;

import com.torlefen.data.SJson;

/**
 * MD列.
 * 
 * 
 */
public class MDDataColumn {

	public String Caption = "";
	public String SqlArgument = "";
	public DataType dataType = DataType.ALL;
	public boolean ReadOnly = false;
	public boolean AutoIncrement = false;
	public boolean Unique = false;
	public boolean AllowDBNull = true;
	public int TxtLength = 0;
	public boolean IsHtml = false;
	public int Width = 0;
	public AlignType Align = AlignType.AUTO;
	public String Format = null;
	public String CssClass = null;

	public MDDataColumn() {
	}

	/**
	 * Copies each of the thirteen fields. All are primitives, enums or Strings, so later
	 * assignments on either column leave the other unchanged.
	 */
	public MDDataColumn(MDDataColumn dc) {
		this.Caption = dc.Caption;
		this.SqlArgument = dc.SqlArgument;
		this.dataType = dc.dataType;
		this.ReadOnly = dc.ReadOnly;
		this.AutoIncrement = dc.AutoIncrement;
		this.Unique = dc.Unique;
		this.AllowDBNull = dc.AllowDBNull;
		this.TxtLength = dc.TxtLength;
		this.IsHtml = dc.IsHtml;
		this.Width = dc.Width;
		this.Align = dc.Align;
		this.Format=dc.Format;
		this.CssClass=dc.CssClass;
	}

	public MDDataColumn(String caption, String sqlArgument, DataType dataType) {
		this.Caption = caption;
		this.SqlArgument = sqlArgument;
		this.dataType = dataType;
	}

	@Override
	public boolean equals(Object obj) {
		// Width, alignment, flags and the other settings are ignored, so two columns that differ
		// only in display settings are equal.
		if (obj instanceof MDDataColumn) {
			MDDataColumn dc = (MDDataColumn) obj;
			if (Caption.equals(dc.Caption) && SqlArgument.equals(dc.SqlArgument)
					&& dataType.equals(dc.dataType))
				return true;
			else
				return false;
		} else
			return false;

	}

	@Override
	public int hashCode() {
		// XORs the same three fields that equals compares, so equal columns get equal hash codes.
		return Caption.hashCode() ^ SqlArgument.hashCode()
				^ dataType.hashCode();
	}

	/**
	 * Text is escaped as SJson writes it. DataType and Align are written as codes, which parse
	 * reads as well as the names.
	 */
	public String ToJson() {
		// Caption is always written; every other value is written only when it differs from its
		// field default, and always as a quoted string. Example: Caption Name, type STRING and
		// Width 80 give {"Caption":"Name","DataType":"1","Width":"80"}.
		StringBuilder content = new StringBuilder();
		content.append("{");
		content.append("\"Caption\":\"" + SJson.Escape(Caption) + "\"");
		// An empty or null SqlArgument is left out.
		if (SqlArgument != null && SqlArgument.length() > 0)
			content.append(",\"SqlArgument\":\"" + SJson.Escape(SqlArgument) + "\"");
		if (dataType != DataType.ALL)
			content.append(",\"DataType\":\"" + dataType.toString() + "\"");
		if (ReadOnly)
			content.append(",\"ReadOnly\":\"" + String.valueOf(ReadOnly) + "\"");
		if (AutoIncrement)
			content.append(",\"AutoIncrement\":\""
					+ String.valueOf(AutoIncrement) + "\"");
		if (Unique)
			content.append(",\"Unique\":\"" + String.valueOf(Unique) + "\"");
		if (!AllowDBNull)
			content.append(",\"AllowDBNull\":\"" + String.valueOf(AllowDBNull) + "\"");
		if (TxtLength > 0)
			content.append(",\"TxtLength\":\"" + String.valueOf(TxtLength)
					+ "\"");
		if (IsHtml)
			content.append(",\"IsHtml\":\"" + String.valueOf(IsHtml) + "\"");
		if (Width != 0)
			content.append(",\"Width\":\"" + String.valueOf(Width) + "\"");
		if (Align != AlignType.AUTO)
			content.append(",\"Align\":\"" + Align.toString() + "\"");
		
		if (Format != null)
			content.append(",\"Format\":\"" + SJson.Escape(Format) + "\"");
		
		if (CssClass != null)
			content.append(",\"CssClass\":\"" + SJson.Escape(CssClass) + "\"");
		content.append("}");

		return content.toString();
	}

	public boolean ParseFromJson(SJson json) {
		try {
			// A missing Caption makes NameAt return null and toString throw, which the catch turns
			// into false.
			Caption = json.NameAt("Caption").toString();
			SJson subJson = null;

			// Absent keys keep the current field value, so parsing into a new column restores the
			// defaults that ToJson left out.
			subJson = json.NameAt("SqlArgument");
			if (subJson != null)
				SqlArgument = subJson.toString();

			subJson = json.NameAt("DataType");
			if (subJson != null)
				dataType = DataType.parse(subJson.toString());

			subJson = json.NameAt("ReadOnly");
			// Boolean.parseBoolean yields false for any text other than true, ignoring case.
			if (subJson != null)
				ReadOnly = Boolean.parseBoolean(subJson.toString());

			subJson = json.NameAt("AutoIncrement");
			if (subJson != null)
				AutoIncrement = Boolean.parseBoolean(subJson.toString());

			subJson = json.NameAt("Unique");
			if (subJson != null)
				Unique = Boolean.parseBoolean(subJson.toString());

			subJson = json.NameAt("AllowDBNull");
			if (subJson != null)
				AllowDBNull = Boolean.parseBoolean(subJson.toString());

			subJson = json.NameAt("TxtLength");
			// Non-numeric text throws NumberFormatException. Fields already read stay changed when
			// false is returned.
			if (subJson != null)
				TxtLength = Integer.parseInt(subJson.toString());

			subJson = json.NameAt("IsHtml");
			if (subJson != null)
				IsHtml = Boolean.parseBoolean(subJson.toString());

			subJson = json.NameAt("Width");
			if (subJson != null)
				Width = Integer.parseInt(subJson.toString());
			subJson = json.NameAt("Align");
			if (subJson != null)
				Align = AlignType.parse(subJson.toString());
			
			subJson = json.NameAt("Format");
			if (subJson != null)
				Format =subJson.toString();
			
			subJson = json.NameAt("CssClass");
			if (subJson != null)
				CssClass =subJson.toString();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
