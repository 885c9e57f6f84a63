/*
 * Stand-in for a phone's equalizer engine, which Robolectric's Equalizer lacks: five bands with
 * centre frequencies, a level range of -1500..1500 mB, the ten usual presets (a preset sets the
 * band levels), and the band nearest a frequency.
 */
package com.norsalix.equilmaster.device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class PhoneEqualizer extends ShadowEqualizer {

	static final int[] CENTRE_MILLIHERTZ = { 60000, 230000, 910000, 3600000, 14000000 };
	static final String[] PRESETS = { "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop",
			"Jazz", "Pop", "Rock" };
	static final short[][] PRESET_LEVELS = { { 300, 0, 0, 0, 300 }, { 500, 300, -200, 400, 400 },
			{ 600, 0, 200, 400, 100 }, { 0, 0, 0, 0, 0 }, { 300, 0, 0, 200, -100 }, { 400, 100, 900, 300, 0 },
			{ 500, 300, 0, 100, 300 }, { 400, 200, -200, 200, 500 }, { -100, 200, 500, 100, -200 },
			{ 500, 300, -100, 300, 500 } };

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
		int arg = key.limit() >= 8 ? key.getInt(4) : 0;
		switch (key.getInt(0)) {
		// A phone's engine reports its own band count and centre frequencies, while here they are
		// always these five.
		case Equalizer.PARAM_NUM_BANDS:
			return Optional.of((ByteBuffer) buffer(2).putShort(0, (short) CENTRE_MILLIHERTZ.length));
		case Equalizer.PARAM_LEVEL_RANGE:
			// The level range is always -1500..1500 mB here, where each phone reports its own
			// engine's range.
			return Optional.of((ByteBuffer) buffer(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
		case Equalizer.PARAM_BAND_LEVEL:
		case Equalizer.PARAM_CURRENT_PRESET:
			return Optional.of((ByteBuffer) buffer(2).putShort(0, (short) 0));
		case Equalizer.PARAM_CENTER_FREQ:
			return Optional.of((ByteBuffer) buffer(4).putInt(0, CENTRE_MILLIHERTZ[arg]));
		case Equalizer.PARAM_GET_BAND:
			short nearest = 0;
			for (short band = 1; band < CENTRE_MILLIHERTZ.length; band++)
				if (Math.abs(CENTRE_MILLIHERTZ[band] - arg) < Math.abs(CENTRE_MILLIHERTZ[nearest] - arg))
					nearest = band;
			return Optional.of((ByteBuffer) buffer(2).putShort(0, nearest));
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return Optional.of((ByteBuffer) buffer(2).putShort(0, (short) PRESETS.length));
		case Equalizer.PARAM_GET_PRESET_NAME:
			return Optional.of(ByteBuffer.wrap(PRESETS[arg].getBytes(StandardCharsets.US_ASCII)));
		default:
			return super.getDefaultParameter(parameter);
		}
	}

	/** Using a preset also sets the five band levels to the preset's. */
	@Implementation
	@Override
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		int status = super.native_setParameter(psize, param, vsize, value);
		ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
		if (psize == 4 && key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
			short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
			for (int band = 0; band < levels.length; band++) {
				byte[] bandKey = buffer(8).putInt(0, Equalizer.PARAM_BAND_LEVEL).putInt(4, band).array();
				super.native_setParameter(8, bandKey, 2, buffer(2).putShort(0, levels[band]).array());
			}
		}
		return status;
	}
}
