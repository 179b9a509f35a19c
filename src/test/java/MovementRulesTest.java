/*
 * Writes tile codes into maps and calls availableMoveTile directly for 4-pixel steps.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** availableMoveTile: tileMove's blocked sides, the world's edges and the way to the village. */
public class MovementRulesTest extends Phone {

  static boolean move(int x, int y, int dx, int dy, boolean isPlayer) throws Exception {
    return (Boolean) call("availableMoveTile", x, y, dx, dy, isPlayer);
  }

  @Test
  public void tilesAndEdgesBlock() throws Exception {
    start("memory");
    dice(50);
    newGame();
    toField();
    set("maps", 12 * 48 + 2, 7);
    // The tile written above stops the archer at x 28 without scrolling, and a further RIGHT
    // leaves action at 0.
    press(RIGHT);
    frames(20);
    assertEquals(28, num("plX"));
    assertEquals(0, num("MAPX"));
    press(RIGHT);
    assertEquals(0, num("action"));

    set("maps", 12 * 48 + 1, 2);
    assertEquals(false, move(20, 68, 0, -4, false));
    assertEquals(true, move(20, 68, 0, 4, false));
    assertEquals(false, move(28, 68, 4, 0, false));

    set("MAPY", 0);
    // At MAPY 0 the left and top edges only block, and current stays 3. At MAPY 1 the left edge
    // also takes the archer back to the village (current 2).
    assertEquals(false, move(8, 40, -4, 0, true));
    assertEquals(false, move(40, 8, 0, -4, true));
    assertEquals(3, num("current"));
    set("MAPY", 1);
    assertEquals(false, move(8, 64, -4, 0, true));
    assertEquals(2, num("current"));
  }
}
