package com.pspdfkit.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.TestPdf;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.URIAction;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.providers.MemoryDataProvider;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.search.PSPDFTextSearch;
import com.pspdfkit.exceptions.PSPDFInitializationFailedException;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.DocumentSource;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.utils.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PSPDFDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private File file;
    private PSPDFDocument document;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        file = TestPdf.make(folder.newFile("brochure.pdf"));
        document = TestPdf.open(context, file);
    }

    @After
    public void tearDown() {
        GlobalState.reset();
    }

    @Test
    public void theLicenceCheckRefusesEveryKeyAsTheAppCatchesIt() {
        try {
            PSPDFKit.initialize(context, "any-key");
            fail("the key was accepted");
        } catch (PSPDFInitializationFailedException e) {
            assertTrue(e instanceof PSPDFInvalidLicenseException);
        }
        assertFalse(GlobalState.getCache().initialize());
    }

    @Test
    public void opensWithPagesMetadataOutlineAndPermissions() throws Exception {
        assertEquals(2, document.getPageCount());
        assertEquals(new Size(612, 792), document.getPageSize(1));
        assertEquals("Brochure", document.getMetadata().getTitle());
        assertEquals("brochure", document.getInternal().j);
        assertEquals("2", document.getPageLabel(1, true));
        assertTrue(document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS));
        assertEquals(PDFVersion.PDF_1_6, document.getPDFVersion());
        OutlineElement machines = document.getOutline().get(0);
        assertEquals("Machines", machines.getTitle());
        assertEquals(1, ((GoToAction) machines.getAction()).getPage());

        // the same data from memory is the same document
        DocumentSource memory = new DocumentSource(null,
                new ArrayList<>(Collections.singletonList(new MemoryDataProvider(Files.readAllBytes(file.toPath())))), null, null);
        assertEquals(document.getUid(), InternalDocument.open(context, memory, null).uid);
    }

    @Test
    public void rendersPagesRegionsGrayscaleAndInverted() {
        Bitmap page = document.renderPageToBitmap(context, 0, 306, 396);
        // the text's dark pixels on the white paper, at the top left where the line starts
        assertTrue(darkPixels(page, 30, 40, 200, 60) > 0);
        assertEquals(Color.WHITE, page.getPixel(300, 390));

        Bitmap inverted = document.renderPageToBitmap(context, 0, 306, 396,
                new PageRenderConfiguration.Builder().invertColors(true).useCache(false).build());
        assertEquals(Color.BLACK, inverted.getPixel(300, 390));

        Bitmap region = document.renderPageToBitmap(context, 0, 100, 100,
                new PageRenderConfiguration.Builder().region(-30, -40, 612, 792).build());
        assertTrue(darkPixels(region, 0, 0, 100, 100) > 0);

        Bitmap gray = document.renderPageToBitmap(context, 0, 306, 396,
                new PageRenderConfiguration.Builder().paperColor(Color.RED).toGrayscale(true).useCache(false).build());
        int pixel = gray.getPixel(300, 390);
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertNotEquals(Color.WHITE, pixel);
    }

    private static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int dark = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    @Test
    public void pageTextRectsCharactersAndSearch() {
        assertEquals(TestPdf.PAGE_ONE, document.getPageText(0));
        List<RectF> rects = document.getPageTextRects(0, 0, 5);
        assertEquals(1, rects.size());
        RectF hello = rects.get(0);
        assertEquals(72, hello.left, 1);
        assertEquals(6, document.getCharIndexAt(0, hello.left + 1, hello.centerY()) + 6, 0);

        List<PSPDFSearchResult> results = new PSPDFTextSearch(context, document).performSearch("MACHINES");
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).pageNumber);
        assertEquals("machines", results.get(0).textBlock.text);
        assertTrue(results.get(0).snippet.startsWith("The second page"));
        // a query that begins with a space still matches at the start of a page's text
        results = new PSPDFTextSearch(context, document).performSearch(" the second");
        assertEquals(1, results.size());
        assertEquals("The second", results.get(0).textBlock.text);
    }

    @Test
    public void linkAnnotationsCarryTheirActions() {
        List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(0);
        assertEquals(3, annotations.size());
        List<Object> actions = new ArrayList<>();
        for (Annotation annotation : annotations) {
            assertEquals(AnnotationType.LINK, annotation.getType());
            actions.add(((LinkAnnotation) annotation).getAction());
        }
        assertEquals(1, ((GoToAction) actions.get(0)).getPage());
        assertEquals("https://www.acme.test/", ((URIAction) actions.get(1)).getUri());
        assertEquals(NamedAction.NamedActionType.NEXTPAGE, ((NamedAction) actions.get(2)).getNamedActionType());
    }

    @Test
    public void annotationsNeedTheLicenceAndAreSaved() throws Exception {
        HighlightAnnotation highlight = new HighlightAnnotation(1, Collections.singletonList(new RectF(72, 720, 200, 700)));
        highlight.setColor(Color.YELLOW);
        try {
            document.getAnnotationProvider().addAnnotationToPage(highlight);
            fail("added without a licence for annotation editing");
        } catch (PSPDFInvalidLicenseException expected) {
            assertFalse(document.wasModified());
        }

        TestPdf.license(true, false);
        document.getAnnotationProvider().addAnnotationToPage(highlight);
        File saved = folder.newFile("saved.pdf");
        assertTrue(document.saveIfModifiedAsync(saved.getPath()).toBlocking().value());
        assertFalse(document.saveIfModified(saved.getPath()));

        com.pspdfkit.annotations.AnnotationProvider rereadProvider = TestPdf.open(context, saved).getAnnotationProvider();
        List<Annotation> reread = rereadProvider.getAnnotations(1);
        assertEquals(1, reread.size());
        assertEquals(AnnotationType.HIGHLIGHT, reread.get(0).getType());
        assertEquals(Color.YELLOW, reread.get(0).getColor());
        assertEquals(new RectF(72, 720, 200, 700), ((HighlightAnnotation) reread.get(0)).getRects().get(0));

        // a removed annotation keeps the properties it had in the document
        com.pspdfkit.annotations.FreeTextAnnotation text = new com.pspdfkit.annotations.FreeTextAnnotation(0, new RectF(72, 700, 200, 680), "Demo");
        document.getAnnotationProvider().addAnnotationToPage(text);
        text.setTextSize(20);
        document.getAnnotationProvider().removeAnnotationFromPage(text);
        assertEquals(20, text.getTextSize(), 0);
        rereadProvider.removeAnnotationFromPage(reread.get(0));
        assertEquals(new RectF(72, 720, 200, 700), ((HighlightAnnotation) reread.get(0)).getRects().get(0));
    }
}
