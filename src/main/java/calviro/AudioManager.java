/*
 * Plays MIDI background tracks, keeping one Player per track number in a three-slot array and
 * recording in currentTrack which slot was last started, or -1. playTrack does nothing while the
 * owner's save data has sound turned off. When it is asked for a track other than the current one,
 * it stops every slot and rebuilds that track's Player from a bundled resource before starting it.
 * stopTrack keeps a Player for reuse, while closePlayer discards it.
 */
package calviro;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioManager
{
	MainCanvas owner;
	/**
	 * Indexed by track number; a null slot means no Player is loaded for it.
	 */
	Player players[];
	public byte currentTrack;
	Player introPlayer;
	Player currentPlayer;


	public static final byte TRACK_MENU = 0;
	public static final byte TRACK_MAP = 1;
	public static final byte TRACK_MINI_GAME = 2;
	public static final byte TRACK_3 = 3;

	public AudioManager(MainCanvas mainCanvas)
	{
	    owner = mainCanvas;
	    players = new Player[3];
	    currentTrack = -1;
	}

	public void setVolume(byte level)
	{
	    if(currentPlayer != null)
	        try
	        {
	            VolumeControl volumecontrol = (VolumeControl)currentPlayer.getControl("VolumeControl");
	            if(volumecontrol != null)
	                volumecontrol.setLevel(level);
	        }
	        catch(Exception _ex) { }
	}

	public boolean isPlaying(byte track)
	{
	    return players[track] != null && players[track].getState() == Player.STARTED;
	}

	public void closePlayer(byte track)
	{
	    try
	    {
	        if(players[track] != null)
	        {
	            // Stop, deallocate and close run in that order so the player gives up its
	            // resources before it is closed; the slot is then nulled so isPlaying and
	            // stopTrack skip it.
	            players[track].stop();

	            players[track].deallocate();

	            players[track].close();

	            players[track] = null;
	        }
	    }
	    catch(Exception _ex) { }
	}

	public void loadPlayer(byte track)
	{
		InputStream inputstream = null;
	    try
	    {
	        // The file number is the track number plus one: track 0 loads "/res/midi/1.mid" and
	        // track 2 loads "/res/midi/3.mid".
	        inputstream = getClass().getResourceAsStream("/res/midi/" + (track + 1) + ".mid");

	        players[track] = Manager.createPlayer(inputstream, "audio/midi");
	    }
	    catch(Exception exception)
	    {
	        System.out.println("DDGAudio Constructor: " + exception);
	    }
	    // The menu and map tracks loop forever. The rest play once.
	    if(track == TRACK_MENU || track == TRACK_MAP)
	        players[track].setLoopCount(-1);
	    else
	        players[track].setLoopCount(1);
	}


	public void playTrack(byte track)
	{
		if (!this.owner.gameData.soundEnabled) 
			return;
		// Asking again for the current track skips the reload, and the Player already loaded is
		// restarted below.
		if ((track >= 0) && (currentTrack != track)) {
			stopAll();
			closePlayer(track);
			try {
				loadPlayer(track);
				players[track].realize();
				players[track].prefetch();
			} catch (Exception exception) {
			}
		}
		if (track >= 0)
			try {
				players[track].stop();
				players[track].start();
				// Set only after start returns without throwing.
				currentTrack = track;
			} catch (Exception exception1) {
			}
	}



	public void stopAll()
	{
	    for(byte track = 0; track < players.length; track++)
	        stopTrack(track);

	    currentTrack = -1;
	}

	public void stopTrack(byte track)
	{
	    try
	    {
	        if(players[track] != null)
	        {
	            players[track].stop();

	            players[track].deallocate();
	        }
	    }
	    catch(Exception _ex) { }
	}
}
