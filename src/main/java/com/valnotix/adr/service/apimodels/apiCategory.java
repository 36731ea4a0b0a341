/*
 * Reply shape of one category. Its fields match Category's columns by name, apart from Category's
 * own hidden flag and thumbFile. Every number is boxed, so a key missing from the reply reads as
 * null rather than 0.
 */
package com.valnotix.adr.service.apimodels;

public class apiCategory {

    private Integer id;
    private String name;
    private String description;
    private Integer group_id;
    private Integer parent_id;
    private Integer sort;
    private String thumb;
    private Integer thumb_bytes;
    private String view;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGroup_id() {
        return group_id;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public Integer getSort() {
        return sort;
    }

    public String getThumb() {
        return thumb;
    }

    public Integer getThumb_bytes() {
        return thumb_bytes;
    }

    public String getView() {
        return view;
    }
}
