/*
 * Sets the dice to force each outcome. A high roll makes monster 0 walk down, and a roll of 5
 * makes its attack miss and show effect 4. A roll of 50 lets it hit. With the monster moved away
 * and a high roll, the archer goes into action 9 and regains HP.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The field's monsters wander and attack, hits cost HP or MISS; an idle archer rests and heals. */
public class FieldRulesTest extends Phone {

  @Test
  public void monstersWanderAttackAndMiss() throws Exception {
    start("memory");
    dice(50);
    newGame();
    toField();
    dice(99);
    int y = num("monsterY", 0);
    frames(10);
    assertTrue(num("monsterY", 0) > y);

    set("HP", 30000);
    monsterBesidePlayer();
    dice(5);
    frames(20);
    assertEquals(30000, num("HP"));
    int[] effects = (int[]) get("effectValue");
    assertTrue(Arrays.stream(effects).anyMatch(e -> e == 4));
    dice(50);
    frames(5);
    assertTrue(num("HP") < 30000);

    dice(99);
    set("monsterX", 0, 120);
    set("HP", 10);
    framesUntil("action", 9, 100);
    assertEquals(9, num("action"));
    // Healing while resting happens in real time, so the test sleeps instead of counting frames.
    Thread.sleep(1200);
    assertTrue(num("HP") > 10);
  }
}
