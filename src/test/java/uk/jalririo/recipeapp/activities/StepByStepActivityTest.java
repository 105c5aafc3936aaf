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

    private static StepByStepActivity open(int recipeId) {
        TestApp.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StepByStepActivity.class).putExtra("recArg", recipeId);
        StepByStepActivity steps = Robolectric.buildActivity(StepByStepActivity.class, intent).setup().get();
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertTrue(until(() -> list.getAdapter() != null && list.getChildCount() > 0));
        return steps;
    }

    @Test
    public void stepsShowInOrderAndTheMenuOpensTheIngredients() {
        StepByStepActivity steps = open(1);
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.sbsTextView);
        assertTrue(first.getText().toString().startsWith("Grill the chicken"));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.stepCountTextView)).getText().toString());
        assertEquals("CHICKEN TIKKA MASALA".toLowerCase(), ((TextView) steps.findViewById(R.id.toolbar2Title)).getText().toString().toLowerCase());

        shadowOf(steps).clickMenuItem(R.id.ingredients_action);
        until(() -> true);
        IngredientsFragment ingredients = (IngredientsFragment) steps.getSupportFragmentManager().findFragmentById(R.id.stepByStepActivity);
        assertEquals(RecipeUtils.getRecipe(steps, 1).getIngredients(),
                ((TextView) ingredients.getView().findViewById(R.id.ingredientsTextView)).getText().toString());
    }

    @Test
    public void recipeWithoutStepPhotosUsesTheSelfFittingText() {
        StepByStepActivity steps = open(5);
        RecyclerView list = steps.findViewById(R.id.stepByStepRecyclerView);
        assertTrue(list.getChildAt(0).findViewById(R.id.sbsTextView) instanceof AutoResizeTextView);
    }
}
