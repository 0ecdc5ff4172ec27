package unnamed;

/**
 * A monkey walks like an enemy; only its art differs. It starts right, as its first strip faces.
 */
public final class Monkey extends Enemy {

    public Monkey(int x, int y, int row, int col) {
        super(x, y, row, col);
        this.direction = 1;
    }
}
