/*
 * Static helpers that translate between native types and the public API types. They turn native
 * action tables into public actions and convert permission and annotation-type enums in both
 * directions by ordinal. They wrap lists and sets as ArrayList or HashSet, and turn native ranges
 * and PDF versions into their public forms. Null input gives null output wherever the parameter is
 * @Nullable.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.jni.fbs.ActionType;
import com.pspdfkit.framework.jni.fbs.GoToAction;
import com.pspdfkit.framework.jni.fbs.NamedAction;
import com.pspdfkit.framework.jni.fbs.URIAction;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Converters
{
    /**
     * Tag under which unsupported action types are logged.
     */
    private static final String LOG_TAG = "PSPDFKit";

    @Nullable
    public static Action nativeActionToAction(@Nullable com.pspdfkit.framework.jni.fbs.Action pdfAction)
    {
        if (pdfAction != null)
        {
            // Each known type code reads its table through action(...) into a fresh instance and
            // builds the matching public action. Any other code logs an error, leaves the switch
            // and returns null.
            switch (pdfAction.type())
            {
                case 10:
                {
                    NamedAction namedAction = (NamedAction)pdfAction.action(new NamedAction());
                    // The native type number indexes NamedActionType.values(), so the native
                    // numbering must follow that enum's declaration order. A number past the last
                    // constant throws ArrayIndexOutOfBoundsException.
                    return new com.pspdfkit.annotations.actions.NamedAction(com.pspdfkit.annotations.actions.NamedAction.NamedActionType.values()[namedAction.namedActionType()],
                                                                            namedAction.namedAction());
                }
                case 1:
                {
                    GoToAction goToAction = (GoToAction)pdfAction.action(new GoToAction());
                    // The page index is narrowed to int, the type the public GoToAction
                    // constructor takes.
                    return new com.pspdfkit.annotations.actions.GoToAction((int)goToAction.pageIndex());
                }
                case 6:
                {
                    URIAction uriAction = (URIAction)pdfAction.action(new URIAction());
                    return new com.pspdfkit.annotations.actions.URIAction(uriAction.URI());
                }
                default:
                {
                    PDFLog.logErrorNoCode(LOG_TAG, "Unsupported action type: " + ActionType.name(pdfAction.actionType()));
                }
            }
        }
        return null;
    }

    @Nullable
    public static <T> ArrayList<T> listToArrayList(@Nullable List<T> list)
    {
        // An ArrayList input is returned as the same instance, not copied, so changes to the
        // result also change the caller's list. Other List types are copied.
        return list == null ? null : (list instanceof ArrayList ? (ArrayList<T>)list : new ArrayList<T>(list));
    }

    @Nullable
    public static com.pspdfkit.datastructures.Range nativeRangeToRange(@Nullable Range range)
    {
        return range == null ? null : new com.pspdfkit.datastructures.Range(range.getPosition(), range.getLength());
    }


    @Nullable
    public static EnumSet<DocumentPermission> nativePermissionsToPermissions(@Nullable EnumSet<DocumentPermissions> nativePermissions)
    {
        if (nativePermissions != null)
        {
            ArrayList<DocumentPermission> permissions = new ArrayList<DocumentPermission>(nativePermissions.size());

            for (DocumentPermissions permission : nativePermissions)
            {
                // Relies on both enums declaring matching constants in the same order. For
                // example, the native constant at ordinal 2 becomes
                // DocumentPermission.values()[2].
                permissions.add(DocumentPermission.values()[permission.ordinal()]);
            }

            // EnumSet.copyOf throws IllegalArgumentException on an empty non-EnumSet collection,
            // so an empty input yields noneOf instead.
            return permissions.isEmpty() ? EnumSet.noneOf(DocumentPermission.class) : EnumSet.<DocumentPermission>copyOf(permissions);
        }

        return null;
    }

    @NonNull
    public static EnumSet<DocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermission> permissions)
    {
        ArrayList<DocumentPermissions> nativePermissions = new ArrayList<DocumentPermissions>(permissions.size());

        for (DocumentPermission permission : permissions)
        {
            nativePermissions.add(DocumentPermissions.values()[permission.ordinal()]);
        }

        // Same empty-collection guard as the reverse conversion above, since copyOf cannot infer
        // the enum type from an empty list.
        return nativePermissions.isEmpty() ? EnumSet.noneOf(DocumentPermissions.class) : EnumSet.<DocumentPermissions>copyOf(nativePermissions);
    }

    @Nullable
    public static ArrayList<AnnotationType> annotationTypesToNativeAnnotationTypes(@Nullable List<com.pspdfkit.annotations.AnnotationType> annotationTypes)
    {
        if (annotationTypes == null)
        {
            return null;
        }

        ArrayList<AnnotationType> nativeAnnotationTypes = new ArrayList<>();
        for (com.pspdfkit.annotations.AnnotationType annotationType : annotationTypes)
        {
            // Maps by ordinal, so the two AnnotationType enums must list their constants in the
            // same order; duplicates in the input are kept.
            nativeAnnotationTypes.add(AnnotationType.values()[annotationType.ordinal()]);
        }

        return nativeAnnotationTypes;
    }

    @Nullable
    public static <T> HashSet<T> setToHashSet(@Nullable Set<T> set)
    {
        // Like listToArrayList: a HashSet input comes back as the same instance, and other sets
        // are copied.
        return set == null ? null : (set instanceof HashSet ? (HashSet<T>)set : new HashSet<T>(set));
    }

    /**
     * Converts a native PDF version to the public PDF version enum.
     *
     * @param nativeVersion The native PDF version.
     * @return The PDF version enum.
     */
    @NonNull
    public static com.pspdfkit.document.PDFVersion nativePdfVersionToPdfVersion(@NonNull PDFVersion nativeVersion)
    {
        // The major version is checked only when assertions are enabled; otherwise the minor
        // number alone picks the constant.
        assert nativeVersion.getMajorVersion() == 1;
        final com.pspdfkit.document.PDFVersion pdfVersion;
        // Minor numbers 0 to 7 map directly, for example minor 4 gives PDF_1_4.
        switch (nativeVersion.getMinorVersion())
        {
            case 0:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_0;
                break;
            case 1:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_1;
                break;
            case 2:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_2;
                break;
            case 3:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_3;
                break;
            case 4:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_4;
                break;
            case 5:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_5;
                break;
            case 6:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_6;
                break;
            case 7:
                pdfVersion = com.pspdfkit.document.PDFVersion.PDF_1_7;
                break;
            default:
                // Any minor number outside 0 to 7 throws, so the method never returns null.
                throw new IllegalArgumentException("Unrecognised version.");
        }
        return pdfVersion;
    }
}
