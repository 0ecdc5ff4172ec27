/*
 * Runs a tile-based game screen on a MIDP Canvas. loadLevel turns a 22 × 80 level matrix into a
 * player, an exit door and up to 20 each of enemies and monkeys, all placed on one shared TileMap.
 * Keys and taps arrive through keyPressed and pointerPressed. A Timer drives tick every 100 ms for
 * animation, scrolling and timed state changes, and every paint ends with checkCollisions, which
 * handles falls, level ends, enemy contact and pickups. The static gameState moves between title,
 * running, transition, game over and level up; the transition state gives the screen to the
 * full-screen overlay, and its end is resolved in paint or in onOverlayEvent.
 */
package unnamed;

import com.sensiblemobiles.template.Assets;
import com.sensiblemobiles.template.JumpingCock;
import com.sensiblemobiles.template.LevelLoader;
import com.sensiblemobiles.template.MenuBar;
import com.sensiblemobiles.template.Styles;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.Overlay;
import smapps.OverlayListener;

/**
 * Passes itself to Overlay.create, to TileMap and to TickTask, so overlay events, cell hits and
 * timer ticks can all call back into this one instance.
 */
public final class LevelCanvas extends Canvas implements OverlayListener, CollisionListener, TickListener {

    /**
     * Game states 0 to 4.
     */
    private int stateTitle = 0;
    private int stateRunning = 1;
    private int stateGameOver = 2;
    private int stateTransition = 3;
    private int stateLevelUp = 4;
    /**
     * Counts toward the 600 limit checked in checkCollisions. tick only advances it in the running
     * state during certain mazeView phases, and falls and time-ups reset it to 0.
     */
    private int elapsedTicks;
    private boolean timeUp;
    /**
     * One counter serves three 20-tick displays in tick: time-up, level-up and the life-lost
     * notice. Each display resets it to 0 when it reaches 20.
     */
    private int stateTicks;
    /**
     * Set to 1 when the overlay finishes after a life is lost with lives left. paint then covers
     * the level with the life-over picture, and tick sets it back to 0 after 20 ticks.
     */
    private int lifeOverShown;
    /**
     * Latch that keeps checkCollisions from taking more than one life per incident. loseLife acts
     * only while it is set. It is cleared by the end of the life notice in tick or by leaving the
     * game-over screen.
     */
    private boolean lifeLost;
    private int lives = 3;
    /**
     * Sizes both the enemies and monkeys arrays and bounds every loop over them. A level with more
     * than 20 spawn cells of one kind therefore gets actors only for the first 20 in row-major
     * order.
     */
    private int maxEnemies = 20;
    private Monkey[] monkeys;
    private Player player;
    /**
     * Codes compared with level matrix entries and with player.getCellType(). Codes 2, 3 and 4 are
     * pickups applied in checkCollisions; 5 to 8 are spawn and exit markers read by loadLevel and
     * clearSpecialCells.
     */
    private int cellTypeUp = 2;
    private int cellTypeCoin = 3;
    private int cellTypeBomb = 4;
    private int cellTypePlayerSpawn = 5;
    private int cellTypeEnemySpawn = 6;
    private int cellTypeLevelEnd = 7;
    private int cellTypeMonkeySpawn = 8;
    /**
     * Set by a cellTypeUp pickup. While true, checkCollisions ignores enemy and monkey contact;
     * tick clears it after 100 ticks.
     */
    private boolean invulnerable;
    private int invulnerableTicks;
    private int score;
    /**
     * Static, so the current state is shared beyond this instance. It always holds one of the
     * state values 0 to 4 declared above.
     */
    public static int gameState;
    private int rows;
    private int cols;
    private Timer gameTimer;
    public static TileMap tileMap;
    private Image backgroundImage;
    private Image backImage;
    private Image spriteSheet;
    private Image gameOverImage;
    private Image lifeOverImage;
    private Image levelUpImage;
    private Image backButtonImage;
    private LevelLoader levelLoader;
    /**
     * Indexed by levelIndex, which checkCollisions never lets pass maxLevels - 1, so the 15
     * entries cover indices 0 to 14.
     */
    private String[] levelPaths = new String[]{"/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt", "/res/level/level_11.txt", "/res/level/level_12.txt", "/res/level/level_13.txt", "/res/level/level_14.txt", "/res/level/level_15.txt"};
    /**
     * The last matrix handed to loadLevel. loseLife and key code -7 reload from it, and the bomb
     * scans it. It is indexed [row][col] and must be at least rows × cols.
     */
    private int[][] levelMatrix;
    public Overlay overlay;
    private JumpingCock midlet;
    private boolean levelUpPending;
    private boolean bombEnabled;
    private Enemy[] enemies;
    private ExitDoor exitDoor;
    private int menuSelection;
    private int topBarHeight;
    private int bottomBarHeight;
    public static LevelCanvas instance;

