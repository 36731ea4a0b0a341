/*
 * Three agenda kinds: Content, Subcategories, or ContentAndSubcategories combined.
 */
package com.valnotix.adr.util.enums;

public enum AgendaType {
    Content,
    Subcategories,
    ContentAndSubcategories
}
