/*
 * Wraps one PDFBox annotation as the core's Annotation. Getters read the PDFBox object directly.
 * Setters write it and call changed, which flags this annotation and the document's annotation
 * manager as modified, so that refreshAppearanceIfChanged later rebuilds the appearance streams.
 * Properties a subtype lacks read as null, 0 or empty, and their setters do nothing.
 */
package pdfcore;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.framework.jni.Annotation;
import com.pspdfkit.framework.jni.AnnotationType;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquiggly;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationStrikeout;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnderline;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the PDF core stand-in: one PDFBox annotation. Rects are PDF coordinates, y up, so a
 * rect's top is larger than its bottom.
 */
final class CoreAnnotation extends Annotation {

    private static final Pattern FONT_SIZE = Pattern.compile("([0-9.]+)\\s+Tf");
    private static final Pattern RGB = Pattern.compile("([0-9.]+)\\s+([0-9.]+)\\s+([0-9.]+)\\s+rg");

    final PDAnnotation pdf;
    private final CoreDocument document;
    private final AnnotationType type;
    private final int pageIndex;
    private boolean changed;

    CoreAnnotation(CoreDocument document, PDAnnotation pdf, AnnotationType type, int pageIndex) {
        this.document = document;
        this.pdf = pdf;
        this.type = type;
        this.pageIndex = pageIndex;
    }

    /** The core's type for a PDFBox annotation, or null for one the viewer does not handle. */
    static AnnotationType typeOf(PDAnnotation annotation) {
        switch (String.valueOf(annotation.getSubtype())) {
            case "Link": return AnnotationType.LINK;
            case "Text": return AnnotationType.NOTE;
            case "Squiggly": return AnnotationType.SQUIGGLY;
            case "Underline": return AnnotationType.UNDERLINE;
            case "Highlight": return AnnotationType.HIGHLIGHT;
            case "StrikeOut": return AnnotationType.STRIKEOUT;
            case "FreeText": return AnnotationType.FREETEXT;
            case "Ink": return AnnotationType.INK;
            case "Popup": return AnnotationType.POPUP;
            case "Watermark": return AnnotationType.WATERMARK;
            case "TrapNet": return AnnotationType.TRAPNET;
            case "3D": return AnnotationType.TYPE3D;
            case "Redact": return AnnotationType.REDACT;
            default: return null;
        }
    }

    static CoreAnnotation create(CoreDocument document, AnnotationType type, int pageIndex, RectF boundingBox,
                                 ArrayList<RectF> rects, String contents) {
        PDAnnotation pdf;
        switch (type) {
            case NOTE: pdf = new PDAnnotationText(); break;
            case HIGHLIGHT: pdf = new PDAnnotationHighlight(); break;
            case STRIKEOUT: pdf = new PDAnnotationStrikeout(); break;
            case SQUIGGLY: pdf = new PDAnnotationSquiggly(); break;
            case UNDERLINE: pdf = new PDAnnotationUnderline(); break;
            case FREETEXT: pdf = new PDAnnotationFreeText(); break;
            case INK: pdf = new PDAnnotationInk(); break;
            default: throw new IllegalArgumentException("Annotations of type " + type + " cannot be created");
        }
        CoreAnnotation annotation = new CoreAnnotation(document, pdf, type, pageIndex);
        if (rects != null) {
            annotation.setRects(rects);
        } else {
            annotation.setBoundingBox(boundingBox);
        }
        pdf.setContents(contents);
        annotation.setCreated(new Date());
        return annotation;
    }

    @Override
    public AnnotationType getType() {
        return type;
    }

