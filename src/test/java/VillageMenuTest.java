/*
 * Starts a new game and moves vill_cursor through its four values with LEFT and RIGHT before
 * opening entry 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LEFT and RIGHT walk the four village entries, wrapping; FIRE opens one. */
public class VillageMenuTest extends Phone {

  @Test
  public void cursorWrapsAndFireOpens() throws Exception {
    start("memory");
    newGame();
    press(LEFT);
    assertEquals(1, num("vill_cursor"));
    // LEFT counts up and wraps from 3 to 0, and RIGHT counts down and wraps from 0 to 3.
    press(LEFT, LEFT, LEFT);
    assertEquals(0, num("vill_cursor"));
    press(RIGHT);
    assertEquals(3, num("vill_cursor"));
    press(RIGHT);
    assertEquals(2, num("vill_cursor"));
    press(FIRE);
    assertEquals(2, num("vill_isSub"));
  }
}
