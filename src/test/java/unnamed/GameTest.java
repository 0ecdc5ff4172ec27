/*
 * Drives the real MIDlet in a headless MicroEmulator at 240 by 320 and checks the game end to end.
 * It works through the canvas's handlers and reads private fields by reflection. All tests share
 * one LevelCanvas and one off-screen Graphics, and later tests depend on earlier ones;
 * NAME_ASCENDING fixes the order, and test1 opens the game screen the rest use. Each test wraps
 * its work in play, which parks the game's timer and runs the step on the event thread. That way,
 * only the ticks and paints the test itself makes change state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.template.JumpingCock;
import com.sensiblemobiles.template.LevelLoader;
import com.sensiblemobiles.template.MainCanvas;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the MIDlet in MicroEmulator headless, one job a test, in the order a player meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * A test body that may throw checked exceptions, so play can catch whatever it raises and
     * rethrow it.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * Set by test1 and reused by every later test; null before that.
     */
    private static LevelCanvas canvas;
    /**
     * An off-screen 240 by 320 buffer. Tests paint into it only to drive the game logic that runs
     * in paint.
     */
    private static Graphics g;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Starts the emulator with the system class loader, so the test reads the same
        // JumpingCock.midlet and LevelCanvas statics that the MIDlet sets.
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", JumpingCock.class.getName()});
        waitFor(MainCanvas.class);
        g = Image.createImage(240, 320).getGraphics();
    }

    private static Display display() {
        return Display.getDisplay(JumpingCock.midlet);
    }

    private static void waitFor(Class screen) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about five seconds, then asserts. A screen that
        // never appears therefore fails the test instead of hanging it.
        for (int i = 0; i < 100 && !screen.isInstance(display().getCurrent()); ++i) {
            Thread.sleep(50);
        }
        assertTrue(screen.isInstance(display().getCurrent()));
    }

    /**
     * Runs the step on the MIDlet's event thread, where keys and paints run, while the game's own
     * timer waits, so that the ticks the step counts are its own.
     */
    private static void play(final Step step) throws Throwable {
        // held signals that the timer thread is parked inside the blocking task. done releases
        // that thread once the step has finished.
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda hand a failure back to the calling thread.
        final Throwable[] failure = new Throwable[1];
        ((Timer) field(canvas, "gameTimer")).schedule(new TimerTask() {
            public void run() {
                held.countDown();
                try {
                    done.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the timer thread still sees the interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }, 0);
        // From here the timer's single thread is stuck in the task above, so no game tick or
        // repaint can interleave with the step.
        held.await();
        // callSerially queues the step on the same thread that delivers key and paint callbacks.
        display().callSerially(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            // Counted down even after a failure, so both the test thread and the timer thread are
            // released.
            done.countDown();
        });
        done.await();
        if (failure[0] != null) {
            // Rethrows on the test thread, where JUnit reports the failure with its own message.
            throw failure[0];
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so an inherited field is not
        // found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static int number(String name) throws Exception {
        return ((Integer) field(canvas, name)).intValue();
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) field(canvas, name)).booleanValue();
    }

    private static Player player() throws Exception {
        return (Player) field(canvas, "player");
    }

    /**
     * Counts the non-null slots of a sprite array, giving how many sprites remain whatever the
     * array's length.
     */
    private static int count(Object[] sprites) {
        int n = 0;
        for (int i = 0; i < sprites.length; ++i) {
            n += sprites[i] == null ? 0 : 1;
        }
        return n;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; ++i) {
            // Calls tick directly, without the repaint that TickTask adds, so only the tick side
            // of a game step runs.
            canvas.tick();
        }
    }

    /**
     * Chooses the level on the level screen, once any scroll has ended (keys wait for it).
     */
    private static void startLevel(int index) throws Exception {
        // Forces gameState 0, the state in which test2 drives the level list, whatever state the
        // previous test left behind.
        LevelCanvas.gameState = 0;
        while (flag("scrolling")) {
            canvas.tick();
        }
        // Fifteen Ups reach the first level from any choice up to fifteen below it. After that,
        // the Downs move exactly index levels.
        for (int i = 0; i < 15; ++i) {
            canvas.keyPressed(-1);
        }
        for (int i = 0; i < index; ++i) {
            canvas.keyPressed(-2);
        }
        canvas.keyPressed(-5);
        // A level starts only if it has been reached, so this assertion fails for a locked level.
        assertEquals(1, LevelCanvas.gameState);
    }

    /**
     * Level 1 as shipped, with one more enemy in the player's row, at the given column.
     */
    private static void startLevelWithEnemyAt(int col) throws Exception {
        startLevel(0);
        // Loads a 22-column, 80-row grid and edits the copy. It then loads the level and clears
        // its special cells in the same order MazeView.start uses.
        int[][] level = new LevelLoader().load("/res/level/level_1.txt", 22, 80);
        level[player().getRow()][col] = 6;
        canvas.loadLevel(level);
        canvas.clearSpecialCells(level);
    }

    @Test
    public void test1PlayShowsTitle() throws Exception {
        // Fire goes through the emulator's display access to the menu, whose first entry is
        // selected, so it opens the game screen.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-5);
        waitFor(LevelCanvas.class);
        canvas = LevelCanvas.instance;
        assertEquals(0, LevelCanvas.gameState);
        assertTrue(flag("showTitle"));
    }

    @Test
    public void test2LevelScreenStartsReachedLevelsOnly() throws Throwable {
        play(() -> {
            // The first Fire only dismisses the title; the level list takes the keys that follow.
            canvas.keyPressed(-5);
            assertFalse(flag("showTitle"));
            Object levels = field(canvas, "mazeView");
            // x = 2 lies left of the entries, which start past width / 6 = 40. The press therefore
            // begins a drag without starting a level.
            canvas.pointerPressed(2, 200);
            canvas.pointerDragged(2, 100);
            // The whole 100-pixel drag is kept only if the list is at least 313 pixels tall, since
            // the visible list is 320 * 2 / 3 = 213.
            assertEquals(-100, ((Integer) field(levels, "offset")).intValue());
            // From lastY 100, dragging to 300 would make the offset +100, which is clamped to 0
            // and brings back the list's top.
            canvas.pointerDragged(2, 300);
            canvas.keyPressed(-2);
            // Level 2 has not been reached yet, so Fire leaves gameState at 0.
            canvas.keyPressed(-5);
            assertEquals(0, LevelCanvas.gameState);
            canvas.keyPressed(-1);
            canvas.keyPressed(-5);
            assertEquals(1, LevelCanvas.gameState);
            assertNotNull(player());
            assertNotNull(field(canvas, "exitDoor"));
            assertTrue(count((Object[]) field(canvas, "enemies")) > 0);
            assertTrue(count((Object[]) field(canvas, "monkeys")) > 0);
        });
        // The game's timer repaints, and each paint moves the player.
        int y = player().getY();
        // Polls for up to two seconds outside play, so the now-unblocked game timer is what moves
        // the player.
        for (int i = 0; i < 40 && player().getY() == y; ++i) {
            Thread.sleep(50);
        }
        assertTrue(player().getY() != y);
    }

    @Test
    public void test3EnemiesTurnAtTheScreensEdges() throws Throwable {
        play(() -> {
            startLevel(0);
            Enemy enemy = ((Enemy[]) field(canvas, "enemies"))[0];
            int direction = enemy.getDirection();
            // Sixty direct paints must carry the enemy to a screen edge. Only this enemy moves,
            // because nothing else is painted.
            for (int i = 0; i < 60 && enemy.getDirection() == direction; ++i) {
                enemy.paint(g);
            }
            assertTrue(enemy.getDirection() != direction);
        });
    }

    @Test
    public void test3RightMovesUntilReleased() throws Throwable {
        play(() -> {
            startLevel(0);
            int x = player().getX();
            // -4 is Right in Player.handleKey; the move is applied by paint, not by tick.
            canvas.keyPressed(-4);
            canvas.paint(g);
            assertTrue(player().getX() > x);
            // Releasing the key must clear the player's moving flag, so the next paint leaves x
            // unchanged.
            canvas.keyReleased(-4);
            x = player().getX();
            canvas.paint(g);
            assertEquals(x, player().getX());
        });
    }

    @Test
    public void test4BricksBreakAndScroll() throws Throwable {
        play(() -> {
            startLevel(0);
            int score = number("score");
            // The row two below the player's, where the test expects the first paint after a start
            // to land.
            int row = player().getRow() + 2;
            int bricks = count(row);
            canvas.paint(g);
            assertTrue(count(row) < bricks);
            // Each broken brick is worth 100 points; breaking 3 of 8 adds 300.
            assertEquals(score + 100 * (bricks - count(row)), number("score"));
            for (int i = 0; i < 20 && !flag("scrolling"); ++i) {
                canvas.paint(g);
            }
            assertTrue(flag("scrolling"));
            int playerY = player().getY();
            int mapY = LevelCanvas.tileMap.getOriginY();
            // The map follows the player through Player.setPosition, which scrolls it by the same
            // dy while a scroll runs.
            ticks(12);
            assertFalse(flag("scrolling"));
            assertTrue(player().getY() > playerY);
            assertEquals(player().getY() - playerY, LevelCanvas.tileMap.getOriginY() - mapY);
        });
    }

    private static int count(int row) {
        int n = 0;
        for (int col = 0; col < 22; ++col) {
            n += LevelCanvas.tileMap.getLayer().getCell(col, row) == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void test5Pickups() throws Throwable {
        play(() -> {
            startLevel(0);
            // Writes cell type 3 under the player, so the next paint finds it; it must add one
            // life.
            LevelCanvas.tileMap.setCell(player().getCol(), player().getRow(), 3);
            int lives = number("lives");
            canvas.paint(g);
            assertEquals(lives + 1, number("lives"));

            startLevel(0);
            // Type 2 must grant invulnerability for exactly 100 ticks: still set after 99, cleared
            // by the 100th.
            LevelCanvas.tileMap.setCell(player().getCol(), player().getRow(), 2);
            canvas.paint(g);
            assertTrue(flag("invulnerable"));
            ticks(99);
            assertTrue(flag("invulnerable"));
            ticks(1);
            assertFalse(flag("invulnerable"));

            startLevelWithEnemyAt(20);
            int enemies = count((Object[]) field(canvas, "enemies"));
            // Key code 53 is '5' on the keypad. Before a type 4 pickup, it must leave the enemies
            // alone.
            canvas.keyPressed(53);
            assertEquals(enemies, count((Object[]) field(canvas, "enemies")));
            LevelCanvas.tileMap.setCell(player().getCol(), player().getRow(), 4);
            canvas.paint(g);
            int score = number("score");
            canvas.keyPressed(53);
            // After the type 4 pickup, '5' removes one enemy and adds 100 points.
            assertEquals(enemies - 1, count((Object[]) field(canvas, "enemies")));
            assertEquals(score + 100, number("score"));
        });
    }

    @Test
    public void test6LivesLostThenGameOver() throws Throwable {
        play(() -> {
            // The extra enemy sits one column right of the player, so a paint can bring the two
            // into contact.
            startLevelWithEnemyAt(player().getCol() + 1);
            for (int lives = number("lives"); lives > 0; --lives) {
                // On even counts, the player is moved to y = 300, 20 pixels above the screen's
                // foot, before the paint that must cost a life.
                if (lives % 2 == 0) {
                    player().setPosition(player().getX(), 300);
                }
                canvas.paint(g);
                assertEquals(lives - 1, number("lives"));
                // State 3 must follow each loss and must hold through a second paint.
                assertEquals(3, LevelCanvas.gameState);
                canvas.paint(g);
                assertEquals(3, LevelCanvas.gameState);
                // The key that closes the ad panel is the panel's alone.
                int selection = number("menuSelection");
                canvas.keyPressed(-2);
                assertEquals(selection, number("menuSelection"));
                if (lives > 1) {
                    assertEquals(1, number("lifeOverShown"));
                    // Twenty ticks must clear lifeLost before the next round; this is skipped
                    // after the last life.
                    ticks(20);
                    assertFalse(flag("lifeLost"));
                }
            }
            // After the last life, gameState is 2 and lives are already back to 3.
            assertEquals(2, LevelCanvas.gameState);
            assertEquals(3, number("lives"));
            while (number("menuSelection") != 1) {
                canvas.keyPressed(-2);
            }
            canvas.keyPressed(-1);
            assertEquals(3, number("menuSelection"));
            canvas.keyPressed(-2);
            assertEquals(1, number("menuSelection"));
            // One more Down and Fire must choose the entry that sets gameState 0 and returns to
            // the main menu.
            canvas.keyPressed(-2);
            canvas.keyPressed(-5);
            assertEquals(0, LevelCanvas.gameState);
        });
        // Checked outside play, so the display change can take effect after the step has ended.
        waitFor(MainCanvas.class);
    }

    @Test
    public void test7ExitDoorOpensNextLevel() throws Throwable {
        play(() -> {
            startLevel(0);
            // Type 7 is the level-end cell; the paint that meets it must move levelIndex to 1.
            LevelCanvas.tileMap.setCell(player().getCol(), player().getRow(), 7);
            canvas.paint(g);
            assertEquals(1, number("levelIndex"));
            canvas.paint(g);
            canvas.keyPressed(-5);
            // Fire after the level end must give state 4, and 20 ticks must bring the game back to
            // state 1.
            assertEquals(4, LevelCanvas.gameState);
            ticks(20);
            assertEquals(1, LevelCanvas.gameState);
            // Starting level 2 now succeeds, because startLevel asserts state 1; finishing level 1
            // has unlocked it.
            startLevel(1);
        });
    }

    @Test
    public void test8TimedLevelRunsOut() throws Throwable {
        play(() -> {
            startLevel(1);
            // The count goes on from any time already spent on the level.
            ticks(599 - number("elapsedTicks"));
            canvas.paint(g);
            assertFalse(flag("timeUp"));
            ticks(1);
            canvas.paint(g);
            assertTrue(flag("timeUp"));
        });
    }

    @Test
    public void test9BackKey() throws Throwable {
        play(() -> {
            startLevel(0);
            // -7 is the Back key: it leaves the level, returns to state 0 and resets the score. A
            // second press returns to the main menu.
            canvas.keyPressed(-7);
            assertEquals(0, LevelCanvas.gameState);
            assertEquals(0, number("score"));
            canvas.keyPressed(-7);
        });
        waitFor(MainCanvas.class);
    }
}
