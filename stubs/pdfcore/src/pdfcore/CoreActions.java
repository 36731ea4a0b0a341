/*
 * Turns a link's or outline item's action into an fbs.Action in the given BufferBuilder. URI and
 * named actions are copied, and go-to actions and bare destinations become a page index, with
 * named destinations looked up in the catalog. Anything without a page, or an IOException, gives
 * 0, which link reports as null.
 */
package pdfcore;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.jni.fbs.Action;
import com.pspdfkit.framework.jni.fbs.ActionType;
import com.pspdfkit.framework.jni.fbs.ActionUnion;
import com.pspdfkit.framework.jni.fbs.GoToAction;
import com.pspdfkit.framework.jni.fbs.NamedAction;
import com.pspdfkit.framework.jni.fbs.NamedActionType;
import com.pspdfkit.framework.jni.fbs.URIAction;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.IOException;

/**
 * Part of the PDF core stand-in: PDFBox actions and destinations written as the fbs.Action
 * flatbuffers the core hands over (go to a page, open a URI, a named viewer command).
 */
final class CoreActions {

    private CoreActions() {
    }

    /** The link's action as a finished flatbuffer, or null when it has none the viewer knows. */
    static byte[] link(CoreDocument document, PDAnnotationLink link) {
        try {
            BufferBuilder builder = new BufferBuilder();
            int action = build(builder, document, link.getAction(), link.getDestination());
            if (action == 0) {
                return null;
            }
            Action.finishActionBuffer(builder, action);
            return builder.sizedByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The outline item's action in the builder, or 0. */
    static int build(BufferBuilder builder, CoreDocument document, PDOutlineItem item) {
        try {
            return build(builder, document, item.getAction(), item.getDestination());
        } catch (IOException e) {
            return 0;
        }
    }

    private static int build(BufferBuilder builder, CoreDocument document, PDAction action, PDDestination destination) throws IOException {
        if (action instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) action).getDestination();
        } else if (action instanceof PDActionURI) {
            int uri = URIAction.createURIAction(builder, builder.createString(((PDActionURI) action).getURI()));
            return Action.createAction(builder, ActionType.URI, 0, ActionUnion.URIAction, uri, 0);
        } else if (action instanceof PDActionNamed) {
            String name = ((PDActionNamed) action).getN();
            int named = NamedAction.createNamedAction(builder, builder.createString(name), namedType(name));
            return Action.createAction(builder, ActionType.Named, 0, ActionUnion.NamedAction, named, 0);
        }
        int page = pageIndex(document, destination);
        if (page < 0) {
            return 0;
        }
        int goTo = GoToAction.createGoToAction(builder, page);
        return Action.createAction(builder, ActionType.Goto, 0, ActionUnion.GoToAction, goTo, 0);
    }

    private static int pageIndex(CoreDocument document, PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = document.pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        if (!(destination instanceof PDPageDestination)) {
            return -1;
        }
        PDPageDestination pageDestination = (PDPageDestination) destination;
        // A page object gives its index via indexOf, which is -1 when the page is not in the
        // document, and build then returns 0. Without a page object, the stored page number is
        // used as is.
        return pageDestination.getPage() != null ? document.pdf.getPages().indexOf(pageDestination.getPage()) : pageDestination.getPageNumber();
    }

    /** The standard names (NextPage, PrevPage, FirstPage, LastPage) and the ones the viewer shares. */
    private static short namedType(String name) {
        switch (name.toLowerCase()) {
            case "nextpage":
                return NamedActionType.nextpage;
            case "prevpage":
            case "previouspage":
                return NamedActionType.previouspage;
            case "firstpage":
                return NamedActionType.firstpage;
            case "lastpage":
                return NamedActionType.lastpage;
            case "goback":
                return NamedActionType.goback;
            case "goforward":
                return NamedActionType.goforward;
            case "find":
                return NamedActionType.find;
            case "print":
                return NamedActionType.print;
            default:
                return NamedActionType.unknown;
        }
    }
}
