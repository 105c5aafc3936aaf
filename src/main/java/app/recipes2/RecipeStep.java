/*
 * One instruction of a recipe, linked by recipeId; it converts to a ContentValues row and sorts
 * ascending by theOrder, so sorting a recipe's steps lines them up by that value.
 */
package app.recipes2;

import android.content.ContentValues;

import java.io.Serializable;

public class RecipeStep implements Serializable, Comparable {
	
	private int id;
	private int recipeId;
	private int theOrder;
	private String stepText;

	public static ContentValues toContentValues(RecipeStep step) {
		ContentValues values = new ContentValues();
		values.put("ID", step.id);
		values.put("stepText", step.stepText);
		values.put("recipeID", step.recipeId);
		values.put("theOrder", step.theOrder);
		return values;
	}

	// sort by order
	public int compareTo(Object object) {
		// Comparing with a non-RecipeStep throws ClassCastException.
		RecipeStep temp = (RecipeStep)object;
		return this.compareOrder(temp);
	}

	/**
	 * Explicit comparisons avoid the overflow that subtracting orders could cause; orders 4 and 1
	 * return 1, placing the first after the second.
	 */
	public int compareOrder(RecipeStep arg0) {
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
	public int getRecipeId() {
		return recipeId;
	}
	public int getTheOrder() {
		return theOrder;
	}
	public String getStepText() {
		return stepText;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRecipeId(int recipeId) {
		this.recipeId = recipeId;
	}
	public void setTheOrder(int theOrder) {
		this.theOrder = theOrder;
	}
	public void setStepText(String stepText) {
		this.stepText = stepText;
	}
}
