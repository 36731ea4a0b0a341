/*
 * Empty class with no fields or methods and no state.
 */
package com.valnotix.adr.views;

public class MediaLibraryView {
}
