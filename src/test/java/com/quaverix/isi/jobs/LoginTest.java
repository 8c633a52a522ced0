/*
 * Exercises the login gate of the newer event hub. A drawer page that needs login shows a prompt;
 * the prompt starts LoginActivity_v2 for a result, and that result decides which page the hub
 * shows. Robolectric only records started activities, so openLoginForm builds the form from the
 * recorded intent, and returnResult hands the form's result code and data back to the hub. Each
 * login therefore runs in a fixed order: open the form, type, click, then returnResult. The tests
 * cover password login and reuse of the stored login, refusals, badge scanning, and switching
 * users after logout.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity_v2.CertificateListFragment;
import com.quaverix.isi.activity_v2.EventDetailActivity;
import com.quaverix.isi.activity_v2.LoginActivity_v2;
import com.quaverix.isi.activity_v2.LoginFragment;
import com.quaverix.isi.activity_v2.ProfileFragmentWithTab;
import com.quaverix.isi.activity_v2.ScanBarCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A drawer item with login "1" goes through LoginFragment and LoginActivity_v2 to its page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Taps the login prompt of the LoginFragment shown and opens the LoginActivity_v2 it starts. */
    private static LoginActivity_v2 openLoginForm(EventDetailActivity detail) {
        // Taps the prompt in the current page's view. It throws if that page has no such button.
        Screens.page(detail).getView().findViewById(R.id.login_request_image_button).performClick();
        // Robolectric records the started activity without running it, so the form's intent is
        // taken from this queue.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity_v2.class.getName(), started.intent.getComponent().getClassName());
        // Builds the form from the same intent, so it gets whatever extras the hub put there, and
        // runs it through create, start and resume.
        return Robolectric.buildActivity(LoginActivity_v2.class, started.intent).setup().get();
    }

    /**
     * Sets both fields. An empty string is allowed and is how the empty-password case is entered.
     */
    private static void type(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.login_activity_username_edit_text_v2)).setText(email);
        ((EditText) form.findViewById(R.id.login_activity_password_edit_text_v2)).setText(password);
    }

    /** Hands the form's result back to the page that started it, as the host does when it finishes. */
    private static void returnResult(EventDetailActivity detail, Activity form) throws Exception {
        // Only a finishing form has set its final result, so the helper refuses a form still open.
        assertTrue(form.isFinishing());
        // A new intent naming the same component is used to find the hub's pending request for the
        // form.
        Intent request = new Intent(detail, LoginActivity_v2.class);
        // The form's own result code and data are passed on unchanged, so refusals reach the hub
        // just as successes do.
        shadowOf(detail).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Screens.settle();
    }

    @Test
    public void goodCredentialsOpenThePageThatAskedAndAreReplayedNextTime() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "2");
        // Page 2 needs login, and with none stored it shows the login prompt text.
        assertTrue(Screens.visibleText(detail).contains(detail.getString(R.string.request_login)));
        // with no login stored the prompt stands alone, no spinner turning over it
        assertEquals(View.GONE, detail.findViewById(R.id.login_request_progress_bar).getVisibility());

        LoginActivity_v2 form = openLoginForm(detail);
        type(form, "alice@example.com", "alice123");
        form.findViewById(R.id.login_activity_login_button_v2).performClick();
        // Hands the successful result back, after which the hub opens the page that asked.
        returnResult(detail, form);

        // Page 2 is now the tabbed profile, showing the signed-in attendee's name.
        assertTrue(Screens.page(detail) instanceof ProfileFragmentWithTab);
        assertTrue(Screens.visibleText(detail).contains("Alice Tan"));

        // another page behind the login: the stored credentials are replayed, no form is shown
        Screens.openPage(detail, "24");
        // No form result was handed back for page 24, so reaching the certificate list shows the
        // stored login was used.
        assertTrue(Screens.page(detail) instanceof CertificateListFragment);
    }

    @Test
    public void wrongPasswordEmptyFieldAndOtherEventAreRefused() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "2");

        LoginActivity_v2 form = openLoginForm(detail);
        // With an empty password the form refuses at once with a toast and stays open, so nothing
        // is returned.
        type(form, "alice@example.com", "");
        form.findViewById(R.id.login_activity_login_button_v2).performClick();
        assertEquals(form.getString(R.string.empty_username_password), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The same open form is reused for the second attempt.
        type(form, "alice@example.com", "wrong");
        form.findViewById(R.id.login_activity_login_button_v2).performClick();
        // A wrong password still finishes the form. The server's message then shows as a toast,
        // and the hub keeps the login page with its prompt.
        returnResult(detail, form);
        assertEquals("Invalid login", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.page(detail) instanceof LoginFragment);
        assertTrue(Screens.visibleText(detail).contains(detail.getString(R.string.request_login)));

        // Bob is no attendee of event 2: the server accepts him, the page does not
        detail = Screens.openEvent("2");
        // A new hub for event 2 replaces the first one for the rest of the test.
        Screens.openPage(detail, "2");
        form = openLoginForm(detail);
        type(form, "bob@example.com", "bob123");
        form.findViewById(R.id.login_activity_login_button_v2).performClick();
        returnResult(detail, form);
        // The server accepted the login, so the form finished. The page still stays at the login
        // prompt because this attendee is not registered for event 2.
        assertTrue(Screens.page(detail) instanceof LoginFragment);
    }

    @Test
    public void scannedBadgeLogsIn() throws Exception {
        EventDetailActivity detail = Screens.openEvent("1");
        Screens.openPage(detail, "2");
        LoginActivity_v2 form = openLoginForm(detail);

        // Chooses login by QR code, which starts the scanner activity for a result.
        form.findViewById(R.id.login_with_qr_code_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ScanBarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan request carries request code 109; the answer below is matched to it through the
        // scan intent.
        assertEquals(109, scan.requestCode);
        // A Barcode with only displayValue set is the scanner's answer, passed under the "barcode"
        // extra.
        Barcode badge = new Barcode();
        badge.displayValue = "QR-BOB-102";
        // Answering the scan makes the form log in and finish, which returnResult then asserts.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", badge));
        returnResult(detail, form);

        // The scanned badge belongs to a different seed attendee, whose name now shows on the
        // profile.
        assertTrue(Screens.page(detail) instanceof ProfileFragmentWithTab);
        assertTrue(Screens.visibleText(detail).contains("Bob Lee"));

        // Log out in the page's menu and log in as Carol there: the page shows Carol
        shadowOf(detail).clickMenuItem(R.id.menu_profile_action_logout);
        // Lets the logout finish so the page shows its signed-out state before its button is
        // tapped.
        Screens.settle();
        // After logout, the profile page offers its own login button, which starts a new form.
        Screens.page(detail).getView().findViewById(R.id.fav_fragment_with_tab_request_login_button).performClick();
        // The form is built straight from the queued intent because this page's login button has a
        // different id from the one openLoginForm taps.
        form = Robolectric.buildActivity(LoginActivity_v2.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        type(form, "carol@example.com", "carol123");
        form.findViewById(R.id.login_activity_login_button_v2).performClick();
        returnResult(detail, form);
        String shown = Screens.visibleText(detail);
        // The previous attendee's name must be gone, showing the page was rebuilt for the new
        // login and did not keep old data.
        assertTrue(shown, shown.contains("Carol Wong") && !shown.contains("Bob Lee"));
    }
}
