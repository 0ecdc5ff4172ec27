/*
 * Immutable record of one touched cell: its cell type plus its column and row in the map.
 */
package unnamed;

/**
 * One map cell the player touched.
 */
public final class CellHit {

    private int type;
    private int col;
    private int row;

    public CellHit(int type, int col, int row) {
        this.type = type;
        this.col = col;
        this.row = row;
    }

    public final int getType() {
        return this.type;
    }

    public final int getCol() {
        return this.col;
    }

    public final int getRow() {
        return this.row;
    }
}
