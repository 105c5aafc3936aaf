/*
 * Robolectric tests for StepByStepActivity: which step is lit after a tap, step order and
 * numbering, the title, the ingredients panel opened from the menu, the up arrow, and the text
 * view used when a recipe has no step photos. Every test starts through open, which waits for an
 * adapter and a child view so that later reads by child index find views. Those indexes count
 * views on screen, not adapter positions.
 */
package uk.jalririo.recipeapp.activities;

import static app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestApp;
import app.fragments.IngredientsFragment;
import app.recipes.RecipeUtils;
import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.objects.AutoResizeTextView;

@RunWith(RobolectricTestRunner.class)
public class StepByStepActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and the id travels as the
     * "recArg" extra. The test fails here unless until reports a bound adapter with at least one
     * child.
     */
    private static StepByStepActivity open(int recipeId) {
        TestApp.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StepByStepActivity.class).putExtra("recArg", recipeId);
        StepByStepActivity steps = Robolectric.buildActivity(StepByStepActivity.class, intent).setup().get();
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertTrue(until(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return steps;
    }

    /**
     * Alpha 0 leaves the step uncovered and 1 darkens it fully; these are the two values the tests
     * compare.
     */
    private static float overlay(RecyclerView list, int step) {
        return list.getChildAt(step).findViewById(R.id.sbsDarkenOverlay).getAlpha();
    }

    @Test
    public void aTappedStepIsHighlightedAndTheOthersDarkened() {
        StepByStepActivity steps = open(1);
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertTrue(until(() -> overlay(list, 0) == 0 && overlay(list, 1) == 1));
        // performClick returns true only when a click listener ran, so this also checks that the
        // button has one.
        assertTrue(list.getChildAt(1).findViewById(R.id.sbsImageButton).performClick());
        assertTrue(until(() -> overlay(list, 0) == 1 && overlay(list, 1) == 0));
        // Scrolling away and back makes the list rebind holders. The results of these until calls
        // are ignored; the calls only stand between the steps.
        list.scrollToPosition(3);
        until(() -> true);
        list.scrollToPosition(0);
        until(() -> true);
        assertEquals("only the first bound step is kept", 1, steps.viewHolders.size());
    }

    @Test
    public void stepsShowInOrderAndTheMenuOpensTheIngredients() {
        StepByStepActivity steps = open(1);
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.sbsTextView);
        assertTrue(first.getText().toString().startsWith("Grill the chicken"));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.stepCountTextView)).getText().toString());
        // Lower-casing both sides makes the check independent of the title's case.
        assertEquals("CHICKEN TIKKA MASALA".toLowerCase(), ((TextView) steps.findViewById(R.id.toolbar2Title)).getText().toString().toLowerCase());

        shadowOf(steps).clickMenuItem(R.id.ingredients_action);
        until(() -> true);
        // The cast fails unless the fragment in the R.id.stepByStepActivity container is an
        // IngredientsFragment.
        IngredientsFragment ingredients = (IngredientsFragment) steps.getSupportFragmentManager().findFragmentById(R.id.stepByStepActivity);
        assertEquals(RecipeUtils.getRecipe(steps, 1).getIngredients(),
                ((TextView) ingredients.getView().findViewById(R.id.ingredientsTextView)).getText().toString());
        ingredients.getView().findViewById(R.id.closeButtonIngMet).performClick();
        until(() -> true);
        // Closing the panel must leave no back stack entry behind.
        assertEquals(0, steps.getSupportFragmentManager().getBackStackEntryCount());
        // android.R.id.home is the id that the toolbar's up arrow sends to the menu handler.
        shadowOf(steps).clickMenuItem(android.R.id.home);
        assertTrue("the up arrow leaves the steps", steps.isFinishing());
    }

    @Test
    public void recipeWithoutStepPhotosUsesTheSelfFittingText() {
        StepByStepActivity steps = open(5);
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertTrue(list.getChildAt(0).findViewById(R.id.sbsTextView) instanceof AutoResizeTextView);
    }
}
