/*
 * Describes a recipe category with a parent category id, converts it to a ContentValues row and
 * sorts by its order value; Serializable lets instances be written whole through Java
 * serialization.
 */
package app.recipes2;

import android.content.ContentValues;

import java.io.Serializable;

public class Category implements Serializable, Comparable {

	private int id;
	private String name;
	private String description;
	private int theOrder;
	private int parentId;

	/**
	 * Reads through the getters, mapping name, description and parentId to the catName, catDesc
	 * and catParent keys.
	 */
	public static ContentValues toContentValues(Category category) {
		ContentValues values = new ContentValues();
		values.put("ID", category.getId());
		values.put("catName", category.getName());
		values.put("catDesc", category.getDescription());
		values.put("theOrder", category.getTheOrder());
		values.put("catParent", category.getParentId());
		return values;
	}

	// sort by order
	public int compareTo(Object object) {
		// Comparing with a non-Category throws ClassCastException.
		Category temp = (Category)object;
		return this.compareOrder(temp);
	}

	/**
	 * Returns 1, -1 or 0 from theOrder alone, e.g. 2 against 7 gives -1; equal orders tie, so a
	 * stable sort keeps their incoming order.
	 */
	public int compareOrder(Category arg0) {
		int compareQuantity = arg0.theOrder;
	    if (this.theOrder > compareQuantity) {
	    	return 1;
	    } else if (this.theOrder < compareQuantity) {
	    	return -1;
	    } else {
	    	return 0;
	    }
	}

	public int getParentId() {
		return parentId;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTheOrder() {
		return theOrder;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTheOrder(int theOrder) {
		this.theOrder = theOrder;
	}
}
