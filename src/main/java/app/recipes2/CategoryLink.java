/*
 * Link row placing a recipe in a category at a position; its public fields go straight into
 * ContentValues under ID, catID, recipeID and theOrder.
 */
package app.recipes2;

import android.content.ContentValues;

public class CategoryLink {

	public int id;
	public int categoryId;
	public int recipeId;
	public int theOrder;

	public static ContentValues toContentValues(CategoryLink link) {
		ContentValues values = new ContentValues();
		values.put("ID", link.id);
		values.put("catID", link.categoryId);
		values.put("recipeID", link.recipeId);
		values.put("theOrder", link.theOrder);
		return values;
	}
}
