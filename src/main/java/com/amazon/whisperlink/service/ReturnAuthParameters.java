/*
 * Holds a set of authentication return values (a string-to-string levels map, a long cnonce, a
 * secret string and a fingerprint string) and moves them to and from the o stream objects. The
 * read method fills the fields from iprot field by field, and write emits them in field-id order,
 * ending with a stop marker. Presence means non-null for the three reference fields, while cnonce
 * has a separate flag in __isset_vector. The equals, hashCode and compareTo methods all go field
 * by field in the same order.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.a.a.f;
import org.apache.a.a.m;
import org.apache.a.a.o;
import org.apache.a.a.r;
import org.apache.a.a.x;
import org.apache.a.a_2;
import org.apache.a.d;
import org.apache.a.e;
import org.apache.a.i;

public class ReturnAuthParameters 
    implements d, Serializable {
  public Map<String,String> levels;
  /**
   * A primitive long cannot be null, so whether it was assigned is kept in __isset_vector instead.
   */
  public long cnonce;
  public String secret;
  public String fingerprint;
  /**
   * Each descriptor pairs a field name with a byte code and a short id. The short id is the number
   * that read switches on, and write emits the descriptor before each value.
   */
  private static final f LEVELS_FIELD_DESC = new f("levels", (byte) 13, (short) 1);
  private static final f CNONCE_FIELD_DESC = new f("cnonce", (byte) 10, (short) 2);
  private static final f SECRET_FIELD_DESC = new f("secret", (byte) 11, (short) 3);
  private static final f FINGERPRINT_FIELD_DESC = new f("fingerprint", (byte) 11, (short) 4);

  private static final int __CNONCE_ISSET_ID = 0;
  /**
   * Has a single slot, indexed by __CNONCE_ISSET_ID (0). The copy constructor copies it wholesale.
   */
  private boolean[] __isset_vector = new boolean[1];

  public ReturnAuthParameters() {
  }

  public ReturnAuthParameters(
    Map<String,String> levels,
    long cnonce,
    String secret,
    String fingerprint)
  {
    // Marks cnonce as set even when the value passed is 0, so a fully constructed object always
    // reports cnonce present.
    this();
    this.levels = levels;
    this.cnonce = cnonce;
    setCnonceIsSet(true);
    this.secret = secret;
    this.fingerprint = fingerprint;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ReturnAuthParameters(ReturnAuthParameters other) {
    // Runs first and dereferences other, so a null argument throws NullPointerException here. The
    // flags are copied before the fields are.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetLevels()) {
      // Builds a new HashMap entry by entry, so later puts on either object's map do not affect
      // the other. The String keys and values themselves are shared, which is harmless since
      // Strings are immutable.
      Map<String,String> __this__levels = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.levels.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();


        __this__levels.put(other_element_key, other_element_value);
      }
      this.levels = __this__levels;
    }
    // Copied regardless of the flag, because the flag was already carried over by the arraycopy
    // above.
    this.cnonce = other.cnonce;
    if (other.isSetSecret()) {
      this.secret = other.secret;
    }
    if (other.isSetFingerprint()) {
      this.fingerprint = other.fingerprint;
    }
  }

  public ReturnAuthParameters deepCopy() {
    return new ReturnAuthParameters(this);
  }

  public void clear() {
    this.levels = null;
    // Clears the flag before zeroing, which leaves cnonce reading as absent with value 0.
    setCnonceIsSet(false);
    this.cnonce = 0;
    this.secret = null;
    this.fingerprint = null;
  }

  public int getLevelsSize() {
    return (this.levels == null) ? 0 : this.levels.size();
  }

  /**
   * Creates the map on first use, so callers can add entries without calling setLevels first.
   */
  public void putToLevels(String key, String val) {
    if (this.levels == null) {
      this.levels = new HashMap<String,String>();
    }
    this.levels.put(key, val);
  }

  public Map<String,String> getLevels() {
    return this.levels;
  }

  public void setLevels(Map<String,String> levels) {
    this.levels = levels;
  }

  public void unsetLevels() {
    this.levels = null;
  }

  /** Returns true if field levels is set (has been assigned a value) and false otherwise */
  public boolean isSetLevels() {
    return this.levels != null;
  }

  /**
   * Passing true has no effect, since presence is derived from non-null. Only false changes state,
   * by dropping the map.
   */
  public void setLevelsIsSet(boolean value) {
    if (!value) {
      this.levels = null;
    }
  }

  public long getCnonce() {
    return this.cnonce;
  }

  public void setCnonce(long cnonce) {
    this.cnonce = cnonce;
    setCnonceIsSet(true);
  }

  public void unsetCnonce() {
    // Only the flag is cleared. getCnonce still returns the old value, and write still sends it.
    __isset_vector[__CNONCE_ISSET_ID] = false;
  }

  /** Returns true if field cnonce is set (has been assigned a value) and false otherwise */
  public boolean isSetCnonce() {
    return __isset_vector[__CNONCE_ISSET_ID];
  }

  public void setCnonceIsSet(boolean value) {
    __isset_vector[__CNONCE_ISSET_ID] = value;
  }

  public String getSecret() {
    return this.secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public void unsetSecret() {
    this.secret = null;
  }

  /** Returns true if field secret is set (has been assigned a value) and false otherwise */
  public boolean isSetSecret() {
    return this.secret != null;
  }

  public void setSecretIsSet(boolean value) {
    if (!value) {
      this.secret = null;
    }
  }

  public String getFingerprint() {
    return this.fingerprint;
  }

  public void setFingerprint(String fingerprint) {
    this.fingerprint = fingerprint;
  }

  public void unsetFingerprint() {
    this.fingerprint = null;
  }

  /** Returns true if field fingerprint is set (has been assigned a value) and false otherwise */
  public boolean isSetFingerprint() {
    return this.fingerprint != null;
  }

  public void setFingerprintIsSet(boolean value) {
    if (!value) {
      this.fingerprint = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ReturnAuthParameters)
      return this.equals((ReturnAuthParameters)that);
    return false;
  }

  /**
   * For each nullable field, both absent counts as equal and exactly one absent as unequal. cnonce
   * is always compared by value without consulting its flag. For example, two objects with cnonce
   * 5, one flagged and one not, compare equal here.
   */
  public boolean equals(ReturnAuthParameters that) {
    if (that == null)
      return false;

    boolean this_present_levels = true && this.isSetLevels();
    boolean that_present_levels = true && that.isSetLevels();
    if (this_present_levels || that_present_levels) {
      if (!(this_present_levels && that_present_levels))
        return false;
      if (!this.levels.equals(that.levels))
        return false;
    }

    boolean this_present_cnonce = true;
    boolean that_present_cnonce = true;
    if (this_present_cnonce || that_present_cnonce) {
      if (!(this_present_cnonce && that_present_cnonce))
        return false;
      if (this.cnonce != that.cnonce)
        return false;
    }

    boolean this_present_secret = true && this.isSetSecret();
    boolean that_present_secret = true && that.isSetSecret();
    if (this_present_secret || that_present_secret) {
      if (!(this_present_secret && that_present_secret))
        return false;
      if (!this.secret.equals(that.secret))
        return false;
    }

    boolean this_present_fingerprint = true && this.isSetFingerprint();
    boolean that_present_fingerprint = true && that.isSetFingerprint();
    if (this_present_fingerprint || that_present_fingerprint) {
      if (!(this_present_fingerprint && that_present_fingerprint))
        return false;
      if (!this.fingerprint.equals(that.fingerprint))
        return false;
    }

    return true;
  }

  public int hashCode() {
    a_2 builder = new a_2();

    // Feeds the presence flag and then, if it is true, the value to builder.a, in the same field
    // order as equals. builder.a() produces the final hash.
    boolean present_levels = true && (isSetLevels());
    builder.a(present_levels);
    if (present_levels)
      builder.a(levels);

    // cnonce is treated as always present, matching equals, so its flag never affects the hash.
    boolean present_cnonce = true;
    builder.a(present_cnonce);
    if (present_cnonce)
      builder.a(cnonce);

    boolean present_secret = true && (isSetSecret());
    builder.a(present_secret);
    if (present_secret)
      builder.a(secret);

    boolean present_fingerprint = true && (isSetFingerprint());
    builder.a(present_fingerprint);
    if (present_fingerprint)
      builder.a(fingerprint);

    return builder.a();
  }

  public int compareTo(Object otherObject) {
    // Objects of different classes are ordered by class name. A null otherObject throws
    // NullPointerException here.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    ReturnAuthParameters other = (ReturnAuthParameters)otherObject;
    int lastComparison = 0;

    // For each field, presence is compared first, and the value is compared only when both sides
    // have it. The first nonzero result of e.a is returned. Unlike equals, cnonce's value is
    // compared only when both flags are set.
    lastComparison = e.a(isSetLevels(), other.isSetLevels());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLevels()) {
      lastComparison = e.a(this.levels, other.levels);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = e.a(isSetCnonce(), other.isSetCnonce());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCnonce()) {
      lastComparison = e.a(this.cnonce, other.cnonce);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = e.a(isSetSecret(), other.isSetSecret());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSecret()) {
      lastComparison = e.a(this.secret, other.secret);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = e.a(isSetFingerprint(), other.isSetFingerprint());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFingerprint()) {
      lastComparison = e.a(this.fingerprint, other.fingerprint);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Fields absent from the input keep whatever values the object already had, because read does
   * not clear them first. Call clear beforehand to get a fresh result.
   */
  public void read(o iprot) throws i {
    f __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      // A field whose b is 0 ends the loop.
      if (__field.b == 0) { 
        break;
      }
      switch (__field.c) {
        case 1: // LEVELS
          // Each case accepts the value only when b matches the byte code in that field's
          // descriptor constant. Otherwise, and for any id other than 1 to 4, the field is handed
          // to r.a with iprot and b instead.
          if (__field.b == 13) {
            m __map6 = iprot.readMapBegin();
            // Presizes the map at twice the announced entry count __map6.c. A count of 0 gives an
            // empty but non-null map, so levels then reads as set.
            this.levels = new HashMap<String,String>(2*__map6.c);
            for (int _i7 = 0; _i7 < __map6.c; ++_i7)
            {
              String _key8;
              String _val9;
              _key8 = iprot.readString();
              _val9 = iprot.readString();
              this.levels.put(_key8, _val9);
            }
            iprot.readMapEnd();
          } else { 
            r.a(iprot, __field.b);
          }
          break;
        case 2: // CNONCE
          if (__field.b == 10) {
            this.cnonce = iprot.readI64();
            // The flag is raised only when a cnonce of the expected code was actually read.
            setCnonceIsSet(true);
          } else { 
            r.a(iprot, __field.b);
          }
          break;
        case 3: // SECRET
          if (__field.b == 11) {
            this.secret = iprot.readString();
          } else { 
            r.a(iprot, __field.b);
          }
          break;
        case 4: // FINGERPRINT
          if (__field.b == 11) {
            this.fingerprint = iprot.readString();
          } else { 
            r.a(iprot, __field.b);
          }
          break;
        default:
          r.a(iprot, __field.b);
      }
      // Called after every field, including those passed to r.a, so the stream stays aligned for
      // the next readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs only after the whole struct has been consumed. Since validate is empty, any mix of
    // present and absent fields is accepted.
    validate();
  }

  public void write(o oprot) throws i {
    validate();

    oprot.writeStructBegin(new x("ReturnAuthParameters"));
    // Null reference fields are left out entirely rather than written as empty.
    if (this.levels != null) {
      oprot.writeFieldBegin(LEVELS_FIELD_DESC);
      // The header carries the entry count taken from levels.size(). Each entry is then written as
      // a key followed by its value.
      oprot.writeMapBegin(new m((byte) 11, (byte) 11, this.levels.size()));
      for (Map.Entry<String, String> _iter10 : this.levels.entrySet())
      {
        oprot.writeString(_iter10.getKey());
        oprot.writeString(_iter10.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    // cnonce is written unconditionally, even when its flag is unset. An unset cnonce therefore
    // goes out as whatever value it holds, such as 0 after clear.
    oprot.writeFieldBegin(CNONCE_FIELD_DESC);
    oprot.writeI64(this.cnonce);
    oprot.writeFieldEnd();
    if (this.secret != null) {
      oprot.writeFieldBegin(SECRET_FIELD_DESC);
      oprot.writeString(this.secret);
      oprot.writeFieldEnd();
    }
    if (this.fingerprint != null) {
      oprot.writeFieldBegin(FINGERPRINT_FIELD_DESC);
      oprot.writeString(this.fingerprint);
      oprot.writeFieldEnd();
    }
    // Closes the field list. read's loop relies on this to stop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Null reference fields print as the text null, and cnonce prints its raw value whether or not
    // its flag is set.
    StringBuffer sb = new StringBuffer("ReturnAuthParameters(");

    sb.append("levels:");
    if (this.levels == null) {
      sb.append("null");
    } else {
      sb.append(this.levels);
    }
    sb.append(", ");
    sb.append("cnonce:");
    sb.append(this.cnonce);
    sb.append(", ");
    sb.append("secret:");
    if (this.secret == null) {
      sb.append("null");
    } else {
      sb.append(this.secret);
    }
    sb.append(", ");
    sb.append("fingerprint:");
    if (this.fingerprint == null) {
      sb.append("null");
    } else {
      sb.append(this.fingerprint);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks. Both read and write call it, so constraints added here would apply in both
   * directions.
   */
  public void validate() {
  }

}
