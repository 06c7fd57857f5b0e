/*
 * Models one editable cell that tracks an old value against a new value, plus layout attributes: a
 * control id, CSS class, style, and row and column span. The value accessors here are empty stubs
 * returning null, so subclasses must override them. `IsChanged`, `getValue` and `ToJson` are built
 * only on those accessors. `ToJson` writes a flat JSON object and `ParseFromJson` reads the same
 * keys back, with `ValueText` choosing text the typed setters can convert again. Parsing assigns
 * `MDDataType` before calling the setters, because subclass setters switch on it.
 */
package com.torlefen.data.modifydata;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MDObject {
    /**
     * Defaults to the empty string rather than null because `ToJson` calls `equals` on it
     * directly; an empty id is left out of the JSON.
     */
    public String ControlID = "";
    public String CssClass = null;
    public DataType MDDataType;
    /**
     * Boxed `Short`, compared to 1 by unboxing in `ToJson`, so it must not be null; the default 1
     * is omitted from the JSON and restored on parse.
     */
    public Short RowSpan = 1;
    public String Style = null;
    public Short ColSpan = 1;

    /**
     * In this class old and new are both null, so `IsChanged` reports false until a subclass
     * supplies values.
     */
    public Object getOldValue() {
        return null;
    };

    public void setOldValue(Object p_Value) {
    };

    public Object getNewValue() {
        return null;
    };

    public void setNewValue(Object p_Value) {
    };

    public Object getValue() {
        return getNewValue();
    }

    /**
     * With a null old value any non-null new value counts as a change; otherwise the old value's
     * `equals` decides, e.g. Integer 5 against Integer 5 gives false.
     */
    public boolean IsChanged() {
        boolean _result = true;
        if (getOldValue() == null) {
            _result = getNewValue() != null;
        } else {
            _result = !getOldValue().equals(getNewValue());
        }
        return _result;
    }

    /**
     * `MDDataType` must be set before this runs. Spans are written as quoted strings, e.g.
     * `"RowSpan":"2"`, which `Short.parseShort` reads back.
     */
    public String ToJson() {
        StringBuilder _json = new StringBuilder();
        _json.append("{");
        _json.append("\"DataType\":\"" + MDDataType.toString() + "\"");
        if (!ControlID.equals(""))
            _json.append(",\"ControlID\":\"" + ControlID + "\"");
        if (CssClass != null && !CssClass.equals(""))
            _json.append(",\"CssClass\":\"" + CssClass + "\"");
        if (Style != null && !Style.equals(""))
            _json.append(",\"Style\":\"" + Style + "\"");
        if (RowSpan != 1)
            _json.append(",\"RowSpan\":\"" + RowSpan + "\"");
        if (ColSpan != 1)
            _json.append(",\"ColSpan\":\"" + ColSpan + "\"");
        // Table values are written as nested objects through MDDataTable.ToJson, others as escaped
        // text through ValueText; a null value is written as an empty string.
        _json.append(",\"OldValue\":" + (MDDataType == DataType.TABLE && getOldValue() != null ? ((MDDataTable) getOldValue()).ToJson() : "\"" + SJson.Escape(ValueText(getOldValue())) + "\""));
        _json.append(",\"NewValue\":" + (MDDataType == DataType.TABLE && getNewValue() != null ? ((MDDataTable) getNewValue()).ToJson() : "\"" + SJson.Escape(ValueText(getNewValue())) + "\"")
                + "}");
        return _json.toString();
    }

    // 值的文本, 能被setOldValue/setNewValue读回: 日期为yyyy-MM-dd HH:mm:ss, 数字不分组
    static String ValueText(Object value) {
        if (value instanceof Date)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        if (value instanceof Number)
            return value.toString();
        return DataTypeConv.ToString(value, "", false);
    }

    /**
     * Returns false if anything throws; fields assigned before the failure keep their new values.
     */
    public boolean ParseFromJson(SJson p_Json) {
        boolean _Result = true;
        try {
            // A key that `NameAt` reports as null makes `toString` throw here or below, and the
            // catch turns that into false.
            MDDataType = DataType.parse(p_Json.NameAt("DataType").toString());
            SJson _Temp = p_Json.NameAt("ControlID");
            ControlID = _Temp == null ? "" : _Temp.toString();
            _Temp = p_Json.NameAt("CssClass");
            CssClass = _Temp == null ? null : _Temp.toString();
            _Temp = p_Json.NameAt("Style");
            Style = _Temp == null ? null : _Temp.toString();
            _Temp = p_Json.NameAt("RowSpan");
            // Non-numeric text such as "x" throws `NumberFormatException`, which also yields
            // false.
            RowSpan = _Temp == null ? 1 : Short.parseShort(_Temp.toString());
            _Temp = p_Json.NameAt("ColSpan");
            ColSpan = _Temp == null ? 1 : Short.parseShort(_Temp.toString());
            // For tables only `OldValue` is read. Any `NewValue` in the JSON is ignored, and the
            // new value is cleared after the old one is set.
            if (MDDataType == DataType.TABLE) {
                MDDataTable _table = new MDDataTable();
                _table.ParseFromJson(p_Json.NameAt("OldValue"));
                setOldValue(_table);
                setNewValue(null);
            } else {
                // Values arrive as text and the subclass setters convert them, e.g. "42" for `INT`
                // becomes Integer 42. Old is set first so that the explicit new value replaces any
                // default copied from the old.
                setOldValue(p_Json.NameAt("OldValue").toString());
                setNewValue(p_Json.NameAt("NewValue").toString());
            }
        } catch (Exception e) {
            _Result = false;
        }
        return _Result;
    }
}
