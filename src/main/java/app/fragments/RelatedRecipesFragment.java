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

import w.c_2;
import w.h_2;
import w.n_2;

public class RelatedRecipesFragment extends c_2
{
	Recipe recipe;
	View rootView;

	@Override
	public View b0(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState )
	{
		rootView = inflater.inflate(R.layout.fragment_relatedrecipes, container,false);

		Z0(false);

		((MainActivity)f()).backPressCount = 5;

		TextView relRecTitleTextView = (TextView)rootView.findViewById(R.id.relRecTitleTextView);
		relRecTitleTextView.setText(y().getString(R.string.related_recipes_title));

		Bundle args = l();
		int recipeID = args.getInt("recArg");

		recipe = RecipeUtils.getRecipe(n(),recipeID);

		final List<Recipe> recipes = RecipeUtils.getAllRecipes(n());

		List<Recipe> relRecipes = RecipeUtils.getRelatedRecipes(f(),recipeID);

		Logger.log("RELATED RECIPES COUNT: " + relRecipes.size());

		final List<Recipe> viewRecipes;

		// An empty result shows one placeholder row instead of an empty list.
		if(relRecipes.isEmpty())
		{
			viewRecipes = new ArrayList<>();

			// Placeholder row shown when there are no related recipes
			Recipe errorRel = new Recipe();
			errorRel.setName("There are no related recipes for this recipe.");
			// Taps open a recipe only when its id is found in getAllRecipes, so this row opens
			// nothing unless a real recipe has id 999.
			errorRel.setId(999);

			viewRecipes.add(errorRel);
		}
		else
		{
			// The rows are copied into their own list, so clearing relRecipes below leaves the
			// adapter's data intact.
			viewRecipes = new ArrayList<>();
			viewRecipes.addAll(relRecipes);

			relRecipes.clear();
		}

		Z0(true);

		ImageButton backButton = (ImageButton)rootView.findViewById(R.id.relRecBackImageButton);
		Button closeButton = (Button)rootView.findViewById(R.id.closeButtonRelRec);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				s().i();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				s().i();
			}
		});

		ListView recRecListView = (ListView)rootView.findViewById(R.id.relRecListView);


		recRecListView.setAdapter(new RelatedRecipesAdapter(f(),viewRecipes));

		// Opens the tapped recipe if it exists among all recipes
		recRecListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This is a linear scan over every recipe with no break. If getAllRecipes holds
				// duplicate ids, each match builds its own transaction.
				for(int i = 0; i < recipes.size(); i++)
				{
					if(viewRecipes.get(position).getId() == recipes.get(i).getId())
					{
						Bundle args = new Bundle();
						args.putInt("recArg", viewRecipes.get(position).getId());

						c_2 fragment = new RecipeFragment();
						fragment.Y0(args);

						n_2 ft = s().a();
						ft.m(R.anim.slideinleft, R.anim.slideoutright,R.anim.slideinright, R.anim.slideoutleft);

						String frag;

						if(hasSearchFragment())
						{
							ft.c(R.id.searchcont, fragment);
							// "searchrelrec" and "relrec" are not equal to "search", so
							// hasSearchFragment ignores them. The search path depends on an
							// earlier "search" entry.
							frag = "searchrelrec";
						}
						else
						{
							ft.c(R.id.fragmentCategories, fragment);
							frag = "relrec";
						}

						ft.e(frag);
						ft.g();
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

			// The adapter is a raw ArrayAdapter, so items come back as Object and need the cast.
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
	public boolean l0(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			// The related recipes action acts like home on this screen, leaving it through
			// onBackPressed.
			case R.id.related_recipes_action:
				f().onBackPressed();
				return true;
		}

		return super.l0(item);
	}

	// True when a back stack entry is named "search"
	boolean hasSearchFragment()
	{
		Boolean is = false;
		h_2 fm = f().k();
		for (int i = 0; i < fm.e(); ++i)
		{
			Logger.log("Frag tag: " +fm.d(i).a());
			if("search".equals(fm.d(i).a()))
				is = true;
		}

		return is;
	}
}
