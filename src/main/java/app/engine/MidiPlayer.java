/*
 * Wraps an MMAPI MIDI player for a bundled resource "/name.b". The first byte of the stream is
 * read and discarded before the player is created, and the player is realized and prefetched so a
 * later start needs no loading.
 */
package app.engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import app.game.GameScreen;

public class MidiPlayer implements PlayerListener{
	// MMAPI BGM播放器；循环播放由player set LoopCount 实现。
	public Player player;
	private boolean m_islooped;

	public MidiPlayer ( String filename ) throws IOException, MediaException
	{
		InputStream i = GameScreen.openResource ( "".getClass(), "/" + filename + ".b" );
		i.read ();
		player = Manager.createPlayer ( i, "audio/midi" );
		player.addPlayerListener ( this );
		player.realize ();
		player.prefetch ();
	}

	public boolean applyVolume ()
	{
		if ( player == null )
			return false;
		VolumeControl control;
		// 获得对一个音量控制的引用，并设置音量
		control = ( VolumeControl ) player.getControl ( "VolumeControl" );
		if ( control != null )
			control.setLevel ( GameCanvas.volume );
		return true;
	}

	public void stop () throws MediaException
	{
		if ( player == null )
			return;
		player.stop ();
	}

	public boolean playLooped () throws MediaException
	{
		m_islooped = true;
		// Loop count 10000 stands in for endless looping; playOnce uses 1.
		player.setLoopCount ( 10000 );
		player.start ();
		return true;
	}

	public boolean playOnce () throws MediaException
	{
		m_islooped = false;
		player.setLoopCount ( 1 );
		player.start ();
		return true;
	}

	public void playerUpdate ( Player player, String event, Object eventData )
	{
		// Only a single play stops itself at end of media; a looped player keeps running until
		// stopMusic.
		if ( ( event == PlayerListener.END_OF_MEDIA ) && ( m_islooped == false ) )
		{
			try
			{
				stop ();
			} catch ( Exception exception )
			{
			}
		}
	}
}
