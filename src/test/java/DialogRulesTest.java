/*
 * Passes a string to setBoxText, then checks how each setQuestString call splits it into rows of
 * quest_buf. It also checks whether isNextBox reports a further page.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** setQuestString fills a box page by page; ';' ends a line and is not shown. */
public class DialogRulesTest extends Phone {

  static String line(int row) throws Exception {
    String text = new String(((char[][]) get("quest_buf"))[row]);
    // A row ends at its first newline, or at the array's end when there is none.
    return text.substring(0, text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n'));
  }

  @Test
  public void pagesAndLineBreaks() throws Exception {
    start("memory");
    newGame();
    call("setBoxText", "AB;CDEFGHIJ", -1, 0, 0, 0, 40, 24);
    call("setQuestString");
    assertEquals("AB", line(0));
    assertEquals("CDEFG", line(1));
    assertEquals(true, call("isNextBox"));
    call("setQuestString");
    assertEquals("HIJ", line(0));
    assertEquals("", line(1));
    assertEquals(false, call("isNextBox"));
  }
}
