/*
 * Plays one looping MIDI song from the sound assets. Each constructor creates, realizes and
 * prefetches the player. play starts it from whatever state it reached, stop pauses it, and close
 * releases it and nulls the field. songName is static, so the player built last sets the value
 * that every instance sees.
 */
package game.audio;

import app.game.Game;
import app.gfx.Util;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;

    public static String tag;
    public static String songName;

    public MidiPlayer(String songName) {

        this.songName = songName;
        String filename = "/rpg/sound/" + songName + ".mid";
        DataInputStream in = Util.openAsset(filename);
        try {
            // If this throws, player stays null and play and stop do nothing. A failure in realize
            // or prefetch leaves a player that play moves up from the state it reached.
            player = Manager.createPlayer(in, "audio/midi");
            this.player.realize();
            this.player.prefetch();

            // A loop count of -1 repeats the song without end.
            this.player.setLoopCount(-1);
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the same asset and prints failures instead of ignoring them.
     */
    public MidiPlayer( String file, byte v) {
        this.songName = file;
        String filename = "/rpg/sound/" + file + ".mid";

        InputStream is = Util.openAsset(filename);

        try {
            player = Manager.createPlayer(is, "audio/midi");

            this.player.realize();
            this.player.prefetch();

            this.player.setLoopCount(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        if (player == null) {
            return;
        }
        int state = player.getState();

        // Stopping leaves the player prefetched, so play resumes it through the PREFETCHED case.
        if (state == Player.STARTED) {

            try {
                this.player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void play() {
        if (player == null) {
            return;
        }
        int state = player.getState();
        try {
            // A player already STARTED matches no case and keeps playing.
            switch (state) {
            case Player.UNREALIZED:
                this.player.prefetch();
                player.realize();
                this.player.start();
                break;
            case Player.REALIZED:
                this.player.prefetch();

                this.player.start();

                break;
            case Player.PREFETCHED:
                this.player.start();

                break;
            }
            // Each call that throws no exception prepends another "play" to the status text.
            Game.statusText = "play" + Game.statusText;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        if (player != null) {
            player.close();
            // With the field null, later play and stop calls return at once.
            player = null;
        }
    }

}
