/*
 * Builds the detail screen for one recipe id passed under "recArg": image, title, type, cuisine,
 * times, description and a favourite toggle. It then fills a slot with either a locked layout
 * carrying an unlock button or buttons that open the ingredients, method and step-by-step screens.
 * onCreateView keeps the loaded recipe in a field that the listeners and menu callbacks later
 * read. Each child screen is added on top of the current one and pushed on the back stack under
 * "search" or "recipe", as chosen by hasSearchFragment, so a flow begun from search keeps using
 * the search container.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.Logger;
import app.recipes2.Recipe;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;
import uk.jalririo.recipeapp.activities.StepByStepActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class RecipeFragment extends Fragment
{
	Recipe recipe;
	View rootView;

	/**
	 * No menu is inflated here. The related-recipes list is fetched and dropped, and
	 * onPrepareOptionsMenu decides the item's visibility.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		RecipeUtils.getRelatedRecipes(getActivity(),recipe.getId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_recipe, container,false);

		RecipeUtils.setViewBackground(rootView);

		Bundle args = getArguments();
		// getInt returns 0 when "recArg" is absent, and that 0 is then passed to getRecipe.
		int recipeID = args.getInt("recArg");
		// This field is read by click listeners, onOptionsItemSelected and onPrepareOptionsMenu, so onCreateView must run before any of them.
		recipe = RecipeUtils.getRecipe(getContext(),recipeID);

		((MainActivity)getActivity()).activeRecipeId = recipe.getId();

		if(recipe != null)
		{
			// isFree is an int, and only the value 1 counts as free, both for this log line and
			// for the lock test below. A value of 0, or any other value, logs FALSE.
			String free = "FALSE";
			if(recipe.isFree() == 1)
				free = "TRUE";

			Logger.log("Recipe: " + recipe.getName());
			Logger.log("Free: " + free);

			((MainActivity)getActivity()).backPressCount = 2;

			ImageView recipeImage = (ImageView)rootView.findViewById(R.id.recipeImage);

			final ImageView favButtonBack = (ImageView)rootView.findViewById(R.id.favButtonBack);
			TextView title = (TextView)rootView.findViewById(R.id.recipeTitleTextView);
			final ImageButton favButton = (ImageButton)rootView.findViewById(R.id.favButton);
			title.setTextColor(RecipeUtils.idG);

			TextView type = (TextView)rootView.findViewById(R.id.recipeTypeTextView);
			TextView cuisine = (TextView)rootView.findViewById(R.id.cuisineTypeTextView);
			TextView serves = (TextView)rootView.findViewById(R.id.servesTextView);
			TextView prepTime = (TextView)rootView.findViewById(R.id.prepTimeTextView);
			TextView cookTime = (TextView)rootView.findViewById(R.id.cookTimeTextView);
			TextView totalTime = (TextView)rootView.findViewById(R.id.totalTimeTextView);
			TextView description = (TextView)rootView.findViewById(R.id.recipeDescriptionTextView);

			// Option menu callbacks are turned on only when a recipe was found; setUserVisibleHint
			// may turn them on again later.
			setHasOptionsMenu(true);

			// Colours follow the stored favourite state. A favourite gets idE on the button and
			// idD behind it; otherwise the button gets idD and the back gets idA. The click
			// handler below applies the same pairs.
			if(RecipeUtils.isFavourite(getContext(),recipe.getId()))
			{
				favButton.getDrawable().setColorFilter(RecipeUtils.idE, PorterDuff.Mode.SRC_ATOP);
				favButtonBack.getDrawable().setColorFilter(RecipeUtils.idD, PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				favButton.getDrawable().setColorFilter(RecipeUtils.idD, PorterDuff.Mode.SRC_ATOP);
				favButtonBack.getDrawable().setColorFilter(RecipeUtils.idA, PorterDuff.Mode.SRC_ATOP);
			}

			// Toggles the favourite state and recolours the button
			favButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The stored state is read again on every tap rather than cached, so each tap
					// flips whatever RecipeUtils holds at that moment and recolours to match.
					if(RecipeUtils.isFavourite(getContext(),recipe.getId()))
					{
						RecipeUtils.removeFavourite(getContext(),recipe.getId());
						favButton.getDrawable().setColorFilter(RecipeUtils.idD, PorterDuff.Mode.SRC_ATOP);
						favButtonBack.getDrawable().setColorFilter(RecipeUtils.idA, PorterDuff.Mode.SRC_ATOP);
					}
					else
					{
						RecipeUtils.addFavourite(getContext(),recipe.getId());

						favButton.getDrawable().setColorFilter(RecipeUtils.idE, PorterDuff.Mode.SRC_ATOP);
						favButtonBack.getDrawable().setColorFilter(RecipeUtils.idD, PorterDuff.Mode.SRC_ATOP);
					}
				}
			});

			// toUpperCase with no argument uses the default locale.
			title.setText(recipe.getName().toUpperCase());

			// The photo is read from the app's files directory by id, and 960 and 640 are passed
			// as the thumbnail size. For example, id 12 gives <filesDir>/photos/recipes/12.jpg.
			recipeImage.setImageBitmap(RecipeUtils.createThumbnail(new File(getActivity().getFilesDir() + "/photos/recipes/" + recipe.getId() + ".jpg").getPath(),960,640));
			recipeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			String typeStr = "RECIPE TYPE: " + recipe.getType();
			String cuisineStr = "CUISINE: " + recipe.getCuisine();

			type.setText(typeStr);
			cuisine.setText(cuisineStr);

			description.setText(recipe.getDescription());

			// Each of the four optional fields shows its label followed by the value, or by "-"
			// when the getter returns null.
			if(recipe.getServes() != null)
				serves.setText(getResources().getString(R.string.serves_text) + " " + recipe.getServes());
			else
				serves.setText(getResources().getString(R.string.serves_text) + " -");

			if(recipe.getPrepTime() != null)
				prepTime.setText(getResources().getString(R.string.prep_time_text) + " " + recipe.getPrepTime());
			else
				prepTime.setText(getResources().getString(R.string.prep_time_text) + " -");

			if(recipe.getCookTime() != null)
				cookTime.setText(getResources().getString(R.string.cook_time_text) + " " +  recipe.getCookTime());
			else
				cookTime.setText(getResources().getString(R.string.cook_time_text) + " -");

			if(recipe.getTotalTime() != null)
				totalTime.setText(getResources().getString(R.string.total_time_text) + " " + recipe.getTotalTime());
			else
				totalTime.setText(getResources().getString(R.string.total_time_text) + " -");

			// Non-free recipes show the locked layout unless the flag is set
			if(recipe.isFree() != 1 && !RecipeUtils.isBoinFlagSet(getContext()))
			{
				LinearLayout recipeOptionsLayout = (LinearLayout)rootView.findViewById(R.id.recipeLayoutSlot);

				View lockedRecipe = inflater.inflate(R.layout.recipe_locked,null);
				// Only one of the two layouts is added to recipeLayoutSlot, so findViewById on the
				// slot finds that layout's buttons.
				recipeOptionsLayout.addView(lockedRecipe);

				Button buyRecipeButton = (Button) recipeOptionsLayout.findViewById(R.id.buyRecipeButton);
				buyRecipeButton.setBackgroundColor(RecipeUtils.idR);
				buyRecipeButton.setTextColor(RecipeUtils.idS);
				buyRecipeButton.setText(getResources().getString(R.string.unlock_now));

				buyRecipeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Switches the activity's ViewPager to index 3 before unwinding the back
						// stack when a search entry is present.
						ViewPager pager = (ViewPager)getActivity().findViewById(R.id.pager);
						pager.setCurrentItem(3);

						if(hasSearchFragment())
						{
							FragmentManager fm = getActivity().getSupportFragmentManager();
							// fm.getBackStackEntryCount() is evaluated again on every pass rather than captured once.
							for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
							{
								// FragmentManager.popBackStack is queued rather than done at once,
								// so the count holds steady during this loop. One pop is queued
								// per entry present: three entries queue three pops.
								fm.popBackStack();
							}
						}
					}
				});
			}
			else
			{
				LinearLayout recipeOptionsLayout = (LinearLayout)rootView.findViewById(R.id.recipeLayoutSlot);

				View recipeOptions = inflater.inflate(R.layout.recipe_controls,null);
				recipeOptionsLayout.addView(recipeOptions);

				Button ingredientsButton = (Button) recipeOptionsLayout.findViewById(R.id.ingredientsButton);
				ingredientsButton.setBackgroundColor(RecipeUtils.idH);
				ingredientsButton.setTextColor(RecipeUtils.idI);

				Button methodButton = (Button) recipeOptionsLayout.findViewById(R.id.methodButton);
				methodButton.setBackgroundColor(RecipeUtils.idJ);
				methodButton.setTextColor(RecipeUtils.idK);

				Button stepByStepButton = (Button) recipeOptionsLayout.findViewById(R.id.stepByStepButton);
				stepByStepButton.setBackgroundColor(RecipeUtils.idL);
				stepByStepButton.setTextColor(RecipeUtils.idM);

				ingredientsButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// IngredientsFragment reads the recipe id back from "recArg" in its
						// onCreateView.
						Bundle args = new Bundle();
						args.putInt("recArg", recipe.getId());

						Fragment fragment = new IngredientsFragment();
						fragment.setArguments(args);

						// add, not replace, places the new screen over this one in the container.
						// Popping its back stack entry removes it and shows this fragment again.
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,android.R.anim.fade_in, android.R.anim.fade_out);

						Logger.log("Current Frag = " + ((MainActivity)getActivity()).backPressCount);

						String frag;

						// Any back stack entry named "search" routes the new screen into
						// searchcont and passes "search" to ft.addToBackStack. hasSearchFragment matches that
						// string, so screens opened later from here stay in searchcont. Otherwise
						// this uses fragmentCategories with "recipe".
						if(hasSearchFragment())
						{
							ft.add(R.id.searchcont, fragment);
							frag = "search";
						}
						else
						{
							ft.add(R.id.fragmentCategories, fragment);
							frag = "recipe";
						}

						ft.addToBackStack(frag);
						ft.commit();
					}
				});

				methodButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Uses the same container and back stack name routing as the ingredients
						// button, with MethodsFragment as the new screen.
						Bundle args = new Bundle();
						args.putInt("recArg", recipe.getId());

						Fragment fragment = new MethodsFragment();
						fragment.setArguments(args);

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,android.R.anim.fade_in, android.R.anim.fade_out);

						MainActivity activity = ((MainActivity)getActivity());

						String frag;

						if(hasSearchFragment())
						{
							ft.add(R.id.searchcont, fragment);
							frag = "search";
						}
						else
						{
							ft.add(R.id.fragmentCategories, fragment);
							frag = "recipe";
						}

						ft.addToBackStack(frag);
						ft.commit();
					}
				});

				stepByStepButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Step-by-step runs as a separate activity that gets the id under the same
						// "recArg" key, so it is not added to the fragment back stack.
						Intent stepByStepIntent = new Intent(getActivity(), StepByStepActivity.class);
						stepByStepIntent.putExtra("recArg", recipe.getId());
						startActivity(stepByStepIntent);
					}
				});
			}
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// setHasOptionsMenu(true) runs only when isVisible() holds and the fragment has become visible.
		if(isVisible() && isVisibleToUser)
		{
			setHasOptionsMenu(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Opens RelatedRecipesFragment with the same container and back stack name rules as the
		// ingredients button. The call still falls through to the superclass result, so this
		// method does not report the item as consumed.
		if(item.getItemId() == R.id.related_recipes_action)
		{
			Bundle args = new Bundle();
			args.putInt("recArg", recipe.getId());

			Fragment fragment = new RelatedRecipesFragment();
			fragment.setArguments(args);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,android.R.anim.fade_in, android.R.anim.fade_out);

			MainActivity activity = ((MainActivity)getActivity());

			String fragType;

			if(hasSearchFragment())
			{
				ft.add(R.id.searchcont, fragment);
				fragType = "search";
			}
			else
			{
				ft.add(R.id.fragmentCategories, fragment);
				fragType = "recipe";
			}

			ft.addToBackStack(fragType);
			ft.commit();
		}

		return super.onOptionsItemSelected(item);
	}

	// True when a back stack entry is named "search"
	boolean hasSearchFragment()
	{
		// The scan keeps going after a match, so every entry name is logged. The match is exact,
		// so "searchrelrec" does not count; entries "recipe" and "search" give true.
		Boolean is = false;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
		{
			Logger.log("Frag tag: " +fm.getBackStackEntryAt(i).getName());
			if("search".equals(fm.getBackStackEntryAt(i).getName()))
				is = true;
		}

		return is;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem relatedRecipesMenuItem = menu.findItem(R.id.related_recipes_action);

		// The item is hidden only when getRelatedRecipes returns null. An empty list leaves it
		// visible, and RelatedRecipesFragment then shows its placeholder row.
		List<Recipe> relatedRecipes = RecipeUtils.getRelatedRecipes(getActivity(),recipe.getId());

		if(relatedRecipes == null)
		{
			if (relatedRecipesMenuItem != null)
				relatedRecipesMenuItem.setVisible(false);
		}
		else
		{
			if (relatedRecipesMenuItem != null)
				relatedRecipesMenuItem.setVisible(true);
		}
	}
}
