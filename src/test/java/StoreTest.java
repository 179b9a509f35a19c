/*
 * Starts a new game, enters village entry 2 and buys item 0 and then item 1 with FIRE, checking
 * zeny, stock and weight after each buy before leaving with 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The store sells the chosen item for zeny; 0 leaves. */
public class StoreTest extends Phone {

  @Test
  public void buysPotions() throws Exception {
    start("memory");
    newGame();
    press(LEFT, LEFT, FIRE);
    assertEquals(2, num("vill_isSub"));
    press(FIRE);
    assertEquals(2960, num("ZENY"));
    assertEquals(4, num("item_have", 0));
    assertEquals(310, num("WEIGHT"));
    // One buy of item 1 costs 50 zeny and adds 20 weight.
    press(DOWN, FIRE);
    assertEquals(2910, num("ZENY"));
    assertEquals(2, num("item_have", 1));
    assertEquals(330, num("WEIGHT"));
    press(K0);
    assertEquals(0, num("vill_isSub"));
  }
}
