/*
 * Every entry of the loaded record has its own value. It is saved at Kafra, the game exits, and
 * the MIDlet starts again on the same file store. The test passes only if save and load keep every
 * field in its place.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** A character saved at Kafra is the same after quitting, starting again and LOAD GAME. */
public class RestartTest extends Phone {

  /** The character's state in save()'s order, without WEIGHT, which load() works out. */
  static int[] state() throws Exception {
    String[] names = {"ZENY", "LEVEL", "EXP", "HP", "SP", "STATUS_POINT", "SKILL_POINT", "STR",
        "DEX", "INT", "VIT", "AGI", "LUK"};
    // s[i] holds record entry i + 1, because entry 0 is not read back. The 42 entries run from
    // ZENY to horongKillNo.
    int[] s = new int[42];
    for (int i = 0; i < names.length; i++) {
      s[i] = num(names[i]);
    }
    for (int i = 0; i < 4; i++) {
      s[13 + i] = num("SKILLS", i);
      s[38 + i] = num(new String[] {"questNo", "questIng", "questKillNo", "horongKillNo"}[i]);
    }
    for (int i = 0; i < 18; i++) {
      s[17 + i] = num("item_have", i);
    }
    s[35] = num("slots", 0);
    s[36] = num("nowArm", 0);
    s[37] = num("nowArm", 1);
    return s;
  }

  @Test
  public void sameCharacterAfterRestart() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("rag").toString());
    start("file");
    // Entry 0 is 0, and each later entry differs from its neighbours, so any shifted or swapped
    // field shows up.
    int[] save = {0, 12345, 12, 77, 50, 20, 3, 2, 9, 8, 7, 6, 5, 4, 1, 2, 0, -1,
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 3, 11, 16, 2, 1, 5, 6};
    loadGame(save);
    int[] before = state();
    // Entry 0 is dropped before comparing, to match state()'s shift.
    assertArrayEquals(Arrays.copyOfRange(save, 1, 43), before);
    // Opens Kafra, saves, closes the box and moves down to the exit entry.
    press(RIGHT, FIRE, FIRE, FIRE, DOWN, DOWN, DOWN, DOWN);
    assertTrue(exitWith(FIRE));

    start("file");
    toMenu();
    press(K2);
    assertArrayEquals(before, state());
  }
}
