/*
 * Holds one recipe's text fields and a free flag, and flattens them into a ContentValues row whose
 * keys match column names. Times and servings are plain strings, so no unit or numeric check
 * happens here.
 */
package app.recipes2;

import android.content.ContentValues;

public class Recipe {

	private int id;
	/**
	 * Kept as an int rather than a boolean so it goes straight into the isFree column; a new
	 * recipe starts at 0.
	 */
	private int isFree = 0;
	private String name;
	private String description;
	private String type;
	private String cuisine;
	private String prepTime;
	private String cookTime;
	private String totalTime;
	private String serves;
	private String ingredients;

	/**
	 * Several keys add a recipe prefix (recipeName, recipeDesc, recipeType) while the rest match
	 * the field names; string fields left unset are put as null values.
	 */
	public static ContentValues toContentValues(Recipe recipe) {
		ContentValues values = new ContentValues();
		values.put("ID", recipe.getId());
		values.put("recipeName", recipe.getName());
		values.put("recipeDesc", recipe.getDescription());
		values.put("recipeType", recipe.getType());
		values.put("cuisine", recipe.getCuisine());
		values.put("prepTime", recipe.getPrepTime());
		values.put("cookTime", recipe.getCookTime());
		values.put("totalTime", recipe.getTotalTime());
		values.put("serves", recipe.getServes());
		values.put("ingredients", recipe.getIngredients());
		values.put("isFree", recipe.isFree());
		return values;
	}

	public String getCookTime() {
		return cookTime;
	}
	public String getCuisine() {
		return cuisine;
	}
	public String getDescription() {
		return description;
	}
	public int getId() {
		return id;
	}
	public String getIngredients() {
		return ingredients;
	}
	/**
	 * Despite the boolean-style name this returns the raw int, set through setFree, which accepts
	 * any value.
	 */
	public int isFree() {
		return isFree;
	}
	public String getName() {
		return name;
	}
	public String getPrepTime() {
		return prepTime;
	}
	public String getServes() {
		return serves;
	}
	public String getTotalTime() {
		return totalTime;
	}
	public String getType() {
		return type;
	}
	public void setCookTime(String cookTime) {
		this.cookTime = cookTime;
	}
	public void setCuisine(String cuisine) {
		this.cuisine = cuisine;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}
	public void setFree(int isFree) {
		this.isFree = isFree;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPrepTime(String prepTime) {
		this.prepTime = prepTime;
	}
	public void setServes(String serves) {
		this.serves = serves;
	}
	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
	public void setType(String type) {
		this.type = type;
	}

}
