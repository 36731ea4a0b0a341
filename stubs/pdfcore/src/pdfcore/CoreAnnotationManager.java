package pdfcore;

import com.pspdfkit.framework.jni.Annotation;
import com.pspdfkit.framework.jni.AnnotationManager;
import com.pspdfkit.framework.jni.AnnotationProvider;
import com.pspdfkit.framework.jni.AnnotationType;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the PDF core stand-in: the annotations of a PDFBox document, page by page. An
 * annotation keeps the object number it has in the file; one created here gets a new number
 * above the file's.
 */
final class CoreAnnotationManager extends AnnotationManager {

    private final CoreDocument document;
    private final Map<Integer, ArrayList<Annotation>> pages = new HashMap<>();
    private final Map<COSDictionary, Integer> objectNumbers = new IdentityHashMap<>();
    private int nextObjectNumber;
    boolean modified;

    CoreAnnotationManager(CoreDocument document) {
        this.document = document;
        nextObjectNumber = (int) document.pdf.getDocument().getHighestXRefObjectNumber() + 1;
    }

    synchronized int objectNumber(PDAnnotation annotation) {
        Integer number = objectNumbers.get(annotation.getCOSObject());
        if (number == null) {
            number = annotation.getCOSObject().getKey() != null ? (int) annotation.getCOSObject().getKey().getNumber() : nextObjectNumber++;
            objectNumbers.put(annotation.getCOSObject(), number);
        }
        return number;
    }

    private synchronized ArrayList<Annotation> page(int pageIndex) {
        ArrayList<Annotation> annotations = pages.get(pageIndex);
        if (annotations == null) {
            annotations = new ArrayList<>();
            try {
                for (PDAnnotation annotation : document.pdPage(pageIndex).getAnnotations()) {
                    AnnotationType type = CoreAnnotation.typeOf(annotation);
                    if (type != null) {
                        annotations.add(new CoreAnnotation(document, annotation, type, pageIndex));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Annotations of page " + pageIndex + " cannot be read", e);
            }
            pages.put(pageIndex, annotations);
        }
        return annotations;
    }

    @Override
    public ArrayList<AnnotationProvider> getAnnotationsProviders() {
        return new ArrayList<>();
    }

    @Override
    public synchronized ArrayList<Annotation> getAnnotationsForPage(long pageNumber) {
        return new ArrayList<>(page((int) pageNumber));
    }

    @Override
    public synchronized ArrayList<Annotation> getAnnotationsWithTypesForPage(long pageNumber, ArrayList<AnnotationType> types) {
        ArrayList<Annotation> found = new ArrayList<>();
        for (Annotation annotation : page((int) pageNumber)) {
            if (types.contains(annotation.getType())) {
                found.add(annotation);
            }
        }
        return found;
    }

    @Override
    public synchronized Annotation getAnnotation(long pageNumber, int annotationNumber) {
        for (Annotation annotation : page((int) pageNumber)) {
            if (annotation.getObjNum() == annotationNumber) {
                return annotation;
            }
        }
        return null;
    }

    @Override
    public synchronized void addAnnotations(ArrayList<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            CoreAnnotation core = (CoreAnnotation) annotation;
            PDPage page = document.pdPage(core.getPageIndex());
            try {
                List<PDAnnotation> list = page.getAnnotations();
                list.add(core.pdf);
                page.setAnnotations(list);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            core.pdf.setPage(page);
            core.refreshAppearance();
            page(core.getPageIndex()).add(core);
        }
        modified = true;
    }

    @Override
    public synchronized void removeAnnotations(ArrayList<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            CoreAnnotation core = (CoreAnnotation) annotation;
            PDPage page = document.pdPage(core.getPageIndex());
            try {
                List<PDAnnotation> list = page.getAnnotations();
                list.remove(core.pdf);
                page.setAnnotations(list);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            page(core.getPageIndex()).remove(core);
        }
        modified = true;
    }

    /** Brings the appearance of changed annotations up to date, so that they render and save. */
    @Override
    public synchronized void saveAnnotations() {
        for (ArrayList<Annotation> annotations : pages.values()) {
            for (Annotation annotation : annotations) {
                ((CoreAnnotation) annotation).refreshAppearanceIfChanged();
            }
        }
    }
}
