// Stand-in for the handset's API com.nokia.mid.sound.Sound. Sound output is the device's: this
// keeps its tone and whether it is playing, and makes no audio.
package com.nokia.mid.sound;

public class Sound {

  public static final int FORMAT_TONE = 1;

  private final byte[] tone;
  private boolean playing;

  public Sound(byte[] tone, int format) {
    this.tone = tone;
  }

  /**
   * loops is ignored; the handset repeats that often.
   */
  public void play(int loops) {
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}
