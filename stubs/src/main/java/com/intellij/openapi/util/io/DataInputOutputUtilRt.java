// Stand-in for the host IDE's platform: writes and reads numbers in a compact form.
package com.intellij.openapi.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class DataInputOutputUtilRt {
  private DataInputOutputUtilRt() { }

  public static int readINT(DataInput in) throws IOException {
    int value = 0;
    for (int shift = 0; ; shift += 7) {
      int b = in.readUnsignedByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
    }
  }

  public static void writeINT(DataOutput out, int value) throws IOException {
    while ((value & ~0x7F) != 0) {
      out.writeByte(value & 0x7F | 0x80);
      value >>>= 7;
    }
    out.writeByte(value);
  }
}
