/*
 * Loads a character with one skill point, one of item 10 and 20 HP, opens the field menu with
 * POUND, and moves tab by tab with RIGHT. FIRE on each tab does one job: it spends a status point
 * on STR, learns skill 1 (which STAR then binds to slot 0), equips and unequips item 11, and uses
 * item 0 to raise HP from 20 to 40. The system tab saves, restores mode 0 with K0, then toggles
 * sound and speed and exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The field menu's five tabs: status, skill, equip, item and system. */
public class FieldMenuTest extends Phone {

  @Test
  public void everyTabDoesItsJob() throws Exception {
    start("memory");
    dice(50);
    int[] save = character();
    save[SKILLS + 1] = 0;
    save[SKILL_POINT] = 1;
    save[ITEMS + 10] = 1;
    save[HP] = 20;
    loadGame(save);
    toField();
    press(POUND);
    assertEquals(1, num("mode"));
    press(FIRE);
    assertEquals(2, num("STR"));
    assertEquals(23, num("STATUS_POINT"));

    press(RIGHT, DOWN, FIRE, STAR);
    assertEquals(1, num("SKILLS", 1));
    assertEquals(0, num("SKILL_POINT"));
    assertEquals(2, num("slots", 0));

    press(RIGHT, FIRE);
    assertEquals(11, num("nowArm", 0));
    // The expected attack is 10 higher while item 11 is equipped, and the second FIRE takes it off
    // again.
    assertEquals(7 + 2 + 10, call("getAtk"));
    press(FIRE);
    assertEquals(7 + 2, call("getAtk"));

    press(RIGHT, FIRE);
    assertEquals(2, num("item_have", 0));
    assertEquals(40, num("HP"));

    press(RIGHT, FIRE);
    assertEquals("Game saved", box());
    assertEquals(1, RecordStore.openRecordStore("RagArcher", false).getNumRecords());
    closeBox();
    assertEquals(1, num("mode"));
    press(K0);
    assertEquals(0, num("mode"));
    assertEquals(2, tone());

    press(POUND, LEFT, DOWN, FIRE);
    assertEquals(false, get("isSound"));
    assertEquals(-1, tone());
    press(DOWN, FIRE);
    assertEquals(false, get("isSpeedFast"));
    press(FIRE, DOWN);
    assertTrue(exitWith(FIRE));
  }
}
