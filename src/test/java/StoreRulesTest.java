/*
 * A load with 30 zeny cannot buy item 0. At 3000 zeny with STR 1, 50 more arrows (item 9) do not
 * fit the weight. With STR 10 they still cost too much at 249 zeny, and at 3000 they cost 250 and
 * bring WEIGHT to 550.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Buying needs the whole price and room in the weight; arrows come 50 at a time. */
public class StoreRulesTest extends Phone {

  static void assertHave(int item, int count, int zeny) throws Exception {
    assertEquals(count, num("item_have", item));
    assertEquals(zeny, num("ZENY"));
  }

  @Test
  public void refusedForWantOfZenyOrWeight() throws Exception {
    start("memory");
    int[] save = character();
    save[ZENY] = 30;
    loadGame(save);
    press(LEFT, LEFT, FIRE, FIRE);
    assertHave(0, 3, 30);

    set("ZENY", 3000);
    press(DOWN, DOWN, DOWN, FIRE);
    assertHave(9, 50, 3000);

    set("STR", 10);
    set("ZENY", 249);
    press(FIRE);
    assertHave(9, 50, 249);

    set("ZENY", 3000);
    press(FIRE);
    assertHave(9, 100, 2750);
    assertEquals(550, num("WEIGHT"));
  }
}
