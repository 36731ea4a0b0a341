/*
 * Six top-level app sections, from Home through Setting.
 */
package com.valnotix.adr.util.enums;

public enum AppSection {
    Home,
    Agenda,
    FollowUp,
    WhatsNew,
    MediaLibrary,
    Setting
}
