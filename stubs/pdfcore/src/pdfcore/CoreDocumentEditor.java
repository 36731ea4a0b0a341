/*
 * Stand-in for the native core's document editor: the edited document is a list of page entries
 * (a page of the opened document with an added rotation, or a new page), kept with an undo and
 * redo history. Writing builds a new PDF with Apache PDFBox; a page renders by writing it alone
 * into a PDF and rendering that.
 */
package pdfcore;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.framework.jni.Document;
import com.pspdfkit.framework.jni.DocumentEditor;
import com.pspdfkit.framework.jni.DocumentSaveOptions;
import com.pspdfkit.framework.jni.EditingChange;
import com.pspdfkit.framework.jni.EditingOperation;
import com.pspdfkit.framework.jni.NewPageConfiguration;
import com.pspdfkit.framework.jni.PageRenderingConfig;
import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class CoreDocumentEditor extends DocumentEditor {

    /** A page of the edited document. */
    private static final class Entry {
        final int sourceIndex;
        final NewPageConfiguration newPage;
        final int rotation;

        Entry(int sourceIndex, NewPageConfiguration newPage, int rotation) {
            this.sourceIndex = sourceIndex;
            this.newPage = newPage;
            this.rotation = ((rotation % 360) + 360) % 360;
        }
    }

    /** A change made: the page lists before and after, and what it reported. */
    private static final class Step {
        final List<Entry> before;
        final List<Entry> after;
        final ArrayList<EditingChange> changes;

        Step(List<Entry> before, List<Entry> after, ArrayList<EditingChange> changes) {
            this.before = before;
            this.after = after;
            this.changes = changes;
        }
    }

    private final CoreDocument document;
    private List<Entry> entries = new ArrayList<>();
    private final List<Step> done = new ArrayList<>();
    private final List<Step> undone = new ArrayList<>();

    private CoreDocumentEditor(CoreDocument document) {
        this.document = document;
        for (int i = 0; i < document.getPageCount(); i++) {
            entries.add(new Entry(i, null, 0));
        }
    }

    public static DocumentEditor edit(Document document) {
        return new CoreDocumentEditor((CoreDocument) document);
    }

    private ArrayList<EditingChange> commit(List<Entry> after, ArrayList<EditingChange> changes) {
        done.add(new Step(entries, after, changes));
        undone.clear();
        entries = after;
        return changes;
    }

    private static List<Integer> sorted(HashSet<Integer> pages) {
        List<Integer> list = new ArrayList<>(pages);
        Collections.sort(list);
        return list;
    }

    @Override
    public int getPageCount() {
        return entries.size();
    }

    @Override
    public Size getRotatedPageSize(int pageIndex) {
        Entry entry = entries.get(pageIndex);
        float width;
        float height;
        int rotation = entry.rotation;
        if (entry.newPage != null) {
            width = entry.newPage.pageSize.width;
            height = entry.newPage.pageSize.height;
        } else {
            PDPage page = document.pdPage(entry.sourceIndex);
            width = page.getCropBox().getWidth();
            height = page.getCropBox().getHeight();
            rotation = (rotation + page.getRotation()) % 360;
        }
        return rotation % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    @Override
    public ArrayList<EditingChange> removePages(HashSet<Integer> pages) {
        List<Entry> after = new ArrayList<>(entries);
        ArrayList<EditingChange> changes = new ArrayList<>();
        List<Integer> indexes = sorted(pages);
        Collections.reverse(indexes);
        for (int index : indexes) {
            after.remove(index);
            changes.add(new EditingChange(EditingOperation.REMOVE, index, index));
        }
        return commit(after, changes);
    }

    @Override
    public ArrayList<EditingChange> movePages(HashSet<Integer> pages, int destination) {
        List<Entry> after = new ArrayList<>(entries);
        ArrayList<EditingChange> changes = new ArrayList<>();
        List<Integer> indexes = sorted(pages);
        List<Entry> moved = new ArrayList<>();
        for (int i = indexes.size() - 1; i >= 0; i--) {
            moved.add(0, after.remove((int) indexes.get(i)));
        }
        int target = Math.max(0, Math.min(destination, after.size()));
        after.addAll(target, moved);
        for (int i = 0; i < indexes.size(); i++) {
            changes.add(new EditingChange(EditingOperation.MOVE, indexes.get(i), target + i));
        }
        return commit(after, changes);
    }

    @Override
    public ArrayList<EditingChange> rotatePagesBy(HashSet<Integer> pages, int degrees) {
        List<Entry> after = new ArrayList<>(entries);
        ArrayList<EditingChange> changes = new ArrayList<>();
        for (int index : sorted(pages)) {
            Entry entry = after.get(index);
            after.set(index, new Entry(entry.sourceIndex, entry.newPage, entry.rotation + degrees));
            changes.add(new EditingChange(EditingOperation.ROTATE, index, index));
        }
        return commit(after, changes);
    }

    @Override
    public ArrayList<EditingChange> duplicatePages(HashSet<Integer> pages) {
        List<Entry> after = new ArrayList<>(entries);
        ArrayList<EditingChange> changes = new ArrayList<>();
        int shift = 0;
        for (int index : sorted(pages)) {
            int copy = index + shift + 1;
            after.add(copy, after.get(index + shift));
            changes.add(new EditingChange(EditingOperation.INSERT, copy, copy));
            shift++;
        }
        return commit(after, changes);
    }

    @Override
    public ArrayList<EditingChange> addPage(int index, NewPageConfiguration configuration) {
        List<Entry> after = new ArrayList<>(entries);
        after.add(index, new Entry(-1, configuration, configuration.rotation));
        ArrayList<EditingChange> changes = new ArrayList<>();
        changes.add(new EditingChange(EditingOperation.INSERT, index, index));
        return commit(after, changes);
    }

    @Override
    public boolean canUndo() {
        return !done.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** The changes that take the page list back: in reverse order, each turned around. */
    @Override
    public ArrayList<EditingChange> undo() {
        ArrayList<EditingChange> changes = new ArrayList<>();
        if (done.isEmpty()) {
            return changes;
        }
        Step step = done.remove(done.size() - 1);
        undone.add(step);
        entries = step.before;
        for (int i = step.changes.size() - 1; i >= 0; i--) {
            EditingChange change = step.changes.get(i);
            switch (change.getOperation()) {
                case REMOVE:
                    changes.add(new EditingChange(EditingOperation.INSERT, change.getAffectedPageIndex(), change.getAffectedPageIndex()));
                    break;
                case INSERT:
                    changes.add(new EditingChange(EditingOperation.REMOVE, change.getAffectedPageIndex(), change.getAffectedPageIndex()));
                    break;
                case MOVE:
                    changes.add(new EditingChange(EditingOperation.MOVE, change.getPageIndexDestination(), change.getAffectedPageIndex()));
                    break;
                default:
                    changes.add(change);
                    break;
            }
        }
        return changes;
    }

    @Override
    public ArrayList<EditingChange> redo() {
        if (undone.isEmpty()) {
            return new ArrayList<>();
        }
        Step step = undone.remove(undone.size() - 1);
        done.add(step);
        entries = step.after;
        return new ArrayList<>(step.changes);
    }

    /** Adds the entry's page to the target document. */
    private void addPage(PDDocument target, Entry entry) throws IOException {
        if (entry.newPage == null) {
            PDPage source = document.pdPage(entry.sourceIndex);
            PDPage page = target.importPage(source);
            page.setRotation((source.getRotation() + entry.rotation) % 360);
            return;
        }
        NewPageConfiguration config = entry.newPage;
        PDPage page = new PDPage(new PDRectangle(config.pageSize.width, config.pageSize.height));
        page.setRotation(entry.rotation);
        target.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(target, page)) {
            int color = config.backgroundColor;
            content.setNonStrokingColor(new java.awt.Color(Color.red(color), Color.green(color), Color.blue(color)));
            content.addRect(0, 0, config.pageSize.width, config.pageSize.height);
            content.fill();
            if (config.patternSpacing > 0) {
                float spacing = config.patternSpacing;
                content.setStrokingColor(new java.awt.Color(0xBDBDBD));
                content.setNonStrokingColor(new java.awt.Color(0xBDBDBD));
                content.setLineWidth(0.5f);
                for (float y = spacing; y < config.pageSize.height; y += spacing) {
                    if (config.patternDots) {
                        for (float x = spacing; x < config.pageSize.width; x += spacing) {
                            content.addRect(x - 0.5f, y - 0.5f, 1, 1);
                        }
                        content.fill();
                    } else {
                        content.moveTo(0, y);
                        content.lineTo(config.pageSize.width, y);
                        content.stroke();
                    }
                }
                if (config.patternGrid) {
                    for (float x = spacing; x < config.pageSize.width; x += spacing) {
                        content.moveTo(x, 0);
                        content.lineTo(x, config.pageSize.height);
                        content.stroke();
                    }
                }
            }
        }
    }

    private boolean write(List<Entry> pages, String path, DocumentSaveOptions options) {
        synchronized (document) {
            try (PDDocument target = new PDDocument()) {
                for (Entry entry : pages) {
                    addPage(target, entry);
                }
                CoreDocument.protect(target, options);
                target.save(new File(path));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Override
    public boolean writeToFilePath(String path, DocumentSaveOptions options) {
        return write(entries, path, options);
    }

    @Override
    public boolean exportPagesToFilePath(HashSet<Integer> pages, String path, DocumentSaveOptions options) {
        List<Entry> selected = new ArrayList<>();
        for (int index : sorted(pages)) {
            selected.add(entries.get(index));
        }
        return write(selected, path, options);
    }

    @Override
    public void render(int pageIndex, Bitmap bitmap, PageRenderingConfig config) {
        synchronized (document) {
            try (PDDocument single = new PDDocument()) {
                addPage(single, entries.get(pageIndex));
                Size size = getRotatedPageSize(pageIndex);
                float scale = Math.min(bitmap.getWidth() / size.width, bitmap.getHeight() / size.height);
                // This stub ignores the rendering config. The page is drawn at the scale that fits
                // the bitmap and copied over white at its top left corner, whereas the native core
                // applies the given configuration.
                BufferedImage image = new PDFRenderer(single).renderImage(0, scale);
                int width = Math.min(bitmap.getWidth(), image.getWidth());
                int height = Math.min(bitmap.getHeight(), image.getHeight());
                int[] pixels = new int[width * height];
                image.getRGB(0, 0, width, height, pixels, 0, width);
                bitmap.eraseColor(Color.WHITE);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (IOException e) {
                throw new IllegalStateException("Page " + pageIndex + " cannot be rendered", e);
            }
        }
    }
}
