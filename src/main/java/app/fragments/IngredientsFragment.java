/*
 * Shows one recipe's ingredient text in the layout it shares with the method screen, loading the
 * recipe by the id passed under "recArg" and taking the title from a string resource. Both
 * on-screen buttons and the home menu item close the screen: the buttons pop the fragment back
 * stack, and the home item goes through the activity's back handling.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.recipes.RecipeUtils;
import app.recipes2.Recipe;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;

public class IngredientsFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState )
	{

		View rootView = inflater.inflate(R.layout.fragment_ingredientsmethods, container,false);

		// Only a MainActivity host gets backPressCount set. This screen writes 3, the recipe
		// screen writes 2 and the method screen writes 4.
		if(getActivity() instanceof MainActivity)
			((MainActivity) getActivity()).backPressCount = 3;

		TextView ingredientsTitleTextView = (TextView)rootView.findViewById(R.id.ingredientsTitleTextView);
		ingredientsTitleTextView.setText(getResources().getString(R.string.ingredients_title));

		// The caller must set arguments holding "recArg", as RecipeFragment does. If that key is
		// missing, getInt returns 0.
		Bundle args = getArguments();
		int recipeID = args.getInt("recArg");

		Recipe recipe = RecipeUtils.getRecipe(getContext(),recipeID);

		TextView ingredientsTextView = (TextView)rootView.findViewById(R.id.ingredientsTextView);
		ingredientsTextView.setText(recipe.getIngredients());

		ImageButton backButton = (ImageButton)rootView.findViewById(R.id.ingredientsBackImageButton);
		Button closeButton = (Button)rootView.findViewById(R.id.closeButtonIngMet);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getFragmentManager().popBackStack();
			}
		});

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
