/*
 * Tests the log-in screen under Robolectric against the shared stub server, from a freshly
 * restarted database. An `index` extra picks the screen's face: 0 for log-in and 1 for
 * registration. The static helpers type into fields, click, and poll with `Await` for the terms
 * dialog or the next started activity, because the screen reacts only once the server answers. A
 * successful log-in plus accepted terms stores the session and starts the sync screen. A session
 * already marked logged in skips straight to home.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logging in from the intro screen's buttons, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        // Restarting the database keeps a session stored by one test, such as the logged-in flag
        // set in the last test, from carrying into the next.
        DatabaseManagerTest.restart();
    }

    static LoginActivity open(int index) {
        // `open(0)` shows the log-in face and `open(1)` the registration face, as the tests below
        // use them.
        Intent intent = new Intent().putExtra("index", index);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent nextStarted(final LoginActivity activity) throws Exception {
        // A one-slot array lets the lambda store the intent it pops. `getNextStartedActivity`
        // removes what it returns, so calling it again after the wait would yield the next intent
        // or null.
        final Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types the user and password and presses the log-in button. */
    static void logIn(LoginActivity activity, String user, String password) {
        type(activity, R.id.editTextUsername, user);
        type(activity, R.id.editTextPassword, password);
        // The click only sends the request; callers then wait for a toast, a dialog or a started
        // activity.
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** Answers the terms dialog with the button once it shows. */
    static void answerTerms(int button) throws Exception {
        // The terms dialog appears only after the server accepts the log-in, so this waits for a
        // showing `AlertDialog` before pressing `BUTTON_POSITIVE` or `BUTTON_NEGATIVE`.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void logsInAcceptsTheTermsAndGoesOnToSyncWithTheSessionStored() throws Exception {
        LoginActivity activity = open(0);
        logIn(activity, "sam@acme.test", "secret");
        answerTerms(DialogInterface.BUTTON_POSITIVE);

        // The log-in with accepted terms goes on to the sync screen with `contentGroupId` 0. The
        // session holds a plain access token and account 3, the only account this user is given
        // without a picker.
        Intent next = nextStarted(activity);
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("contentGroupId", -1));
        Session session = DatabaseManager.getInstance().getSession();
        assertNotNull(session.getPlainAccessToken());
        assertEquals(Integer.valueOf(3), session.getSelectedAccount().getId());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndDecliningTheTermsStays() throws Exception {
        LoginActivity activity = open(0);
        logIn(activity, "sam@acme.test", "wrong");
        // Only the presence of a toast is checked, not its text. No activity may be started.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        logIn(activity, "sam@acme.test", "secret");
        answerTerms(DialogInterface.BUTTON_NEGATIVE);
        // Declining the terms shows `terms_declined` and starts nothing, even though the password
        // was right.
        Await.until(() -> activity.getString(R.string.terms_declined).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void picksOneOfSeveralAccountsAndGoesOn() throws Exception {
        LoginActivity activity = open(0);
        logIn(activity, "max@acme.test", "secret");
        // This user has two accounts, so a picker dialog with a list of 2 appears before the
        // terms.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView accounts = SyncActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, accounts.getCount());
        // Picking the second row, position 1, ends with account 4 selected.
        Shadows.shadowOf(accounts).performItemClick(1);
        answerTerms(DialogInterface.BUTTON_POSITIVE);
        nextStarted(activity);
        assertEquals(Integer.valueOf(4), DatabaseManager.getInstance().getSession().getSelectedAccount().getId());
    }

    @Test
    public void registersFlipsFacesAndResetsThePassword() throws Exception {
        LoginActivity activity = open(1);
        type(activity, R.id.registerUsername, "Nia New");
        type(activity, R.id.registerEmail, "nia@acme.test");
        type(activity, R.id.registerPassword, "pw");
        type(activity, R.id.registerNumber, "555");
        type(activity, R.id.registerCompany, "Acme");
        activity.findViewById(R.id.btnRegister).performClick();
        // Sending the registration shows `registration_sent` and switches the screen to the log-in
        // face, checked by `btnLogin` being present.
        Await.until(() -> activity.getString(R.string.registration_sent).equals(ShadowToast.getTextOfLatestToast()));
        // a sent registration turns to the log-in face
        assertNotNull(activity.findViewById(R.id.btnLogin));
        // Each `btnFlip` click toggles the face. Two clicks return to log-in, leaving the screen
        // as the steps below need it.
        activity.findViewById(R.id.btnFlip).performClick();
        assertNotNull(activity.findViewById(R.id.btnRegister));
        activity.findViewById(R.id.btnFlip).performClick();

        // forgot password: the log-in button resets, and cancelling goes back
        activity.findViewById(R.id.btnForgotPassword).performClick();
        // `btnForgotPassword` toggles a reset mode that hides the password field. A second click
        // restores it, and a third enters reset mode again.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.editTextPassword).getVisibility());
        activity.findViewById(R.id.btnForgotPassword).performClick();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.editTextPassword).getVisibility());
        activity.findViewById(R.id.btnForgotPassword).performClick();
        type(activity, R.id.editTextUsername, "sam@acme.test");
        // In reset mode the log-in button sends a password reset. When `password_reset_sent`
        // shows, the password field is visible again.
        activity.findViewById(R.id.btnLogin).performClick();
        Await.until(() -> activity.getString(R.string.password_reset_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.editTextPassword).getVisibility());
    }

    @Test
    public void aLoggedInSessionOpensHome() throws Exception {
        Session session = DatabaseManager.getInstance().getSession();
        session.setLoggedIn(true);
        DatabaseManager.getInstance().updateSession(session);
        // `create()` alone is enough: the logged-in session makes the screen start `HomeActivity`
        // and finish during creation.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
