/*
 * Shows a recipe's method by loading its steps for the id passed under "recArg" and joining their
 * text. It uses the same layout and text view as IngredientsFragment, with the method title
 * instead. Back, close and the home menu item leave the screen the same way as in
 * IngredientsFragment.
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

import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.RecipeStep;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;

public class MethodsFragment extends Fragment
{
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_ingredientsmethods, container,false);

		((MainActivity)getActivity()).backPressCount = 4;

		TextView ingredientsTitleTextView = (TextView)rootView.findViewById(R.id.ingredientsTitleTextView);
		ingredientsTitleTextView.setText(getResources().getString(R.string.method_title));

		TextView ingredientsTextView = (TextView)rootView.findViewById(R.id.ingredientsTextView);

		Bundle args = getArguments();
		int recipeID = args.getInt("recArg");

		List<RecipeStep> steps = RecipeUtils.getStepsForRecipe(getContext(),recipeID);

		// Each step's text is followed by a blank line, so steps "Chop" and "Fry" give
		// "Chop\n\nFry\n\n". An empty step list leaves the text view empty.
		StringBuilder stepsText = new StringBuilder();

		for(int i = 0;i < steps.size(); i++)
		{
			stepsText.append(steps.get(i).getStepText() + "\n\n");
		}

		ingredientsTextView.setText(stepsText);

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
			// Home is consumed here and handed to the activity's back handling rather than popping
			// the stack directly.
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
