/*
 * Joins sending and receiving into one channel type with shared defaults.
 */
package app.channel;

import coroutinesinternal.PropertyReader;

public interface Channel extends SendChannel, ReceiveChannel {
    ChannelDefaults DEFAULTS = ChannelDefaults.INSTANCE;

    final class ChannelDefaults {
        static final ChannelDefaults INSTANCE = new ChannelDefaults();
        /**
         * Read once at class initialisation; 64 and the bounds 1 to Integer.MAX_VALUE - 1 are
         * passed to the reader.
         */
        private static final int defaultBufferSize = PropertyReader.readInt("kotlinx.coroutines.channels.defaultBuffer", 64, 1, Integer.MAX_VALUE - 1);

        private ChannelDefaults() {
        }

        public final int getDefaultBufferSize() {
            return defaultBufferSize;
        }
    }

}
