// Stand-in for the handset's API com.nokia.mid.ui.DirectGraphics: image drawing with a mirror.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

  /**
   * Real API adds vertical flips and rotations.
   */
  int FLIP_HORIZONTAL = 0x2000;

  /**
   * Draws img with its anchor point at x, y (anchor 0 is top-left). Manipulation 0 draws it as it
   * is; FLIP_HORIZONTAL draws it mirrored left to right, in the same place.
   */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
