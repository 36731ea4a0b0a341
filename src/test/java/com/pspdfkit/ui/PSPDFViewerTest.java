package com.pspdfkit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pspdfkit.TestPdf;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.framework.ContinuousHorizontalLayout;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.PageLayoutBase;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.PagedHorizontalLayout;
import com.pspdfkit.framework.ScrollableView;
import com.pspdfkit.ui.search.PSPDFSearchView;
import com.valnotix.adr.Await;
import com.valnotix.adr.activities.MyCustomActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.FileRecord;

import org.robolectric.shadows.ShadowLooper;
import com.pspdfkit.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The viewer as MediaHelper starts it, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class PSPDFViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        file = TestPdf.make(folder.newFile("brochure.pdf"));
        GlobalState.setAppContext(app);
        TestPdf.license(false, false);
        DatabaseManagerTest.restart();
    }

    @After
    public void tearDown() throws Exception {
        GlobalState.reset();
        // the annotation settings live in the app's preferences, which each test starts without
        java.lang.reflect.Field settings = com.pspdfkit.framework.AnnotationColorManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
    }

    /** Starts the activity with the intent showDocument builds, and waits for the document. */
    private PSPDFActivity show(PSPDFActivityConfiguration configuration) throws Exception {
        PSPDFActivity.showDocument(app, Uri.fromFile(file), configuration);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<? extends PSPDFActivity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(PSPDFActivity.class), intent).setup();
        final PSPDFActivity activity = controller.get();
        Await.until(() -> activity.getPSPDFViews() != null && activity.getPSPDFViews().getFragment().getDocument() != null);
        return activity;
    }

    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void showsTheDocumentRenderedWithPageNumberAndTitle() throws Exception {
        FileRecord record = new FileRecord();
        record.setKey("brochure");
        record.setName("Spring brochure");
        DatabaseManager.getInstance().addFileRecord(record);

        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").activity(MyCustomActivity.class).build());
        View root = activity.getWindow().getDecorView();
        Await.until(() -> {
            List<PageView> pages = find(root, PageView.class, new ArrayList<>());
            return !pages.isEmpty() && pages.get(0).snapshotLayer.highResReady.get();
        });
        PageView first = find(root, PageView.class, new ArrayList<>()).get(0);
        assertEquals(0, first.pageIndex);
        android.graphics.Bitmap sharp = first.snapshotLayer.bitmap;
        int dark = 0;
        for (int y = 0; y < sharp.getHeight(); y += 2) {
            for (int x = 0; x < sharp.getWidth(); x += 2) {
                dark += android.graphics.Color.red(sharp.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("the page's text is drawn", dark > 0);
        assertEquals("1 / 2", activity.getPSPDFViews().getPageNumberOverlayView().getText().toString());
        assertEquals("Spring brochure", activity.getSupportActionBar().getTitle());
    }

    /**
     * Waits for the condition while the screen draws frames, as a display would: scrolling and
     * zooming animations move on when their view is drawn.
     */
    private static void untilDrawn(PSPDFActivity activity, Callable<Boolean> condition) throws Exception {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        Await.until(() -> {
            root.draw(canvas);
            return condition.call();
        });
    }

    private static MotionEvent event(int action, long downTime, long time, float x, float y) {
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    /** A finger down and up at the point, at the given time. */
    private static void tap(View view, long time, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, time, time, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, time, time + 50, x, y));
    }

    private static ScrollableView pages(PSPDFActivity activity) {
        return find(activity.getWindow().getDecorView(), ScrollableView.class, new ArrayList<>()).get(0);
    }

    @Test
    public void changesPageBySwipeAndSetPageZoomsByDoubleTapAndTakesTheScrollMode() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        final ScrollableView view = pages(activity);
        assertTrue(view.getLayout() instanceof PagedHorizontalLayout);

        activity.setPage(1, false);
        untilDrawn(activity, () -> fragment.getPage() == 1);

        // a quick swipe to the right goes back a page
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, 40, y));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 10 * i, 40 + 40 * i, y));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 60, 240, y));
        untilDrawn(activity, () -> fragment.getPage() == 0);

        // a double tap zooms in on the page
        final PageLayoutBase layout = (PageLayoutBase) view.getLayout();
        final float before = layout.getZoomScale(0);
        t = SystemClock.uptimeMillis();
        tap(view, t, view.getWidth() / 2f, y);
        tap(view, t + 120, view.getWidth() / 2f, y);
        untilDrawn(activity, () -> layout.getZoomScale(0) > before);

        activity.finish();
        PSPDFActivity continuous = show(new PSPDFActivityConfiguration.Builder(app, "").scrollMode(PageScrollMode.CONTINUOUS).build());
        assertTrue(pages(continuous).getLayout() instanceof ContinuousHorizontalLayout);
    }

    @Test
    public void thumbnailBarAndGridGoToTheTappedPage() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        final PSPDFThumbnailBar bar = activity.getPSPDFViews().getThumbnailBarView();
        Await.until(() -> bar.getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, bar.getWidth() - 2, bar.getHeight() / 2f));
        untilDrawn(activity, () -> fragment.getPage() == 1);

        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_THUMBNAIL_GRID);
        final PSPDFThumbnailGrid grid = activity.getPSPDFViews().getThumbnailGridView();
        assertTrue(grid.isDisplayed());
        grid.performItemClick(null, 0, 0);
        untilDrawn(activity, () -> fragment.getPage() == 0 && !grid.isDisplayed());
    }

    @Test
    public void searchListsHighlightsAndGoesToTheResult() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "")
                .setSearchType(PSPDFActivityConfiguration.SEARCH_INLINE).build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_SEARCH);
        final PSPDFSearchView search = activity.getPSPDFViews().getSearchView();
        Await.until(search::isDisplayed);

        search.setInputFieldText("machines", true);
        untilDrawn(activity, () -> fragment.getPage() == 1);
        // the page shows the highlight of the result
        PageView page = find(activity.getWindow().getDecorView(), PageView.class, new ArrayList<>()).stream()
                .filter(p -> p.pageIndex == 1).findFirst().get();
        untilDrawn(activity, () -> page.drawableLayer.drawables.values().stream().anyMatch(list -> !list.isEmpty()));
    }

    @Test
    public void outlineEntryGoesToItsPage() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").enableOutline().build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_OUTLINE);
        final PSPDFOutlineView outline = find(activity.getWindow().getDecorView(), PSPDFOutlineView.class, new ArrayList<>()).get(0);
        assertTrue(outline.isDisplayed());
        Await.until(() -> !find(outline, ListView.class, new ArrayList<>()).isEmpty());
        ListView list = find(outline, ListView.class, new ArrayList<>()).get(0);
        assertEquals("Machines", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        untilDrawn(activity, () -> fragment.getPage() == 1 && !outline.isDisplayed());
    }

    @Test
    public void tappingThePageTogglesTheBars() throws Exception {
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        ScrollableView view = pages(activity);
        final boolean shown = activity.getSupportActionBar().isShowing();
        tap(view, SystemClock.uptimeMillis(), view.getWidth() / 2f, view.getHeight() / 2f);
        untilDrawn(activity, () -> activity.getSupportActionBar().isShowing() != shown);
    }

    @Test
    public void theConfigurationTheAppBuildsSurvivesTheParcel() {
        PSPDFActivityConfiguration configuration = new PSPDFActivityConfiguration.Builder(app, "")
                .activity(MyCustomActivity.class)
                .annotationEditingConfiguration(new AnnotationEditingConfiguration.Builder(app).disableAnnotationEditing().build())
                .fitMode(PageFitMode.FIT_TO_WIDTH)
                .disableShare()
                .build();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(configuration, 0);
        parcel.setDataPosition(0);
        PSPDFActivityConfiguration read = parcel.readParcelable(PSPDFActivityConfiguration.class.getClassLoader());
        assertEquals(MyCustomActivity.class.getName(), read.getActivityClass());
        assertEquals(PageFitMode.FIT_TO_WIDTH, read.getConfiguration().getFitMode());
        assertFalse(read.isShareEnabled());
        assertFalse(read.getConfiguration().getAnnotationEditingConfiguration().isAnnotationEditingEnabled());
    }

    /** The next screen the activity starts, once it has. */
    private static Intent started(PSPDFActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void shareAndOpenHandTheDocumentToOtherAppsThroughTheProvider() throws Exception {
        // named by its title, the file itself is handed out
        file = TestPdf.make(folder.newFile("Brochure.pdf"));
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_SHARE);
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(2, pages((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_OPEN);
        Intent view = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.valnotix.adr.pspdfkit.share", view.getData().getAuthority());

        // with the options a licence gives, the dialog names the copy and picks its pages
        java.lang.reflect.Field options = com.pspdfkit.framework.ResourceCache.class.getDeclaredField("passwordProvided");
        options.setAccessible(true);
        options.setBoolean(GlobalState.getCache(), true);
        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_SHARE);
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.pspdf__share_dialog_document_name)).setText("Second page");
        ((android.widget.Spinner) dialog.findViewById(R.id.pspdf__share_dialog_pages_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) dialog.findViewById(R.id.pspdf__share_dialog_pages_range)).setText("2");
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Uri copy = started(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(copy.toString(), copy.getLastPathSegment().startsWith("Second page"));
        assertEquals(1, pages(copy));
    }

    /** The page count of the PDF the app hands out. */
    private int pages(Uri uri) throws Exception {
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri);
             org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(org.apache.commons.io.IOUtils.toByteArray(in))) {
            return pdf.getNumberOfPages();
        }
    }

    /** The PDF points (y up, in points) of the first page, in the document view's coordinates. */
    private static float[] onPage(PSPDFActivity activity, float... pdfPoints) {
        ScrollableView view = pages(activity);
        com.pspdfkit.framework.views.page.PageLayout page = view.getPageLayout(0);
        float[] points = pdfPoints.clone();
        page.getPdfToViewMatrix(null).mapPoints(points);
        android.graphics.Rect rect = new android.graphics.Rect(0, 0, 0, 0);
        view.offsetDescendantRectToMyCoords(page, rect);
        for (int i = 0; i < points.length; i += 2) {
            points[i] += rect.left;
            points[i + 1] += rect.top;
        }
        return points;
    }

    /** Waits until the document view shows its first page. */
    private static void untilPageShown(PSPDFActivity activity) throws Exception {
        untilDrawn(activity, () -> !find(pages(activity), com.pspdfkit.framework.views.page.PageLayout.class, new ArrayList<>()).isEmpty());
    }

    /** Taps the first page at the PDF point (y up, in points). */
    private static void tapPdf(PSPDFActivity activity, float x, float y) {
        float[] point = onPage(activity, x, y);
        tap(pages(activity), SystemClock.uptimeMillis(), point[0], point[1]);
    }

    @Test
    public void linksGoToAPageOpenAWebAddressAndRunANamedAction() throws Exception {
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        untilPageShown(activity);
        tapPdf(activity, 100, 125);
        untilDrawn(activity, () -> fragment.getPage() == 1);

        activity.setPage(0, false);
        untilDrawn(activity, () -> fragment.getPage() == 0);
        tapPdf(activity, 300, 125);
        Intent web = started(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.acme.test/", web.getDataString());

        tapPdf(activity, 500, 125);
        untilDrawn(activity, () -> fragment.getPage() == 1);
    }

    @Test
    public void mediaLinksOpenTheYouTubeScreenOrTheMediaDialog() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        com.pspdfkit.events.EventBus bus = pages(activity).getEventBus();
        bus.post(new com.pspdfkit.events.Commands.ExecuteAction(
                new com.pspdfkit.annotations.actions.URIAction("pspdfkit://[autoplay:true]youtube.com/watch?v=abc123")));
        Intent youTube = started(activity);
        assertEquals(PSPDFYouTubeActivity.class.getName(), youTube.getComponent().getClassName());
        assertEquals("[autoplay:true]youtube.com/watch?v=abc123", youTube.getStringExtra("youtube_url"));

        bus.post(new com.pspdfkit.events.Commands.ExecuteAction(
                new com.pspdfkit.annotations.actions.URIAction("pspdfkit://[offset:5]https://media.acme.test/tour.mp4")));
        Intent media = started(activity);
        assertEquals(PSPDFMediaDialog.class.getName(), media.getComponent().getClassName());
        PSPDFMediaDialog dialog = Robolectric.buildActivity(PSPDFMediaDialog.class, media).setup().get();
        com.pspdfkit.media.MediaVideoView video = find(dialog.getWindow().getDecorView(), com.pspdfkit.media.MediaVideoView.class, new ArrayList<>()).get(0);
        assertEquals("https://media.acme.test/tour.mp4", Shadows.shadowOf(video).getVideoPath());
        assertFalse(dialog.isFinishing());
    }

    /** The editor behind a licence with document editing, shown with its grid. */
    private com.pspdfkit.framework.DocumentEditorView editor(PSPDFActivity activity) throws Exception {
        final com.pspdfkit.framework.DocumentEditorView editor = activity.getPSPDFViews().getDocumentEditor();
        // hidden over the pages until it is opened
        assertFalse(editor.isShown());
        editor.show();
        untilDrawn(activity, () -> editor.isDisplayed() && grid(editor).findViewHolderForAdapterPosition(1) != null);
        return editor;
    }

    private static com.pspdfkit.framework.views.document.editor.DocumentEditorRecyclerView grid(View editor) {
        return find(editor, com.pspdfkit.framework.views.document.editor.DocumentEditorRecyclerView.class, new ArrayList<>()).get(0);
    }

    private PSPDFActivity showEditable() throws Exception {
        TestPdf.license(false, true);
        return show(new PSPDFActivityConfiguration.Builder(app, "").enableDocumentEditor().build());
    }

    private static org.apache.pdfbox.pdmodel.PDDocument saved(File file) throws Exception {
        return org.apache.pdfbox.Loader.loadPDF(file);
    }

    /** The first stroke of the first ink annotation on the saved first page, as x, y pairs. */
    private static float[] savedStroke(File file) throws Exception {
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = saved(file)) {
            return pdf.getPage(0).getAnnotations().stream().filter(a -> "Ink".equals(a.getSubtype())).map(a ->
                    ((org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk) a).getInkList()[0]).findFirst().get();
        }
    }

    /** Saves over the document from the done menu, and waits for the viewer to load it again. */
    private void saveOver(PSPDFActivity activity, com.pspdfkit.framework.DocumentEditorView editor) throws Exception {
        final long before = file.lastModified();
        editor.saveDocument(Uri.fromFile(file), false);
        Await.until(() -> !editor.isDisplayed() || file.lastModified() != before);
        Await.until(() -> activity.getPSPDFViews().getFragment().getDocument() != null);
    }

    @Test
    public void theDocumentEditorRemovesRotatesDuplicatesAndMovesPagesWithUndo() throws Exception {
        PSPDFActivity activity = showEditable();
        com.pspdfkit.framework.DocumentEditorView editor = editor(activity);
        final com.pspdfkit.framework.views.document.editor.DocumentEditorRecyclerView grid = grid(editor);
        editor.startSelectionAt(1);
        assertEquals(java.util.Collections.singleton(1), grid.getSelectedPages());
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_remove_pages);
        untilDrawn(activity, () -> grid.getAdapter().getItemCount() == 1);
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_undo);
        untilDrawn(activity, () -> grid.getAdapter().getItemCount() == 2);
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_redo);
        untilDrawn(activity, () -> grid.getAdapter().getItemCount() == 1);
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_undo);
        untilDrawn(activity, () -> grid.getAdapter().getItemCount() == 2);

        // page 2 turned, copied, and the copy moved to the front
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_rotate_pages);
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_duplicate_pages);
        untilDrawn(activity, () -> grid.getAdapter().getItemCount() == 3);
        editor.movePage(2, 0);
        saveOver(activity, editor);
        untilDrawn(activity, () -> !editor.isShown());
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = saved(file)) {
            assertEquals(3, pdf.getNumberOfPages());
            assertEquals(90, pdf.getPage(0).getRotation());
            assertEquals(0, pdf.getPage(1).getRotation());
            assertEquals(90, pdf.getPage(2).getRotation());
        }
    }

    @Test
    public void thePageCreatorAddsAColouredPage() throws Exception {
        PSPDFActivity activity = showEditable();
        com.pspdfkit.framework.DocumentEditorView editor = editor(activity);
        View fab = editor.findViewById(R.id.pspdf__fab);
        fab.performClick();
        fab.performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment creator = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof com.pspdfkit.framework.PageCreatorDialog).findFirst().get();
        View layout = creator.getView();
        // a coloured page
        android.support.v7.widget.RecyclerView colours = (android.support.v7.widget.RecyclerView) layout.findViewById(R.id.pspdf__page_creator_color_recycler_view);
        untilDrawn(activity, () -> colours.getChildCount() > 1);
        colours.getChildAt(1).findViewById(R.id.pspdf__page_creator_color_item).performClick();
        layout.findViewById(R.id.pspdf__page_creator_add_btn).performClick();
        untilDrawn(activity, () -> grid(editor).getAdapter().getItemCount() == 3);

        saveOver(activity, editor);
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = saved(file)) {
            assertEquals(3, pdf.getNumberOfPages());
            // the new page takes the document's page size
            org.apache.pdfbox.pdmodel.common.PDRectangle added = pdf.getPage(0).getMediaBox();
            assertEquals(612, added.getWidth(), 1);
            assertEquals(792, added.getHeight(), 1);
            assertEquals("", new org.apache.pdfbox.text.PDFTextStripper() {{ setStartPage(1); setEndPage(1); }}.getText(pdf).trim());
            // in the cream picked
            assertEquals(0xFFF9DB, new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(0, 0.1f).getRGB(2, 2) & 0xFFFFFF);
        }
    }

    @Test
    public void selectedPagesExportToANewFile() throws Exception {
        PSPDFActivity activity = showEditable();
        com.pspdfkit.framework.DocumentEditorView editor = editor(activity);
        editor.startSelectionAt(1);
        editor.onMenuItemClicked(R.id.pspdf__menu_document_editor_export_pages);
        Intent create = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        final File export = folder.newFile("export.pdf");
        Shadows.shadowOf(activity).receiveResult(create, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        Await.until(() -> export.length() > 0);
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = saved(export)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertTrue(new org.apache.pdfbox.text.PDFTextStripper().getText(pdf).contains(TestPdf.PAGE_TWO));
        }
    }

    @Test
    public void withoutTheEditingRightThereIsNoEditor() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").enableDocumentEditor().build());
        assertTrue(activity.getPSPDFViews().getDocumentEditor() == null);
        try {
            new com.pspdfkit.framework.DocumentEditorView(activity);
            fail();
        } catch (com.pspdfkit.exceptions.PSPDFInvalidLicenseException refused) {
            assertTrue(refused.getMessage().contains("editing"));
        }
    }

    @Test
    public void inkDrawnWithItsToolBecomesAnAnnotationThatIsSaved() throws Exception {
        TestPdf.license(true, false);
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        untilPageShown(activity);
        // the action bar's annotation button asks for the author once
        Shadows.shadowOf(activity).clickMenuItem(ActivityMenuManager.MENU_OPTION_EDIT_ANNOTATIONS);
        ShadowLooper.idleMainLooper();
        android.app.Dialog author = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(author.getWindow().getDecorView(), android.widget.EditText.class, new ArrayList<>()).get(0).setText("Sam");
        ((android.support.v7.app.AlertDialog) author).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        com.pspdfkit.framework.AnnotationToolController tools = activity.getPSPDFViews().getFragment().getAnnotationStateManager();
        tools.selectType(com.pspdfkit.annotations.AnnotationType.INK);
        ScrollableView view = pages(activity);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, 100, 100));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 10 * i, 100 + 20 * i, 100 + 10 * i));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 60, 200, 150));
        // leaving the tool turns the stroke into an annotation
        tools.selectType(com.pspdfkit.annotations.AnnotationType.HIGHLIGHT);
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream()
                .anyMatch(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.INK));

        document.saveIfModified();
        // with its stroke of six points
        assertEquals(12, savedStroke(file).length);
    }

    @Test
    public void withAnnotationEditingOffThereIsNoButtonAndTheProviderRefuses() throws Exception {
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "")
                .annotationEditingConfiguration(new AnnotationEditingConfiguration.Builder(app).disableAnnotationEditing().build()).build());
        assertTrue(Shadows.shadowOf(activity).getOptionsMenu().findItem(ActivityMenuManager.MENU_OPTION_EDIT_ANNOTATIONS) == null);
        try {
            activity.getPSPDFViews().getFragment().getDocument().getAnnotationProvider()
                    .addAnnotationToPage(new com.pspdfkit.annotations.InkAnnotation(0));
            fail();
        } catch (com.pspdfkit.exceptions.PSPDFInvalidLicenseException refused) {
            assertTrue(refused.getMessage().contains("annotation editing"));
        }
    }

    /** Drags a finger over the first page between the PDF points (y up, in points). */
    private static void dragPdf(PSPDFActivity activity, float x1, float y1, float x2, float y2) {
        ScrollableView view = pages(activity);
        float[] points = onPage(activity, x1, y1, x2, y2);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, points[0], points[1]));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, t, t + 10 * i,
                    points[0] + (points[2] - points[0]) * i / 5, points[1] + (points[3] - points[1]) * i / 5));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, t + 60, points[2], points[3]));
    }

    @Test
    public void textMarkupToolsMarkTheTextDraggedOver() throws Exception {
        TestPdf.license(true, false);
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        untilPageShown(activity);
        com.pspdfkit.framework.AnnotationToolController tools = activity.getPSPDFViews().getFragment().getAnnotationStateManager();
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        for (final com.pspdfkit.annotations.AnnotationType type : new com.pspdfkit.annotations.AnnotationType[] {
                com.pspdfkit.annotations.AnnotationType.HIGHLIGHT, com.pspdfkit.annotations.AnnotationType.STRIKEOUT,
                com.pspdfkit.annotations.AnnotationType.SQUIGGLY}) {
            tools.selectType(type);
            dragPdf(activity, 70, 708, 400, 708);
            Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream().anyMatch(a -> a.getType() == type));
        }
    }

    /** Long-presses the first page at the PDF point, as a finger held there. */
    private static void longPressPdf(PSPDFActivity activity, float x, float y) {
        ScrollableView view = pages(activity);
        float[] point = onPage(activity, x, y);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, t, t, point[0], point[1]));
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), point[0], point[1]));
    }

    @Test
    public void selectedTextIsCopiedSharedSearchedSpokenAndHighlighted() throws Exception {
        TestPdf.license(true, false);
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "")
                .setSearchType(PSPDFActivityConfiguration.SEARCH_INLINE).build());
        final PSPDFFragment fragment = activity.getPSPDFViews().getFragment();
        untilPageShown(activity);
        longPressPdf(activity, 100, 708);
        Await.until(() -> fragment.getTextSelection() != null);
        assertEquals("Hello", fragment.getTextSelection().text);
        // the selection's action mode hands its items to the text selection listener
        java.lang.reflect.Field field = PSPDFFragment.class.getDeclaredField("textSelectionListener");
        field.setAccessible(true);
        com.pspdfkit.listeners.DefaultTextSelectionListener menu = (com.pspdfkit.listeners.DefaultTextSelectionListener) field.get(fragment);

        menu.onMenuItemClicked(R.id.pspdf__menu_copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressPdf(activity, 100, 708);
        Await.until(() -> fragment.getTextSelection() != null);
        menu.onMenuItemClicked(R.id.pspdf__menu_share);
        assertEquals("Hello", started(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        longPressPdf(activity, 100, 708);
        Await.until(() -> fragment.getTextSelection() != null);
        menu.onMenuItemClicked(R.id.pspdf__menu_speak);
        // the device's speech engine reports ready
        org.robolectric.shadows.ShadowTextToSpeech speech = Shadows.shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals("Hello", speech.getLastSpokenText());

        longPressPdf(activity, 100, 708);
        Await.until(() -> fragment.getTextSelection() != null);
        menu.onMenuItemClicked(R.id.pspdf__menu_highlight);
        ShadowLooper.idleMainLooper();
        android.app.Dialog author = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(author.getWindow().getDecorView(), android.widget.EditText.class, new ArrayList<>()).get(0).setText("Sam");
        ((android.support.v7.app.AlertDialog) author).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> fragment.getDocument().getAnnotationProvider().getAnnotations(0).stream()
                .anyMatch(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.HIGHLIGHT));

        longPressPdf(activity, 100, 708);
        Await.until(() -> fragment.getTextSelection() != null);
        menu.onMenuItemClicked(R.id.pspdf__menu_search);
        final com.pspdfkit.ui.search.PSPDFSearchView search = activity.getPSPDFViews().getSearchView();
        Await.until(search::isDisplayed);
    }

    @Test
    public void aNoteTappedOnThePageOpensItsEditorAndKeepsItsText() throws Exception {
        TestPdf.license(true, false);
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        untilPageShown(activity);
        activity.getPSPDFViews().getFragment().getAnnotationStateManager().selectType(com.pspdfkit.annotations.AnnotationType.NOTE);
        tapPdf(activity, 300, 400);
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.NoteAnnotationEditor") != null);
        com.pspdfkit.framework.NoteAnnotationEditor editor = (com.pspdfkit.framework.NoteAnnotationEditor)
                activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.NoteAnnotationEditor");
        ((android.widget.EditText) editor.getView().findViewById(R.id.pspdf__note_annotation_editor_contents)).setText("Call back on Monday");
        editor.dismiss();
        Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream()
                .anyMatch(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.NOTE && "Call back on Monday".equals(a.getContents())));
    }

    @Test
    public void freeTextTappedOnThePageKeepsWhatIsTyped() throws Exception {
        TestPdf.license(true, false);
        final PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        untilPageShown(activity);
        com.pspdfkit.framework.AnnotationToolController tools = activity.getPSPDFViews().getFragment().getAnnotationStateManager();
        tools.selectType(com.pspdfkit.annotations.AnnotationType.FREETEXT);
        tapPdf(activity, 200, 300);
        untilDrawn(activity, () -> !find(pages(activity), com.pspdfkit.framework.FreeTextEditText.class, new ArrayList<>()).isEmpty());
        find(pages(activity), com.pspdfkit.framework.FreeTextEditText.class, new ArrayList<>()).get(0).setText("Demo at 3");
        tools.selectType(com.pspdfkit.annotations.AnnotationType.INK);
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream()
                .anyMatch(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.FREETEXT && "Demo at 3".equals(a.getContents())));
    }

    /**
     * Shows the document with an ink stroke (box 100,400 to 200,500) and a note (box 300,200 to
     * 330,230) on the first page, with annotation editing allowed.
     */
    private PSPDFActivity showAnnotated() throws Exception {
        TestPdf.license(true, false);
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(file)) {
            org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk ink = new org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk();
            ink.setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(100, 400, 100, 100));
            ink.setInkList(new float[][] {{100, 400, 150, 500, 200, 400}});
            org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText note = new org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText();
            note.setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(300, 200, 30, 30));
            note.setContents("Ask about prices");
            pdf.getPage(0).getAnnotations().add(ink);
            pdf.getPage(0).getAnnotations().add(note);
            pdf.save(file);
        }
        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").build());
        untilPageShown(activity);
        return activity;
    }

    private static com.pspdfkit.framework.ActionModeConfig untilActionMode(PSPDFActivity activity) throws Exception {
        untilDrawn(activity, () -> com.pspdfkit.framework.ActionModeHelper.getInstance(activity).getActiveMode() != null);
        return com.pspdfkit.framework.ActionModeHelper.getInstance(activity).getActiveMode();
    }

    @Test
    public void aTappedAnnotationIsMovedResizedRecolouredAndDeleted() throws Exception {
        final PSPDFActivity activity = showAnnotated();
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        final com.pspdfkit.annotations.InkAnnotation ink = (com.pspdfkit.annotations.InkAnnotation) document.getAnnotationProvider().getAnnotations(0)
                .stream().filter(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.INK).findFirst().get();
        final List<com.pspdfkit.framework.PageView.PageListener> listeners = find(pages(activity), com.pspdfkit.framework.PageView.class, new ArrayList<>()).get(0).listeners;
        final int listening = listeners.size();
        tapPdf(activity, 150, 450);
        com.pspdfkit.framework.ActionModeConfig actions = untilActionMode(activity);
        // the middle of the selection moves it, its bottom right handle resizes it
        dragPdf(activity, 150, 450, 250, 450);
        ShadowLooper.idleMainLooper();
        dragPdf(activity, 300, 400, 350, 350);
        android.graphics.Rect box = new android.graphics.Rect();
        ink.getBoundingBox().round(box);
        assertEquals(new android.graphics.Rect(200, 500, 350, 350), box);
        // the stroke read from the file moves with it into the saved file
        assertEquals(3, ink.getLines().get(0).size());
        document.saveIfModified();
        assertArrayEquals(new float[] {200, 350, 275, 500, 350, 350}, savedStroke(file), 1);

        actions.actionMode.getMenu().performIdentifierAction(R.id.pspdf__menu_annotation_options_picker, 0);
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View colours = find(picker.getWindow().getDecorView(), com.pspdfkit.framework.ColorPickerView.class, new ArrayList<>()).get(0);
        tap(colours, SystemClock.uptimeMillis(), 1, 1);
        find(picker.getWindow().getDecorView(), android.widget.SeekBar.class, new ArrayList<>()).get(0).setProgress(7);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(android.graphics.Color.rgb(0xf4, 0x43, 0x36), ink.getColor());
        assertEquals(8f, ink.getLineWidth(), 0f);

        // a tap beside it ends the selection, and the pages drawn again after that leave it ended
        tapPdf(activity, 500, 300);
        untilDrawn(activity, () -> com.pspdfkit.framework.ActionModeHelper.getInstance(activity).getActiveMode() == null);
        final long redrawn = System.currentTimeMillis() + 1000;
        untilDrawn(activity, () -> System.currentTimeMillis() > redrawn);
        assertTrue(com.pspdfkit.framework.ActionModeHelper.getInstance(activity).getActiveMode() == null);
        // the listeners that waited for that drawing are gone with it
        assertEquals(listening, listeners.size());
        tapPdf(activity, 275, 425);
        untilActionMode(activity).actionMode.getMenu().performIdentifierAction(R.id.pspdf__menu_annotation_options_delete, 0);
        Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream().noneMatch(a -> a.getType() == com.pspdfkit.annotations.AnnotationType.INK));
        assertTrue(com.pspdfkit.framework.ActionModeHelper.getInstance(activity).getActiveMode() == null);
    }

    @Test
    public void aTappedNoteIsEditedFromItsActionModeWithTextAndIcon() throws Exception {
        final PSPDFActivity activity = showAnnotated();
        tapPdf(activity, 315, 215);
        untilActionMode(activity).actionMode.getMenu().performIdentifierAction(R.id.pspdf__menu_annotation_options_edit, 0);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.NoteAnnotationEditor") != null);
        com.pspdfkit.framework.NoteAnnotationEditor editor = (com.pspdfkit.framework.NoteAnnotationEditor)
                activity.getSupportFragmentManager().findFragmentByTag("PSPDFKit.NoteAnnotationEditor");
        android.widget.EditText text = editor.getView().findViewById(R.id.pspdf__note_annotation_editor_contents);
        assertEquals("Ask about prices", text.getText().toString());
        text.setText("Send the price list");
        find(editor.getView(), android.widget.ImageView.class, new ArrayList<>()).stream()
                .filter(icon -> Integer.valueOf(com.pspdfkit.framework.AnnotationResources.getIconResId("Star")).equals(icon.getTag())).findFirst().get().performClick();
        editor.dismiss();
        final com.pspdfkit.document.PSPDFDocument document = activity.getPSPDFViews().getFragment().getDocument();
        Await.until(() -> document.getAnnotationProvider().getAnnotations(0).stream().anyMatch(a -> a instanceof com.pspdfkit.annotations.NoteAnnotation
                && "Send the price list".equals(a.getContents()) && "Star".equals(((com.pspdfkit.annotations.NoteAnnotation) a).getIconName())));
    }
}
