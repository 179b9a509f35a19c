// Stand-in for the handset's API com.nokia.mid.ui.DirectUtils, drawing through MIDP 2's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

  /** Returns a DirectGraphics that draws into g, within g's clip. */
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (anchor == 0) {
          anchor = Graphics.TOP | Graphics.LEFT;
        }
        // Other manipulations draw unchanged here; the handset's API also applies them.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
      }
    };
  }
}
