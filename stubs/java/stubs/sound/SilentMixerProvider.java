/*
 * Offers one mixer whose source line discards the audio. Its write sleeps so that the data goes
 * out no faster than the frame rate, at most one buffer ahead: with 44100 Hz 16-bit stereo and
 * 44100 bytes, that lead is 11025 frames, or 250 ms.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for machines that have none (like this one and CI): a mixer whose
 * output line takes audio at the pace a real line plays it and discards it, so that the MIDI
 * synthesizer behind the emulator's players opens and plays in silence.
 */
public class SilentMixerProvider extends MixerProvider {
	private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "A sound card stand-in that plays nothing", "1") {
	};
	private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[0], AudioSystem.NOT_SPECIFIED,
			AudioSystem.NOT_SPECIFIED);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		return new SilentMixer();
	}

	static class SilentLine implements Line {
		protected boolean open;

		public Line.Info getLineInfo() {
			return LINE;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("no controls");
		}

		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static class SilentMixer extends SilentLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return LINE.matches(info);
		}

		/**
		 * Gives a SilentOutput for any Line.Info, where the Mixer interface calls for
		 * IllegalArgumentException on an unsupported one.
		 */
		public Line getLine(Line.Info info) {
			return new SilentOutput();
		}

		public int getMaxLines(Line.Info info) {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/** Takes bytes no faster than the format plays them, keeping one buffer ahead. */
	static class SilentOutput extends SilentLine implements SourceDataLine {
		private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		private int bufferSize = 44100;
		private long frames;
		private long startNanos;
		private boolean running;

		public void open(AudioFormat format, int bufferSize) {
			this.format = format;
			if (bufferSize > 0) {
				this.bufferSize = bufferSize;
			}
			open();
		}

		public void open(AudioFormat format) {
			open(format, 0);
		}

		public int write(byte[] b, int off, int len) {
			frames += len / format.getFrameSize();
			long aheadMs = (long) (frames * 1000 / format.getFrameRate()) - (System.nanoTime() - startNanos) / 1000000
					- (long) (bufferSize / format.getFrameSize() * 1000 / format.getFrameRate());
			if (aheadMs > 0) {
				try {
					Thread.sleep(aheadMs);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return len;
		}

		/**
		 * Returns at once, whereas a real line's drain blocks until the queued data has played.
		 */
		public void drain() {
		}

		public void flush() {
		}

		public void start() {
			running = true;
			startNanos = System.nanoTime();
			frames = 0;
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isActive() {
			return running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int available() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) frames;
		}

		public long getLongFramePosition() {
			return frames;
		}

		public long getMicrosecondPosition() {
			return (long) (frames * 1000000 / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
