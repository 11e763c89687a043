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
            if (GameCanvas.currentState == state) return;
            frame();
        }
        throw new AssertionError("state " + state + " not reached, at " + GameCanvas.currentState);
    }

    // A key held for one frame, then released for one.
    static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    // Presses keys in turn, letting each screen settle: D, U, L, R for the arrows, F for fire.
    static void keys(String keys) {
        for (String k : keys.split(" ")) {
            press(k.equals("D") ? -2 : k.equals("U") ? -1 : k.equals("L") ? -3 : k.equals("R") ? -4 : -5);
            frames(8);
        }
    }

    // Confirms screen after screen until the state is reached.
    static void confirmUntil(int state, int max) {
        for (int i = 0; i < max && GameCanvas.currentState != state; i++) keys("F");
        until(state, 5);
    }

    // From the start to the main menu, with sound off.
    static void toMainMenu() {
        start();
        until(0, 600);
        press(-5);
        until(2, 5);
        press(-5);
        until(3, 5);
        frames(10);
    }

    // Plays the match until the state is reached: the user's player runs at the opponent's
    // goal and, near it, holds fire and lets go to shoot.
    static void playUntil(int state, int max) {
        int hold = 0;
        for (int i = 0; i < max && GameCanvas.currentState != state; i++) {
            if (GameCanvas.currentState != 58) {
                frame();
                continue;
            }
            boolean up = (Match.period & 1) == 0;
            Actor a = Match.sprites[Match.controlledSlot];
            int toGoal = up ? 240 - (a.x >> 4) : 240 + (a.x >> 4);
            canvas.keyPressed(up ? -1 : -2);
            canvas.keyReleased(up ? -2 : -1);
            if (hold == 0 && toGoal < 90) hold = 14;
            if (hold > 2) canvas.keyPressed(-5);
            else canvas.keyReleased(-5);
            if (hold > 0) hold--;
            frame();
        }
        canvas.keyReleased(-1);
        canvas.keyReleased(-2);
        canvas.keyReleased(-5);
        frame();
        if (GameCanvas.currentState != state) throw new AssertionError("state " + state + " not reached, at " + GameCanvas.currentState);
    }

    static void save(String name) throws Exception {
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) screen).getImage();
        new File("target").mkdirs();
        ImageIO.write(img, "png", new File("target/" + name + ".png"));
    }
}
