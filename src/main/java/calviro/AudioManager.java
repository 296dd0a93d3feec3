package calviro;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioManager
{
	MainCanvas owner;
	Player players[];
	public byte currentTrack;
	Player introPlayer;
	Player currentPlayer;


	public static final byte TRACK_0 = 0;
	public static final byte TRACK_1 = 1;
	public static final byte TRACK_2 = 2;
	public static final byte TRACK_3 = 3;

	public AudioManager(MainCanvas mainCanvas)
	{
	    owner = mainCanvas;
	    // There are three slots, indexed by track number 0 to 2.
	    players = new Player[3];
	    currentTrack = -1;
	}

	public void setVolume(byte byte0)
	{
	    if(currentPlayer != null)
	        try
	        {
	            // Does nothing when no player is current or the player has no VolumeControl.
	            VolumeControl volumecontrol = (VolumeControl)((Controllable)currentPlayer).getControl("VolumeControl");
	            if(volumecontrol != null)
	                volumecontrol.setLevel(byte0);
	        }
	        catch(Exception _ex) { }
	}

	public boolean isPlaying(byte byte0)
	{
	    if(players[byte0] != null && players[byte0].getState() == 400)
	        return true;
	    else
	        return false;
	}

	public void closePlayer(byte byte0)
	{
	    try
	    {
	        if(players[byte0] != null)
	        {
	            // The player is stopped, deallocated and closed, and then the slot is cleared. Any
	            // exception is ignored.
	            players[byte0].stop();

	            players[byte0].deallocate();

	            players[byte0].close();

	            players[byte0] = null;
	        }
	    }
	    catch(Exception _ex) { }
	}

	public void loadPlayer(byte byte0)
	{
		InputStream inputstream;
	    inputstream = null;
	    try
	    {
	        // Track n loads /res/midi/(n+1).mid. For example, track 0 reads 1.mid.
	        inputstream = getClass().getResourceAsStream((new StringBuffer()).append("/res/midi/").append(byte0 + 1).append(".mid").toString());

	        players[byte0] = Manager.createPlayer(inputstream, "audio/midi");
	    }
	    catch(Exception exception)
	    {
	        System.out.println((new StringBuffer()).append("DDGAudio Constructor: ").append(exception).toString());
	    }
	    // Tracks 0 and 1 loop forever. The rest play once.
	    if(byte0 == 0 || byte0 == 1)
	        players[byte0].setLoopCount(-1);
	    else
	        players[byte0].setLoopCount(1);
	}


	public void playTrack(byte track)
	{
		// Nothing plays while sound is disabled in the save data.
		if (!this.owner.gameData.soundEnabled) 
			return;
		// A different track is loaded from scratch. The same track is only stopped and started
		// again below.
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
				currentTrack = track;
			} catch (Exception exception1) {
			}
	}



	public void stopAll()
	{
	    for(byte byte0 = 0; byte0 < players.length; byte0++)
	        stopTrack(byte0);

	    // Resetting to -1 makes the next playTrack reload even the track that was just playing.
	    currentTrack = -1;
	}

	public void stopTrack(byte byte0)
	{
	    try
	    {
	        if(players[byte0] != null)
	        {
	            players[byte0].stop();

	            // deallocate keeps the Player object for a later start. closePlayer is the full
	            // release.
	            players[byte0].deallocate();
	        }
	    }
	    catch(Exception _ex) { }
	}
}
