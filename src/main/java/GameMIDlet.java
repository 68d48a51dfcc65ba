/*
 * The first startApp builds a GameCanvas and starts its loop, and each later startApp shows the
 * stored gameScreen again; instance, display and gameScreen are set only in initDisplay, which
 * showScreen and quit rely on.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
  static GameMIDlet instance;

  public static int startCount = 0;

  public void startApp() {
      // startCount tells the first launch apart from a restart after a pause.
      if (startCount == 0) {
        new GameCanvas(this, 0).startLoop();
        startCount++;
      } else {
        showScreen();
      }      
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  public static void quit() {
    // Uses the instance saved by initDisplay, then clears it after notifyDestroyed.
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  Display display;
  GameCanvas gameScreen;

  public void initDisplay() {
     instance = this;
     display = Display.getDisplay(this);
     gameScreen = new GameCanvas(this);
  }
  
  public void showScreen() {
    display.setCurrent(gameScreen);
  }

  public void initialize() {
    initDisplay();
  }

  public void resume() {
    showScreen();
  }

}
