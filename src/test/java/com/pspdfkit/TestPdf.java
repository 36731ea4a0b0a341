package com.pspdfkit;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.DocumentSource;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.ResourceCache;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Test PDFs made with PDFBox, and the state the licence check would set, for tests that begin
 * behind the check.
 */
public final class TestPdf {

    public static final String PAGE_ONE = "Hello first page of the brochure";
    public static final String PAGE_TWO = "The second page talks about machines";

    private TestPdf() {
    }

    /**
     * Two letter-size pages of known text. Page 1 links to page 2 (left), to a web address
     * (middle) and runs the named action NextPage (right); the outline has an entry for page 2.
     */
    public static File make(File file) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            PDPage one = page(pdf, PAGE_ONE);
            PDPage two = page(pdf, PAGE_TWO);

            PDPageFitDestination toTwo = new PDPageFitDestination();
            toTwo.setPage(two);
            PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(toTwo);
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://www.acme.test/");
            PDActionNamed next = new PDActionNamed();
            next.setN("NextPage");
            one.getAnnotations().add(link(goTo, 50));
            one.getAnnotations().add(link(uri, 250));
            one.getAnnotations().add(link(next, 450));

            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Machines");
            item.setDestination(toTwo);
            outline.addLast(item);
            pdf.getDocumentCatalog().setDocumentOutline(outline);

            PDDocumentInformation info = new PDDocumentInformation();
            info.setTitle("Brochure");
            info.setAuthor("Acme");
            pdf.setDocumentInformation(info);
            pdf.save(file);
        }
        return file;
    }

    private static PDPage page(PDDocument pdf, String text) throws Exception {
        PDPage page = new PDPage(PDRectangle.LETTER);
        pdf.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
            content.beginText();
            content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
            content.newLineAtOffset(72, 700);
            content.showText(text);
            content.endText();
        }
        return page;
    }

    private static PDAnnotationLink link(org.apache.pdfbox.pdmodel.interactive.action.PDAction action, float x) {
        PDAnnotationLink link = new PDAnnotationLink();
        link.setRectangle(new PDRectangle(x, 100, 100, 50));
        link.setAction(action);
        return link;
    }

    /** Opens the file as the viewer does, behind the licence check. */
    public static PSPDFDocument open(Context context, File file) throws Exception {
        GlobalState.setAppContext(context);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(file));
        return PSPDFDocument.createFromInternalDocument(InternalDocument.open(context, new DocumentSource(uris, null, null, null), null));
    }

    /** Puts what an accepted licence with the given features would set; test code only. */
    public static void license(boolean annotationEditing, boolean documentEditing) throws Exception {
        ResourceCache cache = GlobalState.getCache();
        set(cache, "licensed", true);
        set(cache, "annotationEditingAllowed", annotationEditing);
        set(cache, "documentEditingAllowed", documentEditing);
    }

    private static void set(Object target, String field, boolean value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setBoolean(target, value);
    }
}
