/*
 * Opens help with key 3 and presses POUND 22 times, more than the pages need. Progress must stop
 * at 20 on menus[24], STAR must step back to menus[23], and key 0 must return to menus[0].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** 21 help pages, # forward, * back, 0 to the menu. */
public class HelpTest extends Phone {

  @Test
  public void pagesForwardAndBack() throws Exception {
    start("memory");
    toMenu();
    press(K3);
    assertEquals(3, num("menu_cursor"));
    for (int i = 0; i < 22; i++) {
      press(POUND);
    }
    assertEquals(20, num("game_tip_progress"));
    String[][] menus = (String[][]) get("menus");
    assertSame(menus[24], get("nowMenu"));
    press(STAR);
    assertSame(menus[23], get("nowMenu"));
    press(K0);
    assertEquals(0, num("menu_cursor"));
    assertSame(menus[0], get("nowMenu"));
  }
}
