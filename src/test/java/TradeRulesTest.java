/*
 * Loads a save holding 30 of item 9, then sells that item in the trade shop before and after
 * raising its count to 80.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The trade shop takes arrows only by 50, for half of 50 arrows' price. */
public class TradeRulesTest extends Phone {

  @Test
  public void arrowsSellOnlyByFifty() throws Exception {
    start("memory");
    int[] save = character();
    save[ITEMS + 9] = 30;
    loadGame(save);
    press(LEFT, FIRE);
    for (int i = 0; i < 9; i++) {
      press(DOWN);
    }
    press(FIRE);
    assertEquals(30, num("item_have", 9));
    assertEquals(3000, num("ZENY"));
    set("item_have", 9, 80);
    press(FIRE);
    // 80 drops to 30, so one lot of 50 sold for 125 zeny.
    assertEquals(30, num("item_have", 9));
    assertEquals(3125, num("ZENY"));
  }
}
