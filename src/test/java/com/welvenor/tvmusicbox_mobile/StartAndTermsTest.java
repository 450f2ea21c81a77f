/*
 * Starts MainActivity with no TV and checks three things: the connect screen shows with the terms
 * dialog over it, OK without the checkbox only shows a toast, and after acceptance a second start
 * of the activity shows no terms dialog.
 */
package com.welvenor.tvmusicbox_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.welvenor.tvmusicbox_mobile.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The connect screen opens and the terms dialog needs its tick, once. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTermsTest {

    @Test
    public void termsAreRefusedWithoutTheTickThenSavedAndNotShownAgain() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(first.get().findViewById(R.id.connect_to_tv_activityRL).isShown());
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());

        // With the checkbox unticked, OK shows a toast and the dialog stays up.
        terms.findViewById(R.id.terms_conditions_ok_btn).performClick();
        assertEquals("Please Accept Terms & Conditions.", ShadowToast.getTextOfLatestToast());
        assertTrue(terms.isShowing());

        ((CheckBox) terms.findViewById(R.id.terms_conditions_checkbox)).setChecked(true);
        terms.findViewById(R.id.terms_conditions_ok_btn).performClick();
        assertFalse(terms.isShowing());
        // The first activity is taken down fully before a second one is built.
        first.pause().stop().destroy();

        // The shadow's record of the latest dialog is cleared so that a dialog left over from the
        // first start cannot satisfy the null check.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Acceptance is kept past the first activity, so the second start shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
