import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class BossTest {

    @BeforeClass
    public static void startEmulator() {
        // MicroEmulator's headless device, so that Image, Graphics and Canvas are real.
        Headless.main(new String[0]);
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
}
