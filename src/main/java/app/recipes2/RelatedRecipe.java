/*
 * Pairs a recipe with a related recipe; its public fields go directly into ContentValues under ID,
 * recipeID and relatedRecipeID.
 */
package app.recipes2;

import android.content.ContentValues;

public class RelatedRecipe {

	public int id;
	public int recipeId;
	public int relatedRecipeId;

	public static ContentValues toContentValues(RelatedRecipe link) {
		ContentValues values = new ContentValues();
		values.put("ID", link.id);
		values.put("recipeID", link.recipeId);
		values.put("relatedRecipeID", link.relatedRecipeId);
		return values;
	}
}
