/*
 * Puts a monster beside a new archer with little HP and lets frames run until the village is
 * current again. It then checks HP, SP and EXP: 50 EXP less a tenth is 45.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** At 0 HP the archer is back in the village with half HP and SP and a tenth less EXP. */
public class DeathTest extends Phone {

  @Test
  public void deathReturnsToTheVillage() throws Exception {
    start("memory");
    dice(50);
    newGame();
    toField();
    set("EXP", 50);
    set("SP", 3);
    monsterBesidePlayer();
    framesUntil("current", 2, 200);
    assertEquals(2, num("current"));
    assertEquals(20, num("HP"));
    assertEquals(5, num("SP"));
    assertEquals(45, num("EXP"));
  }
}
