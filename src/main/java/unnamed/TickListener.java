package unnamed;

/**
 * Receives the game timer's ticks.
 */
public interface TickListener {

    void tick();
}
