/*
 * Identifies the three widget variants by the numeric id sent in intent extras; fromId maps an id
 * back, and unknown ids become NORMAL.
 */
package de.fendeza.android.daysleft;

public enum WidgetType {
	NORMAL(0), MIDDLE(1), WIDE(2);
	private int id = 0;

	WidgetType(int id) {
		this.id = id;
	}
	
	static WidgetType fromId(int id) {
		switch(id) {
		case 0:
			return NORMAL;
		case 1:
			return MIDDLE;
		case 2:
			return WIDE;
		default:
			return NORMAL;
		}
	}

	public int getId() {
		return id;
	}

	
}
