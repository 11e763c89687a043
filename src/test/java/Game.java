import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

// Drives the game frame by frame: the MIDlet starts in MicroEmulator in-process, then each
// frame paints the canvas on an offscreen image with the frame clock advanced as run() would.
final class Game {
    static GameCanvas canvas;
    static Image screen;
    static Graphics g;

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--logCallLocation", "false", "--propertiesjad", "src/test/resources/test.jad", "App"});
        canvas = App.canvas;
        // The distribution check has asked the emulator to destroy the MIDlet; the host's image
        // loader still needs it as the current MIDlet to find resources by name.
        MIDletBridge.registerMIDletAccess(new MIDletAccess(App.instance) {
            public void startApp() {
            }

            public void pauseApp() {
            }

            public void destroyApp(boolean unconditional) {
            }
        });
        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
    }

    static void frame() {
        GameCanvas.nextFrameMs += 1000 / GameCanvas.fps;
        g.setClip(0, 0, 176, 220);
        canvas.paint(g);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    // Runs frames until the state is reached; fails after max frames.
    static void until(int state, int max) {
        for (int i = 0; i < max; i++) {
            if (GameCanvas.lastKey == state) return;
            frame();
        }
        throw new AssertionError("state " + state + " not reached, at " + GameCanvas.lastKey);
    }

    // A key held for one frame, then released for one.
    static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    static void save(String name) throws Exception {
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) screen).getImage();
        new File("target").mkdirs();
        ImageIO.write(img, "png", new File("target/" + name + ".png"));
    }
}
