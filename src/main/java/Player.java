import javax.microedition.lcdui.Graphics;

public final class Player {

    public int x, y, width, height, action, state;
    public byte facing;
    public boolean hit, attacked;
    private int hitTicks;

    /**
     * One tick: an attack moves on one sub-state (0 to 4, then it ends), the hit flag is cleared
     * some ticks after a hit, and the player is drawn as a plain box.
     */
    public void paint(Graphics g) {
        // After a press sets state to 0, the attack shows sub-states 1 to 4 on the next four ticks
        // and ends on the fifth.
        if (action != 0 && ++state > 4) {
            action = 0;
            state = 0;
        }
        // The hit colour shows for eight ticks and is cleared on the ninth.
        if (hit && ++hitTicks > 8) {
            hit = false;
            hitTicks = 0;
        }
        g.setColor(hit ? 0xFFFFFF : action != 0 ? 0xFFFF00 : 0x3080FF);
        g.fillRect(x, y, width, height);
    }
}
