/*
 * Checks that the MIDlet is alive at the menu, that key 6 destroys it within exitWith's wait, and
 * that no tone plays after that.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key 6 on the menu stops the sound and destroys the MIDlet. */
public class ExitTest extends Phone {

  @Test
  public void menuExitDestroysTheMidlet() throws Exception {
    start("memory");
    toMenu();
    assertFalse(destroyed());
    assertTrue(exitWith(K6));
    assertEquals(-1, tone());
  }
}
