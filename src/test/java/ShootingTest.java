/*
 * Sets up one kill that crosses both a level-up and the quest goal: monster 1 at 0 HP, EXP 9 and
 * 29 kills.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** FIRE aims with one arrow and hits; a kill pays zeny and EXP and counts for the quest. */
public class ShootingTest extends Phone {

  @Test
  public void hitAndKill() throws Exception {
    start("memory");
    dice(50);
    newGame();
    toField();
    set("EXP", 9);
    set("questKillNo", 29);
    set("monsterHp", 1, 0);
    press(FIRE);
    // The arrow is spent as soon as FIRE is pressed, taking item 9 from 50 to 49 and WEIGHT to
    // 295.
    assertEquals(49, num("item_have", 9));
    assertEquals(295, num("WEIGHT"));
    frames(10);
    assertEquals(-1, num("monsterAction", 1));
    assertEquals(3003, num("ZENY"));
    assertEquals(2, num("LEVEL"));
    assertEquals(25, num("STATUS_POINT"));
    assertEquals(1, num("SKILL_POINT"));
    assertEquals(30, num("questKillNo"));
    assertEquals("MISSION COMPLETE!", box());
    closeBox();
    press(FIRE);
    frames(10);
    // The second arrow hits monster 0, which drops from 105 to 101 HP and stays at action 0.
    assertEquals(105 - 4, num("monsterHp", 0));
    assertEquals(0, num("monsterAction", 0));
  }
}
