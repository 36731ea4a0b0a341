/*
 * Five actions offered on a media item, ending with Delete.
 */
package com.valnotix.adr.util.enums;

public enum MediaMenuItems {
    AddToAgenda,
    AddToFollowUp,
    OpenIn,
    Send,
    Delete
}
