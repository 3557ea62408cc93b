package Star;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Runs the game in MicroEmulator, once per JVM (each test class has a JVM of its own), and drives it. */
final class Emulator {
    /**
     * Set once, by the first start(), and shared by every later call in this JVM.
     */
    static GameCanvas canvas;

    /** Starts the MIDlet the way the README does, with the record store in memory. */
    static GameCanvas start() {
        if (canvas == null) {
            // The record store lives in memory, so each JVM starts with no saved data.
            org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "128",
                    "--rms", "memory", "Star.Star_2" });
            // The display image must exist too, or pixel() would have nothing to read.
            waitFor(() -> Star_2.Started && Display.getDisplay(Star_2.App).getCurrent() instanceof GameCanvas
                    && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null, 20000);
            canvas = (GameCanvas) Display.getDisplay(Star_2.App).getCurrent();
        }
        return canvas;
    }

    static void toMenu() {
        start();
        // Thirty seconds cover the splash screens and the sprite loading.
        waitFor(() -> (int) get("mode") == 1, 30000);
    }

    /** From the menu, on its first item, into play (mode 0), with no more enemies from the map. */
    static void play() {
        start();
        // Skips the menu when a game is already in play.
        if ((int) get("mode") != 0) {
            toMenu();
            // -6 is the left soft key, which picks the current menu item.
            key(-6);
            waitFor(() -> (int) get("mode") == 0, 10000);
        }
        // Done only once mode 0 is reached, because the stage intro reloads spawnTable from the
        // map. An entry of 0 brings no enemy.
        java.util.Arrays.fill((byte[]) get("spawnTable"), (byte) 0);
    }

    /** Puts an enemy of a type into a slot. */
    static void enemy(int slot, int type, int x, int y) {
        GameCanvas.tekiX[slot] = x;
        GameCanvas.tekiY[slot] = y;
        // Only air slots 0 to 6 get tekiS reset.
        if (slot < 7) GameCanvas.tekiS[slot] = 0;
        GameCanvas.tekiK[slot] = type;
    }

    /** How many pixels of the box x, y, w, h pass the test. */
    static int count(int x, int y, int w, int h, java.util.function.IntPredicate test) {
        int n = 0;
        // Walks the box row by row. With w 68 and h 1, this checks x to x + 67 on a single line.
        for (int i = 0; i < w * h; i++) {
            if (test.test(pixel(x + i % w, y + i / w))) n++;
        }
        return n;
    }

    static boolean reddish(int rgb) {
        // Red must beat green by more than 64. 0xff0000 gives 255 and yellow 0xffff00 gives 0, so
        // red text counts but a yellow outline does not.
        return (rgb >> 16 & 0xff) - (rgb >> 8 & 0xff) > 64;
    }

    /** A map as the game ships it. */
    static byte[] map(int number) throws java.io.IOException {
        // The name has no extension and no slash, so it resolves in the Star package: map 1 is
        // "1".
        try (java.io.InputStream in = GameCanvas.class.getResourceAsStream("" + number)) {
            return in.readAllBytes();
        }
    }

    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static int gameKey(int action) {
        return canvas.getKeyCode(action);
    }

    static void frames(int n) {
        // The timeout allows half a second per frame plus 2 s. For 10 frames that is 7 s.
        int end = GameCanvas.tick + n;
        waitFor(() -> GameCanvas.tick >= end, n * 500L + 2000);
    }

    /** No frame comes for half a second. */
    static void frozen() {
        int tick = GameCanvas.tick;
        sleep(500);
        assertEquals(tick, GameCanvas.tick);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Checked only when the condition is false, so a condition already true passes even
            // with 0 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field of the game's canvas. */
    static Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) {
        try {
            // Finds fields declared on GameCanvas itself, not those of its superclasses.
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The colour (0xRRGGBB) the emulator's screen shows at x, y. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    /**
     * Whether the screen shows text drawn white in the game's font with the given anchor: the pixels that the
     * text covers most are bright, whatever the background.
     */
    static boolean shows(String text, int x, int y, int anchor) {
        Image expected = Image.createImage(128, 128);
        Graphics g = expected.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setFont(GameCanvas.font);
        g.setColor(0xffffff);
        // Drawn off screen on black; only the pixels this lights are checked, so other bright
        // pixels on screen never fail the match.
        g.drawString(text, x, y, anchor);
        int[] want = new int[128 * 128];
        expected.getRGB(want, 0, 128, 0, 0, 128, 128);
        int lit = 0;
        for (int i = 0; i < want.length; i++) {
            if (bright(want[i])) {
                lit++;
                if (!bright(pixel(i % 128, i / 128))) return false;
            }
        }
        // Needing more than 4 lit pixels keeps text that draws next to nothing from passing.
        return lit > 4;
    }

    private static boolean bright(int rgb) {
        // All three channels must be at least 176: 0xb0b0b0 passes, and yellow 0xffff00 fails on
        // blue.
        return (rgb >> 16 & 0xff) >= 176 && (rgb >> 8 & 0xff) >= 176 && (rgb & 0xff) >= 176;
    }

    /** Moves a resource of the game aside, so that loading it fails; restore() puts it back. */
    static File hide(String resource) {
        // This needs the resource as a plain file; an entry inside a jar cannot be renamed, and
        // the assert fails.
        File file = new File(GameCanvas.class.getResource(resource).getPath());
        assertTrue(file.renameTo(new File(file.getPath() + ".hidden")));
        return file;
    }

    static void restore(File file) {
        // The rename result is ignored, so a failed restore goes unnoticed.
        new File(file.getPath() + ".hidden").renameTo(file);
    }
}
