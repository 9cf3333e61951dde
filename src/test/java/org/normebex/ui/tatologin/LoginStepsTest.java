/*
 * Robolectric tests that drive the login tab view and the code step with real clicks and text
 * edits, and collect what their callbacks receive into lists. Each tab test gets a fresh view from
 * showTabs. The email test checks that the agreement box and a confirm dialog both stand before
 * the callback. The phone test checks number grouping and what gets handed on. The code test
 * checks that the code goes out only once it is complete.
 */
package org.normebex.ui.tatologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import x260ky.m720gs.a2m0t.wz00h.R;

/** The login steps as the login screen wires them: the email and phone tabs, and the code step. */
@RunWith(RobolectricTestRunner.class)
public class LoginStepsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TatoLoginTabView showTabs() {
        TatoLoginTabView tabs = new TatoLoginTabView(activity);
        activity.setContentView(tabs);
        // Draining the main looper runs posted layout and init work, so the views below can be
        // found and used.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    @Test
    public void emailTabAsksForTheCodeOnlyWithTheAgreementAndAfterTheAddressIsConfirmed() {
        TatoLoginTabView tabs = showTabs();
        List<String> requested = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        tabs.setOnCodeChanged(email -> { requested.add(email); return Unit.INSTANCE; });
        // Throwing here fails the test if the email tab ever hands on a phone request.
        tabs.setOnPhoneChanged((phone, code) -> { throw new AssertionError("phone " + phone); });

        ((EditText) tabs.findViewById(R.id.et_email)).setText(" ann@example.com ");
        TextView next = tabs.findViewById(R.id.btn_get_email_code);
        // The button is enabled even before the agreement is checked, so the click that follows
        // must be the step that does nothing.
        assertTrue(next.isEnabled());
        next.performClick();
        // With the agreement unchecked, no dialog appears.
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((CheckBox) tabs.findViewById(R.id.cb_agree_email)).setChecked(true);
        next.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog title shows the address with its surrounding spaces trimmed.
        assertEquals("ann@example.com", ((TextView) confirm.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Nothing is requested until the dialog is confirmed.
        assertTrue(requested.isEmpty());
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals(List.of("ann@example.com"), requested);
    }

    @Test
    public void phoneTabGroupsTheNumberByItsCountryAndHandsOnDigitsAndDialCode() {
        TatoLoginTabView tabs = showTabs();
        tabs.moveToTab(TatoLoginTabView.TAB_CENTER);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> requested = new ArrayList<>();
        tabs.setOnPhoneChanged((phone, code) -> { requested.add(code + " " + phone); return Unit.INSTANCE; });

        ((EditText) tabs.findViewById(R.id.tv_country_code)).setText("86");
        EditText phone = tabs.findViewById(R.id.et_phone);
        phone.setText("13812345678");
        // For dial code 86, the 11 digits are grouped 3-4-4 as they are typed.
        assertEquals("138 1234 5678", phone.getText().toString());
        ((CheckBox) tabs.findViewById(R.id.cb_agree_phone)).setChecked(true);
        tabs.findViewById(R.id.btn_get_phone_code).performClick();
        // The callback gets the bare digits without spaces, plus the dial code.
        assertEquals(List.of("86 13812345678"), requested);
    }

    @Test
    public void codeStepHandsOnTheCodeWhenAllItsDigitsAreIn() {
        OtpCodeView2 step = new OtpCodeView2(activity);
        List<String> entered = new ArrayList<>();
        step.setOnCodeEntered(code -> { entered.add(code); return Unit.INSTANCE; });
        // The 5 sets how many digits the code needs, as the two setText calls below show.
        step.bind("ann@example.com", OtpCodeView2.MODE_EMAIL, 5, 60);
        EditText input = step.findViewById(R.id.et_code);
        input.setText("1234");
        // Four of five digits is not enough, so the callback has not fired.
        assertTrue(entered.isEmpty());
        input.setText("12345");
        assertEquals(List.of("12345"), entered);
        step.clearCode();
        assertEquals("", input.getText().toString());
        step.cancelTimers();
    }
}
