/*
 * Drives MainActivity through its screens under Robolectric after a full sync from the local
 * server. It covers tabs and categories, drilling into a category and its introduction, free and
 * paid recipes, favourites, search, related recipes, the about and support tabs, purchases,
 * restore, the rate prompt and going back. The helpers find the fragment at the top of a
 * container, wait for a grid to lay out its children before tapping one, and open Curries and then
 * one of its items. Most taps go through TestApp.click, which waits out the tap guard and lets
 * fragment changes settle.
 */
package uk.jalririo.recipeapp.activities;

import static app.TestApp.click;
import static app.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.TestApp;
import app.fragments.CategoryFragment;
import app.fragments.FavouritesFragment;
import app.fragments.IngredientsFragment;
import app.fragments.MethodsFragment;
import app.fragments.RecipeFragment;
import app.fragments.RelatedRecipesFragment;
import app.fragments.SearchFragment;
import app.recipes.RecipeUtils;
import app.recipes2.Category;
import app.recipes2.Recipe;
import uk.co.jalririo.curryguy.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Grids mix categories and recipes, so each item is named by its own type; anything that is
     * not a Category is cast to Recipe.
     */
    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Category ? ((Category) item).getName() : ((Recipe) item).getName());
        }
        return names;
    }

    /**
     * The fragment currently in the container, which after each navigation is the screen just
     * opened.
     */
    private static View top(MainActivity main, int container) {
        return main.getSupportFragmentManager().findFragmentById(container).getView();
    }

    private static void tapGridItem(View root, int gridId, int position) {
        GridView grid = root.findViewById(gridId);
        // Grid children exist only after layout, so the wait comes before a child is picked by
        // position; the tap goes to the item's image button.
        assertTrue(until(() -> grid.getChildCount() > position));
        click(grid.getChildAt(position).findViewById(R.id.menuButtonImageButton));
    }

    /** Curries, then the recipe at the given position in it (1 free, 2 paid). */
    private static View openCurry(MainActivity main, int position) {
        // The first top-level category is Curries, whose items are the Chicken Curries
        // subcategory, then Chicken Tikka Masala (free) and Lamb Rogan Josh (paid).
        tapGridItem(main.findViewById(R.id.fragmentCategories), R.id.categoriesGridview, 0);
        tapGridItem(top(main, R.id.fragmentCategories), R.id.categoryGridview, position);
        return top(main, R.id.fragmentCategories);
    }

    @Test
    public void mainScreenShowsTheTabsAndTheTopLevelCategories() {
        MainActivity main = TestApp.main();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Recipes", tabs.getTabAt(0).getText());
        assertEquals("Support", tabs.getTabAt(4).getText());
        for (int i = 0; i < 5; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        GridView grid = main.findViewById(R.id.categoriesGridview);
        assertEquals(List.of("Curries", "Starters", "Rice and Breads", "Base Sauces"), names(grid.getAdapter()));
        TextView label = grid.getChildAt(0).findViewById(R.id.menuButtonTextView);
        // The label may not be visible yet when the grid first appears, so the test waits for it;
        // it shows the category name in capitals.
        assertTrue(until(() -> label.getVisibility() == View.VISIBLE));
        assertEquals("CURRIES", label.getText().toString());
    }

    @Test
    public void aFeedWithoutCategoriesOpensAnEmptyRecipesTab() throws Exception {
        // An empty categories array still lets the sync finish, unlike a feed without the key,
        // which stops it unfinished.
        TestApp.serveFeed(feed -> feed.put("categories", new JSONArray()));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // isFinishing shows the loading screen is done; MainActivity is then built without the
        // intent it sent.
        assertTrue(until(loading::isFinishing));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((GridView) main.findViewById(R.id.categoriesGridview)).getCount());
    }

    @Test
    public void categoryListsItsSubcategoriesFirstThenItsRecipes() {
        MainActivity main = TestApp.main();
        tapGridItem(main.findViewById(R.id.fragmentCategories), R.id.categoriesGridview, 0);
        GridView grid = top(main, R.id.fragmentCategories).findViewById(R.id.categoryGridview);
        assertEquals(List.of("Chicken Curries", "Chicken Tikka Masala", "Lamb Rogan Josh"), names(grid.getAdapter()));
        // Tapping the subcategory shows its own items in the same container, with its introduction
        // collapsed.
        tapGridItem(top(main, R.id.fragmentCategories), R.id.categoryGridview, 0);
        grid = top(main, R.id.fragmentCategories).findViewById(R.id.categoryGridview);
        assertEquals(List.of("Chicken Tikka Masala"), names(grid.getAdapter()));
        TextView intro = top(main, R.id.fragmentCategories).findViewById(R.id.expandable_text);
        // The introduction is the prompt line, the category's description and its tip, with a
        // blank line between each.
        assertEquals("Read the introduction\n\nCurries made with chicken.\n\nThigh meat stays juicier than breast.", intro.getText().toString());
        // Each tap of expand_collapse switches the first line between the read and hide prompts,
        // while the rest of the text stays the same.
        click(top(main, R.id.fragmentCategories).findViewById(R.id.expand_collapse));
        assertTrue(until(() -> intro.getText().toString().startsWith("Hide the introduction\n\nCurries")));
        click(top(main, R.id.fragmentCategories).findViewById(R.id.expand_collapse));
        assertTrue(until(() -> intro.getText().toString().startsWith("Read the introduction")));
    }

    @Test
    public void freeRecipeOpensItsIngredientsMethodAndStepByStep() {
        MainActivity main = TestApp.main();
        View recipe = openCurry(main, 1);
        assertEquals("CHICKEN TIKKA MASALA", ((TextView) recipe.findViewById(R.id.recipeTitleTextView)).getText().toString());
        // A free recipe has no buy button, and a paid one has no ingredients button, as the next
        // test shows.
        assertNull(recipe.findViewById(R.id.buyRecipeButton));

        // Ingredients and method open as fragments in the same container, and their close and back
        // buttons return to the recipe.
        click(recipe.findViewById(R.id.ingredientsButton));
        Fragment ingredients = main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories);
        assertTrue(ingredients instanceof IngredientsFragment);
        TextView text = ingredients.getView().findViewById(R.id.ingredientsTextView);
        // The ingredients are shown exactly as the recipe stores them.
        assertEquals(RecipeUtils.getRecipe(main, 1).getIngredients(), text.getText().toString());
        click(ingredients.getView().findViewById(R.id.closeButtonIngMet));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories) instanceof RecipeFragment);

        click(recipe.findViewById(R.id.methodButton));
        Fragment method = main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories);
        assertTrue(method instanceof MethodsFragment);
        text = method.getView().findViewById(R.id.ingredientsTextView);
        assertTrue(text.getText().toString().startsWith("Grill the chicken"));
        assertTrue(text.getText().toString().endsWith("\n\n"));
        click(method.getView().findViewById(R.id.ingredientsBackImageButton));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories) instanceof RecipeFragment);

        click(recipe.findViewById(R.id.stepByStepButton));
        Intent steps = shadowOf(main).getNextStartedActivity();
        assertEquals(StepByStepActivity.class.getName(), steps.getComponent().getClassName());
        // Step-by-step starts its own activity and passes the recipe id, 1, as the recArg extra.
        assertEquals(1, steps.getIntExtra("recArg", 0));
    }

    @Test
    public void paidRecipeIsLockedAndItsButtonLeadsToTheUnlockTab() {
        MainActivity main = TestApp.main();
        View recipe = openCurry(main, 2);
        assertNull(recipe.findViewById(R.id.ingredientsButton));
        Button buy = recipe.findViewById(R.id.buyRecipeButton);
        assertEquals("Unlock now", buy.getText().toString());
        click(buy);
        // The unlock tab is page 3 of the pager.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void favouriteButtonAddsTheRecipeToTheFavouritesTabAndRemovesIt() {
        MainActivity main = TestApp.main();
        View recipe = openCurry(main, 1);
        click(recipe.findViewById(R.id.favButton));
        assertTrue(RecipeUtils.isFavourite(main, 1));
        ViewPager pager = main.findViewById(R.id.pager);
        // Moving to page 1 brings up the favourites fragment, which is then found by its type
        // among all fragments rather than by container.
        pager.setCurrentItem(1);
        until(() -> true);
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last FavouritesFragment found and leaves tab unchanged for any other
            // fragment.
            tab = f instanceof FavouritesFragment ? f.getView() : tab;
        }
        GridView favourites = tab.findViewById(R.id.categoryGridview);
        assertEquals(List.of("Chicken Tikka Masala"), names(favourites.getAdapter()));

        // Opening a favourite moves the pager to page 0 and shows the recipe in the categories
        // container; back then returns to page 1.
        tapGridItem(tab, R.id.categoryGridview, 0);
        assertEquals(0, pager.getCurrentItem());
        View opened = top(main, R.id.fragmentCategories);
        assertEquals("CHICKEN TIKKA MASALA", ((TextView) opened.findViewById(R.id.recipeTitleTextView)).getText().toString());
        // Unfavouriting from the recipe screen updates the stored favourites at once.
        click(opened.findViewById(R.id.favButton));
        assertFalse(RecipeUtils.isFavourite(main, 1));
        main.onBackPressed();
        until(() -> true);
        assertEquals("back returns to the favourites tab", 1, pager.getCurrentItem());
    }

    @Test
    public void searchFindsRecipesByPartOfTheirNameAndOpensOne() {
        MainActivity main = TestApp.main();
        // Search opens in maincont, and a tapped result opens in searchcont, not in the categories
        // container.
        shadowOf(main).clickMenuItem(R.id.search_action);
        until(() -> true);
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.maincont);
        assertTrue(search instanceof SearchFragment);
        SearchView box = search.getView().findViewById(R.id.search);
        GridView results = search.getView().findViewById(R.id.searchGridview);
        TextView heading = search.getView().findViewById(R.id.searchText);
        // A search that finds nothing hides the grid as INVISIBLE, which keeps its space in the
        // layout.
        box.setQuery("vindaloo", true);
        assertEquals("Nothing found, please edit your search.", heading.getText().toString());
        assertEquals(View.INVISIBLE, results.getVisibility());
        box.setQuery("t", false);
        assertEquals("one letter searches only when submitted", "Nothing found, please edit your search.", heading.getText().toString());
        box.setQuery("tikka", true);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(List.of("Chicken Tikka", "Chicken Tikka Masala"), names(results.getAdapter()));
        assertEquals("Search results for 'tikka'", heading.getText().toString());

        // Position 1 of the results is Chicken Tikka Masala.
        tapGridItem(search.getView(), R.id.searchGridview, 1);
        View recipe = top(main, R.id.searchcont);
        assertEquals("CHICKEN TIKKA MASALA", ((TextView) recipe.findViewById(R.id.recipeTitleTextView)).getText().toString());
    }

    @Test
    public void relatedRecipesListTheRecipesLinkedToThisOne() {
        MainActivity main = TestApp.main();
        openCurry(main, 1);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertTrue(menu.findItem(R.id.related_recipes_action).isVisible());
        // Calling setUserVisibleHint, as a pager would, must not hide the related action.
        main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories).setUserVisibleHint(true);
        until(() -> true);
        assertTrue("shown as a page, the recipe keeps its menu", menu.findItem(R.id.related_recipes_action).isVisible());
        shadowOf(main).clickMenuItem(R.id.related_recipes_action);
        until(() -> true);
        Fragment related = main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories);
        assertTrue(related instanceof RelatedRecipesFragment);
        ListView list = related.getView().findViewById(R.id.relRecListView);
        assertEquals(List.of("Chicken Tikka", "Pilau Rice"), names(list.getAdapter()));
        // Builds row 1 from the adapter and clicks it directly; that row is Pilau Rice, recipe 5,
        // which has no related recipes, so the action is hidden afterwards.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        until(() -> true);
        assertEquals("PILAU RICE", ((TextView) top(main, R.id.fragmentCategories).findViewById(R.id.recipeTitleTextView)).getText().toString());
        assertFalse("Pilau Rice has no related recipes", menu.findItem(R.id.related_recipes_action).isVisible());
    }

    @Test
    public void aboutTabShowsTheAboutItemsInOrder() {
        MainActivity main = TestApp.main();
        WebView web = main.findViewById(R.id.aboutWebView);
        // The about tab loads an HTML page as data, with an h1 heading for each item and a
        // contents link to #2 for the second item.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.indexOf("<h1>About this book</h1>") < html.indexOf("<h1>The base sauce</h1>"));
        assertTrue(html.contains("<a href=#2>The base sauce</a>"));
    }

    @Test
    public void supportTabNamesTheAppAndMailsTheContactAddress() {
        MainActivity main = TestApp.main();
        TextView text = main.findViewById(R.id.supportTextView1);
        assertTrue(text.getText().toString().startsWith("Questions about Curry Guy?"));
        // The contact buttons start a chooser that wraps a mail intent, read through EXTRA_INTENT;
        // the other buttons open web pages by URL.
        main.findViewById(R.id.recipeQueriesButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Curry Guy recipe query", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        main.findViewById(R.id.technicalSupportButton).performClick();
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        main.findViewById(R.id.reviewButton).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=uk.co.jalririo.curryguy", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.privacyButton).performClick();
        assertEquals("https://www.apps.example/privacy/", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.termsButton).performClick();
        assertEquals("https://www.apps.example/terms/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unlockTabShowsThePricesAndACancelledPurchaseUnlocksNothing() {
        MainActivity main = TestApp.main();
        Button unlockAll = main.findViewById(R.id.unlockAllButton);
        assertEquals("One-time: £2.99", unlockAll.getText().toString());
        assertEquals("Monthly: £0.99", ((Button) main.findViewById(R.id.monthlyButton)).getText().toString());
        assertEquals("Yearly: £7.99", ((Button) main.findViewById(R.id.yearlyButton)).getText().toString());
        // After the cancelled purchase the unlocked flag stays off and the button still shows the
        // price.
        click(unlockAll);
        assertFalse(RecipeUtils.isBoinFlagSet(main));
        assertEquals("One-time: £2.99", unlockAll.getText().toString());
    }

    @Test
    public void rateDialogIsDueAWeekAfterInstallLaterPutsItOffAndNoKeepsItAway() {
        MainActivity main = TestApp.main();
        // The prompt opened during start-up is the latest dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        TextView message = rate.findViewById(android.R.id.message);
        assertEquals("If you enjoy Curry Guy, please take a moment to rate it. Thank you!", message.getText().toString());
        // The neutral button puts the prompt off, so asking again right away brings no new dialog.
        click(((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEUTRAL));
        RecipeUtils.showRateDialogIfDue(main);
        assertSame(rate, ShadowDialog.getLatestDialog());

        // Setting dateFirstInstalled to 0 puts the install far enough back that the week has
        // passed, which brings the prompt back.
        main.getSharedPreferences("userprefs", 0).edit().putLong("dateFirstInstalled", 0).commit();
        RecipeUtils.showRateDialogIfDue(main);
        rate = ShadowDialog.getLatestDialog();
        // The negative button stops the prompt for good: even with the install date reset again,
        // no new dialog appears.
        click(((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEGATIVE));
        main.getSharedPreferences("userprefs", 0).edit().putLong("dateFirstInstalled", 0).commit();
        RecipeUtils.showRateDialogIfDue(main);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreFailsWithoutAPurchaseAndUnlocksEverythingWithOne() {
        MainActivity main = TestApp.main();
        click(main.findViewById(R.id.restoreButton));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Sorry, no previous purchases"));

        // Recording the one-time product makes the second restore set the flags, download the paid
        // step photos and mark the button purchased.
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, "unlockallrecipes");
        click(main.findViewById(R.id.restoreButton));
        // The restore finishes in the background, so the test waits for its request flag before
        // checking the rest.
        assertTrue(until(() -> RecipeUtils.isRestoreRequested(main)));
        assertTrue(RecipeUtils.isBoinFlagSet(main));
        assertTrue(new File(main.getFilesDir(), "photos/steps/5.jpg").exists());
        until(() -> "One-time PURCHASED".equals(((Button) main.findViewById(R.id.unlockAllButton)).getText().toString()));
        assertEquals("One-time PURCHASED", ((Button) main.findViewById(R.id.unlockAllButton)).getText().toString());
        // Curries' paid item now shows its ingredients button.
        assertNotNull(openCurry(main, 2).findViewById(R.id.ingredientsButton));
    }

    @Test
    public void subscriptionCheckKeepsAnUnlockWithAPurchaseAndClearsOneWithout() {
        // The launch intent is reused, so both MainActivity instances start the way the loading
        // screen starts them.
        Intent start = TestApp.launch();
        // The unlock flag is set before the activity starts, so the start-up purchase check
        // decides whether to keep it.
        RecipeUtils.setUnlockedFlag(RuntimeEnvironment.getApplication(), true);
        BillingClient.recordPurchaseForTest(BillingClient.SkuType.INAPP, "unlockallrecipes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The purchase check answers asynchronously, so the button text is polled.
        until(() -> "One-time PURCHASED".equals(((Button) main.findViewById(R.id.unlockAllButton)).getText().toString()));
        assertEquals("One-time PURCHASED", ((Button) main.findViewById(R.id.unlockAllButton)).getText().toString());
        assertTrue(RecipeUtils.isBoinFlagSet(main));

        // Clearing the purchases makes the next start's check remove the unlock and explain why in
        // a dialog.
        BillingClient.clearPurchasesForTest();
        MainActivity later = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertTrue(until(() -> !RecipeUtils.isBoinFlagSet(later)));
        until(() -> true);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("It looks like your subscription has expired"));
    }

    @Test
    public void upArrowAndBackLeaveTheScreensInTurn() {
        MainActivity main = TestApp.main();
        openCurry(main, 1);
        // The up arrow goes back one level to the category; back then empties the back stack and
        // the container.
        shadowOf(main).clickMenuItem(android.R.id.home);
        until(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories) instanceof CategoryFragment);
        main.onBackPressed();
        until(() -> true);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fragmentCategories));
    }
}