    public LevelCanvas(JumpingCock midlet) {
        this.setFullScreenMode(true);
        // Set before the rest of setup runs, so other code can reach this canvas through
        // LevelCanvas.instance.
        instance = this;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.midlet = midlet;
        // Fixed here before MazeView and TileMap are built from them, so every level file must
        // describe 22 columns by 80 rows.
        this.cols = 22;
        this.rows = 80;
        this.menuBar = new MenuBar();
        this.overlay = Overlay.create(this.midlet, this.screenWidth, this.screenHeight, this, this, JumpingCock.isRFWP);
        this.topBarHeight = this.overlay.getTopHeight();
        this.bottomBarHeight = this.overlay.getBottomHeight();
        // Height left between the overlay's top and bottom bars. The menu bar takes it minus 10
        // and starts 6 px below the top bar, leaving 4 px above the bottom bar. E.g. a 320 px
        // screen with 30 and 40 px bars gives 250, so the menu bar is 240 px tall from y = 36.
        int spaceBetweenBars = this.screenHeight - (this.topBarHeight + this.bottomBarHeight);
        this.menuBar.setSize(ImageUtils.percent(this.screenWidth, 96), spaceBetweenBars - 10);
        this.menuBar.setPosition(ImageUtils.percent(this.screenWidth, 2), this.topBarHeight + 6);
        this.menuBar.setStyle(Styles.DEFAULT);
        this.mazeView = new MazeView(this.screenWidth, this.screenHeight, this.rows, this.cols, this.maxLevels);
        this.mazeView.setLevelCount(this.maxLevels);
        this.showTitle = true;

        // All loading sits in one try. An IOException from any resource skips the rest of the
        // block, leaving later fields such as tileMap, gameTimer and both actor arrays unset.
        try {
            this.spriteSheet = Image.createImage("/res/game/sprite.png");
            this.gameOverImage = Image.createImage("/res/game/gameover.png");
            // Popup pictures are scaled by screen percentages. On a 240 × 320 screen the game-over
            // and level-up images become 144 × 64, the life-over image 192 × 64 and the back
            // button 48 × 38.
            this.gameOverImage = ImageUtils.scale(this.gameOverImage, this.screenWidth * 60 / 100, this.screenHeight * 20 / 100);
            this.levelUpImage = Image.createImage("/res/game/levelUp.png");
            this.levelUpImage = ImageUtils.scale(this.levelUpImage, this.screenWidth * 60 / 100, this.screenHeight * 20 / 100);
            this.backButtonImage = Image.createImage("/res/menu/back.png");
            this.backButtonImage = ImageUtils.scale(this.backButtonImage, this.screenWidth * 20 / 100, this.screenHeight * 12 / 100);
            this.backgroundImage = Image.createImage("/res/game/background.png");
            this.backgroundImage = ImageUtils.scale(this.backgroundImage, this.screenWidth, this.screenHeight);
            this.lifeOverImage = Image.createImage("/res/game/lifeOver.png");
            this.lifeOverImage = ImageUtils.scale(this.lifeOverImage, this.screenWidth * 80 / 100, this.screenHeight * 20 / 100);
            this.backImage = Image.createImage("/res/game/back.png");
            this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            ImageUtils.wrap(this.creditText, this.font, this.screenWidth - 65);
            // The map covers the full width and the height above the bottom bar, and it receives
            // this canvas as a callback target.
            tileMap = new TileMap(this.getWidth(), this.getHeight() - this.overlay.getBottomHeight(), this.cols, this.rows, 20, this, this.spriteSheet, 9);
            tileMap.setMode(TileMap.MODE_DEFAULT);
            // The null check stops a second Timer from being made. The task starts at once and
            // repeats every 100 ms, which is the unit every tick counter in this class is measured
            // in.
            if (this.gameTimer == null) {
                this.gameTimer = new Timer();
                this.gameTimer.schedule(new TickTask(this), 0L, 100L);
            }
            this.levelLoader = new LevelLoader();
            this.enemies = new Enemy[this.maxEnemies];
            this.monkeys = new Monkey[this.maxEnemies];
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties both actor arrays, disarms the bomb and resets the map. It then makes three
     * row-major passes that place the player and door, then monkeys, then enemies, setting each
     * spawn cell to 0 in the map, and finally loads the matrix into the map. loseLife and
     * checkCollisions follow it with clearSpecialCells, which clears spawn cells again after
     * loadMatrix.
     */
    public final void loadLevel(int[][] levelMatrix) {
        this.levelMatrix = levelMatrix;

        int r;
        for (r = 0; r < this.maxEnemies; ++r) {
            if (this.enemies[r] != null) {
                this.enemies[r] = null;
            }
        }

        for (r = 0; r < this.maxEnemies; ++r) {
            if (this.monkeys[r] != null) {
                this.monkeys[r] = null;
            }
        }

        // A bomb pickup lasts only until the next load, so a respawn also loses it.
        this.bombEnabled = false;
        tileMap.reset();
        // x and y hold the pixel corner of the current cell: originX + col * tileWidth and
        // originY + row * tileHeight. Each pass resets them because the loops advance them in
        // place.
        int x = tileMap.getOriginX();
        int y = tileMap.getOriginY();
        int tileH = tileMap.getTileHeight();
        int tileW = tileMap.getTileWidth();

        // This pass places the player. It must run before the monkey and enemy passes, because
        // those read the player's spans to scale their sprites. On a first load the level
        // therefore needs a cellTypePlayerSpawn cell.
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                // If the matrix holds several player spawn cells, each one builds a new Player and
                // the last one in row-major order is kept. Exit cells and exitDoor behave the same
                // way.
                if (levelMatrix[row][col] == this.cellTypePlayerSpawn) {
                    try {
                        tileMap.setCell(col, row, 0);
                        this.player = new Player(x, y, row, col, this, this.screenWidth, this.screenHeight);
                        this.player.setTileLayer(tileMap.getLayer());
                        // Speed is the number of pixels moved per step. E.g. a 20 px tile with 4
                        // steps gives 5 px; integer division drops any remainder, so 20 / 3 gives
                        // 6.
                        this.player.setSpeed(tileMap.getTileWidth() / tileMap.getStepCount());
                        this.player.setCols(this.cols);
                        this.player.setSpanX(2);
                        this.player.setSpanY(2);
                        this.player.setTileHeight(tileMap.getTileHeight());
                        this.player.setRows(this.rows);
                        Image image = Image.createImage("/res/game/player_Right.png");
                        // One span-wide frame for each of the 4 frames. With a 20 px tile this is
                        // a 160 x 40 strip cut into four 40 x 40 frames.
                        image = ImageUtils.scale(image, this.player.getSpanX() * tileMap.getTileWidth() * 4, this.player.getSpanY() * tileMap.getTileHeight());
                        this.player.setSprite(image, 4, 1);
                        this.player.setSpeed(tileMap.getTileWidth() / tileMap.getStepCount());
                        this.player.setStepCount(tileMap.getStepCount());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (levelMatrix[row][col] == this.cellTypeLevelEnd) {
                    tileMap.setCell(col, row, 0);
                    this.exitDoor = new ExitDoor(x, y);
                }

                x += tileW;
            }

            y += tileH;
            x = tileMap.getOriginX();
        }

        x = tileMap.getOriginX();
        y = tileMap.getOriginY();

        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                if (levelMatrix[row][col] == this.cellTypeMonkeySpawn) {
                    // Takes the first empty slot. The break after a successful setup makes each
                    // spawn cell fill one slot; once all 20 are used, further monkey cells get no
                    // actor.
                    for (int slot = 0; slot < this.maxEnemies; ++slot) {
                        if (this.monkeys[slot] == null) {
                            try {
                                tileMap.setCell(col, row, 0);
                                this.monkeys[slot] = new Monkey(x, y, row, col);
                                this.monkeys[slot].setStep(2);
                                this.monkeys[slot].setSpanY(2);
                                this.monkeys[slot].setSpanX(2);
                                this.monkeys[slot].setTileLayer(tileMap.getLayer());
                                this.monkeys[slot].setCols(this.cols);
                                this.monkeys[slot].setRows(this.rows);
                                this.monkeys[slot].setScreenSize(this.getWidth(), this.getHeight());
                                this.monkeys[slot].setActive(true);
                                this.monkeys[slot].setAnimating(true);
                                Image image = Image.createImage("/res/game/Monkey_rgh.png");
                                // Scaled from the player's spans, not the monkey's own, though
                                // both are 2 here, so the strip holds 4 frames of 2 × 2 tiles.
                                image = ImageUtils.scale(image, this.player.getSpanX() * tileMap.getTileWidth() * 4, this.player.getSpanY() * tileMap.getTileHeight());
                                this.monkeys[slot].setSprite(image, 4, 1);
                                this.monkeys[slot].setSpeed(tileMap.getTileWidth() / tileMap.getStepCount());
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                x += tileW;
            }

            y += tileH;
            x = tileMap.getOriginX();
        }

        x = tileMap.getOriginX();
        y = tileMap.getOriginY();

        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.cols; ++col) {
                if (levelMatrix[row][col] == this.cellTypeEnemySpawn) {
                    for (int slot = 0; slot < this.maxEnemies; ++slot) {
                        // Same slot search as for monkeys: one enemy per spawn cell, taken from
                        // the first empty slot.
                        if (this.enemies[slot] == null) {
                            try {
                                tileMap.setCell(col, row, 0);
                                this.enemies[slot] = new Enemy(x, y, row, col);
                                this.enemies[slot].setStep(2);
                                this.enemies[slot].setSpanY(2);
                                this.enemies[slot].setSpanX(2);
                                this.enemies[slot].setTileLayer(tileMap.getLayer());
                                this.enemies[slot].setCols(this.cols);
                                this.enemies[slot].setRows(this.rows);
                                this.enemies[slot].setScreenSize(this.getWidth(), this.getHeight());
                                this.enemies[slot].setActive(true);
                                this.enemies[slot].setAnimating(true);
                                Image image = Image.createImage("/res/game/enemy_lft.png");
                                // Enemy strips hold 3 frames. A 20 px tile gives a 120 x 40 strip.
                                image = ImageUtils.scale(image, this.player.getSpanX() * tileMap.getTileWidth() * 3, this.player.getSpanY() * tileMap.getTileHeight());
                                this.enemies[slot].setSprite(image, 3, 1);
                                this.enemies[slot].setSpeed(tileMap.getTileWidth() / tileMap.getStepCount());
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                x += tileW;
            }

            y += tileH;
            x = tileMap.getOriginX();
        }

        tileMap.loadMatrix(levelMatrix);
    }

    /**
     * Draws the background, then the screen for the current gameState, and always ends with
     * checkCollisions. Collision, pickup and level-end checks therefore run once per repaint, not
     * once per tick.
     */
    protected final void paint(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        if (gameState == this.stateTitle) {
            if (this.showTitle) {
                g.drawImage(Assets.popupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                this.menuBar.paint(g);
                // Resets the clip to the whole screen after the menu bar paints, so the prompt is
                // drawn whatever clip menuBar.paint leaves.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawString("Press any key / touch", this.screenWidth / 2, this.screenHeight - this.overlay.getBottomHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.setColor(0xFFFFFF);
                this.mazeView.paint(g);
            }

            this.overlay.paint(g, 0, 0);
            this.overlay.setFullScreen(false);
            g.drawImage(this.backButtonImage, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (gameState == this.stateRunning) {
            // Layer order: map, player, door, enemies, monkeys, then the score line, overlay and
            // back button on top.
            tileMap.paint(g);
            this.player.paint(g);
            g.drawImage(this.exitDoor.image, this.exitDoor.x, this.exitDoor.y, 0);

            int i;
            for (i = 0; i < this.maxEnemies; ++i) {
                if (this.enemies[i] != null) {
                    this.enemies[i].paint(g);
                }
            }

            for (i = 0; i < this.maxEnemies; ++i) {
                if (this.monkeys[i] != null) {
                    this.monkeys[i].paint(g);
                }
            }

            g.setColor(0);
            g.drawString("Score:" + this.score, 0, this.overlay.getTopHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString("Life:" + this.lives, this.screenWidth / 2, this.overlay.getTopHeight(), Graphics.TOP | Graphics.LEFT);
            // levelIndex is shown as stored, so the first level reads Level:0.
            g.drawString("Level:" + this.levelIndex, this.screenWidth, this.overlay.getTopHeight(), Graphics.RIGHT | Graphics.TOP);
            this.overlay.paint(g, 0, 0);
            this.overlay.setFullScreen(false);
            g.drawImage(this.backButtonImage, this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            // The life-lost notice repaints the background over the level, hiding it until tick
            // clears lifeOverShown.
            if (this.lifeOverShown == 1) {
                g.drawImage(this.backgroundImage, 0, 0, 0);
                g.drawImage(Assets.popupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                this.overlay.paint(g, 0, 0);
                g.drawImage(this.lifeOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The time-up text is anchored one life-over image height above the centre. E.g. a 64
            // px image on a 320 px screen puts its top at y = 96, above the image's span from 128
            // to 192.
            if (this.timeUp) {
                g.drawImage(this.backgroundImage, 0, 0, 0);
                g.setColor(0);
                g.drawString("TIMES UP", this.screenWidth / 2, this.screenHeight / 2 - this.lifeOverImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(this.lifeOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (gameState == this.stateTransition) {
            this.overlay.setFullScreen(true);
            // the full-screen overlay reports false once it is finished
            boolean adShowing = this.overlay.paintFullScreen(g);
            // Picks the next state once the overlay is done, and later assignments override
            // earlier ones. E.g. lives 2 with no level up sets lifeOverShown to 1 and the state to
            // running; lives 0 restores 3 lives, zeroes the score and goes to game over.
            // onOverlayEvent applies the same order but without the score reset.
            if (!adShowing) {
                if (this.lifeLost && this.lives != 0) {
                    this.lifeOverShown = 1;
                    gameState = this.stateRunning;
                }

                if (this.levelUpPending) {
                    gameState = this.stateLevelUp;
                } else {
                    gameState = this.stateRunning;
                }

                if (this.lives == 0) {
                    this.lives = 3;
                    this.score = 0;
                    gameState = this.stateGameOver;
                }
            }
        } else if (gameState == this.stateGameOver) {
            // Draw order decides whether backImage is on top. With selection 2 it is drawn last,
            // over the popup; otherwise the popup and game-over picture cover it.
            if (this.menuSelection == 2) {
                g.drawImage(Assets.popupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.backImage, this.screenWidth - 10, this.screenHeight / 2 + this.gameOverImage.getHeight() + 5, Graphics.RIGHT | Graphics.TOP);
            } else {
                g.drawImage(this.backImage, this.screenWidth - 10, this.screenHeight / 2 + this.gameOverImage.getHeight() + 5, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(Assets.popupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(this.gameOverImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            this.overlay.paint(g, 0, 0);
            this.overlay.setFullScreen(false);
        } else if (gameState == this.stateLevelUp) {
            g.drawImage(Assets.popupImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.levelUpImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.overlay.paint(g, 0, 0);
            this.overlay.setFullScreen(false);
        }

        this.checkCollisions();
    }

    /**
     * Routes a key by state, then handles key code -7 in every state, then repaints. While the map
     * is scrolling, everything after the overlay call is skipped, so neither the player nor the
     * menus see keys until tick ends the scroll.
     */
    protected final void keyPressed(int keyCode) {
        // In the transition state the branch below hands the key to the overlay.
        if (gameState != this.stateTransition) {
            this.overlay.keyPressed(keyCode);
        }
        if (!this.scrolling) {
            if (gameState == this.stateRunning) {
                this.player.handleKey(keyCode);
                // The bomb works from spawn cells in the level matrix, not from enemy
                // positions. For each cellTypeEnemySpawn cell in the player's current row it
                // removes the highest-indexed remaining enemy and adds 100.
                if (this.bombEnabled && keyCode == Canvas.KEY_NUM5) {
                    // E.g. with one spawn cell in the player's row and enemies in slots 0 to 2,
                    // slot 2 is removed and the score rises by 100. bombEnabled stays set, so each
                    // further press repeats this.
                    for (int row = this.rows - 1; row >= 0; --row) {
                        for (int col = this.cols - 1; col >= 0; --col) {
                            if (this.levelMatrix[row][col] == this.cellTypeEnemySpawn) {
                                for (int eIndex = this.maxEnemies - 1; eIndex >= 0; --eIndex) {
                                    if (this.enemies[eIndex] != null && this.player.getRow() == row) {
                                        tileMap.setCell(col, row, 0);
                                        this.enemies[eIndex] = null;
                                        this.score += 100;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // -1 steps 2 → 1 → 0 and wraps to 2; -2 steps 0 → 1 → 2 and wraps to 1. Only 1 and
                // 2 mark an overlay bar, so at 0 the previous overlay selection stays as it was.
                if (keyCode == -1) {
                    if (this.menuSelection <= 0) {
                        this.menuSelection = 2;
                    } else {
                        --this.menuSelection;
                    }

                    if (this.menuSelection == 1) {
                        this.overlay.setSelection(true, false);
                    } else if (this.menuSelection == 2) {
                        this.overlay.setSelection(false, true);
                    }
                } else if (keyCode == -2) {
                    if (this.menuSelection >= 2) {
                        this.menuSelection = 1;
                    } else {
                        ++this.menuSelection;
                    }

                    if (this.menuSelection == 1) {
                        this.overlay.setSelection(true, false);
                    } else if (this.menuSelection == 2) {
                        this.overlay.setSelection(false, true);
                    }
                }
            } else if (gameState == this.stateTitle) {
                if (this.showTitle) {
                    this.showTitle = false;
                } else {
                    this.mazeView.keyPressed(keyCode);
                }
            } else if (gameState == this.stateTransition) {
                this.overlay.keyPressed(keyCode);
            } else if (gameState == this.stateGameOver) {
                // Here the selection cycles through 1 to 3 in both directions. Values 1 and 3 mark
                // the overlay bars, and 2 clears them and stands for the on-screen back picture
                // that -5 activates.
                if (keyCode == -1) {
                    if (this.menuSelection <= 1) {
                        this.menuSelection = 3;
                    } else {
                        --this.menuSelection;
                    }

                    if (this.menuSelection == 1) {
                        this.overlay.setSelection(true, false);
                    } else if (this.menuSelection == 3) {
                        this.overlay.setSelection(false, true);
                    } else {
                        this.overlay.setSelection(false, false);
                    }
                } else if (keyCode == -2) {
                    if (this.menuSelection >= 3) {
                        this.menuSelection = 1;
                    } else {
                        ++this.menuSelection;
                    }

                    if (this.menuSelection == 1) {
                        this.overlay.setSelection(true, false);
                    } else if (this.menuSelection == 3) {
                        this.overlay.setSelection(false, true);
                    } else {
                        this.overlay.setSelection(false, false);
                    }
                } else if (keyCode == -5 && this.menuSelection == 2) {
                    // Also clears lifeLost, so collisions in the next game can take a life again.
                    gameState = this.stateTitle;
                    this.lifeLost = false;
                    JumpingCock.midlet.callMainCanvas();
                }
            }

            // Applies in every state. In the running state it returns to the title and reloads the
            // current matrix with score 0; elsewhere it calls the midlet's callMainCanvas.
            if (keyCode == -7) {
                if (gameState == this.stateRunning) {
                    gameState = this.stateTitle;
                    this.score = 0;
                    this.loadLevel(this.levelMatrix);
                } else {
                    JumpingCock.midlet.callMainCanvas();
                }
            }

            this.repaint();
        }
    }

    protected final void keyReleased(int keyCode) {
        // Releasing any key stops the player. The null check covers keys released before any level
        // has placed a player.
        Player player = this.player;
        if (player == null) {
            return;
        }
        player.setMoving(false);
        player.direction = 0;
    }

    /**
     * Hit tests use the same anchors paint uses for each picture. All bounds are strict, so a tap
     * exactly on an edge misses.
     */
    protected final void pointerPressed(int x, int y) {
        // In the transition state the branch below hands the tap to the overlay.
        if (gameState != this.stateTransition) {
            this.overlay.pointerPressed(x, y);
        }
        if (gameState == this.stateTitle) {
            // The back button is drawn anchored at the bottom-right corner, so its box runs from
            // (screenWidth - width, screenHeight - height) to the corner. A hit sends key code -7,
            // and the same tap still goes on below to dismiss the title or reach mazeView.
            if (y > this.screenHeight - this.backButtonImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth) {
                this.keyPressed(-7);
            }

            if (this.showTitle) {
                this.showTitle = false;
            } else {
                this.mazeView.pointerPressed(x, y);
            }
        }

        if (gameState == this.stateGameOver) {
            // backImage is drawn with its top-right corner at (screenWidth - 10, screenHeight / 2
            // + gameOverImage height + 5). On 240 × 320 with a 64 px image that is (230, 229), and
            // this box matches it.
            if (y > this.screenHeight / 2 + this.gameOverImage.getHeight() + 5 && y < this.screenHeight / 2 + this.gameOverImage.getHeight() + 5 + this.backImage.getHeight() && x < this.screenWidth - 10 && x > this.screenWidth - 10 - this.backImage.getWidth()) {
                gameState = this.stateTitle;
                this.lifeLost = false;
                JumpingCock.midlet.callMainCanvas();
            }
        }

        if (gameState == this.stateTransition) {
            this.overlay.pointerPressed(x, y);
        }

        if (gameState == this.stateRunning) {
            // A tap in either bar, left of the back button's width, selects that bar in the
            // overlay. A tap outside both bars clears the selection.
            if (y > 0 && y < this.overlay.getTopHeight()) {
                if (x > 0 && x < this.screenWidth - this.backButtonImage.getWidth()) {
                    this.overlay.setSelection(true, false);
                }
            } else if (y > this.screenHeight - this.overlay.getBottomHeight() && y < this.screenHeight) {
                if (x > 0 && x < this.screenWidth - this.backButtonImage.getWidth()) {
                    this.overlay.setSelection(false, true);
                }
            } else {
                this.overlay.setSelection(false, false);
            }

            if (y > this.screenHeight - this.backButtonImage.getHeight() && y < this.screenHeight && x > this.screenWidth - this.backButtonImage.getWidth() && x < this.screenWidth) {
                this.keyPressed(-7);
            }
        }

    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
        if (gameState == this.stateTitle) {
            // Only the vertical drag position is forwarded, and only on the title screen.
            this.mazeView.pointerDragged(y);
        }

    }

    public final void handleCellHits(Vector hits) {
        if (hits != null) {
            for (int i = 0; i < hits.size(); ++i) {
                CellHit cellHit = (CellHit) hits.elementAt(i);
                // For type-1 cells: when landed, each such cell is cleared and scores 100, so two
                // hits add 200. When not landed, a hit starts a scroll and sets scrolling, which
                // blocks keyPressed until tick finishes it.
                if (this.player.landed) {
                    if (cellHit.getType() == 1) {
                        this.player.getTileMap().setCell(cellHit.getCol(), cellHit.getRow(), 0);
                        this.score += 100;
                        this.lastHitKind = cellHit.getType();
                    }
                } else if (cellHit.getType() == 1) {
                    this.player.beginScroll();
                    System.out.println("on time of scrolling matrix y " + tileMap.getOriginY());
                    tileMap.setScrolling(true);
                    this.scrolling = true;
                }
            }

            // After a landed hit on a type-1 cell, landed and lastHitKind are both reset, so the
            // next call treats the player as not landed.
            if (this.player.landed) {
                if (this.lastHitKind == 1) {
                    this.player.landed = false;
                    this.lastHitKind = 0;
                }
            } else if (this.lastHitKind == 0) {
                this.player.landed = false;
            }
        }

    }

    private void checkCollisions() {
        if (this.player == null) {
            return;
        }

        // the player fell below the playing area
        if (this.player.getY() > this.screenHeight - (this.overlay.getBottomHeight() + this.player.getSpriteHeight()) && !this.lifeLost) {
            this.lifeLost = true;
            gameState = this.stateTransition;
            this.elapsedTicks = 0;
            this.loseLife();
        } else if (this.player.getCellType() == this.cellTypeLevelEnd) {
            if (this.levelIndex < this.maxLevels - 1) {
                ++this.levelIndex;
                this.mazeView = new MazeView(this.screenWidth, this.screenHeight, this.rows, this.cols, this.maxLevels);
                MazeView.setLevelNumber(this.levelIndex);
            }

            this.levelMatrix = this.levelLoader.load(this.levelPaths[this.levelIndex], this.cols, this.rows);
            this.loadLevel(this.levelMatrix);
            this.clearSpecialCells(this.levelMatrix);
            gameState = this.stateTransition;
            this.levelUpPending = true;
        }

        // Tested for equality, so it fires once when the count reaches 600. It sets timeUp and
        // lifeLost but does not call loseLife, so lives and the level stay as they are.
        if (this.elapsedTicks == 600) {
            this.timeUp = true;
            this.lifeLost = true;
            gameState = this.stateTransition;
            this.elapsedTicks = 0;
        }

        int i;
        // The first hit sets lifeLost and each later check tests it, so at most one life is taken
        // per call even when several sprites overlap the player.
        if (gameState == this.stateRunning) {
            for (i = 0; i < this.maxEnemies; ++i) {
                if (this.enemies[i] != null && this.enemies[i].getSprite() != null && this.player.getSprite() != null && !this.lifeLost && !this.invulnerable && this.enemies[i].getSprite().collidesWith(this.player.getSprite(), true)) {
                    this.lifeLost = true;
                    gameState = this.stateTransition;
                    this.loseLife();
                }
            }

            for (i = 0; i < this.maxEnemies; ++i) {
                if (this.monkeys[i] != null && this.monkeys[i].getSprite() != null && this.player.getSprite() != null && !this.lifeLost && !this.invulnerable && this.monkeys[i].getSprite().collidesWith(this.player.getSprite(), true)) {
                    this.lifeLost = true;
                    gameState = this.stateTransition;
                    this.loseLife();
                }
            }
        }

        // Runs in every state once a player exists. The cell is set to 0 in tileMap as the effect
        // is applied. A coin adds a life with no upper limit.
        if (this.player.getCellType() == this.cellTypeUp) {
            tileMap.setCell(this.player.getCol(), this.player.getRow(), 0);
            this.invulnerable = true;
        } else if (this.player.getCellType() == this.cellTypeCoin) {
            tileMap.setCell(this.player.getCol(), this.player.getRow(), 0);
            ++this.lives;
        } else if (this.player.getCellType() == this.cellTypeBomb) {
            tileMap.setCell(this.player.getCol(), this.player.getRow(), 0);
            this.bombEnabled = true;
        }

    }

    /**
     * Does nothing unless lifeLost is set. With lives left it takes one and zeroes the score; at 0
     * it restores 3. E.g. 1 becomes 0 here, the transition then sees 0 and goes to game over.
     * Either way the current matrix is reloaded, so every actor respawns at its spawn cell.
     */
    private void loseLife() {
        if (this.lifeLost) {
            if (this.lives != 0) {
                --this.lives;
                this.score = 0;
            } else {
                this.lives = 3;
                this.score = 0;
            }

            this.bombEnabled = false;
            this.loadLevel(this.levelMatrix);
            this.clearSpecialCells(this.levelMatrix);
        }

    }

    /**
     * Runs once per timer period. It advances the level clock, refreshes enemy and monkey sprite
     * strips by direction, steps any scroll, and runs the invulnerability and 20-tick display
     * countdowns.
     */
    public final void tick() {
        // phase + 1 equal to 2, 6 or 10 means phase is 1, 5 or 9; in any other phase the level
        // clock does not advance.
        if (gameState == this.stateRunning && (this.mazeView.phase + 1 == 2 || this.mazeView.phase + 1 == 6 || this.mazeView.phase + 1 == 10)) {
            ++this.elapsedTicks;
        }

        if (gameState == this.stateRunning) {
            int i;
            for (i = 0; i < this.maxEnemies; ++i) {
                // Each slot is read once, as loadLevel may empty it meanwhile on the UI thread.
                Monkey monkey = this.monkeys[i];
                if (monkey != null) {
                    // Direction 2 loads Monkey_lft.png and direction 1 loads Monkey_rgh.png; any
                    // other value keeps the current sprite. The strip is reloaded on every tick
                    // the direction is set, spanX × cell width × 4 frames wide, e.g. 2 × 20 × 4 =
                    // 160 px.
                    if (monkey.getDirection() == 2) {
                        try {
                            monkey.setActive(true);
                            monkey.setAnimating(true);
                            monkey.image = Image.createImage("/res/game/Monkey_lft.png");
                            int scaledWidth = monkey.getSpanX() * monkey.getTileLayer().getCellWidth() * 4;
                            int scaledHeight = monkey.getSpanY() * monkey.getTileLayer().getCellHeight();
                            monkey.image = ImageUtils.scale(monkey.image, scaledWidth, scaledHeight);
                            monkey.setSprite(monkey.image, 4, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (monkey.getDirection() == 1) {
                        try {
                            monkey.setActive(true);
                            monkey.setAnimating(true);
                            monkey.image = Image.createImage("/res/game/Monkey_rgh.png");
                            int scaledWidth = monkey.getSpanX() * monkey.getTileLayer().getCellWidth() * 4;
                            int scaledHeight = monkey.getSpanY() * monkey.getTileLayer().getCellHeight();
                            monkey.image = ImageUtils.scale(monkey.image, scaledWidth, scaledHeight);
                            monkey.setSprite(monkey.image, 4, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Enemy enemy = this.enemies[i];
                if (enemy != null) {
                    // Enemy strips use 3 frames, so 2 × 20 × 3 = 120 px wide for a 20 px cell.
                    if (enemy.getDirection() == 2) {
                        try {
                            enemy.setActive(true);
                            enemy.setAnimating(true);
                            enemy.image = Image.createImage("/res/game/enemy_lft.png");
                            int scaledWidth = enemy.getSpanX() * enemy.getTileLayer().getCellWidth() * 3;
                            int scaledHeight = enemy.getSpanY() * enemy.getTileLayer().getCellHeight();
                            enemy.image = ImageUtils.scale(enemy.image, scaledWidth, scaledHeight);
                            enemy.setSprite(enemy.image, 3, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (enemy.getDirection() == 1) {
                        try {
                            enemy.setActive(true);
                            enemy.setAnimating(true);
                            enemy.image = Image.createImage("/res/game/enemy_rght.png");
                            int scaledWidth = enemy.getSpanX() * enemy.getTileLayer().getCellWidth() * 3;
                            int scaledHeight = enemy.getSpanY() * enemy.getTileLayer().getCellHeight();
                            enemy.image = ImageUtils.scale(enemy.image, scaledWidth, scaledHeight);
                            enemy.setSprite(enemy.image, 3, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (this.scrolling) {
            ++this.scrollSteps;
            // The first tick of a scroll only counts. Ticks 2 to 12 each move the player, door and
            // all actors down a third of a tile, e.g. 6 px for a 20 px tile after integer
            // division, 66 px over the 11 moves.
            if (this.scrollSteps > 1) {
                // shift everything down by a third of a tile per step
                this.player.setPosition(this.player.getX(), this.player.getY() + tileMap.getTileHeight() / 3);
                this.exitDoor.y += tileMap.getTileHeight() / 3;

                int idx;
                for (idx = 0; idx < this.maxEnemies; ++idx) {
                    Monkey monkey = this.monkeys[idx];
                    if (monkey != null) {
                        monkey.setY(monkey.getY() + tileMap.getTileHeight() / 3);
                    }
                }

                for (idx = 0; idx < this.maxEnemies; ++idx) {
                    Enemy enemy = this.enemies[idx];
                    if (enemy != null) {
                        enemy.setY(enemy.getY() + tileMap.getTileHeight() / 3);
                    }
                }

                // Ending at 12 clears both scroll flags and records the map's scroll offset and
                // the player's y in matrixYStart and playerYStart.
                if (this.scrollSteps == 12) {
                    tileMap.setScrolling(false);
                    this.scrolling = false;
                    this.scrollSteps = 0;
                    this.matrixYStart = tileMap.getScrollY();
                    this.playerYStart = this.player.getY();
                    System.out.println("player ycord diff;" + this.playerYStart);
                    System.out.println("matrix ycord diff;" + this.matrixYStart);
                }
            }
        }

        if (this.invulnerable) {
            ++this.invulnerableTicks;
            // 100 ticks at the 100 ms period is about 10 seconds.
            if (this.invulnerableTicks == 100) {
                this.invulnerable = false;
                this.invulnerableTicks = 0;
            }
        }

        // The time-up, level-up and life-notice blocks all count on stateTicks. Each ends after 20
        // ticks, about 2 seconds, and returns to running.
        if (this.timeUp) {
            ++this.stateTicks;
            if (this.stateTicks == 20) {
                this.timeUp = false;
                gameState = this.stateRunning;
                this.stateTicks = 0;
            }
        }

        if (gameState == this.stateLevelUp) {
            ++this.stateTicks;
            if (this.stateTicks == 20) {
                this.levelUpPending = false;
                gameState = this.stateRunning;
                this.stateTicks = 0;
            }
        }

        // Ending the notice also clears lifeLost, which lets collisions take a life again.
        if (this.lifeOverShown == 1 && this.lives != 0) {
            ++this.stateTicks;
            if (this.stateTicks == 20) {
                this.lifeLost = false;
                gameState = this.stateRunning;
                this.stateTicks = 0;
                this.lifeOverShown = 0;
            }
        }

    }

    /**
     * Sets every player, enemy and monkey spawn cell found in the matrix to 0 in tileMap.
     * Level-end cells are left alone, so the exit stays in the map.
     */
    public final void clearSpecialCells(int[][] levelMatrix) {
        for (int r = 0; r < this.rows; ++r) {
            for (int c = 0; c < this.cols; ++c) {
                if (levelMatrix[r][c] == this.cellTypePlayerSpawn) {
                    tileMap.setCell(c, r, 0);
                } else if (levelMatrix[r][c] == this.cellTypeEnemySpawn) {
                    tileMap.setCell(c, r, 0);
                } else if (levelMatrix[r][c] == this.cellTypeMonkeySpawn) {
                    tileMap.setCell(c, r, 0);
                }
            }
        }

    }

    /**
     * Only EVENT_CLOSED is handled, with the same order as paint's transition branch. A lost life
     * with lives left shows the notice, a pending level up shows the level-up screen, and zero
     * lives restores 3 and goes to game over.
     */
    public final void onOverlayEvent(int event) {
        if (event == Overlay.EVENT_CLOSED) {
            if (this.lifeLost && this.lives != 0) {
                this.lifeOverShown = 1;
                gameState = this.stateRunning;
            }

            if (this.levelUpPending) {
                gameState = this.stateLevelUp;
            } else {
                gameState = this.stateRunning;
            }

            if (this.lives == 0) {
                this.lives = 3;
                gameState = this.stateGameOver;
            }
        }

    }

    /**
     * Zero-based index into levelPaths, also passed to MazeView.setLevelNumber when it advances.
     */
    private int levelIndex = 0;
    /**
     * Must match the 15 entries of levelPaths, since checkCollisions stops advancing at maxLevels
     * - 1.
     */
    private int maxLevels = 15;
    /**
     * True after construction. The first key or tap on the title screen clears it, which switches
     * paint and input from the popup to mazeView.
     */
    private boolean showTitle;
    private String creditText = "This game developed by Northwind Games for fun.";
    private Font font;
    private MenuBar menuBar;
    private MazeView mazeView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by handleCellHits and cleared by tick after 12 steps. While it is set, keyPressed
     * ignores input.
     */
    private boolean scrolling;
    private int playerYStart;
    private int matrixYStart;
    private int scrollSteps;
    /**
     * Type of the last cell cleared while landed; handleCellHits uses it to reset landed after
     * such a hit.
     */
    private int lastHitKind;
}
