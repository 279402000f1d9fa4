import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: shows the world and sets its loop going. */
public final class GameMIDlet extends MIDlet {

    private GameWorld world;

    protected void startApp() {
        // startApp runs again after every pause, so the world is made only once and keeps its
        // fight.
        if (world == null) {
            world = new GameWorld();
        }
        Display.getDisplay(this).setCurrent(world);
        world.start();
    }

    protected void pauseApp() {
        world.stop();
    }

    protected void destroyApp(boolean unconditional) {
        world.stop();
    }
}
