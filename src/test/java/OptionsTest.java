/*
 * Points user.home at a fresh temporary directory so the file record store starts empty. It
 * toggles both options on the title's options page and checks the new labels. It then starts again
 * on the same directory to see both settings read back.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** Sound and speed toggle, their labels change, and the next start reads them again. */
public class OptionsTest extends Phone {

  @Test
  public void togglesAreStoredForTheNextStart() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("rag").toString());
    start("file");
    toMenu();
    press(K4);
    assertEquals(4, num("menu_cursor"));
    press(K1, K2);
    assertEquals(false, get("isSound"));
    assertEquals(false, get("isSpeedFast"));
    String[][] menus = (String[][]) get("menus");
    assertEquals("1.SOUND-OFF", menus[1][0]);
    assertEquals("2.SPEED-SLOW", menus[1][1]);
    press(K3);
    assertEquals(0, num("menu_cursor"));

    start("file");
    assertEquals(false, get("isSound"));
    assertEquals(false, get("isSpeedFast"));
  }
}
