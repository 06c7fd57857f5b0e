/*
 * Concrete cell that stores old and new values in two private fields whose Java type follows
 * `MDDataType`: `Byte` for `TINYINT`, `Double` for `FLOAT`, `Integer` for `INT`, `Color`,
 * `String`, `Date`, `Boolean` for `BIT`, `MDDataTable` for `TABLE`. Each typed constructor fixes
 * the data type and old value, and the two-argument forms also set the new value. The setters
 * coerce input to the matching type, converting text through `DataTypeConv` and storing null for
 * anything they cannot use. `setOldValue` also fills a still-null new value, so callers set old
 * before new. `equals` compares stored values by reference while `hashCode` uses their own hashes.
 */
package com.torlefen.data.modifydata;

import android.graphics.Color;

import com.torlefen.data.DataTypeConv;

import java.util.Date;

public class MDValue extends MDObject {
    /**
     * Holds one of the boxed types listed for `MDDataType`, or null; only the constructors and the
     * two setters write it.
     */
    private Object _oldValue = null;
    private Object _newValue = null;

    /**
     * Single-argument constructors leave the new value null, so `IsChanged` reports true: for `new
     * MDValue((byte) 5)`, `Byte` 5 does not equal null.
     */
    public MDValue(byte p_oldValue) {
        MDDataType = DataType.TINYINT;
        _oldValue = p_oldValue;
    }

