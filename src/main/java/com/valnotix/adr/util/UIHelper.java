/*
 * Builds a picker list of content groups sorted by account, decides from screen width whether the
 * side menu is shown, and converts between dp and pixels. GetGroupPickerView reads each account's
 * groups from DatabaseManager and fills a SectionedListAdapter with a header for each account,
 * followed by one entry per group. The conversions use the system display metrics, while the side
 * menu check uses the activity's metrics.
 */
package com.valnotix.adr.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ListView;

import com.valnotix.adr.adapters.SectionedListAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.models.SectionedListEntry;
import com.valnotix.adr.models.SectionedListItem;
import com.valnotix.adr.models.SectionedListSection;

import java.util.ArrayList;
import java.util.List;

public class UIHelper {
    public static ListView GetGroupPickerView(Context context, List<Account> accounts)
    {
        final ListView contentGroupListView = new ListView(context);
        ArrayList<SectionedListItem> groupViewList = new ArrayList<SectionedListItem>();
        // List Groups
        for (Account account : accounts) {
            List<ContentGroup> group =  DatabaseManager.getInstance().getContentGroupss(account);
            // An account with no groups gets no header, so no section header is left empty.
            if(group != null && group.size() > 0) {
                groupViewList.add(new SectionedListSection(account.getName()));
                for (ContentGroup contentGroup : group) {
                    // Create Entries                                    
                   String groupDisplayText = Utility.trimTextInSquareBrackets(contentGroup.getName());
                    // Each entry gets the group name with its square-bracket text trimmed, an
                    // empty second text, the size as a long, and a downloaded flag that is true
                    // whenever lastDownload is non-zero.
                    groupViewList.add(new SectionedListEntry(groupDisplayText, "", contentGroup.getSize().longValue(), contentGroup.getLastDownload() != 0, contentGroup));
                }
            }                  
        }                  
                           
        SectionedListAdapter groupViewListAdapter = new SectionedListAdapter(context, groupViewList);
        contentGroupListView.setAdapter(groupViewListAdapter);
        
        return contentGroupListView;
    }

	public static boolean IsSideMenuVisible(FragmentActivity act)
	{
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		float density  = act.getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;

		// Strictly greater than 360 dp; a 1080 px wide screen at density 3.0 is exactly 360 dp, so
		// the method returns false there.
		if(dpWidth > 360){
			return true;
		}
		
		return false;
	}
	
	public static float ConvertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // densityDpi / 160 is the scale factor; 10 dp at 480 dpi gives 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    
    public static float ConvertPixelsToDp(float px){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Inverse of ConvertDpToPixel; 30 px at 480 dpi gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
