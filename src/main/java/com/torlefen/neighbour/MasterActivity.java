package com.torlefen.neighbour;

/**
 * Base of the screens opened from home's buttons; _name is the screen's name.
 */
public abstract class MasterActivity extends PageActivity {
	/**
	 * Starts as the empty string, so it is never null until assigned.
	 */
	protected String _name = "";
}
