/*
 * Keeps the main screen's shared state for one activity and answers the listeners that hold it.
 * Banner and exit ads load only while no premium, reward or promo flag is set. Billing connects
 * lazily and turns a purchased subscription into a saved premium flag that removes the banner. A
 * year spinner marks six lucky lotto keys. Most methods need activity to be set first, since
 * requireActivity throws without it. The premium, reward, promo and billing state sits in the
 * companion object, so every instance shares it and it outlives the activity.
 */
package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.textview.MaterialTextView
import com.google.android.play.core.review.ReviewManager
import com.google.android.ump.ConsentInformation
import com.solnerix.crispylib.CrispyAppManager
import com.solnerix.wordmaster.R
import java.util.Calendar
import kotlin.random.Random

/**
 * The main screen's ads, exit panel, store panel, billing, rating and lotto state.
 */
class MenuController : BaseController(), AdapterView.OnItemSelectedListener {

    /** Told when a full-screen ad shows and when it closes. */
    abstract class AdsCallback {
        /**
         * Called when the rewarded ad's full-screen content appears; onAdDismissed follows when it
         * closes.
         */
        abstract fun onAdShowing()
        abstract fun onAdDismissed()
    }

    /**
     * Set by the owning activity; requireActivity throws IllegalStateException while this is null.
     */
    var activity: Activity? = null
    var isRunning = false
    var isCreated = false
    var isMainActivity = false

    var bannerAdView: AdView? = null
    var exitAdView: AdView? = null
    var isFirstExitAd = true
    /**
     * True while the exit panel opens or closes; ExitPanelReadyRunnable and ExitPanelResetRunnable
     * set it back to false.
     */
    var exitPanelAnimating = false
    var lastBackPressTime = 0L
    var anchorViewId = 0
    var adsListener: AdsCallback? = null

    /**
     * Incremented by FabClickListener on every click that opens the store panel.
     */
    var tapCount = 0
    /**
     * Serial entry is allowed only while no promo code is active.
     */
    val serialInputAllowed: Boolean
        get() = !isPromocode
    /**
     * Replaced by each OK product query, keeping the order the query returned; launchBillingFlow
     * picks from it by store button index.
     */
    var productDetailsList: MutableList<ProductDetails?> = ArrayList()

    var versionName: String? = null
    var versionText = ""
    var backCallback: OnBackPressedCallback? = null
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    var settingsLauncher: ActivityResultLauncher<Intent>? = null
    var consentInformation: ConsentInformation? = null
    var crispyAppManager: CrispyAppManager? = null
    var reviewManager: ReviewManager? = null

    var yearAdapter: ArrayAdapter<String>? = null
    val keyViews = ArrayList<MaterialTextView>()

    /**
     * Throws IllegalStateException with this message when no activity is set.
     */
    fun requireActivity(): Activity = checkNotNull(activity) { "MenuController has no activity" }

    /**
     * Ads are allowed only when all three companion flags are false; for example, isRewarded alone
     * being true stops every load.
     */
    private fun adsAllowed() = !isPremium && !isRewarded && !isPromocode

    /** Loads the banner again once its layout listener has given it a size. */
    fun refreshBannerAd() = loadAd(bannerAdView)

    /**
     * Loads the exit ad under the same rules as the banner.
     */
    fun refreshExitAd() = loadAd(exitAdView)

    /**
     * Skips the load when the view is null, ads are not allowed, or no size has been set yet. A
     * load therefore never starts before a layout listener has sized the view.
     */
    private fun loadAd(ad: AdView?) {
        if (ad != null && adsAllowed() && ad.adSize != null) ad.loadAd(AdRequest.Builder().build())
    }

    /**
     * Destroys the banner, detaches it from its parent and hides its container. Because the field
     * is then null, later refreshBannerAd calls do nothing.
     */
    fun hideAds() {
        bannerAdView?.let {
            it.destroy()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        bannerAdView = null
        activity?.findViewById<View>(R.id.adContainter_1)?.visibility = View.GONE
    }

    /**
     * Hides the rating popup, the exit panel and the shared dim background; does nothing without
     * an activity.
     */
    fun closePopups() {
        val a = activity ?: return
        a.findViewById<View>(R.id.ratingLayout)?.visibility = View.GONE
        a.findViewById<View>(R.id.exitLayout)?.visibility = View.GONE
        a.findViewById<View>(R.id.exitBackground)?.visibility = View.GONE
    }

    /** Earn coin: a rewarded ad whose reward goes to the activity. */
    fun showRewardedAd() {
        val a = requireActivity()
        RewardedAd.load(a, a.getString(R.string.rewarded_ad_unit_id), AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            adsListener?.onAdShowing()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            adsListener?.onAdDismissed()
                        }
                    }
                    // The activity itself is cast to OnUserEarnedRewardListener, so it must
                    // implement that interface or this line throws ClassCastException.
                    ad.show(a, a as OnUserEarnedRewardListener)
                }

