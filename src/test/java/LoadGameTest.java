/*
 * With an empty record store, key 2 falls back to a new character. After a fresh start with a
 * record written first, the loaded level, zeny, item count and quest state must match that record.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LOAD GAME reads the saved record; with no save it starts a new game. */
public class LoadGameTest extends Phone {

  @Test
  public void loadsTheSaveOrStartsANewGame() throws Exception {
    start("memory");
    toMenu();
    press(K2);
    assertEquals(2, num("current"));
    assertEquals(1, num("LEVEL"));
    assertEquals(3000, num("ZENY"));

    start("memory");
    int[] save = character();
    save[LEVEL] = 9;
    save[ZENY] = 1234;
    save[ITEMS + 5] = 7;
    loadGame(save);
    assertEquals(2, num("current"));
    assertEquals(9, num("LEVEL"));
    assertEquals(1234, num("ZENY"));
    assertEquals(7, num("item_have", 5));
    assertEquals(1, num("questIng"));
  }
}
