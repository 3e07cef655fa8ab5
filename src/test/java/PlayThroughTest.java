/*
 * Drives the MIDlet the way a player would and checks what each screen does. One emulator is
 * started for the whole class, and the tests share its static game state: each test moves on from
 * where the test before it stopped. Keys go straight to the canvases' keyPressed and keyReleased.
 * The game's private fields are read through reflection. Screenshots are painted on the display's
 * event thread. Every wait polls a condition until a deadline, so a stuck game fails the test
 * instead of hanging it. The sawRecoil and sawHeavy flags are set while fighting and checked by
 * later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * One play-through of the MIDlet in MicroEmulator's headless mode, in the order a player goes: each
 * test starts where the one before it left the game, and the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayThroughTest {

    /**
     * Key codes passed straight to keyPressed; the two soft keys are the -6 and -7 that FullCanvas
     * delivers, and the keypad digits are passed as their chars.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            FIRE = -5;

    @BeforeClass
    public static void startTheMidlet() {
        // Must be set before the emulator starts, so that AWT opens no window.
        System.setProperty("java.awt.headless", "true");
        // Loads the MIDlet with the system class loader, so KingoffMidlet, GameConfig and the
        // canvases it runs are the same classes whose statics this test reads; the 128 x 128
        // device matches the size shot paints and the centre computed in t06.
        Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "128",
                "128", "KingoffMidlet" });
        // The emulator starts the MIDlet on its own, so the test polls until the MIDlet has stored
        // its Display.
        waitFor("the display", 10000, () -> KingoffMidlet.display != null);
    }

    @Test
    public void t01_splashShowsItsImagesThenTheMenu() {
        // The clock starts before the splash is seen, so the final check bounds the time from here
        // to the menu.
        long start = System.currentTimeMillis();
        waitFor("the splash", 2000, () -> current() instanceof SplashCanvas);
        int[] shot = shot(SplashCanvas.getInstance()::paint);
        // pixel masks off alpha, so any colour but opaque-or-not white at the centre counts as a
        // drawn image.
        assertNotEquals("an image at the centre", 0xFFFFFF, pixel(shot, 64, 64));
        waitFor("the menu", 10000, () -> current() instanceof MenuCanvas);
        assertTrue(System.currentTimeMillis() - start > 3000);
    }

    @Test
    public void t02_menuMovesAndWrapsOverFourItems() {
        // Four items wrap both ways, and left and right move like up and down: 0, down 1, up 0, up
        // wraps to 3, right wraps to 0, left back to 3, down wraps to 0.
        assertMenu(0);
        menu(DOWN);
        assertMenu(1);
        menu(UP);
        assertMenu(0);
        menu(UP);
        assertMenu(3);
        menu(RIGHT);
        assertMenu(0);
        menu(LEFT);
        assertMenu(3);
        menu(DOWN);
        assertMenu(0);
    }

    @Test
    public void t03_helpScrollsAndReturnsOnItemOne() {
        // From item 0 one step down reaches item 1, which fire opens; scrollAndReturn then expects
        // the menu back on item 1.
        menu(DOWN);
        menu(FIRE);
        waitFor("help", 2000, () -> current() instanceof HelpCanvas);
        HelpCanvas help = HelpCanvas.getInstance();
        scrollAndReturn(help::keyPressed, help::paint, 1);
    }

    @Test
    public void t04_aboutScrollsAndReturnsOnItemTwo() {
        menu(DOWN);
        // The left soft key also opens the selected item, here item 2.
        menu(SOFT_LEFT);
        waitFor("about", 2000, () -> current() instanceof AboutCanvas);
        AboutCanvas about = AboutCanvas.getInstance();
        scrollAndReturn(about::keyPressed, about::paint, 2);
        // Two steps up return the cursor to item 0, which t05 expects for a new game.
        menu(UP);
        menu(UP);
        assertMenu(0);
    }

    @Test
    public void t05_newGameShowsTheIntroThenLevelOne() throws Exception {
        menu(FIRE);
        waitFor("the game", 2000, () -> current() instanceof GameCanvas);
        // State 0 is the intro shown before play; the left soft key moves it to state 1.
        assertEquals(0, game().state);
        tap(SOFT_LEFT);
        waitFor("play", 2000, () -> game().state == 1);
        assertEquals("1", map().name);
        assertEquals(2, GameConfig.lives);
        int[] shot = shot(game()::paint);
        // 1.map alternates tile 1 and tile 2 by column: column 4 is t10, column 3 is t11.
        assertEquals(colour("/t10.png"), pixel(shot, 100, 100));
        assertEquals(colour("/t11.png"), pixel(shot, 80, 100));
        assertEquals(colour("/back1.png"), pixel(shot, 100, 40));
        // Row 124 lies near the bottom of the 128-pixel screen, where the front UI image is
        // expected.
        assertEquals(colour("/imgForntUI.png"), pixel(shot, 64, 124));
    }

    @Test
    public void t06_digitsMoveAndTheMapStopsForAWaveAtAFullScreen() {
        int y = GameConfig.y;
        // Digits move the player like directions: '8' raises y, which is downward on screen, and
        // '2' lowers it.
        hold('8', 5);
        assertTrue("down", GameConfig.y > y);
        y = GameConfig.y;
        hold('2', 5);
        assertTrue("up", GameConfig.y < y);
        int x = GameConfig.x;
        hold('6', 5);
        assertTrue("right", GameConfig.x > x);
        x = GameConfig.x;
        hold('4', 3);
        assertTrue("left", GameConfig.x < x);
        // Right walks to the centre, then scrolls the map until a full screen has passed.
        game().keyPressed('6');
        waitFor("a full screen", 5000, () -> !scrolling());
        // The walk stops at the centre: on the 128-pixel screen with, say, a width of 24, that is
        // 64 - 12 = 52, and x may pass it by at most 3 px.
        int centre = 128 / 2 - GameConfig.width / 2;
        assertTrue(GameConfig.x <= centre + 3);
        // -128 is one full screen width of scroll; the map stays there while the wave is on, as
        // the second check after the walk shows.
        assertEquals(-128, map().scrollX);
        waitFor("the wave", 2000, () -> liveEnemy() != null);
        waitFor("a walk past the centre", 2000, () -> GameConfig.x > centre + 3);
        game().keyReleased('6');
        assertEquals(-128, map().scrollX);
    }

    /** What the bot saw of the enemies' health and actions. */
    static boolean sawRecoil, sawHeavy;

    @Test
    public void t07_hitsDamageTheEnemyUntilItDiesAndLeavesACorpse() {
        PlayerData enemy = liveEnemy();
        assertEquals(1, enemy.type);
        assertEquals(40, enemy.maxHealth);
        // Held in an array so the lambda can keep the health seen at the previous poll.
        int[] health = { enemy.health };
        fight(true, () -> {
            // Each light hit takes damage, a heavy one twice that.
            int lost = health[0] - enemy.health;
            // A poll may cover several hits, so only a multiple of the damage is required; for
            // damage 5, a loss of 15 passes and a loss of 7 fails.
            assertTrue("lost " + lost, lost == 0 || lost % GameConfig.damage == 0);
            health[0] = enemy.health;
            if (lost > 0) {
                // hitIndex must point at this enemy in the enemies array whenever it has just lost
                // health.
                assertSame("the HUD's enemy", enemy, enemies()[(Integer) field(game(), "hitIndex")]);
            }
            // Action 7 ends the fight; liveEnemy already skips an enemy in this action.
            return enemy.action == 7;
        });
        assertTrue(enemy.health <= 0);
        // The enemy slot is emptied (type 0) once the body is left, and the corpse keeps the
        // enemy's type 1.
        waitFor("the corpse", 2000, () -> enemy.type == 0);
        assertEquals(1, field(game(), "corpseCount"));
        assertEquals(1, ((Box[]) field(game(), "corpses"))[0].type);
        assertTrue("recoil", sawRecoil);
        // With the wave cleared, the map scrolls again.
        waitFor("the scroll", 1000, () -> scrolling());
    }

    @Test
    public void t08_nineTakesTheCorpsesFormAndNineAgainGivesItBack() {
        Box corpse = ((Box[]) field(game(), "corpses"))[0];
        for (long end = deadline(10000); GameConfig.form == 0;) {
            assertTrue("reached the corpse", now() < end);
            int dy = corpse.y - GameConfig.y;
            // The aim is 20 px right of the corpse's x. Rows are matched first, to within 8 px,
            // then columns to within 16 px, before '9' is tried.
            int dx = corpse.x + 20 - GameConfig.x;
            if (Math.abs(dy) >= 8) {
                hold(dy > 0 ? DOWN : UP, 1);
            } else if (Math.abs(dx) >= 16) {
                hold(dx > 0 ? RIGHT : LEFT, 1);
            } else {
                hold('9', 2);
                // Gives the form change time to take effect before form is polled again.
                sleep(400);
            }
        }
        assertEquals(1, GameConfig.form);
        int health = GameConfig.health;
        hold('9', 2);
        waitFor("the own form", 2000, () -> GameConfig.form == 0);
        // Taking the own form back costs 5 health.
        assertEquals(health - 5, GameConfig.health);
    }

    @Test
    public void t09_oneAndThreeJumpAndFireInAJumpAttacks() {
        // '3' jumps right as action 11 and '1' jumps left as action 10; the last jump adds fire to
        // make action 8.
        jump('3', 11, false);
        assertEquals("faces right", 1, GameConfig.facing);
        jump('1', 10, false);
        assertEquals("faces left", 0, GameConfig.facing);
        jump('3', 11, true);
    }

    @Test
    public void t10_rightSoftKeyPausesAndLeftSoftKeyLeavesForAMenuOfFive() {
        // The right soft key toggles the pause; while paused, a held LEFT leaves x unchanged.
        tap(SOFT_RIGHT);
        waitFor("the pause", 1000, () -> paused());
        int x = GameConfig.x;
        hold(LEFT, 5);
        assertEquals(x, GameConfig.x);
        tap(SOFT_RIGHT);
        waitFor("play", 1000, () -> !paused());
        tap(SOFT_LEFT);
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        // Leaving a started game gives the menu a fifth item, so up from 0 wraps to 4, and two
        // lefts from 0 go 4 then 3.
        assertTrue(MenuCanvas.gameStarted);
        assertMenu(0);
        menu(UP);
        assertMenu(4);
        menu(DOWN);
        assertMenu(0);
        menu(LEFT);
        menu(LEFT);
        assertMenu(3);
        menu(DOWN);
        assertMenu(4);
        // Fire on item 4 returns to the game, which is still paused.
        menu(FIRE);
        waitFor("the game", 2000, () -> current() instanceof GameCanvas);
        assertTrue("paused while away", paused());
        tap(SOFT_RIGHT);
        waitFor("play", 1000, () -> !paused());
        tap(SOFT_LEFT);
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        menu(DOWN);
        assertMenu(0);
        // From item 0 the right soft key goes back to the running game, in state 1 rather than a
        // new intro.
        menu(SOFT_RIGHT);
        waitFor("the game", 2000, () -> current() instanceof GameCanvas);
        assertEquals(1, game().state);
        tap(SOFT_RIGHT);
        waitFor("play", 1000, () -> !paused());
    }

    @Test
    public void t11_levelsEndPast600PixelsAndTheBossEndsTheGame() throws Exception {
        // play returns true only if the boss appeared on level 3; with win set it runs until state
        // 2.
        assertTrue("the boss's stop", play(true));
        assertEquals(3, field(game(), "level"));
        assertTrue("a chain of hits led to a heavy attack", sawHeavy);
        waitFor("the menu", 10000, () -> current() instanceof MenuCanvas);
        // A won game resets gameStarted, so the menu has four items again.
        assertFalse(MenuCanvas.gameStarted);
    }

    @Test
    public void t12_afterAWinItemZeroStartsLevelOne() {
        startNewGame();
    }

    @Test
    public void t13_theBossHurtsThePlayerWhoDiesAndComesBackUntilTheGameIsLost() throws Exception {
        // startNewGame left the intro in state 0; the left soft key starts play.
        tap(SOFT_LEFT);
        waitFor("play", 2000, () -> game().state == 1);
        // Returns as soon as the boss is standing, without attacking it.
        play(false);
        PlayerData boss = liveEnemy();
        int[] seen = { GameConfig.health, GameConfig.lives };
        fight(false, () -> {
            // A loss of lives is checked before health, since a new life refills health, which
            // would otherwise read as a gain.
            if (GameConfig.lives < seen[1]) {
                // A new life: back at the start with full health and a stronger hit.
                assertEquals(seen[1] - 1, GameConfig.lives);
                assertEquals(1, GameConfig.x);
                waitFor("full health", 1000, () -> GameConfig.health == 100);
            } else if (GameConfig.health < seen[0]) {
                // Each drop between polls must equal exactly one boss hit; with boss damage 10,
                // health going 100 to 90 passes and 100 to 80 fails.
                assertEquals(boss.damage, seen[0] - GameConfig.health);
                assertEquals("no hit while a new life blinks", 0, GameConfig.invincibleTimer);
            }
            seen[0] = GameConfig.health;
            seen[1] = GameConfig.lives;
            // State 3 is the lost game.
            return game().state == 3;
        });
        assertEquals(0, GameConfig.lives);
        waitFor("the menu", 10000, () -> current() instanceof MenuCanvas);
        assertTrue(MenuCanvas.gameLost);
        assertFalse(MenuCanvas.gameStarted);
    }

    @Test
    public void t14_afterALossItemZeroStartsLevelOneWithoutTheBoss() throws Exception {
        startNewGame();
        tap(SOFT_LEFT);
        waitFor("play", 2000, () -> game().state == 1);
        waitFor("the scroll", 1000, () -> scrolling());
        int[] shot = shot(game()::paint);
        assertEquals(colour("/imgForntUI.png"), pixel(shot, 64, 124));
    }

    @Test
    public void t15_exitEndsTheMenuAndTheMidlet() throws Exception {
        // Here the game is in play, so the left soft key leaves for the menu instead of starting
        // play.
        tap(SOFT_LEFT);
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        // In the five-item menu, up twice from 0 goes to 4, then 3; item 3 is the exit in both
        // menus.
        menu(UP);
        menu(UP);
        assertMenu(3);
        menu(FIRE);
        // The menu's thread must end, and the emulator must then drop this MIDlet as the current
        // one.
        MenuCanvas.thread.join(5000);
        assertFalse(MenuCanvas.thread.isAlive());
        waitFor("the MIDlet destroyed", 5000,
                () -> MIDletBridge.getCurrentMIDlet() != KingoffMidlet.midlet);
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    static void startNewGame() {
        // Checks that a new game starts from fresh values after a win or a loss: level 1, map "1"
        // unscrolled, position (0, 92), full health and two lives.
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        assertMenu(0);
        menu(FIRE);
        waitFor("the game", 2000, () -> current() instanceof GameCanvas);
        assertEquals(0, game().state);
        assertEquals(1, field(game(), "level"));
        assertEquals("1", map().name);
        assertEquals(0, map().scrollX);
        assertEquals(0, GameConfig.x);
        assertEquals(92, GameConfig.y);
        assertEquals(100, GameConfig.health);
        assertEquals(2, GameConfig.lives);
    }

    /**
     * Plays on through the levels, striking each wave, until the boss ends the game; or, without win,
     * until the boss stands there. Tells whether the boss was met.
     */
    static boolean play(boolean win) throws Exception {
        // The deadline is ten minutes for all three levels together.
        boolean sawBoss = false;
        for (long end = deadline(600000); game().state != 2;) {
            assertTrue("the game won in time", now() < end);
            assertTrue("lives left", game().state != 3);
            if (game().state == 4) {
                // State 4 ends a level, with the map stopped at -604, just past 600 px of scroll.
                assertEquals(-604, map().scrollX);
                // The arrays are fetched once here; the wait below assumes the game fills and
                // clears these same array objects, which the lambda polls.
                int next = (Integer) field(game(), "level") + 1;
                Image[] tiles = (Image[]) field(game(), "tileImages");
                Image[] monsters = (Image[]) field(game(), "monsterImages");
                // The next map and tiles, type 1 freed, type 3 kept and type 5 only for level 3.
                waitFor("level " + next, 5000, () -> game().state == 0
                        && map().name.equals("" + next) && tiles[1] != null && monsters[0] == null
                        && monsters[20] != null && (next == 3) == (monsters[34] != null));
                // Each later level starts the player at x 30 with full health.
                assertEquals(30, GameConfig.x);
                assertEquals(100, GameConfig.health);
                tap(SOFT_LEFT);
                waitFor("play", 2000, () -> game().state == 1);
                int[] shot = shot(game()::paint);
                assertEquals(colour("/back" + next + ".png"), pixel(shot, 100, 40));
            } else if (scrolling()) {
                // While the map scrolls, walking right keeps it moving towards the next wave.
                hold(RIGHT, 2);
            } else {
                // On level 3 the boss appears with the map stopped at -512.
                if ((Integer) field(game(), "level") == 3 && map().scrollX == -512) {
                    waitFor("the boss", 1000, () -> liveEnemy() != null);
                    assertEquals(5, liveEnemy().type);
                    sawBoss = true;
                    if (!win) {
                        return true;
                    }
                }
                // One wave is fought at a time; the fight ends when scrolling resumes or play
                // leaves state 1.
                fight(true, () -> scrolling() || game().state != 1);
            }
        }
        return sawBoss;
    }

    /**
     * Lines the player up with a live enemy, to strike it with attack set, or else to face it and be
     * struck, until done holds.
     */
    static void fight(boolean attack, BooleanSupplier done) {
        // Each pass reads the game afresh and sends at most one short key hold, so the player's
        // moves track the enemy as it moves.
        for (long end = deadline(150000); !done.getAsBoolean();) {
            assertTrue("the fight ended in time", now() < end);
            PlayerData enemy = liveEnemy();
            sawRecoil |= enemy != null && enemy.action == 4;
            sawHeavy |= GameConfig.action == 5;
            // The player gets a new key only while its action is 0 or 2; during any other action
            // the bot just waits.
            if (enemy == null || GameConfig.action != 0 && GameConfig.action != 2) {
                sleep(5);
                continue;
            }
            int dy = enemy.y - GameConfig.y;
            int dx = enemy.x - GameConfig.x;
            boolean right = GameConfig.facing == 1;
            // Rows within 6 px count as aligned for a strike.
            boolean aligned = Math.abs(dy) <= 6;
            if (attack) {
                // Facing right, no one strikes an enemy on the left; facing left, the player reaches
                // an enemy up to 10 px to its right, which cannot strike back from there. So the
                // player waits for the enemy on that side and only walks up from out of its reach.
                // Fire while the last light hit counts (hitLanded) chains into a heavy attack.
                if (GameConfig.hitLanded) {
                    hold(FIRE, 1);
                } else if (dx < 0 && !right || dx == 0) {
                    // With the enemy on the same column, the player steps left unless x is 2 or
                    // less, where it steps right.
                    hold(dx == 0 && GameConfig.x > 2 ? LEFT : RIGHT, 1);
                } else if (right && dx > 0 && dx <= 44) {
                    hold(LEFT, 1);
                } else if (!aligned) {
                    hold(dy > 0 ? DOWN : UP, 1);
                } else if (dx > (right ? 44 : 48)) {
                    // Examples, once aligned: facing left with dx 8, the player fires; with dx 30
                    // it waits for the enemy; facing right with dx 50 (over 44), it walks right.
                    hold(RIGHT, 1);
                } else if (!right && dx <= 10) {
                    hold(FIRE, 1);
                } else {
                    sleep(5);
                }
            } else if (!aligned) {
                hold(dy > 0 ? DOWN : UP, 1);
            } else if (GameConfig.facing != (dx >= 0 ? 1 : 0) || Math.abs(dx) > 16) {
                hold(dx >= 0 ? RIGHT : LEFT, 1);
            } else {
                sleep(5);
            }
        }
    }

    /** A jump from the keypad key: up and sideways, landing on the row it left. */
    static void jump(char key, int action, boolean attack) {
        int x = GameConfig.x;
        int y = GameConfig.y;
        // Tracks the smallest y seen; y shrinks as the player rises.
        int top = y;
        game().keyPressed(key);
        waitFor("the jump", 1000, () -> GameConfig.action == action);
        if (attack) {
            // Fire is pressed only once the jump has begun, so it turns the jump into the jump
            // attack (action 8).
            game().keyPressed(FIRE);
            waitFor("the jump attack", 1000, () -> GameConfig.action == 8);
            game().keyReleased(FIRE);
        }
        game().keyReleased(key);
        // Action 0 marks the landing; polling every 2 ms catches the top of the arc.
        for (long end = deadline(3000); GameConfig.action != 0;) {
            assertTrue("landed", now() < end);
            top = Math.min(top, GameConfig.y);
            sleep(2);
        }
        assertTrue("rose", top < y);
        assertEquals("landed on its row", y, GameConfig.y);
        // A jump attack's sideways travel is not checked.
        if (attack) {
            return;
        } else if (action == 10) {
            assertTrue("went left", GameConfig.x < x);
        } else {
            assertTrue("went right", GameConfig.x > x);
        }
    }

    static Displayable current() {
        return KingoffMidlet.display.getCurrent();
    }

    static GameCanvas game() {
        // Reads the GameCanvas instance with the argument true.
        return GameCanvas.getInstance(true);
    }

    static TileMap map() {
        // The game's private fields are read by reflection on each call, so the values are always
        // current.
        return (TileMap) field(game(), "map");
    }

    static boolean scrolling() {
        return (Boolean) field(game(), "scrolling");
    }

    static boolean paused() {
        return (Boolean) field(game(), "paused");
    }

    static PlayerData[] enemies() {
        return (PlayerData[]) field(game(), "enemies");
    }

    static PlayerData liveEnemy() {
        for (PlayerData enemy : enemies()) {
            // Type 0 marks an empty slot and action 7 a dying enemy; the first remaining enemy is
            // returned, or null when none is live.
            if (enemy.type != 0 && enemy.action != 7) {
                return enemy;
            }
        }
        return null;
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the runtime class itself, not
            // inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure.
            throw new AssertionError(e);
        }
    }

    static void menu(int key) {
        MenuCanvas.getInstance().keyPressed(key);
    }

    static void assertMenu(int index) {
        assertEquals(index, MenuCanvas.selectedIndex);
        // The cursor rises 13 px per item from y 100; item 4, for example, sits at 48.
        assertEquals(100 - 13 * index, MenuCanvas.cursorY);
    }

    /** A press of a one-shot key, held until the game has taken it. */
    static void tap(int key) {
        // Two frames, about 60 ms, let the game's loop see the key before it is released.
        hold(key, 2);
    }

    /** Holds a key for about the given number of frames. */
    static void hold(int key, int frames) {
        game().keyPressed(key);
        // Assumes about 30 ms per frame.
        sleep(30 * frames);
        game().keyReleased(key);
    }

    /**
     * Up at the top leaves the text, down scrolls it and up scrolls it back; the right soft key
     * returns to the menu on the screen's item.
     */
    static void scrollAndReturn(IntConsumer keys, Consumer<Graphics> paint, int item) {
        // The screen at the top of the text, against which the later shots are compared.
        int[] top = shot(paint);
        keys.accept(UP);
        assertTrue("no scroll above the top", Arrays.equals(top, shot(paint)));
        keys.accept(DOWN);
        assertFalse("scrolled down", Arrays.equals(top, shot(paint)));
        keys.accept(UP);
        assertTrue("back at the top", Arrays.equals(top, shot(paint)));
        keys.accept(SOFT_RIGHT);
        waitFor("the menu", 2000, () -> current() instanceof MenuCanvas);
        assertMenu(item);
    }

    /**
     * The screen as paint draws it, 128 x 128 pixels, row by row. It is painted in the display's
     * event thread, where the screens' own paints run, so that no two paints overlap.
     */
    static int[] shot(Consumer<Graphics> paint) {
        // A fresh mutable image each time, so nothing from an earlier shot remains.
        Image image = Image.createImage(128, 128);
        RuntimeException[] thrown = { null };
        CountDownLatch painted = new CountDownLatch(1);
        // callSerially runs the paint on the event thread; the latch and the array carry the
        // result and any exception back to the test thread.
        KingoffMidlet.display.callSerially(() -> {
            try {
                paint.accept(image.getGraphics());
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
            painted.countDown();
        });
        waitFor("the paint", 5000, () -> painted.getCount() == 0);
        if (thrown[0] != null) {
            // Rethrown here, so that a failing paint fails the test rather than the event thread.
            throw thrown[0];
        }
        int[] rgb = new int[128 * 128];
        // Row by row with scan length 128, so pixel (x, y) is at y * 128 + x.
        image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
        return rgb;
    }

    static int pixel(int[] shot, int x, int y) {
        // Alpha is masked off to leave RGB; for example, (64, 124) reads index 124 * 128 + 64 =
        // 15936.
        return shot[y * 128 + x] & 0xFFFFFF;
    }

    static int colour(String resource) throws Exception {
        Image image = Image.createImage(resource);
        int[] rgb = new int[1];
        // Reads only the image's top-left pixel.
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void waitFor(String what, long ms, BooleanSupplier condition) {
        // Polls every 5 ms; the message names what was awaited when the deadline passes.
        for (long end = deadline(ms); !condition.getAsBoolean();) {
            assertTrue("waited for " + what, now() < end);
            sleep(5);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long deadline(long ms) {
        return now() + ms;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt ends the test as a failure.
            throw new AssertionError(e);
        }
    }
}