    public MDValue(byte p_oldValue, byte p_newValue) {
        MDDataType = DataType.TINYINT;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    public MDValue(double p_oldValue) {
        MDDataType = DataType.FLOAT;
        _oldValue = p_oldValue;
    }

    public MDValue(double p_oldValue, double p_newValue) {
        MDDataType = DataType.FLOAT;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    public MDValue(int p_oldValue) {
        MDDataType = DataType.INT;
        _oldValue = p_oldValue;
    }

    public MDValue(int p_oldValue, int p_newValue) {
        MDDataType = DataType.INT;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    public MDValue(Color p_oldValue) {
        MDDataType = DataType.COLOR;
        _oldValue = p_oldValue;
    }

    public MDValue(Color p_oldValue, Color p_newValue) {
        MDDataType = DataType.COLOR;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    /**
     * Starts with both values null; a later `setOldValue` fills the new value as well.
     */
    public MDValue(DataType p_datatype) {
        MDDataType = p_datatype;
    }

    /**
     * Copies type, spans, CSS class and style, but not `ControlID`, which keeps its default empty
     * string.
     */
    public MDValue(MDValue p_obj) {
        MDDataType = p_obj.MDDataType;
        ColSpan = p_obj.ColSpan;
        RowSpan = p_obj.RowSpan;
        CssClass = p_obj.CssClass;
        Style = p_obj.Style;
        switch (MDDataType) {
            // Tables are duplicated through `MDDataTable.Clone` instead of sharing the source's
            // table objects.
            case TABLE:
                if (p_obj._oldValue != null)
                    _oldValue = ((MDDataTable) p_obj._oldValue).Clone();
                if (p_obj._newValue != null)
                    _newValue = ((MDDataTable) p_obj._newValue).Clone();
                break;
            default:
                // For every other type both cells refer to the same value objects.
                _oldValue = p_obj._oldValue;
                _newValue = p_obj._newValue;
                break;
        }
    }

    public MDValue(String p_oldValue) {
        MDDataType = DataType.STRING;
        _oldValue = p_oldValue;
    }

    public MDValue(String p_oldValue, String p_newValue) {
        MDDataType = DataType.STRING;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    public MDValue(Date p_oldValue) {
        MDDataType = DataType.DATETIME;
        _oldValue = p_oldValue;
    }

    public MDValue(Date p_oldValue, Date p_newValue) {
        MDDataType = DataType.DATETIME;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    public MDValue(boolean p_oldValue) {
        MDDataType = DataType.BIT;
        _oldValue = p_oldValue;
    }

    public MDValue(boolean p_oldValue, boolean p_newValue) {
        MDDataType = DataType.BIT;
        _oldValue = p_oldValue;
        _newValue = p_newValue;
    }

    @Override
    public Object getOldValue() {
        return _oldValue;
    }

    /**
     * A matching boxed type is stored as is, and non-empty text is converted through
     * `DataTypeConv`. Empty text, or a different type such as an Integer for `FLOAT`, leaves null.
     * `STRING` accepts only a `String`, and `TABLE` accepts only an `MDDataTable`.
     */
    @Override
    public void setOldValue(Object p_Value) {
        if (p_Value == null)
            _oldValue = null;
        else
            switch (MDDataType) {
                case STRING:
                    _oldValue = (p_Value instanceof String) ? p_Value : null;
                    break;
                case FLOAT:
                    if (p_Value instanceof Double)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToDouble(p_Value);
                    else
                        _oldValue = null;
                    break;
                case INT:
                    if (p_Value instanceof Integer)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToInt(p_Value);
                    else
                        _oldValue = null;
                    break;
                case TINYINT:
                    if (p_Value instanceof Byte)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToByte(p_Value);
                    else
                        _oldValue = null;
                    break;
                case DATETIME:
                    if (p_Value instanceof Date)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToDateTime(p_Value);
                    else
                        _oldValue = null;
                    break;
                case BIT:
                    if (p_Value instanceof Boolean)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToBoolean(p_Value, false);
                    else
                        _oldValue = null;
                    break;
                case COLOR:
                    if (p_Value instanceof Color)
                        _oldValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _oldValue = DataTypeConv.ToColor(p_Value);
                    else
                        _oldValue = null;
                    break;
                case TABLE:
                    if (p_Value instanceof MDDataTable)
                        _oldValue = p_Value;
                    else
                        _oldValue = null;
                    break;
                default:
                    _oldValue = null;
                    break;
            }
        // an unset new value defaults to the old one
        if (_newValue == null)
            _newValue = _oldValue;
    }

    @Override
    public Object getNewValue() {
        return _newValue;
    }

    /**
     * Converts like `setOldValue` and never touches the old value. The exceptions are `FLOAT` and
     * `INT`, which pass any non-matching value to `DataTypeConv`, including empty text and other
     * types, instead of storing null.
     */
    @Override
    public void setNewValue(Object p_Value) {
        if (p_Value == null)
            _newValue = null;
        else
            switch (MDDataType) {
                case STRING:
                    _newValue = (p_Value instanceof String) ? p_Value : null;
                    break;
                case FLOAT:
                    if (p_Value instanceof Double)
                        _newValue = p_Value;
                    else
                        _newValue = DataTypeConv.ToDouble(p_Value);
                    break;
                case INT:
                    if (p_Value instanceof Integer)
                        _newValue = p_Value;
                    else
                        _newValue = DataTypeConv.ToInt(p_Value);
                    break;
                case TINYINT:
                    if (p_Value instanceof Byte)
                        _newValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _newValue = DataTypeConv.ToByte(p_Value);
                    else
                        _newValue = null;
                    break;
                case DATETIME:
                    if (p_Value instanceof Date)
                        _newValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _newValue = DataTypeConv.ToDateTime(p_Value);
                    else
                        _newValue = null;
                    break;
                case BIT:
                    if (p_Value instanceof Boolean)
                        _newValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _newValue = DataTypeConv.ToBoolean(p_Value, false);
                    else
                        _newValue = null;
                    break;
                case COLOR:
                    if (p_Value instanceof Color)
                        _newValue = p_Value;
                    else if (p_Value instanceof String && !p_Value.equals(""))
                        _newValue = DataTypeConv.ToColor(p_Value);
                    else
                        _newValue = null;
                    break;
                case TABLE:
                    if (p_Value instanceof MDDataTable)
                        _newValue = p_Value;
                    else
                        _newValue = null;
                    break;
                default:
                    _newValue = null;
                    break;
            }
    }

    /**
     * Values are compared with `==`, so equality means the same objects. `new MDValue(5)` twice is
     * equal because autoboxing caches small Integers, while `new MDValue(1000)` twice is not.
     */
    @Override
    public boolean equals(Object p_Obj) {
        boolean _result = false;
        if (p_Obj instanceof MDValue) {
            MDValue _obj = (MDValue) p_Obj;
            _result = (MDDataType == _obj.MDDataType && _oldValue == _obj._oldValue && _newValue == _obj._newValue);
        }
        return _result;
    }

    @Override
    public int hashCode() {
        // Matching old and new hashes cancel under XOR, e.g. Integer 7 with Integer 7 gives 7^7 =
        // 0, leaving only the type's hash.
        return MDDataType.hashCode() ^ (_newValue == null ? 0 : _newValue.hashCode()) ^ (_oldValue == null ? 0 : _oldValue.hashCode());
    }

}
