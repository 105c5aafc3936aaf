/*
 * Holds one about-screen entry, turns it into a ContentValues row keyed by column names, and sorts
 * items ascending by their order value.
 */
package app.recipes2;

import android.content.ContentValues;

public class AboutItem implements Comparable {
	
	private int id;
	private int theOrder;
	private String aboutTitle;
	private String aboutText;

	/**
	 * Keys differ from field names, e.g. id goes under ID, so a caller writing these values also
	 * writes the id column.
	 */
	public static ContentValues toContentValues(AboutItem item) {
		ContentValues values = new ContentValues();
		values.put("ID", item.id);
		values.put("aboutTitle", item.aboutTitle);
		values.put("aboutText", item.aboutText);
		values.put("theOrder", item.theOrder);
		return values;
	}

	// sort by order
	public int compareTo(Object object) {
		// Comparing with anything that is not an AboutItem throws ClassCastException.
		AboutItem temp = (AboutItem)object;
		return this.compareOrder(temp);
	}

	/**
	 * Uses explicit comparisons rather than subtraction, so extreme orders cannot overflow; orders
	 * 3 and 5 give -1.
	 */
	public int compareOrder(AboutItem arg0) {
		int compareQuantity = arg0.theOrder;
	    if (this.theOrder > compareQuantity) {
	    	return 1;
	    } else if (this.theOrder < compareQuantity) {
	    	return -1;
	    } else {
	    	return 0;
	    }
	}
	
	public int getId() {
		return id;
	}
	public String getAboutText() {
		return aboutText;
	}
	public String getAboutTitle() {
		return aboutTitle;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setTheOrder(int theOrder) {
		this.theOrder = theOrder;
	}
	public void setAboutText(String aboutText) {
		this.aboutText = aboutText;
	}
	public void setAboutTitle(String aboutTitle) {
		this.aboutTitle = aboutTitle;
	}
}
