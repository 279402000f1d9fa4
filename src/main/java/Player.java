public final class Player {

    public int x, y, width, height, action, state;
    public byte facing;
    public boolean hit, attacked;
}
