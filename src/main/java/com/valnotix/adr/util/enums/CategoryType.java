/*
 * Three category kinds: Content, Subcategories, or ContentAndSubcategories combined.
 */
package com.valnotix.adr.util.enums;

public enum CategoryType {
    Content,
    Subcategories,
    ContentAndSubcategories
}
