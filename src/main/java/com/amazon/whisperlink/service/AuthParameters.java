/*
 * Holds authorization parameters (a string-to-string map of levels, a long nonce and a
 * manual-approval flag) and moves them to and from a stream object of type o through read and
 * write. The map counts as present when it is non-null. Each primitive has a slot in
 * __isset_vector that its setter raises and its unset method clears. read dispatches incoming
 * fields by their short id, filling values and raising flags. write, equals, hashCode, compareTo
 * and toString also read those flags, so assigning a public field directly without its flag
 * changes how the object is written and compared.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.a.a.f;
import org.apache.a.a.m;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.a_2;
import org.apache.a.d;
import org.apache.a.e;
import org.apache.a.i;

public class AuthParameters implements Serializable, d {
    /**
     * Each descriptor pairs a field name with a byte code and the short id that read switches on;
     * write hands these to writeFieldBegin.
     */
    private static final f LEVELS_FIELD_DESC = new f("levels", (byte) 13, (short) 1);
    private static final f NONCE_FIELD_DESC = new f("nonce", (byte) 10, (short) 2);
    private static final f USE_MANUAL_APPROVAL_FIELD_DESC = new f("useManualApproval", (byte) 2, (short) 3);
    /**
     * Slot 0 of __isset_vector belongs to nonce and slot 1 to useManualApproval, matching the
     * literal indexes the accessors use.
     */
    private static final int __NONCE_ISSET_ID = 0;
    private static final int __USEMANUALAPPROVAL_ISSET_ID = 1;
    // Presence flags for the primitive fields: [0] nonce, [1] useManualApproval
    private boolean[] __isset_vector = new boolean[2];
    /**
     * null means levels is absent; it has no separate flag.
     */
    public Map levels;
    public long nonce;
    public boolean useManualApproval;

    public AuthParameters() {
    }

    /**
     * Marks the nonce present but leaves useManualApproval unset, so write omits that field until
     * setUseManualApproval is called.
     */
    public AuthParameters(Map levels, long nonce) {
        this();
        this.levels = levels;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    public AuthParameters(AuthParameters other) {
        Map __this__levels;
        // Copies both presence flags first. The map is rebuilt as a new HashMap so later puts on
        // either object don't reach the other, and a non-String key or value throws
        // ClassCastException here.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.levels != null) {
            __this__levels = new HashMap();
            for (Map.Entry other_element : (Set<Map.Entry>) other.levels.entrySet()) {
                __this__levels.put((String) other_element.getKey(), (String) other_element.getValue());
            }
            this.levels = __this__levels;
        }
        this.nonce = other.nonce;
        this.useManualApproval = other.useManualApproval;
    }

    public AuthParameters deepCopy() {
        return new AuthParameters(this);
    }

    /**
     * Returns the object to its no-argument state: levels null, both flags false and both
     * primitives zeroed.
     */
    public void clear() {
        this.levels = null;
        setNonceIsSet(false);
        this.nonce = 0;
        setUseManualApprovalIsSet(false);
        this.useManualApproval = false;
    }

    /**
     * Reports 0 for an absent map, so size alone can't tell absent from empty.
     */
    public int getLevelsSize() {
        return this.levels == null ? 0 : this.levels.size();
    }

    /**
     * Creates the map on the first put, which also makes isSetLevels true; a duplicate key
     * replaces the earlier value.
     */
    public void putToLevels(String key, String val) {
        if (this.levels == null) {
            this.levels = new HashMap();
        }
        this.levels.put(key, val);
    }

    public Map getLevels() {
        return this.levels;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to it show up here; passing null
     * unsets levels.
     */
    public void setLevels(Map levels) {
        this.levels = levels;
    }

    public void unsetLevels() {
        this.levels = null;
    }

    public boolean isSetLevels() {
        return this.levels != null;
    }

    /**
     * Passing true does nothing, since presence of levels depends only on the map being non-null.
     */
    public void setLevelsIsSet(boolean value) {
        if (!value) {
            this.levels = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    /**
     * Raises the nonce flag; assigning the public field directly would leave the flag as it was.
     */
    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Clears only the flag; the stored nonce stays and write still emits it.
     */
    public void unsetNonce() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[0];
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isUseManualApproval() {
        return this.useManualApproval;
    }

    public void setUseManualApproval(boolean useManualApproval) {
        this.useManualApproval = useManualApproval;
        setUseManualApprovalIsSet(true);
    }

    /**
     * Clears the flag but keeps the value, so write, toString, equals and hashCode then treat the
     * field as absent.
     */
    public void unsetUseManualApproval() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetUseManualApproval() {
        return this.__isset_vector[1];
    }

    public void setUseManualApprovalIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof AuthParameters)) {
            return false;
        }
        return equals((AuthParameters) that);
    }

    public boolean equals(AuthParameters that) {
        int i = 0;
        if (that == null) {
            return false;
        }
        // Levels match when both maps are null, or when both are non-null and equal by Map.equals.
        boolean this_present_levels;
        if (this.levels != null) {
            this_present_levels = true;
        } else {
            this_present_levels = false;
        }
        boolean that_present_levels;
        if (that.levels != null) {
            that_present_levels = true;
        } else {
            that_present_levels = false;
        }
        if (this_present_levels || that_present_levels) {
            if (!(this_present_levels && that_present_levels && this.levels.equals(that.levels))) {
                return false;
            }
        }
        // The nonce is compared by value alone.
        if (this.nonce != that.nonce) {
            return false;
        }
        boolean this_present_useManualApproval;
        if (this.__isset_vector[1]) {
            this_present_useManualApproval = true;
        } else {
            this_present_useManualApproval = false;
        }
        boolean that_present_useManualApproval = that.__isset_vector[1];
        // useManualApproval is ignored when neither side is flagged, must match when both are, and
        // makes the objects differ when only one is; i records that the both-flagged branch was
        // taken.
        if (!(!this_present_useManualApproval && !that_present_useManualApproval)) {
            if (this_present_useManualApproval && that_present_useManualApproval) {
                if (this.useManualApproval != that.useManualApproval) {
                    return false;
                }
                i = 1;
            }
            if (i == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Feeds the builder a presence boolean before each field and the field only when present, with
     * the nonce always fed after a constant true. For example, two objects that differ only in the
     * value of an unflagged useManualApproval hash alike.
     */
    public int hashCode() {
        a_2 builder = new a_2();
        boolean present_levels = this.levels != null;
        builder.a(present_levels);
        if (present_levels) {
            builder.a(this.levels);
        }
        builder.a(true);
        builder.a(this.nonce);
        boolean present_useManualApproval = this.__isset_vector[1];
        builder.a(present_useManualApproval);
        if (present_useManualApproval) {
            builder.a(this.useManualApproval);
        }
        return builder.a();
    }

    /**
     * Orders by levels presence then levels, then nonce flag then nonce, then approval flag then
     * value, returning the first nonzero result of e.a. Objects of another class are ordered by
     * class name, and a null argument throws NullPointerException at other.getClass().
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison;
            AuthParameters typedOther = (AuthParameters) other;
            lastComparison = e.a(this.levels != null, typedOther.levels != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.levels != null) {
                lastComparison = e.a(this.levels, typedOther.levels);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = e.a(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[0]) {
                lastComparison = e.a(this.nonce, typedOther.nonce);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = e.a(this.__isset_vector[1], typedOther.__isset_vector[1]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[1]) {
                lastComparison = e.a(this.useManualApproval, typedOther.useManualApproval);
                if (lastComparison == 0) {
                    return 0;
                }
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Reads fields until one whose byte is 0 arrives, then ends the struct and runs validate. A
     * known id whose byte doesn't match its descriptor's code, or an unknown id, goes to r.a with
     * that byte and leaves the current value untouched. Fields missing from the stream keep
     * whatever this object already held.
     */
    public void read(o iprot) throws i {
        iprot.readStructBegin();
        while (true) {
            f field_ = iprot.readFieldBegin();
            if (field_.b == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            m mapHeader;
            int index;
            switch (field_.c) {
                case (short) 1:
                    if (field_.b != (byte) 13) {
                        r.a(iprot, field_.b);
                        break;
                    }
                    mapHeader = iprot.readMapBegin();
                    // Replaces any previous map, sized at twice the announced entry count; a key
                    // repeated in the stream keeps its last value.
                    this.levels = new HashMap(mapHeader.c * 2);
                    for (index = 0; index < mapHeader.c; index++) {
                        String key = iprot.readString();
                        String val = iprot.readString();
                        this.levels.put(key, val);
                    }
                    iprot.readMapEnd();
                    break;
                case (short) 2:
                    if (field_.b != (byte) 10) {
                        r.a(iprot, field_.b);
                        break;
                    }
                    this.nonce = iprot.readI64();
                    // Raising the flag here is what lets equals, compareTo and toString see the
                    // received nonce as present.
                    setNonceIsSet(true);
                    break;
                case (short) 3:
                    if (field_.b != (byte) 2) {
                        r.a(iprot, field_.b);
                        break;
                    }
                    this.useManualApproval = iprot.readBool();
                    // Without this flag the value just read would be left out by write, equals and
                    // toString.
                    setUseManualApprovalIsSet(true);
                    break;
                default:
                    r.a(iprot, field_.b);
                    break;
            }
            // Runs after every field, including those handed to r.a.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes fields in id order 1, 2, 3, then calls writeFieldStop and writeStructEnd.
     */
    public void write(o oprot) throws i {
        validate();
        oprot.writeStructBegin(new x("AuthParameters"));
        if (this.levels != null) {
            oprot.writeFieldBegin(LEVELS_FIELD_DESC);
            // Key and value are both tagged with byte 11 and the count comes from size(), so the
            // map must hold only Strings or the casts below throw ClassCastException.
            oprot.writeMapBegin(new m((byte) 11, (byte) 11, this.levels.size()));
            for (Map.Entry entry : (Set<Map.Entry>) this.levels.entrySet()) {
                oprot.writeString((String) entry.getKey());
                oprot.writeString((String) entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // The nonce is written whether or not its flag is set.
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (this.__isset_vector[1]) {
            oprot.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.writeBool(this.useManualApproval);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The nonce always appears, while useManualApproval appears only when flagged. For example,
     * new AuthParameters(map, 5) prints the levels, then nonce:5 and no approval part.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("AuthParameters(");
        sb.append("levels:");
        if (this.levels == null) {
            sb.append("null");
        } else {
            sb.append(this.levels);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        if (this.__isset_vector[1]) {
            sb.append(", ");
            sb.append("useManualApproval:");
            sb.append(this.useManualApproval);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Empty, so read and write accept any mix of fields, including a null levels map.
     */
    public void validate() {
    }
}
