/*
 * Checks banner behaviour in both purchase states under Robolectric. The first test runs the main
 * activity through its lifecycle and watches the AdView's enabled flag and text. The second binds
 * a dynamic-proxy billing service that reports CLOSE_BANNERS as owned. The activity's purchase
 * query then sees it and empties the banner container.
 */
package bririrel.blogspot.com.smdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

/** J8: the banner stays and loads while CLOSE_BANNERS is not owned, and goes once it is. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void unpaidStartLoadsBannerThatFollowsTheActivity() throws Exception {
        ActivityController<SMDCodeDroidActivity> controller = Robolectric.buildActivity(SMDCodeDroidActivity.class).setup();
        SMDCodeDroidActivity activity = controller.get();
        final AdView adView = (AdView) activity.findViewById(R.id.adView);
        // The banner loads asynchronously, so the test waits until it shows any text before
        // asserting.
        Ui.until(() -> adView.getText().length() > 0);
        assertFalse(activity.isPurchased());
        // The banner must sit directly in adViewLayout, the container that the owned-purchase path
        // empties.
        assertSame(activity.findViewById(R.id.adViewLayout), adView.getParent());

        // Pausing must disable the banner and resuming enable it again; full teardown must leave
        // its text empty.
        controller.pause();
        assertFalse(adView.isEnabled());
        controller.resume();
        assertTrue(adView.isEnabled());
        controller.pause().stop().destroy();
        assertEquals(0, adView.getText().length());
    }

    @Test
    public void ownedCloseBannersRemovesTheBanner() throws Exception {
        // вместо магазина - тестовая служба покупок, у которой CLOSE_BANNERS куплен
        IInAppBillingService store = (IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInAppBillingService.class}, (proxy, method, args) -> {
                    // Only getPurchases gets a real answer; every other method returns 0 when its
                    // return type is int and null otherwise.
                    if (method.getName().equals("getPurchases")) {
                        Bundle purchases = new Bundle();
                        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                                new ArrayList<String>(Arrays.asList("{\"productId\":\"" + SettingsActivity.CLOSE_BANNERS + "\"}")));
                        // One signature entry per purchase keeps the data and signature lists the
                        // same length.
                        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("")));
                        return purchases;
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        Binder binder = new Binder();
        // attachInterface lets a client of this binder get the proxy back through
        // queryLocalInterface, without any remote call.
        binder.attachInterface(store, IInAppBillingService.class.getName());
        // Robolectric hands this binder to any bind whose intent has this action and package.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), binder);

        SMDCodeDroidActivity activity = Ui.start();
        final LinearLayout adViewLayout = (LinearLayout) activity.findViewById(R.id.adViewLayout);
        // The banner is removed only after the asynchronous purchase check, hence the wait.
        Ui.until(() -> adViewLayout.getChildCount() == 0);
        assertTrue(activity.isPurchased());
    }
}
