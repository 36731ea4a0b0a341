package pdfcore;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native core's cache of rendered pages: copies of bitmaps by key, the least
 * recently used dropped once the size limit is passed.
 */
public final class CoreCache {

    public static final CoreCache INSTANCE = new CoreCache();

    private final LinkedHashMap<String, int[]> pixels = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<String, int[]> sizes = new LinkedHashMap<>();
    private long maxBytes;
    private long bytes;

    public synchronized void init(int maxBytes) {
        this.maxBytes = maxBytes;
        trim();
    }

    public synchronized void clear() {
        pixels.clear();
        sizes.clear();
        bytes = 0;
    }

    public synchronized void removeWithPrefix(String prefix) {
        Iterator<Map.Entry<String, int[]>> entries = pixels.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, int[]> entry = entries.next();
            if (entry.getKey().startsWith(prefix)) {
                bytes -= 4L * entry.getValue().length;
                sizes.remove(entry.getKey());
                entries.remove();
            }
        }
    }

    public synchronized boolean contains(String key) {
        return pixels.containsKey(key);
    }

    public synchronized boolean get(String key, Bitmap bitmap) {
        int[] cached = pixels.get(key);
        int[] size = sizes.get(key);
        if (cached == null || size[0] != bitmap.getWidth() || size[1] != bitmap.getHeight()) {
            return false;
        }
        bitmap.setPixels(cached, 0, size[0], 0, 0, size[0], size[1]);
        return true;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] copy = new int[width * height];
        bitmap.getPixels(copy, 0, width, 0, 0, width, height);
        int[] previous = pixels.put(key, copy);
        if (previous != null) {
            bytes -= 4L * previous.length;
        }
        sizes.put(key, new int[]{width, height});
        bytes += 4L * copy.length;
        trim();
    }

    private void trim() {
        Iterator<Map.Entry<String, int[]>> eldest = pixels.entrySet().iterator();
        while (bytes > maxBytes && eldest.hasNext()) {
            Map.Entry<String, int[]> entry = eldest.next();
            bytes -= 4L * entry.getValue().length;
            sizes.remove(entry.getKey());
            eldest.remove();
        }
    }
}
