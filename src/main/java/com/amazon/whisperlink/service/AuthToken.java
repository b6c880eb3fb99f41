/*
 * Holds a hashed secret, a nonce and optional verified data, with presence rules used by equality,
 * ordering and serialization. The two strings count as present when they are non-null. The
 * primitive nonce has its own flag in __isset_vector, which the setters, the two-argument
 * constructor and read set. read fills fields by id and tag until the type 0 end marker. write
 * emits hashedSecret and verifiedData only when non-null, but always emits the nonce.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.a.a.f;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.a_2;
import org.apache.a.d;
import org.apache.a.e;
import org.apache.a.i;

public class AuthToken implements Serializable, d {
    private static final f HASHED_SECRET_FIELD_DESC = new f("hashedSecret", (byte) 11, (short) 1);
    private static final f NONCE_FIELD_DESC = new f("nonce", (byte) 10, (short) 2);
    private static final f VERIFIED_DATA_FIELD_DESC = new f("verifiedData", (byte) 11, (short) 3);
    private static final int __NONCE_ISSET_ID = 0;
    /**
     * One flag per primitive field; slot 0 belongs to the nonce, matching __NONCE_ISSET_ID.
     */
    private boolean[] __isset_vector;
    public String hashedSecret;
    public long nonce;
    public String verifiedData;

    public AuthToken() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Leaves verifiedData null, so it is absent from equality, hashing and the written form until
     * it is set.
     */
    public AuthToken(String hashedSecret2, long nonce2) {
        this();
        this.hashedSecret = hashedSecret2;
        this.nonce = nonce2;
        setNonceIsSet(true);
    }

    public AuthToken(AuthToken other) {
        this.__isset_vector = new boolean[1];
        // The flags are copied first, so the copy reports the nonce as set exactly when the source
        // did; String references are shared, and String is immutable.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetHashedSecret()) {
            this.hashedSecret = other.hashedSecret;
        }
        this.nonce = other.nonce;
        if (other.isSetVerifiedData()) {
            this.verifiedData = other.verifiedData;
        }
    }

    public AuthToken deepCopy() {
        return new AuthToken(this);
    }

    /**
     * Returns the object to the no-arg state: both strings null, nonce 0 and its flag cleared.
     */
    public void clear() {
        this.hashedSecret = null;
        setNonceIsSet(false);
        this.nonce = 0;
        this.verifiedData = null;
    }

    public String getHashedSecret() {
        return this.hashedSecret;
    }

    public void setHashedSecret(String hashedSecret2) {
        this.hashedSecret = hashedSecret2;
    }

    public void unsetHashedSecret() {
        this.hashedSecret = null;
    }

    public boolean isSetHashedSecret() {
        return this.hashedSecret != null;
    }

    /**
     * Passing true has no effect, because hashedSecret only becomes present when a non-null value
     * is assigned.
     */
    public void setHashedSecretIsSet(boolean value) {
        if (!value) {
            this.hashedSecret = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce2) {
        this.nonce = nonce2;
        setNonceIsSet(true);
    }

    /**
     * Clears only the flag; getNonce still returns the old value and write still sends it.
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

    public String getVerifiedData() {
        return this.verifiedData;
    }

    public void setVerifiedData(String verifiedData2) {
        this.verifiedData = verifiedData2;
    }

    public void unsetVerifiedData() {
        this.verifiedData = null;
    }

    public boolean isSetVerifiedData() {
        return this.verifiedData != null;
    }

    public void setVerifiedDataIsSet(boolean value) {
        if (!value) {
            this.verifiedData = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof AuthToken)) {
            return false;
        }
        return equals((AuthToken) that);
    }

    public boolean equals(AuthToken that) {
        if (that == null) {
            return false;
        }
        boolean this_present_hashedSecret = isSetHashedSecret();
        boolean that_present_hashedSecret = that.isSetHashedSecret();
        // Both absent counts as equal, one absent as unequal, and both present compares the
        // strings; for example null against "a" returns false, while null against null moves on to
        // the nonce.
        if ((this_present_hashedSecret || that_present_hashedSecret) && (!this_present_hashedSecret || !that_present_hashedSecret || !this.hashedSecret.equals(that.hashedSecret))) {
            return false;
        }
        // The nonce values are compared whatever their flags, so a token whose nonce was unset
        // still differs from one holding another stored value.
        if (this.nonce != that.nonce) {
            return false;
        }
        boolean this_present_verifiedData = isSetVerifiedData();
        boolean that_present_verifiedData = that.isSetVerifiedData();
        if (this_present_verifiedData || that_present_verifiedData) {
            return this_present_verifiedData && that_present_verifiedData && this.verifiedData.equals(that.verifiedData);
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Mirrors equals. For each string it feeds its presence and, if present, its value; the
        // nonce is fed a fixed true in place of its flag and then its value, so equal tokens feed
        // identical sequences.
        a_2 builder = new a_2();
        boolean true_present_hashedSecret = isSetHashedSecret();
        builder.a(true_present_hashedSecret);
        if (true_present_hashedSecret) {
            builder.a(this.hashedSecret);
        }
        builder.a(true);
        builder.a(this.nonce);
        boolean true_present_verifiedData = isSetVerifiedData();
        builder.a(true_present_verifiedData);
        if (true_present_verifiedData) {
            builder.a(this.verifiedData);
        }
        return builder.a();
    }

    /**
     * Orders by class name when the classes differ. Otherwise it checks hashedSecret, nonce and
     * verifiedData in that order, comparing presence first and then the values when present, and
     * returns the first nonzero result.
     */
    public int compareTo(Object otherObject) {
        int lastComparison;
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        AuthToken other = (AuthToken) otherObject;
        int lastComparison2 = e.a(isSetHashedSecret(), other.isSetHashedSecret());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetHashedSecret() && (lastComparison2 = e.a(this.hashedSecret, other.hashedSecret)) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = e.a(isSetNonce(), other.isSetNonce());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (isSetNonce() && (lastComparison3 = e.a(this.nonce, other.nonce)) != 0) {
            return lastComparison3;
        }
        int lastComparison4 = e.a(isSetVerifiedData(), other.isSetVerifiedData());
        if (lastComparison4 != 0) {
            return lastComparison4;
        }
        // When verifiedData is absent from both tokens, or its values match, the tokens compare as
        // 0.
        if (!isSetVerifiedData() || (lastComparison = e.a(this.verifiedData, other.verifiedData)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * Fields missing from the input keep whatever value the object already had, since nothing is
     * cleared before the loop; call clear first when reusing an object.
     */
    @Override
    public void read(o iprot) throws i {
        iprot.readStructBegin();
        while (true) {
            f field = iprot.readFieldBegin();
            if (field.b != 0) {
                switch (field.c) {
                    case 1:
                        // A field with an unexpected tag is skipped, leaving the previous value of
                        // hashedSecret in place.
                        if (field.b != 11) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.hashedSecret = iprot.readString();
                            break;
                        }
                    case 2:
                        if (field.b != 10) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.nonce = iprot.readI64();
                            // Only this path, the setters and the two-argument constructor mark
                            // the nonce as set; a token read from input without field 2 reports it
                            // unset.
                            setNonceIsSet(true);
                            break;
                        }
                    case 3:
                        if (field.b != 11) {
                            r.a(iprot, field.b);
                            break;
                        } else {
                            this.verifiedData = iprot.readString();
                            break;
                        }
                    default:
                        r.a(iprot, field.b);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    @Override
    public void write(o oprot) throws i {
        validate();
        oprot.writeStructBegin(new x("AuthToken"));
        if (this.hashedSecret != null) {
            oprot.writeFieldBegin(HASHED_SECRET_FIELD_DESC);
            oprot.writeString(this.hashedSecret);
            oprot.writeFieldEnd();
        }
        // Written unconditionally, so a token whose nonce was never set is sent with its stored
        // value, which is 0 for a fresh object.
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (this.verifiedData != null && isSetVerifiedData()) {
            oprot.writeFieldBegin(VERIFIED_DATA_FIELD_DESC);
            oprot.writeString(this.verifiedData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuffer sb = new StringBuffer("AuthToken(");
        sb.append("hashedSecret:");
        if (this.hashedSecret == null) {
            sb.append("null");
        } else {
            sb.append(this.hashedSecret);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        // verifiedData appears only when it is non-null, while hashedSecret is always shown and
        // prints null when absent.
        if (isSetVerifiedData()) {
            sb.append(", ");
            sb.append("verifiedData:");
            if (this.verifiedData == null) {
                sb.append("null");
            } else {
                sb.append(this.verifiedData);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }
}
