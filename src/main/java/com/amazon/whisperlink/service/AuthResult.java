/*
 * Carries an authorization outcome, an AuthResultCode plus an int currentHighLevel, and moves it
 * to and from a stream object of type o. The code counts as present when it is non-null, while
 * currentHighLevel has one flag in __isset_vector. read turns the incoming int into a code with
 * AuthResultCode.findByValue, and write sends the code's getValue, so both directions depend on
 * that class's numbering.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.p;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.a_2;
import org.apache.a.d;
import org.apache.a.e;

public class AuthResult implements Serializable, d {
    private static final f RESULT_FIELD_DESC = new f("result", (byte) 8, (short) 1);
    private static final f CURRENT_HIGH_LEVEL_FIELD_DESC = new f("currentHighLevel", (byte) 8, (short) 2);
    private static final int __CURRENTHIGHLEVEL_ISSET_ID = 0;
    // Presence flag for currentHighLevel
    private boolean[] __isset_vector = new boolean[1];
    public int currentHighLevel;
    public AuthResultCode result;

    public AuthResult() {
    }

    /**
     * Raises the currentHighLevel flag; result may still be null here, and write then omits it.
     */
    public AuthResult(AuthResultCode result, int currentHighLevel) {
        this();
        this.result = result;
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    public AuthResult(AuthResult other) {
        // The code reference is shared rather than copied. AuthResultCode has a private
        // constructor and a final value, so the copy can't alter it.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetResult()) {
            this.result = other.result;
        }
        this.currentHighLevel = other.currentHighLevel;
    }

    public AuthResult deepCopy() {
        return new AuthResult(this);
    }

    /**
     * Returns the object to its no-argument state: null code, flag cleared, level zero.
     */
    public void clear() {
        this.result = null;
        setCurrentHighLevelIsSet(false);
        this.currentHighLevel = 0;
    }

    public AuthResultCode getResult() {
        return this.result;
    }

    public void setResult(AuthResultCode result) {
        this.result = result;
    }

    public void unsetResult() {
        this.result = null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    /**
     * Passing true does nothing; only clearing has an effect.
     */
    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    public int getCurrentHighLevel() {
        return this.currentHighLevel;
    }

    public void setCurrentHighLevel(int currentHighLevel) {
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    /**
     * Clears the flag but not the value, and write still sends currentHighLevel.
     */
    public void unsetCurrentHighLevel() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetCurrentHighLevel() {
        return this.__isset_vector[0];
    }

    public void setCurrentHighLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean equals(Object that) {
        if (that == null || !(that instanceof AuthResult)) {
            return false;
        }
        return equals((AuthResult) that);
    }

    /**
     * result matches when both are null or both are equal. AuthResultCode doesn't override equals,
     * so this is identity, which works because findByValue returns the shared constants.
     * currentHighLevel is compared by value alone.
     */
    public boolean equals(AuthResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_result;
        if (isSetResult()) {
            this_present_result = true;
        } else {
            this_present_result = false;
        }
        boolean that_present_result;
        if (that.isSetResult()) {
            that_present_result = true;
        } else {
            that_present_result = false;
        }
        if (this_present_result || that_present_result) {
            if (!(this_present_result && that_present_result && this.result.equals(that.result))) {
                return false;
            }
        }
        if (this.currentHighLevel != that.currentHighLevel) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the code's int value rather than the object, so the hash doesn't depend on identity;
     * currentHighLevel is always fed after a constant true.
     */
    public int hashCode() {
        a_2 builder = new a_2();
        boolean present_result = isSetResult();
        builder.a(present_result);
        if (present_result) {
            builder.a(this.result.getValue());
        }
        builder.a(true);
        builder.a(this.currentHighLevel);
        return builder.a();
    }

    /**
     * Orders by result presence and code, then by level flag and level, returning the first
     * nonzero result of e.a. Other classes are ordered by class name, and null throws
     * NullPointerException.
     */
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison;
            AuthResult typedOther = (AuthResult) other;
            lastComparison = e.a(isSetResult(), typedOther.isSetResult());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetResult()) {
                lastComparison = e.a(this.result, typedOther.result);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = e.a(isSetCurrentHighLevel(), typedOther.isSetCurrentHighLevel());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCurrentHighLevel()) {
                lastComparison = e.a(this.currentHighLevel, typedOther.currentHighLevel);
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
     * Reads fields until one whose byte is 0 arrives, then ends the struct and runs validate;
     * mismatched or unknown fields go to r.a and leave values unchanged.
     */
    public void read(o iprot) throws p {
        iprot.readStructBegin();
        while (true) {
            f field_ = iprot.readFieldBegin();
            if (field_.b == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field_.c) {
                case (short) 1:
                    if (field_.b != (byte) 8) {
                        r.a(iprot, field_.b);
                        break;
                    }
                    // An int with no matching code makes findByValue return null, so result then
                    // reads as unset rather than failing; no flag is needed for it.
                    this.result = AuthResultCode.findByValue(iprot.readI32());
                    break;
                case (short) 2:
                    if (field_.b != (byte) 8) {
                        r.a(iprot, field_.b);
                        break;
                    }
                    this.currentHighLevel = iprot.readI32();
                    setCurrentHighLevelIsSet(true);
                    break;
                default:
                    r.a(iprot, field_.b);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * The result is written only when non-null, while currentHighLevel is written every time, even
     * with its flag cleared.
     */
    public void write(o oprot) throws p {
        validate();
        oprot.writeStructBegin(new x("AuthResult"));
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CURRENT_HIGH_LEVEL_FIELD_DESC);
        oprot.writeI32(this.currentHighLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * AuthResultCode defines no toString, so the result part shows Object's default class-and-hash
     * form.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("AuthResult(");
        sb.append("result:");
        if (this.result == null) {
            sb.append("null");
        } else {
            sb.append(this.result);
        }
        sb.append(", ");
        sb.append("currentHighLevel:");
        sb.append(this.currentHighLevel);
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }
}
