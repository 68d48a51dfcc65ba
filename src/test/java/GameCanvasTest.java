/*
 * Drives the shared canvas by hand: game() starts the MIDlet headless once per JVM and waits for
 * its screen. Each test holds the canvas lock so the loop thread cannot tick between its steps.
 * The expected numbers come from the GameData tables.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.app.Headless;

public class GameCanvasTest {
  /** Starts the MIDlet once in this JVM and waits until its screen is shown. */
  static GameCanvas game() throws Exception {
    if (GameMIDlet.startCount == 0)
      Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
    GameMIDlet m;
    for (int i = 0; i < 100 && ((m = GameMIDlet.instance) == null || m.gameScreen == null
        || m.display.getCurrent() != m.gameScreen); i++)
      Thread.sleep(50);
    return GameMIDlet.instance.gameScreen;
  }

  static void key(GameCanvas g, int action, boolean down) {
    if (down)
      g.keyPressed(g.getKeyCode(action));
    else
      g.keyReleased(g.getKeyCode(action));
  }

  @Test
  public void exitStartsNextWaveAndSetUpContinuesThere() throws Exception {
    GameCanvas g = game();
    synchronized (g) {
      g.startWave(1, 0);
      key(g, Canvas.LEFT, true);
      g.tick();
      g.tick();
      g.tick();
      key(g, Canvas.LEFT, false);
      assertEquals(10, g.px);
      assertEquals(-1, g.facing);
      // Set before reaching the exit so that the save made by the next wave start holds 1000,
      // which setUp on a fresh canvas reads back.
      g.exp = 1000;
      g.px = 780;
      g.py = 230;
      key(g, Canvas.UP, true);
      g.tick();
      key(g, Canvas.UP, false);
      assertEquals(1, g.wave);
      assertEquals(16, g.px);
      GameCanvas c = new GameCanvas(GameMIDlet.instance);
      c.setUp(0);
      assertEquals(1, c.stage);
      assertEquals(1, c.wave);
      assertEquals(1000, c.exp);
      // A save cut short leaves only the 1-byte placeholder: start afresh.
      RecordStoreUtil.saveRecord(GameCanvas.SAVE, new byte[] {0});
      c.setUp(0);
      assertEquals(0, c.stage);
    }
  }

  @Test
  public void swingDamagesBeatsAndLevelsUp() throws Exception {
    GameCanvas g = game();
    synchronized (g) {
      g.startWave(1, 0);
      g.facing = 1;
      g.exp = 190;
      int[] front = g.enemies[0], behind = g.enemies[1];
      // With facing 1 the front enemy lies inside the swing box and the one behind lies outside;
      // the first press takes 20 to 15 and the next three kill it, lifting exp from 190 to 200.
      front[0] = g.px + 30;
      behind[0] = g.px - 40;
      behind[1] = front[1] = g.py;
      key(g, Canvas.FIRE, true);
      assertEquals(15, front[5]);
      assertEquals(20, behind[5]);
      for (int i = 0; i < 4; i++)
        key(g, Canvas.FIRE, true);
      assertEquals(200, g.exp);
      assertEquals(1, g.level());
    }
  }

  @Test
  public void contactHurtsOncePerTwentyTicksAndDeathRestartsWave() throws Exception {
    GameCanvas g = game();
    synchronized (g) {
      g.exp = 50;
      g.startWave(1, 0);
      int[] e = g.enemies[0];
      // Collapsed bounds make the enemy step back and forth across px, so it stays in contact.
      e[0] = e[3] = e[4] = g.px;
      e[1] = g.py;
      g.tick();
      assertEquals(12, g.hp);
      // After the hit on the first tick, hurt drops from 20 to 1 over these 19 ticks and reaches 0
      // on the next, which allows the second hit.
      for (int i = 0; i < 19; i++)
        g.tick();
      assertEquals(12, g.hp);
      g.tick();
      assertEquals(11, g.hp);
      g.hp = 1;
      g.hurt = 0;
      // With hp 1 the hit reaches 0, so the wave restarts with hp 13, the enemy back at x 160 and
      // exp still 50.
      g.tick();
      assertEquals(13, g.hp);
      assertEquals(160, g.enemies[0][0]);
      assertEquals(1, g.stage);
      assertEquals(0, g.wave);
      assertEquals(50, g.exp);
    }
  }

  @Test
  public void waveWithoutExitEndsWithLastEnemyAndLastWaveWins() throws Exception {
    GameCanvas g = game();
    synchronized (g) {
      g.startWave(0, 0);
      g.tick();
      assertEquals(1, g.stage);
      g.startWave(3, 2);
      for (int i = 1; i < g.enemies.length; i++)
        g.enemies[i][5] = 0;
      g.tick();
      assertFalse(g.won);
      g.enemies[0][5] = 0;
      g.tick();
      assertTrue(g.won);
    }
  }
}
