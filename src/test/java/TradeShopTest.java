/*
 * Loads a save holding one of item 10 with ARM set to 11, then sells item 0 and item 10 in village
 * entry 1 before leaving with 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The trade shop buys at half price; selling the last equipped bow unequips it. */
public class TradeShopTest extends Phone {

  @Test
  public void sellsAtHalfPrice() throws Exception {
    start("memory");
    int[] save = character();
    save[ITEMS + 10] = 1;
    save[ARM] = 11;
    loadGame(save);
    press(LEFT, FIRE);
    assertEquals(1, num("vill_isSub"));
    press(FIRE);
    assertEquals(2, num("item_have", 0));
    // Selling one of item 0 raises zeny from 3000 by 20.
    assertEquals(3020, num("ZENY"));
    for (int i = 0; i < 10; i++) {
      press(DOWN);
    }
    press(FIRE);
    assertEquals(0, num("item_have", 10));
    assertEquals(3270, num("ZENY"));
    assertEquals(0, num("nowArm", 0));
    press(K0);
    assertEquals(0, num("vill_isSub"));
  }
}
