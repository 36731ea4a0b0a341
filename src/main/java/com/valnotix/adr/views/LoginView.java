/*
 * Login screen as a custom RelativeLayout that wires its buttons according to boolean resource
 * flags and turns LoginModel change events into UI: toasts, account and content group pickers,
 * password-reset mode, and policy or terms dialogs. setModel subscribes to the model's named
 * events and binds once, while onFinishInflate picks one layout branch (introScreen, forPolaris,
 * or the default with its loginCWS and forQnet variants) and attaches click handlers. Those
 * handlers pass input either straight to LoginActivity or to the ViewListener. The progressDialog
 * field is shared state: login clicks open it, and bind, showDbAccounts and the terms failure and
 * decline paths close it. showTermAndCondition either downloads and stores languages before
 * showing a localized EULA, or reads a raw license resource, and reports accept or decline through
 * the ViewListener.
 */
package com.valnotix.adr.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.activities.LoginActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.ModelMapper;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.LoginModel;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.apimodels.apiLanguage;
import com.valnotix.adr.service.interfaces.IGetLanguageDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguagesDelegate;
import com.valnotix.adr.service.response.GetLanguageDetailResponse;
import com.valnotix.adr.service.response.GetLanguagesResponse;
import com.valnotix.adr.service.response.LoginResponse;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.UIHelper;
import com.valnotix.adr.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * Most handlers here use model and viewListener directly, so both need to be set before the user
 * can tap a button or the model can fire an event. The intro-screen layout is the exception: its
 * buttons call LoginActivity instead.
 */
public class LoginView extends RelativeLayout {

    /**
     * Single tag shared by every Log call in this view.
     */
    private static final String TAG = "com.valnotix.appdataroom";

    private LoginModel model;
    private EditText etUsername;
    private Button btnLogin;
    private Button btnForgotPassword;
    private Button btnShowPolicies;
    private EditText etPassword;
    /**
     * Null until the first login click creates it. bind (on a message), showDbAccounts and the
     * terms flow's failure and decline paths dismiss it, so it can outlive the click that opened
     * it.
     */
    ProgressDialog progressDialog;
    /**
     * Filled in by onFinishInflate when the context is a LoginActivity, or later by setActivity.
     * The forPolaris login click uses it to find the focused view and hide the soft keyboard.
     */
    Activity thisActivity;

    private ViewListener viewListener;
    /**
     * Both are written only by the server branch of showTermAndCondition; currentAccount carries
     * the access token for both service calls there.
     */
    Language currentLanguage;
    Account currentAccount;

    /**
     * Event names map to handlers. Message and account-list changes share one listener because
     * bind handles both. The final bind shows any message or account list the model already holds,
     * without waiting for a change event.
     */
    public void setModel(LoginModel model) {
        this.model = model;
        model.addListener("loginMessageChanged", loginMessageListener);
        model.addListener("loginAccountsChanged", loginMessageListener);
        model.addListener("loginGroupsChanged", loginGroupsListener);
        model.addListener("loginDbAccountsChanged", loginDbAccountsListener);
        model.addListener("loginPasswordResetChanged", loginPasswordResetListener);
        bind();
    }

    public LoginModel getModel() { return this.model; }

