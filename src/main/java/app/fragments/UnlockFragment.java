/*
 * Sets up the look of the purchase screen. onCreateView colours the background, the two text views
 * and the four buttons from RecipeUtils' colour fields, and registers for the options menu so that
 * onPrepareOptionsMenu can hide the related recipes action. onStart calls the host's setupBilling,
 * so the host must be a MainActivity.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.recipes.RecipeUtils;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;

/**
 * Purchase screen. This class only colours the text and buttons; billing is set up through
 * MainActivity in onStart.
 */
public class UnlockFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.unlock_fragment, container, false);

        // Re-colour
        rootView.setBackgroundColor(RecipeUtils.idC);

        // Re-colour with the colour settings
        RecipeUtils.setActivityBackground((androidx.appcompat.app.AppCompatActivity)getActivity());

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Set the text view colours
        TextView txtView = rootView.findViewById(R.id.unlockTextView1);
        txtView.setTextColor(RecipeUtils.idF);
        txtView = rootView.findViewById(R.id.unlockTextView2);
        txtView.setTextColor(RecipeUtils.idF);

        // Re-colour the buttons
        Button buttons = rootView.findViewById(R.id.unlockAllButton);
        buttons.setBackgroundColor(RecipeUtils.idR);
        buttons.setTextColor(RecipeUtils.idS);

        buttons = rootView.findViewById(R.id.monthlyButton);
        buttons.setBackgroundColor(RecipeUtils.idR);
        buttons.setTextColor(RecipeUtils.idS);
        buttons = rootView.findViewById(R.id.yearlyButton);
        buttons.setBackgroundColor(RecipeUtils.idR);
        buttons.setTextColor(RecipeUtils.idS);
        buttons = rootView.findViewById(R.id.restoreButton);
        buttons.setBackgroundColor(RecipeUtils.idV);
        buttons.setTextColor(RecipeUtils.idW);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onStart() {
        // The cast throws ClassCastException if the host is not a MainActivity, and a null host
        // fails at setupBilling.
        MainActivity activity = ((MainActivity)getActivity());
        // setupBilling runs before the superclass call, on every call to onStart.
        activity.setupBilling();

        super.onStart();
    }
}
