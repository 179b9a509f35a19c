/*
 * Pages quest 0's dialog. One FIRE stays within trigger 0, and the next moves to trigger 1 with
 * face 2. The end leaves the village menu at cursor 0 with questIng 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quest 0's paged boxes with name tags, then the village menu with the quest in progress. */
public class QuestDialogTest extends Phone {

  @Test
  public void dialogPagesThenQuestInProgress() throws Exception {
    start("memory");
    toMenu();
    press(K1, K1);
    assertEquals(0, num("triggerNo"));
    assertEquals(3, num("face"));
    press(FIRE);
    assertEquals(0, num("triggerNo"));
    press(FIRE);
    assertEquals(1, num("triggerNo"));
    assertEquals(2, num("face"));
    pressUntil(FIRE, "mode", 1, 40);
    assertEquals(1, num("mode"));
    assertEquals(1, num("questIng"));
    assertEquals(0, num("vill_cursor"));
  }
}
