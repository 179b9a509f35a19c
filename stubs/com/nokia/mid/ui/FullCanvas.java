// Stand-in for the handset's API com.nokia.mid.ui.FullCanvas: a Canvas that fills the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Accepts commands; Nokia's FullCanvas rejects them.
 */
public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
