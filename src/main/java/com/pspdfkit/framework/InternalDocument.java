/*
 * Opens a PDF in the native core from the first URI or data provider of a DocumentSource, reading
 * all of its bytes into memory, and keeps what the viewer reads of it more than once. open reads
 * the bytes and derives the name and uid. The private constructor then reads metadata,
 * permissions, version and outline from the native document and builds the annotation provider.
 * Page, label, size and text queries go to the native document on each call. Saving lets the
 * annotation provider hand over its changes before the core writes, and saving in place to a
 * non-file URI goes through a temporary file.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PDFVersion;
import com.pspdfkit.document.PSPDFDocumentMetadata;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.DataSink;
import com.pspdfkit.framework.jni.DataSinkOption;
import com.pspdfkit.framework.jni.Document;
import com.pspdfkit.framework.jni.DocumentSecurityOptions;
import com.pspdfkit.framework.jni.Page;
import com.pspdfkit.framework.jni.PageInfo;
import com.pspdfkit.framework.jni.TextRange;
import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A document opened in the core, with what the viewer reads of it once: its id, name, outline,
 * metadata, permissions and version. PSPDFDocument is its public face.
 */
public final class InternalDocument {

    /**
     * All page, text and save calls go to this native document, which reads the bytes held by a
     * BytesDataProvider made in open.
     */
    @NonNull public final Document nativeDocument;
    /** Identifies the document's data; equal data gives equal ids. */
    @NonNull public final String uid;
    /** The document's name: its file name without the extension, or its data provider's title. */
    @NonNull public final String j;
    /**
     * Read once when the document opens and wrapped as unmodifiable.
     */
    @NonNull public final List<OutlineElement> outline;
    @NonNull public final PSPDFDocumentMetadata metadata;
    @NonNull public final EnumSet<DocumentPermission> permissions;
    @NonNull public final PDFVersion pdfVersion;

    /**
     * The application context, used for the content resolver and for the cache directory when
     * saving in place.
     */
    @NonNull private final Context context;
    @NonNull private final DocumentSource source;
    /**
     * Created last in the constructor with this document; wasModified and the save methods ask it
     * about unsaved annotation changes.
     */
    @NonNull private final AnnotationProvider annotationProvider;

    /** A page of the document, as the renderers and text tools use it. */
    public static final class InternalPage {
        @NonNull public final Page nativePage;

        InternalPage(@NonNull Page nativePage) {
            this.nativePage = nativePage;
        }
    }

    /**
     * Opens the first document of the source: a file or content URI, or a data provider. The
     * password opens an encrypted document.
     *
     * @throws IOException when the data cannot be read or is not a PDF the password opens.
     */
    @NonNull
    public static InternalDocument open(@NonNull Context context, @NonNull DocumentSource source, @Nullable String password) throws IOException {
        final byte[] data;
        final String name;
        // URIs win over data providers, only the first entry of either list is read, and a source
        // with neither is rejected.
        if (source.uris != null && !source.uris.isEmpty()) {
            Uri uri = source.uris.get(0);
            // openInputStream may return null, which is turned into an IOException here.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            data = readAll(in);
            // The name is the last path segment without its final extension: "report.v2.pdf" gives
            // "report.v2", a segment with no dot is kept whole, and a URI with no path segment
            // gives an empty name.
            String last = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
            name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        } else if (source.dataProviders != null && !source.dataProviders.isEmpty()) {
            com.pspdfkit.document.providers.DataProvider provider = source.dataProviders.get(0);
            // The provider's size is cast to int, so the whole document must fit into one array.
            data = new byte[(int) provider.getSize()];
            // Copies in 64 KiB pieces: a size of 150000 reads 65536, 65536 and then 18928 bytes,
            // the last piece cut by Math.min.
            for (int start = 0; start < data.length; start += 65536) {
                int length = Math.min(65536, data.length - start);
                System.arraycopy(provider.read(length, start), 0, data, start, length);
            }
            // Falls back on the provider's uid when it has no title.
            name = provider.getTitle() != null ? provider.getTitle() : provider.getUid();
        } else {
            throw new IllegalArgumentException("The document source holds no document.");
        }
        // The uid is the digest of the bytes read, so the same data opened from different sources
        // gets the same uid.
        return new InternalDocument(context, source, Document.open(new BytesDataProvider(data), password), DigestUtils.digest(data), name);
    }

