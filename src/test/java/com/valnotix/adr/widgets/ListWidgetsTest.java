/*
 * Exercises two list widgets under Robolectric by feeding them input. DragSortListView gets a
 * three-row adapter with a handle on the left and a remove button on the right, plus a
 * DragSortController that serves as both float-view manager and touch listener; synthetic touch
 * sequences are then checked against the drop and remove listeners. MultiSpinner is driven through
 * its choice dialog and through preset ticks, checking the reported ticks, the selected option ids
 * and the summary text.
 */
package com.valnotix.adr.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.views.MultiSpinner;
import com.valnotix.adr.widgets.dslv.DragSortController;
import com.valnotix.adr.widgets.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    /**
     * All events of one gesture share the down time t, and the meta state is 0.
     */
    private static MotionEvent event(int action, long down, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Rows with a drag handle (ivArrow) on the left and a remove button (ivDelete) on the right. */
    private static DragSortListView list(Activity activity) {
        DragSortListView list = new DragSortListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is 400 wide and 60 high, with the handle at x 0 to 100, the middle at
                // 100 to 300 and the remove button at 300 to 400; rows 0, 1 and 2 span y 0 to 60,
                // 60 to 120 and 120 to 180.
                LinearLayout row = new LinearLayout(activity);
                TextView handle = new TextView(activity);
                handle.setId(R.id.ivArrow);
                row.addView(handle, new LinearLayout.LayoutParams(100, 60));
                row.addView(new TextView(activity), new LinearLayout.LayoutParams(200, 60));
                TextView delete = new TextView(activity);
                delete.setId(R.id.ivDelete);
                row.addView(delete, new LinearLayout.LayoutParams(100, 60));
                return row;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 400));
        // Measured and laid out by hand at 400 by 400 so the rows sit at known positions before
        // any touch is dispatched.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        return list;
    }

    @Test
    public void dragSortDropsByTheHandleAndRemovesByTheButtonOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragSortListView list = list(activity);
        final List<int[]> drops = new ArrayList<>();
        final List<Integer> removed = new ArrayList<>();
        list.setDropListener((from, to) -> drops.add(new int[]{from, to}));
        list.setRemoveListener(removed::add);
        // The controller is given the ids of the handle and remove views inside each row; with
        // ON_DRAG set, each drag below is a down followed by a move.
        DragSortController controller = new DragSortController(list);
        controller.setDragHandleId(R.id.ivArrow);
        controller.setClickRemoveId(R.id.ivDelete);
        controller.setDragInitMode(DragSortController.ON_DRAG);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);

        // row 0's handle dragged down onto row 2
        long t = SystemClock.uptimeMillis();
        // A down at y 30 lands on row 0's handle; the move to 90 and the release at 150, inside
        // row 2, report a drop from 0 to 2.
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 50, 30));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, 50, 90));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, 50, 150));
        assertEquals(1, drops.size());
        assertArrayEquals(new int[]{0, 2}, drops.get(0));

        // the middle of a row is no handle: nothing moves
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 200, 30));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, 200, 90));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, 200, 150));
        // The count is still 1, so no drop was reported.
        assertEquals(1, drops.size());

        // removing is off until enabled
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 350, 90));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, 350, 90));
        assertTrue(removed.isEmpty());
        controller.setRemoveEnabled(true);
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 350, 90));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, 350, 90));
        // After enabling, the same tap reports position 1.
        assertEquals(Arrays.asList(1), removed);

        // with sorting off the handle does nothing
        controller.setSortEnabled(false);
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, 50, 30));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, 50, 90));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, 50, 150));
        // Still only the one drop from earlier.
        assertEquals(1, drops.size());
    }

    @Test
    public void multiSpinnerTicksOptionsAndReportsTheirIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The options carry ids 12, 15 and 19, with names that match the item texts by position.
        MultiSpinner spinner = new MultiSpinner(activity);
        List<LeadFieldOption> options = new ArrayList<>();
        for (String id : new String[]{"12", "15", "19"}) {
            LeadFieldOption option = new LeadFieldOption();
            option.setOption_id(id);
            option.setName("Option " + id);
            options.add(option);
        }
        spinner.setAvailable_options(options);
        final List<boolean[]> told = new ArrayList<>();
        spinner.setItems(Arrays.asList("Option 12", "Option 15", "Option 19"), "Nothing selected", told::add);
        // With nothing ticked, the spinner shows the default text.
        assertEquals("Nothing selected", spinner.getSelectedItem());

        // The click opens the choice dialog; rows 0 and 2 are ticked, and cancelling reports the
        // ticks.
        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        Shadows.shadowOf(choices).performItemClick(0);
        Shadows.shadowOf(choices).performItemClick(2);
        dialog.cancel();
        // Idling the main looper runs the work queued by cancel, so the listener has been called
        // before the assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new boolean[]{true, false, true}, told.get(0));
        // Ticks map by position to option ids, and the summary joins the ticked names with a comma
        // and a space.
        assertEquals(Arrays.asList("12", "19"), spinner.getSelected_options());
        assertEquals("Option 12, Option 19", spinner.getSelectedItem());

        // ticks given with the items come back as they are
        spinner.setItems(new ArrayList<>(Arrays.asList("Option 12", "Option 15", "Option 19")), "Nothing selected", new boolean[]{false, true, false});
        // Only the middle tick was preset, so the selected ids are just 15.
        assertEquals(Arrays.asList("15"), spinner.getSelected_options());
    }
}
