package com.pspdfkit.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFMediaDialog;
import com.pspdfkit.ui.PSPDFYouTubeActivity;

import rx.functions.Action1;

public final class ActionResolver {

    /**
     * Used only to obtain a Context for launching activities.
     */
    @NonNull private final PSPDFFragment fragment;
    @NonNull protected final ScrollableView coordinator;
    @NonNull protected final EventBus eventBus;

    public ActionResolver(@NonNull PSPDFFragment fragment, @NonNull ScrollableView coordinator) {
        this.fragment = fragment;
        this.coordinator = coordinator;
        // The same bus both delivers ExecuteAction commands to this resolver and carries the
        // ShowPage commands it posts.
        this.eventBus = coordinator.getEventBus();

        eventBus.eventsWithType(Commands.ExecuteAction.class).subscribe(new Action1() {
            @Override
            public void call(@NonNull Object event) {
                Commands.ExecuteAction action = (Commands.ExecuteAction)event;
                executeAction(action.action);
            }
        });
    }

    public void executeAction(@NonNull Action action) {
        switch (action.getType()) {
            case URI: {
                URIAction uriAction = (URIAction)action;
                if (uriAction.getUri() != null) {
                    String uri = uriAction.getUri();

                    // Without a context, for example when the fragment is detached, the URI action
                    // is silently dropped.
                    Context context = fragment.getContext();
                    if (context != null) {
                        if (uri.startsWith("pspdfkit://")) {
                            String mediaUri = uri.replace("pspdfkit://", "");
                            if (mediaUri.contains("youtube.com/")) {
                                try {
                                    // Throws ClassNotFoundException when the YouTube activity
                                    // class is absent at runtime; the catch only logs, and control
                                    // falls through to the media dialog below.
                                    Class.forName("com.pspdfkit.ui.PSPDFYouTubeActivity");
                                    Intent intent = new Intent(context, PSPDFYouTubeActivity.class);
                                    intent.putExtra("youtube_url", mediaUri);
                                    context.startActivity(intent);
                                    // After a successful launch this leaves the whole switch, so
                                    // the media dialog is not opened as well.
                                    break;
                                } catch (ClassNotFoundException e) {
                                    PDFLog.logInfoNoCodeWithThrowable("PSPDFKit.ActionResolver", e, "YouTube API dependency not found, opening video with PSPDFMediaDialog.");
                                } catch (ActivityNotFoundException e) {
                                    PDFLog.logInfoNoCodeWithThrowable("PSPDFKit.ActionResolver", e, "PSPDFYouTubeActivity not found - make sure it's declared in manifest, opening video with PSPDFMediaDialog.");
                                }
                            }

                            Intent intent = new Intent(context, PSPDFMediaDialog.class);
                            intent.putExtra("PSPDFKit.URI", mediaUri);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.ActionResolver", e, "Activity PSPDFMediaDialog doesn't exist (make sure it's declared in manifest).");
                            }
                            break;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.ActionResolver", e, "Could not find an activity to open " + uri);
                        }
                    }
                }
                break;
            }
            case GOTO: {
                GoToAction gotoAction = (GoToAction)action;
                int pageIndex = gotoAction.getPage();

                // The target page is posted exactly as the action stores it, with no clamping.
                eventBus.post(new Commands.ShowPage(pageIndex));
                break;
            }
            case NAMED: {
                NamedAction namedAction = (NamedAction)action;

                // Named actions are ignored while the coordinator has no document, because page
                // index and count would be meaningless.
                if (coordinator.getDocument() != null) {
                    int currentPage = coordinator.getPage();
                    int pageCount = coordinator.getPageCount();

                    switch (namedAction.getNamedActionType()) {
                        case GOFORWARD:
                        case NEXTPAGE:
                            // Clamping keeps relative moves in range: on the last page of 10
                            // (index 9), next gives clamp(10, 0, 9) = 9, so the view stays put.
                            // GOFORWARD and GOBACK are handled as plain next and previous page.
                            eventBus.post(new Commands.ShowPage(MathUtils.clampInt(currentPage + 1, 0, pageCount - 1)));
                            break;
                        case GOBACK:
                        case PREVIOUSPAGE:
                            eventBus.post(new Commands.ShowPage(MathUtils.clampInt(currentPage - 1, 0, pageCount - 1)));
                            break;
                        case FIRSTPAGE:
                            eventBus.post(new Commands.ShowPage(0));
                            break;
                        case LASTPAGE:
                            eventBus.post(new Commands.ShowPage(pageCount - 1));
                            break;
                        case GOTOPAGE:
                            try {
                                // The action string is read as a page index, for example "3" shows
                                // index 3 (clamped to the last page); non-numeric text is logged
                                // and nothing is shown.
                                int pageNumber = Integer.parseInt(namedAction.getActionString());
                                eventBus.post(new Commands.ShowPage(MathUtils.clampInt(pageNumber, 0, pageCount - 1)));
                            } catch (NumberFormatException e) {
                                PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.ActionResolver", e, "Invalid GOTOPAGE named action page: " + namedAction.getActionString());
                            }
                            break;
                        default:
                            PDFLog.logWarningNoCode("PSPDFKit.ActionResolver", "Unknown named action type: " + namedAction.getNamedActionType());
                            break;
                    }
                }
                break;
            }
            default:
                PDFLog.logWarningNoCode("PSPDFKit.ActionResolver", "Unknown action " + action + " of type " + action.getType());
                break;
        }
    }
}
