/*
 * Pairs a value string with a one-byte type code, read and written as a UTF string followed by
 * that byte. The factories fix the code. Its low four bits pick a name from typeNames for
 * getDescription, and the array and reference factories add 64 or 128 to a base code.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ValueType
{
  /**
   * Indexed by the low four bits of typeCode only.
   */
  static String[] typeNames = { "any ", "int ", "long ", "real ", "text ", "obj ", "anyint ", "number ", "value " };

  private String value;
  private int typeCode;

  public ValueType()
  {
  }

  private ValueType(String value, int typeCode)
  {
    this.value = value;
    this.typeCode = typeCode;
  }

  public String getValue() {
    return this.value;
  }

  /** Type name and value for messages, e.g. "int a1". */
  public String getDescription() {
    // For example, ofIntArray's 65 masks to 1 and gives "int " plus the value, and ofValueArray's
    // 72 masks to 8 and gives "value ". A null value shows as "null".
    return typeNames[this.typeCode & 15] + this.value;
  }

  public static ValueType ofAny(String value) {
    return new ValueType(value, 0);
  }

  public static ValueType ofInt(String value)
  {
    return new ValueType(value, 1);
  }

  public static ValueType ofLong(String value)
  {
    return new ValueType(value, 2);
  }

  public static ValueType ofReal(String value)
  {
    return new ValueType(value, 4);
  }

  public static ValueType ofText(String value)
  {
    return new ValueType(value, 5);
  }

  public static ValueType ofObj(String value)
  {
    return new ValueType(value, 6);
  }

  public static ValueType ofAnyInt(String value)
  {
    return new ValueType(value, 7);
  }

  public static ValueType ofNumber(String value)
  {
    return new ValueType(value, 8);
  }

  /**
   * Codes from 64 up add a high bit to a base code, e.g. 65 = 64 + 1 and 135 = 128 + 7. The low
   * four bits alone decide the description, so ofValue's 64 shows as "any ".
   */
  public static ValueType ofValue(String value)
  {
    return new ValueType(value, 64);
  }

  public static ValueType ofIntArray(String value)
  {
    return new ValueType(value, 65);
  }

  public static ValueType ofRealArray(String value)
  {
    return new ValueType(value, 68);
  }

  public static ValueType ofObjArray(String value)
  {
    return new ValueType(value, 69);
  }

  public static ValueType ofValueArray(String value)
  {
    return new ValueType(value, 72);
  }

  public static ValueType ofRef(String value)
  {
    return new ValueType(value, 128);
  }

  public static ValueType ofRefNumber(String value)
  {
    return new ValueType(value, 135);
  }

  // Further factories named by their callers; the codes follow typeNames (4 text, 5 obj, 1 int
  // or flag, 8 value, 128 reference, 135 number reference). No optional bit is used.
  public static ValueType ofName(String value) {
    return new ValueType(value, 4);
  }

  public static ValueType ofString(String value) {
    return new ValueType(value, 4);
  }

  public static ValueType ofStr(String value) {
    return new ValueType(value, 4);
  }

  public static ValueType ofSetting(String value) {
    return new ValueType(value, 4);
  }

  public static ValueType ofOptText(String value) {
    return new ValueType(value, 4);
  }

  public static ValueType ofForm(String value) {
    return new ValueType(value, 5);
  }

  public static ValueType ofOptObj(String value) {
    return new ValueType(value, 5);
  }

  public static ValueType ofBool(String value) {
    return new ValueType(value, 1);
  }

  public static ValueType ofFlag(String value) {
    return new ValueType(value, 1);
  }

  public static ValueType ofFlagOrIndex(String value) {
    return new ValueType(value, 1);
  }

  public static ValueType ofOptInt(String value) {
    return new ValueType(value, 1);
  }

  public static ValueType ofDefault(String value) {
    return new ValueType(value, 8);
  }

  public static ValueType ofTarget(String value) {
    return new ValueType(value, 128);
  }

  public static ValueType ofVar(String value) {
    return new ValueType(value, 135);
  }

  public void readFrom(DataInputStream stream) throws IOException
  {
    this.value = stream.readUTF();
    // readByte sign-extends, so 128 and 135 come back as -128 and -121. Their low four bits, and
    // the byte written again, are unchanged.
    this.typeCode = stream.readByte();
  }

  public void writeTo(DataOutputStream stream) throws IOException {
    stream.writeUTF(this.value);
    stream.writeByte(this.typeCode);
  }
}
