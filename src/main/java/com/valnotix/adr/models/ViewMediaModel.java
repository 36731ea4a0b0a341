/*
 * Holds one Media in a public field, with no accessors or change events.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.Media;

public class ViewMediaModel {
    public Media media;
}
