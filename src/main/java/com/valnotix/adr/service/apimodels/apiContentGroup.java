/*
 * Reply shape of one content group, with its theme nested as an apiTheme. size is a boxed Long, so
 * it is null when absent and needs a check before unboxing.
 */
package com.valnotix.adr.service.apimodels;

public class apiContentGroup {

    private Integer id;
    private String name;
    private Long size;
    private apiTheme theme;
    private String thumbnail;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public apiTheme getTheme() {
        return theme;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