    private InternalDocument(@NonNull Context context, @NonNull DocumentSource source, @NonNull Document nativeDocument,
                             @NonNull String uid, @NonNull String name) {
        // Keeps the application context so the document does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.source = source;
        this.nativeDocument = nativeDocument;
        this.uid = uid;
        this.j = name;
        this.metadata = PSPDFDocumentMetadata.create(nativeDocument.getMetadata());
        this.permissions = Converters.nativePermissionsToPermissions(nativeDocument.getPermissions());
        this.pdfVersion = Converters.nativePdfVersionToPdfVersion(nativeDocument.getPdfVersion());
        // The core hands the outline over as a FlatBuffer; only the root's children, recursively,
        // become the outline, and the root itself is no entry.
        com.pspdfkit.framework.jni.fbs.OutlineElement root = com.pspdfkit.framework.jni.fbs.OutlineElement
                .getRootAsOutlineElement(ByteBuffer.wrap(nativeDocument.getOutlineFlatbuffer()));
        this.outline = Collections.unmodifiableList(outlineChildren(root));
        // Created after every other field is set, since the provider is handed this document.
        this.annotationProvider = new AnnotationProvider(this);
    }

    @NonNull
    private static List<OutlineElement> outlineChildren(@NonNull com.pspdfkit.framework.jni.fbs.OutlineElement element) {
        // Recurses into each child, so the returned list holds the whole tree with each entry's
        // nested children.
        List<OutlineElement> children = new ArrayList<>(element.childrenLength());
        for (int i = 0; i < element.childrenLength(); i++) {
            com.pspdfkit.framework.jni.fbs.OutlineElement child = element.children(i);
            children.add(new OutlineElement(child.title(), Converters.nativeActionToAction(child.action()), outlineChildren(child)));
        }
        return children;
    }

    @Nullable
    public List<Uri> getUris() {
        return source.uris;
    }

    public int getPageCount() {
        return nativeDocument.getPageCount();
    }

    @NonNull
    public InternalPage getPage(int pageIndex) {
        // Wraps a new native page on each call; nothing is cached.
        return new InternalPage(nativeDocument.getPage(pageIndex));
    }

