/*
 * RIGHT and FIRE open Kafra from the village menu, and its entries are tried in turn: saving
 * writes one record, and loading after 1.OK brings back the saved zeny. The system entries then
 * toggle sound and speed, and the last one exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Kafra saves, loads after 1.OK, toggles sound and speed, and exits the game. */
public class KafraTest extends Phone {

  @Test
  public void saveLoadTogglesAndExit() throws Exception {
    start("memory");
    newGame();
    press(RIGHT, FIRE);
    assertEquals(3, num("vill_isSub"));
    press(FIRE);
    assertEquals("Game saved", box());
    assertEquals(1, RecordStore.openRecordStore("RagArcher", false).getNumRecords());
    press(FIRE);
    set("ZENY", 5);
    // Zeny was lowered after the save, so the load can be seen bringing back 3000.
    press(DOWN, FIRE);
    assertEquals(5, num("kafraCursor"));
    press(K1);
    assertEquals(3000, num("ZENY"));
    pressUntil(FIRE, "mode", 1, 5);
    press(RIGHT, FIRE, DOWN, DOWN, FIRE);
    assertEquals(false, get("isSound"));
    press(DOWN, FIRE);
    assertEquals(false, get("isSpeedFast"));
    press(FIRE);
    assertEquals(true, get("isSpeedFast"));
    press(DOWN);
    assertTrue(exitWith(FIRE));
  }
}
