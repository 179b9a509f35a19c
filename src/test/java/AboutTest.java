/*
 * Checks the title menu's credits entry. Key 5 moves the cursor to 5 and shows the credits list,
 * and any key (here 7) brings back the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Key 5 shows the credits box, any key returns to the menu. */
public class AboutTest extends Phone {

  @Test
  public void creditsThenMenu() throws Exception {
    start("memory");
    toMenu();
    press(K5);
    assertEquals(5, num("menu_cursor"));
    assertEquals("Ragnarok Archer", ((String[]) get("nowMenu"))[0]);
    press(K7);
    assertEquals(0, num("menu_cursor"));
    assertEquals("1.NEW GAME", ((String[]) get("nowMenu"))[0]);
  }
}
