/*
 * Runs the main screen of a five-tab recipe app and sells premium access through Google Play
 * Billing. onCreate builds the tab pager, the toolbar and a billing client whose purchase listener
 * sends new purchases to handlePurchase, which acknowledges them and then unlocks content through
 * RestoreRecipesTask. After setupBilling connects and binds the unlock buttons, prices are loaded
 * into the button labels. When the RecipeUtils boin flag is set, purchase history is checked: an
 * in-app record marks the buttons as purchased, while an empty subscription list revokes access.
 * Restore builds fresh billing clients that check in-app purchases first and subscriptions second,
 * and the back handlers keep the toolbar's up arrow in step with the fragment back stack and the
 * current page.
 */
package uk.jalririo.recipeapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.recipes.RecipeUtils;
import app.sync.RestoreRecipesTask;
import app.recipes2.Logger;
import app.recipes2.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import uk.co.jalririo.curryguy.R;

public class MainActivity extends AppCompatActivity {

    private static String UNLOCK_ALL_SKU = "unlockallrecipes"; // In-app product id
    private static String YEARLY_SKU = "premium-annual"; // Subscription product id (yearly)
    private static String MONTHLY_SKU = "premiumsub-monthly"; // Subscription product id (monthly)
    private static String SUB_SKU = "premiumsub"; // Subscription product id (base sub for both)
    /**
     * Set in onCreate before super.onCreate and cleared in onDestroy, so it is non-null only while
     * this activity exists.
     */
    private static MainActivity instance;
    /**
     * Read by onSupportNavigateUp, where a value of exactly 1 hides the up arrow.
     */
    public int backPressCount = 0;
    public long lastBackPressTime = 0L;
    public int activeRecipeId = 99999;
    /**
     * A boxed Boolean: onBackPressed checks it for null, but onPageSelected unboxes it with
     * !backPressed, so it must never be set to null.
     */
    public Boolean backPressed = false;
    Intent pendingIntent = null;
    Button unlockAllButton, monthlyButton, yearlyButton, restoreButton;
    private FirebaseAnalytics analytics;
    /**
     * Reassigned by restorePurchases and restoreSubscriptions, so every later query,
     * acknowledgement and endConnection goes to whichever client was assigned last.
     */
    private BillingClient billingClient;
    // Subscription products whose details are queried
    private ArrayList<String> subSkus = new ArrayList<String>() {{
        add(SUB_SKU);
    }};

    // In-app products whose details are queried
    private ArrayList<String> inAppSkus = new ArrayList<String>() {{
        add(UNLOCK_ALL_SKU);
    }};

    private String iapSampleTag = "iapSample";

