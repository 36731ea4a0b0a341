/*
 * Describes one agenda: string ids, name, approval and lock flags and creation time, plus arrays
 * of category and media ids with separate counts and sort maps. Here shared is a real boolean and
 * the counts are ints, so they read as false and 0 when unset, while the arrays and maps stay
 * null. The counts are stored on their own and are never derived from the array lengths, so
 * nothing here keeps the two in step.
 */
package com.valnotix.adr.service.apimodels;

import java.util.Map;

public class apiSharedAgenda {
    private String group_id;
    private String account_id;
    private String name;
    private String approved;
    private String locked;
    private String agenda_id;
    /**
     * Creation time is plain text; no format is parsed or checked.
     */
    private String created_on;
    /**
     * Arrays are stored and returned by reference, so changing an element through a getter changes
     * this agenda.
     */
    private int[] categories;
    private int[] media;
    private boolean shared;
    private int media_count;
    /**
     * Maps an Integer key to an Integer sort value, for example {12: 1, 7: 2}. It is independent
     * of the categories array and may be null.
     */
    private Map<Integer, Integer> category_sort;
    private int category_count;
    /**
     * Same shape as category_sort, but for media; it is null until set and is not checked against
     * the media array.
     */
    private Map<Integer, Integer> media_sort;

    public apiSharedAgenda() {
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getAgenda_id() {
        return agenda_id;
    }

    public void setAgenda_id(String agenda_id) {
        this.agenda_id = agenda_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public int[] getCategories() {
        return categories;
    }

    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getMedia_count() {
        return media_count;
    }

    public void setMedia_count(int media_count) {
        this.media_count = media_count;
    }

    public Map<Integer, Integer> getCategory_sort() {
        return category_sort;
    }

    public void setCategory_sort(Map<Integer, Integer> category_sort) {
        this.category_sort = category_sort;
    }

    public int getCategory_count() {
        return category_count;
    }

    public void setCategory_count(int category_count) {
        this.category_count = category_count;
    }

    public int[] getMedia() {
        return media;
    }

    public void setMedia(int[] media) {
        this.media = media;
    }

    public Map<Integer, Integer> getMedia_sort() {
        return media_sort;
    }

    public void setMedia_sort(Map<Integer, Integer> media_sort) {
        this.media_sort = media_sort;
    }
}
