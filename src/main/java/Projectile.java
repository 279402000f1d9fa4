import javax.microedition.lcdui.Graphics;

/** A hit spark (type 5), a thrown object (14), an explosion (15) or a bullet (16). */
public final class Projectile {

    public int x, y, width, height, dx, dy, type;
    private int ticks;

    /**
     * dx and dy are the step per tick. The flag and the two numbers after the type are passed as
     * false, 0 and 0 by every caller and nothing reads them, so they are not kept.
     */
    public Projectile(int x, int y, int width, int height, int dx, int dy, boolean flag, int type,
            int first, int second, GameWorld world) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dx = dx;
        this.dy = dy;
        this.type = type;
    }

    /**
     * One tick: moves by dx and dy and draws a plain box of its size (a spark, of size 0, as a
     * small cross). Returns false once it has ended: a spark or an explosion after a few ticks, a
     * shot once it has left the world.
     */
    public boolean paint(Graphics g) {
        // Moves before drawing, so it is first drawn one step from where it was made.
        x += dx;
        y += dy;
        g.setColor(type == 5 ? 0xFFFF80 : type == 15 ? 0xFF8000 : 0xC0C0C0);
        if (width == 0) {
            g.drawLine(x - 3, y, x + 3, y);
            g.drawLine(x, y - 3, x, y + 3);
        } else {
            g.fillRect(x, y, width, height);
        }
        // Sparks and explosions are drawn on four ticks, whatever their dx and dy, and removed
        // after the fourth.
        if (type == 5 || type == 15) {
            return ++ticks < 4;
        }
        // A shot stays until its box no longer overlaps the world; a shot that never moves stays
        // for good.
        return GameWorld.overlaps(x, y, width, height, 0, 0, GameWorld.worldWidth, GameWorld.worldHeight);
    }
}
