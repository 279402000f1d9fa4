import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class BossTest {

    private static Graphics screen;

    @BeforeClass
    public static void startEmulator() {
        // MicroEmulator's headless device, so that Image, Graphics and Canvas are real.
        Headless.main(new String[0]);
        screen = Image.createImage(176, 176).getGraphics();
    }

    @Before
    public void normalMode() {
        GameWorld.hardMode = false;
    }

    /** Runs ticks of the world, as its loop does, until the condition holds; fails if it never does. */
    private static void runUntil(GameWorld world, BooleanSupplier done, String what) {
        for (int tick = 0; tick < 2000; tick++) {
            if (done.getAsBoolean()) {
                return;
            }
            world.paint(screen);
        }
        fail(what + " never came");
    }

    @Test
    public void eachBossTypeLoadsItsSpriteAndEveryFrameItUses() {
        int[] lastFrame = {10, 12, 17};
        GameWorld world = new GameWorld();
        for (int type = 0; type < 3; type++) {
            world.startFight(type);
            Boss boss = world.boss;
            assertNotNull(boss.sprite);
            assertTrue(boss.frames.length >= (lastFrame[type] + 1) * 8);
            for (int i = 0; i < boss.frames.length; i += 8) {
                assertTrue(boss.frames[i] + boss.frames[i + 2] <= boss.sprite.getWidth());
                assertTrue(boss.frames[i + 1] + boss.frames[i + 3] <= boss.sprite.getHeight());
            }
        }

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Boss missing;
        try {
            missing = new Boss(0, 0, 32, 32, -1, 10, 3, world);
        } finally {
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
        int x = player.x;
        runUntil(world, () -> boss.state == 1, "a strike");
        runUntil(world, () -> boss.state != 1, "the strike's end");
        assertEquals(0, world.playerDamage);
        assertEquals(x, player.x);

        player.x = x = boss.x - player.width;
        runUntil(world, () -> boss.state == 1, "a strike");
        runUntil(world, () -> boss.state != 1, "the strike's end");
        assertEquals(5, world.playerDamage);
        assertEquals(x - 6, player.x);
    }
}
