/*
 * Checks that AutoResizeTextView fits its text to its bounds between the minimum and maximum
 * sizes, and that a raised minimum is kept.
 */
package uk.jalririo.recipeapp.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes Robolectric measure text with real font metrics, so widths come from real
 * glyphs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    @Test
    public void shrinksTheTextToFitButNotBelowTheMinimum() {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setText("Stir in the chicken and cream and heat through without letting it boil.");
        view.setMaxTextSize(80);
        view.setMinTextSize(12);
        // Laying out a 200 by 60 box gives the view bounds to fit the text into.
        view.layout(0, 0, 200, 60);
        float fitted = view.getTextSize();
        assertTrue(fitted < 80 && fitted >= 12);

        view.setMinTextSize(40);
        view.resizeText();
        assertEquals(40, view.getTextSize(), 0);
    }
}
