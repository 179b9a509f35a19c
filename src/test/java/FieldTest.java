/*
 * Starts a new game, enters the field with FIRE, and checks the objective box and the monster
 * lineup. One RIGHT and 250 frames reach map screen 5 with the archer stopped at 120,64. Then LEFT
 * is pressed until the village is current again.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The field opens with the quest objective; walking crosses screens and leads back. */
public class FieldTest extends Phone {

  @Test
  public void walkToTheLastScreenAndBackToTheVillage() throws Exception {
    start("memory");
    dice(50);
    newGame();
    press(FIRE);
    assertEquals(3, num("current"));
    assertEquals(2, num("mode"));
    assertEquals("CATCH 30 MONSTERS!!", box());
    assertEquals(2, num("monsterNo", 0));
    assertEquals(0, num("monsterNo", 1));
    closeBox();
    assertEquals(0, num("mode"));
    press(RIGHT);
    frames(250);
    assertEquals(5, num("MAPX"));
    assertEquals(120, num("plX"));
    assertEquals(64, num("plY"));
    press(LEFT);
    framesUntil("current", 2, 400);
    assertEquals(2, num("current"));
  }
}
