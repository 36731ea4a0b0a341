package com.pspdfkit.annotations;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.MainThread;
import com.pspdfkit.framework.jni.AnnotationManager;
import com.pspdfkit.framework.jni.Document;
import com.pspdfkit.framework.jni.FreeTextAnnotationExt;
import com.pspdfkit.framework.jni.HighlightAnnotationExt;
import com.pspdfkit.framework.jni.InkAnnotationExt;
import com.pspdfkit.framework.jni.NoteAnnotationExt;
import com.pspdfkit.framework.jni.SquigglyAnnotationExt;
import com.pspdfkit.framework.jni.StrikeOutAnnotationExt;
import com.pspdfkit.framework.jni.UnderlineAnnotationExt;
import com.pspdfkit.utils.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import rx.Completable;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Reads annotation data from the document and returns it to the SDK.
 */
public final class AnnotationProvider {

    public static final EnumSet<AnnotationType> ALL_ANNOTATION_TYPES = EnumSet.allOf(AnnotationType.class);

    /**
     * A set of all annotation types that are listed by default.
     */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES = EnumSet.allOf(AnnotationType.class);

    @NonNull
    private final InternalDocument document;
    @NonNull
    private final Document nativeDocument;

    @VisibleForTesting
    SparseArrayCompat<List<Annotation>> annotationsByPage;

    private boolean dirty = false;

    public AnnotationProvider(@NonNull InternalDocument document) {
        annotationsByPage = new SparseArrayCompat<>();
        this.document = document;
        this.nativeDocument = document.nativeDocument;
    }

    /**
     * Retrieve a list of all annotations on the specified page.
     */
    public final List<Annotation> getAnnotations(@IntRange(from = 0L) int pageIndex) {
        // An out-of-range page is rejected before the lock is taken or native code is called.
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        synchronized (this) {
            List<Annotation> cachedAnnotations = getCachedAnnotations(pageIndex);
            if (cachedAnnotations != null) {
                // A copy is returned so that callers can change their list without touching the
                // cached one; every later read for this page comes from the cache.
                return new ArrayList<>(cachedAnnotations);
            }

            List<com.pspdfkit.framework.jni.Annotation> annotationMetas = nativeDocument.getAnnotationManager().getAnnotationsForPage(pageIndex);
            List<Annotation> annotations = new ArrayList<>(annotationMetas.size());

            for (com.pspdfkit.framework.jni.Annotation nativeAnnotation : annotationMetas) {
                Annotation annotation;
                // Null entries from the native list are skipped and never reach the cache.
                if (nativeAnnotation == null) {
                    annotation = null;
                } else {
                    switch (nativeAnnotation.getType()) {
                        case LINK:
                            annotation = new LinkAnnotation(nativeAnnotation);
                            break;
                        case NOTE:
                            annotation = new NoteAnnotation(nativeAnnotation);
                            break;
                        case SQUIGGLY:
                            annotation = new SquigglyAnnotation(nativeAnnotation);
                            break;
                        case UNDERLINE:
                            annotation = new UnderlineAnnotation(nativeAnnotation);
                            break;
                        case HIGHLIGHT:
                            annotation = new HighlightAnnotation(nativeAnnotation);
                            break;
                        case STRIKEOUT:
                            annotation = new StrikeOutAnnotation(nativeAnnotation);
                            break;
                        case FREETEXT:
                            annotation = new FreeTextAnnotation(nativeAnnotation);
                            break;
                        case INK:
                            annotation = new InkAnnotation(nativeAnnotation);
                            break;
                        default:
                            annotation = new UnknownAnnotation(nativeAnnotation);
                            break;
                    }
                }
                if (annotation != null) {
                    // Set the document field on new annotations.
                    annotation.attachToDocument(document, nativeAnnotation.getObjNum());
                    annotations.add(annotation);
                }
            }

            // Sorting by object number here is what lets getAnnotation binary search the list.
            // Annotations must be attached first, because the comparator reads the object number
            // that attachToDocument assigns.
            Collections.sort(annotations, objectNumberComparator);
            annotationsByPage.put(pageIndex, annotations);
            return new ArrayList<>(annotations);
        }
    }

