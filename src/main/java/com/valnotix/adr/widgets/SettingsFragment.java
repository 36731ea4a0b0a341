/*
 * Renders a settings screen bound to a SettingsModel and runs the lead-capture flows for the
 * convention selected on the current account. setModel registers listeners for named model events,
 * and each listener rewrites the matching widgets. onCreateView inflates the layout and wires the
 * buttons to ViewListener callbacks only if a model is already set, and onActivityCreated then
 * calls bind to fill translated texts, theme colours and lead-capture buttons. Leads are edited
 * through a dialog that categoryViewListener builds from stored responses; it saves with saveItems
 * and then posts every unsent lead. Badge mapping runs from the map badge button through a camera
 * activity result into fillOutForms, which stores for each form field which segment of a scan
 * string feeds it.
 */
package com.valnotix.adr.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.activities.LeadCameraActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.FollowUp;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.SettingsModel;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.interfaces.IPostLeadBadgeDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadDelegate;
import com.valnotix.adr.service.interfaces.IPostMappingDelegate;
import com.valnotix.adr.service.response.PostLeadResponse;
import com.valnotix.adr.service.response.PostMappingResponse;
import com.valnotix.adr.util.AnalyticsHelper;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.UIHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.views.CustomSpinner;
import com.valnotix.adr.views.MultiSpinner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the widgets looked up in onCreateView. The event listeners below dereference these fields
 * directly, so the model events they handle need the view to have been created first.
 */
public class SettingsFragment  extends Fragment {
    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * Callbacks to the hosting component. Most settings actions are passed on through it instead
     * of being handled here; the fragment itself writes lead edits, badge mappings, convention
     * deselection and the bcc address preference.
     */
    public interface ViewListener {
        void onGroupSelected(ContentGroup contentGroup);
        void onUpdateNow();
        void onCheckForUpdates();
		void onChangeAutoUpdate(boolean isChecked);
		void onShowPreferences();
		void onSalesForceConnectionEstablished(String accessToken, String refreshToken, String instanceUrl);
		void onSalesForceLogout();
        void onChangeGroup();
        void onChangeStorage();
        void onDeleteStorage();
        void onConventionSelected(Convention convention);

        /**
         * Receives the checked positions of the language list, indexed in the same order as
         * model.getLanguages().
         */
        void onLanguagesSelected(SparseBooleanArray languages);
    }

    /**
     * Set to true only when onCreateView inflates the layout, which happens only when a model is
     * present; bind() does nothing while it is false.
     */
    private boolean isViewCreated = false;
    private SettingsModel model;
    private ViewListener viewListener;
    private RelativeLayout header;
    private Button btnUpdate;
	private Button btnShowPreferences;
    private Button btnChangeGroup;
	private Button btnSalesforceLogin;
    private Button btnMoveStorage;

    private Button btnLangSelection;
    private TextView tvCurrentGroupName;
    private TextView tvUpdateCount;
    private TextView tvHeaderText;
    private ProgressBar progressBar;
    private ProgressBar progressBarUpdatesInProgress;
	private TextView tvLastUpdated;
	private TextView tvLastUpdatedLabel;
	private TextView tvSalesforceStatus;
    private TextView tvStorageStatus;
    private Switch swAutoUpdate;
	private ImageView ivBack;
	private RelativeLayout rlSalesforce;
	/**
	 * Dismissed by SettingsWebViewClient once it has intercepted the redirect that carries the
	 * tokens.
	 */
	private Dialog dialog;

    /**
     * Assigned only when the lead-capture resource flag is on; conventionChanged and applyTheme
     * use it, and applyTheme checks the same flag before touching it.
     */
    private Button btnViewLead;

    private Switch swEnableLeadCapture;
    /**
     * Built by getCategoryFragment for the lead list; the purge handler and OnPostLeadComplete
     * push fresh item lists into it so that an open lead list shows the change.
     */
    CategoryListModel subcategoriesModel;

