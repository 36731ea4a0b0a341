/*
 * Base activity for the screens that host fragments. Each time it resumes it starts analytics,
 * checks the stored session (the logged-in flag and, if enabled, the device identifier), and warns
 * when the selected group's download is incomplete. It builds side navigation in one of two forms,
 * chosen by whether the layout has drawer_layout: a SideMenuFragment or a drawer ListView. Both
 * forms open the same screen-starting methods. Fragments are swapped into R.id.fragmentContainer
 * only while the activity is in front. The options menu offers search, logout and group change;
 * group changes can run a SyncHelper whose progressListener drives a progress dialog, saves the
 * group state and broadcasts "group-switch" locally.
 */
package com.valnotix.adr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.SideMenuItem;
import com.valnotix.adr.models.SideMenuModel;
import com.valnotix.adr.util.AnalyticsHelper;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.EncryptionHelper;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.SyncHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.widgets.ContentTilesFragment;
import com.valnotix.adr.widgets.SideMenuFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class for all fragment container activities
 */
class BaseFragmentContainerActivity extends FragmentActivity implements SearchView.OnQueryTextListener
{
    /**
     * Log tag used by every Log call in this class.
     */
    static final String TAG = "appdataroom";

    /**
     * Lets anonymous listeners below pass the activity where "this" would mean the listener
     * itself.
     */
    protected final Activity thisActivity = this;
    private SearchView mSearchView;

    private DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set only on the fragment path of initializeSideMenu. The sync callbacks test sideMenuModel
     * for null to decide whether to refresh this model or the drawer list adapter.
     */
    SideMenuFragment sideMenuFragment;
    SideMenuModel sideMenuModel;
    /**
     * Maps the appSection of the tapped side menu item to a screen. Any section not listed in the
     * switch is ignored.
     */
    private final SideMenuFragment.ViewListener viewListener = new SideMenuFragment.ViewListener() {

        @Override
        public void onMenuItemChanged(SideMenuItem menuItem) {
            switch (menuItem.appSection)
            {
                case Home:
                    showHome();
                    break;
                case Agenda:
                    showAgenda();
                    break;
                case FollowUp:
                    showFollowUp();
                    break;
                case WhatsNew:
                    showWhatsNew();
                    break;
                case MediaLibrary:
                    showMediaLibrary();
                    break;
                case Setting:
                    showSetting();
                    break;
            }
        }
    };

    /**
     * Screen size in dp, computed in onCreate and only logged in this class.
     */
    private float displayDensity;
    private float displayDpHeight;
    private float displayDpWidth;

    /**
     * True from onResume until onPause. It starts true, so showNewFragment calls made before the
     * first onResume still commit.
     */
    private boolean isInFront = true;

