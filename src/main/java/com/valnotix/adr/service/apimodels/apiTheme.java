/*
 * Reply shape of a theme. image and background_image are strings here, while Theme stores them as
 * FileRecord links. Only color has a setter, so it alone can be changed after parsing.
 */
package com.valnotix.adr.service.apimodels;

public class apiTheme {

    private String color;
    private String copy;
    private String copy_heading;
    private String image;
    private String background_image;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCopy() {
        return copy;
    }

    public String getCopy_heading() {
        return copy_heading;
    }

    public String getImage() {
        return image;
    }

    public String getBackground_image() {
        return background_image;
    }
}