                // A load failure is not passed on, so the click shows nothing.
                override fun onAdFailedToLoad(error: LoadAdError) {
                }
            })
    }

    // Lotto: keys 1..45; a birth year marks six numbers drawn from that year and today's date.
    fun initKeys() {
        // Labels key i with i + 1 and resets its color, so 45 key views read 1 to 45.
        for (i in keyViews.indices) {
            keyViews[i].text = (i + 1).toString()
            keyViews[i].setBackgroundColor(KEY_COLOR)
        }
    }

    /**
     * Every selection clears the previous marks first. Position 0 or an item that is not a number
     * leaves all keys plain.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        initKeys()
        if (position <= 0) return
        val year = yearAdapter?.getItem(position)?.toIntOrNull() ?: return
        val today = Calendar.getInstance()
        // Packs today as year*10000 + month*100 + day; for example, month 3 and day 5 of year Y
        // give Y*10000 + 305.
        val date = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 +
                today.get(Calendar.DAY_OF_MONTH)
        // A seeded Random makes the draw repeatable: the same year on the same day always marks
        // the same six keys. For example, year 1990 gives the seed 1990*100000000 + date.
        val random = Random(year.toLong() * 100000000L + date)
        // Shuffling never repeats a value, so these are six distinct numbers from 1 to 45.
        val numbers = (1..45).shuffled(random).take(6)
        for (n in numbers) {
            // Numbers above the number of key views are skipped instead of indexing out of range.
            if (n <= keyViews.size) keyViews[n - 1].setBackgroundColor(LUCKY_KEY_COLOR)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    // Billing: connected when the store panel is first opened.
    fun isBillingDisabled(): Boolean = !hasBillingClient()

    val purchasesListener = PurchasesResponseListener { result, purchases -> onPurchases(result, purchases) }
    private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases -> onPurchases(result, purchases) }

    /**
     * Only the first call builds and connects the client; every later call returns at once.
     */
    fun connectBilling() {
        if (!isBillingDisabled()) return
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // A successful setup marks billing connected and queries both products and purchases; a
        // disconnect only clears the flag.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                isBillingConnected = true
                queryProducts()
                queryPurchases()
            }

            override fun onBillingServiceDisconnected() {
                isBillingConnected = false
            }
        })
    }

    /**
     * Asks for subscription details for every id in the subscription_products array.
     */
    private fun queryProducts() {
        val ids = requireActivity().resources.getStringArray(R.array.subscription_products)
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) productDetailsList = ArrayList(list)
        }
    }

    /**
     * Does nothing until the client exists and is connected. Results reach onPurchases through
     * purchasesListener.
     */
    fun queryPurchases() {
        if (isBillingDisabled() || !isBillingConnected) return
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        billingClient.queryPurchasesAsync(params, purchasesListener)
    }

    /**
     * Returns quietly for an index outside productDetailsList or a product without subscription
     * offers; otherwise the first offer's token is used.
     */
    fun launchBillingFlow(index: Int) {
        if (isBillingDisabled() || !isBillingConnected) return
        val details = productDetailsList.getOrNull(index) ?: return
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details).setOfferToken(offerToken).build()
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        billingClient.launchBillingFlow(requireActivity(), params)
    }

    // A purchased subscription makes the user premium, which is saved and hides the ads.
    private fun onPurchases(result: BillingResult, purchases: List<Purchase>?) {
        // A non-OK response or a null list leaves premium as it is; one PURCHASED item among many
        // is enough.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        if (purchases.none { it.purchaseState == Purchase.PurchaseState.PURCHASED }) return
        isPremium = true
        // Without an activity, premium is set in memory only and is not saved.
        val a = activity ?: return
        a.getSharedPreferences("PremiumMain", Context.MODE_PRIVATE).edit().putInt("isPremium", 1).apply()
        // hideAds changes views, so it is posted to the UI thread.
        a.runOnUiThread { hideAds() }
    }

    companion object {
        private val KEY_COLOR = Color.rgb(230, 230, 230)
        private val LUCKY_KEY_COLOR = Color.rgb(255, 193, 7)

        /**
         * Process-wide flags read by adsAllowed; any one of them being true stops ad loads.
         */
        var isPremium = false
        var isRewarded = false
        var isPromocode = false
        var isBillingConnected = false
        /**
         * Shared by all controllers and unset until connectBilling first runs; hasBillingClient
         * checks this before any use.
         */
        lateinit var billingClient: BillingClient

        private fun hasBillingClient() = ::billingClient.isInitialized
    }
}
