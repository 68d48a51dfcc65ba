/*
 * Uses the real loop thread: after a wave restart the first enemy moves left within 300 ms, and
 * after the Exit command clears the instance its position stops changing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Runs last: it quits the MIDlet that the other tests share. */
public class StartTest {
  @Test
  public void startShowsTheGameAndExitEndsIt() throws Exception {
    GameCanvas g = GameCanvasTest.game();
    assertSame(g, GameMIDlet.instance.display.getCurrent());
    synchronized (g) {
      g.startWave(1, 0);
    }
    Thread.sleep(300);
    assertTrue(g.enemies[0][0] < 160);
    g.commandAction(null, g);
    assertNull(GameMIDlet.instance);
    Thread.sleep(200);
    int x = g.enemies[0][0];
    Thread.sleep(300);
    assertEquals(x, g.enemies[0][0]);
  }
}
