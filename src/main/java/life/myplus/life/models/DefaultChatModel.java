/*
 * Immutable identity for a chat entry: an ordinal, a pulse id and a source address fixed at
 * construction.
 */
package life.myplus.life.models;

import java.io.Serializable;

public class DefaultChatModel implements Serializable {

    /**
     * Protected, so subclasses such as ChatModel read sourceAddress directly.
     */
    protected final long ordinal;
    protected final String pulseId;
    protected final String sourceAddress;

    public DefaultChatModel(long ordinal, String pulseId, String sourceAddress) {
        this.ordinal = ordinal;
        this.pulseId = pulseId;
        this.sourceAddress = sourceAddress;
    }

    public long getOrdinal() {
        return ordinal;
    }

    public String getPulseId() {
        return pulseId;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }
}