    /**
     * Records come from the purchase history query, so any past in-app record, whatever its state,
     * counts as owning the one-time unlock and skips the subscription check. A non-OK response
     * code does nothing at all.
     */
    private void handleInAppQueryResult(BillingResult result, List<?> records) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (records.size() > 0) {
                Logger.log("IAP found, skipping sub check");
                showPurchasedState();
            } else {
                Logger.log("No IAP found, checking subs...");
                querySubscriptions();
            }
        }
    }

    /**
     * An empty active-subscription list with the boin flag set revokes access through
     * showSubscriptionExpired; a non-empty list leaves state alone. A non-OK response code changes
     * nothing, so a failed query never revokes access.
     */
    private void handleSubQueryResult(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases.size() > 0) {
                Logger.log("Sub found. No changes made.");
            } else {
                Logger.log("No Subs found, disable any premium...");
                if (RecipeUtils.isBoinFlagSet(this)) {
                    showSubscriptionExpired();
                }
            }
        }
    }

    /**
     * Runs once the acknowledgement returns. isIAUnlockAll starts true and turns false only when
     * the products include UNLOCK_ALL_SKU: buying "unlockallrecipes" leads to
     * updateUnlockState(true, false), and buying "premiumsub" leads to updateUnlockState(true,
     * true). A failed acknowledgement skips the unlock.
     */
    private void handlePurchaseResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.log("Billing result ok");
            boolean isIAUnlockAll = true;
            for (String ps : purchase.getProducts()) {
                if (ps.equalsIgnoreCase(MONTHLY_SKU)) {
                    Logger.log("Monthly purchase is successful" + ps);
                } else if (ps.equalsIgnoreCase(YEARLY_SKU)) {
                    Logger.log("Yearly purchase is successful" + ps);
                } else if (ps.equalsIgnoreCase(SUB_SKU)) {
                    Logger.log("Sub purchase is successful \u2013 note monthly / yearly not returned here, EDIT CODE!!" + ps);
                } else if (ps.equalsIgnoreCase(UNLOCK_ALL_SKU)) {
                    isIAUnlockAll = false;
                    Logger.log("One-time purchase is successful" + ps);
                }
            }
            updateUnlockState(true, isIAUnlockAll);
        }
    }

    /**
     * Purchase listener of the client built in onCreate; an OK result with a null list is skipped.
     */
    private void handlePurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Callback for the subscription query in onResume. Only purchased, unacknowledged entries are
     * passed on, so repeated resumes do not re-unlock purchases that were already acknowledged.
     */
    private void handleExistingPurchases(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Returns false for a null or empty list; pending purchases do not count as completed.
     */
    private static boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Purchase listener for the restore clients. Updates that arrive there are dropped, so restore
     * reacts only to its own query results.
     */
    private static void ignoreRestoreResult(BillingResult result, List<Purchase> purchases) {
        // do nothing in here
    }

    private static void ignoreSubRestoreResult(BillingResult result,  List<Purchase> purchases) {
        // do nothing in here
    }

    /**
     * First step of the ownership check in onBillingConnected; the result continues in
     * handleInAppQueryResult.
     */
    void queryInAppPurchases() {
        Logger.log("Checking for existing IAP...");
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                (result, records) -> handleInAppQueryResult(result, records));
    }

    /**
     * Second step: queries active subscriptions and lets handleSubQueryResult decide whether to
     * revoke access.
     */
    void querySubscriptions() {
        Logger.log("Checking for existing Sub...");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                (result, purchases) -> handleSubQueryResult(result, purchases));
    }

    /**
     * Requests all in-app ids but labels the unlock button only for the entry matching sku, and
     * only when sku is UNLOCK_ALL_SKU. The billing result is not checked, so an empty list leaves
     * the label as it was.
     */
    void fetchInAppDetails(final String sku) {
        Logger.log("GetListsInAppDetail called");
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (String id : inAppSkus) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.SkuType.INAPP)
                    .build());
        }

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                for (ProductDetails productDetail : productDetailsList) {
                    if (productDetail.getProductId().equalsIgnoreCase(sku)) {
                        if(sku.equalsIgnoreCase(UNLOCK_ALL_SKU)) {
                            Logger.log("IN APP item Price"+productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            setUnlockPrice(productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            break;
                        }
                    }
                }
            }
        });
    }

    void fetchSubDetails(final String sku) {
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (String sId : subSkus) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sId)
                    .setProductType(BillingClient.SkuType.SUBS)
                    .build());
        }

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Logs the list itself, not its size.
                Logger.log( "Total size is: " + productDetailsList);
                for (ProductDetails productDetail : productDetailsList) {
                    if (productDetail.getProductId().equalsIgnoreCase(sku)) {
                        if(sku.equalsIgnoreCase(SUB_SKU)){
                            // Offer index 0 is treated as monthly and index 1 as yearly, each with
                            // its first pricing phase. The product must have at least two offers,
                            // each with at least one phase, or get throws. This order must match
                            // the index chosen in fetchSubDetailsForPeriod.
                            setMonthlyPrice(productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            setYearlyPrice(productDetail.getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            Logger.log("Monthly Price is "+productDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            Logger.log("Yearly Price is "+productDetail.getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Triggered by the unlock button. get(0) in the callback needs the query to return at least
     * one product.
     */
    void fetchSingleInAppDetail(final String prod) {
        Logger.log("GetSingleInAppDetail Called");
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(prod)
                .setProductType(BillingClient.SkuType.INAPP)
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Process the result.
                Logger.log("single IAP onProductDetailsResponse Called: "+ productDetailsList.size());
                launchSingleInAppPurchase(productDetailsList.get(0));
            }
        });
    }

    // Launches the monthly or yearly offer of the subscription
    void fetchSubDetailsForPeriod(String id) {
        // The query always asks for SUB_SKU; id only selects which offer of that product is
        // launched.
        Logger.log("GetSubPurchases Called");
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SUB_SKU)
                .setProductType(BillingClient.SkuType.SUBS)
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Process the result.
                Logger.log("Sub onProductDetailsResponse Called: "+ productDetailsList.size());
                // YEARLY_SKU maps to offer 1 and anything else to 0, so MONTHLY_SKU gives 0. This
                // matches the order used for the price labels, so the price a button shows and the
                // offer it launches stay the same.
                int subscriptionIndex = id.equalsIgnoreCase(YEARLY_SKU) ? 1 : 0;
                    launchSubscription(productDetailsList.get(0), subscriptionIndex);
                Logger.log("Product Price"+productDetailsList.get(0).getSubscriptionOfferDetails().get(subscriptionIndex).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }
        });
    }

    /**
     * A one-time product is launched without an offer token.
     */
    void launchSingleInAppPurchase(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * i selects the subscription offer whose token is passed; subscription flows need a token to
     * choose monthly or yearly.
     */
    void launchSubscription(ProductDetails productDetails, int i) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(productDetails.getSubscriptionOfferDetails().get(i).getOfferToken())
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    void showSubscriptionExpired() {
        // The unlocked flag is cleared immediately on the calling thread. Only the dialog is
        // posted to the UI thread, and its OK button just dismisses it.
        RecipeUtils.setUnlockedFlag(this, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Subscription Expired")
                        .setMessage("It looks like your subscription has expired, access to premium recipes has been disabled. If you think this in error, please try tapping 'restore purchases' from the unlock tab.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The home icon and the up arrow are toggled together; nothing happens when there is no action
     * bar.
     */
    public void setBackButtonVisible(boolean bShow) {
        if (getSupportActionBar() != null) {
            if (bShow) {
                Logger.log("show back");
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                Logger.log("hide back");
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /**
     * Hops to the UI thread, then runs RestoreRecipesTask on the shared thread pool, so tasks
     * started by several callbacks can overlap. The first argument is true for new purchases and
     * false for restores; the second is true on the subscription paths.
     */
    void updateUnlockState(Boolean all, Boolean allFeatures) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RestoreRecipesTask(MainActivity.this, all, allFeatures).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * A disconnection reconnects at once, with no delay and no limit. A setup result other than OK
     * does nothing further and is not retried.
     */
    void startBillingConnection() {
        // establish a connection to Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Logger.log("Connection NOT Established");
                startBillingConnection();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The billing client is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.log("Connection Established");
                    onBillingConnected();
                }
            }
        });
    }

    /**
     * Assumes the layout contains the pager; otherwise the cast result is null and getCurrentItem
     * throws.
     */
    public int getCurrentPageIndex() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        return pager.getCurrentItem();
    }

    /**
     * Prices are fetched on every successful connection, but ownership is checked only when the
     * boin flag is set.
     */
    void onBillingConnected() {
        fetchInAppDetails(UNLOCK_ALL_SKU);
        fetchSubDetails(SUB_SKU);
        if (RecipeUtils.isBoinFlagSet(this)) {
            queryInAppPurchases();
        }
    }

    // Acknowledges the purchase if that has not happened yet
    void handlePurchase(Purchase purchase) {
        Logger.log("Handle Purchase called");
        // Pending and already acknowledged purchases are skipped, so unlocking happens only after
        // a successful acknowledgement.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    billingResult -> handlePurchaseResult(purchase, billingResult));
        }
    }

    /**
     * Works only when the boin flag is set. Clearing the listeners stops any further purchase
     * flow, but a price callback that arrives later still overwrites the label text.
     */
    public void showPurchasedState() {
        if (RecipeUtils.isBoinFlagSet(this)) {
            monthlyButton.setText("Monthly unavailable");
            yearlyButton.setText("Yearly unavailable");
            unlockAllButton.setText("One-time PURCHASED");
            monthlyButton.setOnClickListener(null);
            yearlyButton.setOnClickListener(null);
            unlockAllButton.setOnClickListener(null);
        }
    }

    /**
     * The price callbacks write to these button fields, so this must run before they arrive.
     */
    void bindViews() {
        unlockAllButton = (Button) findViewById(R.id.unlockAllButton);
        monthlyButton = (Button) findViewById(R.id.monthlyButton);
        yearlyButton = (Button) findViewById(R.id.yearlyButton);
        restoreButton = (Button) findViewById(R.id.restoreButton);

        // Handle unlock all click event
        unlockAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fetchSingleInAppDetail(UNLOCK_ALL_SKU);
            }
        });

        // Handle monthly click event
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fetchSubDetailsForPeriod(MONTHLY_SKU);
                Logger.log("Sub monthly clicked");
            }
        });

        // Handle yearly value click event
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fetchSubDetailsForPeriod(YEARLY_SKU);
            }
        });

        // Handle restore click event
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                restorePurchases();
            }
        });
    }

    /**
     * Final outcome of restoreSubscriptions when no completed subscription is found.
     */
    void showRestoreFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Restore Failed")
                        .setMessage("Sorry, no previous purchases or active subscriptions were found to restore.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    // Restores in-app purchases first and falls back to subscriptions
    void restorePurchases() {
        // Makes sure one restore attempt starts at most one RestoreRecipesTask, even if the query
        // callback fires more than once.
        final AtomicReference<Boolean> copyTested = new AtomicReference<>(false);

        final BillingClient restoreClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener((billingResult, purchaseList) -> ignoreRestoreResult(billingResult, purchaseList))
                .build();
        // From here on, onResume, onDestroy and any new purchase use this client, whose listener
        // ignores purchase updates.
        billingClient = restoreClient;

        restoreClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            private void handleRestoreResult(AtomicReference<Boolean> ref, BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // With no completed in-app purchase, restore moves on to subscriptions with
                    // yet another client. A non-OK response ends silently, without the failure
                    // dialog.
                    if (hasCompletedPurchase(purchases)) {
                        if (!ref.get()) {
                            updateUnlockState(false, false);
                            ref.set(true);
                        }
                        Logger.log("IN APP SUCCESS RESTORE: " + purchases.size());
                        Logger.log("Product id " + UNLOCK_ALL_SKU + " will restore here");
                    } else {
                        Logger.log("In APP Not Found To Restore");
                        restoreSubscriptions();
                    }
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restoreClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                            (billingResult2, purchases) -> handleRestoreResult(copyTested, billingResult2, purchases));
                }
            }
        });

    }

    /**
     * Second stage of restore. A completed subscription unlocks through updateUnlockState(false,
     * true); an empty or null list shows the restore-failed dialog.
     */
    void restoreSubscriptions() {
        final AtomicReference<Boolean> subRestored = new AtomicReference<>(false);

        final BillingClient restoreClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener((billingResult, purchaseList) -> ignoreSubRestoreResult(billingResult, purchaseList))
                .build();
        billingClient = restoreClient;

        restoreClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            private void handleRestoreResult(AtomicReference<Boolean> ref, BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (hasCompletedPurchase(purchases)) {
                        if (!ref.get()) {
                            updateUnlockState(false, true);
                            ref.set(true);
                        }
                    } else {
                        Logger.log("Subscription Not Found To Restore");
                        showRestoreFailed();
                    }
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restoreClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                            (billingResult2, purchases) -> handleRestoreResult(subRestored, billingResult2, purchases));
                }
            }
        });
    }

    /**
     * The label is the fixed prefix followed by the store's formatted price string, as in
     * "One-time: " plus that price.
     */
    void setUnlockPrice(String s) {
        unlockAllButton.setText("One-time: " + s);
    }

    void setMonthlyPrice(String s) {
        monthlyButton.setText("Monthly: " + s);
    }

    void setYearlyPrice(String s) {
        yearlyButton.setText("Yearly: " + s);
    }

    public void setupBilling() {
        // The connection starts asynchronously, and bindViews runs right after it on the same
        // thread.
        startBillingConnection();
        bindViews();
    }

    public void updateBackButton() {
        if (getSupportActionBar() != null) {
            // The up arrow is shown only while the fragment back stack is non-empty; a count of 0
            // hides it.
            this.getSupportActionBar().setDisplayShowHomeEnabled((getSupportFragmentManager().getBackStackEntryCount() > 0));
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    public void setCurrentPage(int ndx) {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setCurrentItem(ndx);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // popBackStack is asynchronous, so the count read next still includes the entry being
        // popped; a count of 1 therefore means the stack is about to be empty.
        getSupportFragmentManager().popBackStack();
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            setBackButtonVisible(false);
        }
        if (backPressCount == 1) {
            setBackButtonVisible(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super pops the back stack first. If backPressed is set, the flag is cleared, the pager
        // returns to page 1 and the arrow is hidden. On page 0 the arrow then follows the back
        // stack.
        super.onBackPressed();
        if ((backPressed != null) && (backPressed.booleanValue())) {
            backPressed = false;
            getSupportFragmentManager();
            setCurrentPage(1);
            setBackButtonVisible(false);
        }
        if (getCurrentPageIndex() == 0){
            updateBackButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so the static reference exists as early as possible.
        instance = this;
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        List<String> title = new ArrayList<String>();
        List<Drawable> icons = new ArrayList<Drawable>();

        // The titles and icons must have the same count and order, because the loop at setIcon
        // indexes icons by tab position and fewer icons than tabs would throw.
        title.add(getResources().getString(R.string.tab1));
        title.add(getResources().getString(R.string.tab2));
        title.add(getResources().getString(R.string.tab3));
        title.add(getResources().getString(R.string.tab4));
        title.add(getResources().getString(R.string.tab5));

        icons.add(ContextCompat.getDrawable(this, R.drawable.recipesicon));
        icons.add(ContextCompat.getDrawable(this, R.drawable.favicon));
        icons.add(ContextCompat.getDrawable(this, R.drawable.abouticon));
        icons.add(ContextCompat.getDrawable(this, R.drawable.unlockicon));
        icons.add(ContextCompat.getDrawable(this, R.drawable.help));

        // Every tab icon is tinted with the accent color, drawn over the icon's own pixels.
        for (Drawable d : icons) {
            d.setColorFilter(RecipeUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        setContentView(R.layout.activity_main);

        // setup toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(RecipeUtils.primaryColor);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back);
            upArrow.setColorFilter(RecipeUtils.accentColor, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(RecipeUtils.primaryColor));
            ImageView toolbarImage = (ImageView) findViewById(R.id.toolbarImage);
            toolbarImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title));
        }

        // Screens with a smallest width under 600dp are locked to portrait.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            // portrait only on smaller screens
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The pager's page count comes from the number of titles.
        TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(fm, title, title.size());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // set the tab indicator color
        tabLayout.setBackgroundColor(RecipeUtils.primaryColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(this,android.R.color.white), RecipeUtils.accentColor);
        tabLayout.setSelectedTabIndicatorColor(RecipeUtils.accentColor);

        if (pager != null) {
            pager.setAdapter(viewPagerAdapter);
            // Keeps every tab's page alive, so switching tabs does not rebuild fragments.
            pager.setOffscreenPageLimit(title.size());
            tabLayout.setupWithViewPager(pager);
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setIcon(icons.get(i));
            }

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // On page 0 the arrow follows the back stack, unless backPressed is set, in
                    // which case it is forced visible. Every other page hides it.
                    if (position == 0) {
                        Logger.log("OPS displaying back if needed");
                        if (!backPressed) {
                            updateBackButton();
                        } else {
                            setBackButtonVisible(true);
                        }
                    } else {
                        Logger.log("OPS hiding back");
                        setBackButtonVisible(false);
                    }
                }
            });
        }

        RecipeUtils.showRateDialogIfDue(this);

        // Setup the billing client with purchase updates listener
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener((billingResult, purchaseList) -> handlePurchasesUpdated(billingResult, purchaseList))
                .build();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000); // 5000ms delay
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Ends only the client currently held in billingClient.
        billingClient.endConnection();
    }

    @Override
    public void onResume() {
        // The arrow is refreshed before super.onResume. The subscription query below needs the
        // client that onCreate created.
        updateBackButton();
        super.onResume();

        // Query for sub purchases that happen outside of the app and handle them
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                (billingResult, purchases) -> handleExistingPurchases(billingResult, purchases));
    }
}
