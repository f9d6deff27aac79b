package jp.elvevio.movingBook;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

import stubs.PlayBilling;

/**
 * The app's billing layer over Google Play billing (a stand-in here): a subscription purchase
 * opens the store's purchase screen under request code 31, and a restore reads what the user
 * owns. Results go to the game through MovingBook's statics.
 */
public class BillingActivity extends Cocos2dxActivity {

    static final int REQUEST_BILLING = 31;

    private String purchasingProductId;

    void requestSubscriptionBilling(String productId) {
        purchasingProductId = productId;
        startActivityForResult(PlayBilling.purchaseIntent(productId), REQUEST_BILLING);
    }

    /**
     * Owned books and packs are collected for the game; each renewing subscription's token is kept
     * until the game has registered it, and a cancelled one is unregistered.
     */
    void requestRestoreBilling() {
        for (PlayBilling.Purchase purchase : PlayBilling.purchases()) {
            if (!purchase.subscription) {
                MovingBook.checkProductId(purchase.productId);
            } else if (purchase.autoRenewing) {
                MovingBook.addSubsToken(purchase.productId, purchase.token);
                MovingBook.registSubscription(purchase.productId, purchase.token);
            } else {
                MovingBook.unregistSubscription(purchase.productId);
            }
        }
        MovingBook.requestFinishRestore(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BILLING) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String token = data == null ? null : data.getStringExtra(PlayBilling.EXTRA_PURCHASE_TOKEN);
        if (resultCode == RESULT_OK && token != null) {
            MovingBook.addSubsToken(purchasingProductId, token);
            MovingBook.requestFinishPurchase(true, purchasingProductId, token);
        } else {
            MovingBook.requestFinishPurchase(false, purchasingProductId, null);
        }
    }
}
