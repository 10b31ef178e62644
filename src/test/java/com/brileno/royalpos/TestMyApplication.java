package com.brileno.royalpos;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.brileno.royalpos.helper.AppConst;
import com.brileno.royalpos.helper.ItemHelper;
import com.brileno.royalpos.helper.OfferHelper;
import com.brileno.royalpos.model.M;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The application every test runs under (robolectric.properties): the app's own MyApplication,
 * which after each test ends what the test left in the process. Robolectric runs all test classes
 * in one shared sandbox, so what a test leaves behind outlives it: screens it built and never
 * destroyed stay EventBus subscribers (and react to the next test's events), and the statics the
 * screens share keep the last test's cart and order. After each test the screens still open are
 * paused, stopped and destroyed, as the system would on leaving them; EventBus subscribers they
 * left are dropped; the shared statics go back to their start values.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    private static final String BASE_URL = AppConst.BASE_URL;

    /** Screens built in this test that are not destroyed yet, with their last lifecycle state. */
    private final Map<Activity, String> open = new LinkedHashMap<>();
    /** Screens and fragments seen in this test, which may have joined EventBus. */
    private final List<Object> seen = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle b) {
                open.put(a, "created");
                seen.add(a);
                if (a instanceof FragmentActivity) {
                    ((FragmentActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle s) {
                                    seen.add(f);
                                }
                            }, true);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
                open.put(a, "started");
            }

            @Override
            public void onActivityResumed(@NonNull Activity a) {
                open.put(a, "resumed");
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
                open.put(a, "started");
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
                open.put(a, "created");
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                open.remove(a);
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
        // each test has its own external storage: the app's folders on it, as a new process computes them
        AppConst.folder_dir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/RoyalPOS/";
        AppConst.item_img_dir = AppConst.folder_dir + "items/";
        AppConst.ads_dir = AppConst.folder_dir + "ads/";
        AppConst.pdf_dir = AppConst.folder_dir + "pdf/";
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        closeScreens();
        EventBus bus = EventBus.getDefault();
        for (Object o : seen) {
            if (bus.isRegistered(o)) bus.unregister(o);
        }
        seen.clear();
        bus.removeAllStickyEvents();
        resetStatics();
    }

    /** Pauses, stops and destroys the screens still open, newest first. */
    private void closeScreens() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        List<Activity> screens = new ArrayList<>(open.keySet());
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i);
            String state = open.get(a);
            try {
                if ("resumed".equals(state)) in.callActivityOnPause(a);
                if (!"created".equals(state)) in.callActivityOnStop(a);
                in.callActivityOnDestroy(a);
            } catch (RuntimeException e) {
                System.err.println("closing " + a.getClass().getSimpleName() + " after the test: " + e);
            }
        }
        open.clear();
    }

    /** The statics the screens share, as a new process starts with them. */
    private static void resetStatics() {
        AppConst.BASE_URL = BASE_URL;
        AppConst.dishorederlist = new ArrayList<>();
        AppConst.selidlist = new ArrayList<>();
        AppConst.placelist = new ArrayList<>();
        AppConst.tempItemList = new ArrayList<>();
        AppConst.tempIdList = new ArrayList<>();
        AppConst.kplist = new ArrayList<>();
        AppConst.totlist = new ArrayList<>();
        AppConst.vidlist = new ArrayList<>();
        AppConst.vlist = new ArrayList<>();
        AppConst.mList = new ArrayList<>();
        AppConst.slist = new ArrayList<>();
        AppConst.sidlist = new ArrayList<>();
        AppConst.waiters = null;
        AppConst.restaurant = null;
        AppConst.selCust = null;
        AppConst.selCustInfo = null;
        AppConst.selfTokenUser = null;
        AppConst.upi_qrcode = null;
        AppConst.currency = "";
        AppConst.type = "";
        AppConst.choose_lang = true;
        AppConst.isAppointment = false;
        AppConst.isDelivered = false;
        AppConst.isConnected = false;
        AppConst.secureSave = true;
        OfferHelper.offerItemList = new ArrayList<>();
        OfferHelper.offerIds = new ArrayList<>();
        PlaceOrder.selPriceTag = ItemHelper.priceTag;
        PlaceOrder.action = ItemHelper.plTakeaway;
        PlaceOrder.couponOfferItem = null;
        PlaceOrder.orderData = null;
        PlaceOrder.activity = null;
        HomeActivity.tvheading = null;
        M.pDialog = null;
        // the file provider's roots, read once per process from the storage of the test then running
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
