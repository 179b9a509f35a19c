/*
 * Loads a save with quest 0's 30 kills met. LOAD GAME then pays the reward (SKILLS[0] goes from -1
 * to 0 and the count resets), and paging on moves questIng to 3. After that, coming back from the
 * field only shows PAYON until LEVEL is 8, and then quest 1 begins.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A met goal pays its reward; the next quest waits for its level behind "PAYON". */
public class QuestChainTest extends Phone {

  static void backToTheVillage() throws Exception {
    toField();
    press(LEFT);
    framesUntil("current", 2, 100);
  }

  @Test
  public void rewardThenPayonThenNextQuest() throws Exception {
    start("memory");
    dice(50);
    int[] save = character();
    save[QUEST_KILLS] = 30;
    writeSave(save);
    toMenu();
    press(K2);
    assertEquals(2, num("questIng"));
    assertEquals(0, num("SKILLS", 0));
    assertEquals(0, num("questKillNo"));
    pressUntil(FIRE, "mode", 1, 20);
    assertEquals(3, num("questIng"));

    backToTheVillage();
    assertEquals("PAYON", box());
    press(FIRE);
    assertEquals(1, num("mode"));

    set("LEVEL", 8);
    backToTheVillage();
    assertEquals(1, num("questNo"));
    assertEquals(0, num("questIng"));
    assertEquals("Are you a \u2026 hunter?", ((String[]) get("quest_Str"))[0]);
  }
}
