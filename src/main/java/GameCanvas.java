/*
 * Runs the game on this canvas: a loop thread ticks and repaints every 50 ms until
 * GameMIDlet.instance is cleared, while key events set direction bits or swing. tick moves the
 * player and the patrolling enemies, deals contact damage, and then restarts the wave, advances it
 * or wins the game. startWave rebuilds a wave from the GameData tables and saves stage, wave and
 * exp so that setUp can resume there. The synchronized methods guard fields that both threads
 * share.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, CommandListener {
  static final String SAVE = "GameSave";

  GameMIDlet midlet;
  /**
   * hurt counts down the invulnerable ticks after a hit; held has bit 1 << a set while game action
   * a is down.
   */
  int stage, wave, exp, hp, px, py, hurt, held;
  int facing = 1;
  boolean won, saved;
  /** One row an enemy: x, y, type, minX, maxX, hp, direction. */
  int[][] enemies;

  GameCanvas(GameMIDlet midlet, int stage) {
    this.midlet = midlet;
    this.stage = stage;
  }

  GameCanvas(GameMIDlet midlet) {
    this(midlet, 0);
    addCommand(new Command("Exit", Command.EXIT, 1));
    setCommandListener(this);
  }

  void startLoop() {
    new Thread(this).start();
  }

  /**
   * Ticks midlet.gameScreen, which need not be this canvas; the loop stops once quitting clears
   * GameMIDlet.instance.
   */
  public void run() {
    midlet.initialize();
    GameCanvas g = midlet.gameScreen;
    g.setUp(stage);
    midlet.resume();
    while (GameMIDlet.instance != null) {
      g.tick();
      g.repaint();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  public void commandAction(Command c, Displayable d) {
    GameMIDlet.quit();
  }

  /** Continues the saved game, or begins a new one at the given stage. */
  synchronized void setUp(int first) {
    byte[] r = RecordStoreUtil.loadRecord(SAVE);
    exp = 0;
    if (r == null || r.length < 6) {
      startWave(first, 0);
      return;
    }
    // Bytes 2 to 5 hold exp big-endian and are masked unsigned, so 0, 0, 3, 232 give 3 × 256 + 232
    // = 1000.
    for (int i = 2; i < 6; i++)
      exp = exp << 8 | r[i] & 255;
    startWave(r[0], r[1]);
  }

  void startWave(int s, int w) {
    stage = s;
    wave = w;
    won = false;
    hurt = 0;
    px = GameData.stageInfo[s][w][6];
    py = GameData.stageInfo[s][w][7];
    hp = GameData.scoreLevels[level()][2];
    int[][] sp = GameData.waveSpawns[s][w];
    enemies = new int[sp.length][];
    for (int i = 0; i < sp.length; i++)
      enemies[i] = new int[] {sp[i][0], sp[i][1], sp[i][2], sp[i][3], sp[i][4], GameData.unitData[sp[i][2]][0], -1};
    // Saving on every wave start, restarts included, keeps exp across deaths.
    saved = RecordStoreUtil.saveRecord(SAVE, new byte[] {(byte) s, (byte) w, (byte) (exp >> 24), (byte) (exp >> 16), (byte) (exp >> 8), (byte) exp});
  }

  void nextWave() {
    if (wave + 1 < GameData.stageInfo[stage].length)
      startWave(stage, wave + 1);
    else if (stage + 1 < GameData.stageInfo.length)
      startWave(stage + 1, 0);
    else
      won = true;
  }

  int level() {
    int l = 0;
    // Assuming the thresholds ascend, this stops at the last one not above exp.
    while (l + 1 < GameData.scoreLevels.length && GameData.scoreLevels[l + 1][0] <= exp)
      l++;
    return l;
  }

  /** Whether the box of a unit of type t at (x, y) overlaps the box from (l, top) to (r, b). */
  static boolean overlaps(int t, int x, int y, int l, int top, int r, int b) {
    int w = GameData.unitData[t][6];
    // Boxes centre on x and rise from y, so width 20 at x 100 spans 90 to 110; edges that only
    // touch do not count.
    x -= w / 2;
    return x < r && l < x + w && y - GameData.unitData[t][7] < b && top < y;
  }

  synchronized void tick() {
    if (won)
      return;
    int[] u = GameData.unitData[0];
    int[] s = GameData.stageInfo[stage][wave];
    int dx = (held >> RIGHT & 1) - (held >> LEFT & 1);
    if (dx != 0)
      facing = dx;
    px = Math.max(u[6] / 2, Math.min(px + dx * u[4], s[0] - u[6] + u[6] / 2));
    py = Math.max(u[7], Math.min(py + ((held >> DOWN & 1) - (held >> UP & 1)) * u[4], s[1]));
    int l = px - u[6] / 2;
    // Counting down before the enemy loop allows one contact hit per 20 ticks.
    if (hurt > 0)
      hurt--;
    boolean left = false;
    for (int i = 0; i < enemies.length; i++) {
      int[] e = enemies[i];
      if (e[5] <= 0)
        continue;
      left = true;
      // Turning before moving lets an enemy pass its bounds by less than its speed.
      if (e[0] <= e[3])
        e[6] = 1;
      else if (e[0] >= e[4])
        e[6] = -1;
      e[0] += e[6] * GameData.unitData[e[2]][4];
      if (hurt == 0 && overlaps(e[2], e[0], e[1], l, py - u[7], l + u[6], py)) {
        hp -= GameData.unitData[e[2]][3];
        hurt = 20;
      }
    }
    // Death is checked before the exit and restarts the wave with exp kept; a wave without an exit
    // (s[9] == -1) ends when no enemy was alive.
    if (hp <= 0)
      startWave(stage, wave);
    else if (s[9] == -1 ? !left : overlaps(0, px, py, s[9], s[10], s[11], s[12]))
      nextWave();
  }

  /** Hits every live enemy in the player's box or the one in front of it. */
  synchronized void swing() {
    int w = GameData.unitData[0][6];
    // The box spans two player widths: it runs from the left edge forward when facing right, and
    // starts one width further left when facing left.
    int l = px - w / 2 - (facing < 0 ? w : 0);
    // Level is read once, so a kill in this swing raises damage only from the next swing.
    int damage = GameData.scoreLevels[level()][1];
    for (int i = 0; i < enemies.length; i++) {
      int[] e = enemies[i];
      if (e[5] > 0 && overlaps(e[2], e[0], e[1], l, py - GameData.unitData[0][7], l + 2 * w, py)
          && (e[5] -= damage) <= 0)
        exp += GameData.unitData[e[2]][2];
    }
  }

  protected void keyPressed(int key) {
    int a = getGameAction(key);
    if (a == FIRE)
      swing();
    else
      held |= 1 << a;
  }

  protected void keyReleased(int key) {
    held &= ~(1 << getGameAction(key));
  }

  private static void box(Graphics g, int color, int t, int x, int y) {
    int[] u = GameData.unitData[t];
    g.setColor(color);
    g.fillRect(x - u[6] / 2, y - u[7], u[6], u[7]);
  }

  protected synchronized void paint(Graphics g) {
    int w = getWidth(), h = getHeight();
    int[] s = GameData.stageInfo[stage][wave];
    // Centres the view on the player but clamps it to the stage, or to 0 on a stage smaller than
    // the screen.
    int vx = Math.max(0, Math.min(px - w / 2, s[0] - w));
    int vy = Math.max(0, Math.min(py - h / 2, s[1] - h));
    g.setColor(0);
    g.fillRect(0, 0, w, h);
    g.translate(-vx, -vy);
    g.setColor(0x306030);
    g.fillRect(0, 0, s[0], s[1]);
    if (s[9] != -1) {
      g.setColor(0xffff00);
      g.fillRect(s[9], s[10], s[11] - s[9], s[12] - s[10]);
    }
    for (int i = 0; i < enemies.length; i++)
      if (enemies[i][5] > 0)
        box(g, 0xff0000, enemies[i][2], enemies[i][0], enemies[i][1]);
    box(g, 0x4080ff, 0, px, py);
    g.translate(vx, vy);
    g.setColor(0xffffff);
    g.drawString(stage + "-" + (wave + 1) + " HP " + hp + " LV " + (level() + 1) + " EXP " + exp + (saved ? "" : " Not saved"), 0, 0, Graphics.TOP | Graphics.LEFT);
    if (won)
      g.drawString("Game cleared!", w / 2, h / 2, Graphics.TOP | Graphics.HCENTER);
  }
}