    @Override
    public int getObjNum() {
        return document.objectNumber(pdf);
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public RectF getBoundingBoxInPage() {
        PDRectangle r = pdf.getRectangle();
        // A missing rectangle gives an empty RectF; the upper PDF y becomes the RectF's top.
        return r == null ? new RectF() : new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
    }

    @Override
    public void setBoundingBox(RectF box) {
        float left = Math.min(box.left, box.right);
        float bottom = Math.min(box.top, box.bottom);
        // A box with left 10, top 50, right 30, bottom 20 becomes a PDRectangle at (10, 20) sized
        // 20 by 30; min and abs make either corner order work.
        pdf.setRectangle(new PDRectangle(left, bottom, Math.abs(box.width()), Math.abs(box.height())));
        changed();
    }

    @Override
    public String getContents() {
        return pdf.getContents();
    }

    @Override
    public void setContents(String contents) {
        pdf.setContents(contents);
        changed();
    }

    @Override
    public int getColor() {
        PDColor color = pdf.getColor();
        if (color == null || color.getComponents().length < 3) {
            return 0;
        }
        float[] c = color.getComponents();
        // Components 1, 0.5, 0 give 0xffff8000, since 0.5 times 255 rounds to 128; alpha is always
        // opaque.
        return 0xff000000 | (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
    }

    @Override
    public void setColor(int color) {
        pdf.setColor(rgb(color));
        changed();
    }

    @Override
    public Date getCreated() {
        Calendar created = pdf instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) pdf).getCreationDate() : null;
        return created == null ? null : created.getTime();
    }

    @Override
    public void setCreated(Date date) {
        if (pdf instanceof PDAnnotationMarkup) {
            Calendar created = null;
            if (date != null) {
                created = Calendar.getInstance();
                created.setTime(date);
            }
            ((PDAnnotationMarkup) pdf).setCreationDate(created);
            changed();
        }
    }

    @Override
    public String getName() {
        return pdf.getAnnotationName();
    }

