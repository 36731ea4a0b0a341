/*
 * Shows sync progress over a SyncModel and opens the storage and content-group choosers. setModel
 * subscribes two listeners, so each progress event re-runs bind and each group event opens a group
 * chooser. Choices leave through ViewListener. Widgets are looked up in onFinishInflate, so
 * setModel is expected after inflation, and destroy unsubscribes from the model.
 */
package com.valnotix.adr.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.activities.SyncActivity;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.SyncModel;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncView extends RelativeLayout {

    private static final String TAG = "com.valnotix.appdataroom";

    private SyncModel model;
    private TextView tvProgress;
    /**
     * The three graphical widgets are optional: onFinishInflate leaves a field null when the
     * layout lacks its id, and bind skips the null ones.
     */
    private ImageView ivProgress;
    private ProgressBar pbProgress;
    private CircleProgressBar circleProgress;
    private ViewListener viewListener;
    private final EventListener syncProgressListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            bind();
        }
    };

    private final EventListener contentGroupsChanged = new EventListener() {
        @Override
        public void onEvent(Event event) {
            showContentGroups();
        }
    };

    /**
     * Binds once right away, so current progress shows before any event arrives. destroy removes
     * the listeners only from the model held at that moment.
     */
    public void setModel(SyncModel model){
        this.model = model;
        model.addListener("syncProgressChanged", syncProgressListener);
        model.addListener("syncContentGroupsChanged", contentGroupsChanged);
        bind();
    }

    public SyncModel getModel() {
        return model;
    }

    public void setViewListener(ViewListener viewListener){
        this.viewListener = viewListener;
    }

    public SyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing when no model was set.
     */
    public void destroy(){
        if(model != null){
            model.removeListener("syncProgressChanged", syncProgressListener);
            model.removeListener("syncContentGroupsChanged", contentGroupsChanged);
        }
    }

    private void bind() {

        float current = model.getSyncProgress();

        tvProgress.setText(Integer.toString((int)current));
        // Progress is a percentage; the text and bars get it truncated, e.g. 42.7 shows as 42. The
        // image bar is given the same share of this view's height, e.g. 50 of a 400 px view gives
        // 200 px; before layout getHeight is 0, so the height is 0.
        int newHeight = (int)((model.getSyncProgress()*getHeight())/100.0f);
        if(ivProgress != null) {
            ivProgress.getLayoutParams().height = newHeight;
        }
        if(pbProgress != null){
            pbProgress.setProgress((int)current);
        }
        if(circleProgress != null){
            circleProgress.setProgress((int)current);
            if( ( model.getThemeColor() != null ) && ( !model.getThemeColor().equals( "" ) ) ){
                circleProgress.setColor(model.getThemeColor());
            }
        }
        // The theme color is a hex RGB string. Subtracting 0x1000000 from its parsed value gives
        // the same bits as adding a full alpha byte, e.g. FF0000 gives 16711680 - 16777216 =
        // -65536, which is 0xFFFF0000, opaque red. The useThemeColorInSyncView flag uses the model
        // color; otherwise forToro uses tileCornerColor.
        if( ( model.getThemeColor() != null ) && ( !model.getThemeColor().equals( "" ) ) && ivProgress != null ) {
            if(getResources().getBoolean(R.bool.useThemeColorInSyncView)) {
                ivProgress.setBackgroundColor(Integer.parseInt(model.getThemeColor(), 16) - 16777216);
            } else if(getResources().getBoolean(R.bool.forToro)){
                ivProgress.setBackgroundColor(Integer.parseInt(getResources().getString(R.string.tileCornerColor), 16) - 16777216);
            }
        }
    }

    /**
     * Lists SD card first and internal storage second, so onStorageSelected gets 0 for SD card and
     * 1 for local storage. Capacity and free space come from StorageHelper as strings.
     */
    public void showStorageOptions(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(Localizer.Localize(Localizer.Keys.STORAGE_LABEL));

        final ListView storageOptionsListView = new ListView(getContext());
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("type", Localizer.Localize(Localizer.Keys.SD_CARD_LABEL));
        map.put("capacity", StorageHelper.getTotalSDCardSize());
        map.put("available", StorageHelper.getAvailableSDCardSize());
        list.add(map);

        Map<String, String> map1 = new HashMap<>();
        map1.put("type", Localizer.Localize(Localizer.Keys.LOCAL_STORAGE_LABEL));
        map1.put("capacity", StorageHelper.getTotalInternalStorageSize());
        map1.put("available", StorageHelper.getAvailableInternalStorageSize());
        list.add(map1);

        SimpleAdapter adapter = new SimpleAdapter(getContext(), list, R.layout.storage_list_item, new String[] {"type", "capacity", "available"}, new int[] {R.id.storage_name, R.id.storage_capacity, R.id.storage_available });
        storageOptionsListView.setAdapter(adapter);
        builder.setView(storageOptionsListView);

        final android.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        storageOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is not cancelable, so a row tap is the only way out. viewListener
                // must already be set; the dialog closes after the listener returns.
                viewListener.onStorageSelected(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * With useGroupSwitcher, the hosting SyncActivity shows its own picker, and nothing happens
     * when the context is not a SyncActivity. Otherwise a non-cancelable list of the model's
     * groups is shown.
     */
    private void showContentGroups(){

        if(getResources().getBoolean(R.bool.useGroupSwitcher)){
            Context c = getContext();
            if(c instanceof SyncActivity){
                SyncActivity syncActivity = (SyncActivity)c;
                syncActivity.showPicker();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));

            final ListView contentGroupListView = new ListView(getContext());
            List<ContentGroup> contentGroups = model.getContentGroups();
            for (ContentGroup contentGroup: contentGroups
                    ) {

                String groupName = contentGroup.getName();
                // Cuts a bracketed suffix, e.g. "Sales [EU]" becomes "Sales " with its trailing
                // space. A name starting with "[" (index 0) or with no bracket (-1) is kept.
                // setName changes the group objects themselves.
                int indexOfLeftBracket = groupName.indexOf("[");
                if(indexOfLeftBracket > 0){
                    contentGroup.setName(groupName.substring(0, indexOfLeftBracket));
                }
            }
            // Each row shows the item's toString text; the array holds the same group objects as
            // the list.
            final ArrayAdapter<Object> contentGroupAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, contentGroups.toArray());
            contentGroupListView.setAdapter(contentGroupAdapter);
            builder.setView(contentGroupListView);

            final android.app.AlertDialog dialog = builder.create();
            dialog.setCancelable(false);

            contentGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContentGroup cg = (ContentGroup)contentGroupAdapter.getItem(position);
                    Log.i(TAG, String.format("SyncView group picker detected selected group %s", cg.getName()));
                    viewListener.onGroupSelected(cg);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs after the XML children exist, so findViewById can see them. The circle gets a color
     * here only when a model was attached before inflation finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        ivProgress = (ImageView)findViewById(R.id.ivProgress);
        pbProgress = (ProgressBar)findViewById(R.id.pbProgress);
        circleProgress = (CircleProgressBar)findViewById(R.id.ivCenter);
        if(circleProgress != null && model != null){
            circleProgress.setColor(model.getThemeColor());
        }
        getHeight();
    }

    public interface ViewListener {
        void onGroupSelected(ContentGroup contentGroup);
        void onStorageSelected(int whichStorage);
    }
}
