/*
 * Presses K7 on the title screen, then reads mode and nowMenu from the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Any key on the title opens the six-entry menu. */
public class TitleMenuTest extends Phone {

  @Test
  public void anyKeyOpensTheMenu() throws Exception {
    start("memory");
    // Two presses still leave mode at 0; only the third switches it to 1.
    press(K7, K7);
    assertEquals(0, num("mode"));
    press(K7);
    assertEquals(1, num("mode"));
    String[] menu = (String[]) get("nowMenu");
    assertEquals(6, menu.length);
    assertEquals("1.NEW GAME", menu[0]);
    assertEquals("6.EXIT", menu[5]);
  }
}
