/*
 * The MIDlet: builds the screens, forms, sounds and clock once, in the order their constructors
 * need, then shows the loading bar on menuCanvas and starts the clock. The static screenState
 * selects what menuCanvas draws and how it reacts to keys.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class ShinyDiscoBalls_N40 extends MIDlet {
    static int screenState;

    Display display;
    Font font;
    int width;
    int height;
    GameCanvas menuCanvas;
    BallGameCanvas gameCanvas;
    ScoreSaver scoreSaver;
    NameForm nameForm;
    ScoreForm scoreForm;
    InfoCanvas infoCanvas;
    Clock clock;
    Player player;
    Player moveSound;
    Player clearSound;
    /**
     * 0 = sound on, 1 = sound off.
     */
    int soundMode = 0;
    String playerName = "";

    public void startApp() {
        // A resume after pauseApp finds everything built.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        font = FontRenderer.normalFont;
        menuCanvas = new GameCanvas(this);
        width = menuCanvas.getWidth();
        height = menuCanvas.getHeight();
        gameCanvas = new BallGameCanvas(this);
        scoreSaver = new ScoreSaver(this);
        nameForm = new NameForm(this);
        scoreForm = new ScoreForm(this);
        infoCanvas = new InfoCanvas(this);
        player = createPlayer("/intro.wav");
        moveSound = createPlayer("/move.wav");
        clearSound = createPlayer("/clear.wav");
        screenState = 0;
        display.setCurrent(menuCanvas);
        clock = new Clock(this);
        clock.start();
    }

    /**
     * Returns null when the sound cannot be played; every start and stop ignores the exception.
     */
    private Player createPlayer(String resource) {
        try {
            Player sound = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
            sound.prefetch();
            return sound;
        } catch (Exception e) {
            return null;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        clock.running = false;
    }
}
