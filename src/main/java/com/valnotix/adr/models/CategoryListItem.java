/*
 * Public-field entry held in CategoryListModel's item list: text, an int resource, a FileRecord
 * thumbnail and a nullable id.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.FileRecord;

public class CategoryListItem {
    public String text;
    public int thumbnailResource;
    public FileRecord thumbnail;
    public Integer id;
}
