/*
 * Loads a level-10 archer with skills 1 to 3 and 160 SP. Monster 1 is taken out and monster 0 is
 * given 1000 HP, so every hit lands on monster 0. Each skill is bound to STAR through the skill
 * tab and fired after K0 closes the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The * shortcut fires the chosen skill for SP, or says "Not enough SP!". */
public class SkillsTest extends Phone {

  @Test
  public void shortcutSkillsPaySp() throws Exception {
    start("memory");
    dice(50);
    int[] save = character();
    save[LEVEL] = 10;
    save[STR] = 20;
    save[STR + 2] = 50;
    save[SP] = 160;
    save[SKILLS + 1] = 1;
    save[SKILLS + 2] = 1;
    save[SKILLS + 3] = 1;
    save[SLOT] = 2;
    loadGame(save);
    toField();
    set("healCurrent", Long.MAX_VALUE / 2);
    set("monsterAction", 1, -1);
    set("monsterHp", 0, 1000);

    press(STAR);
    frames(20);
    assertEquals(155, num("SP"));
    // Skill 1 costs 5 SP and hits twice: 27 * 55 / 100 is 14, less 4 is 10, so HP goes from 1000
    // to 980.
    assertEquals(1000 - 2 * (27 * 55 / 100 - 4), num("monsterHp", 0));

    press(POUND, RIGHT, DOWN, DOWN, STAR, K0, STAR);
    frames(12);
    assertEquals(140, num("SP"));
    // Skill 2 costs 15 SP and hits once: 27 * 150 / 100 is 40, less 4 is 36, leaving 944.
    assertEquals(980 - (27 * 150 / 100 - 4), num("monsterHp", 0));

    press(POUND, RIGHT, DOWN, DOWN, DOWN, STAR, K0, STAR);
    assertEquals(115, num("SP"));
    // Skill 3 costs 25 SP, starts con_time, and raises getAtk to 27 * 130 / 100, which is 35.
    assertTrue(num("con_time") >= 38);
    assertEquals(27 * 130 / 100, call("getAtk"));

    set("SP", 0);
    press(STAR);
    // With 0 SP, STAR opens the refusal box instead of firing.
    assertEquals(2, num("mode"));
    assertEquals("Not enough SP!", box());
  }
}