    /**
     * Fired for the settingsAccountsChanged model event; it opens the group picker, either as a
     * dialog or as the group tiles screen, depending on a resource flag.
     */
    private final EventListener accountsChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            showGroupPicker();
        }
    };

	/**
	 * Shows the model's update count as a plain decimal string, for example 3 becomes "3".
	 */
	private final EventListener numberOfUpdatesChanged = new EventListener() {
		@Override
		public void onEvent(Event e) {
			tvUpdateCount.setText(Integer.toString(model.getNumberOfUpdates()));
		}
	};

	/**
	 * While a check for updates runs, the update button is disabled and a spinner shows, so the
	 * user cannot start a second check until the model clears the flag.
	 */
	private final EventListener checkForUpdatesInProgressChanged = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if(model.getCheckForUpdatesInProgress()) {
				btnUpdate.setEnabled(false);
				progressBarUpdatesInProgress.setVisibility(View.VISIBLE);
			} else {
				btnUpdate.setEnabled(true);
				progressBarUpdatesInProgress.setVisibility(View.GONE);
			}
		}
	};

	private final EventListener salesForceIntegrationChanged = new EventListener() {
		@Override
		public void onEvent(Event e) {
			bindSalesforce();
		}
	};

	/**
	 * A new content group name clears the last-updated text and shows the name with its
	 * square-bracketed text handled by Utility.trimTextInSquareBrackets.
	 */
	private final EventListener contentGroupNameChanged = new EventListener() {
		@Override
		public void onEvent(Event e) {
			tvLastUpdated.setText("");
			tvCurrentGroupName.setText(Utility.trimTextInSquareBrackets(model.getContentGroupName()));
		}
	};

    /**
     * Storage option 0 shows the SD label and 1 the local label. Any other value leaves the
     * previous text in place, unlike bind(), which shows the unavailable label in that case.
     */
    private final EventListener storageChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if(model.getStorageOption() == 0) {
                tvStorageStatus.setText(model.getTranslated().get("sdLabel"));
            } else if (model.getStorageOption() == 1){
                tvStorageStatus.setText(model.getTranslated().get("localLabel"));
            }
        }
    };

    /**
     * Runs when the model reports a convention name change. It looks the views up through the
     * activity rather than through this fragment's view, and re-reads the selected convention from
     * the database instead of trusting the model.
     */
    private final EventListener conventionChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            TextView textView = (TextView)getActivity().findViewById(R.id.leadCaptured_selected);
            textView.setText(model.getSelected_convention());
            textView.setVisibility(View.VISIBLE);
            Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
            String acc_id = Integer.toString(account.getId());
            Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);

            Button btnMapBadge = (Button) getActivity().findViewById(R.id.btnMapBadge);

            ConventionUser conventionUser = DatabaseManager.getInstance().getConventionUser(account.getUser_id().toString());
            // The map badge button is shown only to a convention user flagged as admin while a
            // convention is selected. With weights 1:1 the two buttons share the row; with 2:0 the
            // view lead button takes the whole row and the badge button is gone.
            if(selected_convention != null && conventionUser != null && conventionUser.getIs_admin()){

                btnViewLead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                btnMapBadge.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                btnMapBadge.setVisibility(View.VISIBLE);

            }else{
                btnViewLead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
                btnMapBadge.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));

                btnMapBadge.setVisibility(View.GONE);

            }
        }
    };

    /**
     * The change group button is swapped for the progress bar during a sync, so the group cannot
     * be changed while content is still syncing.
     */
    private final EventListener syncInProgressChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if (model.getSyncInProgress()) {
                btnChangeGroup.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                btnChangeGroup.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The model progress is cast to int, which truncates: 42.9 shows as 42.
     */
    private final EventListener progressChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            progressBar.setProgress((int) model.getProgress());
        }
    };
    /**
     * Listener for the lead list screen. Tapping a lead opens an edit dialog built from that
     * lead's stored responses, and the header right button purges leads that were already sent.
     */
    public final CategoryFragment.ViewListener categoryViewListener =  new CategoryFragment.ViewListener() {
        @Override
        public void onMenuItemChanged(CategoryListItem menuItem) {
            final View mainView = View.inflate(getActivity().getApplicationContext(), R.layout.lead_view,null);
            // Locks the screen to its current orientation so that a rotation does not recreate the
            // activity under the open dialog; Cancel and a successful Save set it back to
            // unspecified.
            int orientation   = getResources().getConfiguration().orientation;
            Configuration config = getResources().getConfiguration();

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if(model!=null)
                builder.setTitle((String) model.getTranslated().get("leadLabel"));
            else
                builder.setTitle(Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));
            builder.setView(mainView );

            LinearLayout linearLayout = (LinearLayout) mainView.findViewById(R.id.leadView);

            // The convention selected for the current account; the follow-up email body is built
            // from it.
            String acc_id = Integer.toString(DatabaseManager.getInstance().getSession().getSelectedAccount().getId());
            final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);

            final int lead_id = menuItem.id;
            final Lead lead = DatabaseManager.getInstance().getLead(menuItem.id);
            // Maps each required field's form field id to its control type. The Save handler later
            // uses the keys as view ids to find the controls again and the values to decide how to
            // test each one.
            final HashMap<String, String> required_idList = new HashMap<>();

            List<LeadResponse> leadResponses = DatabaseManager.getInstance().getLeadResponses(menuItem.id);

            // Builds one horizontal row per stored response: a label of weight 1 and a control of
            // weight 2 inside a weight sum of 3, so the label takes a third of the width.
            for(final LeadResponse leadResponse: leadResponses){
                final LeadField curLead = leadResponse.getLeadField();

                LinearLayout eachField = new LinearLayout(getActivity().getApplicationContext());
                eachField.setOrientation(LinearLayout.HORIZONTAL);
                eachField.setWeightSum(3.0f) ;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                eachField.setLayoutParams(lp);

                TextView label = new TextView(getActivity().getApplicationContext());
                label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                label.setGravity(Gravity.CENTER);
                // Required fields get a trailing asterisk on their label and are recorded for the
                // check made on Save.
                if(curLead.isRequired()){
                    label.setText(curLead.getName() + "*");
                    required_idList.put(curLead.getFormfield_id(), curLead.getControltype());
                }else
                    label.setText(curLead.getName());
                label.setTextColor(Color.BLACK);
                eachField.addView(label);
                switch(curLead.getControltype()){
                    case "textfield":
                        EditText editText = new EditText(getActivity());
                        editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                        editText.setHint("");
                        editText.setText(leadResponse.getResponse());
                        editText.setTextColor(Color.BLACK);
                        // The form field id becomes the view id, so ids must be numeric strings; a
                        // non-numeric id throws NumberFormatException while the dialog is built.
                        // Every later lookup through mainView.findViewById depends on this id.
                        editText.setId(Integer.parseInt(curLead.getFormfield_id()));
                        eachField.addView(editText);
                        break;

                    case "textarea":
                        editText = new EditText(getActivity());
                        editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                        editText.setHint("");
                        editText.setText(leadResponse.getResponse());
                        editText.setTextColor(Color.BLACK);
                        editText.setId(Integer.parseInt(curLead.getFormfield_id()));
                        eachField.addView(editText);
                        break;
                    case "select":
                        final CustomSpinner spinner = new CustomSpinner(getActivity());
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                        List<LeadFieldOption> options = new ArrayList<LeadFieldOption>();
                        // A parent form field id of "0" marks a top-level field whose options come
                        // straight from the convention. Any other value makes this a dependent
                        // field whose options depend on the parent's current response.
                        if( Integer.parseInt(curLead.getParent_formfield_id()) != 0){
                            for(LeadResponse parent_response: leadResponses){
                                if(parent_response.getLeadField().getFormfield_id().equals(curLead.getParent_formfield_id())){
                                    if(parent_response.getLeadField().getControltype().toLowerCase().equals("combo_box") || parent_response.getLeadField().getControltype().toLowerCase().equals("select")){
                                        String response = parent_response.getResponse();
                                        options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(response, curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                        break;
                                    }else if(parent_response.getLeadField().getControltype().toLowerCase().equals("multi_select")){
                                        // A multi-select parent stores its answer as
                                        // comma-separated option ids. Each id is trimmed, blanks
                                        // are skipped, and the children of each id are appended in
                                        // order: "12, 15" gives the options under 12 followed by
                                        // those under 15.
                                        String[] selected_options = parent_response.getResponse().split(",");
                                        List<LeadFieldOption> everything = new ArrayList<LeadFieldOption>();
                                        for(int i=0; i < selected_options.length; ++i){
                                            selected_options[i] = selected_options[i].trim();
                                            if(selected_options ==null || selected_options[i].equals("") || selected_options[i].length() <=0)
                                                continue;
                                            if(i == 0){
                                                everything = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                            }else{
                                                everything.addAll(DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id()));
                                            }
                                        }
                                        options = everything;
                                        break;
                                    }
                                    // The scan stops at the first response whose field is the
                                    // parent, even when the parent's control type is neither kind
                                    // handled above; options then stay an empty list.
                                    break;
                                }
                            }
                        }
                        else
                            options = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                        // The spinner keeps its option list so that a selected position can be
                        // mapped back to an option; a parent's selection later replaces this list
                        // through the cascade below.
                        spinner.setAvailable_options(options);

                        final List<LeadFieldOption> myOption = options;
                        ArrayList<String> names = new ArrayList<String>();
                        // Position 0 is a blank placeholder, so the option at list index k sits at
                        // spinner position k+1. With options A (id "3") and B (id "7") and a
                        // stored response "7", names become [" ", A, B] and SELECTED_INDEX is 2; a
                        // response matching no option leaves it at 0.
                        names.add(" ");
                        int count =1;
                        int SELECTED_INDEX =0;
                        for(LeadFieldOption option: myOption){
                            names.add(option.getName());
                            Log.i(TAG,"option id: "+ option.getOption_id());
                            if(option.getOption_id().equals(leadResponse.getResponse())){
                                SELECTED_INDEX = count;
                            }
                            count ++;
                        }
                        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        // Passing false selects the stored answer without animation.
                        spinner.setSelection(SELECTED_INDEX, false);
                        spinner.setId(Integer.parseInt(curLead.getFormfield_id()));
                        // Touching a spinner hides the soft keyboard; returning false leaves the
                        // touch unconsumed so the spinner still opens.
                        spinner.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                hideKeyboard(v);
                                return false;
                            }
                        });
                        spinner.setFocusableInTouchMode(true);
                        // Makes focus act like a tap, so moving to this field opens its list. The
                        // window token check skips this while the view is not yet attached to a
                        // window.
                        spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(hasFocus){
                                    if(spinner.getWindowToken() !=null )
                                        spinner.performClick();
                                }
                            }
                        });
                        // Choosing an option refreshes every field that depends on this field:
                        // each child receives the options filed under the chosen option id.
                        // Position 0, the placeholder, changes nothing.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                if(position ==0){
                                    return;
                                }
                                LeadFieldOption selectedOption;

                                // A dependent spinner reads its own current list, because the
                                // cascade may have replaced it since the dialog was built; a
                                // top-level spinner can use the list captured at build time.
                                if( Integer.parseInt(curLead.getParent_formfield_id()) != 0) {
                                    selectedOption = spinner.getAvailable_options().get(position - 1);
                                }
                                else{
                                    selectedOption = myOption.get(position - 1);
                                }

                                // Looks up the fields whose parent is this field, using the chosen
                                // option's form field id and convention id.
                                List<LeadField> depend_leadFields = DatabaseManager.getInstance().getLeadFieldsUnderParent(selectedOption.getFormfield_id(), selectedOption.getLead_capture_convention_id());

                                for (LeadField depend_leadField : depend_leadFields) {

                                    List<LeadFieldOption> depend_leadFieldOptions = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selectedOption.getOption_id(), depend_leadField.getParent_formfield_id(), depend_leadField.getLead_capture_convention_id());

                                    ArrayList<String> dependent_names = new ArrayList<String>();
                                    ArrayList<LeadFieldOption> entireOption = new ArrayList<LeadFieldOption>();

                                    // A multi-select child gets its new options with nothing
                                    // ticked. It is found in the dialog by the numeric form field
                                    // id assigned when its row was built.
                                    if(depend_leadField.getControltype().toLowerCase().equals("multi_select")){
                                        for(LeadFieldOption dependent_option: depend_leadFieldOptions){
                                            dependent_names.add(dependent_option.getName());
                                            entireOption.add(dependent_option);
                                        }
                                        MultiSpinner dependent_spinner = (MultiSpinner) mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
                                        dependent_spinner.setAvailable_options(entireOption);
                                        boolean[] selected = new boolean[dependent_names.size()];
                                        Arrays.fill(selected,false);
                                        dependent_spinner.setItems(dependent_names,"Nothing selected", selected);
                                    }else if(depend_leadField.getControltype().toLowerCase().equals("combo_box") || depend_leadField.getControltype().toLowerCase().equals("select")){
                                        // A single-choice child gets a new adapter with the blank
                                        // placeholder at position 0 and the new option list, so
                                        // its previous choice is discarded.
                                        dependent_names.add(0, " ");
                                        for(LeadFieldOption dependent_option: depend_leadFieldOptions){
                                            dependent_names.add(dependent_option.getName());
                                        }
                                        CustomSpinner dependent_spinner = (CustomSpinner) mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
                                        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dependent_names);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        dependent_spinner.setAdapter(adapter);
                                        dependent_spinner.setAvailable_options(depend_leadFieldOptions);
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });

                        eachField.addView(spinner);
                        break;
                    case "multi_select":
                        final MultiSpinner multiSpinner = new MultiSpinner(getActivity());
                        multiSpinner.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                        // Options for a multi-select start as null rather than an empty list, and
                        // are filled by the same parent lookup used for the select case above.
                        options = null;
                        if( Integer.parseInt(curLead.getParent_formfield_id()) != 0){
                            for(LeadResponse parent_response: leadResponses){
                                if(parent_response.getLeadField().getFormfield_id().equals(curLead.getParent_formfield_id())){
                                    if(parent_response.getLeadField().getControltype().toLowerCase().equals("combo_box") || parent_response.getLeadField().getControltype().toLowerCase().equals("select")){
                                        String response = parent_response.getResponse();
                                        options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(response, curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                        break;
                                    }else if(parent_response.getLeadField().getControltype().toLowerCase().equals("multi_select")){
                                        String[] selected_options = parent_response.getResponse().split(",");
                                        List<LeadFieldOption> everything = new ArrayList<LeadFieldOption>();
                                        for(int i=0; i < selected_options.length; ++i){
                                            selected_options[i] = selected_options[i].trim();
                                            if(selected_options ==null || selected_options[i].equals("") || selected_options[i].length() <=0)
                                                continue;
                                            if(i == 0){
                                                everything = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                            }else{
                                                everything.addAll(DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id()));
                                            }
                                        }
                                        options = everything;
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        else
                            options = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                        final List<LeadFieldOption> fieldOption = options;
                        final ArrayList<String> names1 = new ArrayList<String>();
                        // One flag per option, in option order; the MultiSpinner receives names
                        // and flags as parallel lists.
                        final boolean[] selected = new boolean[fieldOption.size()];
                        Arrays.fill(selected, false);
                        int count1 =0;
                        // The stored answer is split on commas and each option id is compared
                        // exactly, without trimming. For a response "3,7" over options with ids 3,
                        // 5 and 7 the flags become [true, false, true], which matches the
                        // comma-only format saveItems writes.
                        List<String> selectedIds = Arrays.asList(leadResponse.getResponse().split(","));
                        for(LeadFieldOption option: fieldOption){
                            names1.add(option.getName());
                            if(selectedIds.contains(option.getOption_id())){
                                selected[count1] = true;
                            }
                            count1++;
                        }
                        multiSpinner.setItems(names1,"Nothing selected", selected);
                        multiSpinner.setId(Integer.parseInt(curLead.getFormfield_id()));
                        multiSpinner.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                hideKeyboard(v);
                                return false;
                            }
                        });
                        multiSpinner.setFocusableInTouchMode(true);
                        multiSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(hasFocus){
                                    if(multiSpinner.getWindowToken() !=null )
                                        multiSpinner.performClick();
                                }
                            }
                        });
                        // Besides its options, the multi-select spinner receives its field
                        // definition and the dialog's root view.
                        multiSpinner.setAvailable_options(fieldOption);
                        multiSpinner.setLeadField(curLead);
                        multiSpinner.setView(mainView);
                        eachField.addView(multiSpinner);
                        break;
                    // A combo box is built like a select: the same parent-dependent option lookup,
                    // a blank placeholder at position 0, and the same cascade to dependent fields
                    // on selection.
                    case "combo_box":
                        final CustomSpinner combo_box = new CustomSpinner(getActivity());
                        combo_box.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                        options = new ArrayList<LeadFieldOption>();
                        if( Integer.parseInt(curLead.getParent_formfield_id()) != 0){
                            for(LeadResponse parent_response: leadResponses){
                                if(parent_response.getLeadField().getFormfield_id().equals(curLead.getParent_formfield_id())){
                                    if(parent_response.getLeadField().getControltype().toLowerCase().equals("combo_box") || parent_response.getLeadField().getControltype().toLowerCase().equals("select")){
                                        String response = parent_response.getResponse();
                                        options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(response, curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                        break;
                                    }else if(parent_response.getLeadField().getControltype().toLowerCase().equals("multi_select")){
                                        String[] selected_options = parent_response.getResponse().split(",");
                                        List<LeadFieldOption> everything = new ArrayList<LeadFieldOption>();
                                        for(int i=0; i < selected_options.length; ++i){
                                            selected_options[i] = selected_options[i].trim();
                                            if(selected_options ==null || selected_options[i].equals("") || selected_options[i].length() <=0)
                                                continue;
                                            if(i == 0){
                                                everything = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id());
                                            }else{
                                                everything.addAll(DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selected_options[i], curLead.getParent_formfield_id(), curLead.getLead_capture_convention_id()));
                                            }
                                        }
                                        options = everything;
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        else
                            options = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                        // Final copy of the option list so the selection listener can map a
                        // position back to an option for a top-level combo box.
                        final List<LeadFieldOption> leadFieldOptions = options;
                        names = new ArrayList<String>();
                        names.add(" ");
                        combo_box.setAvailable_options(options);

                        count =1;
                        SELECTED_INDEX =0;
                        for(LeadFieldOption option: leadFieldOptions){
                            names.add(option.getName());
                            if(option.getOption_id().equals(leadResponse.getResponse())){
                                SELECTED_INDEX = count;
                            }
                            count ++;
                        }
                        adapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        combo_box.setAdapter(adapter);
                        combo_box.setId(Integer.parseInt(curLead.getFormfield_id()));
                        combo_box.setSelection(SELECTED_INDEX, false);
                        combo_box.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                hideKeyboard(v);
                                return false;
                            }
                        });
                        combo_box.setFocusableInTouchMode(true);
                        combo_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(hasFocus){
                                    if(combo_box.getWindowToken() !=null )
                                        combo_box.performClick();
                                }
                            }
                        });
                        combo_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                if(position ==0){
                                    return;
                                }
                                LeadFieldOption selectedOption;

                                // As for the select control, a dependent combo box reads its
                                // current list from the spinner, and a top-level one reads the
                                // list captured above.
                                if( Integer.parseInt(curLead.getParent_formfield_id()) != 0) {
                                    selectedOption = combo_box.getAvailable_options().get(position - 1);
                                }
                                else{
                                    selectedOption = leadFieldOptions.get(position - 1);
                                }

                                List<LeadField> depend_leadFields = DatabaseManager.getInstance().getLeadFieldsUnderParent(selectedOption.getFormfield_id(), selectedOption.getLead_capture_convention_id());

                                for (LeadField depend_leadField : depend_leadFields) {

                                    List<LeadFieldOption> depend_leadFieldOptions = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selectedOption.getOption_id(), depend_leadField.getParent_formfield_id(), depend_leadField.getLead_capture_convention_id());

                                    ArrayList<String> dependent_names = new ArrayList<String>();
                                    ArrayList<LeadFieldOption> entireOption = new ArrayList<LeadFieldOption>();

                                    if(depend_leadField.getControltype().toLowerCase().equals("multi_select")){
                                        for(LeadFieldOption dependent_option: depend_leadFieldOptions){
                                            dependent_names.add(dependent_option.getName());
                                            entireOption.add(dependent_option);
                                        }
                                        MultiSpinner dependent_spinner = (MultiSpinner) mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
                                        dependent_spinner.setAvailable_options(entireOption);
                                        boolean[] selected = new boolean[dependent_names.size()];
                                        Arrays.fill(selected,false);
                                        dependent_spinner.setItems(dependent_names,"Nothing selected", selected);
                                    }else if(depend_leadField.getControltype().toLowerCase().equals("combo_box") || depend_leadField.getControltype().toLowerCase().equals("select")){
                                        dependent_names.add(0, " ");
                                        for(LeadFieldOption dependent_option: depend_leadFieldOptions){
                                            dependent_names.add(dependent_option.getName());
                                        }
                                        CustomSpinner dependent_spinner = (CustomSpinner) mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
                                        ArrayAdapter<String> adapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dependent_names);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        dependent_spinner.setAdapter(adapter);
                                        dependent_spinner.setAvailable_options(depend_leadFieldOptions);
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }

                        });



                        eachField.addView(combo_box);
                        break;
                    default:
                        Log.i(TAG,"lead capture: ERROR");
                }
                linearLayout.addView(eachField);
            }

            // A final row holds the follow-up button; with a weight sum of 2 and a button weight
            // of 2 it fills the whole row.
            LinearLayout eachField = new LinearLayout(getActivity());
            eachField.setOrientation(LinearLayout.HORIZONTAL);
            eachField.setWeightSum(2.0f) ;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            eachField.setLayoutParams(lp);

            Button button = new Button(getActivity());
                button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.BLACK);
                button.setText("Send additional FollowUp");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends a follow-up to the address stored as the lead's URL, which
                        // saveItems fills from any text field whose name contains "email". The
                        // media come from the follow-up record of the selected account.
                        FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
                        AnalyticsHelper.TrackFollowUp(followUp, getActivity());

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The email format preference is stored as a string: "1" or an unset value
                        // sends HTML, "2" sends plain text, and any other number falls back to
                        // HTML; a non-numeric value throws NumberFormatException from parseInt.
                        switch(Integer.parseInt(sharedPrefs.getString(getResources().getString(R.string.pref_email_format), "1"))) {
                            case 1:
                                Utility.SendEmail(getActivity(), lead.getUrl(),Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(selected_convention, followUp.getMedias()), true);
                                break;
                            case 2:
                                Utility.SendEmail(getActivity(), lead.getUrl(),Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInPlainText(selected_convention, followUp.getMedias()), false);
                                break;
                            default:
                                Utility.SendEmail(getActivity(), lead.getUrl(),Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(selected_convention, followUp.getMedias()), true);
                                break;
                        }
                    }
                });
            eachField.addView(button);

            linearLayout.addView(eachField);
            // With cancelling turned off, Back and taps outside do not close the dialog; only
            // Cancel or a passing Save closes it, and both restore the free orientation.
            builder.setCancelable(false);

            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });

            // The Save button gets no listener here. A click handler is set on the button itself
            // once the dialog shows, because AlertDialog's own button handling would dismiss the
            // dialog even when a required field is empty.
            builder.setPositiveButton("Save", null );
            final AlertDialog mAlertDialog = builder.create();
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only fields marked required are checked. A text field fails when it
                            // is blank after trimming. A spinner fails while its blank placeholder
                            // at position 0 is chosen, a multi-select while nothing is ticked.
                            // Control types not listed below are not checked.
                            boolean isNull = false;
                            for(final String id: required_idList.keySet()){
                                switch (required_idList.get(id)){
                                    case "textfield":
                                        EditText textField = (EditText) mainView.findViewById(Integer.parseInt(id));
                                        if(textField.getText().toString().trim().equals("")){
                                            isNull = true;
                                        }
                                        break;
                                    case "textarea":
                                        EditText textArea = (EditText) mainView.findViewById(Integer.parseInt(id));
                                        if(textArea.getText().toString().trim().equals("")){
                                            isNull = true;
                                        }
                                        break;
                                    case "select":
                                        Spinner spinner = (Spinner) mainView.findViewById(Integer.parseInt(id));
                                        if(spinner.getSelectedItem() == null ){
                                            isNull = true;
                                        }
                                        break;
                                    case "multi_select":
                                        MultiSpinner multiSpinner = (MultiSpinner) mainView.findViewById(Integer.parseInt(id));
                                        if(multiSpinner.getSelected() == null ){
                                            isNull = true;
                                        }
                                        break;
                                    case "combo_box":
                                        Spinner spinner1 = (Spinner) mainView.findViewById(Integer.parseInt(id));
                                        if(spinner1.getSelectedItem() == null ){
                                            isNull = true;
                                        }
                                        break;
                                }
                            }
                            // After this lead is saved, every lead still marked unsent is posted
                            // in one request, not only the edited one. The same list is handed to
                            // OnPostLeadComplete so that it can match ids when the reply arrives,
                            // and the dialog closes without waiting for it.
                            if(isNull == false) {
                                saveItems(selected_convention, mainView, lead_id);
                                List<Lead> leadNotsent = DatabaseManager.getInstance().getLeadNotSent();
                                if(leadNotsent.size() >0){
                                    ServiceHelper.PostLead(getActivity(), DatabaseManager.getInstance().getSession().getPlainAccessToken(), leadNotsent,
                                            new OnPostLeadComplete(leadNotsent));
                                }

                                mAlertDialog.dismiss();
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                            else
                                Toast.makeText(getActivity(), "Required field empty", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

            mAlertDialog.show();

        }

        // Purges the sent leads of the selected convention and reloads the list from the database,
        // so purged leads disappear from the open screen. A selected convention must exist here,
        // since its id is read without a check.
        @Override
        public void onHeaderRightClicked(View rightBtn) {

            int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
            String acc_id = Integer.toString(account_id);
            Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);

            purgeLeads(selected_convention);
            subcategoriesModel.setCategoryItems(mapCategoryListItems(DatabaseManager.getInstance().getLeads(selected_convention.getConvention_id())));
        }

        @Override
        public void onHeaderPlusClicked(ImageView ivHeaderPlus) {

        }

        @Override
        public void breadCrumbPressed(int id) {

        }
    };
    /**
     * Used by the group tiles screen. Only choosing a content group does anything: the group goes
     * to the host, and the back stack is popped to return to settings.
     */
    public final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {
        @Override
        public void onContentSelected(ContentGroup contentGroup) {
            viewListener.onGroupSelected(contentGroup);
            getFragmentManager().popBackStack();
        }

        @Override
        public void onContentSelected(Category category) {

        }

        @Override
        public void onContentSelected(Media media) {

        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems menuItem, Media media) {

        }

        @Override
        public void onHeaderPlusClicked() {

        }

        @Override
        public void onFollowUpSelected(Media selectedMedia) {

        }
        @Override
        public void onHeaderButtonLeftClicked() {

        }

        @Override
        public void onHeaderButtonRightClicked(View v) {

        }

        @Override
        public void breadCrumbPressed(int id) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        // Without a model nothing is inflated, so this returns null, isViewCreated stays false and
        // bind() later skips all its work.
        if (model != null) {
            view = inflater.inflate(R.layout.settings, container, false);
            isViewCreated = true;
            header = (RelativeLayout) view.findViewById(R.id.header);
            btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
            btnShowPreferences = (Button) view.findViewById(R.id.btnShowPreferences);
            btnChangeGroup = (Button) view.findViewById(R.id.btnChangeGroup);
            btnSalesforceLogin = (Button) view.findViewById(R.id.btnSalesforceLogin);
            btnMoveStorage = (Button) view.findViewById(R.id.btnMoveStorage);
            btnLangSelection = (Button)view.findViewById(R.id.btnLanguageSelection);
            tvCurrentGroupName = (TextView) view.findViewById(R.id.tvCurrentGroupName);
            tvUpdateCount = (TextView) view.findViewById(R.id.tvUpdateCount);
            tvHeaderText = (TextView) view.findViewById(R.id.tvHeaderText);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBarUpdatesInProgress = (ProgressBar) view.findViewById(R.id.progressBarUpdatesInProgress);
            swAutoUpdate = (Switch) view.findViewById(R.id.tbAutoUpdates);
			progressBarUpdatesInProgress.setVisibility(View.GONE);
			tvLastUpdated = (TextView) view.findViewById(R.id.tvLastUpdated);
			tvSalesforceStatus = (TextView) view.findViewById(R.id.tvSalesforceStatus);
			tvLastUpdatedLabel = (TextView) view.findViewById(R.id.tvLastUpdatedLabel);
			ivBack = (ImageView) view.findViewById(R.id.ivBack);
			rlSalesforce = (RelativeLayout) view.findViewById(R.id.rlSalesforce);
			if (model != null) {

                // A long press on the last-updated label offers the app's local database file
                // through an email share intent; if no app can handle it, a localized warning
                // toast is shown.
                tvLastUpdatedLabel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Local Database");
                        // The attachment URI is built from the database file path as plain text.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(String.format("%s", getActivity().getDatabasePath("AppDataRoomDB.sqlite"))));

                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send email via :"));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), Localizer.Localize(Localizer.Keys.EMAIL_APPLICATION_WARNING_ERROR), Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                });

                progressBar.setVisibility(View.GONE);
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
				tvHeaderText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
				btnChangeGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewListener != null) {
							viewListener.onChangeGroup();
						}
					}
				});

                // This is the only button here guarded against a missing view; the others are used
                // without a check.
                if(btnMoveStorage != null) {
                    btnMoveStorage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewListener != null) {
                                viewListener.onChangeStorage();
                            }
                        }
                    });
                }
				// With auto-update on, the button runs the update at once; with it off, it only
				// checks for updates. setUpdateButtonText keeps the label in step with this
				// choice.
				btnUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewListener != null) {
							if(swAutoUpdate.isChecked()) {
								viewListener.onUpdateNow();
							} else {

								viewListener.onCheckForUpdates();
							}
						}
					}
				});
				btnShowPreferences.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewListener != null) {
							viewListener.onShowPreferences();
						}
					}
				});

				// Each change is reported to the host first and the button is relabelled
				// afterwards. The listener also fires when bind() sets the switch from the model
				// and its state changes.
				swAutoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(viewListener != null) {
							viewListener.onChangeAutoUpdate(isChecked);
						}
						setUpdateButtonText();
					}
				});

				btnSalesforceLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the model's integration flag is on, the button asks the host to log
						// out. Otherwise it asks for a bcc address, saves it under the
						// preferencesBccAddress preference and sets the model flag to false.
						if(model.isSalesforceIntegration()) {
							viewListener.onSalesForceLogout();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("BCC Address");

							final EditText input = new EditText(getActivity());
							input.setInputType(InputType.TYPE_CLASS_TEXT);
							builder.setView(input);

							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String m_Text = input.getText().toString();

									PreferencesHelper.SaveStringPreference("preferencesBccAddress", m_Text);
									model.setSalesforceIntegration(false);
								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

							builder.show();
						}
					}
				});

                btnLangSelection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLangPicker();
                    }
                });
                // The lead-capture controls are wired only when this resource flag is on. The
                // switch starts on exactly when a convention is already selected for the current
                // account, and that convention's name is shown below it.
                if(getResources().getBoolean(R.bool.enableLeadCapture)) {
                    btnViewLead = (Button) view.findViewById(R.id.btnViewLead);
                    final Button btnMapBadge = (Button) view.findViewById(R.id.btnMapBadge);
                    swEnableLeadCapture = (Switch) view.findViewById(R.id.enableLeadCapture);
                    final TextView textView =(TextView)view.findViewById(R.id.leadCaptured_selected);
                    Convention c = DatabaseManager.getInstance().getSelectedConvention(Integer.toString(DatabaseManager.getInstance().getSession().getSelectedAccount().getId()));
                    if( c != null) {
                        swEnableLeadCapture.setChecked(true);

                        textView.setText(c.getConvention_name());
                        textView.setVisibility(View.VISIBLE);
                    }
                    else{
                        swEnableLeadCapture.setChecked(false);
                        textView.setVisibility(View.GONE);
                    }

                    // Turning the switch on opens a list of all conventions; choosing one asks for
                    // its password. Turning it off clears the stored selection. Cancel and a wrong
                    // password call setChecked(false), which runs this same listener again with
                    // false, so the off branch also clears any selection.
                    swEnableLeadCapture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {

                                int orientation = getResources().getConfiguration().orientation;
                                Configuration config = getResources().getConfiguration();

                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }else{
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                if(model!=null)
                                    builder.setTitle((String) model.getTranslated().get("leadLabel"));
                                else
                                    builder.setTitle(Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));

                                // The list rows are convention names in the order getConventions
                                // returns them, so a row index also indexes conventions.
                                final ListView conventionListView = new ListView(getActivity());
                                final List<Convention> conventions = DatabaseManager.getInstance().getConventions();
                                List<String> names = new ArrayList<String>() ;
                                for(Convention convention: conventions){
                                    names.add(convention.getConvention_name());
                                }

                                ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1, names);

                                conventionListView.setAdapter(adapter);
                                builder.setView(conventionListView);
                                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        swEnableLeadCapture.setChecked(false);
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    }
                                });
                                builder.setCancelable(false);
                                // show() returns the dialog so that the list's click handler can
                                // dismiss it once the password prompt is opened.
                                final Dialog dialog = builder.show();
                                conventionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        final View promptsView = View.inflate(getActivity(),R.layout.search_prompt, null);
                                        final int thisIndex = i;

                                        builder.setView(promptsView);

                                        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                swEnableLeadCapture.setChecked(false);
                                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            }
                                        });

                                        final EditText passwordField = (EditText) promptsView.findViewById(R.id.leadPassword);
                                        passwordField.setHint(Localizer.Localize(Localizer.Keys.PasswordPlaceholder) + " for " + "convention");
                                        passwordField.setHintTextColor(Color.BLACK);
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The typed password is hashed with SHA_convert and
                                                // compared case-sensitively with the stored value,
                                                // so a match needs the stored password to be the
                                                // same lowercase 64-character hex digest. On a match
                                                // the host receives the convention; otherwise a
                                                // toast appears and the switch turns off.
                                                if(SHA_convert(passwordField.getText().toString()).equals(conventions.get(thisIndex).getConvention_password().toString())){
                                                    viewListener.onConventionSelected(conventions.get(thisIndex));
                                                }
                                                else{
                                                    Toast.makeText(getActivity(),"Password incorrect",Toast.LENGTH_LONG).show();
                                                    swEnableLeadCapture.setChecked(false);
                                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                                }
                                            }
                                        });

                                        builder.show();
                                        dialog.dismiss();
                                    }
                                });

                            }
                            else {
                                // Deselects the stored convention, if any, saves it and clears the
                                // model's convention name; with no selection only the model name
                                // is cleared.
                                Convention c = DatabaseManager.getInstance().getSelectedConvention(DatabaseManager.getInstance().getSession().getSelectedAccount().getId().toString());
                                if(c != null) {
                                    c.setIs_selected(false);
                                    DatabaseManager.getInstance().updateConvention(c);
                                }
                                model.setSelected_convention("");
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }

                        }
                    });

                    // Replaces the fragment container with the lead list for the selected
                    // convention and adds the change to the back stack, so Back returns to
                    // settings. getCategoryFragment needs a selected convention.
                    btnViewLead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
                            String acc_id = Integer.toString(account_id);
                            Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragmentContainer, getCategoryFragment(selected_convention));
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }
                    });

                    // With badge mapping enabled for the convention, the camera activity opens
                    // with request code 1, handled in onActivityResult. Without it, the mapping
                    // form opens at once with no scan segments to choose from.
                    btnMapBadge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
                            String acc_id = Integer.toString(account_id);

                            final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);

                            // Nothing opens without a selected convention; only the toast appears.
                            if(selected_convention == null)
                                Toast.makeText(getActivity(), "Please check lead capture setting in setting page", Toast.LENGTH_LONG).show();

                            else{
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    String timestamp = format.format(Calendar.getInstance().getTime());
                                    Date date = format.parse(timestamp);

                                    int orientation = getResources().getConfiguration().orientation;
                                    Configuration config = getResources().getConfiguration();

                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }else{
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }

                                    // The surrounding catch takes any exception from this block,
                                    // including from starting the camera activity, and only prints
                                    // its stack trace.
                                    if(selected_convention.getBadge_mapping_enabled()){
                                        Intent intent = new Intent(getActivity(), LeadCameraActivity.class);
                                        startActivityForResult(intent, 1);
                                    }
                                    else{
                                        String[] emptyArr = new String[0];
                                        fillOutForms(emptyArr, "");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
			}
        }
        return view;
    }
    /**
     * Flattens a JSON object into spinner entries: a blank placeholder first, then the values
     * ordered by key through a TreeMap. Keys sort as text, so "10" comes before "2". A value that
     * is blank after trimming is shown as its key in square brackets: {"b":"Ann","a":" "} becomes
     * [" ", "[a]", "Ann"]. Input that is not a JSON object throws JSONException.
     */
    public String[] jsonToArray(String json) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] stockArr;
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }
        // Copying into a TreeMap puts the entries in a stable key order, so the same body always
        // yields the same positions.
        Map<String, String> list = new TreeMap<String, String>(map);
        ArrayList<String> strArr= new ArrayList<String>();
        strArr.add(0, " ");
        for( Map.Entry<String, String> entry: list.entrySet()){
            String text = entry.getValue().toString().trim();
            // getString turns non-string values into their text form, so numbers and booleans
            // appear as written.
            if(text.equals("") || text.length() ==0)
                text = "[" + entry.getKey() +"]";
            strArr.add(text);
        }
        stockArr = new String[strArr.size()];
        stockArr = strArr.toArray(stockArr);
        return stockArr;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "LTY: onactivityresult");
        // Request code 1 comes from the map badge button. The scan text is read from the result
        // extra; a scanner closed without a scan opens nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            final Session session = DatabaseManager.getInstance().getSession();
            int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
            String acc_id = Integer.toString(account_id);
            final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);
            String[] arr = new String[0];
            String info = "";
            if (data != null) {
                if (data.hasExtra("result")) {
                    info = data.getStringExtra("result");
                }
            }

            // For a convention flagged as API, the scanned text is sent to the service. An
            // unsuccessful response or a body of "error" shows a toast and opens an empty mapping
            // form; otherwise the body is parsed as JSON into the form's choices.
            if(selected_convention.getIs_api()){
                final String url = info;

                ServiceHelper.PostLeadURL(getActivity(), session.getPlainAccessToken(), selected_convention.getConvention_id(), info, new IPostLeadBadgeDelegate() {
                    @Override
                    public void PostLeadComplete(PostLeadResponse response, String body) {
                        String[] tmp = new String[0];
                        if(response.Success){
                            final String b = body;
                            if(b.equals("error")){
                                Toast.makeText(getActivity(), "Not valid URL", Toast.LENGTH_LONG).show();
                                fillOutForms(tmp, "");
                            }
                            else {

                                try {

                                    // The progress dialog is shown on the main thread before
                                    // parsing; the JSON is parsed in the background, and on any
                                    // parse error the result stays an empty array. The form is
                                    // then built back on the main thread.
                                    new AsyncTask<Void, Void, String[]>(){
                                        ProgressDialog progressDialog;
                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog = ProgressDialog.show(getActivity(),
                                                    Localizer.Localize(Localizer.Keys.LOADING_LABEL),
                                                    Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT), true);
                                        }
                                        @Override
                                        protected String[] doInBackground(Void... params) {
                                            String[] tmp = new String[0];
                                            try {
                                                tmp = jsonToArray(b);
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            return tmp;
                                        }

                                        @Override
                                        protected void onPostExecute(String[] mate) {
                                            fillOutForms(mate, url);
                                            progressDialog.dismiss();
                                        }
                                    }.execute();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), "Not valid URL", Toast.LENGTH_LONG).show();
                            fillOutForms(tmp, "");
                        }

                    }
                });

            }
            else {

                // Without API lookup the scan text is split locally. An empty or absent result
                // opens the form with no entries.
                if (info != null && !info.equals("")) {
                    ArrayList<String> ar = new ArrayList<String>();
                    ar.add(0, " ");
                    // String.split treats the delimiter as a regular expression. With ";" the text
                    // "Ann;Lee;Acme" gives [" ", "Ann", "Lee", "Acme"] after the placeholder is
                    // added and each part is trimmed.
                    String[] arr1 = info.split(selected_convention.getConvention_scanstring_delimiter());
                    for (int i = 0; i < arr1.length; ++i) {
                        ar.add(arr1[i].trim());
                    }
                    arr = new String[ar.size()];
                    arr = ar.toArray(arr);
                }
                fillOutForms(arr,"");
            }

        }
    }

    /**
     * Builds the badge mapping dialog: one spinner per lead field of the convention, in stored
     * order, each listing the same scan segments. The user picks which segment feeds each field,
     * and Save stores those choices through the two-argument saveItems.
     */
    protected void fillOutForms( final String[] arr,final String url) {
        final View mainView = View.inflate(getActivity(), R.layout.lead_view, null);
        int orientation   = getResources().getConfiguration().orientation;
        Configuration config = getResources().getConfiguration();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(model!=null)
            builder.setTitle((String) model.getTranslated().get("leadLabel"));
        else
            builder.setTitle(Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));
        builder.setView(mainView);

        LinearLayout linearLayout = (LinearLayout) mainView.findViewById(R.id.leadView);
        int account_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
        String acc_id = Integer.toString(account_id);
        final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);

        Boolean enable = selected_convention != null && selected_convention.getBadge_mapping_enabled() && arr != null && arr.length != 0;

        enable = enable && selected_convention.getIs_api();

        if(selected_convention == null)
            Toast.makeText(getActivity(), "Please check lead capture setting in setting page", Toast.LENGTH_LONG).show();

        else {
            final HashMap<String, String> required_idList = new HashMap<String, String>();
            int count = 0;
            // Fields come in the order given by getLeadFieldsInOrder, and each spinner's id is its
            // numeric form field id so that saveItems can find it again.
            final List<LeadField> formField = DatabaseManager.getInstance().getLeadFieldsInOrder(selected_convention.getConvention_id());
            for(LeadField leadField: formField){
                LinearLayout eachField = new LinearLayout(getActivity());
                eachField.setOrientation(LinearLayout.HORIZONTAL);
                eachField.setWeightSum(3.0f) ;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                eachField.setLayoutParams(lp);

                TextView label = new TextView(getActivity());
                label.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                label.setGravity(Gravity.CENTER);
                if(leadField.isRequired()){
                    label.setText(leadField.getName() + "*");
                    required_idList.put(leadField.getFormfield_id(), leadField.getControltype());
                }else
                    label.setText(leadField.getName());
                label.setTextColor(Color.BLACK);
                eachField.addView(label);

                // Every spinner shares the same entries, with the blank placeholder at position 0
                // whenever arr came from jsonToArray or the local split. An empty arr gives
                // spinners with no items.
                Spinner spinner = new Spinner(getActivity());
                spinner.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
                ArrayAdapter<String> adapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arr);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setId(Integer.parseInt(leadField.getFormfield_id()));

                eachField.addView(spinner);
                linearLayout.addView(eachField);
                count++;
            }
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
            builder.setCancelable(false);
            // As in the lead editor, Save gets its handler after the dialog shows; here it saves
            // without any check and always closes the dialog.
            builder.setPositiveButton("Save", null);
            final AlertDialog mAlertDialog = builder.create();
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mapping is saved locally first. It is posted with the
                            // convention's delimiter only while the device is online; offline, the
                            // local copy is all that is stored.
                            saveItems(selected_convention, mainView);
                            if(Utility.isConnected(getActivity())){
                                ServiceHelper.PostMapping(getActivity(), DatabaseManager.getInstance().getSession().getPlainAccessToken(), DatabaseManager.getInstance().getLeadFieldsFromConvention(selected_convention.getConvention_id()),selected_convention.getConvention_scanstring_delimiter(), new OnPostMappingComplete());
                            }
                            mAlertDialog.dismiss();
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                }
            });

            mAlertDialog.show();
        }

    }

    /**
     * Returns the SHA-256 digest of the string's bytes in the platform default charset as 64
     * lowercase hex characters. If the algorithm is unavailable, the trace is printed and an empty
     * string is returned.
     */
    public static final String SHA_convert(String stringToEncrypted)
    {
        String result = "";

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(stringToEncrypted.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so byte -1 gives "ff"; the
                // loop below pads one-digit results, so 10 gives "a" and then "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * bind() runs here, after onCreateView, so the widget fields are set whenever a model was
     * present at creation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bind();
    }

    public SettingsModel getModel() {
        return model;
    }

    /**
     * Must be called before the view is created, or onCreateView returns no view. Each call adds
     * all nine listeners to the given model under their event names.
     */
    public void setModel(SettingsModel model) {
        this.model = model;

        model.addListener("settingsAccountsChanged", accountsChanged);
        model.addListener("settingsSyncInProgressChanged", syncInProgressChanged);
        model.addListener("settingsProgressChanged", progressChanged);
		model.addListener("settingsContentGroupNameChanged", contentGroupNameChanged);
		model.addListener("settingsNumberOfUpdatesChanged", numberOfUpdatesChanged);
		model.addListener("settingsCheckForUpdatesInProgressChanged", checkForUpdatesInProgressChanged);
		model.addListener("settingsSalesforceIntegrationChanged", salesForceIntegrationChanged);
        model.addListener("settingsStorageChanged", storageChanged);
        model.addListener("conventionNameChanged", conventionChanged);
    }

    /**
     * Fills the screen from the model: theme first, then the group name, update count, auto-update
     * switch and the visibility of the integration row. The translated map supplies every label; a
     * key missing from it gives a null text.
     */
    private void bind() {
        if (model != null && isViewCreated) {
            applyTheme();
            tvCurrentGroupName = (TextView) getView().findViewById(R.id.tvCurrentGroupName);
            tvCurrentGroupName.setText(Utility.trimTextInSquareBrackets(model.getContentGroupName()));

			tvUpdateCount.setText(Integer.toString(model.getNumberOfUpdates()));
			// If the model's value differs from the switch, this fires the switch listener, which
			// reports the value to the host and relabels the button.
			swAutoUpdate.setChecked(model.getAutoUpdateEnabled());

			tvLastUpdated.setText("");
			setUpdateButtonText();

			bindSalesforce();
            if(model.isShowSalesforceIntegration()) {
                rlSalesforce.setVisibility(View.VISIBLE);
                btnSalesforceLogin.setVisibility(View.VISIBLE);
            }
			else {
                rlSalesforce.setVisibility(View.GONE);
                btnSalesforceLogin.setVisibility(View.GONE);
            }

			HashMap<String, String> languageMap = model.getTranslated();


            // Builds with the old-layout resource flag set skip the storage status, the language
            // selection and the integration labels.
            if(!getResources().getBoolean(R.bool.forOldBuildInSetting)) {
                tvStorageStatus = (TextView) getView().findViewById(R.id.tvStorageStatus);
                // Storage type 0 shows the SD label, 1 the local label, and any other value the
                // unavailable label.
                int storageType = StorageHelper.getStorageType();

                if (storageType == 0) {
                    tvStorageStatus.setText(languageMap.get("sdLabel"));
                } else if (storageType == 1) {
                    tvStorageStatus.setText(languageMap.get("localLabel"));
                } else {
                    tvStorageStatus.setText(languageMap.get("unavailable"));
                }

                TextView tvSalesforceLabel = (TextView) getView().findViewById(R.id.tvSalesforceLabel);
                tvSalesforceLabel.setText(languageMap.get("salesLabel"));

                TextView langSelectionLabel = (TextView) getView().findViewById(R.id.langSelectionLabel);
                langSelectionLabel.setText(languageMap.get("langSelection"));

                TextView langSelectionDesc = (TextView) getView().findViewById(R.id.langSelectionDesc);
                langSelectionDesc.setText(languageMap.get("langInfo"));

                TextView tvStorageTitleLabel = (TextView) getView().findViewById(R.id.tvStorageTitleLabel);
                tvStorageTitleLabel.setText(languageMap.get("storageLabel"));

                btnShowPreferences.setText(languageMap.get("moreLabel"));
                btnSalesforceLogin.setText(languageMap.get("salesForce"));

                btnLangSelection.setText(languageMap.get("selectLang"));
                btnMoveStorage.setText(languageMap.get("changeStorage"));

            }

			tvHeaderText.setText(languageMap.get("settingTitle"));

			tvLastUpdatedLabel.setText(languageMap.get("lastUpdated"));

			TextView tvUpdatesAvailableLabel = (TextView) getView().findViewById(R.id.tvUpdatesAvailableLabel);
			tvUpdatesAvailableLabel.setText(languageMap.get("Alert"));

			TextView tvUpdateLabel = (TextView) getView().findViewById(R.id.tvUpdatesLabel);
			tvUpdateLabel.setText(languageMap.get("updates"));

			TextView tvCurrentGroupLabel = (TextView) getView().findViewById(R.id.tvCurrentGroupLabel);
			tvCurrentGroupLabel.setText(languageMap.get("currentGroup"));

			btnChangeGroup.setText(languageMap.get("changeGroup"));


            if(getResources().getBoolean(R.bool.enableLeadCapture)) {
                TextView leadCaptureLabel = (TextView) getView().findViewById(R.id.leadCaptureLabel);
                leadCaptureLabel.setText(languageMap.get("leadLabel"));

                TextView leadCaptureEnableLabel = (TextView) getView().findViewById(R.id.leadCaptureEnableLabel);
                leadCaptureEnableLabel.setText(languageMap.get("leadToggle"));

                // This local variable hides the btnViewLead field and looks the button up through
                // the activity; the layout rules match conventionChanged.
                Button btnViewLead = (Button)getActivity().findViewById(R.id.btnViewLead);
                btnViewLead.setText(languageMap.get("viewLead"));

                Button btnMapBadge = (Button)getActivity().findViewById(R.id.btnMapBadge);
                btnMapBadge.setText(languageMap.get("mapBadge"));

                Account account =  DatabaseManager.getInstance().getSession().getSelectedAccount();
                String acc_id = Integer.toString(account.getId());
                Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(acc_id);
                // With no convention selected, the view lead button takes the full row and the map
                // badge button is hidden, whatever the user's admin status.
                if(selected_convention != null){
                    ConventionUser conventionUser = DatabaseManager.getInstance().getConventionUser(account.getUser_id().toString());
                    if(conventionUser != null && conventionUser.getIs_admin()){
                        btnViewLead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                        btnMapBadge.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                        btnMapBadge.setVisibility(View.VISIBLE);
                    }else{
                        btnViewLead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
                        btnMapBadge.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));

                        btnMapBadge.setVisibility(View.GONE);
                    }
                }
                else{
                    btnViewLead.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
                    btnMapBadge.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));

                    btnMapBadge.setVisibility(View.GONE);
                }
            }

        }

    }

	/**
	 * Labels the update button by the switch: update now when auto-update is on, check for updates
	 * when it is off. The model's translations are used when present, otherwise the localizer.
	 */
	private void setUpdateButtonText() {
		if(swAutoUpdate.isChecked()) {
			if(model!=null)
				btnUpdate.setText((String)model.getTranslated().get("updateApp"));
			else
				btnUpdate.setText(Localizer.Localize(Localizer.Keys.UpdateAppButton));
		} else {
			if(model!=null)
				btnUpdate.setText((String)model.getTranslated().get("updateCheck"));
			else
				btnUpdate.setText(Localizer.Localize(Localizer.Keys.UpdateCheckButton));
		}
	}


    /**
     * Theme colours are six-digit hex strings without '#'; a leading '#' would make parseInt throw
     * NumberFormatException. A resource flag can replace the theme colour with a fixed header
     * colour.
     */
    private void applyTheme() {

        String themeColor = model.getThemeColor();
		btnShowPreferences = (Button)getActivity().findViewById(R.id.btnShowPreferences);
		if(getResources().getBoolean(R.bool.separateColor)) {
			themeColor = getResources().getString(R.string.headerColor);
		}

		int themeTextColor = Utility.GetTextColor(themeColor);
        // Adds a fully opaque alpha channel to the RRGGBB value
        header.setBackgroundColor(Integer.parseInt(themeColor, 16) - 16777216);
        Utility.TintImageView(ivBack, themeColor);

        tvHeaderText.setTextColor(themeTextColor);
		btnShowPreferences.setTextColor(themeTextColor);

        String buttonColor = model.getThemeColor();
        if(getResources().getBoolean(R.bool.separateColorOfPlus)) {
            buttonColor = getResources().getString(R.string.plusColor);
        }
        // Subtracting 0x1000000 from a value below it gives the same bits as adding a full alpha
        // byte: "336699" parses to 3368601, and 3368601 - 16777216 = -13408615, which is
        // 0xFF336699.
        int backgroundColor = Integer.parseInt(buttonColor, 16) - 16777216;
        int textColor = Utility.GetTextColor(buttonColor);

        if(!getResources().getBoolean(R.bool.forOldBuildInSetting)) {
            btnSalesforceLogin.setBackgroundColor(backgroundColor);
            btnLangSelection.setBackgroundColor(backgroundColor);
            btnMoveStorage.setBackgroundColor(backgroundColor);

            btnSalesforceLogin.setTextColor(textColor);
            btnLangSelection.setTextColor(textColor);
            btnMoveStorage.setTextColor(textColor);
        }
        btnUpdate.setBackgroundColor(backgroundColor);
        btnChangeGroup.setBackgroundColor(backgroundColor);
        btnUpdate.setTextColor(textColor);
        btnChangeGroup.setTextColor(textColor);

        // Only the view lead button takes the button colour in the lead-capture section; the map
        // badge button keeps its layout colours.
        if(getResources().getBoolean(R.bool.enableLeadCapture)) {
            btnViewLead.setBackgroundColor(backgroundColor);
            btnViewLead.setTextColor(textColor);
        }
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

	/**
	 * Shows the saved bcc address, or the translated disabled text when none has been stored.
	 */
	private void bindSalesforce() {
		tvSalesforceStatus.setText(PreferencesHelper.GetStringPreference("preferencesBccAddress", (String) model.getTranslated().get("salesDisable")));
	}

    /**
     * When the resource flag is set, replaces this screen with the group tiles. Otherwise it shows
     * a picker dialog once a progress dialog that cannot be cancelled has shown.
     */
    private void showGroupPicker() {
        if(getResources().getBoolean(R.bool.useGroupSwitcherInSetting)){

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, getContentTilesFragment(0f));
            transaction.addToBackStack(null);
            transaction.commit();
        }else {
            // The background step does no work; the task only lets the progress dialog show before
            // the picker is built in onPostExecute.
            AsyncTask<Void, Void, ListView> task = new AsyncTask<Void, Void, ListView>() {
                ProgressDialog progressDialog;
                @Override
                protected void onPreExecute() {

                    int orientation = getResources().getConfiguration().orientation;
                    Configuration config = getResources().getConfiguration();

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    progressDialog = new ProgressDialog(getActivity());

                    progressDialog.setTitle(Localizer.Localize(Localizer.Keys.LOADING_LABEL));
                    progressDialog.setMessage(Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }

                @Override
                protected ListView doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(ListView unused) {
                    // The list is a view, so it is built here on the main thread.
                    ListView contentGroupListView = UIHelper.GetGroupPickerView(getActivity(), model.getAccounts());

                    int orientation = getResources().getConfiguration().orientation;
                    Configuration config = getResources().getConfiguration();

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    if(model!=null)
                        builder.setTitle((String) model.getTranslated().get("selectContentGroup"));
                    else
                        builder.setTitle(Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));

                    builder.setView(contentGroupListView);
                    builder.setNegativeButton(Localizer.Localize(Localizer.Keys.CancelButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });

                    final Dialog dialog = builder.create();
                    dialog.setCancelable(true);

                    // The tapped row's tag is read as its ContentGroup, and that group is passed
                    // to the host after the picker closes.
                    contentGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            ContentGroup contentGroup = (ContentGroup) view.getTag();
                            Log.i(TAG, String.format("Settings group picker detected selected group %s", contentGroup.getName()));
                            viewListener.onGroupSelected(contentGroup);
                        }
                    });
                    progressDialog.dismiss();
                    dialog.show();
                }
            };
            task.execute();
        }
    }

    /**
     * Builds the lead list for a convention: one item per lead that has at least one response, a
     * header coloured from the current content group, and a right-hand header button that runs
     * purgeLeads through categoryViewListener. The model is kept in subcategoriesModel so later
     * refreshes reach this list.
     */
    private CategoryFragment getCategoryFragment(Convention convention) {
        subcategoriesModel = new CategoryListModel();
        Convention selected_convention = convention;
        subcategoriesModel.setCategoryItems(mapCategoryListItems(DatabaseManager.getInstance().getLeads(selected_convention.getConvention_id())));
        subcategoriesModel.setParentCategoryName(selected_convention.getConvention_name());
        // The header colour comes from the cached session's selected content group, which must
        // exist.
        subcategoriesModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        subcategoriesModel.setShowHeader(true);
        subcategoriesModel.setCategoryListItemResource(R.layout.lead_listitem);
        subcategoriesModel.setDividerHeight(10);
        subcategoriesModel.setShowFooter(false);
        subcategoriesModel.setShowBorders(false);

        subcategoriesModel.setFragmentWeight(0);
        subcategoriesModel.setShowHeaderRight(true);
        subcategoriesModel.setUseDefault(false);
        subcategoriesModel.setHeaderRightString("Purge Leads");

        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setModel(subcategoriesModel);

        categoryFragment.setViewListener(categoryViewListener);
        return categoryFragment;
    }

    /**
     * Hides the soft keyboard using the window token of the touched view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only leads already sent for the convention are passed to Utility.PurgeLeads, so leads not
     * yet sent are kept.
     */
    protected void purgeLeads(Convention convention){
        List<Lead> sentLeads = DatabaseManager.getInstance().getLeadSentForConvention(convention);
        for(Lead lead: sentLeads){
            Utility.PurgeLeads(lead);
        }
    }

    /**
     * Writes the controls of the lead edit dialog back to the lead's responses, locating each
     * control by its numeric form field id. Every response is saved on its own, then the lead is
     * saved with the rebuilt list.
     */
    protected void saveItems(final Convention convention, final View curView, final int lead_id){

        Lead lead = DatabaseManager.getInstance().getLead(lead_id);
        // The lead is marked unsent before anything is compared, so every save queues it for the
        // next post.
        lead.setSentServer(false);

        final List<LeadField> formField = DatabaseManager.getInstance().getLeadFieldsFromConvention(convention.getConvention_id());
        List<LeadResponse> responseList = new ArrayList<LeadResponse>();
        for(LeadResponse leadResponse: lead.getLeadResponses()){
            final LeadField curLead = leadResponse.getLeadField();

            // Text fields and text areas store their text exactly as typed. Any text field whose
            // name contains "email", in any case, also becomes the lead's URL, the address used
            // for follow-ups.
            switch(curLead.getControltype()){
                case "textfield":
                case "textarea":
                    EditText eT = (EditText) curView.findViewById(Integer.parseInt(curLead.getFormfield_id()));
                    if(!lead.getLeadResponses().equals(eT.getText().toString())){
                        leadResponse.setResponse(eT.getText().toString());
                        lead.setSentServer(false);
                        if(curLead.getName().toLowerCase().equals("email") || curLead.getName().toLowerCase().contains("email")){
                            lead.setUrl(eT.getText().toString());
                        }
                    }
                    break;
                case "select":
                // The default label sits before the multi_select and combo_box cases, but Java
                // still sends those values to their own labels; only select and control types not
                // listed here reach this spinner branch.
                default:

                    List<LeadFieldOption> options = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                    CustomSpinner customSpinner= (CustomSpinner) curView.findViewById(Integer.parseInt(curLead.getFormfield_id()));
                    // The chosen name is mapped back to an option id by a case-insensitive name
                    // match over all options of the field, not just those a parent allows. If two
                    // options share a name, the later one's id is kept. Choosing "no" among Yes
                    // (id 4) and No (id 5) stores "5".
                    String ans = String.valueOf(customSpinner.getSelectedItem()).toLowerCase();
                    if(customSpinner.getSelectedItemPosition() !=0) {
                        for (LeadFieldOption option : options) {
                            if (option.getName().toLowerCase().equals(ans)) {
                                if(!lead.getLeadResponses().equals(option.getOption_id())) {
                                    leadResponse.setResponse(option.getOption_id());
                                    lead.setSentServer(false);
                                }
                            }
                        }
                    }
                    else{
                        leadResponse.setResponse("");
                        lead.setSentServer(false);
                    }
                    break;

                case "multi_select":
                    List<LeadFieldOption> fieldOption = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                    final MultiSpinner multiSpinner = (MultiSpinner) curView.findViewById(Integer.parseInt(curLead.getFormfield_id()));
                    ArrayList<String> arr = multiSpinner.getSelected_options();

                    boolean isFirst = true;
                    String finalResponse ="";
                    // Selected ids are joined with commas and no spaces, so ["3", "7"] becomes
                    // "3,7", the format the editor splits again when it rebuilds the multi-select
                    // ticks.
                    for(int k = 0; k < arr.size(); ++k){
                        if(isFirst) {
                            finalResponse = arr.get(k);
                            isFirst = false;
                        }
                        else{
                            finalResponse += "," + arr.get(k);
                        }
                    }
                    // Only a changed multi-select answer is rewritten, but the lead is already
                    // marked unsent above.
                    if(!leadResponse.getResponse().equals(finalResponse)){
                        leadResponse.setResponse(finalResponse);
                        lead.setSentServer(false);
                    }
                    break;
                case "combo_box":

                    List<LeadFieldOption> leadFieldOptions = DatabaseManager.getInstance().getLeadFieldOptions(curLead.getLead_capture_convention_id(), curLead.getFormfield_id());
                    CustomSpinner combo_box = (CustomSpinner) curView.findViewById(Integer.parseInt(curLead.getFormfield_id()));
                    String response_combo = String.valueOf(combo_box.getSelectedItem()).toLowerCase();
                    if(combo_box.getSelectedItemPosition() !=0) {
                        for (LeadFieldOption option : leadFieldOptions) {
                            if (option.getName().toLowerCase().equals(response_combo)) {
                                if(!lead.getLeadResponses().equals(option.getOption_id())) {
                                    leadResponse.setResponse(option.getOption_id());
                                    lead.setSentServer(false);
                                }
                            }
                        }
                    }
                    else{
                        leadResponse.setResponse("");
                        lead.setSentServer(false);
                    }
                    break;

            }

            // Every response is written to the database, whichever branch handled it.
            DatabaseManager.getInstance().updateLeadResponse(leadResponse);
            responseList.add(leadResponse);

        }
        lead.setLeadResponses(responseList);
        DatabaseManager.getInstance().updateLead(lead);

    }

    /**
     * Saves the badge mapping: each field stores its spinner position minus one as its scan string
     * index. With entries [" ", "Ann", "Lee"], choosing "Lee" at position 2 stores 1, the second
     * segment of a split scan; the placeholder stores -1. A spinner with no items reports position
     * -1, so it stores -2.
     */
    protected void saveItems(final Convention convention, final View curView){

        final List<LeadField> formField = DatabaseManager.getInstance().getLeadFieldsFromConvention(convention.getConvention_id());
        for(LeadField curLead: formField){
            Spinner spinner = (Spinner) curView.findViewById(Integer.parseInt(curLead.getFormfield_id()));
            curLead.setScan_string_index(spinner.getSelectedItemPosition()-1);
            DatabaseManager.getInstance().updateLeadField(curLead);
        }

    }

    /**
     * Receives the result of posting a badge mapping; success and failure are only logged.
     */
    private class OnPostMappingComplete implements IPostMappingDelegate {
        @Override
        public void PostMappingComplete(PostMappingResponse response) {
            String errorMessagge = new String();
            if(response.Success){
                Log.i(TAG, "post mapping: success");

            }
            else {
                Log.i(TAG, "post mapping: failed");
                String message = Localizer.Localize(Localizer.Keys.SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE) + response.errorMessage;
            }
        }
    }

    /**
     * Turns leads into list items whose text is the first stored response and whose id is the lead
     * id; a lead with no responses gets no item.
     */
    private ArrayList<CategoryListItem> mapCategoryListItems(List<Lead> leadList){
        ArrayList<CategoryListItem> categoryListItems = new ArrayList<CategoryListItem>();

        for(Lead lead: leadList){
            List<LeadResponse> responses;
            // Both branches load the responses from the database by lead id.
            if(lead.getLeadResponses() instanceof List)
                responses = DatabaseManager.getInstance().getLeadResponses(lead.getId());
            else
                responses = new ArrayList<LeadResponse>( DatabaseManager.getInstance().getLeadResponses(lead.getId().intValue()));

            CategoryListItem item = new CategoryListItem();
            if(responses.size() >0) {
                item.text = responses.get(0).getResponse();
                item.id = lead.getId();
                categoryListItems.add(item);
            }
        }

        return categoryListItems;
    }

    private class OnPostLeadComplete implements IPostLeadDelegate {

        /**
         * The leads sent in the request this callback belongs to.
         */
        private final List<Lead> posted;

        OnPostLeadComplete(List<Lead> posted) {
            this.posted = posted;
        }

        @Override
        public void PostLeadComplete(PostLeadResponse response) {
            String errorMessagge = new String();
            // On success every posted lead still flagged unsent when this callback runs is marked
            // sent, and the open lead list is refreshed. A failure is logged and a lead sync is
            // started again.
            if(response.Success){
                Log.i(TAG, "post lead: success");
                List<Lead> notSent = DatabaseManager.getInstance().getLeadNotSent();
                for(Lead lead: notSent){
                    boolean wasPosted = false;
                    // Leads are matched by id, since the unsent list is a fresh database query and
                    // not the objects that were posted.
                    for(Lead postedLead: posted){
                        if(postedLead.getId().equals(lead.getId())){
                            wasPosted = true;
                            break;
                        }
                    }
                    if(wasPosted) {
                        lead.setSentServer(true);
                        DatabaseManager.getInstance().updateLead(lead);
                    }
                }
                // The lead list is refreshed only if it was built earlier through
                // getCategoryFragment.
                if(subcategoriesModel !=null) {
                    String id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId().toString();

                    Convention selectedConvention = DatabaseManager.getInstance().getSelectedConvention(id);
                    subcategoriesModel.setCategoryItems(mapCategoryListItems(DatabaseManager.getInstance().getLeads(selectedConvention.getConvention_id())));
                }
            }
            else {
                Log.i(TAG, "post lead: failed");
                String message = Localizer.Localize(Localizer.Keys.SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE) + response.errorMessage;

                AnalyticsHelper.getInstance().StartSyncLead();
            }
        }


    }

    /**
     * Builds the group tiles screen in group picker mode, with the delete and send media menu
     * items hidden and the header plus button off; contentTilesListener handles its selection.
     */
    private ContentTilesFragment getContentTilesFragment(float weight) {
        ContentListModel contentListModel = new ContentListModel();
        contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        contentListModel.setShowHeader(true);
        contentListModel.setShowHeaderPlus(false);
        contentListModel.setFragmentWeight(weight);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        contentListModel.setFollowUpShowX(false);
        contentListModel.setShowGroupPicker(true);
        contentListModel.setContentGroups(DatabaseManager.getInstance().getContentGroups());

        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentListModel);
        contentTilesFragment.setViewListener(contentTilesListener);
        return contentTilesFragment;
    }

    /**
     * Multiple-choice language picker. The device language row is always checked; when the boolean
     * resource checked here is set, the "en" row is also checked. Other rows follow each
     * language's saved flag. OK sends the checked positions to the host.
     */
    private void showLangPicker(){
        int orientation   = getResources().getConfiguration().orientation;
        Configuration config = getResources().getConfiguration();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(model!=null)
            builder.setTitle((String) model.getTranslated().get("langSelection"));
        else
            builder.setTitle(Localizer.Localize(Localizer.Keys.LANGUAGE_SELECTION_LABEL));

        final ListView langListView = new ListView(getActivity());
        final List<Language> languages = model.getLanguages();
        List<String> names = new ArrayList<String>() ;

        for(Language lang: languages){
            names.add(lang.getName());
        }
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.langselection_listitem, names);
        langListView.setAdapter(adapter);
        langListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        builder.setView(langListView);
        int i = 0;

        // The device language code, such as "de", is compared with each language code; a match is
        // checked whatever was saved.
        final String device_lang = Locale.getDefault().getLanguage();

        if(getResources().getBoolean(R.bool.forGraco)){
            for(Language lang: languages){
                if(device_lang.equals(lang.getCode())) {
                    langListView.setItemChecked(i, true);
                }else if(lang.getCode().equals("en")){
                    langListView.setItemChecked(i, true);
                }else{
                    langListView.setItemChecked(i, lang.getIsSelected());
                }
                ++i;
            }
        }else {
            for (Language lang : languages) {
                if (device_lang.equals(lang.getCode())) {
                    langListView.setItemChecked(i, true);
                } else {
                    langListView.setItemChecked(i, lang.getIsSelected());
                }
                ++i;
            }
        }

        // A click on a protected row checks it again straight away, so it cannot be unticked: the
        // "en" row under the resource flag, otherwise the device language row. When the flag is
        // set, the device language row can be unticked after opening.
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(getResources().getBoolean(R.bool.forGraco)){
                    if(languages.get(i).getCode().equals("en")){
                        langListView.setItemChecked(i, true);
                    }
                }else{
                    if(device_lang.equals(languages.get(i).getCode()))
                        langListView.setItemChecked(i, true);
                }
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
        // Cancel only restores the free orientation; OK does not, so the orientation stays locked
        // after languages are chosen.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                viewListener.onLanguagesSelected(langListView.getCheckedItemPositions());
            }
        });

        builder.show();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

	/**
	 * Intercepts navigation in a web view. A URL starting with the app's scheme prefix carries the
	 * tokens; any other URL is loaded in the same view, and true is returned so that the handling
	 * here is the only one.
	 */
	private class SettingsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("appdataroom")) {

				// The tokens may arrive after '#', which Uri does not read as query parameters.
				// Replacing every '#' with '?' lets getQueryParameter read them:
				// "…#access_token=a&refresh_token=b" then yields "a" and "b".
				Uri parsedUri = Uri.parse(url.contains("#") ? url.replace("#", "?") : url);
				String accessToken = parsedUri.getQueryParameter("access_token");
				String refreshToken = parsedUri.getQueryParameter("refresh_token");
				String instanceUrl = parsedUri.getQueryParameter("instance_url");

				// Missing parameters reach the host as null; the dialog holding the web view is
				// then dismissed.
				viewListener.onSalesForceConnectionEstablished(accessToken, refreshToken, instanceUrl);

				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}

			return true;
		}
	}

}
