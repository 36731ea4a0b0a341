package com.valnotix.adr.models;

/**
 * Model of the home screen; it holds nothing beyond BaseModel's theme colour.
 */
public class HomeModel extends BaseModel {
}
