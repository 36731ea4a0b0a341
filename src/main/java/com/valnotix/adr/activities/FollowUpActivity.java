/*
 * Shows the selected account's follow-up media as a tile fragment, and from its header buttons
 * lets the user clear or email that media, create a Salesforce lead, or capture a convention lead
 * in a dialog built from stored lead fields. LoadTask fills the shared strLabel map on a worker
 * thread and builds the first model. Later dialogs and toasts read their text from that map. A
 * badge scan returns through onActivityResult, which turns the scan into an array of values for
 * fillOutForms. On Save, saveItems stores the lead, unsent leads are posted, and the lead's email
 * address receives the follow-up media.
 */
package com.valnotix.adr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.FollowUp;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.service.SalesforceService;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.interfaces.ICreateLeadDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadBadgeDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadDelegate;
import com.valnotix.adr.service.response.CreateLeadResponse;
import com.valnotix.adr.service.response.PostLeadResponse;
import com.valnotix.adr.util.AnalyticsHelper;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.ValidationHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.views.CustomSpinner;
import com.valnotix.adr.views.MultiSpinner;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICreateLeadDelegate so that Complete receives the result of
 * SalesforceService.CreateLead. The create-lead button passes this activity as both the context
 * and the delegate.
 */
public class FollowUpActivity extends BaseFragmentContainerActivity implements ICreateLeadDelegate {

