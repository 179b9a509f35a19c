// Stand-in for the handset's API com.nokia.mid.sound.Sound. Sound output is the device's: this
// keeps its tone and whether it is playing, and makes no audio.
package com.nokia.mid.sound;

public class Sound {

  public static final int FORMAT_TONE = 1;

  private final byte[] data;
  private final int type;
  private boolean playing;
  private int loop;

  public Sound(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  public void play(int loop) {
    this.loop = loop;
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}
