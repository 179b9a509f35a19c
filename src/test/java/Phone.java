/*
 * Gives each test a scripted phone. start launches the MIDlet and waits for a fresh GameCanvas.
 * press and frames feed keys and let the game loop advance. get, set, call and dice reach the
 * canvas by reflection. character, writeSave and loadGame build a save record by the indexes below
 * and load it through the title menu. Every reflective access goes through onEventThread, so it
 * runs between frames.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays RagArcher as a phone does: MicroEmulator starts the MIDlet through its MIDlet class loader,
 * keys reach the game through the display, and the game's state is read by reflection on the
 * running canvas, on the emulator's event thread so that no frame runs meanwhile.
 */
abstract class Phone {

  /**
   * These are the character codes of the phone keys '0' to '7', '8', '*' and '#'. The directions
   * reuse keys 4, 5, 6 and 8.
   */
  static final int K0 = 48, K1 = 49, K2 = 50, K3 = 51, K4 = 52, K5 = 53, K6 = 54, K7 = 55;
  static final int LEFT = K4, FIRE = K5, RIGHT = K6, DOWN = 56, STAR = 42, POUND = 35;

  /** Indexes into a saved record, in save()'s order. */
  static final int ZENY = 1, LEVEL = 2, EXP = 3, HP = 4, SP = 5, STATUS_POINT = 6,
      SKILL_POINT = 7, STR = 8, SKILLS = 14, ITEMS = 18, SLOT = 36, ARM = 37, QUEST_NO = 39,
      QUEST_ING = 40, QUEST_KILLS = 41;

  /**
   * State shared by all helpers: the GameCanvas of the latest start, its display access, and the
   * thread seen running jobs queued through callSerially.
   */
  static Object canvas;
  static DisplayAccess display;
  static Thread eventThread;

  /** Starts the MIDlet with the record store "memory" or "file" and waits for its canvas. */
  static void start(String rms) throws Exception {
    // The previous canvas is kept so that the wait below ends only on a canvas from this launch,
    // not on one left from an earlier start in the same test.
    Object old = canvas;
    Headless.main(new String[] {"--rms", rms, "RagArcher"});
    // Polls every 20 ms for up to 20 s. On timeout the loop simply ends, and later calls use
    // whatever canvas was found.
    long end = System.currentTimeMillis() + 20000;
    do {
      Thread.sleep(20);
      display = MIDletBridge.getMIDletAccess() == null ? null
          : MIDletBridge.getMIDletAccess().getDisplayAccess();
      canvas = display == null ? null : display.getCurrent();
    } while ((canvas == null || canvas == old || !canvas.getClass().getName().equals("GameCanvas"))
        && System.currentTimeMillis() < end);
    // A few frames let the game's first runs finish before the test reads any state.
    frames(3);
  }

  static <T> T onEventThread(Callable<T> job) throws Exception {
    // A job already on the event thread must run inline, because queueing it would make the thread
    // wait on itself. Nested helpers such as monsterBesidePlayer depend on this.
    if (Thread.currentThread() == eventThread) {
      return job.call();
    }
    FutureTask<T> task = new FutureTask<T>(() -> {
      // The thread is learnt only from a queued job, so the inline check works once any job has
      // run.
      eventThread = Thread.currentThread();
      return job.call();
    });
    display.getDisplay().callSerially(task);
    // Waits at most 10 s. A timeout, or an exception thrown by the job, fails the test.
    return task.get(10, TimeUnit.SECONDS);
  }

  /** Waits until n runs of the event thread have passed, each one frame of the game. */
  static void frames(int n) throws Exception {
    for (int i = 0; i < n; i++) {
      // Each empty job waits behind whatever the event thread already has queued, so pending game
      // work runs first.
      onEventThread(() -> null);
    }
  }

