/*
 * Tracks a value before and after an edit; a null NewValue with a set OldValue counts as a change.
 */
package com.torlefen.data;

/**
 * 变更前的值和变更后的值.
 * 
 * 
 */
public class SValue {

	public Object OldValue = null;
	public Object NewValue = null;

	public boolean IsChanged() {
		return (NewValue != null || OldValue != null)
				&& (NewValue == null || !NewValue.equals(OldValue));
	}

	public Object getValue() {
		return IsChanged() ? NewValue : OldValue;
	}
}