	/**
	 * Shown by initializeActivity while LoadTask runs and hidden in its onPostExecute.
	 */
	private ProgressBar loadingProgressBar;
	/**
	 * Set to this in onCreate so anonymous listeners can pass the activity itself to helpers such
	 * as MediaHelper, Utility.SendEmail and SalesforceService.
	 */
	private FollowUpActivity thisActivity = null;
	/**
	 * Model of the tile fragment on screen, null until LoadTask finishes. onPostExecute and
	 * getContentTilesFragment replace it. The right header button reads isShowButtonLeft from it
	 * to choose between direct lead capture and a popup.
	 */
	private ContentListModel contentListModel;
	/**
	 * Root of the inflated home layout, kept so initializeActivity can find the loading bar inside
	 * it.
	 */
	private View view;
	/**
	 * Hex colour string of the selected content group. When the separateColor flag is set, the
	 * Salesforce dialog overwrites it with the header colour resource, and it is parsed base 16
	 * for that dialog's header.
	 */
	private String themeColor;
	/**
	 * Dialog shown while a Salesforce lead is being created; Complete dismisses it. The
	 * scan-parsing task declares its own local dialog of the same name, which hides this field.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Salesforce new-lead dialog, kept in a field so Complete can close it after a successful
	 * create.
	 */
	private Dialog dialog;
	/**
	 * Localized labels by short key, filled by LoadTask.doInBackground. Until that finishes, every
	 * get on this map returns null, so titles and button texts built earlier come out empty.
	 */
	HashMap<String, String> strLabel = new HashMap<String, String>();
	/**
	 * ActivityInfo orientation locked just before the badge camera starts, and -1 until then.
	 * onActivityResult only logs it.
	 */
	int orientation = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("appdataroom", "Entering FollowUpActivity");
		// The database singleton must be initialised before any DatabaseManager.getInstance call
		// below.
		DatabaseManager.init(this);
		// Refreshes the cached session first so that the account and content group read on the
		// next lines are current.
		CacheManager.getInstance().RefreshCurrentSession();
		this.thisActivity = this;
		Session session = CacheManager.getInstance().getCurrentSession();
		// Chains through the selected account and its selected content group, so both must be set
		// before this screen opens.
		themeColor = DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor();
        this.setHeaderImage(session);
		// The inflated root is kept in the view field, and initializeActivity looks up the loading
		// bar inside it.
		view = View.inflate(this, R.layout.home, null);
		setContentView(view);
		initializeSideMenu(R.id.sideMenuContainer);
		// Starts the asynchronous load; the fragment appears only when LoadTask.onPostExecute
		// runs.
		initializeActivity();
	}

	/**
	 * Shows the loading bar and starts a new LoadTask, which replaces strLabel and the shown
	 * fragment when it completes.
	 */
	public void initializeActivity() {
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		loadingProgressBar.setVisibility(View.VISIBLE);

		LoadTask task = new LoadTask();
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks item 2 as the current entry in both the side menu and the drawer on every resume,
		// including the return from the badge camera.
		highlightSideMenuIndex(2);
		highlightDrawerNavigation(2);
	}
	
	/**
	 * Parses a flat JSON object and returns its values as strings ordered by their keys, not by
	 * their order in the body. Example: {"b":"x","a":"y","10":"z"} sorts to keys "10","a","b" and
	 * returns ["z","y","x"]. An empty object gives an empty array, and a body that is not an
	 * object throws JSONException.
	 */
	public String[] jsonToArray(String t) throws JSONException {
		HashMap<String, String> unsortedMap = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(t);
        Iterator<?> keys = jObject.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            // getString turns numbers and booleans into their text, so every value ends up as a
            // string.
            String value = jObject.getString(key); 
            unsortedMap.put(key, value);
        }
        // TreeMap orders key strings lexicographically, so "10" sorts before "2"; a field's scan
        // string index counts positions in this order.
        Map<String, String> sorted = new TreeMap<String, String>(unsortedMap);
        ArrayList<String> strArr = new ArrayList<String>();
        Set<Map.Entry<String, String>> set2 = sorted.entrySet();
        Iterator<Map.Entry<String, String>> iterator2 = set2.iterator();
        while(iterator2.hasNext()) { 
             Map.Entry me2 = (Map.Entry)iterator2.next();
             strArr.add(me2.getValue().toString());
        }
        String[] stockArr = new String[strArr.size()];
        String[] mate = strArr.toArray(stockArr);
        return mate;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // This local hides the orientation field; currentOrientation becomes 1 for portrait and 0
	    // otherwise, and is only used in the log line.
	    int orientation = getResources().getConfiguration().orientation;
	    int currentOrientation;
	    if (orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
	    	currentOrientation = 1;
	    else
	    	currentOrientation = 0;
	    Log.i("appdataroom", "LTY followupactivity ori: " + this.orientation + " currentOrientation " + currentOrientation);
	    // Request code 1 is the LeadCameraActivity started from the header button. The scanned
	    // text arrives in the "result" extra; a scanner closed without a scan opens nothing.
	    if (requestCode == 1 && resultCode == RESULT_OK) {
	    	// The session from the database, not the cached one, supplies the access token for the
	    	// lead URL post.
	    	Session session = DatabaseManager.getInstance().getSession();
			int acc_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
			String stringId = Integer.toString(acc_id);
        	// The account's selected convention decides below between the server lookup path and
        	// the delimiter split path.
        	final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(stringId);
	        // Stays empty when the result has no "result" extra, so an empty scan still opens the
	        // form.
	        String item = "";
	    	String[] arr = {};
            if (data != null && data.hasExtra("result")) {
                item = data.getStringExtra("result");
            }
            // API conventions send the scanned text to the server, unless a local lead already
            // exists under that text.
            if (selected_convention.getIs_api()) {
            	Lead leadExist = DatabaseManager.getInstance().getLead(item);
    			if (leadExist != null) {
    				// arr is still empty here, so enable in fillOutForms is false and the form
    				// opens with nothing prefilled.
    				fillOutForms(arr);
    			} else {
    				// The delegate receives the parsed response together with the raw body; only a
    				// successful response's body is turned into form values.
    				ServiceHelper.PostLeadURL(
            				this.getApplicationContext(), 
            				session.getPlainAccessToken(),
            				selected_convention.getConvention_id(),
            				item, 
            				new IPostLeadBadgeDelegate() {
            					@Override
            					public void PostLeadComplete(PostLeadResponse response, String body) {
            						String[] tmp = {};
            						if (response.Success) {
            							final String b = body;
			    						try {
			    							// Parsing runs in doInBackground off the UI thread.
			    							// The progress dialog is shown in onPreExecute and the
			    							// form is opened in onPostExecute, both on the UI
			    							// thread.
			    							new AsyncTask<Void, Void, String[]>() {
			    								ProgressDialog progressDialog;
			    								@Override
			    						   	protected void onPreExecute() {
			    						       // Uses the localized loading and please-wait labels,
			    						       // which are null if LoadTask has not finished.
			    						       progressDialog = ProgressDialog.show(FollowUpActivity.this, strLabel.get("loadingLabel"), strLabel.get("pleaseWait"), true);
			    						   	}
			    						   	@Override
			    							protected String[] doInBackground(Void... data) {
			    						   		String[] tmp = {};
			    						   		try {
					 								tmp = jsonToArray(b);
					 							} catch (Exception e) {
					 								e.printStackTrace();
					 							}
			    						   		return tmp;
			    						   	}
			    						   	@Override
			    						   	protected void onPostExecute(String[] mate) {
			    		                    	fillOutForms(mate);
			    		                    	progressDialog.dismiss();
			    		                    }
			    						}.execute();
			    					} catch (Exception e) {
			    						e.printStackTrace();
			    					}
            						} else {
            							// A failed lookup still opens the form, with no values to
            							// prefill.
            							Toast.makeText(getApplicationContext(), "Not valid URL", Toast.LENGTH_LONG).show();
            							fillOutForms(tmp);
            						}
            					}
            				}
            			);
        			}
            } else {
				if (item == null || item.equals("")) {
					arr = new String[0];
				} else {
					arr = item.split(selected_convention.getConvention_scanstring_delimiter());
					for (int i = 0; i < arr.length; i++)
						arr[i] = arr[i].trim();
				}
	    		fillOutForms(arr);
            }
	    }
	}
	
	/**
	 * Hides the soft keyboard for the window holding the given view; each spinner's touch listener
	 * calls it so the keyboard does not cover the dropdown.
	 */
	public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	/**
	 * Builds and shows the lead capture dialog: one horizontal row per lead field, with the label
	 * taking weight 1 and the control weight 2 of 3. arr holds scanned values addressed by each
	 * field's scan string index. Each control's view id is its parsed form field id, and
	 * validation, saveItems and the dependent-option listeners all find controls by that id.
	 */
	protected void fillOutForms(String[] arr) {
		final String[] arr1 = arr;
		// The form is inflated with the application context, while the controls added below use
		// the activity.
		final View mainView = View.inflate(this.getApplicationContext(), R.layout.lead_view, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strLabel.get("leadCaptureLabel"));
		builder.setView(mainView);
		LinearLayout linearLayout = (LinearLayout)mainView.findViewById(R.id.leadView);
		final int accID = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
		final String accountID = Integer.toString(accID);
        final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(accountID);
        // Prefill happens only with badge mapping on and at least one scanned value. Example:
        // ["Ann","Lee"] with mapping on gives true, while an empty array gives false and every
        // control starts blank.
        Boolean enable = selected_convention != null && selected_convention.getBadge_mapping_enabled() && arr1 != null && arr1.length != 0;
        Boolean api_enable = enable && selected_convention.getIs_api();
        // Without a selected convention only a toast appears and no dialog is built.
        if (selected_convention == null) {
        	Toast.makeText(this, "Please check lead capture setting in setting page", Toast.LENGTH_LONG).show();
        } else {
        	// Maps the form field id of each required field to its control type, so the Save
        	// handler knows which cast and emptiness test to apply.
        	final HashMap<String, String> required_idList = new HashMap<String, String>();
        	// Rows appear in this order. A child field whose parent is a multi-select looks up the
        	// parent's control in mainView, so that parent's row must already have been built
        	// earlier in this loop.
        	List<LeadField> formField = DatabaseManager.getInstance().getLeadFieldsInOrder(selected_convention.getConvention_id());
        	int count = 0;
            for (LeadField leadField : formField) {
            	LinearLayout eachField = new LinearLayout(this);
                eachField.setOrientation(LinearLayout.HORIZONTAL);
                eachField.setWeightSum(3f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), (ViewGroup.LayoutParams.WRAP_CONTENT));
            	eachField.setLayoutParams(lp);
            	TextView tV = new TextView(this);
            	tV.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            	// Gravity 17 is Gravity.CENTER, centring the label text both ways.
            	tV.setGravity(17);
            	// Required fields get a trailing asterisk and are recorded for the Save check.
            	if (leadField.isRequired()) {
            		tV.setText(leadField.getName() + "*");
            		required_idList.put(leadField.getFormfield_id(), leadField.getControltype());
            	}
            	else {
            		tV.setText(leadField.getName());
            	}
            	tV.setTextColor(Color.BLACK);
            	eachField.addView(tV);
            	// Final copy of the loop variable so the selection listeners below can read this
            	// field's parent id.
            	final LeadField curLead = leadField;
            	// Control types are matched by exact lower-case strings. Any other type only logs,
            	// leaving a row with a label and no control.
            	switch(leadField.getControltype()) {
                	case "textfield":
                		EditText eT = new EditText(this);
                		eT.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
                		eT.setHint("");
                		eT.setTextColor(Color.BLACK);
                		// Integer.parseInt throws NumberFormatException if a form field id is not
                		// numeric, and that id becomes the view id used to find the control later.
                		eT.setId(Integer.parseInt(leadField.getFormfield_id()));
                		// Prefill reads arr1 at the field's scan index; an index past the end of
                		// the scanned array leaves the field empty.
                		if (enable && leadField.getScan_string_index() > -1 && leadField.getScan_string_index() < arr1.length) {
                			eT.setText(arr1[leadField.getScan_string_index()]);
                		}
                		eachField.addView(eT);
                		break;
                	// Same as textfield but with wrap-content height, so the box can grow with
                	// several lines.
                	case "textarea":
                		EditText eT1 = new EditText(this);
                		eT1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                		eT1.setHint("");
                		eT1.setTextColor(Color.BLACK);
                		eT1.setId(Integer.parseInt(leadField.getFormfield_id()));
                		if (enable && leadField.getScan_string_index() > -1 && leadField.getScan_string_index() < arr1.length) {
                			eT1.setText(arr1[leadField.getScan_string_index()]);
                		}
                		eachField.addView(eT1);
                		break;
                	case "select": {
                		final CustomSpinner s1 = new CustomSpinner(this);
                		s1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
                		List<LeadFieldOption> options = null;
                		// A parent id of "0" means a top-level field. Any other value derives the
                		// options from the parent's prefilled value, starting from an empty list.
                		if (Integer.parseInt(leadField.getParent_formfield_id()) != 0) {
                    		options = new ArrayList<LeadFieldOption>();
            				LeadField parent_leadField = DatabaseManager.getInstance().getLeadField(leadField.getLead_capture_convention_id(), leadField.getParent_formfield_id());
                    			// For a multi-select parent, the children of each checked parent
                    			// option are looked up and appended in parent order. A null
                    			// selection array counts as nothing checked.
                    			if (parent_leadField.getControltype().equals("multi_select")) {
                    				if (enable && parent_leadField.getScan_string_index() > -1) {
                    					MultiSpinner resSp = (MultiSpinner)mainView.findViewById(Integer.parseInt(leadField.getParent_formfield_id()));
                    					int s_count = 0;
                    					List<LeadFieldOption> parent_options = resSp.getAvailable_options();
                    					boolean[] flags = resSp.getSelected();
                    					for (boolean value : flags != null ? flags : new boolean[0]) {
                    						if (value) {
                    							// s_count advances for every flag, checked or not,
                    							// so it stays aligned with the parent's available
                    							// options.
                    							LeadFieldOption parent_field_option = parent_options.get(s_count);
                    							List<LeadFieldOption> match_options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(parent_field_option.getParent_formfield_option_id(), parent_field_option.getParent_formfield_id(), parent_field_option.getLead_capture_convention_id());
                    							for (LeadFieldOption opt : match_options) {
                    								options.add(opt);
                    							}
                    						}
                    						s_count++;
                    					}
                        			}
                    			} else if (parent_leadField.getControltype().equals("select") || parent_leadField.getControltype().equals("combo_box")) {
                                	if (enable && parent_leadField.getScan_string_index() > -1 && parent_leadField.getScan_string_index() < arr1.length) {
                                    	List<LeadFieldOption> parent_option = DatabaseManager.getInstance().getLeadFieldOptionFromLeadField(parent_leadField.getFormfield_id(), parent_leadField.getLead_capture_convention_id());
                                    	String s = arr1[parent_leadField.getScan_string_index()];
                                    	for (LeadFieldOption leadFieldOption : parent_option) {
                                    		if (leadFieldOption.getName().toLowerCase().equals(s.toLowerCase())) {
                                    			options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(leadFieldOption.getOption_id(), leadFieldOption.getParent_formfield_id(), leadFieldOption.getLead_capture_convention_id());
                                    			break;
                                    		}
                                    	}
                                	}
                            	}
                		} 
                		// options is null only for a top-level field, which then lists all of its
                		// stored options. A child whose parent matched nothing keeps an empty
                		// list, so it shows only the blank entry until its parent's listener fills
                		// it.
                		if (options == null) {
                			options = DatabaseManager.getInstance().getLeadFieldOptions(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());
                		}
                		// The spinner keeps its own option list, which the parent's listener may
                		// later replace; saveItems and this field's own listener read that list
                		// back.
                		s1.setAvailable_options(options);
                		final List<LeadFieldOption> optionList = options;
                		ArrayList<String> names_select = new ArrayList<String>();
                		// Position 0 is a blank entry, so option i sits at adapter position i+1
                		// and a position p maps back to option p-1.
                		names_select.add(" ");
                		int inner_count = 0;
                		int SELECTED_INDEX = 0;
                		String ans = "";
                		// With no scanned value for this field, ans stays empty and no exact match
                		// can occur, so the selection stays on the blank entry.
                		if (enable && leadField.getScan_string_index() > -1 && leadField.getScan_string_index() < arr1.length)
                			ans = arr1[leadField.getScan_string_index()];
	            		for(LeadFieldOption leadFieldOption : options){
	            			names_select.add(leadFieldOption.getName());
	            			if (enable) {
	            				// The last option whose name equals the scanned text ignoring case
	            				// wins. Example: options ["Red","Blue"] with ans "blue" give
	            				// SELECTED_INDEX 2. inner_count advances only while enable is
	            				// true, which is the only time it is compared.
	            				if (leadFieldOption.getName().toLowerCase().equals(ans.toLowerCase())) {
	            					SELECTED_INDEX = inner_count + 1;
	            				}
	            				inner_count++;
	            			}
	            		}
	            		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names_select);
	            		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            		s1.setAdapter(adapter);
	            		// The touch listener returns false so the spinner still receives the touch
	            		// and opens normally after the keyboard is hidden.
	            		s1.setOnTouchListener(new View.OnTouchListener() {
	            			@Override
		        			public boolean onTouch(View v, MotionEvent event) {  
		        			     hideKeyboard(v);
		        			     return false;
		        			}
	            		});
	            		// Focus reached from the keyboard, such as the next action out of a text
	            		// field, opens the dropdown at once. The window-token check limits this to
	            		// a spinner that is attached.
	            		s1.setFocusableInTouchMode(true);
	            		s1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            		        public void onFocusChange(View v, boolean hasFocus) {
	            		            if (hasFocus) {
	            		            	if (s1.getWindowToken() != null) {
	            		            		s1.performClick();
	            		            	}
	            		                
	            		            }
	            		        }
	            		  });
	            		// Picking an option repopulates every field that depends on this one, so
	            		// child lists follow the chosen parent.
	            		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        	          @Override
		        	          public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        	        	 // The blank entry returns early, leaving the dependent lists as
		        	        	 // they were.
		        	        	 if (position == 0)
		        	        		 return;
		        	             LeadFieldOption selectedOption;
		        	             // A child field reads the spinner's current list, which a parent
		        	             // may have replaced after build. A top-level field reads the list
		        	             // captured at build time.
		        	             if (Integer.parseInt(curLead.getParent_formfield_id()) != 0) {
		        	            	 selectedOption = s1.getAvailable_options().get(position - 1);
		        	             }	else {
		        	            	 selectedOption = optionList.get(position - 1);
		        	             }
		        	             // Finds the fields whose parent is the selected option's field,
		        	             // then loads each one's options that belong under the selected
		        	             // option.
		        	             List<LeadField> depend_leadFields = DatabaseManager.getInstance().getLeadFieldsUnderParent(selectedOption.getFormfield_id(), selectedOption.getLead_capture_convention_id());
		        	             Log.i("appdataroom", "LTY: select item " + selectedOption.getName());
		        	             Log.i("appdataroom", "LTY: select depend size " + depend_leadFields.size());
		        	             for (LeadField depend_leadField : depend_leadFields) {
		        	            	 List<LeadFieldOption> depend_leadFieldOptions = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selectedOption.getOption_id(), depend_leadField.getParent_formfield_id(), depend_leadField.getLead_capture_convention_id());
		        	            	 ArrayList<String> dependent_names = new ArrayList<String>();
		        	            	 ArrayList<LeadFieldOption> entireOption = new ArrayList<>();
		        	            	 // Multi-select dependents get the new names with every box
		        	            	 // unchecked, plus a matching list of available options so
		        	            	 // that flag k maps to option k.
		        	            	 if (depend_leadField.getControltype().toLowerCase().equals("multi_select")) {
			        	            	 for (LeadFieldOption dependent_option : depend_leadFieldOptions) {
			        	            		 dependent_names.add(dependent_option.getName());
			        	            		 entireOption.add(dependent_option);
			        	            	 }
			        	            	 MultiSpinner dependent_spinner = (MultiSpinner)mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
			        	            	 dependent_spinner.setAvailable_options(entireOption);
			        	            	 boolean[] selected = new boolean[dependent_names.size()];
			        	                 Arrays.fill(selected, false);
			        	                 dependent_spinner.setItems(dependent_names, "Nothing selected", selected);
		        	            	 } else if (depend_leadField.getControltype().toLowerCase().equals("combo_box") || depend_leadField.getControltype().toLowerCase().equals("select")) {
		        	            		 dependent_names.add(0, " ");
		        	            		 for (LeadFieldOption dependent_option : depend_leadFieldOptions) {
			        	            		 dependent_names.add(dependent_option.getName());
			        	            	 }
		        	            		 CustomSpinner dependent_spinner = (CustomSpinner)mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
		        	            		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(FollowUpActivity.this, android.R.layout.simple_spinner_item, dependent_names);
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
	            		// The id is set last, and it must equal the form field id for later
	            		// findViewById lookups.
	            		s1.setId(Integer.parseInt(leadField.getFormfield_id()));
	            		if (enable) {
	            			// Applies the prefill match. Without prefill the spinner stays on
	            			// position 0, the blank entry.
	            			s1.setSelection(SELECTED_INDEX, false);
	            		}
	                	eachField.addView(s1);
                		break;
                	}
                	// Options are derived exactly as for select, from the parent or from the
                	// stored list.
                	case "multi_select": {
                		final MultiSpinner multiSpinner = new MultiSpinner(this);
                		multiSpinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
	            		List<LeadFieldOption> options1 = null;
	            		if (Integer.parseInt(leadField.getParent_formfield_id()) != 0) {
	                		options1 = new ArrayList<LeadFieldOption>();
	            			LeadField parent_leadField = DatabaseManager.getInstance().getLeadField(leadField.getLead_capture_convention_id(), leadField.getParent_formfield_id());
		                		if (parent_leadField.getControltype().equals("multi_select")) {
		                			if (enable && parent_leadField.getScan_string_index() > -1) {
		                				MultiSpinner resSp = (MultiSpinner)mainView.findViewById(Integer.parseInt(leadField.getParent_formfield_id()));
		                				int s_count = 0;
		                				List<LeadFieldOption> parent_options = resSp.getAvailable_options();
		                				boolean[] flags = resSp.getSelected();
		                				for (boolean value : flags != null ? flags : new boolean[0]) {
		                					if (value) {
		                						LeadFieldOption parent_field_option = parent_options.get(s_count);
		                						List<LeadFieldOption> match_options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(parent_field_option.getParent_formfield_option_id(), parent_field_option.getParent_formfield_id(), parent_field_option.getLead_capture_convention_id());
		                						for (LeadFieldOption opt : match_options) {
	                								options1.add(opt);
	                							}
		                					}
		                					s_count++;
		                				} 
	                    			} 
	                			} else if (parent_leadField.getControltype().equals("select") || parent_leadField.getControltype().equals("combo_box")) {
	                            	if (enable && parent_leadField.getScan_string_index() > -1 && parent_leadField.getScan_string_index() < arr1.length) {
	                                	List<LeadFieldOption> parent_option = DatabaseManager.getInstance().getLeadFieldOptionFromLeadField(parent_leadField.getFormfield_id(), parent_leadField.getLead_capture_convention_id());
	                                	String s = arr1[parent_leadField.getScan_string_index()];
	                                	for (LeadFieldOption leadFieldOption : parent_option) {
	                                		if (leadFieldOption.getName().toLowerCase().equals(s.toLowerCase())) {
	                                			options1 = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(leadFieldOption.getOption_id(), leadFieldOption.getParent_formfield_id(), leadFieldOption.getLead_capture_convention_id());
	                                			break;
	                                		}
	                                	}
	                            	}
	                        	}
	            		} 
	            		if (options1 == null) {
	            			options1 = DatabaseManager.getInstance().getLeadFieldOptions(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());
	            		}
	            		final List<LeadFieldOption> fieldOption = options1;
	            		ArrayList<String> names_multi_select = new ArrayList<String>();
	            		multiSpinner.setAvailable_options(fieldOption);
	            		// One flag per option, in the same order as fieldOption, starting all
	            		// unchecked.
	            		boolean[] selected = new boolean[fieldOption.size()];
                        Arrays.fill(selected, false);
                        int inner_count = 0;
                        String selected_options[] = {};
                        if (enable) {
                        	// The scanned value is split on commas and trimmed. Example: "Red,
                        	// Blue" becomes ["Red","Blue"]; an out-of-range index leaves the list
                        	// empty.
                        	if (leadField.getScan_string_index() > -1 && leadField.getScan_string_index() < arr1.length) {
                        		selected_options = arr1[leadField.getScan_string_index()].split(",");
                        	}
                        	for (int i = 0; i < selected_options.length; i++)
                        		selected_options[i] = selected_options[i].trim();
                        }
                        List<String> selectedList = Arrays.asList(selected_options);
	            		for(LeadFieldOption leadFieldOption : fieldOption){
	            			names_multi_select.add(leadFieldOption.getName());
	            			if (enable) {
		            			// The name must match exactly, including case. Example: "Red"
		            			// checks the option "Red", but "red" checks nothing.
		            			if (selectedList.contains(leadFieldOption.getName())) {
		            				selected[inner_count] = true;
		            			}
		            			inner_count++;
	            			}
	            		}
	            		// With prefill the precomputed flags are passed; otherwise a listener is
	            		// attached that only logs the chosen indexes.
	            		if (enable) {
	            			multiSpinner.setItems(names_multi_select, "Nothing selected", selected);
	            		} else {
	            			multiSpinner.setItems(names_multi_select, "Nothing selected", new MultiSpinner.MultiSpinnerListener() {
	    	                	@Override
	    	                	public void onItemsSelected(boolean[] selected) {
	    	                		for (int i = 0; i < selected.length; i++) {
	    	                    		    if (selected[i])
	    	                    		    	Log.i("appdataroom", "LTY itemSelected index: " + selected[i]);
	    	                    		}
	    	                		}
	    	            		});
	    	            		
	            		}
	            		// Hands the spinner its lead field and the dialog root view, the same
	            		// mainView that the dependent lookups search.
	            		multiSpinner.setLeadField(leadField);
	            		multiSpinner.setView(mainView);
	            		multiSpinner.setId(Integer.parseInt(leadField.getFormfield_id()));
	            		multiSpinner.setOnTouchListener(new View.OnTouchListener() {
	            			@Override
		        			public boolean onTouch(View v, MotionEvent event) {  
		        			     hideKeyboard(v);
		        			     return false;
		        			}
	            		});
	            		multiSpinner.setFocusableInTouchMode(true);
	            		multiSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            		        public void onFocusChange(View v, boolean hasFocus) {
	            		            if (hasFocus) {
	            		            	if (multiSpinner.getWindowToken() != null) {
		            		            	multiSpinner.performClick();
		            		            }
	            		            }
	            		        }
	            		  });
	                	eachField.addView(multiSpinner);
                		break;
                	}
                	// Built like select, except the prefill test below matches on substring
                	// instead of equality.
                	case "combo_box": {
                		final CustomSpinner combo_box = new CustomSpinner(this);
                		combo_box.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
	            		List<LeadFieldOption> options2 = null;
	            		if (Integer.parseInt(leadField.getParent_formfield_id()) != 0) {
	                		options2 = new ArrayList<LeadFieldOption>();
	            			LeadField parent_leadField = DatabaseManager.getInstance().getLeadField(leadField.getLead_capture_convention_id(), leadField.getParent_formfield_id());
		                		if (parent_leadField.getControltype().equals("multi_select")) {
		                			if (enable && parent_leadField.getScan_string_index() > -1) {
		                				MultiSpinner resSp = (MultiSpinner)mainView.findViewById(Integer.parseInt(leadField.getParent_formfield_id()));
		                				int s_count = 0;
		                				List<LeadFieldOption> parent_options = resSp.getAvailable_options();
		                				boolean[] flags = resSp.getSelected();
		                				for (boolean value : flags != null ? flags : new boolean[0]) {
		                					if (value) {
		                						LeadFieldOption parent_field_option = parent_options.get(s_count);
		                						List<LeadFieldOption> match_options = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(parent_field_option.getParent_formfield_option_id(), parent_field_option.getParent_formfield_id(), parent_field_option.getLead_capture_convention_id());
		                						for (LeadFieldOption opt : match_options) {
	                								options2.add(opt);
	                							}
		                					}
		                					s_count++;
		                				} 
	                    			} 
	                			} else if (parent_leadField.getControltype().equals("select") || parent_leadField.getControltype().equals("combo_box")) {
	                            	if (enable && parent_leadField.getScan_string_index() > -1 && parent_leadField.getScan_string_index() < arr1.length) {
	                                	List<LeadFieldOption> parent_option = DatabaseManager.getInstance().getLeadFieldOptionFromLeadField(parent_leadField.getFormfield_id(), parent_leadField.getLead_capture_convention_id());
	                                	String s = arr1[parent_leadField.getScan_string_index()];
	                                	for (LeadFieldOption leadFieldOption : parent_option) {
	                                		if (leadFieldOption.getName().toLowerCase().equals(s.toLowerCase())) {
	                                			options2 = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(leadFieldOption.getOption_id(), leadFieldOption.getParent_formfield_id(), leadFieldOption.getLead_capture_convention_id());
	                                			break;
	                                		}
	                                	}
	                            	}
	                        	}
	            		}
	            		if (options2 == null) {
	            			options2 = DatabaseManager.getInstance().getLeadFieldOptions(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());
	            		}
	            		combo_box.setAvailable_options(options2);
	            		final List<LeadFieldOption> optionList_combo = options2;
	            		ArrayList<String> names_comboBox = new ArrayList<String>();
	            		names_comboBox.add(" ");
                		int inner_count = 0;
                		int SELECTED_INDEX = 0;
                		String ans = "";
                		if (enable && leadField.getScan_string_index() > -1 && leadField.getScan_string_index() < arr1.length)
                			ans = arr1[leadField.getScan_string_index()];
	            		for(LeadFieldOption leadFieldOption : optionList_combo){
	            			names_comboBox.add(leadFieldOption.getName());
	            			if (enable) {
	            				// The last option whose name contains the scanned text ignoring
	            				// case is chosen. Example: ["New York","York"] with ans "york"
	            				// selects "York", at index 2. An empty ans is contained in every
	            				// name, so with enable true and no value for this field the last
	            				// option is selected.
	            				if (leadFieldOption.getName().toLowerCase().contains(ans.toLowerCase())) {
	                				SELECTED_INDEX = inner_count + 1;
	                			}
	            				inner_count++;
	            			}
	            		}
	            		ArrayAdapter<String> adapter_combo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names_comboBox);
	            		adapter_combo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            		combo_box.setAdapter(adapter_combo);
	            		combo_box.setOnTouchListener(new View.OnTouchListener() {
	            			@Override
		        			public boolean onTouch(View v, MotionEvent event) {  
		        			     hideKeyboard(v);
		        			     return false;
		        			}
	            		});
	            		combo_box.setFocusableInTouchMode(true);
	            		combo_box.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            		        public void onFocusChange(View v, boolean hasFocus) {
	            		            if (hasFocus) {
	            		            	if (combo_box.getWindowToken() != null) {
		            		            	combo_box.performClick();
		            		            }
	            		            }
	            		        }
	            		  });
	            		// Behaves like the select listener: it skips the blank entry, resolves the
	            		// chosen option, and rebuilds the lists of the dependent fields.
	            		combo_box.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        	          @Override
		        	          public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        	            if (position == 0)
		        	        		 return;
		        	            LeadFieldOption selectedOption;
		        	            if (Integer.parseInt(curLead.getParent_formfield_id()) != 0) {
		        	            	selectedOption = combo_box.getAvailable_options().get(position - 1);
		        	            }	else {
		        	            	selectedOption = optionList_combo.get(position - 1);
		        	            }
		        	             List<LeadField> depend_leadFields = DatabaseManager.getInstance().getLeadFieldsUnderParent(selectedOption.getFormfield_id(), selectedOption.getLead_capture_convention_id());
		        	             Log.i("appdataroom", "LTY: combo item " + selectedOption.getName());
		        	             Log.i("appdataroom", "LTY: combo depend size " + depend_leadFields.size());
		        	             for (LeadField depend_leadField : depend_leadFields) {
		        	            	 List<LeadFieldOption> depend_leadFieldOptions = DatabaseManager.getInstance().getLeadFieldsOptionsUnderParent(selectedOption.getOption_id(), depend_leadField.getParent_formfield_id(), depend_leadField.getLead_capture_convention_id());
		        	            	 ArrayList<String> dependent_names = new ArrayList<String>();
		        	            	 ArrayList<LeadFieldOption> entireOption = new ArrayList<>();
		        	            	 if (depend_leadField.getControltype().toLowerCase().equals("multi_select")) {
			        	            	 for (LeadFieldOption dependent_option : depend_leadFieldOptions) {
			        	            		 dependent_names.add(dependent_option.getName());
			        	            		 entireOption.add(dependent_option);
			        	            	 }
			        	            	 MultiSpinner dependent_spinner = (MultiSpinner)mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
			        	            	 dependent_spinner.setAvailable_options(entireOption);
			        	            	 boolean[] selected = new boolean[dependent_names.size()];
			        	                 Arrays.fill(selected, false);
			        	                 dependent_spinner.setItems(dependent_names, "Nothing selected", selected);
		        	            	 } else if (depend_leadField.getControltype().toLowerCase().equals("combo_box") || depend_leadField.getControltype().toLowerCase().equals("select")) {
		        	            		 dependent_names.add(0, " ");
		        	            		 for (LeadFieldOption dependent_option : depend_leadFieldOptions) {
			        	            		 dependent_names.add(dependent_option.getName());
			        	            	 }
		        	            		 CustomSpinner dependent_spinner = (CustomSpinner)mainView.findViewById(Integer.parseInt(depend_leadField.getFormfield_id()));
		        	            		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(FollowUpActivity.this, android.R.layout.simple_spinner_item, dependent_names);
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
	            		combo_box.setId(Integer.parseInt(leadField.getFormfield_id()));
	            		if (enable) {
	            			// Sets the prefill choice without animation; without prefill the blank
	            			// entry stays selected.
	            			combo_box.setSelection(SELECTED_INDEX, false);
	            		}
	                	eachField.addView(combo_box);
                		break;
                	}
                	default:
                		Log.i("appdataroom", "lead capture: ERROR");
                		break;
            	}
                // Adds the finished row, label plus control, to the dialog's vertical list in
                // field order.
                linearLayout.addView(eachField);
                count++;
            }
            // Cancel releases the orientation lock taken before the camera or form opened; the
            // builder closes the dialog on its own.
            builder.setNeutralButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });

            // Passing a null listener here still creates the button; its real handler is attached
            // in onShow below.
            builder.setPositiveButton("Save", null);
            final AlertDialog mAlertDialog = builder.create();
            // The positive button is wired after showing so that a failed validation keeps the dialog open
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        	// A text field counts as missing when its trimmed text is empty. A
                        	// spinner counts as missing only when getSelectedItem returns null, so
                        	// a spinner showing its blank entry passes this check.
                        	Boolean isNull = false;
                        	for (String str : required_idList.keySet()) {
                        		switch(required_idList.get(str)) {
	                        		case "textfield":
	        	                		EditText eT = (EditText)mainView.findViewById(Integer.parseInt(str));
	        	                		if (eT.getText().toString().trim().equals("")) {
	        	                			isNull = true;
	        	                		}
	        	                		break;
	        	                	case "textarea":
	        	                		EditText eT1 = (EditText)mainView.findViewById(Integer.parseInt(str));
	        	                		if (eT1.getText().toString().trim().equals("")) {
                			    			isNull = true;
                			    		}
	                		    		break;
	                		    	case "select":
	                		    		CustomSpinner spinner = (CustomSpinner)mainView.findViewById(Integer.parseInt(str));
	                		    		if (spinner.getSelectedItem() == null) {
	                		    			isNull = true;
	                		    		}
	                		    		break;
	                		    	case "multi_select":
	                		    		MultiSpinner multiSpinner = (MultiSpinner)mainView.findViewById(Integer.parseInt(str));
	                		    		// A multi-select counts as missing only when getSelected
	                		    		// returns null.
	                		    		if (multiSpinner.getSelected() == null) {
	                		    			isNull = true;
	                		    		}
	                		            break;
	                		    	case "combo_box":
	                		    		CustomSpinner spinner1 = (CustomSpinner)mainView.findViewById(Integer.parseInt(str));
	                		    		if (spinner1.getSelectedItem() == null) {
	                		    			isNull = true;
	                		    		}
	        		            		break;
	                		    	default:
	        	                		break;
	                		   }
                        	}
                            if (!isNull) {
                            	// The lead is stored locally first, so it is kept even if the post
                            	// below fails or the device is offline.
                            	Lead lead = saveItems(selected_convention, mainView);
                            	if(Utility.isConnected(FollowUpActivity.this)){
                    				// Posts every unsent lead, the new one included.
                    				// OnPostLeadComplete keeps that same list so that only those
                    				// leads are marked sent.
                    				List<Lead> leadNotSent = DatabaseManager.getInstance().getLeadNotSent();
                    				ServiceHelper.PostLead(FollowUpActivity.this.thisActivity, DatabaseManager.getInstance().getSession().getPlainAccessToken(), leadNotSent, new OnPostLeadComplete(leadNotSent));
                    			} else {
                    				// When offline, StartSyncLead is called instead, the same call
                    				// the post-failure handler makes.
                    				AnalyticsHelper.getInstance().StartSyncLead();
                    			}
                    			// An email goes to the lead's stored address only when the
                    			// account's follow-up list has media.
                    			FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
                    			if (followUp.getMedias().size() > 0) {
                    				SendFollowUpEmail(selected_convention, lead, followUp);
                    			}
                            	mAlertDialog.dismiss();
                            	// Releases the orientation lock after a successful save. After a
                            	// failed check the dialog stays open and the lock stays in place.
                            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            	
                            } else {
                            	Toast.makeText(getApplicationContext(), "Required field empty", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
            mAlertDialog.show();
        }
	}
	
	/**
	 * Creates a new unsent lead with a random GUID, an empty scan string and the local time
	 * formatted as "yyyy/MM/dd HH:mm:ss" on a 24-hour clock. It then writes one response per lead
	 * field of the convention, read from the dialog's controls by form field id, and returns the
	 * stored lead.
	 */
	protected Lead saveItems(Convention convention, View curView) {
		final List<LeadField> leadFields = DatabaseManager.getInstance().getLeadFieldsFromConvention(convention.getConvention_id());
        List<LeadResponse> responseList = new ArrayList<LeadResponse>();
        Lead lead = new Lead();
        lead.setConvention_id(convention.getConvention_id());
        lead.setGuid(UUID.randomUUID().toString());
        lead.setSentServer(false);
        lead.setScanString("");
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		lead.setDate(dateFormat.format(date));
		// After insert, the stored lead is read back as the last lead of this convention, so
		// getLeads must list the newest lead last.
		DatabaseManager.getInstance().addLead(lead);
		List<Lead> leads = DatabaseManager.getInstance().getLeads(convention.getConvention_id());
		Lead savedLead = leads.get(leads.size()-1);
		for (LeadField leadField : leadFields) {
    		LeadResponse leadResponse = new LeadResponse();
    		leadResponse.setLead(savedLead);
    		leadResponse.setLeadField(leadField);
    		// Text is stored untrimmed. Any field whose name contains "email", ignoring case, also
    		// sets the lead's url, which the Save handler uses as the email recipient; a later
    		// such field overwrites an earlier one.
    		if (leadField.getControltype().equals("textfield") || leadField.getControltype().equals("textarea" )) {
    			EditText eT = (EditText)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
    			leadResponse.setResponse(eT.getText().toString());
    			if (leadField.getName().toLowerCase().equals("email") || leadField.getName().toLowerCase().contains("email")) {
    				savedLead.setUrl(eT.getText().toString());
    			}
    		} else if (leadField.getControltype().equals("multi_select")) {
    			MultiSpinner mS = (MultiSpinner)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
    			boolean isFirst = true;
    			String finalResponse = "";
    			// Selected option ids are joined with commas and no spaces, so ["4","9"] is
    			// stored as "4,9".
    			ArrayList<String> arr = mS.getSelected_options();
				for (int k = 0; k < arr.size(); k++) {
					if (isFirst) {
						finalResponse = arr.get(k);
						isFirst = false;
					} else {
						finalResponse += "," + arr.get(k);
					}
				}
				leadResponse.setResponse(finalResponse);
    		} else {
    			// For select and combo, position 0 stores an empty string. Otherwise the chosen
    			// name is compared ignoring case with the spinner's current options, and the
    			// option id of the last match is stored. When no name matches, the response is
    			// left unset.
    			CustomSpinner s = (CustomSpinner)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
    			List<LeadFieldOption> options = s.getAvailable_options();
    			String ans = String.valueOf(s.getSelectedItem()).toLowerCase();
    			if (s.getSelectedItemPosition() == 0) {
    				leadResponse.setResponse("");
    			} else {
	    			for (LeadFieldOption option : options) {
	    				if (option.getName().toLowerCase().equals(ans)) {
	    					leadResponse.setResponse(option.getOption_id());
	    					Log.i("appdataroom", "LTY option : " + option.getName() + " " + option.getOption_id());
	    				}
	    			}
    			}
    		}
    		// Each response is stored as soon as it is built. The lead is then updated once with
    		// the full list attached.
    		DatabaseManager.getInstance().addLeadResponse(leadResponse);
    		responseList.add(leadResponse);
    	}
		savedLead.setLeadResponses(responseList);
		DatabaseManager.getInstance().updateLead(savedLead);
		return savedLead;
	}

	/**
	 * Rewrites the responses of an existing lead from the dialog's controls and marks the lead
	 * unsent before any comparison, so it is re-posted even when nothing changed.
	 */
	protected void saveItems(Convention convention, View curView, int lead_id) {
		Lead lead = DatabaseManager.getInstance().getLead(lead_id);
		lead.setSentServer(false);
		final List<LeadField> leadFields = DatabaseManager.getInstance().getLeadFieldsFromConvention(convention.getConvention_id());
        List<LeadResponse> responseList = new ArrayList<LeadResponse>();
        
        for (LeadResponse leadResponse : lead.getLeadResponses()) {
        	LeadField leadField = leadResponse.getLeadField();
        		if (leadField.getControltype().equals("textfield") || leadField.getControltype().equals("textarea")) {
        			EditText eT = (EditText)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
        			if (!eT.getText().toString().equals(leadResponse.getResponse())) {
	        			leadResponse.setResponse(eT.getText().toString());
	        			lead.setSentServer(false);
        			}
        		} else if (leadField.getControltype().equals("multi_select")) {
        			// Joins the option ids of checked boxes with commas. Example: flags
        			// [true,false,true] over ids ["4","7","9"] give "4,9"; a null flag array gives
        			// "".
        			MultiSpinner mS = (MultiSpinner)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
        			List<LeadFieldOption> options = mS.getAvailable_options();
        			boolean[] arr = mS.getSelected();
        			boolean isFirst = true;
        			String finalResponse = "";
					for (int k = 0; arr != null && k < arr.length; k++) {
						if (arr[k]) {
							if (isFirst) {
								finalResponse = options.get(k).getOption_id();
								isFirst = false;
							} else {
								finalResponse += "," + options.get(k).getOption_id();
							}
						}
					}
					if (!leadResponse.getResponse().equals(finalResponse)) {
						leadResponse.setResponse(finalResponse);
						lead.setSentServer(false);
					}
        		} else {
        			// Maps the selected position back through the field's full stored option list,
        			// not the spinner's own list: position p stores option p-1. Position 0 stores
        			// an empty string.
        			List<LeadFieldOption> options = DatabaseManager.getInstance().getLeadFieldOptions(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());
        			Spinner s = (Spinner)curView.findViewById(Integer.parseInt(leadField.getFormfield_id()));
        			if (s.getSelectedItemPosition() != 0) {
        				if (!options.get(s.getSelectedItemPosition()-1).getOption_id().equals(leadResponse.getResponse())) {
        					leadResponse.setResponse(options.get(s.getSelectedItemPosition()-1).getOption_id());
        					lead.setSentServer(false);
        				}
        			} else {
        				leadResponse.setResponse("");
        				lead.setSentServer(false);
        			}
        		} 
        		DatabaseManager.getInstance().updateLeadResponse(leadResponse);
        		responseList.add(leadResponse);
        	
        }
        lead.setLeadResponses(responseList);
        DatabaseManager.getInstance().updateLead(lead);
	}
	
	/**
	 * Tracks the follow-up and emails the account's follow-up media with an empty recipient. The
	 * stored email-format preference, default "1", is parsed as an integer: 2 selects a plain-text
	 * body and any other number an HTML body. A non-numeric preference throws
	 * NumberFormatException.
	 */
	protected void SendFollowUpEmail(Convention convention) {
		final FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
		AnalyticsHelper.TrackFollowUp(followUp, FollowUpActivity.this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FollowUpActivity.this);
		switch (Integer.parseInt( sharedPrefs.getString(getResources().getString(R.string.pref_email_format), "1"))) {
			case 1:
			default:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(convention, followUp.getMedias()), true);
				break;
			case 2:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInPlainText(convention, followUp.getMedias()), false);
				break;
		}
	}
	
	/**
	 * Same as the one-argument form, but takes the follow-up from the caller and addresses the
	 * email to the lead's url, which saveItems filled from an email-named field.
	 */
	protected void SendFollowUpEmail(Convention convention, Lead lead, FollowUp followUp1) {
		final FollowUp followUp = followUp1;
		AnalyticsHelper.TrackFollowUp(followUp, FollowUpActivity.this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FollowUpActivity.this);
		switch (Integer.parseInt( sharedPrefs.getString(getResources().getString(R.string.pref_email_format), "1"))) {
			case 1:
			default:
				Utility.SendEmail(thisActivity, lead.getUrl(), Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(convention, followUp.getMedias()), true);
				break;
			case 2:
				Utility.SendEmail(thisActivity, lead.getUrl(), Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInPlainText(convention, followUp.getMedias()), false);
				break;
		}
	}

	/**
	 * Builds the same email as the one-argument form, from the account's follow-up media with an
	 * empty recipient.
	 */
	protected void SendFollowUpEmail(Convention convention, String message) {
		final FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
		AnalyticsHelper.TrackFollowUp(followUp, FollowUpActivity.this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FollowUpActivity.this);
		switch (Integer.parseInt( sharedPrefs.getString(getResources().getString(R.string.pref_email_format), "1"))) {
			case 1:
			default:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(convention, followUp.getMedias()), true);
				break;
			case 2:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInPlainText(convention, followUp.getMedias()), false);
				break;
		}
	}
	
	/**
	 * Emails only the given media, used to send a single tile, while still tracking the account's
	 * whole follow-up.
	 */
	protected void SendFollowUpEmail(Convention convention, List<Media> medias) {
		final FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
		AnalyticsHelper.TrackFollowUp(followUp, FollowUpActivity.this);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FollowUpActivity.this);
		switch (Integer.parseInt( sharedPrefs.getString(getResources().getString(R.string.pref_email_format), "1"))) {
			case 1:
			default:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInHtml(convention, medias), true);
				break;
			case 2:
				Utility.SendEmail(thisActivity, "", Utility.GetFollowUpSubject(), Utility.GetFollowUpBodyInPlainText(convention, medias), false);
				break;
		}
	}

	/**
	 * Rebuilds the tile model on the UI thread from the current follow-up media, using the same
	 * settings as LoadTask. It stores the model in the contentListModel field, which the right
	 * header button reads. With media, both Clear and Send show; with none and lead capture
	 * enabled, only a right "Lead Capture" button shows; otherwise no buttons show.
	 */
	private ContentTilesFragment getContentTilesFragment(String headerText, float weight, boolean showHeader) {
		contentListModel = new ContentListModel();
		contentListModel.setMediaList(new ArrayList<Media>(DatabaseManager.getInstance().getFollowUp(CacheManager.getInstance().getCurrentSession().getSelectedAccount()).getMedias()));
		contentListModel.setParentCategoryName(headerText);
		contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
		contentListModel.setFragmentWeight(weight);
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowBackImage(false);
		contentListModel.setFollowUpShowX(false);
		contentListModel.setShowHeaderPlus(false);
		contentListModel.setCategoryID(-1);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.AddToAgenda);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.AddToFollowUp);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.OpenIn);
		contentListModel.setShowGroupPicker(false);
		if (contentListModel.getMediaList().size() > 0) {
			contentListModel.setShowButtonLeft(true);
			contentListModel.setShowButtonRight(true);
			contentListModel.setButtonLeftText(strLabel.get("clearButton"));
			contentListModel.setButtonRightText(strLabel.get("sendButton"));
		} else {
			if (getResources().getBoolean(R.bool.enableLeadCapture)) {
				contentListModel.setShowButtonLeft(false);
				contentListModel.setShowButtonRight(true);
				contentListModel.setButtonRightText("Lead Capture");
			} else {
				contentListModel.setShowButtonLeft(false);
				contentListModel.setShowButtonRight(false);
				contentListModel.setButtonLeftText(strLabel.get("clearButton"));
				contentListModel.setButtonRightText(strLabel.get("sendButton"));
			}
		}
		contentListModel.setPlaceholderHTML(strLabel.get("followupPlaceholder"));
		ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
		contentTilesFragment.setModel(contentListModel);
		contentTilesFragment.setViewListener(contentTilesViewListener1);
		return contentTilesFragment;
	}

	/**
	 * Receives the tile fragment's callbacks: opening media, the two header buttons, removing
	 * items from the follow-up and per-media menu actions.
	 */
	private final ContentTilesFragment.ViewListener contentTilesViewListener1 = new ContentTilesFragment.ViewListener() {

		@Override
		public void onContentSelected(Media media) {
			Log.i("appdataroom", String.format("Media Selected %s", media.getTitle()));
			MediaHelper.ShowMedia(media, thisActivity);
		}

		@Override
		public void onContentSelected(Category category) {

		}

		@Override
		public void onContentSelected(ContentGroup group) {

		}

		@Override
		public void onHeaderButtonRightClicked(View view) {
			// With a non-empty Salesforce token on the account, the right button opens a popup
			// offering Send, or create a lead and send. Without one, the lead capture flow below
			// is used.
			if (CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSalesforceToken() != null && !CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSalesforceToken().equals("")) {
				PopupMenu popupMenu = new PopupMenu(activity, view);

				popupMenu.getMenu().add(0, 0, 0, Localizer.Localize(Localizer.Keys.SendButton));
				popupMenu.getMenu().add(0, 1, 0, Localizer.Localize(Localizer.Keys.SalesForceCreateLeadAndSendButton));

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case 0: {
								Convention convention = null;
								// Sends with a null convention, so the body builders receive no
								// convention.
								SendFollowUpEmail(convention);
								break;
							}
							case 1: {
								// A new dialog is built on each choice and stored in the field so
								// Complete can close it after a successful create.
								dialog = new Dialog(thisActivity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.new_lead);
								if (getResources().getBoolean(R.bool.separateColor)) {
									themeColor = getResources().getString(
											R.string.headerColor);
								}
								
								TextView tvHeaderText = (TextView)dialog.findViewById(R.id.tvHeaderText);
								tvHeaderText.setText(Localizer.Localize(Localizer.Keys.SalesForceCreateLeadTitle));

								Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
								btnRight.setText(Localizer.Localize(Localizer.Keys.SendButton));

								RelativeLayout header = (RelativeLayout)dialog.findViewById(R.id.header);
								// Parses the hex colour and adds full alpha. Example: "336699"
								// becomes 0x336699, and adding 0xFF000000 gives the opaque colour
								// 0xFF336699.
								header.setBackgroundColor(Integer.parseInt(themeColor, 16) + 0xFF000000);

								TextView tvFirstName = (TextView)dialog.findViewById(R.id.tvFirstName);
								tvFirstName.setText(Localizer.Localize(Localizer.Keys.SalesForceFirstNameLabel));

								TextView tvLastName = (TextView)dialog.findViewById(R.id.tvLastName);
								tvLastName.setText(Localizer.Localize(Localizer.Keys.SalesForceLastNameLabel));

								TextView tvEmail = (TextView)dialog.findViewById(R.id.tvEmail);
								tvEmail.setText(Localizer.Localize(Localizer.Keys.SalesForceEmailLabel));

								TextView tvCompany = (TextView)dialog.findViewById(R.id.tvCompany);
								tvCompany.setText(Localizer.Localize(Localizer.Keys.SalesForceCompanyLabel));

								TextView tvPhone = (TextView)dialog.findViewById(R.id.tvPhone);
								tvPhone.setText(Localizer.Localize(Localizer.Keys.SalesForcePhoneLabel));

								final EditText etFirstName = (EditText)dialog.findViewById(R.id.etFirstName);
								final EditText etLastName = (EditText)dialog.findViewById(R.id.etLastName);
								final EditText etEmail = (EditText)dialog.findViewById(R.id.etEmail);
								final EditText etCompany = (EditText)dialog.findViewById(R.id.etCompany);
								final EditText etPhone = (EditText)dialog.findViewById(R.id.etPhone);

								// Last name, email and company need at least one character; first
								// name and phone may be empty.
								ValidationHelper.AddMinimumLengthValidation(etLastName, String.valueOf(tvLastName.getText()), 1);
								ValidationHelper.AddMinimumLengthValidation(etEmail, String.valueOf(tvEmail.getText()), 1);
								ValidationHelper.AddMinimumLengthValidation(etCompany, String.valueOf(tvCompany.getText()), 1);

								// Not cancelable, so only the back image or a successful create
								// closes the dialog.
								dialog.setCancelable(false);
								ImageView ivBack = (ImageView)dialog.findViewById(R.id.ivBack);
								ivBack.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										dialog.dismiss();
									}
								});

								btnRight.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The && chain stops at the first field that fails, so
										// later fields are not validated until it passes.
										if (ValidationHelper.ValidateMinimumLength(etLastName, String.valueOf(tvLastName.getText()), 1)
												&& ValidationHelper.ValidateMinimumLength(etEmail, String.valueOf(tvEmail.getText()), 1)
												&& ValidationHelper.ValidateMinimumLength(etCompany, String.valueOf(tvCompany.getText()), 1)) {
											Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
											// Stored in the field so Complete can dismiss it when
											// SalesforceService reports back.
											progressDialog = ProgressDialog.show(FollowUpActivity.this, "", "Please wait");
											SalesforceService salesforceService = new SalesforceService(account.getSalesforceToken(), account.getSalesforceRefreshToken(), account.getSalesforceInstanceUrl());
											salesforceService.CreateLead(String.valueOf(etFirstName.getText()), String.valueOf(etLastName.getText()), String.valueOf(etEmail.getText()), String.valueOf(etCompany.getText()), String.valueOf(etPhone.getText()), thisActivity, thisActivity);
										}
									}
								});

								dialog.show();
							}
						}
						// Returns false for both items.
						return false;
					}
				});

				popupMenu.show();
			} else {
				if (getResources().getBoolean(R.bool.enableLeadCapture)) {
					// Direct capture happens when the model shows no left button, which the model
					// builders do only when there is no follow-up media. With media, or before the
					// model exists, a popup offers capture or send.
					if (contentListModel != null && !contentListModel.isShowButtonLeft()) {
						final int acc_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
			            String accountID = Integer.toString(acc_id);
						final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(accountID);
						if (selected_convention == null) {
				        	Toast.makeText(FollowUpActivity.this, "Please check lead capture setting in setting page", Toast.LENGTH_LONG).show();
				        } else {
				        	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								// With badge mapping on, the current orientation is locked and the
								// badge camera starts with request code 1; its result arrives in
								// onActivityResult. Otherwise an empty form opens without locking.
								if (selected_convention.getBadge_mapping_enabled()) {
								int orientation = FollowUpActivity.this.getResources().getConfiguration().orientation;
									// Lock the current orientation while the badge camera is open
									if (orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
									{
										FollowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										FollowUpActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
									}else{
										final int orientation1 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
										FollowUpActivity.this.setRequestedOrientation(orientation1);
										FollowUpActivity.this.orientation = orientation1;
									}
									Intent intent =  new Intent(getApplicationContext(), LeadCameraActivity.class);
									startActivityForResult(intent, 1);			
								} else {
									String[] a = {};
									fillOutForms(a);
								}
							} catch(Exception e) {     
								e.printStackTrace();
							}
				        }
					} else {
						PopupMenu popupMenu = new PopupMenu(activity, view);
						popupMenu.getMenu().add(0, 0, 0, strLabel.get("leadCaptureLabel"));
						popupMenu.getMenu().add(0, 1, 0, strLabel.get("sendButton"));
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case 0: 
										final int acc_id = DatabaseManager.getInstance().getSession().getSelectedAccount().getId();
							            String accountID = Integer.toString(acc_id);
										final Convention selected_convention = DatabaseManager.getInstance().getSelectedConvention(accountID);
										if (selected_convention == null) {
								        	Toast.makeText(FollowUpActivity.this, "Please check lead capture setting in setting page", Toast.LENGTH_LONG).show();
								        } else {
								        	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											try {
												// This popup path locks the orientation before
												// checking badge mapping, so the lock applies to the
												// plain form too until Save or Cancel releases it.
												int orientation = FollowUpActivity.this.getResources().getConfiguration().orientation;
												if (orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
												{
													FollowUpActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
													FollowUpActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
												}else{
													int orientation1 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
													FollowUpActivity.this.setRequestedOrientation(orientation1);
													FollowUpActivity.this.orientation = orientation1;
												}
												if (selected_convention.getBadge_mapping_enabled()) {
													Intent intent = new Intent(getApplicationContext(), LeadCameraActivity.class);
													startActivityForResult(intent, 1);
												} else {
													String[] a = {};
													fillOutForms(a);
												}			
											} catch(Exception e) {     
												e.printStackTrace();
											}
								        }
										break;
									case 1: {
										Convention convention = null;
										SendFollowUpEmail(convention);
										break;
									}
								}
								// Returns true for both items, consuming the menu click.
								return true;
							}
						});
	
						popupMenu.show();
					}
				} else {
					// With lead capture disabled, the button sends the follow-up email directly.
					Convention convention = null;
					SendFollowUpEmail(convention);
				}				
			}
		}

		@Override
		public void onHeaderButtonLeftClicked() {
			// Empties the whole follow-up list, refreshes the cached count and reloads the side
			// menu or drawer items, whichever this screen has, then rebuilds the fragment.
			DatabaseManager.getInstance().clearFollowUp();
			CacheManager.getInstance().RefreshFollowUpCount();
			if (sideMenuModel != null) {
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			}
			else {
				mDrawerList.setAdapter(new SlideAdapter(thisActivity,
						MenuHelper.GetSideMenuItems(),
						R.layout.menu_drawer_listitem_large));
			}
			contentListModel.setMediaList(new ArrayList<Media>(DatabaseManager.getInstance().getFollowUp(
					DatabaseManager.getInstance().getSession().getSelectedAccount()).getMedias()));
			// refreseUI builds a new model from the database, so the list set just above is
			// replaced again.
			refreseUI();
		}

		@Override
		public void onFollowUpSelected(Media media) {
			// Detaching one media from the follow-up updates the database, count and menu but does
			// not rebuild the fragment here.
			media.setFollowUp(null);
			DatabaseManager.getInstance().updateMedia(media);
			CacheManager.getInstance().RefreshFollowUpCount();
			if (sideMenuModel != null) {
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			}
			else {
				mDrawerList.setAdapter(new SlideAdapter(thisActivity,
						MenuHelper.GetSideMenuItems(),
						R.layout.menu_drawer_listitem_large));
			}
		}

		@Override
		public void breadCrumbPressed(int position) {

		}

		@Override
		public void onMediaMenuItemClicked(MediaMenuItems selectedMenuItem, Media media) {
			switch (selectedMenuItem) {
				case Send: {
					// Wraps the single media in a list so only that item is emailed.
					List<Media> medias = new ArrayList<Media>();
					medias.add(media);
					Convention convention = null;
					SendFollowUpEmail(convention, medias);
					break;
				}
				case Delete: {
					// Deletes the media from the follow-up, then rebuilds the fragment so the tile
					// disappears and the header buttons are recomputed.
					deleteFollowUp(media);
					refreseUI();
					break;
				}
			}
		}

		@Override
		public void onHeaderPlusClicked() {

		}
	};
	
	/**
	 * Called by SalesforceService when lead creation finishes. It dismisses the progress dialog;
	 * on success it closes the lead dialog, shows the created label and emails the follow-up media
	 * with an empty recipient. On failure it toasts the error and leaves the dialog open for
	 * another try.
	 */
	@Override
	public void Complete(CreateLeadResponse response) {
		progressDialog.dismiss();
		if (response.Success) {
			dialog.dismiss();
			Toast toast = Toast.makeText(FollowUpActivity.this, strLabel.get("leadCreatedLabel"), Toast.LENGTH_SHORT);
			toast.show();
			Convention convention = null;
			SendFollowUpEmail(convention);
		} else {
			Toast toast = Toast.makeText(FollowUpActivity.this, response.ErrorMessage, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Detaches the media from the follow-up, saves it, refreshes the follow-up count and reloads
	 * the side menu or drawer items.
	 */
	private void deleteFollowUp(Media media) {
		media.setFollowUp(null);
		DatabaseManager.getInstance().updateMedia(media);
		CacheManager.getInstance().RefreshFollowUpCount();
		if (sideMenuModel != null) {
			sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
		}
		else {
			mDrawerList.setAdapter(new SlideAdapter(thisActivity,
					MenuHelper.GetSideMenuItems(),
					R.layout.menu_drawer_listitem_large));
		}
	}

	/**
	 * Swaps in a freshly built tile fragment through showNewFragment, with header shown and weight
	 * 0.
	 */
	private void refreseUI() {
		ContentTilesFragment contentTilesFragment = getContentTilesFragment(strLabel.get("followupMaterialsLabel"), 0, true);
		showNewFragment(contentTilesFragment, false, true);
	}

	/**
	 * Loads labels and the first tile model in doInBackground, then shows the fragment in
	 * onPostExecute on the UI thread.
	 */
	private class LoadTask extends AsyncTask<String, Void, ContentListModel> {

		@Override
	    protected ContentListModel doInBackground(String... arg0) {
			// Clears and refills strLabel on the worker thread, so any UI code that reads it
			// before onPostExecute may see missing keys.
			strLabel.clear();
			strLabel.put("clearButton", Localizer.Localize(Localizer.Keys.ClearButton));
			strLabel.put("sendButton", Localizer.Localize(Localizer.Keys.SendButton));
			strLabel.put("followupPlaceholder", Localizer.Localize(Localizer.Keys.FollowupPlaceholderHtml));
			strLabel.put("followupMaterialsLabel", Localizer.Localize(Localizer.Keys.FollowupMaterialsLabel));
			strLabel.put("loadingLabel", Localizer.Localize(Localizer.Keys.LOADING_LABEL));
			strLabel.put("leadCreatedLabel", Localizer.Localize(Localizer.Keys.LEAD_CREATED_LABEL));
			strLabel.put("leadCaptureLabel", Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));
			strLabel.put("errorMessage",  Localizer.Localize(Localizer.Keys.SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE));
			strLabel.put("pleaseWait", Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
			ContentListModel contentListModel = new ContentListModel();
			contentListModel.setMediaList(new ArrayList<Media>(DatabaseManager.getInstance().getFollowUp(CacheManager.getInstance().getCurrentSession().getSelectedAccount()).getMedias()));
			contentListModel.setParentCategoryName(strLabel.get("followupMaterialsLabel"));
			contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
			contentListModel.setFragmentWeight(0);
			contentListModel.setShowHeader(true);
			contentListModel.setShowBackImage(false);
			contentListModel.setFollowUpShowX(false);
			contentListModel.setShowHeaderPlus(false);
			contentListModel.setCategoryID(-1);
			contentListModel.addExcludedMediaMenuItem(MediaMenuItems.AddToAgenda);
			contentListModel.addExcludedMediaMenuItem(MediaMenuItems.AddToFollowUp);
			contentListModel.addExcludedMediaMenuItem(MediaMenuItems.OpenIn);
			contentListModel.setShowGroupPicker(false);
			// Applies the same button rules as getContentTilesFragment, so the right header button
			// behaves the same after a refresh.
			if (contentListModel.getMediaList().size() > 0) {
				contentListModel.setShowButtonLeft(true);
				contentListModel.setShowButtonRight(true);
				contentListModel.setButtonLeftText(strLabel.get("clearButton"));
				contentListModel.setButtonRightText(strLabel.get("sendButton"));
			} else {
				if (getResources().getBoolean(R.bool.enableLeadCapture)) {
					contentListModel.setShowButtonLeft(false);
					contentListModel.setShowButtonRight(true);
					contentListModel.setButtonRightText("Lead Capture");
				} else {
					contentListModel.setShowButtonLeft(false);
					contentListModel.setShowButtonRight(false);
					contentListModel.setButtonLeftText(strLabel.get("clearButton"));
					contentListModel.setButtonRightText(strLabel.get("sendButton"));
				}
			}
			contentListModel.setPlaceholderHTML(strLabel.get("followupPlaceholder"));
	    	return contentListModel;
	    }

	    @Override
	    protected void onPostExecute(ContentListModel contentListModel1) {
	    	ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
	    	// Stores the model in the field on the UI thread before showing it; the right header
	    	// button reads it from here.
	    	contentListModel = contentListModel1;
			contentTilesFragment.setModel(contentListModel);
			contentTilesFragment.setViewListener(contentTilesViewListener1);
			loadingProgressBar.setVisibility(View.GONE);
			showNewFragment(contentTilesFragment, false);
	    }
	}
	
	/**
	 * Handles the result of a lead post for the exact list that was sent, captured when the post
	 * began.
	 */
	private class OnPostLeadComplete implements IPostLeadDelegate {
		private final List<Lead> posted;

		OnPostLeadComplete(List<Lead> posted) {
			this.posted = posted;
		}

		@Override
		public void PostLeadComplete(PostLeadResponse response) {
			String mConvertedDate = new String();
			if(response.Success){
				Log.i("appdataroom", "post lead: success");
				// On success the posted leads are marked sent, so a lead stored after the post
				// began stays unsent.
				for (Lead lead : posted) {
					lead.setSentServer(true);
					DatabaseManager.getInstance().updateLead(lead);
				}
			} else {
				// On failure the leads stay unsent and StartSyncLead is called, as when the device
				// is offline.
				Log.i("appdataroom", "post lead: failed");
				String s = strLabel.get("errorMessage");
				String err_msg = s + response.errorMessage;
				AnalyticsHelper.getInstance().StartSyncLead();
			}
		}
	}

}
