/*
 * Tracks, per device id, the nonces this side created and the nonces received from the peer. It
 * rejects a received nonce that repeats, runs too far ahead, is older than the oldest stored one,
 * or breaks increment order. Positive increments go in creatorNonceTable and negative ones in
 * receiverNonceTable: createNonce(true) and checkNonce(false) share the first, and
 * createNonce(false) and checkNonce(true) share the second. Each value is a TreeSet kept in Nonce
 * order, and every public method synchronizes on the instance that owns both maps.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.transport.NonceException;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class NonceManager {
    /**
     * Width of the accepted window, in Nonce approxTime units; stored entries further than this
     * behind an incoming nonce are pruned.
     */
    private static final int MAX_NONCE_TTL = 2102400;
    protected static final int MAX_NONCE_ENTRIES = 256;
    private static final String TAG = "NonceManager";
    protected Map creatorNonceTable;
    protected Map receiverNonceTable;

    public NonceManager() {
        this.creatorNonceTable = new HashMap<>();
        this.receiverNonceTable = new HashMap<>();
    }

    /**
     * True when increment a is not strictly further along than b: the creator flag pairs with
     * negative increments, which fall over time, and the other side pairs with positive ones,
     * which rise.
     */
    private boolean compareIncrements(boolean isCreator, int a, int b) {
        if (isCreator) {
            return a >= b;
        } else {
            return a <= b;
        }
    }

    private void createAndThrowNonceException(String msg) throws NonceException {
        createAndThrowNonceException(msg, 0);
    }

    private void createAndThrowNonceException(String msg, int errorLevel) throws
            NonceException {
        NonceException ne = new NonceException(msg, errorLevel);
        // Only checkNonce's levels 1 and 2 are positive, so plain rejections are thrown without
        // this log line.
        if (ne.getErrorLevel() > 0) {
            // This is a possible hacking attempt
            Log.error(TAG, "Hacking attempt detected!");
        }
        throw ne;
    }

    public synchronized void checkNonce(String deviceId, boolean isCreator, long nonceVal)
            throws NonceException {
        Nonce otherNonce = new Nonce(this, nonceVal);
        Map lookupTable;
        if (isCreator) {
            if (otherNonce.increment >= 0) {
                createAndThrowNonceException("Invalid positive increment from local created " +
                        "secret: " + otherNonce.increment);
            }
            lookupTable = receiverNonceTable;
        } else {
            if (otherNonce.increment <= 0) {
                createAndThrowNonceException("Invalid negative increment from remote created " +
                        "secret: " + otherNonce.increment);
            }
            lookupTable = creatorNonceTable;
        }
        SortedSet sortedSet = (SortedSet)lookupTable.get(deviceId);
        if (sortedSet == null) {
            sortedSet = new TreeSet();
        }
        if (sortedSet.size() != 0) {
            Nonce newestNonce = (Nonce) sortedSet.last();
            Nonce oldestNonce = (Nonce) sortedSet.first();
            // Besides bounding the gap, this check keeps the newest entry from being pruned below,
            // so the set is still non-empty when first() is read after pruning.
            if (newestNonce.approxTime + MAX_NONCE_TTL < otherNonce.approxTime) {
                // Security check: new nonce is too far beyond previous nonces. Probably spoofed
                // timestamps
                createAndThrowNonceException("Nonce too far beyond newest nonce");
            }
            if (oldestNonce.approxTime > otherNonce.approxTime) {
                // Security check: new nonce too old. Probably a spoofed timestamp
                createAndThrowNonceException("Nonce too old");
            }
            Nonce previousNonce = null;
            if (newestNonce.compareTo(otherNonce) > 0) {
                // The new nonce is earlier than the newest nonce: going down from the newest,
                // find the first stored nonce that is smaller than it, throw if equal.
                Iterator iter = ((TreeSet) sortedSet).descendingIterator();
                while (iter.hasNext()) {
                    Nonce tmpNonce = (Nonce) iter.next();
                    if (tmpNonce.equals(otherNonce)) {
                        // Nonce replay attack
                        createAndThrowNonceException("Nonce was used before!", 2);
                    } else if (tmpNonce.compareTo(otherNonce) < 0) {
                        previousNonce = tmpNonce;
                        break;
                    }
                    // Each entry passed over sorts after the new nonce, so its increment must be
                    // strictly further along; on the positive side, a later entry with increment 7
                    // rejects an incoming 9.
                    if (compareIncrements(isCreator, tmpNonce.increment, otherNonce.increment)) {
                        // Security check failed - increments are out of order
                        createAndThrowNonceException("Nonce increment broken");
                    }
                }
            }
            // The closest earlier entry must have an increment strictly before the new one; on the
            // positive side, a previous 9 rejects a new 9 or 8.
            if (previousNonce != null) {
                if (compareIncrements(isCreator, otherNonce.increment, previousNonce.increment)) {
                    // This is a security check to assure strict increment. Another possible
                    // attack
                    // could replay previous nonces out of order.
                    createAndThrowNonceException("Nonce not incremental");
                }
            }
            if (oldestNonce.approxTime + MAX_NONCE_TTL < otherNonce.approxTime) {
                // We need to delete old entries
                Iterator iteraotr = sortedSet.iterator();
                while (iteraotr.hasNext()) {
                    Nonce nonce = (Nonce) iteraotr.next();
                    if (nonce.approxTime + MAX_NONCE_TTL < otherNonce.approxTime) {
                        iteraotr.remove();
                    }
                }
            }
            Nonce tmpNonce = (Nonce) sortedSet.first();
            // At 256 or more entries, the group sharing the oldest time is evicted, unless the
            // incoming nonce has that same time, in which case the call is rejected.
            if (sortedSet.size() >= MAX_NONCE_ENTRIES) {
                if (tmpNonce.approxTime == otherNonce.approxTime) {
                    createAndThrowNonceException("Table full of nonces with same time values", 1);
                    // This is to prevent a duplicate-nonce attack
                }
                // Drop all entries sharing the oldest time value
                Iterator iteraotr = sortedSet.iterator();
                while (iteraotr.hasNext()) {
                    Nonce nonce = (Nonce) iteraotr.next();
                    if (nonce.approxTime == tmpNonce.approxTime) {
                        iteraotr.remove();
                    }
                }
            }
        }
        // put also registers a set created above; adding a nonce equal to a stored one leaves the
        // TreeSet unchanged.
        sortedSet.add(otherNonce);
        lookupTable.put(deviceId, sortedSet);
    }

    public synchronized long createNonce(String deviceId, boolean isCreator)
            throws NonceException {
        Map lookupTable;
        if (isCreator) {
            lookupTable = this.creatorNonceTable;
        } else {
            lookupTable = receiverNonceTable;
        }
        SortedSet sortedSet = (SortedSet)lookupTable.get(deviceId);
        if (sortedSet == null) {
            sortedSet = new TreeSet();
        }
        Nonce newNonce;
        if (sortedSet.size() == 0) {
            // The first nonce for a device starts at a random offset: 0..65535 maps to 1..65536
            // for the creator side or to -65536..-1 for the other, so an increment is never zero.
            int initalInc = EncryptionUtil.randomGenerator
                    .nextInt(65536);
            initalInc = isCreator ? initalInc + 1 : -initalInc - 1; // the lowest increment
            newNonce = new Nonce(this, initalInc, System.currentTimeMillis());
        } else {
            Nonce last = (Nonce) sortedSet.last();
            int inc = last.increment + (isCreator ? 1 : -1);
            newNonce = new Nonce(this, inc, System.currentTimeMillis());
            // The increment steps one further in this side's direction, but the time is reread
            // from the clock; a clock that moved back gives a smaller nonce, which is thrown away
            // without being stored.
            if (newNonce.compareTo(last) < 0) {
                String msg = "Attempted to create a nonce that was smaller than largest previous"
                        + " nonce";
                throw new NonceException(msg);
            }
        }
        sortedSet.add(newNonce);
        lookupTable.put(deviceId, sortedSet);
        return newNonce.serializeNonce();
    }

    /**
     * Clears both sides for the device, so its next createNonce starts again at a random
     * increment.
     */
    public synchronized void removeNonces(String deviceId) {
        creatorNonceTable.remove(deviceId);
        receiverNonceTable.remove(deviceId);
    }
}
