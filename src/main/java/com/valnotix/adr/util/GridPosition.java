package com.valnotix.adr.util;

/**
 * Where a tile sits in a grid row, and how many columns and rows it spans.
 */
public class GridPosition {
    public int StartColumn;
    public int StartRow;
    public int ColumnSpan;
    public int RowSpan;
}
