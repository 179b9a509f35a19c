/*
 * Calls putExp and getSkillValue by reflection and sets LEVEL and SKILLS directly, so the level
 * curve and skill table are checked without playing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** putExp's level-up threshold and cap, and getSkillValue's (cost, value) pair per level. */
public class ExpRulesTest extends Phone {

  @Test
  public void levelUpNeedsMoreThanTheThreshold() throws Exception {
    start("memory");
    newGame();
    // At level 1, nine EXP stays below the threshold. The tenth point levels up, resets EXP to 0
    // and adds one status point and one skill point.
    call("putExp", 9);
    assertEquals(1, num("LEVEL"));
    assertEquals(9, num("EXP"));
    call("putExp", 1);
    assertEquals(2, num("LEVEL"));
    assertEquals(0, num("EXP"));
    assertEquals(25, num("STATUS_POINT"));
    assertEquals(1, num("SKILL_POINT"));
    assertEquals(45, num("HP"));

    set("LEVEL", 10);
    // At level 10, 320 EXP is not enough and one more point levels up.
    call("putExp", 320);
    assertEquals(10, num("LEVEL"));
    call("putExp", 1);
    assertEquals(11, num("LEVEL"));

    set("LEVEL", 50);
    // Level 50 is the cap: 5000 EXP leaves the level unchanged and EXP at 0.
    call("putExp", 5000);
    assertEquals(50, num("LEVEL"));
    assertEquals(0, num("EXP"));
  }

  @Test
  public void skillValuesFollowTheLevel() throws Exception {
    start("memory");
    set("SKILLS", 0, 10);
    set("SKILLS", 1, 3);
    set("SKILLS", 2, 0);
    set("SKILLS", 3, 1);
    // The flag picks one half of the pair: true gives the SP cost and false the value. For
    // example, skill 1 at level 3 costs 7 and is worth 65.
    assertEquals(20, call("getSkillValue", 0, false));
    assertEquals(7, call("getSkillValue", 1, true));
    assertEquals(65, call("getSkillValue", 1, false));
    assertEquals(0, call("getSkillValue", 2, true));
    assertEquals(25, call("getSkillValue", 3, true));
    assertEquals(130, call("getSkillValue", 3, false));
  }
}
