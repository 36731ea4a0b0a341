/*
 * Drives the sign-in and registration screens through a LoginView bound to a LoginModel. Results
 * come back as messages, accounts or content groups written into the model. A login request ends
 * in LoginComplete. That callback either shows an error, offers the accounts (each pick logs in
 * again with the stored name and password), or shows the terms. Accepting the terms stores the
 * token and expiry in the Session and the selected Account. It then either offers that account's
 * stored content groups or starts a full sync at once.
 */
package com.valnotix.adr.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.ModelMapper;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.LoginModel;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.interfaces.ILoginDelegate;
import com.valnotix.adr.service.interfaces.IPasswordResetDelegate;
import com.valnotix.adr.service.interfaces.IPostRegisterDelegate;
import com.valnotix.adr.service.response.LoginResponse;
import com.valnotix.adr.service.response.PostRegisterResponse;
import com.valnotix.adr.service.response.ResetPasswordResponse;
import com.valnotix.adr.util.enums.LoginResponseType;
import com.valnotix.adr.views.LoginView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Signs the user in: checks the name and password with the server, lets the user pick one of
 * several accounts, shows the terms, keeps the session and account, then has the content group
 * picked (from earlier syncs) and starts SyncActivity. A session that is already logged in goes
 * straight to HomeActivity. Also registers new users and asks for password resets.
 */
public class LoginActivity extends FragmentActivity implements LoginView.ViewListener, ILoginDelegate {
    /**
     * This is the tag used when logging failures.
     */
    private static final String TAG = "LoginActivity";

    /**
     * The model is replaced on every flip between the faces; the view reads from it and the
     * service callbacks write into it.
     */
    private LoginModel model;
    private LoginView loginView;
    /**
     * These are kept from onLogin so onAccountSelected can repeat the login with the chosen
     * account id.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be initialised before getInstance is used.
        DatabaseManager.init(this);
        Session session = DatabaseManager.getInstance().getSession();
        // Boolean.TRUE.equals treats a null logged-in flag as not logged in.
        if (session != null && Boolean.TRUE.equals(session.getLoggedIn())) {
            startActivity(new Intent(this, HomeActivity.class));
            // finish removes this activity from the back stack, so Back does not return to the
            // login screen.
            finish();
            return;
        }
        // Index 1 opens on the registration face.
        onFlipClicked(getIntent().getIntExtra("index", 0) == 1);
    }

    // ---- called by LoginView ----

    /** The log-in button asks for a password reset while in reset mode. */
    public void onLoginListener(String username, String password) {
        // In reset mode only the user name is sent; the password is ignored.
        if (model.isPasswordReset()) {
            onResetPassword(username);
        } else {
            onLogin(username, password);
        }
    }

    /** Shows the registration face (true) or the log-in face (false), each with a fresh model. */
    public void onFlipClicked(boolean showRegistration) {
        // A fresh model drops the message and reset mode left over from the other face.
        model = new LoginModel();
        loginView = (LoginView) LayoutInflater.from(this).inflate(showRegistration ? R.layout.register : R.layout.login, null);
        setContentView(loginView);
        loginView.setModel(model);
        loginView.setViewListener(this);
        loginView.setActivity(this);
    }

    /** The forgot-password button enters reset mode, or leaves it. */
    public void forgotPasswordClicked() {
        if (model.isPasswordReset()) {
            onCancelForgotPassword();
        } else {
            onForgotPassword();
        }
    }

    public void onRegisterListener(String name, String email, String password, String number, String company) {
        ServiceHelper.Register(name, password, email, number, company, this, new IPostRegisterDelegate() {
            @Override
            public void PostRegisterComplete(PostRegisterResponse response, String body) {
                // On success the sent message is shown and the activity flips back to the log-in
                // face.
                model.setLoginMessage(response.Success ? getString(R.string.registration_sent) : message(response.errorMessage, response.responseMessage));
                if (response.Success) {
                    onFlipClicked(false);
                }
            }
        });
    }

    /** Offers the content groups of earlier syncs of the account. */
    public void showPicker() {
        Session session = DatabaseManager.getInstance().getSession();
        // This assumes a stored session, as getSelectedAccount is called on it directly.
        model.setContentGroups(DatabaseManager.getInstance().getContentGroups(session.getSelectedAccount()));
    }

    public void refreshUI() {
        // The current message is assigned again so it goes through the model's setter once more.
        model.setLoginMessage(model.getLoginMessage());
    }

    // ---- LoginView.ViewListener ----

    @Override
    public void onAccountSelected(apiAccount selectedAccount) {
        // This second login carries the chosen account id, together with the name and password
        // stored by the first onLogin.
        ServiceHelper.Login(username, password, selectedAccount.getId(), this, this);
    }

    @Override
    public void onLogin(String username, String password) {
        // The credentials are stored before the request so that a later account pick can reuse
        // them.
        this.username = username;
        this.password = password;
        ServiceHelper.Login(username, password, this, this);
    }

    @Override
    public void onLogin(String firstName, String lastName, String email, String contact) {
        Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
        // When the session has no selected account, account id 0 is sent.
        ServiceHelper.RegisterDealer(firstName, lastName, email, contact, account == null ? 0 : account.getId(), this, new IPostRegisterDelegate() {
            @Override
            public void PostRegisterComplete(PostRegisterResponse response, String body) {
                model.setLoginMessage(response.Success ? getString(R.string.registration_sent) : message(response.errorMessage, response.responseMessage));
            }
        });
    }

