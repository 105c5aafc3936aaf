/*
 * Feeds a ViewPager with fixed tabs: positions 0 to 4 create new categories, favourites, about,
 * unlock and support fragments, while tab titles and the page count come from the caller.
 */
package app.recipes2;

import java.util.List;

import app.fragments.AboutFragment;
import app.fragments.CategoriesFragment;
import app.fragments.FavouritesFragment;
import app.fragments.SupportFragment;
import app.fragments.UnlockFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {

	CharSequence [] titles;
	int pageCount;

	public TabPagerAdapter(FragmentManager fm, List titlesList, int pageCount) {
		super(fm);
		// Copies the list into an array once; an element that is not a CharSequence makes toArray
		// throw ArrayStoreException.
		titles = (CharSequence[]) titlesList.toArray(new CharSequence[titlesList.size()]);
		this.pageCount = pageCount;
    }
	
	@Override
	public Fragment getItem(int position) {
		if(position == 0) {
			return new CategoriesFragment();
		} else if(position == 1) {
			return new FavouritesFragment();
		} else if(position == 2) {
			return new AboutFragment();
		} else if(position ==3) {
			return new UnlockFragment();
		} else if(position ==4) {
			return new SupportFragment();
		}
		// Any position other than 0 to 4 returns null.
		return null;
    }
	
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes the array directly, so a position past the end of the titles list throws.
		return titles[position];
	}
}
