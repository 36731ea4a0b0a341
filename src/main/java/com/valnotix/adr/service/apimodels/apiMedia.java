/*
 * Reply shape of one media item: its title and link fields, a thumbnail flag and byte count, the
 * apiFile that locates it and the ids of its categories. id is a primitive int, so a missing id
 * reads 0, while the other numbers are boxed and read null.
 */
package com.valnotix.adr.service.apimodels;

import java.util.List;
import java.util.Map;

/**
 * A media item; sort maps a category id to the item's place in that category.
 */
public class apiMedia {

    private int id;
    private String title;
    private String download;
    private String view;
    private String link;
    private Boolean thumb;
    private Integer thumb_bytes;
    private apiFile file;
    private List<Integer> categories;
    /**
     * Keys are category ids as strings, because JSON object keys are text; example: {"7": 3} puts
     * the item at place 3 in category 7.
     */
    private Map<String, Integer> sort;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDownload() {
        return download;
    }

    public String getView() {
        return view;
    }

    public String getLink() {
        return link;
    }

    public Boolean getThumb() {
        return thumb;
    }

    public Integer getThumb_bytes() {
        return thumb_bytes;
    }

    public apiFile getFile() {
        return file;
    }

    public List<Integer> getCategories() {
        return categories;
    }

    public Map<String, Integer> getSort() {
        return sort;
    }
}