    /**
     * Re-runs bind, so a repeated message or account event shows a new toast or a new picker each
     * time while the model still holds that data.
     */
    private final EventListener loginMessageListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            bind();
        }
    };

    /**
     * Rebuilds the content group picker from getContentGroups on each groups event.
     */
    private final EventListener loginGroupsListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            showGroups();
        }
    };

    /**
     * Closes the login spinner, then shows a picker built from getDbAccounts.
     */
    private final EventListener loginDbAccountsListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            showDbAccounts();
        }
    };

    /**
     * Switches the fields and button labels between normal login and password-reset mode, based on
     * model.isPasswordReset.
     */
    private final EventListener loginPasswordResetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            bindForgotPassword();
        }
    };

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Inflation constructor. Child views do not exist yet, which is why every findViewById lookup
     * happens in onFinishInflate.
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {

    }

    /**
     * Runs two independent checks, so a single call can show both a toast and the account picker.
     * A null or empty message shows nothing, and a null account list shows no picker.
     */
    private void bind() {
        Log.i(TAG, String.format("LoginView bind"));

        if (model.getLoginMessage() != null && !model.getLoginMessage().equals("")) {
            Log.i(TAG, String.format("LoginView showing login message"));
            // A message means the login wait is over, so the spinner from the login click is
            // closed before the toast appears.
            if(progressDialog != null)
                progressDialog.dismiss();

            Toast toast = Toast.makeText(getContext(), model.getLoginMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        if (model.getDbAccounts() != null) {
        }

        if (model.getAccounts() != null) {
            Log.i(TAG, String.format("LoginView showing account picker"));

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle("Select Account");

            ListView accountList = new ListView(this.getContext());
            // The adapter renders each item's toString in the row's text1 view. The click handler
            // casts items back to apiAccount, so getAccounts has to hold apiAccount objects.
            final ArrayAdapter<Object> accountAdapter = new ArrayAdapter<Object>(this.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, model.getAccounts().toArray());
            accountList.setAdapter(accountAdapter);
            builder.setView(accountList);
            final Dialog dialog = builder.create();
            // A non-cancelable dialog cannot be closed with back, so the only way out is choosing
            // an account.
            dialog.setCancelable(false);
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The dialog is closed before the listener runs, so any UI the listener opens
                    // is not hidden behind the picker.
                    dialog.dismiss();
                    apiAccount selectedAccount = (apiAccount)accountAdapter.getItem(position);
                    Log.i(TAG, String.format("LoginView account picker detected selected account %s", selectedAccount.getName()));
                    viewListener.onAccountSelected(selectedAccount);
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Records the activity only when the view was inflated by a LoginActivity; otherwise
        // thisActivity keeps whatever setActivity gave it.
        Context temp = this.getContext();
        if (temp instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) temp;
            thisActivity = loginActivity;
        }

        // Intro-screen layout: it may hold a login panel, a register panel, or both, plus a shared
        // flip button. Each panel is wired only if its button exists and is not GONE.
        if (this.getResources().getBoolean(R.bool.introScreen)) {
            // Flip is looked up once and used by both panels. A view keeps only its last click
            // listener, so when both panels are present the register panel's listener (passing
            // false) replaces the login one (passing true).
            Button flip = (Button) findViewById(R.id.btnFlip);

        btnLogin = (Button) findViewById(R.id.btnLogin);
            // A missing or GONE login button means this layout variant has no login panel, so none
            // of its handlers are attached.
            if (btnLogin==null || btnLogin.getVisibility()==GONE){
                //skip, as layout does not include login fields
            }else {
                // These locals shadow the etUsername and etPassword fields, so the fields stay
                // unset in the intro-screen branch.
                EditText etUsername = (EditText) findViewById(R.id.editTextUsername);
                EditText etPassword = (EditText) findViewById(R.id.editTextPassword);

                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pass login information up to parent activity
                        Context temp = getContext();
                        if (temp instanceof LoginActivity) {
                            LoginActivity loginActivity = (LoginActivity) temp;
                            // Raw field text goes up unchanged; no trimming or empty-field check
                            // happens here.
                            loginActivity.onLoginListener(etUsername.getText().toString(), etPassword.getText().toString());
                        }
                    }
                });

                // true tells LoginActivity the flip came from the login panel.
                if (flip!=null && flip.getVisibility()!=GONE){
                    flip.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pass default button click to parent activity
                            Context temp = getContext();
                            if (temp instanceof LoginActivity) {
                                LoginActivity loginActivity = (LoginActivity) temp;
                                loginActivity.onFlipClicked(true);
                            }
                        }
                    });
                }

                // The forgot button is looked up only when showForgotPassword is set; otherwise
                // the field stays null and no listener is attached.
                if (this.getResources().getBoolean(R.bool.showForgotPassword)) {
                    btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
                }
                if (btnForgotPassword != null) {
                    btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pass default button click to parent activity
                            Context temp = getContext();
                            if (temp instanceof LoginActivity) {
                                LoginActivity loginActivity = (LoginActivity) temp;
                                loginActivity.forgotPasswordClicked();
                            }
                        }
                    });
                }

            }//login button check

		/* register */

            Button btnRegister = (Button) findViewById(R.id.btnRegister);
            // Same presence check as the login panel; a missing or GONE register button skips all
            // register wiring.
            if (btnRegister==null || btnRegister.getVisibility()==GONE){
                //skip, as layout does not include register fields
            }else {

                final EditText registerName = (EditText) findViewById(R.id.registerUsername);
                final EditText registerEmail = (EditText) findViewById(R.id.registerEmail);
                final EditText registerPassword = (EditText) findViewById(R.id.registerPassword);
                final EditText registerNumber = (EditText) findViewById(R.id.registerNumber);
                final EditText registerCompany = (EditText) findViewById(R.id.registerCompany);

                btnRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pass register data to parent activity
                        Context temp = getContext();
                        if (temp instanceof LoginActivity) {
                            LoginActivity loginActivity = (LoginActivity) temp;
                            // Arguments go in a fixed order: name, email, password, number,
                            // company.
                            loginActivity.onRegisterListener(
                                    registerName.getText().toString(),
                                    registerEmail.getText().toString(),
                                    registerPassword.getText().toString(),
                                    registerNumber.getText().toString(),
                                    registerCompany.getText().toString());
                        }
                    }
                });

                // false marks the flip as coming from the register panel. This listener replaces
                // any set by the login panel above.
                if (flip != null && flip.getVisibility() != GONE) {
                    flip.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // pass default button click to parent activity
                            Context temp = getContext();
                            if (temp instanceof LoginActivity) {
                                LoginActivity loginActivity = (LoginActivity) temp;
                                loginActivity.onFlipClicked(false);
                            }
                        }
                    });
                }

            }//register button check
        } else if(this.getResources().getBoolean(R.bool.forPolaris)) {
                // forPolaris layout: the username and password fields are read as etXID and
                // etSupName, and the layout adds email and number fields.
                EditText etXID = (EditText) findViewById(R.id.editTextUsername);
                EditText etSupName = (EditText) findViewById(R.id.editTextPassword);
                EditText etEmail = (EditText) findViewById(R.id.editEmail);
                EditText etNumber = (EditText) findViewById(R.id.editNumber);
                btnLogin = (Button) findViewById(R.id.btnLogin);
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The keyboard is hidden before the listener call. The window token comes
                        // from the focused view, and if nothing has focus the hide is skipped.
                        InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        //Find the currently focused view, so we can grab the correct window token from it.
                        View v = thisActivity.getCurrentFocus();
                        if (v != null) {
                            imm.hideSoftInputFromWindow(thisActivity.getCurrentFocus().getWindowToken(),0);
                        }

                        // In reset mode only etXID is sent; otherwise all four fields go to the
                        // four-argument onLogin overload.
                        if (model.isPasswordReset()) {
                            // submit password reset
                            viewListener.onResetPassword(etXID.getText().toString());
                        } else
                            viewListener.onLogin(etXID.getText().toString(), etSupName.getText().toString(), etEmail.getText().toString(), etNumber.getText().toString());
                    }
                });
                // The forgot button acts as a toggle: it cancels reset mode when active, and
                // otherwise asks to enter it.
                btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
                if (btnForgotPassword != null) {
                    btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (model.isPasswordReset()) {
                                // cancel passwordReset
                                viewListener.onCancelForgotPassword();
                            } else
                                viewListener.onForgotPassword();
                        }
                    });
                }
            if (btnShowPolicies!=null){
                btnShowPolicies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPolicies();
                    }
                });
            }
        } else  {
            // Default layout: the credential fields are kept in fields so the loginCWS click
            // handler can check their visibility later.
            etUsername = (EditText) findViewById(R.id.editTextUsername);
            etPassword = (EditText) findViewById(R.id.editTextPassword);

            btnLogin = (Button) findViewById(R.id.btnLogin);

            if (this.getResources().getBoolean(R.bool.showForgotPassword)) {
                btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
            }
            // The policies button is looked up only when forOldBuild is off and
            // showPoliciesOnLogin is on.
            if(!this.getResources().getBoolean(R.bool.forOldBuild)) {
                if (this.getResources().getBoolean(R.bool.showPoliciesOnLogin))
                    btnShowPolicies = (Button) findViewById(R.id.btnShowPolicies);
            }

            // loginCWS hides the credential fields, so the login button starts single sign-on, or
            // the terms flow under forSolar, instead of sending typed credentials.
            if (this.getResources().getBoolean(R.bool.loginCWS)) {
                this.etUsername.setVisibility(View.GONE);
                this.etPassword.setVisibility(View.GONE);

                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                       // The credential path runs only if something has made the username field
                       // visible again after it was hidden above.
                       if(etUsername.getVisibility() == View.VISIBLE) {
                           progressDialog = new ProgressDialog(getContext());
                           progressDialog.setMessage("Please wait...");
                           progressDialog.setCancelable(false);
                           progressDialog.show();

                        // pass login information up to viewListener
                        viewListener.onLogin(etUsername.getText().toString(), etPassword.getText().toString());
                        }
                        else{
                           // Under forSolar the terms dialog gets an empty LoginResponse. On the
                           // non-server path, accepting it leads to onSingleSignOnLogin rather
                           // than using that response.
                           if(getResources().getBoolean(R.bool.forSolar)){
                               LoginResponse resp = new LoginResponse();
                               boolean shouldAskForAgree = PreferencesHelper.GetBooleanPreference(getResources().getString(R.string.termandcondition_pref_key), false);
                               // The dialog is asked for only when acceptance was never stored and
                               // the app shows terms. Example: stored false and
                               // showTermsAndConditions true gives true, so the dialog appears;
                               // stored true gives false, so showTermAndCondition goes straight to
                               // onSingleSignOnLogin.
                               shouldAskForAgree = shouldAskForAgree == false && getResources().getBoolean(R.bool.showTermsAndConditions);
                               showTermAndCondition(resp, shouldAskForAgree);
                           }
                           else viewListener.onSingleSignOnLogin();
                       }
                    }
                });
            } else {
                // forQnet adds optional single sign-on and info-URL buttons, and each is wired
                // only if the layout contains it.
                if (getResources().getBoolean(R.bool.forQnet)) {
                    Button btnSingleSignOnLogin = (Button) findViewById(R.id.btnSingleSignOnLogin);
                    Button btnLaunchInfoURL = (Button) findViewById(R.id.btnLaunchInfoURL);

                    if (btnSingleSignOnLogin != null) {
                        btnSingleSignOnLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewListener.onSingleSignOnLogin();
                            }
                        });
                    }

                    if (btnLaunchInfoURL != null) {
                        btnLaunchInfoURL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewListener.onShowInfoURL();
                            }
                        });
                    }

                }
            }
            // Without loginCWS the hints come from string resources. This listener handles both
            // password reset and normal login through the same button.
            if(!getResources().getBoolean(R.bool.loginCWS))
            {
                etUsername.setHint(getResources().getText(R.string.EmailPlaceholder));
                etPassword.setHint(getResources().getText(R.string.PasswordPlaceholder));

                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The spinner opens before the mode and network checks. It stays up until
                        // bind receives a message, showDbAccounts runs, or the offline path closes
                        // it below.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage(getResources().getString(R.string.please_wait_alert));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // In reset mode only the username text is sent, and the password field is
                        // ignored.
                        if (model.isPasswordReset()) {
                            // submit password Reset
                            viewListener.onResetPassword(etUsername.getText().toString());
                        } else {
                            // pass login information up to viewListener
                            if(!Utility.isConnected(getContext())){
                                progressDialog.dismiss();
                                showNetworkDialog();
                            }else
                            viewListener.onLogin(etUsername.getText().toString(), etPassword.getText().toString());

                        }

                    }
                });
            }
            // The same toggle as in the forPolaris branch, attached only when the forgot button
            // was found.
            if (btnForgotPassword != null) {
                btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (model.isPasswordReset()) {
                            // cancel passwordReset
                            viewListener.onCancelForgotPassword();
                        } else
                            viewListener.onForgotPassword();
                    }
                });
            }

            if (btnShowPolicies != null) {
                btnShowPolicies.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPolicies();
                    }
                });
            }
        }
    }

    /**
     * The views are looked up again on every call instead of using the fields, so this works
     * whichever onFinishInflate branch ran. Reset mode disables and hides the password field (and,
     * under forPolaris, email and number) and relabels both buttons; normal mode restores them.
     * These views are expected to exist in the layout.
     */
    private void bindForgotPassword() {
        EditText etUsername = (EditText) findViewById(R.id.editTextUsername);
        EditText etPassword = (EditText) findViewById(R.id.editTextPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);

        if (model.isPasswordReset()) {
            etUsername.setHint(this.getContext().getString(R.string.EmailPlaceholder));
            etPassword.setEnabled(false);
            etPassword.setVisibility(GONE);
            if(this.getResources().getBoolean(R.bool.forPolaris)) {
                EditText etEmail = (EditText) findViewById(R.id.editEmail);
                EditText etNumber = (EditText) findViewById(R.id.editNumber);

                etEmail.setVisibility(GONE);
                etEmail.setEnabled(false);
                etNumber.setVisibility(GONE);
                etNumber.setEnabled(false);
            }

            btnLogin.setText(this.getContext().getString(R.string.ResetPasswordButton));
            btnForgotPassword.setText(this.getContext().getString(R.string.DismissForgotPasswordButton));
        } else {
            etUsername.setHint(this.getContext().getString(R.string.loginUsernameHint));
            etPassword.setEnabled(true);
            etPassword.setVisibility(View.VISIBLE);
            if(this.getResources().getBoolean(R.bool.forPolaris)) {
                EditText etEmail = (EditText) findViewById(R.id.editEmail);
                EditText etNumber = (EditText) findViewById(R.id.editNumber);

                etEmail.setVisibility(View.VISIBLE);
                etEmail.setEnabled(true);
                etNumber.setVisibility(View.VISIBLE);
                etNumber.setEnabled(true);
            }
            btnLogin.setText(this.getContext().getString(R.string.LoginButton));
            // Unlike the other labels here, the forgot-button text comes from Localizer rather
            // than a string resource.
            btnForgotPassword.setText(Localizer.Localize(Localizer.Keys.ForgotPasswordButton));
        }
    }

    /**
     * Closes the login spinner before showing the picker, because a database account list marks
     * the end of the login wait.
     */
    private void showDbAccounts() {
        if(progressDialog != null)
            progressDialog.dismiss();
        showGroupPicker();
    }

    /**
     * With useGroupSwitcher, LoginActivity shows its own picker. Otherwise a non-cancelable dialog
     * lists getDbAccounts through a row view built by UIHelper.
     */
    private void showGroupPicker() {
        if (getResources().getBoolean(R.bool.useGroupSwitcher)) {
            Context temp = this.getContext();
            if (temp instanceof LoginActivity) {
                LoginActivity loginActivity = (LoginActivity) temp;
                loginActivity.showPicker();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));
            ListView contentGroupListView = UIHelper.GetGroupPickerView(getContext(), model.getDbAccounts());
            builder.setView(contentGroupListView);
            final Dialog dialog = builder.create();
            dialog.setCancelable(false);
            contentGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    dialog.dismiss();
                    // The cast expects each row view's tag to hold its ContentGroup, since this
                    // picker has no ArrayAdapter to ask for the item.
                    ContentGroup selectedGroup = (ContentGroup) view.getTag();
                    viewListener.onGroupSelect(selectedGroup);
                }
            });
            dialog.show();
        }
    }


    /**
     * The same switcher choice as showGroupPicker, but the dialog lists getContentGroups after
     * renaming each group for display.
     */
    private void showGroups() {
        if (getResources().getBoolean(R.bool.useGroupSwitcher)) {
            Context temp = this.getContext();
            if (temp instanceof LoginActivity) {
                LoginActivity loginActivity = (LoginActivity) temp;
                loginActivity.showPicker();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));
            ListView contentGroupListView = new ListView(this.getContext());
            final List<ContentGroup> contentGroups = model.getContentGroups();

            boolean enableContentSize = getResources().getBoolean(R.bool.showDataSize);
            // Each group's name is replaced through setName before the adapter is built. With
            // showDataSize the text becomes the trimmed name, a tab, and Formatter's readable
            // size; otherwise it is just the trimmed name.
            for (ContentGroup contentGroup : contentGroups) {
                if (enableContentSize) {
                    String formatedContentGroupName = Utility.trimTextInSquareBrackets(contentGroup.getName());
                    String result = formatedContentGroupName + "\t" + Formatter.formatFileSize(getContext(), contentGroup.getSize());
                    contentGroup.setName(result);
                } else {
                    contentGroup.setName(Utility.trimTextInSquareBrackets(contentGroup.getName()));
                }
            }
            // Rows display each ContentGroup's toString, and clicks read items back by position
            // from this adapter.
            final ArrayAdapter<Object> contentGroupAdapter = new ArrayAdapter<Object>(this.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, contentGroups.toArray());
            contentGroupListView.setAdapter(contentGroupAdapter);
            builder.setView(contentGroupListView);
            final Dialog dialog = builder.create();
            dialog.setCancelable(false);
            contentGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Here the listener runs before the dialog is dismissed, the opposite order
                    // from the account picker.
                    ContentGroup selectedContentGroup = (ContentGroup) contentGroupAdapter.getItem(position);
                    Log.i(TAG, String.format("SyncView group picker detected selected group %s", selectedContentGroup.getName()));
                    viewListener.onGroupSelect(selectedContentGroup);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the raw policies resource as UTF-8, line by line, and shows it in a scrollable dialog
     * whose only button closes it.
     */
    public void showPolicies() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        InputStream inputStream = getContext().getResources().openRawResource(R.raw.policies);

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String line;
        StringBuilder sb = new StringBuilder();
        // Counts the lines read so the TextView can be allowed that many lines. Example: a 3-line
        // file gives text with three line separators and setMaxLines(3).
        int numOfLines = 0;
        try {
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so each line gets the platform separator added
                // back.
                sb.append(line).append(System.getProperty("line.separator"));
                numOfLines++;

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the underlying raw stream in finally releases it even when reading
                // throws.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TextView textview = new TextView(getContext());
        textview.setText(sb.toString());
        textview.setPadding(20, 10, 20, 10);
        textview.setMaxLines(numOfLines);
        // ScrollingMovementMethod lets the TextView scroll its own text inside the dialog.
        textview.setMovementMethod(new ScrollingMovementMethod());
        builder.setView(textview);
        builder.setTitle(getContext().getResources().getString(R.string.LEGAL_PRIVACY_POLICY));
        builder.setPositiveButton(getContext().getResources().getString(R.string.termandcondition_accept),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Builder.show both creates and displays the dialog.
        builder.show();
    }

    /**
     * With shouldShow false there is no dialog and the result is routed at once. Otherwise
     * translatedFromServer chooses between a server-localized EULA (two chained service calls) and
     * the bundled license resource.
     */
    public void showTermAndCondition(final LoginResponse response, boolean shouldShow) {
        if (shouldShow) {
            if (getResources().getBoolean(R.bool.translatedFromServer)) {
                final LoginResponse termsResponse = response;
                // The account is found by the login user's account_id. If none is stored, an
                // Account mapped from an apiAccount carrying only that id is added, so the token
                // below has somewhere to live.
                currentAccount = DatabaseManager.getInstance().getAccount(response.ResponseData.getUser().getAccount_id());

                if (currentAccount == null)
                {
                    apiAccount apinewAcc = new apiAccount();
                    apinewAcc.setId(response.ResponseData.getUser().getAccount_id());
                    currentAccount = ModelMapper.MapAccount(apinewAcc);
                    DatabaseManager.getInstance().addAccount(currentAccount);
                }

                // This token is used for both the language list and the language detail requests.
                currentAccount.setPlainAccessToken(response.ResponseData.getAccess_token());

                ServiceHelper.GetLanguages(currentAccount.getPlainAccessToken(), this.getContext(), new IGetLanguagesDelegate() {
                    @Override
                    public void GetLanguagesComplete(GetLanguagesResponse response) {
                        Log.d(TAG, "Sync Fetching languages complete");

                        // On failure the user sees the code and message, the spinner closes,
                        // LoginActivity refreshes its UI, and the flow stops without showing the
                        // dialog.
                        if (!response.Success) {
                            Toast.makeText(getContext(), response.responseCode + " " + response.responseMessage, Toast.LENGTH_LONG).show();
                            if(progressDialog != null)
                                progressDialog.dismiss();

                            Context temp = getContext();
                            if(temp instanceof LoginActivity)
                            {
                                LoginActivity activity = (LoginActivity) temp;
                                activity.refreshUI();
                            }
                            return;
                        }

                        // Every server language is stored, and the one whose code equals the
                        // device language is remembered. Example: device language "de" picks the
                        // "de" entry; with no match, the fallback code "en" is requested.
                        String deviceLanguage = Locale.getDefault().getLanguage();
                        apiLanguage selectedApiLanguage = null;
                        for (apiLanguage l : response.Languages.getLanguages().values()) {
                            Log.d(TAG, String.format("Sync Processing api language %s", l.getName()));
                            Language modelLanguage = ModelMapper.MapLanguage(l);
                            DatabaseManager.getInstance().addLanguage(modelLanguage);
                            if (l.getCode().equals(deviceLanguage)) {
                                selectedApiLanguage = l;
                            }
                        }

                        // The session returned here is not used; the session is read again after
                        // the detail call succeeds.
                        DatabaseManager.getInstance().getSession();
                        String languageCode = selectedApiLanguage != null ? selectedApiLanguage.getCode() : "en";

                        Log.d(TAG, "Sync Fetching language detail");
                        // The detail request runs only after the list succeeded, so the language
                        // it returns has already been stored by the loop above.
                        ServiceHelper.GetLanguageDetail(languageCode, currentAccount.getPlainAccessToken(), getContext(), new IGetLanguageDetailDelegate() {
                            @Override
                            public void GetLanguageDetailComplete(GetLanguageDetailResponse response) {
                                if (!response.Success) {
                                    Toast.makeText(getContext(), response.responseCode + " " + response.responseMessage, Toast.LENGTH_LONG).show();
                                    if(progressDialog != null)
                                        progressDialog.dismiss();

                                    Context temp = getContext();
                                    if(temp instanceof LoginActivity)
                                    {
                                        LoginActivity activity = (LoginActivity) temp;
                                        activity.refreshUI();
                                    }
                                    return;
                                }

                                // The same failure handling as for the language list applies
                                // before anything is saved.
                                Session session = DatabaseManager.getInstance().getSession();

                                Log.d(TAG, "Sync Fetching language detail complete");
                                // The stored language matching the returned id receives the detail
                                // fields, is saved, and becomes the session's selected language
                                // before the EULA text and labels are read from Localizer.
                                currentLanguage = DatabaseManager.getInstance().getLanguage(response.Language.getId());
                                ModelMapper.MapLanguage(currentLanguage, response.Language);
                                DatabaseManager.getInstance().updateLanguage(currentLanguage);

                                session.setSelectedLanguage(currentLanguage);
                                DatabaseManager.getInstance().updateSession(session);

                                TextView textview = new TextView(getContext());
                                textview.setText(Localizer.Localize(Localizer.Keys.EULA_CONTENT));
                                textview.setPadding(20, 10, 20, 10);
                                textview.setMovementMethod(new ScrollingMovementMethod());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                builder.setView(textview);
                                builder.setTitle(Localizer.Localize(Localizer.Keys.TERMS_CONDITIONS_LABEL));
                                builder.setPositiveButton(Localizer.Localize(Localizer.Keys.ACCEPT_LABEL),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Accept passes on the original login response
                                                // captured before the service calls.
                                                viewListener.onAcceptTermAndCondition(termsResponse);
                                            }
                                        });
                                builder.setNegativeButton(Localizer.Localize(Localizer.Keys.DECLINE_LABEL),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Decline closes the login spinner and tells the
                                                // listener, which decides what happens to the login.
                                                progressDialog.dismiss();
                                                viewListener.onDeclineTermAndCondition();
                                            }
                                        });
                                builder.show();
                            }
                        });
                    }
                });
            } else {
                // Bundled path: the license is read from a raw resource the same way showPolicies
                // reads its file, including the line count used for setMaxLines.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

                InputStream inputStream = getContext().getResources().openRawResource(R.raw.app_data_room_license_2);

                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(inputStream, "utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String line;
                StringBuilder sb = new StringBuilder();
                int numOfLines = 0;
                try {
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append(System.getProperty("line.separator"));
                        numOfLines++;

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                TextView textview = new TextView(getContext());
                textview.setText(sb.toString());
                textview.setPadding(20, 10, 20, 10);
                textview.setMaxLines(numOfLines);
                textview.setMovementMethod(new ScrollingMovementMethod());
                builder.setView(textview);
                builder.setTitle(Localizer.Localize(Localizer.Keys.TERMS_CONDITIONS_LABEL));
                builder.setPositiveButton(Localizer.Localize(Localizer.Keys.ACCEPT_LABEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Under forSolar, acceptance is stored in preferences, so the next
                                // loginCWS click computes shouldAskForAgree as false and skips the
                                // dialog. Single sign-on then starts; other builds pass the login
                                // response on.
                                if (getResources().getBoolean(R.bool.forSolar)) {
                                    PreferencesHelper.SaveBooleanPreference(getResources().getString(R.string.termandcondition_pref_key), true);
                                    viewListener.onSingleSignOnLogin();
                                } else viewListener.onAcceptTermAndCondition(response);
                            }
                        });
                builder.setNegativeButton(Localizer.Localize(Localizer.Keys.DECLINE_LABEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Decline closes the spinner when one exists, then reports to the
                                // listener.
                                if(progressDialog != null)
                                    progressDialog.dismiss();
                                viewListener.onDeclineTermAndCondition();
                            }
                        });
                builder.show();
            }
        }
        else {
            // Skipping the dialog routes exactly as accept would, except that nothing is written
            // to preferences.
            if (getResources().getBoolean(R.bool.forSolar))
                viewListener.onSingleSignOnLogin();
             else viewListener.onAcceptTermAndCondition(response);
        }
    }

    /**
     * Shown when a login click finds no network. The OK button has an empty handler because
     * AlertDialog buttons close the dialog on their own.
     */
    private void showNetworkDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(Localizer.Localize(Localizer.Keys.NONETWORK_DIALOG_TITLE));
        builder.setMessage(Localizer.Localize(Localizer.Keys.NONETWORK_DIALOG_TEXT));
        builder.setNegativeButton(Localizer.Localize(Localizer.Keys.NONETWORK_DIALOG_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Callbacks for user actions in the login view
     */
    public interface ViewListener {
        void onAccountSelected(apiAccount selectedAccount);
        /**
         * The two-argument onLogin overload is called from the default and loginCWS branches.
         */
        void onLogin(String username, String password);
        /**
         * The four-argument overload is called only from the forPolaris login button.
         */
        void onLogin(String firstName, String lastName, String email, String contact);
        void onSingleSignOnLogin();
        void onGroupSelect(ContentGroup selectedGroup);
        void onForgotPassword();
        void onCancelForgotPassword();
        /**
         * Receives only the identifier field's text, sent while the model is in password-reset
         * mode.
         */
        void onResetPassword(String username);
        void onShowInfoURL();
        void onAcceptTermAndCondition(LoginResponse response);
        void onDeclineTermAndCondition();
    }

    /**
     * Gives the view an activity when its context is not a LoginActivity; a later call replaces
     * the value set in onFinishInflate.
     */
    public void setActivity(Activity thisActivity) {
        this.thisActivity = thisActivity;
    }
}
