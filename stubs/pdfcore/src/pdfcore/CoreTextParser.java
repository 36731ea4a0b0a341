package pdfcore;

import android.graphics.RectF;

import com.pspdfkit.framework.jni.Range;
import com.pspdfkit.framework.jni.TextParser;
import com.pspdfkit.framework.jni.TextRange;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the PDF core stand-in: the text of a page as PDFBox's text stripper reads it, one rect
 * per character in PDF coordinates (y up). Spaces and line breaks the stripper inserts have no
 * rect of their own.
 */
final class CoreTextParser extends TextParser {

    private final StringBuilder text = new StringBuilder();
    private final List<RectF> rects = new ArrayList<>();

    CoreTextParser(CoreDocument document, int pageIndex) {
        final float pageTop = document.pdPage(pageIndex).getCropBox().getUpperRightY();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition position : positions) {
                        RectF rect = new RectF(position.getXDirAdj(), pageTop - position.getYDirAdj() + position.getHeightDir(),
                                position.getXDirAdj() + position.getWidthDirAdj(), pageTop - position.getYDirAdj());
                        for (int i = 0; i < position.getUnicode().length(); i++) {
                            text.append(position.getUnicode().charAt(i));
                            rects.add(rect);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    separator(" ");
                }

                @Override
                protected void writeLineSeparator() {
                    separator("\n");
                }

                private void separator(String separator) {
                    text.append(separator);
                    rects.add(null);
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            synchronized (document) {
                stripper.getText(document.pdf);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Text of page " + pageIndex + " cannot be read", e);
        }
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.setLength(text.length() - 1);
            rects.remove(rects.size() - 1);
        }
    }

    @Override
    public String text() {
        return text.toString();
    }

    @Override
    public String textForRange(int location, int length) {
        return text.substring(location, location + length);
    }

    @Override
    public int count() {
        return text.length();
    }

    @Override
    public TextRange textRects() {
        return textRectsForRange(0, count(), 0, 0);
    }

    /** One rect for each line the range covers. */
    @Override
    public TextRange textRectsForRange(int index, int length, int toleranceX, int toleranceY) {
        List<RectF> chars = new ArrayList<>();
        for (int i = index; i < index + length && i < rects.size(); i++) {
            chars.add(rects.get(i));
        }
        return new TextRange(new Range(index, length), lines(chars, toleranceY));
    }

    /** The text lines whose characters the rect (either way round, widened by the tolerances) touches. */
    @Override
    public ArrayList<RectF> textRectsForRect(RectF rect, int toleranceX, int toleranceY) {
        RectF bound = new RectF(Math.min(rect.left, rect.right) - toleranceX, Math.min(rect.top, rect.bottom) - toleranceY,
                Math.max(rect.left, rect.right) + toleranceX, Math.max(rect.top, rect.bottom) + toleranceY);
        List<RectF> touched = new ArrayList<>();
        for (RectF r : rects) {
            if (r != null && r.left <= bound.right && r.right >= bound.left && r.bottom <= bound.bottom && r.top >= bound.top) {
                touched.add(r);
            }
        }
        return lines(touched, 0);
    }

    /** Joins character rects, in text order, into one rect per line; nulls (inserted spaces) are skipped. */
    private static ArrayList<RectF> lines(List<RectF> chars, int toleranceY) {
        ArrayList<RectF> lines = new ArrayList<>();
        RectF line = null;
        for (RectF rect : chars) {
            if (rect == null) {
                continue;
            }
            if (line != null && Math.abs(line.bottom - rect.bottom) <= toleranceY + (line.top - line.bottom) / 2) {
                line.set(Math.min(line.left, rect.left), Math.max(line.top, rect.top), Math.max(line.right, rect.right),
                        Math.min(line.bottom, rect.bottom));
            } else {
                line = new RectF(rect);
                lines.add(line);
            }
        }
        return lines;
    }

    /** The word (run of letters and digits) at the point, or null. */
    @Override
    public TextRange wordAt(float pointX, float pointY, float tolerance) {
        int index = charIdxAt(pointX, pointY, tolerance);
        if (index < 0 || !Character.isLetterOrDigit(text.charAt(index))) {
            return null;
        }
        int start = index;
        int end = index + 1;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        return textRectsForRange(start, end - start, 0, 0);
    }

    /** The character whose rect holds the point, or lies within the tolerance of it; -1 if none. */
    @Override
    public int charIdxAt(float pointX, float pointY, float tolerance) {
        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < rects.size(); i++) {
            RectF r = rects.get(i);
            if (r == null) {
                continue;
            }
            float dx = Math.max(0, Math.max(r.left - pointX, pointX - r.right));
            float dy = Math.max(0, Math.max(Math.min(r.top, r.bottom) - pointY, pointY - Math.max(r.top, r.bottom)));
            float distance = (float) Math.hypot(dx, dy);
            if (distance <= tolerance && distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    @Override
    public String textBoundedByRect(RectF rect) {
        ArrayList<RectF> bounds = new ArrayList<>();
        bounds.add(rect);
        return textBoundedByRects(bounds);
    }

    @Override
    public String textBoundedByRects(ArrayList<RectF> bounds) {
        StringBuilder bounded = new StringBuilder();
        for (int i = 0; i < rects.size(); i++) {
            RectF r = rects.get(i);
            for (RectF bound : bounds) {
                if (r != null && inside(r, bound, 0, 0)) {
                    bounded.append(text.charAt(i));
                    break;
                }
            }
        }
        return bounded.toString();
    }

    @Override
    public void close() {
    }

    /** Whether the centre of r lies in bound (of either y orientation), widened by the tolerances. */
    private static boolean inside(RectF r, RectF bound, int toleranceX, int toleranceY) {
        float cx = r.centerX();
        float cy = (r.top + r.bottom) / 2;
        return cx >= Math.min(bound.left, bound.right) - toleranceX && cx <= Math.max(bound.left, bound.right) + toleranceX
                && cy >= Math.min(bound.top, bound.bottom) - toleranceY && cy <= Math.max(bound.top, bound.bottom) + toleranceY;
    }
}