    /** Single sign-on runs in the browser, at the account's sign-in page. */
    @Override
    public void onSingleSignOnLogin() {
        // The URL comes from a string resource and is opened by whatever app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.SalesForceAuthURL))));
    }

    @Override
    public void onGroupSelect(ContentGroup selectedGroup) {
        startSync(selectedGroup.getId());
    }

    @Override
    public void onForgotPassword() {
        model.setIsPasswordReset(true);
    }

    @Override
    public void onCancelForgotPassword() {
        model.setIsPasswordReset(false);
    }

    @Override
    public void onResetPassword(String username) {
        ServiceHelper.ResetPassword(username, this, new IPasswordResetDelegate() {
            @Override
            public void PasswordResetComplete(ResetPasswordResponse response) {
                // Reset mode stays on after a failure so the user can try again, and turns off on
                // success.
                model.setIsPasswordReset(!response.Success);
                model.setLoginMessage(response.Success ? getString(R.string.password_reset_sent) : message(response.errorMessage, response.responseMessage));
            }
        });
    }

    /** The information shown is the app's policies. */
    @Override
    public void onShowInfoURL() {
        loginView.showPolicies();
    }

    /** Keeps the session and its account, then lets the user pick a group or starts a full sync. */
    @Override
    public void onAcceptTermAndCondition(LoginResponse response) {
        Session session = DatabaseManager.getInstance().getSession();
        session.setPlainAccessToken(response.ResponseData.getAccess_token());
        // expires_in may hold a non-integer value: it is parsed from its string form and
        // truncated, so "3599.9" gives 3599. If it is null the value is 0, which makes the
        // expiration the current time.
        int expiresIn = response.ResponseData.getExpires_in() == null ? 0 : (int) Double.parseDouble(response.ResponseData.getExpires_in().toString());
        session.setExpiresIn(expiresIn);
        // The multiplication by 1000L is done in long, so large second counts cannot overflow int.
        session.setExpiration(new Date(System.currentTimeMillis() + expiresIn * 1000L));
        session.setScope(response.ResponseData.getScope() == null ? null : response.ResponseData.getScope().toString());
        Integer accountId = response.ResponseData.getUser() == null ? null : response.ResponseData.getUser().getAccount_id();
        Account account = accountId == null ? null : DatabaseManager.getInstance().getAccount(accountId);
        // An account id not found locally becomes a new stored account with only its id set.
        if (account == null && accountId != null) {
            apiAccount newAccount = new apiAccount();
            newAccount.setId(accountId);
            account = ModelMapper.MapAccount(newAccount);
            DatabaseManager.getInstance().addAccount(account);
        }
        if (account != null) {
            // The account's calls (groups, categories) go with the token of this login.
            account.setPlainAccessToken(response.ResponseData.getAccess_token());
            // getUser is not null here, because account can only be non-null when accountId was
            // read from the user.
            account.setUser_id(response.ResponseData.getUser().getId());
            DatabaseManager.getInstance().updateAccount(account);
        }
        // The session may end up with a null account when the response carried no user or account
        // id.
        session.setSelectedAccount(account);
        DatabaseManager.getInstance().updateSession(session);

        // Without an account the list is empty, which leads to a full sync.
        List<ContentGroup> groups = account == null ? new ArrayList<ContentGroup>() : DatabaseManager.getInstance().getContentGroups(account);
        if (groups == null || groups.isEmpty()) {
            startSync(0);
        } else {
            // With stored groups the user picks one, and onGroupSelect then starts the sync for
            // it.
            model.setContentGroups(groups);
        }
    }

    @Override
    public void onDeclineTermAndCondition() {
        model.setLoginMessage(getString(R.string.terms_declined));
    }

    // ---- ILoginDelegate ----

    @Override
    public void LoginComplete(LoginResponse response) {
        // The branches run in order: a failure shows a message, multiple accounts are offered for
        // picking, and anything else goes to the terms.
        if (!response.Success) {
            model.setLoginMessage(message(response.errorMessage, response.responseMessage));
        } else if (response.LoginResponseType == LoginResponseType.MultipleAccounts) {
            model.setAccounts(response.ResponseAccounts.getAccounts());
        } else {
            // The boolean resource is passed to the view together with the response.
            loginView.showTermAndCondition(response, getResources().getBoolean(R.bool.showTermsAndConditions));
        }
    }

    private String message(String errorMessage, String responseMessage) {
        Log.i(TAG, "login failed: " + errorMessage);
        // The error message comes first, then the response message, then the generic login-failed
        // text.
        return errorMessage != null ? errorMessage : responseMessage != null ? responseMessage : getString(R.string.login_failed);
    }

    /** Group 0 runs the whole chain: languages, account, groups, then the download. */
    private void startSync(int contentGroupId) {
        // The group id is passed as an extra; finish removes this activity so Back skips it.
        Intent intent = new Intent(this, SyncActivity.class);
        intent.putExtra("contentGroupId", contentGroupId);
        startActivity(intent);
        finish();
    }
}
