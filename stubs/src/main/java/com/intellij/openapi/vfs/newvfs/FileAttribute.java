// Stand-in for the host IDE's platform: data kept with files under a name (here for the program's run).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.WeakHashMap;

public class FileAttribute {
  private final String myId;
  private final Map<VirtualFile, byte[]> myData = new WeakHashMap<>();

  /**
   * Data stays in memory and version is ignored, unlike the platform.
   */
  public FileAttribute(String id, int version, boolean fixedSize) { myId = id; }

  /** The file's data, null when none was written. */
  public synchronized DataInputStream readAttribute(VirtualFile file) {
    byte[] data = myData.get(file);
    return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
  }

  /** A stream whose bytes become the file's data when it is closed. */
  public DataOutputStream writeAttribute(VirtualFile file) {
    return new DataOutputStream(new ByteArrayOutputStream() {
      @Override
      public void close() {
        synchronized (FileAttribute.this) {
          myData.put(file, toByteArray());
        }
      }
    });
  }

  @Override
  public String toString() { return myId; }
}