    /**
     * Asynchronously retrieve a list of all annotations on the specified page.
     */
    @NonNull
    public final Observable<List<Annotation>> getAnnotationsAsync(@IntRange(from = 0L) final int pageIndex) {
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        // The page check above runs eagerly, so an invalid index throws at call time rather than
        // through onError. The defer postpones the actual load until subscription, which happens
        // on the scheduler below.
        Observable<List<Annotation>> observable = Observable.defer(new Func0<Observable<List<Annotation>>>() {
            @Override
            public Observable<List<Annotation>> call() {
                return Observable.just(getAnnotations(pageIndex));
            }
        });
        // Initialization is ensured before the shared scheduler pool is accessed.
        return observable.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(5));
    }

    /**
     * Returns the cached list of annotations for the given page.
     *
     * @param pageIndex The page to query for.
     * @return List of requested annotations or null if not cached.
     */
    @Nullable
    private List<Annotation> getCachedAnnotations(@IntRange(from = 0L) int pageIndex) {
        // The monitor is reentrant, so this is also reached from getAnnotations while the lock is
        // already held.
        synchronized (this) {
            return annotationsByPage.get(pageIndex);
        }
    }

    /**
     * Finds a single annotation on the given page with the given object number.
     */
    @NonNull
    public final Optional<Annotation> getAnnotation(@IntRange(from = 0L) int pageIndex, int objectNumber) {
        synchronized (this) {
            List<Annotation> annotations = getAnnotations(pageIndex);

            // The list is sorted by object number.
            int index = -1;
            if (!annotations.isEmpty()) {
                // getAnnotations always returns an ArrayList, so the binary search path is the one
                // normally taken. The linear scan covers any other List.
                if (annotations instanceof RandomAccess) {
                    int low = 0;
                    int high = annotations.size() - 1;
                    while (low <= high) {
                        // The unsigned shift keeps the midpoint correct even if low + high exceeds
                        // Integer.MAX_VALUE. For example, low 2 and high 7 give 4.
                        int middle = (low + high) >>> 1;
                        int comparison = objectNumberSearchComparator.compare(annotations.get(middle), objectNumber);
                        if (comparison < 0) {
                            low = middle + 1;
                        } else if (comparison == 0) {
                            index = middle;
                            break;
                        } else {
                            high = middle - 1;
                        }
                    }
                } else {
                    ListIterator<Annotation> iterator = annotations.listIterator();
                    while (iterator.hasNext()) {
                        int comparison = objectNumberSearchComparator.compare(iterator.next(), objectNumber);
                        if (comparison == 0) {
                            // After next(), previousIndex() is the index of the element just
                            // returned.
                            index = iterator.previousIndex();
                            break;
                        }
                        // Because the list is sorted, the scan can stop as soon as an object
                        // number is larger than the one searched for.
                        if (comparison > 0) {
                            break;
                        }
                    }
                }
            }

            if (index < 0) {
                return Optional.empty();
            } else {
                return Optional.of(annotations.get(index));
            }
        }
    }

    /**
     * Asynchronously retrieves a single annotation on the given page with the given object number.
     */
    @NonNull
    public final Observable<Optional<Annotation>> getAnnotationAsync(@IntRange(from = 0L) final int pageIndex,
                                                                     final int objectNumber) {

        // This has no subscribeOn, so the lookup runs on the subscribing thread. An invalid page
        // index thrown inside defer reaches the subscriber as onError.
        return Observable.defer(new Func0<Observable<Optional<Annotation>>>() {
            @Override
            public Observable<Optional<Annotation>> call() {
                return Observable.just(getAnnotation(pageIndex, objectNumber));
            }
        });
    }


    /**
     * Retrieves all annotations that match types in passed set.
     */
    @NonNull
    public final Observable<Annotation> getAllAnnotationsOfType(@NonNull final EnumSet<AnnotationType> annotationTypes) {
        // The annotation set is checked here, before the Observable is built, so a missing set
        // fails at call time.
        if (annotationTypes == null) {
            throw new IllegalArgumentException("Desired types must be passed into this method!");
        }

        Observable<Annotation> observable = Observable.create(new Observable.OnSubscribe<List<Annotation>>() {
            @Override
            public void call(Subscriber<? super List<Annotation>> subscriber) {
                // The page count is read again on every iteration. Unsubscribing stops the walk
                // between pages, but not while a single page is loading. Empty pages emit an empty
                // list, which flatMap turns into no items.
                for (int i = 0; i < document.getPageCount(); i++) {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }

                    subscriber.onNext(getAnnotations(i));
                }

                subscriber.onCompleted();
            }
        }).flatMap(new Func1<List<Annotation>, Observable<Annotation>>() {
            @Override
            public Observable<Annotation> call(List<Annotation> annotations) {
                return Observable.from(annotations);
            }
        }).filter(new Func1<Annotation, Boolean>() {
            @Override
            public Boolean call(Annotation annotation) {
                return annotationTypes.contains(annotation.getType());
            }
        });
        return observable.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(5));
    }

    /**
     * Adds a new annotation to the desired page.
     */
    public final void addAnnotationToPage(@NonNull Annotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        if (!GlobalState.getCache().isAnnotationEditingAllowed()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
        }
        com.pspdfkit.framework.jni.Annotation nativeAnnotation = null;

        switch (annotation.getType()) {
            case NOTE:
                // Notes get an empty string when contents are null. Free text passes its contents
                // through unchanged.
                nativeAnnotation = NoteAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                    annotation.getBoundingBox(), annotation.getContents() != null ? annotation.getContents() : "",
                    ((NoteAnnotation) annotation).getIconName());
                break;
            case HIGHLIGHT:
                HighlightAnnotation highlightAnnotation = (HighlightAnnotation) annotation;
                nativeAnnotation = HighlightAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        CollectionUtils.toArrayList(highlightAnnotation.getRects()));
                break;
            case STRIKEOUT:
                StrikeOutAnnotation strikeOutAnnotation = (StrikeOutAnnotation) annotation;
                nativeAnnotation = StrikeOutAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        CollectionUtils.toArrayList(strikeOutAnnotation.getRects()));
                break;
            case SQUIGGLY:
                SquigglyAnnotation squigglyAnnotation = (SquigglyAnnotation) annotation;
                nativeAnnotation = SquigglyAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        CollectionUtils.toArrayList(squigglyAnnotation.getRects()));
                break;
            case UNDERLINE:
                UnderlineAnnotation underlineAnnotation = (UnderlineAnnotation) annotation;
                nativeAnnotation = UnderlineAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        CollectionUtils.toArrayList(underlineAnnotation.getRects()));
                break;
            case FREETEXT:
                nativeAnnotation = FreeTextAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        annotation.getBoundingBox(), annotation.getContents());
                nativeAnnotation.setLineWidth(0.0f);
                break;
            case INK:
                nativeAnnotation = InkAnnotationExt.create(nativeDocument, annotation.getPageNumber(),
                        annotation.getBoundingBox());
                break;
            default:
                break;
        }

        // Any type without a case above, for example LINK, ends here with no native annotation
        // created.
        if (nativeAnnotation == null) {
            throw new IllegalArgumentException("Unsupported annotation type for add to page: " + annotation.getType());
        }
        // A creation date that the caller already set is kept. Only an unset date is filled from
        // the native annotation.
        if (annotation.getCreatedDate() == null) {
            annotation.setCreatedDate(nativeAnnotation.getCreated());
        }
        // The page list is fetched before the native add. If the page is not cached yet, loading
        // it after the add would already include the new native annotation, and the wrapper added
        // below would then appear twice. A fresh copy is taken again under the lock below, which is
        // changed and stored back as the new cache entry.
        List<Annotation> annotations = getAnnotations(annotation.getPageNumber());

        AnnotationManager annotationManager = nativeDocument.getAnnotationManager();
        ArrayList<com.pspdfkit.framework.jni.Annotation> annotationList = new ArrayList<>(1);
        annotationList.add(nativeAnnotation);
        annotationManager.addAnnotations(annotationList);

        synchronized (this) {
            annotation.attachToDocument(document, nativeAnnotation.getObjNum());

            annotations = getAnnotations(annotation.getPageNumber());
            annotations.add(annotation);
            Collections.sort(annotations, objectNumberComparator);
            annotationsByPage.put(annotation.getPageNumber(), annotations);
            // Adding or removing an annotation is not reflected in any per-annotation modified
            // flag, so this flag records the structural change for isDirty.
            dirty = true;

        }
    }


    /**
     * Asynchronously adds a new annotation to the desired page.
     */
    @NonNull
    public final Completable addAnnotationToPageAsync(@NonNull final Annotation annotation) {
        // The null check runs at call time; the add itself runs only when the Completable is
        // subscribed.
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        Completable completable = Completable.fromAction(new Action0() {
            @Override
            public void call() {
                addAnnotationToPage(annotation);
            }
        });
        return completable.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(5));
    }

    /**
     * Removes an annotation from the given page.
     *
     * @param annotation The annotation that will be removed.
     */
    public final void removeAnnotationFromPage(@NonNull Annotation annotation) {
        if (!GlobalState.getCache().isAnnotationEditingAllowed()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
        }
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        // Page and object number are read before the annotation is detached, so the native lookup
        // uses the values it had while attached.
        int pageNumber = annotation.getPageNumber();
        int objectNumber = annotation.getObjectNumber();
        annotation.removeFromDocument();
        com.pspdfkit.framework.jni.Annotation nativeAnnotation = nativeDocument.getAnnotationManager().getAnnotation(pageNumber, objectNumber);
        if (nativeAnnotation == null) {
            throw new IllegalArgumentException("Annotation was not found in the document.");
        }
        ArrayList<com.pspdfkit.framework.jni.Annotation> annotations = new ArrayList<>(1);
        annotations.add(nativeAnnotation);
        nativeDocument.getAnnotationManager().removeAnnotations(annotations);

        // Remove it from the cache, too.
        synchronized (this) {
            List<Annotation> cachedAnnotations = getAnnotations(pageNumber);
            // The list from getAnnotations is a copy. Removal relies on Annotation equality, and
            // the edited copy replaces the cached entry.
            cachedAnnotations.remove(annotation);
            annotationsByPage.put(pageNumber, cachedAnnotations);
            dirty = true;
        }
    }

    /**
     * Asynchronously removes an annotation from the given page.
     *
     * @param annotation The annotation to be removed.
     */
    @NonNull
    public final Completable removeAnnotationFromPageAsync(@NonNull final Annotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        Completable completable = Completable.fromAction(new Action0() {
            @Override
            public void call() {
                removeAnnotationFromPage(annotation);
            }
        });
        return completable.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(5));
    }

    //region Saving Helpers

    public final void prepareForSave() {
        // Save modifications.
        synchronized (this) {
            // Only pages already loaded into the cache are visited. Annotations from pages never
            // loaded have no wrapper that could have been modified.
            for (int i = 0; i < annotationsByPage.size(); ++i) {
                List<Annotation> annotations = annotationsByPage.valueAt(i);
                for (Annotation annotation : annotations) {
                    if (annotation.isModified()) {
                       annotation.prepareForSave();
                    }
                }
            }
        }
    }

    /**
     * Both the structural flag and every cached annotation's modified flag are reset, which makes
     * isDirty false until the next change.
     */
    public final void clearDirty() {
        synchronized (this) {
            dirty = false;
            for (int i = 0; i < annotationsByPage.size(); ++i) {
                List<Annotation> annotations = annotationsByPage.valueAt(i);
                for (Annotation annotation : annotations) {
                    annotation.clearModified();
                }
            }
        }
    }

    /**
     * The provider counts as dirty after an add or remove, or while any cached annotation reports
     * a modification.
     */
    public final boolean isDirty() {
        synchronized (this) {
            if (dirty) {
                return true;
            }
            for (int i = 0; i < annotationsByPage.size(); ++i) {
                List<Annotation> annotations = annotationsByPage.valueAt(i);
                for (Annotation annotation : annotations) {
                    if (annotation.isModified()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Finds the annotation with the right object number in the sorted annotations list.
     */
    private static final CollectionUtils.ItemComparator<Annotation> objectNumberSearchComparator = new CollectionUtils.ItemComparator<Annotation>() {
        @Override
        public int compare(@NonNull Annotation object, int userData) {
            // The result is negative, zero or positive as the object number is below, equal to or
            // above the searched number.
            return object.getObjectNumber() - userData;
        }
    };

    private static final Comparator<Annotation> objectNumberComparator = new Comparator<Annotation>() {
        @Override
        public int compare(Annotation lhs, Annotation rhs) {
            return lhs.getObjectNumber() - rhs.getObjectNumber();
        }
    };

    //endregion

    static {
        // This block runs after the field initializers, and each field holds its own EnumSet.allOf
        // instance. Only the default listed set shrinks; ALL_ANNOTATION_TYPES keeps every type.
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.LINK);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.POPUP);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.WATERMARK);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.TRAPNET);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.TYPE3D);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.REDACT);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.LINK);
    }

}
