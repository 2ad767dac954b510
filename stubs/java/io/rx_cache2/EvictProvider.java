package io.rx_cache2;

/**
 * Stand-in for RxCache (not served): when evict is true, the provider's cached entries are dropped
 * before the call, so its loader runs.
 */
public class EvictProvider {
    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
