/*
 * Walks the new-game confirmation: key 1 asks, key 2 backs out to the title, and 1 twice creates
 * the character. The assertions fix the starting level, zeny, items, status points, mode and the
 * first line of quest 0's dialog.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Key 1 asks, 2 cancels, 1 then 1 makes a new character in the village with quest 0's dialog. */
public class NewGameTest extends Phone {

  @Test
  public void newCharacterStartsQuestZero() throws Exception {
    start("memory");
    toMenu();
    press(K1);
    assertEquals(1, num("menu_cursor"));
    press(K2);
    assertEquals(0, num("menu_cursor"));
    assertEquals(1, num("current"));
    press(K1, K1);
    assertEquals(2, num("current"));
    assertEquals(1, num("LEVEL"));
    assertEquals(3000, num("ZENY"));
    assertEquals(3, num("item_have", 0));
    assertEquals(1, num("item_have", 1));
    assertEquals(50, num("item_have", 9));
    assertEquals(24, num("STATUS_POINT"));
    assertEquals(0, num("mode"));
    assertEquals(0, num("questIng"));
    assertEquals("Attack! Monsters attack! Archers, make the defense line!",
        ((String[]) get("quest_Str"))[0]);
  }
}
