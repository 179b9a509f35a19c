/*
 * Follows tone from the village (3) through the field (2), a shot (0) and a level-up (1). It then
 * turns sound off on the system tab and checks that neither closing the menu nor walking back to
 * the village starts a tone.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Village, field, hit and level-up tones; with sound off none plays. */
public class SoundTest extends Phone {

  @Test
  public void tonesFollowEventsUntilSoundIsOff() throws Exception {
    start("memory");
    dice(50);
    newGame();
    assertEquals(3, tone());
    toField();
    assertEquals(2, tone());
    press(FIRE);
    frames(10);
    assertEquals(0, tone());
    set("EXP", 9);
    call("putExp", 1);
    assertEquals(1, tone());

    press(POUND, LEFT, DOWN, FIRE, K0);
    assertEquals(-1, tone());
    press(LEFT);
    framesUntil("current", 2, 100);
    assertEquals(2, num("current"));
    assertEquals(-1, tone());
  }
}
