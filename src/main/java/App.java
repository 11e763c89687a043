import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows the GameCanvas and plays the game's MIDI sounds.
public final class App extends MIDlet {
    public static App instance;
    public static Display display;
    static GameCanvas canvas;
    // Sound n is the resource /sound<n>.mid, read into memory by init.
    private static byte[][] sounds = new byte[10][];
    private static Player player;
    private static int soundId = -1;
    private static boolean looping;

    public App()
    {
        instance = this;
    }

    public final void startApp()
    {
        // The canvas loop needs no thread: paint schedules run, and run repaints.
        if (canvas == null)
        {
            instance = this;
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
        }
        display.setCurrent(canvas);
    }

    public final void pauseApp()
    {
        pauseMusic();
    }

    public final void destroyApp(boolean unconditional)
    {
        stopSound();
    }

    // Runs once at start-up, while pack /0 is open; it reads nothing from that pack.
    public static final void init()
    {
        GameCanvas.loadSettings();
        for (int i = 0; i < sounds.length; i++)
        {
            try
            {
                InputStream in = instance.getClass().getResourceAsStream("/sound" + i + ".mid");
                DataInputStream data = new DataInputStream(in);
                byte[] bytes = new byte[in.available()];
                data.readFully(bytes);
                data.close();
                sounds[i] = bytes;
            }
            catch (Throwable e)
            {
            }
        }
    }

    public static final void playSound(int n)
    {
        playLooped(n, false);
    }

    // Stops the current sound and starts sound n; nothing plays while sound is off (settings[2]).
    public static final void playLooped(int n, boolean loop)
    {
        stopSound();
        soundId = n;
        looping = loop;
        startPlayer();
    }

    public static final void stopSound()
    {
        closePlayer();
        soundId = -1;
    }

    public static final int currentSound()
    {
        return soundId;
    }

    public static final void pauseMusic()
    {
        closePlayer();
    }

    // Restarts a looping sound after an interruption, if sound is still on.
    public static final void resumeMusic()
    {
        if (looping && soundId >= 0 && player == null) startPlayer();
    }

    private static void startPlayer()
    {
        if (GameCanvas.settings[2] != 0 || soundId < 0 || soundId >= sounds.length
                || sounds[soundId] == null) return;
        try
        {
            player = Manager.createPlayer(new ByteArrayInputStream(sounds[soundId]), "audio/midi");
            player.realize();
            player.prefetch();
            // The loop count must be set before start.
            if (looping) player.setLoopCount(-1);
            player.start();
        }
        catch (Throwable e)
        {
            player = null;
        }
    }

    private static void closePlayer()
    {
        try
        {
            if (player != null) player.close();
        }
        catch (Throwable e)
        {
        }
        player = null;
    }
}
