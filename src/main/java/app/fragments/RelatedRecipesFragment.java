/*
 * Lists the recipes that RecipeUtils reports as related to the id passed under "recArg", with a
 * single placeholder row when there are none. Tapping a row opens a new RecipeFragment over this
 * screen, but only for ids also found in the full recipe list, so the placeholder opens nothing
 * unless some recipe shares its id. Back, close, home and the related-recipes menu item all leave
 * the screen.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.Logger;
import app.recipes2.Recipe;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class RelatedRecipesFragment extends Fragment
{
	Recipe recipe;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_relatedrecipes, container,false);

		setHasOptionsMenu(false);

		((MainActivity)getActivity()).backPressCount = 5;

		TextView relRecTitleTextView = (TextView)rootView.findViewById(R.id.relRecTitleTextView);
		relRecTitleTextView.setText(getResources().getString(R.string.related_recipes_title));

		Bundle args = getArguments();
		int recipeID = args.getInt("recArg");

		recipe = RecipeUtils.getRecipe(getContext(),recipeID);

		// The full list is kept final for the click listener, which matches tapped ids against it.
		final List<Recipe> recipes = RecipeUtils.getAllRecipes(getContext());

		List<Recipe> relRecipes = RecipeUtils.getRelatedRecipes(getActivity(),recipeID);

		Logger.log("RELATED RECIPES COUNT: " + relRecipes.size());

		final List<Recipe> viewRecipes;

		// viewRecipes always ends up with at least one entry, which keeps the adapter's view type
		// count at one or more.
		if(relRecipes.isEmpty())
		{
			viewRecipes = new ArrayList<>();

			// Placeholder row shown when there are no related recipes
			Recipe errorRel = new Recipe();
			errorRel.setName("There are no related recipes for this recipe.");
			errorRel.setId(999);

			viewRecipes.add(errorRel);
		}
		else
		{
			viewRecipes = new ArrayList<>();
			viewRecipes.addAll(relRecipes);

			// viewRecipes is a separate ArrayList filled by addAll, so clearing relRecipes
			// afterwards does not empty the rows shown.
			relRecipes.clear();
		}

		setHasOptionsMenu(true);

		ImageButton backButton = (ImageButton)rootView.findViewById(R.id.relRecBackImageButton);
		Button closeButton = (Button)rootView.findViewById(R.id.closeButtonRelRec);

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

		ListView recRecListView = (ListView)rootView.findViewById(R.id.relRecListView);


		recRecListView.setAdapter(new RelatedRecipesAdapter(getActivity(),viewRecipes));

		// Opens the tapped recipe if it exists among all recipes
		recRecListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The loop keeps going after a match, so if getAllRecipes held the same id twice,
				// two RecipeFragments would be added for one tap.
				for(int i = 0; i < recipes.size(); i++)
				{
					if(viewRecipes.get(position).getId() == recipes.get(i).getId())
					{
						Bundle args = new Bundle();
						args.putInt("recArg", viewRecipes.get(position).getId());

						Fragment fragment = new RecipeFragment();
						fragment.setArguments(args);

						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.setCustomAnimations(R.anim.slideinleft, R.anim.slideoutright,R.anim.slideinright, R.anim.slideoutleft);

						// The back stack names here are "searchrelrec" and "relrec". Neither
						// equals "search", so hasSearchFragment does not count entries pushed from
						// this list.
						String frag;

						if(hasSearchFragment())
						{
							ft.add(R.id.searchcont, fragment);
							frag = "searchrelrec";
						}
						else
						{
							ft.add(R.id.fragmentCategories, fragment);
							frag = "relrec";
						}

						ft.addToBackStack(frag);
						ft.commit();
					}
				}
			}
		});

		return rootView;
	}

	private class RelatedRecipesAdapter extends ArrayAdapter
	{
		RelatedRecipesAdapter(Context context,List<Recipe> recoms)
		{
			super(context,R.layout.relrecbutton,recoms);
		}

		/**
		 * This pairs with getItemViewType returning the position. With three rows there are three
		 * types, so a recycled row view is only handed back for the same position.
		 */
		@Override
		public int getViewTypeCount()
		{
			return getCount();
		}

		// Each row is its own view type
		@Override
		public int getItemViewType(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			final LayoutInflater inflater = LayoutInflater.from(getContext());

			// Row views are created once and keep their label in a ViewHolder tag, so a recycled
			// view skips findViewById.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.relrecbutton, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.relRecButtonTextView);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// The adapter is raw, so items come back as Object and are cast to Recipe; the row
			// shows only the recipe name.
			Recipe recomItem = (Recipe)getItem(position);

			holder.label.setText(recomItem.getName());

			return convertView;
		}
	}

	private static class ViewHolder
	{
		TextView label;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			// The related-recipes item acts like home here and goes through the activity's back
			// handling.
			case R.id.related_recipes_action:
				getActivity().onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// True when a back stack entry is named "search"
	boolean hasSearchFragment()
	{
		// Same exact-name scan as in RecipeFragment, reading the activity's support fragment
		// manager rather than this fragment's manager.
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
}
