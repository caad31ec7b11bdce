// Stand-in for the host IDE's platform: reads stubs.
package com.intellij.psi.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StubInputStream extends DataInputStream {
  public StubInputStream(InputStream in) { super(in); }

  public String readNameString() throws IOException { return readBoolean() ? readUTF() : null; }
  public com.intellij.util.io.StringRef readName() throws IOException { return com.intellij.util.io.StringRef.fromString(readNameString()); }

  public int readVarInt() throws IOException {
    int value = 0;
    for (int shift = 0; ; shift += 7) {
      int b = readUnsignedByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
    }
  }
}
