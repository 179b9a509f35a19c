/*
 * Calls getRandomItem, the kill handler, directly with a monster number. isQuestMessage is cleared
 * first so that each call can open its own box. Quest 0 counts monster 1. Quest 4 keeps
 * horongKillNo apart from questKillNo and completes with monster 8. Quest 5 ignores monster 8 and
 * completes with monster 10.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Kills count for each quest's goal, a met goal is paid for, and quest 5's fox appears. */
public class QuestRulesTest extends Phone {

  static void kill(int monster) throws Exception {
    set("isQuestMessage", false);
    call("getRandomItem", monster, false);
  }

  @Test
  public void killsCountTowardsEachGoal() throws Exception {
    start("memory");
    dice(50);
    newGame();
    toField();
    set("questKillNo", 28);
    kill(1);
    assertEquals(29, num("questKillNo"));
    assertEquals("GOT RED HUB!", box());
    kill(1);
    assertEquals("MISSION COMPLETE!", box());
    // A third kill, without clearing the flag, leaves the count at 30, the goal.
    call("getRandomItem", 1, false);
    assertEquals(30, num("questKillNo"));

    set("questNo", 4);
    set("questKillNo", 19);
    set("horongKillNo", 19);
    kill(9);
    kill(1);
    assertEquals(20, num("horongKillNo"));
    assertEquals(19, num("questKillNo"));
    kill(8);
    assertEquals("MISSION COMPLETE!", box());

    set("questNo", 5);
    set("questKillNo", 19);
    kill(8);
    assertEquals(19, num("questKillNo"));
    kill(10);
    assertEquals("MISSION COMPLETE!", box());

    // A high roll makes initMon put monster 10 second in quest 5's lineup.
    dice(99);
    call("initMon");
    assertEquals(10, num("monsterNo", 1));

    set("questNo", 3);
    set("item_have", 5, 30);
    // With 30 of item 5 held, setQuestManager takes all of them, adds 30000 zeny and moves
    // questIng to 2.
    call("setQuestManager");
    assertEquals(2, num("questIng"));
    assertEquals(0, num("item_have", 5));
    assertEquals(33000, num("ZENY"));
  }
}
