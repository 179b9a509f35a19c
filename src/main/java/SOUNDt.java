/*
 * Lazily created singleton that loads four tone resources into fixed-size byte buffers and wraps
 * each as a Nokia tone Sound. The play method stops every tone, returns early when
 * GameCanvas.isSound is off, and otherwise maps a game sound id onto one loaded tone.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SOUNDt {
  
  static SOUNDt soundt = null;
  static SOUNDt getInstance() {
        if (soundt == null) { soundt = new SOUNDt();}
        return soundt;
    }
  
  Sound[] sound = new Sound[4];
  
  byte[][] soundData = new byte[4][];

  SOUNDt() {
        initSound();
    }

  void initSound() {
    try {
      // Each buffer length sets how many bytes the single read below can take from the resource at
      // the same index in files.
      soundData[0] = new byte[19];
      soundData[1] = new byte[31];
      soundData[2] = new byte[236];
      soundData[3] = new byte[202];
      
      String[] files = new String[] {
        "/ragmos_attack.ott", "/ragmos_levelup.ott", "/ragma_field.ott",
        "/ragma_open.ott"
      };
      for (int i = 0; i < files.length; i++) {
        InputStream stream = Runtime.getRuntime().getClass().getResourceAsStream(files[i]);
        stream.read(soundData[i]);
        stream.close();
      }
      
      sound[0] = new Sound(soundData[0],Sound.FORMAT_TONE);
      sound[1] = new Sound(soundData[1],Sound.FORMAT_TONE);
      sound[2] = new Sound(soundData[2],Sound.FORMAT_TONE);
      sound[3] = new Sound(soundData[3],Sound.FORMAT_TONE);

    } catch (Exception e) { }
  }

  void play(int sou) {
    int sId = sou;
    // Stopping comes before the mute check, so a muted request still silences any playing tone.
    stop();
    if (!GameCanvas.isSound) return;
    try {
      // map the requested sound id to a loaded tone
      switch (sId) {
        // For example, id 6 plays tone 1 (ragmos_levelup), ids 2 to 4 share tone 0, and any
        // unlisted id plays nothing.
        case 6:
          sId = 1;
          sound[sId].play(1);
          break;
        case 0:
          sId = 3;
          sound[sId].play(1);
          break;
        case 1:
          sId = 2;
          sound[sId].play(1);
          break;
        case 2:
        case 3:
        case 4:
          sId = 0;
          sound[sId].play(1);
          break;
      }
      System.gc();
    } catch (Exception e) {
    }
  }
  
  void stop() {
    // Stopping every slot keeps at most one tone audible at a time.
    for (int i = 0; i < sound.length; i++) {
      sound[i].stop();
    }
  }
  
}