  /** Presses each key as a phone does, then lets the game draw a few frames. */
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      display.keyPressed(key);
      // Eight frames after each key let the game react before the next key or assertion.
      frames(8);
    }
  }

  /** Lets frames pass until the game field reaches value, at most max of them. */
  static void framesUntil(String field, int value, int max) throws Exception {
    // The field is read before each frame, so a field already at value costs no frames. After max
    // frames the loop ends quietly, and the caller's assertion reports the failure.
    for (int i = 0; i < max && num(field) != value; i++) {
      frames(1);
    }
  }

  /** Pages through a field message box, which takes keys only 500 ms after it opened. */
  static void closeBox() throws Exception {
    // 600 ms covers the 500 ms in which the box ignores keys. After that, FIRE pages on while mode
    // is 2, at most 10 times.
    Thread.sleep(600);
    for (int i = 0; i < 10 && num("mode") == 2; i++) {
      press(FIRE);
    }
  }

  /** Presses key until the game field reaches value, at most max times. */
  static void pressUntil(int key, String field, int value, int max) throws Exception {
    for (int i = 0; i < max && num(field) != value; i++) {
      press(key);
    }
  }

  static Field field(Class<?> type, String name) throws Exception {
    Field f = type.getDeclaredField(name);
    // The game's fields are private, so access checks are switched off.
    f.setAccessible(true);
    return f;
  }

  static Object get(String name) throws Exception {
    // Only fields declared by the canvas's own class are found, not inherited ones.
    return onEventThread(() -> field(canvas.getClass(), name).get(canvas));
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  static int num(String array, int index) throws Exception {
    // Array.get boxes byte, short and int elements alike, so any numeric array reads back as an
    // int.
    return ((Number) Array.get(get(array), index)).intValue();
  }

  /** Sets a field of the game, narrowing an int to the field's own type. */
  static void set(String name, Object value) throws Exception {
    onEventThread(() -> {
      Field f = field(canvas.getClass(), name);
      // Field.set does not narrow a boxed Integer, so an Integer meant for a short or byte field
      // is converted first.
      f.set(canvas, narrow(f.getType(), value));
      return null;
    });
  }

  static void set(String array, int index, int value) throws Exception {
    onEventThread(() -> {
      Object a = field(canvas.getClass(), array).get(canvas);
      // The element type comes from the array object itself, so the same call works for int, short
      // and byte arrays.
      Array.set(a, index, narrow(a.getClass().getComponentType(), value));
      return null;
    });
  }

  /** The text of the open message box. */
  static String box() throws Exception {
    return new String((char[]) get("triggerText"));
  }

  static Object narrow(Class<?> type, Object value) {
    if (type == short.class) {
      return ((Integer) value).shortValue();
    }
    // Other types, such as int, long and boolean, pass through unchanged, so the box of the value
    // must already match the field.
    return type == byte.class ? (Object) ((Integer) value).byteValue() : value;
  }

  /** Calls a method of the game by name on the event thread. */
  static Object call(String name, Object... args) throws Exception {
    return onEventThread(() -> {
      for (Method m : canvas.getClass().getDeclaredMethods()) {
        // Methods are matched by name and argument count only, and the first match is invoked.
        // invoke unwraps the boxed arguments.
        if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
          m.setAccessible(true);
          return m.invoke(canvas, args);
        }
      }
      throw new NoSuchMethodException(name);
    });
  }

  /** Makes every draw of the game's dice give value. */
  static void dice(int value) throws Exception {
    onEventThread(() -> {
      // ran is static, hence the null target. Only nextInt() is overridden, so draws the game
      // makes through it return value.
      field(canvas.getClass(), "ran").set(null, new Random() {
        public int nextInt() {
          return value;
        }
      });
      return null;
    });
  }

  /** The tone SOUNDt is playing (0 to 3), or -1 for none; read off the event thread. */
  static int tone() throws Exception {
    // SOUNDt must be loaded through the canvas's class loader, because the MIDlet's classes live
    // in MicroEmulator's loader.
    Class<?> soundt = canvas.getClass().getClassLoader().loadClass("SOUNDt");
    // The static soundt holds an instance whose sound array has one entry per tone. The index of
    // the first entry with playing set is the result.
    Object[] sounds = (Object[]) field(soundt, "sound").get(field(soundt, "soundt").get(null));
    for (int i = 0; i < sounds.length; i++) {
      if (field(sounds[i].getClass(), "playing").getBoolean(sounds[i])) {
        return i;
      }
    }
    return -1;
  }

  /** Presses a key that ends the game, and waits until the MIDlet is destroyed. */
  static boolean exitWith(int key) throws Exception {
    display.keyPressed(key);
    for (int i = 0; i < 100 && !destroyed(); i++) {
      Thread.sleep(50);
    }
    return destroyed();
  }

  static boolean destroyed() {
    // A missing MIDlet, or one of another class, counts as destroyed.
    return MIDletBridge.getCurrentMIDlet() == null
        || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("RagArcher");
  }

  /** A new character's record, with quest 0 in progress. */
  static int[] character() {
    // Index 0 and every entry not set here stay 0.
    int[] r = new int[43];
    r[ZENY] = 3000;
    r[LEVEL] = 1;
    r[HP] = 40;
    r[SP] = 10;
    r[STATUS_POINT] = 24;
    // The six stats from STR start at 1, and the four SKILLS entries start at -1.
    for (int i = STR; i < SKILLS + 4; i++) {
      r[i] = i < SKILLS ? 1 : -1;
    }
    r[ITEMS] = 3;
    r[ITEMS + 1] = 1;
    r[ITEMS + 9] = 50;
    r[QUEST_ING] = 1;
    return r;
  }

  static void writeSave(int[] record) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (int value : record) {
      // Each value becomes a 4-byte big-endian int, and the record is these ints in index order.
      out.writeInt(value);
    }
    RecordStore store = RecordStore.openRecordStore("RagArcher", true);
    // The record is added to the RagArcher store, which is created if it is missing.
    store.addRecord(bytes.toByteArray(), 0, bytes.size());
    store.closeRecordStore();
  }

  /** Puts monster 0 idle beside the archer. */
  static void monsterBesidePlayer() throws Exception {
    // Doing the reads and sets in one job keeps the game from moving between reading plX and
    // placing the monster. The inner calls run inline.
    onEventThread(() -> {
      set("monsterX", 0, num("plX") + 10);
      set("monsterY", 0, num("plY"));
      set("monsterAction", 0, 0);
      return null;
    });
  }

  /** From the first logo to the title menu. */
  static void toMenu() throws Exception {
    // Three presses of key 1 pass both logos and the title prompt.
    press(K1, K1, K1);
  }

  /** Starts a new game and reads quest 0's dialog through to the village menu. */
  static void newGame() throws Exception {
    toMenu();
    press(K1, K1);
    // FIRE pages the dialog until mode 1 (the village menu), at most 40 times.
    pressUntil(FIRE, "mode", 1, 40);
  }

  /** Loads record with LOAD GAME and closes the village's first box. */
  static void loadGame(int[] record) throws Exception {
    writeSave(record);
    toMenu();
    press(K2);
    pressUntil(FIRE, "mode", 1, 40);
  }

  /** From the village menu into the field, past the quest objective box. */
  static void toField() throws Exception {
    press(FIRE);
    // Only a field entry that opened the objective box leaves mode 2 to close.
    if (num("mode") == 2) {
      closeBox();
    }
  }
}
