package com.pelvitor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import module.retrofit.ApiClient;
import stubserver.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh API stand-in for each test, points the app at it and drives the app as a user.
 */
public abstract class AppTestBase {

    protected ApiServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        // Points the app's API client at this test's server. It is set before any activity is
        // built, so the first request already goes there.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        // LocalBroadcastManager is a static singleton that outlives each test: drop it, so the
        // receivers of earlier tests' screens get no broadcasts of this one.
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test starts with a new server.
        server.stop();
    }

    /** Launches the app and waits for the home screen's categories. */
    protected MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Items in the grid mean the categories reply has arrived and been bound.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recycler_view);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
            }
        });
        return activity;
    }

    /** Logs in through the login screen, as a user does, and checks that it closed. */
    protected void login(String email, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // A login that fails never finishes the screen, so the wait fails after its time limit.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** Opens the item of MainActivity's menu (tab bar, then the list dialog) by its label. */
    protected void menu(String item) {
        activity.findViewById(R.id.tabMenu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The label must equal an entry of R.array.menu_items, and its index there is the list
        // position clicked.
        int which = Arrays.asList(activity.getResources().getStringArray(R.array.menu_items)).indexOf(item);
        dialog.getListView().performItemClick(null, which, which);
    }

    /** Runs the main looper until the condition holds, while replies arrive from the server. */
    protected static void waitUntil(Callable<Boolean> condition) {
        // Gives up after 15 s and polls every 20 ms. Exceptions thrown by the condition surface as
        // an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs the main-thread work posted so far, such as callbacks for replies that have
                // arrived, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Waits until the screen of the given class is the visible one, past its "Please wait..." dialog, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T screen(final Class<T> type) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
                // A showing "Please wait..." dialog means the screen is still loading, even when
                // its fragment is already visible.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                        return false;
                    }
                }
                return f != null && f.isVisible();
            }
        });
        // Fragments are looked up by tag, which must be the class's simple name.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Waits until a toast with this text shows. */
    protected static void waitForToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** With a date picker showing, recreates the activity and confirms the picker that the system restores. */
    protected void confirmRestoredDatePicker() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // A snapshot taken before recreating, so the restored picker can be told apart from the
        // one already shown.
        final List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        activity.recreate();
        final List<DatePickerDialog> restored = new ArrayList<>();
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof DatePickerDialog && !before.contains(dialog)) {
                    restored.add((DatePickerDialog) dialog);
                }
            }
            return !restored.isEmpty();
        });
        restored.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !restored.get(0).isShowing());
    }

    protected static <V extends View> V view(Fragment fragment, int id) {
        // Fails when the id is not in this fragment's layout.
        V v = fragment.getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    protected Intent nextStartedActivity(Activity from) {
        // Each call takes the next started intent off the queue, so a second call does not return
        // the same one.
        return shadowOf(from).getNextStartedActivity();
    }
}
