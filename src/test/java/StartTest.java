/*
 * Key 7 takes logo 1 from mode 0 to 1 and then moves to the title (current 1), where tone 3 plays.
 * 700 ms later isBlank must have flipped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Logo 1, logo 2, then the title with its tune and a blinking PRESS ANY KEY. */
public class StartTest extends Phone {

  @Test
  public void logosLeadToTheBlinkingTitle() throws Exception {
    start("memory");
    assertEquals(0, num("current"));
    assertEquals(0, num("mode"));
    press(K7);
    assertEquals(1, num("mode"));
    press(K7);
    assertEquals(1, num("current"));
    assertEquals(0, num("mode"));
    assertEquals(3, tone());
    boolean blank = (Boolean) get("isBlank");
    Thread.sleep(700);
    assertNotEquals(blank, get("isBlank"));
  }
}
