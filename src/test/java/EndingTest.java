/*
 * Loads a level-34 save whose quest 5 kills are already met, presses FIRE through the reward into
 * the ending screen, and waits up to 3000 frames for the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quest 5's reward leads to the ending: credits scroll, "Thank you" fades in, then the title. */
public class EndingTest extends Phone {

  @Test
  public void endingReturnsToTheTitle() throws Exception {
    start("memory");
    int[] save = character();
    save[LEVEL] = 34;
    save[QUEST_NO] = 5;
    save[QUEST_KILLS] = 20;
    writeSave(save);
    toMenu();
    press(K2);
    assertEquals(2, num("questIng"));
    pressUntil(FIRE, "current", 4, 10);
    assertEquals(4, num("current"));
    framesUntil("current", 1, 3000);
    assertEquals(1, num("current"));
    // These show that the credits scrolled well off the top and the fade got far along before the
    // title came back.
    assertTrue(num("endingY") < -600);
    assertTrue(num("endingRGB") > 400);
  }
}
