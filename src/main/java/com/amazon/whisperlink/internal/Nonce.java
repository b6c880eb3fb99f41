/*
 * Holds one nonce as a coarse time plus a signed increment, ordered by time and then by increment,
 * so NonceManager can keep nonces in sorted sets and spot reuse. An instance is built either from
 * an increment and a millisecond clock reading, or from a 64-bit token of the kind serializeNonce
 * produces.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.util.Log;

class Nonce implements Comparable<Nonce> {
    private static final int SHIFT_BITS = 32;
    final NonceManager owner;
    protected final int increment;
    protected final int approxTime;

    public Nonce(NonceManager owner, int increment, long timestamp) {
        this.owner = owner;
        this.increment = increment;
        // Drops the low 12 bits, so time moves in 4096 ms steps, and clears the sign bit; a
        // timestamp of 8192 gives 2.
        this.approxTime = (int) (timestamp >>> 12) & 2147483647;
    }

    public Nonce(NonceManager owner, long nonceToken) {
        this.owner = owner;
        this.approxTime = (int) (nonceToken >>> SHIFT_BITS) & 2147483647;
        // Reverses serializeNonce: the high 32 bits with the sign bit cleared are the time, and
        // the low 32 bits are the increment.
        this.increment = (int) nonceToken;
    }

    public int compareTo(Nonce other) {
        int ret;
        if (other.approxTime != this.approxTime) {
            // Both times are non-negative 31-bit values, so this difference cannot overflow.
            ret = this.approxTime - other.approxTime;
        } else if (this.increment > 0) {
            if (other.increment <= 0) {
                Log.error("NonceManager",
                        "Comparing increments of different sign!");
            }
            ret = this.increment - other.increment;
        } else {
            if (other.increment >= 0) {
                Log.error("NonceManager",
                        "Comparing increments of different sign!");
            }
            // Negative increments are ordered by magnitude, so -5 sorts after -3, which matches
            // createNonce counting down.
            ret = other.increment - this.increment;
        }
        return ret;
    }

    public boolean equals(Object o) {
        return o instanceof Nonce && this.compareTo((Nonce) o) == 0;
    }

    public int hashCode() {
        return (new Integer(this.increment)).hashCode() + 31 * (new Integer(this.approxTime)).hashCode();
    }

    public long serializeNonce() {
        long time = ((long) this.approxTime) << SHIFT_BITS;
        long rndMask = (long) this.increment & Long.parseLong("+0" + Integer.MAX_VALUE);
        if (this.increment < 0) {
            // Restores bit 31, so an increment of -1 becomes 0xFFFFFFFF and decodes back to -1.
            rndMask = rndMask + Integer.MAX_VALUE + 1;
        }
        time = time | rndMask;
        return time;
    }

    @Override
    public String toString() {
        return this.approxTime + "|" + this.increment + " (" + this.serializeNonce() + ")";
    }
}
