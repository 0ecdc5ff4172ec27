package unnamed;

import java.util.Vector;

/**
 * Receives the cells the player touched, as CellHit elements.
 */
public interface CollisionListener {

    void handleCellHits(Vector hits);
}
