/** A hit spark (type 5), a thrown object (14), an explosion (15) or a bullet (16). */
public final class Projectile {

    public int x, y, width, height, dx, dy, type;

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
}
