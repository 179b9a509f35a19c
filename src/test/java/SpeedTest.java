/*
 * Counts how much turn advances during a sleep on the title options page. Fast mode gives over 100
 * frames in 500 ms, and slow mode 5 to 11 in a second. Key 2 toggles between them.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SPEED SLOW makes each frame wait 100 ms more. */
public class SpeedTest extends Phone {

  static int framesIn(int millis) throws Exception {
    int turn = num("turn");
    Thread.sleep(millis);
    return num("turn") - turn;
  }

  @Test
  public void slowWaitsAFrameTenthOfASecond() throws Exception {
    start("memory");
    toMenu();
    press(K4);
    assertTrue(framesIn(500) > 100);
    press(K2);
    int slow = framesIn(1000);
    assertTrue(slow >= 5 && slow <= 11);
    press(K2);
    assertTrue(framesIn(500) > 100);
  }
}
