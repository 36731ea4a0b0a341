package com.valnotix.adr.models;

import com.valnotix.adr.util.enums.AppSection;

/**
 * One entry of the side menu: its icon, its text, the section it opens and its badge.
 */
public class SideMenuItem {
    public int image;
    public String text;
    public AppSection appSection;
    public boolean highlight;

    public boolean showBadge;
    public String badgeColor;
    public int badgeCount;
    public int badgeMarginTop;
    public int badgeMarginLeft;
}
