/*
 * Shows the app's about page as HTML that is built here and shown in a WebView. onCreateView reads
 * the about entries from RecipeUtils and turns the colour ints idA, idB and idF into CSS rgb()
 * strings. It then joins a style header, a link bar and the entry sections into one page and loads
 * it against the asset folder, so the linked stylesheet resolves. The options-menu hook only hides
 * the related-recipes action.
 */
package app.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.recipes.RecipeUtils;
import app.recipes2.AboutItem;
import app.recipes2.Logger;

import uk.co.jalririo.curryguy.R;

import androidx.fragment.app.Fragment;

public class AboutFragment extends Fragment {

    public AboutFragment(){
        //blank
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment, container, false);
        // The host activity must be an AppCompatActivity, or this cast throws.
        RecipeUtils.setActivityBackground((androidx.appcompat.app.AppCompatActivity) getActivity());
        WebView webView = (WebView) rootView.findViewById(R.id.aboutWebView);
        setHasOptionsMenu(true);
        if (webView != null) {
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.setWebChromeClient(new WebChromeClient());
            // Setting a WebViewClient keeps link loads inside this WebView instead of handing them
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setBackgroundColor(RecipeUtils.idC);
            // Each colour int is split into its channels and its alpha is dropped. For example,
            // 0xFF336699 becomes "51,102,153", which the style rules wrap in rgb() or rgba().
            String aBgColor =  Color.red(RecipeUtils.idA) + "," + Color.green(RecipeUtils.idA) + "," + Color.blue(RecipeUtils.idA);
            String bBgColor =  Color.red(RecipeUtils.idB) + "," + Color.green(RecipeUtils.idB) + "," + Color.blue(RecipeUtils.idB);
            String fColor =  Color.red(RecipeUtils.idF) + "," + Color.green(RecipeUtils.idF) + "," + Color.blue(RecipeUtils.idF);
            String htmlStart="<!DOCTYPE html PUBLIC -//W3C//DTD XHTML 1.0 Transitional//EN http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd>" +
                    "<html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=Content-Type content=text/html; charset=UTF-8 />" +
                    "<title>Untitled Document</title>" +
                    "<link href=about.css rel=stylesheet type=text/css />";
                    htmlStart+= "<style>body{color:rgb("+fColor+");}";
                    // The nav bar reuses idA's channels with a fixed 0.6 alpha, while its links
                    // draw idA solid behind idB text.
                    htmlStart+= "#nav{background-color:rgba("+aBgColor+",0.6);}";
                    htmlStart+= "#nav a {color:rgb("+bBgColor+");background-color:rgb("+aBgColor+");}" +
                    "</style></head><body>";


                    String nav= "<div id=nav>";
                    String text ="<div id=about>";

                    // Each entry adds a link to the nav bar, plus a matching named anchor, heading
                    // and paragraph to the body, in list order. Both use item.getId(), so each
                    // link jumps to its own section. Newlines become <br> so line breaks survive
                    // HTML layout. An empty list gives an empty nav bar and body.
                    for(AboutItem item:RecipeUtils.getAboutList(getContext())){
                        nav+="<a href=#"+item.getId()+">"+item.getAboutTitle()+"</a>";
                        text+="<a class=anchor name="+item.getId()+"></a>";
                        text+="<h1>"+item.getAboutTitle()+"</h1>";
                        text+="<p>"+item.getAboutText().replace("\n","<br>")+"</p>";
                    }
                    nav+="</div>";
                    text+="</div></body></html>";

            String html ="";
                    html+= htmlStart;
                    html+= nav;
                    html+= text;
                    Logger.log(html);
            // The asset folder is the base URL, so the relative about.css link in the head loads
            // from the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8",  null);

        }

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible();
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The related-recipes action is hidden whenever the menu contains it.
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null)
            item.setVisible(false);
    }

}
