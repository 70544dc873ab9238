/*
 * Part of the stand-in for patternview (com.eftimoff.patternview), which no registry serves: one
 * dot of the grid, by row and column from 0.
 */
package com.eftimoff.patternview.cells;

public class Cell {

    private final int row;
    private final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
