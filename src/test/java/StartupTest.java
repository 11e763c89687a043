import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;
import org.microemu.device.j2se.J2SEMutableImage;

// Start-up behind the distribution check: disclaimer, splash and licence, loading, the sound
// menu and the title lead to the main menu.
class StartupTest {

    @Test
    void startUpShowsTheDisclaimerSplashAndReachesTheMainMenu() throws Exception {
        Game.start();
        Game.until(61, 5);
        // The disclaimer stays 55 frames; with a disclaimer the splash follows directly.
        Game.until(1, 100);
        // The splash, the licence text and the load at timer 242 lead to the sound menu.
        Game.until(0, 400);
        assertEquals(340, GameCanvas.stringTable.length);
        Game.press(-5);
        assertEquals(1, GameCanvas.settings[2]);
        Game.until(2, 5);
        Game.press(Canvas.KEY_NUM5);
        Game.until(3, 5);
        Game.frames(20);
        Game.save("main-menu");
        assertEquals("Quick Match", GameCanvas.stringTable[GameCanvas.menuEntries[GameCanvas.menuItems[0] * 3]]);
        // The cursor band of the first item is drawn in the selection colour.
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) Game.screen).getImage();
        int red = 0;
        for (int y = 0; y < 220; y++) for (int x = 0; x < 176; x++) if ((shot.getRGB(x, y) & 0xffffff) == 0xdd0011) red++;
        assertTrue(red > 1000, "cursor band drawn");
    }
}