    @Override
    public String getSubject() {
        return pdf instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) pdf).getSubject() : null;
    }

    @Override
    public String getCreator() {
        return pdf instanceof PDAnnotationMarkup ? ((PDAnnotationMarkup) pdf).getTitlePopup() : null;
    }

    @Override
    public void setCreator(String creator) {
        if (pdf instanceof PDAnnotationMarkup) {
            ((PDAnnotationMarkup) pdf).setTitlePopup(creator);
            changed();
        }
    }

    @Override
    public float getLineWidth() {
        if (pdf instanceof PDAnnotationMarkup && ((PDAnnotationMarkup) pdf).getBorderStyle() != null) {
            return ((PDAnnotationMarkup) pdf).getBorderStyle().getWidth();
        }
        return 0;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        if (pdf instanceof PDAnnotationMarkup) {
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(lineWidth);
            ((PDAnnotationMarkup) pdf).setBorderStyle(border);
            changed();
        }
    }

    @Override
    public ArrayList<RectF> getRects() {
        ArrayList<RectF> rects = new ArrayList<>();
        float[] quads = pdf instanceof PDAnnotationTextMarkup ? ((PDAnnotationTextMarkup) pdf).getQuadPoints() : null;
        if (quads != null) {
            for (int i = 0; i + 7 < quads.length; i += 8) {
                float left = Math.min(Math.min(quads[i], quads[i + 2]), Math.min(quads[i + 4], quads[i + 6]));
                float right = Math.max(Math.max(quads[i], quads[i + 2]), Math.max(quads[i + 4], quads[i + 6]));
                float bottom = Math.min(Math.min(quads[i + 1], quads[i + 3]), Math.min(quads[i + 5], quads[i + 7]));
                float top = Math.max(Math.max(quads[i + 1], quads[i + 3]), Math.max(quads[i + 5], quads[i + 7]));
                rects.add(new RectF(left, top, right, bottom));
            }
        }
        return rects;
    }

    /** Sets the quad points and a bounding box around them. */
    @Override
    public void setRects(ArrayList<RectF> rects) {
        if (!(pdf instanceof PDAnnotationTextMarkup) || rects.isEmpty()) {
            return;
        }
        float[] quads = new float[rects.size() * 8];
        RectF box = null;
        for (int i = 0; i < rects.size(); i++) {
            RectF r = rects.get(i);
            float top = Math.max(r.top, r.bottom);
            float bottom = Math.min(r.top, r.bottom);
            // Corners go top-left, top-right, bottom-left, bottom-right. getRects takes the min
            // and max of each quad, so the rect (10, 40, 60, 20) comes back unchanged.
            float[] quad = {r.left, top, r.right, top, r.left, bottom, r.right, bottom};
            System.arraycopy(quad, 0, quads, i * 8, 8);
            if (box == null) {
                box = new RectF(r.left, top, r.right, bottom);
            } else {
                box.set(Math.min(box.left, r.left), Math.max(box.top, top), Math.max(box.right, r.right), Math.min(box.bottom, bottom));
            }
        }
        ((PDAnnotationTextMarkup) pdf).setQuadPoints(quads);
        setBoundingBox(box);
    }

    /** The ink list: each stroke's points as x, y pairs. */
    @Override
    public List<List<PointF>> getLines() {
        List<List<PointF>> lines = new ArrayList<>();
        if (pdf instanceof PDAnnotationInk) {
            for (float[] stroke : ((PDAnnotationInk) pdf).getInkList()) {
                List<PointF> line = new ArrayList<>();
                for (int i = 0; i + 1 < stroke.length; i += 2) {
                    line.add(new PointF(stroke[i], stroke[i + 1]));
                }
                lines.add(line);
            }
        }
        return lines;
    }

    @Override
    public void setLines(List<List<PointF>> lines) {
        if (pdf instanceof PDAnnotationInk) {
            float[][] ink = new float[lines.size()][];
            for (int i = 0; i < lines.size(); i++) {
                ink[i] = new float[lines.get(i).size() * 2];
                for (int j = 0; j < lines.get(i).size(); j++) {
                    ink[i][2 * j] = lines.get(i).get(j).x;
                    ink[i][2 * j + 1] = lines.get(i).get(j).y;
                }
            }
            ((PDAnnotationInk) pdf).setInkList(ink);
            changed();
        }
    }

    @Override
    public String getIconName() {
        return pdf instanceof PDAnnotationText ? ((PDAnnotationText) pdf).getName() : null;
    }

    @Override
    public void setIconName(String iconName) {
        if (pdf instanceof PDAnnotationText && iconName != null) {
            ((PDAnnotationText) pdf).setName(iconName);
            changed();
        }
    }

    @Override
    public int getTextColor() {
        Matcher rgb = RGB.matcher(defaultAppearance());
        if (!rgb.find()) {
            return 0xff000000;
        }
        return 0xff000000 | (Math.round(Float.parseFloat(rgb.group(1)) * 255) << 16)
                | (Math.round(Float.parseFloat(rgb.group(2)) * 255) << 8) | Math.round(Float.parseFloat(rgb.group(3)) * 255);
    }

    @Override
    public void setTextColor(int color) {
        // Each text setter re-reads the other value, so changing the color keeps the size. With no
        // Tf in the appearance the size falls back to 12, and with no rg the color falls back to
        // opaque black.
        setDefaultAppearance(getTextSize(), color);
    }

    @Override
    public float getTextSize() {
        Matcher size = FONT_SIZE.matcher(defaultAppearance());
        return size.find() ? Float.parseFloat(size.group(1)) : 12;
    }

    @Override
    public void setTextSize(float size) {
        setDefaultAppearance(size, getTextColor());
    }

    private String defaultAppearance() {
        String appearance = pdf instanceof PDAnnotationFreeText ? ((PDAnnotationFreeText) pdf).getDefaultAppearance() : null;
        return appearance == null ? "" : appearance;
    }

    private void setDefaultAppearance(float size, int color) {
        if (pdf instanceof PDAnnotationFreeText) {
            ((PDAnnotationFreeText) pdf).setDefaultAppearance(String.format(Locale.US, "/Helv %.1f Tf %.3f %.3f %.3f rg", size,
                    ((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f));
            changed();
        }
    }

    @Override
    public byte[] getActionFlatbuffer() {
        return pdf instanceof PDAnnotationLink ? CoreActions.link(document, (PDAnnotationLink) pdf) : null;
    }

    private void changed() {
        changed = true;
        ((CoreAnnotationManager) document.getAnnotationManager()).modified = true;
    }

    void refreshAppearanceIfChanged() {
        if (changed) {
            refreshAppearance();
        }
    }

    void refreshAppearance() {
        pdf.constructAppearances(document.pdf);
        changed = false;
    }

    private static PDColor rgb(int color) {
        return new PDColor(new float[]{((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f, (color & 0xff) / 255f},
                PDDeviceRGB.INSTANCE);
    }
}
