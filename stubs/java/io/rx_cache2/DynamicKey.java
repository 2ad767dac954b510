package io.rx_cache2;

/**
 * Stand-in for RxCache (not served): the key that keeps one cache entry per value within a provider.
 */
public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
