package life.myplus.life.revolution.channel.bluetooth.receivers;

import android.content.BroadcastReceiver;

import java.util.Comparator;
import java.util.List;

import life.myplus.life.models.DefaultChatModel;

/**
 * Base of the receivers that apply pulse events to a screen's history. The history is kept sorted
 * with the comparator, so a described pulse is found by binary search.
 */
public abstract class PulseActivityReceiver extends BroadcastReceiver {

    private final List<? extends DefaultChatModel> sortedHistory;

    protected final Comparator<DefaultChatModel> defaultChatModelComparator;

    public PulseActivityReceiver(List<? extends DefaultChatModel> history, Comparator<DefaultChatModel> comparator) {
        this.sortedHistory = history;
        this.defaultChatModelComparator = comparator;
    }

    /**
     * Returns the index of the first entry that does not sort before the probe, which is the
     * entry equal to it when there is one, or the history size when every entry sorts before it.
     * Callers check equality themselves with the comparator.
     */
    protected int findIndexOfDescribedPulse(DefaultChatModel probe) {
        synchronized (sortedHistory) {
            int low = 0;
            int high = sortedHistory.size();
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (defaultChatModelComparator.compare(sortedHistory.get(middle), probe) < 0)
                    low = middle + 1;
                else
                    high = middle;
            }
            return low;
        }
    }
}
