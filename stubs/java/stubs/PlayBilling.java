/*
 * Stand-in for Google Play billing (the store is not rebuilt here). It answers as the store does
 * for a user who has paid for nothing: a purchase comes back cancelled and a restore finds nothing.
 * Only a test's own call to recordPurchase makes it report a purchase.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class PlayBilling {

    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PURCHASE_TOKEN = "purchaseToken";

    /** One purchase the store knows of; a subscription that no longer renews is cancelled. */
    public static final class Purchase {
        public final String productId;
        public final String token;
        public final boolean subscription;
        public final boolean autoRenewing;

        Purchase(String productId, String token, boolean subscription, boolean autoRenewing) {
            this.productId = productId;
            this.token = token;
            this.subscription = subscription;
            this.autoRenewing = autoRenewing;
        }
    }

    private static final List<Purchase> purchases = new ArrayList<>();

    private PlayBilling() {
    }

    /** The intent that opens the store's purchase screen for one product. */
    public static Intent purchaseIntent(String productId) {
        return new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra(EXTRA_PRODUCT_ID, productId);
    }

    /**
     * The store's answer to a purchase intent, as the result intent the activity receives: the
     * purchase with its token when one is recorded, else none (the user left the screen).
     */
    public static synchronized Intent answer(Intent purchaseIntent) {
        String productId = purchaseIntent.getStringExtra(EXTRA_PRODUCT_ID);
        for (Purchase purchase : purchases) {
            if (purchase.productId.equals(productId)) {
                return new Intent().putExtra(EXTRA_PRODUCT_ID, productId)
                        .putExtra(EXTRA_PURCHASE_TOKEN, purchase.token);
            }
        }
        return null;
    }

    /** The result code that goes with an answer. */
    public static int resultCode(Intent answer) {
        return answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** What the user owns, for a restore. */
    public static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    /** For tests only: the store now reports this purchase. */
    public static synchronized void recordPurchase(String productId, String token, boolean subscription,
                                                   boolean autoRenewing) {
        purchases.add(new Purchase(productId, token, subscription, autoRenewing));
    }
}
