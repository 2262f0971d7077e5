package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pairs a value string with a type code and is serialized as a UTF string followed by one byte.
 */
public class ValueType
{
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
   * Array factories add 64 to the element code, e.g. ofIntArray gives 65, which is 64 + 1 from
   * ofInt. The reference factories start at 128.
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

  public void readFrom(DataInputStream stream) throws IOException
  {
    this.value = stream.readUTF();
    this.typeCode = stream.readByte();
  }

  public void writeTo(DataOutputStream stream) throws IOException {
    // writeUTF throws NullPointerException on null, and the no-argument constructor leaves value
    // null.
    stream.writeUTF(this.value);
    stream.writeByte(this.typeCode);
  }
}
