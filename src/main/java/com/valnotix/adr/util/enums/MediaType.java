/*
 * Media kinds; Other covers anything outside the eight named ones.
 */
package com.valnotix.adr.util.enums;

public enum MediaType {
    Video,
    Document,
    Presentation,
    Image,
    PDF,
    Text,
    WebBundle,
    Website,
    Other
}
