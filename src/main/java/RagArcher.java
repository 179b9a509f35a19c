/*
 * MIDlet entry point: the first startApp builds and shows the GameCanvas and publishes static
 * handles; every startApp call then runs the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RagArcher extends MIDlet{
  static Display dis = null;
  static GameCanvas gc = null;
  static RagArcher _this = null;
  boolean isStart = true;
  protected void destroyApp(boolean arg0) {
  }
  
  protected void pauseApp() {
  }

  protected void startApp() {    
    // The flag stops a resume from creating a second canvas.
    if (isStart){    
         dis = Display.getDisplay(this);
       gc = new GameCanvas();
       dis.setCurrent(gc);
       _this = this;
       
      isStart = false;
    } 
    gc.run();

  }
  
}
