package pdfcore;

import android.graphics.RectF;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.jni.Annotation;
import com.pspdfkit.framework.jni.AnnotationManager;
import com.pspdfkit.framework.jni.AnnotationType;
import com.pspdfkit.framework.jni.DataProvider;
import com.pspdfkit.framework.jni.Document;
import com.pspdfkit.framework.jni.DocumentPermissions;
import com.pspdfkit.framework.jni.DocumentSaveOptions;
import com.pspdfkit.framework.jni.PDFVersion;
import com.pspdfkit.framework.jni.Page;
import com.pspdfkit.framework.jni.fbs.OutlineElement;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native PDF core: a document opened with Apache PDFBox. Pages render through
 * PDFBox's renderer, text comes from its text stripper, annotations and actions from its object
 * model, and saving writes the PDFBox document.
 */
public final class CoreDocument extends Document {

    final PDDocument pdf;
    final PDFRenderer renderer;
    private final CoreAnnotationManager annotations;
    private final Map<Integer, CorePage> pages = new HashMap<>();

    private CoreDocument(PDDocument pdf) {
        this.pdf = pdf;
        this.renderer = new PDFRenderer(pdf);
        this.annotations = new CoreAnnotationManager(this);
    }

    public static Document open(DataProvider dataProvider, String password) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream((int) Math.max(0, dataProvider.getSize()));
        long size = dataProvider.getSize();
        for (long start = 0; start < size; start += 65536) {
            int length = (int) Math.min(65536, size - start);
            data.write(dataProvider.read(start, length), 0, length);
        }
        PDDocument pdf = Loader.loadPDF(new RandomAccessReadBuffer(data.toByteArray()), password == null ? "" : password);
        pdf.setAllSecurityToBeRemoved(true);
        return new CoreDocument(pdf);
    }

    @Override
    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    @Override
    public synchronized Page getPage(int pageIndex) {
        CorePage page = pages.get(pageIndex);
        if (page == null) {
            page = new CorePage(this, pageIndex);
            pages.put(pageIndex, page);
        }
        return page;
    }

    int objectNumber(PDAnnotation annotation) {
        return annotations.objectNumber(annotation);
    }

    PDPage pdPage(int pageIndex) {
        return pdf.getPage(pageIndex);
    }

    @Override
    public String getPageLabel(int pageIndex) {
        try {
            PDPageLabels labels = pdf.getDocumentCatalog().getPageLabels();
            return labels == null ? null : labels.getLabelsByPageIndices()[pageIndex];
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Integer getPageIndexForPageLabel(String pageLabel, boolean partialMatching) {
        for (int i = 0; i < getPageCount(); i++) {
            String label = getPageLabel(i);
            if (label != null && (partialMatching ? label.toLowerCase().startsWith(pageLabel.toLowerCase()) : label.equals(pageLabel))) {
                return i;
            }
        }
        return null;
    }

    @Override
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        PDDocumentInformation info = pdf.getDocumentInformation();
        for (String key : info.getMetadataKeys()) {
            Object value = info.getPropertyStringValue(key);
            if (value instanceof String) {
                metadata.put(key, (String) value);
            } else if (value instanceof Calendar) {
                metadata.put(key, org.apache.pdfbox.util.DateConverter.toString((Calendar) value));
            }
        }
        return metadata;
    }

    @Override
    public EnumSet<DocumentPermissions> getPermissions() {
        AccessPermission access = pdf.getCurrentAccessPermission();
        EnumSet<DocumentPermissions> permissions = EnumSet.noneOf(DocumentPermissions.class);
        if (access.canModifyAnnotations()) {
            permissions.add(DocumentPermissions.ANNOTATIONS_AND_FORMS);
        }
        if (access.canExtractContent()) {
            permissions.add(DocumentPermissions.EXTRACT);
        }
        if (access.canExtractForAccessibility()) {
            permissions.add(DocumentPermissions.EXTRACT_ACCESSIBILITY);
        }
        return permissions;
    }

    @Override
    public PDFVersion getPdfVersion() {
        int tenths = Math.round(pdf.getVersion() * 10);
        return new PDFVersion((byte) (tenths / 10), (byte) (tenths % 10));
    }

    @Override
    public byte[] getOutlineFlatbuffer() {
        BufferBuilder builder = new BufferBuilder();
        PDOutlineNode outline = pdf.getDocumentCatalog().getDocumentOutline();
        int root = outline(builder, outline, "", 0);
        OutlineElement.finishOutlineElementBuffer(builder, root);
        return builder.sizedByteArray();
    }

    private int outline(BufferBuilder builder, PDOutlineNode node, String title, int level) {
        List<Integer> children = new ArrayList<>();
        if (node != null) {
            for (PDOutlineItem child : node.children()) {
                children.add(outline(builder, child, child.getTitle() == null ? "" : child.getTitle(), level + 1));
            }
        }
        int action = 0;
        if (node instanceof PDOutlineItem) {
            action = CoreActions.build(builder, this, (PDOutlineItem) node);
        }
        int titleOffset = builder.createString(title);
        int[] childOffsets = new int[children.size()];
        for (int i = 0; i < childOffsets.length; i++) {
            childOffsets[i] = children.get(i);
        }
        int childrenOffset = OutlineElement.createChildrenVector(builder, childOffsets);
        OutlineElement.startOutlineElement(builder);
        OutlineElement.addLevel(builder, level);
        OutlineElement.addTitle(builder, titleOffset);
        OutlineElement.addChildren(builder, childrenOffset);
        if (action != 0) {
            OutlineElement.addAction(builder, action);
        }
        return OutlineElement.endOutlineElement(builder);
    }

    @Override
    public AnnotationManager getAnnotationManager() {
        return annotations;
    }

    @Override
    public Annotation createAnnotation(AnnotationType type, int pageIndex, RectF boundingBox, ArrayList<RectF> rects, String contents) {
        return CoreAnnotation.create(this, type, pageIndex, boundingBox, rects, contents);
    }

    @Override
    public synchronized void flattenAnnotations() throws IOException {
        for (int i = 0; i < pdf.getNumberOfPages(); i++) {
            PDPage page = pdf.getPage(i);
            List<PDAnnotation> kept = new ArrayList<>();
            try (PDPageContentStream content = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
                    if (annotation instanceof PDAnnotationLink || appearance == null) {
                        kept.add(annotation);
                        continue;
                    }
                    PDRectangle rect = annotation.getRectangle();
                    PDRectangle box = appearance.getBBox();
                    content.saveGraphicsState();
                    content.transform(new Matrix(rect.getWidth() / box.getWidth(), 0, 0, rect.getHeight() / box.getHeight(),
                            rect.getLowerLeftX() - box.getLowerLeftX() * rect.getWidth() / box.getWidth(),
                            rect.getLowerLeftY() - box.getLowerLeftY() * rect.getHeight() / box.getHeight()));
                    content.drawForm(appearance);
                    content.restoreGraphicsState();
                }
            }
            page.setAnnotations(kept);
        }
        annotations.modified = true;
    }

    @Override
    public boolean wasModified() {
        return annotations.modified;
    }

    @Override
    public synchronized void save(String path, DocumentSaveOptions options) throws IOException {
        annotations.saveAnnotations();
        // Of the save options, this stub uses only the security options (password and
        // permissions). Any other options are ignored here, whereas the native core applies them,
        // and PDFBox always writes the whole document.
        protect(pdf, options);
        pdf.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
        pdf.save(path);
        annotations.modified = false;
    }

    /** Encrypts the document on save when the options carry a password. */
    static void protect(PDDocument pdf, DocumentSaveOptions options) throws IOException {
        if (options.getSecurityOptions() != null && options.getSecurityOptions().getPassword() != null) {
            AccessPermission access = new AccessPermission();
            EnumSet<DocumentPermissions> permissions = options.getSecurityOptions().getPermissions();
            access.setCanModifyAnnotations(permissions.contains(DocumentPermissions.ANNOTATIONS_AND_FORMS));
            access.setCanExtractContent(permissions.contains(DocumentPermissions.EXTRACT));
            access.setCanExtractForAccessibility(permissions.contains(DocumentPermissions.EXTRACT_ACCESSIBILITY));
            String password = options.getSecurityOptions().getPassword();
            StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, access);
            policy.setEncryptionKeyLength(128);
            pdf.protect(policy);
        }
    }
}