    /** The document's label for the page, or else the page number when a plain label is asked for. */
    @Nullable
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        String label = nativeDocument.getPageLabel(pageIndex);
        // With no native label and substitution asked for, the 1-based page number is returned, so
        // index 0 gives "1"; without substitution the result may be null.
        return label == null && substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : label;
    }

    @NonNull
    public Size getPageSize(int pageIndex) {
        // Reads the page info anew on each call.
        PageInfo info = nativeDocument.getPage(pageIndex).getPageInfo();
        return new Size(info.getWidth(), info.getHeight());
    }

    @NonNull
    public TextRange getTextRange(int pageIndex, int start, int count) {
        return nativeDocument.getPage(pageIndex).getTextParser().textRectsForRange(start, count, 0, 0);
    }

    /** The index of the character at the point (PDF coordinates), or -1 when there is none. */
    public int getCharIndexAt(int pageIndex, float pageX, float pageY) {
        return nativeDocument.getPage(pageIndex).getTextParser().charIdxAt(pageX, pageY, 0);
    }

    @NonNull
    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    /** The document's annotation with this object number on the page, or null. */
    @Nullable
    public com.pspdfkit.annotations.Annotation findAnnotation(int pageIndex, int objectNumber) {
        // An absent annotation becomes null.
        return annotationProvider.getAnnotation(pageIndex, objectNumber).orElse(null);
    }

    @NonNull
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        return new DocumentSaveOptions(null, permissions, false);
    }

    @NonNull
    public com.pspdfkit.framework.jni.DocumentSaveOptions toNativeSaveOptions(@NonNull DocumentSaveOptions options) {
        // Security options are built only when a password is set; without one, the permissions of
        // the options are not passed to the core.
        DocumentSecurityOptions security = options.getPassword() == null ? null
                : new DocumentSecurityOptions(options.getPassword(), Converters.permissionsToNativePermissions(options.getPermissions()));
        return new com.pspdfkit.framework.jni.DocumentSaveOptions(security, options.isIncremental());
    }

    private boolean wasModified() {
        // Unsaved annotation changes count even when the native document itself reports none.
        return annotationProvider.isDirty() || nativeDocument.wasModified();
    }

    public synchronized void save(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        // The provider hands its pending changes to the core before the native save writes, and
        // its dirty flag is cleared only after the write returns, so a failed save leaves it set
        // and a later saveIfModified tries again.
        annotationProvider.prepareForSave();
        nativeDocument.save(path, toNativeSaveOptions(options));
        annotationProvider.clearDirty();
    }

    public boolean saveIfModified(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        // Returns false without writing when neither the annotations nor the native document
        // changed.
        if (!wasModified()) {
            return false;
        }
        save(path, options);
        return true;
    }

    /**
     * Writes the changes back to where the document came from: its file or content URI.
     *
     * @throws IOException when the document came from a data provider, which cannot be written.
     */
    public synchronized boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException {
        if (!wasModified()) {
            return false;
        }
        // Only URI sources can be written back.
        if (source.uris == null || source.uris.isEmpty()) {
            throw new IOException("A document from a data provider cannot be saved in place; save it to a path.");
        }
        Uri uri = source.uris.get(0);
        // A file URI is saved straight to its path.
        if ("file".equals(uri.getScheme())) {
            save(uri.getPath(), options);
            return true;
        }
        // Any other URI is saved to a temporary file in the cache directory first, then copied
        // into the URI through the content resolver.
        File temp = File.createTempFile("save", ".pdf", context.getCacheDir());
        try {
            save(temp.getPath(), options);
            // Mode "wt" opens the target for writing and truncates it, so a shorter new file
            // leaves no old bytes at its end.
            OutputStream out = context.getContentResolver().openOutputStream(uri, "wt");
            if (out == null) {
                throw new IOException("Cannot write " + uri);
            }
            try (InputStream in = new FileInputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The output stream is closed even when the copy fails.
                out.close();
            }
        } finally {
            // The temporary file is deleted whether the save and the copy succeed or not.
            temp.delete();
        }
        return true;
    }

    @NonNull
    private static byte[] readAll(@NonNull InputStream in) throws IOException {
        // Reads to the end and closes the stream in every case, even when a read fails.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The document's data as the core reads it. */
    private static final class BytesDataProvider extends com.pspdfkit.framework.jni.DataProvider {
        /**
         * The whole document in memory; read copies ranges out of it.
         */
        private final byte[] data;

        BytesDataProvider(byte[] data) {
            this.data = data;
        }

        @Override
        public long getSize() {
            return data.length;
        }

        @Override
        public boolean supportsWriting() {
            return false;
        }

        @NonNull
        @Override
        public String getUid() {
            // Computes the digest afresh on each call.
            return DigestUtils.digest(data);
        }

        @NonNull
        @Override
        public byte[] read(long start, long length) {
            // Copies length bytes from offset start; a range past the end of the data makes
            // arraycopy throw.
            byte[] part = new byte[(int) length];
            System.arraycopy(data, (int) start, part, 0, (int) length);
            return part;
        }

        @NonNull
        @Override
        public DataSink createDataSink(@NonNull DataSinkOption dataSinkOptions) {
            // Writing back through this provider is refused; replaceWithDataSink likewise reports
            // false.
            throw new UnsupportedOperationException("The document's data cannot be written.");
        }

        @Override
        public boolean replaceWithDataSink(@NonNull DataSink dataSink) {
            return false;
        }
    }
}
