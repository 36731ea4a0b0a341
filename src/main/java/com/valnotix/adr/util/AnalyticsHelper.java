/*
 * Records usage as AnalyticsEvent rows and sends them, along with unsent leads, to the server. The
 * static Track methods format a params string and store a timestamped event through
 * DatabaseManager; nothing is sent at that point. The singleton's Handler and two runnables do the
 * sending. mStatusChecker posts the stored events once per StartAnalyticsReporter and deletes them
 * on success. leadStatus posts unsent leads and retries every delay milliseconds until a post
 * succeeds, and StopAnalyticsReporter clears queued runs of both.
 */
package com.valnotix.adr.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.AnalyticsEvent;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.FollowUp;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.interfaces.IPostEventsDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadDelegate;
import com.valnotix.adr.service.response.PostEventsResponse;
import com.valnotix.adr.service.response.PostLeadResponse;

import java.util.Date;
import java.util.List;

public class AnalyticsHelper {
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static AnalyticsHelper singleton;
    private int mInterval = 30000;


    private static final String TAG = "com.valnotix.appdataroom";
    private boolean isRunning = false;
    private boolean isSyncing = false;

    public static void TrackMediaView(Media media, Context context) {
        // A media with id 42 is stored with params mediaId:42.
        TrackEvent("media", "view", String.format("mediaId:%d", media.getId()));
        GATrackEvent("media", "view_media", String.valueOf(media.getId()), 1L, context);
    }

    public static void TrackCategoryView(Category category, Context context) {
        String params;
        // A null category stands for the top level: params become category: [main], categoryID: 0,
        // and the value passed on is 0.
        if (category == null) {
            params = String.format("category: %s, categoryID: %d", "[main]", 0);
        } else {
            params = String.format("category: %s, categoryID: %d", category.getName(), category.getId());
        }
        TrackEvent("Category", "View", params);
        GATrackEvent("Category", "View", params, category != null ? category.getId().longValue() : 0, context);
    }

    public static void TrackFollowUp(FollowUp followup, Context context) {
        String mediaIDs = "";
        String mediaTitles = "";
        boolean first = true;
        // Ids are comma-joined and titles newline-joined: media 3 titled A and media 7 titled B
        // give mediaIDs 3,7 and titles A, newline, B; an empty list leaves both empty.
        for (Media media : followup.getMedias()) {
            if (first) {
                mediaIDs = String.format("%d", media.getId());
                mediaTitles = String.format("%s", media.getTitle());
                first = false;
            } else {
                mediaIDs = String.format("%s,%d", mediaIDs, media.getId());
                mediaTitles = String.format("%s\n%s", mediaTitles, media.getTitle());
            }
        }

        // destination stays empty, so params always end with nothing after destination:.
        String destination = "";
        String params = String.format("media:%s, mediaIDs:%s, destination:%s", mediaTitles, mediaIDs, destination);
        TrackEvent("Followup", "sent", params);
        GATrackEvent("Followup", "sent", params, 0L, context);
    }

    private static void TrackEvent(String object, String action, String params) {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setObject(object);
        analyticsEvent.setAction(action);
        analyticsEvent.setParams(params);

        Date time = new Date(System.currentTimeMillis());
        analyticsEvent.setTimestamp(time);

        DatabaseManager.getInstance().addEvent(analyticsEvent);
    }

    private static void GATrackEvent(String category, String action, String label, Long value, Context context) {
    }


    public static AnalyticsHelper getInstance() {
        if (singleton == null) {
            singleton = new AnalyticsHelper();
        }
        return singleton;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, and
     * both runnables run there when posted.
     */
    private Handler mHandler = new Handler();


    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            Log.d("Posting events", TAG);
            // This list is the batch: on success exactly these rows are deleted, so events stored
            // while the post is in flight stay for the next batch, and a failed post leaves them
            // all stored.
            final List<AnalyticsEvent> eventList = DatabaseManager.getInstance().getAnalyticsEvents();
            if (!eventList.isEmpty()) {
                Session session = DatabaseManager.getInstance().getSession();
                String accessToken = session.getPlainAccessToken();
                ServiceHelper.PostEvents(accessToken, eventList, AppDataRoom.getInstance(), new IPostEventsDelegate() {
                    @Override
                    public void PostEventsComplete(PostEventsResponse response) {
                        if (response.Success) {
                            for (AnalyticsEvent e : eventList) {
                                DatabaseManager.getInstance().deleteAnalyticsEvent(e);
                            }
                        }
                    }
                });
            }
        }
    };

    public void StartAnalyticsReporter() {
        if (isRunning == false) {
            // Runs at once on the calling thread rather than through mHandler, and it does not
            // repost itself, so each start sends at most one batch.
            mStatusChecker.run();
            isRunning = true;
        }
    }

    Runnable leadStatus = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "I AM HERE");
            Session session = DatabaseManager.getInstance().getSession();
            String accessToken = session.getPlainAccessToken();
            // The session and token are read before the connection check; when offline, the run
            // only reschedules itself.
            if (Utility.isConnected(AppDataRoom.getInstance())) {
                final List<Lead> posted = DatabaseManager.getInstance().getLeadNotSent();
                ServiceHelper.PostLead(AppDataRoom.getInstance(), accessToken, posted, new IPostLeadDelegate() {
                    @Override
                    public void PostLeadComplete(PostLeadResponse response) {
                        if (response.Success) {
                            // Only the posted leads are marked sent, so a lead stored
                            // after the post began stays unsent.
                            for (Lead lead : posted) {
                                lead.setSentServer(true);
                                DatabaseManager.getInstance().updateLead(lead);
                            }
                            // Clears any queued retry, so after a success nothing runs until
                            // StartSyncLead is called again.
                            mHandler.removeCallbacks(leadStatus);


                        } else {
                            // A failed post is retried after delay, and this repeats until one
                            // succeeds or the callbacks are removed.
                            mHandler.postDelayed(leadStatus, delay);
                        }

                    }
                });
            } else
                mHandler.postDelayed(leadStatus, delay);

        }
    };
    /**
     * Milliseconds, used both for the first attempt and between retries: 40000 is 40 seconds.
     */
    int delay = 40000;

    /**
     * Schedules the first lead post delay ms later, and only when at least one lead is unsent;
     * each call queues another run, since postDelayed does not merge duplicates.
     */
    public void StartSyncLead() {
        List<Lead> list = DatabaseManager.getInstance().getLeadNotSent();
        Log.i(TAG, "LTY: startsynclead " + list.size());
        if (list.size() > 0) {
            mHandler.postDelayed(leadStatus, delay);
        }
    }

    /**
     * Only queued runs are removed; a post already in flight still calls back and, if it fails,
     * queues leadStatus again.
     */
    public void StopAnalyticsReporter() {
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.removeCallbacks(leadStatus);
        isRunning = false;
    }
}
