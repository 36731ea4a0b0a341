package pdfcore;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.framework.jni.Page;
import com.pspdfkit.framework.jni.PageInfo;
import com.pspdfkit.framework.jni.PageRenderingConfig;
import com.pspdfkit.framework.jni.TextParser;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.RenderDestination;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * Part of the PDF core stand-in: a page of a PDFBox document, rendered with PDFBox's renderer.
 */
final class CorePage extends Page {

    private final CoreDocument document;
    private final int pageIndex;
    private CoreTextParser textParser;

    CorePage(CoreDocument document, int pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /**
     * Draws the page scaled to srcWidth × srcHeight with its top-left corner at srcX, srcY of the
     * bitmap, over what the bitmap already holds.
     */
    @Override
    public void renderPage(Bitmap buffer, int srcX, int srcY, int srcWidth, int srcHeight, PageRenderingConfig config) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        int[] pixels = new int[width * height];
        buffer.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        // The renderer clears the page area first, so the page goes on a clear layer that is then
        // drawn over what the bitmap holds.
        BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        PageInfo info = getPageInfo();
        Graphics2D graphics = layer.createGraphics();
        graphics.setBackground(new java.awt.Color(0, 0, 0, 0));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.translate(srcX, srcY);
        final List<Integer> excluded = config.getExcludedAnnotations();
        synchronized (document) {
            document.renderer.setAnnotationsFilter(annotation -> config.getRenderAnnotations()
                    && (excluded == null || !excluded.contains(document.objectNumber(annotation))));
            try {
                document.renderer.renderPageToGraphics(pageIndex, graphics, srcWidth / info.getWidth(), srcHeight / info.getHeight(),
                        RenderDestination.VIEW);
            } catch (IOException e) {
                throw new IllegalStateException("Page " + pageIndex + " cannot be rendered", e);
            } finally {
                graphics.dispose();
            }
        }
        Graphics2D composite = image.createGraphics();
        composite.drawImage(layer, 0, 0, null);
        composite.dispose();

        image.getRGB(0, 0, width, height, pixels, 0, width);
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            if (config.getToGrayscale()) {
                int gray = (int) (0.299 * ((argb >> 16) & 0xff) + 0.587 * ((argb >> 8) & 0xff) + 0.114 * (argb & 0xff));
                argb = (argb & 0xff000000) | (gray << 16) | (gray << 8) | gray;
            }
            if (config.getInvertColors()) {
                argb = (argb & 0xff000000) | (~argb & 0x00ffffff);
            }
            pixels[i] = argb;
        }
        buffer.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Override
    public PageInfo getPageInfo() {
        PDPage page = document.pdPage(pageIndex);
        PDRectangle box = page.getCropBox();
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        boolean turned = rotation == 90 || rotation == 270;
        return new PageInfo(turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight(), rotation);
    }

    @Override
    public synchronized TextParser getTextParser() {
        if (textParser == null) {
            textParser = new CoreTextParser(document, pageIndex);
        }
        return textParser;
    }

    @Override
    public RectF getTextRect(PointF pdfPoint, float reach) {
        com.pspdfkit.framework.jni.TextRange word = getTextParser().wordAt(pdfPoint.x, pdfPoint.y, reach);
        return word == null || word.getRects().isEmpty() ? null : word.getRects().get(0);
    }

    @Override
    public void close() {
        textParser = null;
    }
}
