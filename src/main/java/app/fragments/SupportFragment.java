/*
 * Builds the support screen, with text from RecipeUtils and string resources, colours from
 * RecipeUtils' colour fields, and five buttons with click handlers. Two buttons start an email
 * chooser addressed from the TextRecord that onCreateView fetches once and the listeners capture.
 * One button calls RecipeUtils.openPlayStoreListing, and two open a fixed web page through a
 * browser app. The fragment joins the options menu only to hide the related recipes action.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.recipes.RecipeUtils;
import app.recipes2.Logger;
import app.recipes2.TextRecord;

import uk.co.jalririo.curryguy.R;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.support_fragment, container, false);

        rootView.setBackgroundColor(RecipeUtils.idC);

        // Get the text records
        final TextRecord textRecord = RecipeUtils.getAppInfo(getContext());

        // Re-colour with the colour settings
        RecipeUtils.setActivityBackground((androidx.appcompat.app.AppCompatActivity)getActivity());

        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);

        // Set the text view text values
        TextView txtView = rootView.findViewById(R.id.supportTextView1);
        txtView.setText(RecipeUtils.getSupportText(getContext()));
        txtView.setTextColor(RecipeUtils.idF);
        txtView = rootView.findViewById(R.id.supportTextView2);
        txtView.setText(getResources().getString(R.string.review_text));
        txtView.setTextColor(RecipeUtils.idF);

        // Re-colour the buttons
        Button buttons = rootView.findViewById(R.id.recipeQueriesButton);
        buttons.setText(getResources().getString(R.string.recipe_queries_button_text));
        buttons.setBackgroundColor(RecipeUtils.idX);
        buttons.setTextColor(RecipeUtils.idY);

        buttons = rootView.findViewById(R.id.technicalSupportButton);
        buttons.setText(getResources().getString(R.string.technical_support_button_text));
        buttons.setBackgroundColor(RecipeUtils.idX);
        buttons.setTextColor(RecipeUtils.idY);

        buttons = rootView.findViewById(R.id.reviewButton);
        buttons.setText(getResources().getString(R.string.leave_a_review_button_text));
        buttons.setBackgroundColor(RecipeUtils.idR);
        buttons.setTextColor(RecipeUtils.idS);

        buttons = rootView.findViewById(R.id.privacyButton);
        buttons.setText("Privacy Policy");
        buttons.setBackgroundColor(RecipeUtils.idC);
        buttons.setTextColor(RecipeUtils.idB);

        buttons = rootView.findViewById(R.id.termsButton);
        buttons.setText("Terms of Use");
        buttons.setBackgroundColor(RecipeUtils.idC);
        buttons.setTextColor(RecipeUtils.idB);

        // Looked up again by id to attach listeners; these are the same buttons coloured above.
        Button recipeQueriesButton = rootView.findViewById(R.id.recipeQueriesButton);
        recipeQueriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String emailaddress = textRecord.getContactEmail();
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // mailto, and the address goes in both the URI and EXTRA_EMAIL. The subject is
                    // the app name, a space and the recipe-queries postfix.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailaddress, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getString(R.string.recipe_support_email_subject_postfix));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailaddress});
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_intent_description)));
                } catch (java.lang.NullPointerException ne) {
                    Logger.log("Couldn't find an email client..");
                }
            }
        });

        Button technicalSupportButton = rootView.findViewById(R.id.technicalSupportButton);
        technicalSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same steps as the recipe-queries button, but with the support address and
                    // the technical-support subject postfix.
                    String emailaddress = textRecord.getSupportEmail();
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailaddress, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getString(R.string.tech_support_email_subject_postfix));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailaddress});
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.email_intent_description)));
                } catch (java.lang.NullPointerException ne) {
                    Logger.log("Couldn't find an email client..");
                }
            }
        });

        Button reviewButton = rootView.findViewById(R.id.reviewButton);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecipeUtils.openPlayStoreListing(getActivity());
            }
        });

        Button privacyButton = rootView.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A main-selector intent targets the main activity of an app in the browser
                // category, with the page address set as the intent data.
                Intent browserIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);

                browserIntent.setData(Uri.parse("https://www.apps.example/privacy/"));
                startActivity(browserIntent);
            }
        });

        Button termsButton = rootView.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent browserIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);

                // Same as the privacy button; only the page differs.
                browserIntent.setData(Uri.parse("https://www.apps.example/terms/"));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the related recipes action is hidden here; other items keep their visibility.
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null) {
            item.setVisible(false);
        }
    }
}