    @Override
    protected void onResume()
    {
        super.onResume();

        // Analytics reporting starts on every resume and stops in onPause, so it only runs while
        // this activity is visible.
        AnalyticsHelper.getInstance().StartAnalyticsReporter();
        // Lead syncing is started only when the enableLeadCapture resource flag is set.
        if (getResources().getBoolean(R.bool.enableLeadCapture))
        {
            AnalyticsHelper.getInstance().StartSyncLead();
        }

        // Check to ensure that we're logged in. If not,
        // log out and go back to the login activity.
        checkLoggedIn();
        isInFront = true;

        Session session = DatabaseManager.getInstance().getSession();

        // The session is read again here, and an account being selected implies it has a selected
        // content group, which is dereferenced. A download flag saved as false by onSyncIncomplete
        // makes this storage-full alert show on every resume until a sync completes.
        if (session != null && session.getSelectedAccount() != null && !DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().isDownloadComplete()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(Localizer.Localize(Localizer.Keys.ERROR_STORAGE_FULL_LABEL))
                    .setMessage(Localizer.Localize(Localizer.Keys.ERROR_STORAGE_FULL_DESC))
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Treats the user as logged out when there is no stored session, when its logged-in flag is
     * false, or, with enforceDeviceIdentifier on, when the stored identifier differs from the
     * current one. Any of these ends in doLogout, which finishes this activity.
     */
    private void checkLoggedIn()
    {
        boolean loggedIn = true;
        Session session = DatabaseManager.getInstance().getSession();
        if (session == null)
        {
            loggedIn = false;
        }
        else
        {
            if (!session.getLoggedIn())
            {
                loggedIn = false;
            }
            if (getResources().getBoolean(R.bool.enforceDeviceIdentifier))
            {
                String deviceIdentifier = session.getPlainDeviceIdentifier();
                String currentDeviceIdentifier = EncryptionHelper.getDeviceIdentifier();
                // equals is called on the stored identifier, so it must be non-null whenever
                // enforcement is on.
                if (!deviceIdentifier.equals(currentDeviceIdentifier))
                {
                    Log.i(TAG, "Mismatched device identifier, logging out");
                    loggedIn = false;
                }
            }
        }

        if (!loggedIn)
        {
            doLogout();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsHelper.getInstance().StopAnalyticsReporter();

        isInFront = false;
    }

    /**
     * Gates showNewFragment and showAgenda so fragment transactions are skipped while the activity
     * is paused.
     */
    public boolean isActive() {
        return isInFront;
    }

    /**
     * Initialize the side menu
     *
     * @param sideMenuFragmentContainerID ID of view where side menu should be shown
     */
    void initializeSideMenu(int sideMenuFragmentContainerID)
    {
        System.out.println("initializeSideMenu");
        // Must run after setContentView, because findViewById searches the inflated layout.
        // Without drawer_layout, the menu is added as a fragment into the given container. With
        // it, the container ID is ignored and the drawer list is filled instead.
        if (findViewById(R.id.drawer_layout) == null)
        {
            sideMenuModel = new SideMenuModel();
            sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());

            sideMenuFragment = new SideMenuFragment();
            sideMenuFragment.setModel(sideMenuModel);
            sideMenuFragment.setViewListener(viewListener);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(sideMenuFragmentContainerID, sideMenuFragment);
            // The commit is asynchronous, so the fragment is attached on a later pass of the main
            // thread.
            transaction.commit();
        }
        else
        {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            // Row positions here are mapped to screens by fixed index in DrawerItemClickListener,
            // so the item order must match positions 0 to 5.
            mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // The toggle ties the action bar home icon to the drawer. Its open and close callbacks
            // do nothing; onPostCreate syncs its state and onConfigurationChanged forwards to it.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){

                public void onDrawerClosed(View view) {
                }

                public void onDrawerOpened(View drawerView) {
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // The drawer path requires the activity to have an action bar; otherwise getActionBar
            // returns null here.
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

        }
    }

    /**
     * Initialize the side menu
     *
     * @param sideMenuFragmentContainerID ID of view where side menu should be shown
     */
    void initializeSideMenu(int sideMenuFragmentContainerID, ArrayList<SideMenuItem> sideMenuItems)
    {
        System.out.println("initializeSideMenu");
        // Same as the other overload, but the caller supplies the items for either path. In the
        // drawer path, taps are still mapped by position in DrawerItemClickListener. The sync
        // callbacks later reset the menu from MenuHelper.GetSideMenuItems, which replaces this
        // list.
        if (findViewById(R.id.drawer_layout) == null)
        {
            sideMenuModel = new SideMenuModel();
            sideMenuModel.setMenuItems(sideMenuItems);

            sideMenuFragment = new SideMenuFragment();
            sideMenuFragment.setModel(sideMenuModel);
            sideMenuFragment.setViewListener(viewListener);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(sideMenuFragmentContainerID, sideMenuFragment);
            transaction.commit();
        }
        else
        {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerList.setAdapter(new SlideAdapter(thisActivity, sideMenuItems, R.layout.menu_drawer_listitem_large));
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){

                public void onDrawerClosed(View view) {
                }

                public void onDrawerOpened(View drawerView) {
                }
            };

            mDrawerLayout.setDrawerListener(mDrawerToggle);

            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerLayout != null)
        {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mDrawerLayout != null)
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Convenience method used to load up a new fragment
     *
     * @param fragment The Fragment to show
     * @param addToBackStack Indicates whether this transaction is addable to the back stack
     */
    void showNewFragment( Fragment fragment, boolean addToBackStack )
    {
        // Defaults to not forcing, so the fragment is dropped while the activity is not in front.
        showNewFragment(fragment, addToBackStack, false);
    }
    /**
     * Convenience method used to load up a new fragment
     *
     * @param fragment The Fragment to show
     * @param addToBackStack Indicates whether this transaction is addable to the back stack
     * @param forceShowEvenIfInactive Will show the fragment even if the activity is considered to be inactive
     */
    void showNewFragment( Fragment fragment, boolean addToBackStack, boolean forceShowEvenIfInactive )
    {
        // When inactive and not forced, no transaction is made and the fragment is discarded.
        if (isActive() || forceShowEvenIfInactive) {
            List<Fragment> fragments = new LinkedList<Fragment>();
            fragments.add(fragment);
            showNewFragments(fragments, addToBackStack);
        }
    }

    /**
     * Convenience method used to load up new fragments
     *
     * @param fragments List of Fragments to show
     * @param addToBackStack Indicates whether this transaction is addable to the back stack
     */
    void showNewFragments( List<Fragment> fragments, boolean addToBackStack )
    {
        // The first fragment replaces whatever is in fragmentContainer, and each later one is
        // added on top in list order. For [A, B, C], A replaces the current content, then B and C
        // are added. An empty list commits an empty transaction. There is no isActive check here,
        // so callers do the gating.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int count = 0;
        for (Fragment fragment : fragments)
        {
            if (count == 0)
            {
                transaction.replace(R.id.fragmentContainer, fragment);
            }
            else
            {
                transaction.add(R.id.fragmentContainer, fragment);
            }
            count++;
        }


        if (addToBackStack)
        {
            // An unnamed entry, so one back press reverses the whole transaction, including every
            // fragment added in it.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Only runs while active. It passes isShared to the fragment through its arguments bundle,
     * which replaces any arguments the fragment already had, and always adds a back stack entry.
     */
    void showAgenda(Fragment fragment, boolean addToBackStack, boolean isShared )
    {
        if (isActive()) {
            Bundle data = new Bundle();
            data.putBoolean("isShared", isShared);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            fragment.setArguments(data);
            transaction.replace(R.id.fragmentContainer, fragment);

            transaction.addToBackStack(null);

            transaction.commit();
        }
    }

    void showHome()
    {
        // The application context only supplies the component's package. Starting it from this
        // activity keeps the new screen in the current task. The same pattern is used by each show
        // method below.
        Intent loginIntent = new Intent(getApplicationContext(), HomeActivity.class);
        this.startActivity(loginIntent);

    }

    private void showAgenda()
    {

        Intent loginIntent = new Intent(getApplicationContext(), AgendaActivity.class);
        this.startActivity(loginIntent);
    }

    private void showFollowUp()
    {
        Intent loginIntent = new Intent(getApplicationContext(), FollowUpActivity.class);
        this.startActivity(loginIntent);
    }

    private void showWhatsNew()
    {
        Intent loginIntent = new Intent(getApplicationContext(), WhatsNewActivity.class);
        this.startActivity(loginIntent);
    }

    private void showMediaLibrary()
    {
        Intent loginIntent = new Intent(getApplicationContext(), MediaLibraryActivity.class);
        this.startActivity(loginIntent);

    }

    private void showSetting()
    {
        Intent loginIntent = new Intent(getApplicationContext(), SettingsActivity.class);
        // REORDER_TO_FRONT brings an existing SettingsActivity in the task forward instead of
        // creating another instance.
        this.startActivity(loginIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    private ContentTilesFragment getContentTilesFragment(float fragmentWeight)
    {
        // HOME PAGE ICONS
        ContentListModel contentListModel = new ContentListModel();
        // The theme color comes from the database copy of the selected group, found by its ID, not
        // from the cached object. This needs a current session with a selected account and group.
        contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        contentListModel.setShowHeader(true);
        contentListModel.setShowHeaderPlus(false);
        contentListModel.setFragmentWeight(fragmentWeight);
        // Delete and Send are hidden from the tile menus. The header is shown without its plus
        // button, and a group picker lists the downloaded groups.
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);

        contentListModel.setFollowUpShowX(false);
        contentListModel.setShowGroupPicker(true);

        contentListModel.setContentGroups(DatabaseManager.getInstance().getDownloadedContentGroup());

        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentListModel);
        contentTilesFragment.setViewListener(contentTilesListener);
        return contentTilesFragment;
    }

    /**
     * Content Tiles View Listener
     *
     */
    public final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {
        @Override
        public void onFollowUpSelected(Media media) {
            // Not going to happen here. Nothing need be done.
        }

        @Override
        public void onContentSelected(Category category) {
            // Not going to happen here. Nothing need be done.
        }

        @Override
        public void onContentSelected(Media media) {
            // Not going to happen here. Nothing need be done.
        }

        @Override
        public void onContentSelected(ContentGroup contentGroup) {
            // This will only happen at this level if a user opted to switch home screen groups. Handle the change.
            Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
            // Saves the new group on the account, then refreshes the cache so that
            // getCurrentSession returns it before the broadcast tells local receivers to reload.
            account.setSelectedContentGroup(contentGroup);
            DatabaseManager.getInstance().updateAccount(account);
            CacheManager.getInstance().RefreshCurrentSession();
            Intent intent = new Intent("group-switch");
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
            getFragmentManager().popBackStack();
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems menuItem, Media media) {
            // Doesn't happen here, not configured.
        }

        @Override
        public void onHeaderPlusClicked() {
            // Doesn't happen here, not configured.
        }

        @Override
        public void onHeaderButtonRightClicked(View view) {
            // Doesn't happen here, not configured.

        }

        @Override
        public void onHeaderButtonLeftClicked() {
            // Doesn't happen here, not configured.
        }

        @Override
        public void breadCrumbPressed(int number)
        {
        }
    };

    public boolean mate = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_activity, menu);

        // The menu layout must contain menu_search, menu_logout and whichever of menu_settings or
        // change_group the forOldBuild branch below reads.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) searchItem.getActionView();

        setupSearchView(searchItem);

        // Logout button
        MenuItem menu_logout = menu.findItem(R.id.menu_logout);
        // Builds the name suffix for the logout title. With both names set it is "(First Last)",
        // with one it is just that name in parentheses, and with neither it is empty. For example,
        // firstName "Ann" and lastName null give "(Ann)". The suffix is appended to the label with
        // no space.
        Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
        String firstName = account.getFirstName();
        String lastName = account.getLastName();
        String firstAndLastName = new String();
        if (firstName != null && lastName != null)
        {
            firstAndLastName = "(" + firstName + " " + lastName + ")";
        } else if (firstName != null)
        {
            firstAndLastName = "(" + firstName + ")";
        } else if (lastName != null)
        {
            firstAndLastName = "(" + lastName + ")";
        }

        menu_logout.setTitle(Localizer.Localize(Localizer.Keys.LogOutButton) + firstAndLastName);

        // This flag picks which item gets a localized title, and onOptionsItemSelected uses the
        // same flag to pick which item ID it handles.
        if (getResources().getBoolean(R.bool.forOldBuild)) {
                MenuItem menu_settings = menu.findItem(R.id.menu_settings);
                menu_settings.setTitle(Localizer.Localize(Localizer.Keys.SettingsLabel));
        } else {
            MenuItem menu_changeGroup = menu.findItem(R.id.change_group);
            menu_changeGroup.setTitle(Localizer.Localize(Localizer.Keys.ChangeGroupButton));
        }

        return true;
    }

    private void setupSearchView(MenuItem searchItem) {
        // Submitting the query reaches onQueryTextSubmit, which opens SearchActivity.
        mSearchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onOptionsItemSelected = true;

        // The drawer toggle gets the first chance; when it consumes the tap on the home icon, the
        // result is true. Without a drawer the toggle is null, so every item goes to the handling
        // below.
        if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item))
        {

            // Handle our menu items
            int itemId = item.getItemId();
            if (getResources().getBoolean(R.bool.forOldBuild)) {
                if (itemId == R.id.menu_settings) {
                    Intent settings = new Intent(this, SettingsActivity.class);
                    startActivity(settings);
                } else if (itemId == R.id.menu_logout) {
                    doLogout();
                } else
                    onOptionsItemSelected = super.onOptionsItemSelected(item);

            } else {
                if (itemId == R.id.change_group) {
                    doChangeGourp();
                } else if (itemId == R.id.menu_logout) {
                    doLogout();
                } else
                    onOptionsItemSelected = super.onOptionsItemSelected(item);
            }
        }
        else
        {
            onOptionsItemSelected = true;
        }

        return onOptionsItemSelected;
    }

    /**
     * Log the user out.
     */
    void doLogout()
    {
        // The cleared flag is written to the database, and checkLoggedIn reads the session from
        // the database. Any other activity of this type that resumes later therefore logs out too.
        Session session = CacheManager.getInstance().getCurrentSession();
        session.setLoggedIn(false);
        DatabaseManager.getInstance().updateSession(session);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task and brings
        // it forward; otherwise a new one is started.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }
    void doChangeGourp(){
        // Lists the downloaded groups of the selected account from the database. An empty list
        // gives a dialog with only the cancel button.
        List<ContentGroup> contentGroups = DatabaseManager.getInstance().getDownloadedContentGroup(DatabaseManager.getInstance().getSession().getSelectedAccount());
        final ArrayAdapter<ContentGroup> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        for (ContentGroup contentGroup : contentGroups)
        {
            adapter.add(contentGroup);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With updateFastGroupSwitcher on, picking a group may also run a sync. Otherwise the
        // choice is just saved and broadcast.
        if (getResources().getBoolean(R.bool.updateFastGroupSwitcher)) {
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
                    account.setSelectedContentGroup(adapter.getItem(i));
                    DatabaseManager.getInstance().updateAccount(account);
                    CacheManager.getInstance().RefreshCurrentSession();
                    // Stored in the field with progressListener attached, because updateNow reuses
                    // this same instance later. updateNow therefore depends on this path having
                    // run first.
                    syncHelper = new SyncHelper(activity);
                    syncHelper.setProgressListener(progressListener);
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisActivity);
                    Long lastUpdateCheckTime = sharedPrefs.getLong("lastUpdateCheckTime", 0);
                    boolean isConnected = Utility.isConnected(thisActivity);
                    // Runs only if the last check was more than one hour ago, or never, and the
                    // device is online. Example: lastUpdateCheckTime 1,000,000 ms gives a
                    // threshold of 4,600,000; at 4,600,001 the check runs, and at exactly
                    // 4,600,000 it does not. Unlike checkForUpdates, this path does not write the
                    // timestamp.
                    if ((lastUpdateCheckTime == 0 || (System.currentTimeMillis() > (lastUpdateCheckTime + 60 * 60 * 1000))) && isConnected) {
                        showProgressDialog();
                        syncHelper.CheckThroughFastGroupSwitcher(account.getSelectedContentGroup());
                    } else {
                        // Offline picks show a toast before broadcasting. A recent check while
                        // online broadcasts without any toast.
                        if (isConnected != true) {
                            Toast.makeText(activity, Localizer.Localize(Localizer.Keys.NETWORK_CONNECTION_REQUIRED_MESSAGE) + " " + Localizer.Localize(Localizer.Keys.UPDATE_CANCELLED), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent("group-switch");
                        LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                    }
                }
            });
        } else {
            // Plain switch: save the selection, refresh the cache and broadcast, with no network
            // use.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
                    account.setSelectedContentGroup(adapter.getItem(i));
                    DatabaseManager.getInstance().updateAccount(account);
                    CacheManager.getInstance().RefreshCurrentSession();
                    Intent intent = new Intent("group-switch");
                    LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
                }
            });
        }
        // AlertDialog buttons dismiss the dialog themselves, so the cancel handler needs no code.
        builder.setNegativeButton(Localizer.Localize(Localizer.Keys.CancelButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                return;
            }
        });
        builder.setTitle(Localizer.Localize(Localizer.Keys.ChangeGroupButton));
        builder.show();
    }

    void setHeaderImage(Session session) {
        // Only an account with a header logo file gets an icon, even when forSolar substitutes the
        // bundled drawable. If no drawable results, the title stays visible.
        if (session.getSelectedAccount() != null && session.getSelectedAccount().getHeaderLogoFile() != null) {

            Drawable logo = null;
            if (getResources().getBoolean(R.bool.forSolar)) {
                logo = getResources().getDrawable(R.drawable.solar_logo);
            } else {
                logo = Utility.GetDrawableFromFile(session.getSelectedAccount().getHeaderLogoFile(), this, 1);
            }
            if (logo != null) {
                getActionBar().setIcon(logo);
                getActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pixel sizes come from the default display, and density comes from the resources.
        // Dividing gives dp; for example, 1080 px wide at density 2.0 is 540 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        displayDensity = getResources().getDisplayMetrics().density;
        displayDpHeight = outMetrics.heightPixels / displayDensity;
        displayDpWidth = outMetrics.widthPixels / displayDensity;
        Log.i(TAG, String.format("Display Metrics: Height %f, width %f, density %f", displayDpHeight, displayDpWidth, displayDensity));
        // The sync helper and the toasts in the group-switch callbacks use this field. It is null
        // before onCreate.
        activity = this;

    }

    Activity activity;
    private SyncHelper syncHelper;
    /**
     * Holds the most recent dialog from showProgressDialog. It is null until the first one is
     * shown, which is why every callback checks it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, but checkForUpdates limits the actual check to once per hour.
        checkForUpdates();
    }

    private void checkForUpdates() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Long lastUpdateCheckTime = sharedPrefs.getLong("lastUpdateCheckTime", 0);

        // The timestamp is written before the check starts, so another start within the hour skips
        // even if this check does not finish. No progress listener is set on this local
        // SyncHelper.
        if (lastUpdateCheckTime == 0 || System.currentTimeMillis() > lastUpdateCheckTime + 60*60*1000) {
            Log.i(TAG, "Checking for updates on launch");

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong("lastUpdateCheckTime", System.currentTimeMillis() );
            editor.apply();

            SyncHelper syncHelper = new SyncHelper(this);
            syncHelper.CheckForUpdatesOnLaunch();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        intent.putExtra("searchString", query);
        this.startActivity(intent);
        // Returning false lets SearchView also perform its default submit handling after
        // SearchActivity is started.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not filter anything; only a submitted query acts.
        return false;
    }

    protected void highlightSideMenuIndex(int index) {
        // Only one navigation style is built, so each highlight helper is a no-op when its view
        // does not exist.
        if (sideMenuFragment != null) {
            sideMenuFragment.highlightIndex(index);
        }
    }

    protected void highlightDrawerNavigation(int index) {
        if (mDrawerList != null) {
            mDrawerList.setItemChecked(index, true);
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer closes before navigating. Positions outside 0 to 5 only close it.
            mDrawerLayout.closeDrawer(mDrawerList);
            switch (position )
            {
                case 0:
                    showHome();
                    break;
                case 1:
                    showAgenda();
                    break;
                case 2:
                    showFollowUp();
                    break;
                case 3:
                    showWhatsNew();
                    break;
                case 4:
                    showMediaLibrary();
                    break;
                case 5:
                    showSetting();
                    break;
            }

        }
    }

    /**
     * Attached only to the syncHelper created by the fast group switcher. It drives progressDialog
     * and saves the group's download state when a sync ends.
     */
    private SyncHelper.ProgressListener progressListener = new SyncHelper.ProgressListener()
    {
        // Starts true and is set false by onSyncIncomplete. onSyncComplete records it and then sets
        // it back to true, so a later sync on this listener starts from a complete state.
        boolean didComplete = true;
        @Override
        public void onReportProgress(float progress, long numberOfBytesDownloaded, float totalNumberOfBytes) {
            if (progressDialog != null) {
                // The dialog max is 100, so progress is treated as a percentage and truncated; for
                // example, 42.7 shows as 42.
                progressDialog.setProgress( (int) progress );
            }
            if (numberOfBytesDownloaded != 0 && totalNumberOfBytes != 0) {
                // Downloaded bytes are capped at the total, and a zero in either value skips the
                // message. MB here is 1,000,000 bytes; for example, 2,500,000 of 10,000,000 shows
                // "Downloaded 2.50 MB of 10.00 MB".
                float downloadedBytes = numberOfBytesDownloaded > totalNumberOfBytes ? totalNumberOfBytes : numberOfBytesDownloaded;
                if (progressDialog != null) {
                    progressDialog.setMessage(String.format("Downloaded %.2f MB of %.2f MB",
                            downloadedBytes / (float) 1000000, totalNumberOfBytes / (float) 1000000));
                }
            }
        }

        @Override
        public void onSyncComplete(final ContentGroup contentGroup) {
            Log.i(TAG, "Settings Activity Sync Complete");
            // Get the most recent version of gc from the database
            final ContentGroup existingContentGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());
            // Only the flag is reset here. The screen orientation itself is released by the
            // dialog's dismiss listener set in showProgressDialog.
            orientationChangeAllowed = true;

            existingContentGroup.setDownloadComplete(didComplete);
            didComplete = true;
            // The account gets the database copy so that the cached account carries the new
            // download flag. The cache is refreshed only after both the account and group writes.
            Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
            account.setSelectedContentGroup(existingContentGroup);
            DatabaseManager.getInstance().updateAccount(account);
            existingContentGroup.setLastDownload(System.currentTimeMillis());
            DatabaseManager.getInstance().updateContentGroup(existingContentGroup);
            CacheManager.getInstance().RefreshCurrentSession();
            
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent("group-switch");
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

            // The what's-new count is refreshed before GetSideMenuItems rebuilds the menu. When
            // there is no side menu model, the drawer path expects mDrawerList to have been set by
            // initializeSideMenu.
            CacheManager.getInstance().RefreshWhatsNewCount();
            if (sideMenuModel != null)
            {
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            }
            else
            {
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
            }

        }

        @Override
        public void onSyncIncomplete(final ContentGroup contentGroup) {
            Log.i(TAG, "Settings Activity Sync Incomplete");
            // Get the most recent version of gc from the database
            final ContentGroup existingContentGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());

            // Saves the group as not fully downloaded, and the shared flag stays false until the
            // next onSyncComplete uses it. onResume keeps showing the storage-full alert while
            // this stored flag is false.
            didComplete = false;
            existingContentGroup.setDownloadComplete(didComplete);
            Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
            account.setSelectedContentGroup(existingContentGroup);
            DatabaseManager.getInstance().updateAccount(account);
            existingContentGroup.setLastDownload(System.currentTimeMillis());
            DatabaseManager.getInstance().updateContentGroup(existingContentGroup);
            Intent intent = new Intent("group-switch");
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
            CacheManager.getInstance().RefreshCurrentSession();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (sideMenuModel != null)
            {
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            }
            else
            {
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
            }

        }

        @Override
        public void onCheckForUpdatesComplete(int numberOfUpdates) {
            Log.i(TAG, String.format("Settings Activity onCheckForUpdatesComplete, number of updates: %d", numberOfUpdates));
            orientationChangeAllowed = true;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The update dialog appears only when there are updates, but the broadcast is sent in
            // every case.
            if (numberOfUpdates > 0) {
                showUpdateNowDialog(numberOfUpdates);
            }
            Intent intent = new Intent("group-switch");
            LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
        }

        @Override
        public void onMetadataFetchComplete() {

            // With hideEmptyCategories on, SyncHelper.letsgoTree is called for each top-level
            // category of the selected group.
            if (getResources().getBoolean(R.bool.hideEmptyCategories)) {
                List<Category> parentCategories = DatabaseManager.getInstance().getParentCategories(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup());
                for (Category category : parentCategories) {
                    Log.i(TAG, "LTY: " + category.getParent_id());
                    SyncHelper.letsgoTree(category);
                }
            }

            if (progressDialog != null) {
                String downloadTitle = Localizer.Localize(Localizer.Keys.MEDIA_TITLE);

                progressDialog.setMessage(Localizer.Localize(Localizer.Keys.DOWNLOADING_TITLE) + ": " + downloadTitle);
            }
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            orientationChangeAllowed = true;
            // errorCode must be non-null. "401" shows a toast and logs out, and "452" closes the
            // dialog and broadcasts "group-switch". Any other code closes the progress dialog,
            // which also releases the orientation lock.
            if (errorCode.equals("401")) {
                Toast.makeText(thisActivity, Localizer.Localize(Localizer.Keys.OFFLINE_TIMER_EXPIERED_ALERT_TITLE), Toast.LENGTH_LONG).show();
                doLogout();
            }
            // This is a separate if, so "401" also reaches the else-if below, where the code check
            // prevents dismissing the dialog there.
            if (errorCode.equals("452"))
            {
                Toast.makeText(thisActivity, Localizer.Localize(Localizer.Keys.NO_STORAGE_AVAILABLE_LABEL), Toast.LENGTH_LONG).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent("group-switch");
                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
            }
            else if (!errorCode.equals("401") && progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    };
    private void showUpdateNowDialog(final int numberOfUpdates) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK dismisses the dialog and starts the download. No only dismisses it.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        updateNow();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Localizer.Localize(Localizer.Keys.FilesToDownloadAlertText))
                .setPositiveButton(Localizer.Localize(Localizer.Keys.OkButton), dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void updateNow() {
        // The dialog is created first so progress callbacks have a target, then retitled for
        // updating. The syncHelper field must already have been set by the fast group switcher.
        showProgressDialog();
        progressDialog.setTitle(Localizer.Localize(Localizer.Keys.UpdateCheckButton));
        progressDialog.setMessage(Localizer.Localize(Localizer.Keys.DownloadingStatus));
        Log.i(TAG, "Updating now");
        syncHelper.DoUpdates(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
    }

    /**
     * Set false by showProgressDialog and true again by the sync callbacks.
     */
    private boolean orientationChangeAllowed = true;

    public void showProgressDialog() {
        // Locks the current orientation: portrait stays portrait, and any other value, including
        // undefined, is locked to landscape. This stops rotation from recreating the activity
        // while the dialog is up.
        int orientation = this.getResources().getConfiguration().orientation;
        Configuration config = getResources().getConfiguration();
        // Lock the current orientation while the dialog is shown
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        orientationChangeAllowed = false;
        // Each call replaces the field with a new dialog. Because it is not cancelable, only the
        // sync callbacks or the update path dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
        progressDialog.setTitle(Localizer.Localize(Localizer.Keys.ChangeGroupButton));
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // The listener is set after show and still runs on the later dismiss, returning
        // orientation control to the system.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
    }
}
