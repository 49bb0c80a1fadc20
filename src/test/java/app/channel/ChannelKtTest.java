/*
 * Exercises the channels that ChannelKt.Channel builds for each capacity code and overflow policy.
 * It drives them with the non-suspending offerValue and pollValue, plus receive with a recording
 * callback. Elements an overflow policy discards land in dropped, and values or exceptions handed
 * to a waiting receiver land in resumed, so each test can compare both lists in order.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import coroutinecontext.SuspendCallback;
import functions.UndeliveredHandler;

public class ChannelKtTest {
    private final List<Object> dropped = new ArrayList<>();
    private final UndeliveredHandler handler = dropped::add;
    private final List<Object> resumed = new ArrayList<>();
    /**
     * Values and exceptions share one list, so a test sees both the order and the kind of every
     * wake-up.
     */
    private final SuspendCallback callback = new SuspendCallback() {
        @Override
        public void resume(Object value) {
            resumed.add(value);
        }

        @Override
        public void resumeWithException(Throwable exception) {
            resumed.add(exception);
        }
    };

    @Test
    public void aFullSuspendingChannelTurnsTheSenderAwayAndAWaitingReceiverGetsTheNextElement() {
        Channel channel = ChannelKt.Channel(2, OverflowPolicy.SUSPEND, handler);
        assertEquals(true, channel.offerValue("a"));
        assertEquals(true, channel.offerValue("b"));
        // With SUSPEND, a full buffer refuses the third element without dropping anything, as the
        // empty dropped list confirms.
        assertEquals(false, channel.offerValue("c"));

        assertEquals("a", channel.pollValue());
        // With an element buffered, receive returns it at once instead of suspending.
        assertEquals("b", channel.receive(callback));
        assertNull(channel.pollValue());
        // On an empty channel, receive returns the SUSPENDED marker and keeps the callback
        // waiting.
        assertSame(BufferedChannel.SUSPENDED, channel.receive(callback));
        // The offer goes straight to the waiting receiver, so d shows up in resumed rather than in
        // the buffer.
        assertEquals(true, channel.offerValue("d"));

        assertEquals(Collections.singletonList("d"), resumed);
        assertEquals(Collections.emptyList(), dropped);
    }

    @Test
    public void aFullDroppingChannelDropsTheOldestOrTheLatest() {
        Channel oldest = ChannelKt.Channel(2, OverflowPolicy.DROP_OLDEST, handler);
        Channel latest = ChannelKt.Channel(2, OverflowPolicy.DROP_LATEST, handler);
        for (int i = 1; i <= 3; i++) {
            assertEquals(true, oldest.offerValue(i));
            assertEquals(true, latest.offerValue(i));
        }

        assertEquals(Arrays.asList(2, 3), Arrays.asList(oldest.pollValue(), oldest.pollValue()));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(latest.pollValue(), latest.pollValue()));
        // Order traced: at i = 3 the DROP_OLDEST channel evicts 1 before the DROP_LATEST one
        // discards 3, and every offer still reports true.
        assertEquals(Arrays.asList(1, 3), dropped);
    }

    @Test
    public void capacityCodesGiveRendezvousConflatedDefaultAndUnlimitedChannels() {
        // With mask 7 the channel behaves as a rendezvous one, not as a five-slot buffer: an offer
        // with no waiting receiver fails, and one made while a receiver waits is handed over.
        Channel rendezvous = ChannelKt.Channel$default(5, OverflowPolicy.DROP_LATEST, handler, 7, null);
        assertEquals(false, rendezvous.offerValue("x"));
        assertSame(BufferedChannel.SUSPENDED, rendezvous.receive(callback));
        assertEquals(true, rendezvous.offerValue("y"));
        assertEquals(Collections.singletonList("y"), resumed);

        // Capacity -1 keeps only the newest element, so offering 1 then 2 leaves just 2.
        Channel conflated = ChannelKt.Channel(-1, OverflowPolicy.SUSPEND, null);
        conflated.offerValue(1);
        conflated.offerValue(2);
        assertEquals(2, conflated.pollValue());
        assertNull(conflated.pollValue());

        // Capacity -2 gives a 64-slot buffer that refuses the 65th element, while
        // Integer.MAX_VALUE accepts it.
        Channel buffered = ChannelKt.Channel(-2, OverflowPolicy.SUSPEND, null);
        Channel unlimited = ChannelKt.Channel(Integer.MAX_VALUE, OverflowPolicy.SUSPEND, null);
        for (int i = 0; i < 64; i++) {
            assertEquals(true, buffered.offerValue(i));
            assertEquals(true, unlimited.offerValue(i));
        }
        assertEquals(false, buffered.offerValue(64));
        assertEquals(true, unlimited.offerValue(64));
    }

    @Test
    public void closingLetsTheBufferDrainThenEndsIterationAndWakesWaitingReceivers() {
        Channel waiting = ChannelKt.Channel(1, OverflowPolicy.SUSPEND, null);
        // Leaves a receiver suspended so that closing has one to wake.
        waiting.receive(callback);
        IllegalStateException cause = new IllegalStateException("gone");
        assertTrue(waiting.close(cause));
        // Only the first close succeeds; a second one reports false.
        assertEquals(false, waiting.close(null));
        assertEquals(false, waiting.offerValue("late"));
        // The waiting receiver is resumed with the close cause as an exception.
        assertEquals(Collections.singletonList(cause), resumed);

        Channel channel = ChannelKt.Channel(2, OverflowPolicy.SUSPEND, null);
        channel.offerValue("a");
        // Closing without a cause still lets the buffered a be read.
        channel.close(null);
        ChannelIterator iterator = channel.iterator();
        assertEquals(true, iterator.hasNext(callback));
        assertEquals("a", iterator.next());
        // Once the buffer drains, a closed channel ends iteration instead of suspending.
        assertEquals(false, iterator.hasNext(callback));
        try {
            // A closed, empty channel closed with no cause makes receive throw
            // NoSuchElementException.
            channel.receive(callback);
            throw new AssertionError("receive on a closed empty channel returned");
        } catch (NoSuchElementException expected) {
        }
    }
}
