/*
 * Tests for the boss fights, run on MicroEmulator's headless device. Each test builds a GameWorld,
 * chooses a boss type with startFight, then drives the game by calling paint on an offscreen
 * Graphics, one call per tick, through runUntil until some condition holds. The tests then check
 * the boss's states and frames, the projectiles the boss hands to the world, and the world's
 * damage, score and phase. hardMode is static, so normalMode resets it before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class BossTest {

    /**
     * Shared by all tests; paint draws into this image, so one test reads a pixel back from it to
     * see whether the boss was drawn.
     */
    private static Image screenImage;
    private static Graphics screen;

    @BeforeClass
    public static void startEmulator() {
        // MicroEmulator's headless device, so that Image, Graphics and Canvas are real.
        Headless.main(new String[0]);
        screenImage = Image.createImage(176, 176);
        screen = screenImage.getGraphics();
    }

    @Before
    public void normalMode() {
        // A test that turns hard mode on would otherwise leave it on for every test that runs
        // after it.
        GameWorld.hardMode = false;
    }

    /** Runs ticks of the world, as its loop does, until the condition holds; fails if it never does. */
    private static void runUntil(GameWorld world, BooleanSupplier done, String what) {
        // The cap is 2000 ticks, which at the game loop's 55 ms sleep is about 110 seconds of
        // play.
        for (int tick = 0; tick < 2000; tick++) {
            // The condition is checked before each tick, so when it already holds no tick runs at
            // all.
            if (done.getAsBoolean()) {
                return;
            }
            world.paint(screen);
        }
        fail(what + " never came");
    }

    /** Puts the player right beside the boss, facing it, and presses the key unless an attack runs. */
    private static void attackFromBeside(GameWorld world, int gameAction) {
        if (world.player.action == 0) {
            // The player's right edge meets the boss's left edge: a type 0 boss at x 128 with a
            // player 24 wide puts the player at x 104.
            world.player.x = world.boss.x - world.player.width;
            world.player.facing = 1;
            // getKeyCode turns the game action back into a key code, so getGameAction inside
            // keyPressed yields the same action again.
            world.keyPressed(world.getKeyCode(gameAction));
        }
    }

    /**
     * Returns the first projectile of the given type, or null when the world holds none.
     */
    private static Projectile find(GameWorld world, int type) {
        for (int i = 0; i < world.projectiles.size(); i++) {
            Projectile p = (Projectile) world.projectiles.elementAt(i);
            if (p.type == type) {
                return p;
            }
        }
        return null;
    }

    /** Waits for the boss to hand the world a shot of this type, then for the shot to reach the player. */
    private static void assertShotReachesPlayer(GameWorld world, int type) {
        runUntil(world, () -> find(world, type) != null, "a shot");
        // The shot is found once and then followed as that same object while it moves.
        Projectile shot = find(world, type);
        Player player = world.player;
        runUntil(world, () -> GameWorld.overlaps(shot.x, shot.y, shot.width, shot.height,
                player.x, player.y, player.width, player.height), "the shot reaching the player");
    }

    @Test
    public void eachBossTypeLoadsItsSpriteAndEveryFrameItUses() {
        // The highest frame index that each boss type uses. Frames are eight numbers each, so type
        // 2 needs at least 18 * 8 = 144 numbers.
        int[] lastFrame = {10, 12, 17};
        GameWorld world = new GameWorld();
        for (int type = 0; type < 3; type++) {
            world.startFight(type);
            Boss boss = world.boss;
            assertNotNull(boss.sprite);
            assertTrue(boss.frames.length >= (lastFrame[type] + 1) * 8);
            for (int i = 0; i < boss.frames.length; i += 8) {
                // Each frame's region, offset plus size, must fit inside the sprite on both axes.
                assertTrue(boss.frames[i] + boss.frames[i + 2] <= boss.sprite.getWidth());
                assertTrue(boss.frames[i + 1] + boss.frames[i + 3] <= boss.sprite.getHeight());
            }
        }

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured because a failed load is only visible through the message it prints.
        System.setOut(new PrintStream(printed));
        Boss missing;
        try {
            // No sprite is loaded for type 3, so the test expects the message, a null sprite and
            // null frames.
            missing = new Boss(0, 0, 32, 32, -1, 10, 3, world);
        } finally {
            // Restored in a finally block so that a throwing constructor cannot leave System.out
            // redirected.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("err in boss image"));
        assertNull(missing.sprite);
        assertNull(missing.frames);
    }

    @Test
    public void bossOneHardStrikeLandsOnlyWithinReachAndOnceASwing() {
        GameWorld.hardMode = true;
        GameWorld world = new GameWorld();
        world.startFight(1);
        Boss boss = world.boss;
        Player player = world.player;

        // Close enough for the boss to strike, but just outside the reach of both strike frames.
        player.x = boss.x + Math.min(boss.frames[(4 << 3) + 4], boss.frames[(5 << 3) + 4]) - player.width;
        // Index (4 << 3) + 4 = 36 is the fifth number of frame 4, its draw offset facing left;
        // taking the smaller offset of frames 4 and 5 puts the player outside both.
        int x = player.x;
        runUntil(world, () -> boss.state == 1, "a strike");
        runUntil(world, () -> boss.state != 1, "the strike's end");
        assertEquals(0, world.playerDamage);
        assertEquals(x, player.x);

        player.x = x = boss.x - player.width;
        runUntil(world, () -> boss.state == 1, "a strike");
        runUntil(world, () -> boss.state != 1, "the strike's end");
        // Only 5 damage, not a multiple of it, although the strike spans several ticks, so it
        // lands once a swing; the player is also pushed 6 pixels left.
        assertEquals(5, world.playerDamage);
        assertEquals(x - 6, player.x);
    }

    @Test
    public void bossZeroStrikesTakesHitsAndBlinksThroughItsDeath() {
        GameWorld world = new GameWorld();
        Boss boss = world.boss;
        // Each of its two attacks lands on the player beside it: frame 3 of one, frame 7 of the other.
        boolean[] struck = new boolean[8];
        runUntil(world, () -> {
            // struck is indexed by frame number, so only entries 3 and 7 are ever set.
            if (world.player.hit && (boss.frame == 3 || boss.frame == 7)) {
                struck[boss.frame] = true;
                // A hit spark, type 5, is expected alongside each strike that lands.
                assertNotNull(find(world, 5));
            }
            // Moved back beside the boss on every tick, so that each attack can reach the player.
            world.player.x = boss.x - world.player.width;
            return struck[3] && struck[7];
        }, "a strike with each attack");

        // The player's FIRE attack takes its health; dying, it is drawn on some ticks and not others.
        boolean[] seen = new boolean[2];
        int[] pixel = new int[1];
        runUntil(world, () -> {
            if (boss.state == 4) {
                // paint clears the screen to black before drawing, so any non-black pixel inside
                // the boss's box means it was drawn on this tick.
                screenImage.getRGB(pixel, 0, 1, boss.x + 16, boss.y + 32, 1, 1);
                seen[(pixel[0] & 0xFFFFFF) != 0 ? 1 : 0] = true;
            } else {
                // Attacks only until the boss starts dying (state 4); from then on the loop just
                // samples pixels.
                attackFromBeside(world, Canvas.FIRE);
            }
            return boss.defeated;
        }, "the boss's death");
        assertTrue("drawn and hidden while dying", seen[0] && seen[1]);
        assertEquals(10, world.phase);
    }

    @Test
    public void bossOneNormalThrowsAtThePlayerAndOnlyFlinches() {
        GameWorld world = new GameWorld();
        world.startFight(1);
        assertShotReachesPlayer(world, 14);
        assertTrue(world.player.attacked);

        Boss boss = world.boss;
        runUntil(world, () -> {
            attackFromBeside(world, Canvas.FIRE);
            return boss.state == 3;
        }, "a flinch");
        // In normal mode boss 1 flinches (state 3) and keeps its full health.
        assertEquals(boss.maxHealth, boss.health);
    }

    @Test
    public void bossOneHardTakesHitsAndDiesForAHundredPoints() {
        GameWorld.hardMode = true;
        GameWorld world = new GameWorld();
        world.startFight(1);
        runUntil(world, () -> {
            attackFromBeside(world, Canvas.FIRE);
            return world.boss.defeated;
        }, "the boss's death");
        assertEquals(100, world.score);
        assertEquals(10, world.phase);
    }

    @Test
    public void bossTwoShootsVanishesReappearsAndBursts() {
        GameWorld world = new GameWorld();
        world.startFight(2);
        Boss boss = world.boss;
        assertShotReachesPlayer(world, 16);

        // Twenty vanish-and-reappear cycles, so that many random positions are checked against the
        // 24-pixel margins.
        for (int i = 0; i < 20; i++) {
            runUntil(world, () -> boss.state == 5, "the vanish");
            runUntil(world, () -> boss.state == 1, "the reappearance");
            assertTrue(boss.x >= 0 && boss.x + boss.width <= GameWorld.worldWidth);
            assertTrue(boss.y >= 24 && boss.y + boss.height <= GameWorld.worldHeight - 24);
        }

        runUntil(world, () -> boss.state == 0, "the idle state");
        world.player.y = boss.y + 12;
        // Health 1 lets a single hit finish the boss.
        boss.health = 1;
        boolean[] burst = new boolean[1];
        runUntil(world, () -> {
            attackFromBeside(world, Canvas.FIRE);
            // OR'd across ticks because an explosion is removed after a few ticks and may be gone
            // by the time the boss is defeated.
            burst[0] |= find(world, 15) != null;
            return boss.defeated;
        }, "the boss's death");
        assertTrue(burst[0]);
        assertEquals(100, world.score);
        assertEquals(10, world.phase);
    }

    @Test
    public void eachAttackHurtsOnlyAtItsOwnSubStateAndWithinItsBox() {
        // Key, the sub-state that hits, its damage, and how far left of the boss the player stands
        // with the attack's box just short of it; a pixel nearer, the box reaches the boss.
        int[][] attacks = {
            {Canvas.FIRE, 2, 1, 48}, {Canvas.GAME_A, 3, 1, 48}, {Canvas.GAME_B, 3, 2, 40}, {Canvas.GAME_C, 1, 2, 36},
        };
        GameWorld world = new GameWorld();
        for (int[] attack : attacks) {
            for (int inReach = 0; inReach < 2; inReach++) {
                // Boss 2 checks the player's attack on every idle tick, with no random gate.
                world.startFight(2);
                Boss boss = world.boss;
                Player player = world.player;
                // With inReach 0 the attack's box stops one pixel short of the boss; with 1 it
                // just reaches it. For FIRE against a boss at x 128 that is x 80, then 81.
                player.x = boss.x - attack[3] + inReach;
                // Brings the player level with the floating boss so that only the horizontal
                // distance decides the hit.
                player.y = boss.y + 12;
                world.keyPressed(world.getKeyCode(attack[0]));
                int hitAt = -1;
                // Ends when the attack finishes, which resets action to 0, or as soon as a hit is
                // seen.
                while (player.action != 0 && hitAt < 0) {
                    // Read before the tick, because boss.paint runs before player.paint advances
                    // the sub-state, so this is the sub-state the boss checked.
                    int state = player.state;
                    world.paint(screen);
                    if (boss.health < boss.maxHealth) {
                        hitAt = state;
                        assertEquals(attack[2], boss.maxHealth - boss.health);
                    }
                }
                // -1 means no hit landed during the whole attack.
                assertEquals("key " + attack[0], inReach == 1 ? attack[1] : -1, hitAt);
            }
        }

        world.startFight(2);
        // A set hurt flag costs 2 health on the next tick and is then cleared.
        world.boss.hurt = true;
        world.paint(screen);
        assertEquals(world.boss.maxHealth - 2, world.boss.health);
        assertFalse(world.boss.hurt);
    }
}
