import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameWorld extends Canvas implements Runnable {

    /**
     * Static so that Projectile and the tests can read them; a new fight or world does not reset
     * hardMode.
     */
    public static boolean hardMode;
    /**
     * Taken from the canvas size in the constructor; Projectile uses them to tell when a shot has
     * left.
     */
    public static int worldWidth, worldHeight;
    private static final Random random = new Random();
    /** Size of each boss type; type 2 floats this far above the ground, within the player's reach. */
    private static final int[] BOSS_WIDTH = {32, 48, 32}, BOSS_HEIGHT = {40, 80, 32};
    private static final int FLOAT_HEIGHT = 40, BOSS_HP = 6;

    public Player player;
    public Boss boss;
    public int phase, score, playerDamage;
    /** Sparks, explosions and shots handed in by the boss. */
    final Vector projectiles = new Vector();
    private int bossType;
    private Thread loop;

    public GameWorld() {
        worldWidth = getWidth();
        worldHeight = getHeight();
        startFight(0);
    }

    /** A new fight: the player on the ground at the left, facing right, and the boss to its right. */
    public void startFight(int type) {
        bossType = type;
        // Chained assignment: all three go back to 0.
        phase = score = playerDamage = 0;
        projectiles.removeAllElements();
        player = new Player();
        player.width = 24;
        player.height = 40;
        player.x = 8;
        // Bottom edge on the ground, the world's bottom edge.
        player.y = worldHeight - player.height;
        player.facing = 1;
        // The right edge sits 16 pixels in from the world's right edge: with a 176-wide world and
        // type 1, x = 176 - 48 - 16 = 112.
        boss = new Boss(worldWidth - BOSS_WIDTH[type] - 16,
                worldHeight - BOSS_HEIGHT[type] - (type == 2 ? FLOAT_HEIGHT : 0),
                BOSS_WIDTH[type], BOSS_HEIGHT[type], -1, BOSS_HP, type, this);
    }

    public void start() {
        loop = new Thread(this);
        loop.start();
    }

    public void stop() {
        // run checks on every pass that loop is still its own thread, so it ends after the tick in
        // progress; a later start makes a new thread, and an older one that no longer matches
        // exits too.
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            repaint();
            // Waits for paint to finish, so ticks never overlap and one comes about every 55 ms
            // plus the time of the paint.
            serviceRepaints();
            try {
                Thread.sleep(55);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }

    /** One tick of the fight. */
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, worldWidth, worldHeight);
        if (!boss.defeated) {
            boss.paint(g);
        }
        player.paint(g);
        // Backwards, so removing element i does not shift the ones still to be visited.
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            if (!((Projectile) projectiles.elementAt(i)).paint(g)) {
                projectiles.removeElementAt(i);
            }
        }
        g.setColor(0xFFFFFF);
        g.drawString("Score " + score + "  Damage " + playerDamage, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A held key acts again, so holding LEFT or RIGHT walks. MicroEmulator also reports a second
     * press of a shifted PC key (* or #) as a repeat, as it never sees the first one released.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyPressed(int keyCode) {
        // Cycles the boss type 0, 1, 2, 0.
        if (keyCode == KEY_STAR) {
            startFight((bossType + 1) % 3);
            return;
        }
        // Toggles hard mode and restarts the same fight under it.
        if (keyCode == KEY_POUND) {
            hardMode = !hardMode;
            startFight(bossType);
            return;
        }
        // action stays 0 for every key that is not an attack.
        int action = 0, gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case LEFT:
            case RIGHT:
                player.facing = (byte) (gameAction == LEFT ? -1 : 1);
                // A 6-pixel step, clamped to 0 through worldWidth - width: with a 176-wide world
                // and width 24, that is 0 to 152.
                player.x = Math.max(0, Math.min(worldWidth - player.width, player.x + 6 * player.facing));
                break;
            case FIRE:
                action = 25;
                break;
            case GAME_A:
                action = 26;
                break;
            case GAME_B:
                action = 27;
                break;
            case GAME_C:
                action = 37;
                break;
        }
        // A new attack key restarts the sub-state even in the middle of an attack; walking leaves
        // a running attack alone.
        if (action != 0) {
            player.action = action;
            player.state = 0;
        }
    }

    public void addProjectile(Projectile p) {
        projectiles.addElement(p);
    }

    /** The bytes of a resource of the jar, such as "/b0". */
    public static byte[] readResource(String name) throws IOException {
        InputStream in = GameWorld.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Reads a frame table written as text: whole numbers, optionally negative, separated by spaces
     * or line breaks, eight a frame (x, y, w, h of the region, then the draw offsets facing left
     * and facing right).
     */
    public static short[] parseFrames(byte[] data) {
        // No text has more numbers than bytes, so this bounds count.
        short[] numbers = new short[data.length];
        int count = 0, value = 0, sign = 1;
        boolean inNumber = false;
        // One pass past the end with a space, so a number ending the data is still stored: "12
        // -3\n5" gives {12, -3, 5}.
        for (int i = 0; i <= data.length; i++) {
            int c = i < data.length ? data[i] : ' ';
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                inNumber = true;
            } else if (c == '-') {
                sign = -1;
            } else {
                if (inNumber) {
                    // A number must fit in a short; the cast keeps only its low 16 bits.
                    numbers[count++] = (short) (sign * value);
                }
                value = 0;
                sign = 1;
                inNumber = false;
            }
        }
        short[] frames = new short[count];
        System.arraycopy(numbers, 0, frames, 0, count);
        return frames;
    }

    /** A random whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // Needs max >= min; otherwise nextInt gets a bound of 0 or less and throws. randomInt(2,
        // 5) picks among 4 values.
        return min + random.nextInt(max - min + 1);
    }

    /** Whether two boxes, each given by its top-left corner and size, intersect. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so boxes that only share an edge do not overlap: (0, 0, 10, 10) and
        // (10, 0, 10, 10) give false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * The direction of (dx, dy) in whole degrees: 0 points right and 90 down, as y grows downward.
     * CLDC has no atan2, so it is the direction whose unit step lies closest along the vector.
     */
    public static int angleIndex(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        // 360 tries a call. Only a strictly larger dot wins, so ties keep the lower angle, and (0,
        // 0) gives 0. (0, 5) gives 90.
        for (int angle = 0; angle < 360; angle++) {
            long dot = (long) dx * cosOf(angle) + (long) dy * sinOf(angle);
            if (dot > bestDot) {
                bestDot = dot;
                best = angle;
            }
        }
        return best;
    }

    /** The cosine of an angle in degrees, scaled by 256. */
    public static int cosOf(int angle) {
        // The cast truncates toward zero: cosOf(0) = 256 and cosOf(180) = -256.
        return (int) (Math.cos(Math.toRadians(angle)) * 256);
    }

    /** The sine of an angle in degrees, scaled by 256. */
    public static int sinOf(int angle) {
        return (int) (Math.sin(Math.toRadians(angle)) * 256);
    }
}
