// Stand-in for the host IDE's platform: numbers values for storing them in file attributes (ids from 1, kept for
// the run).
package com.intellij.openapi.vfs.newvfs.persistent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VfsDependentEnum<T> {
  private final Map<T, Integer> myIds = new HashMap<>();
  private final List<T> myValues = new ArrayList<>();

  /**
   * The file name, descriptor and version are ignored, so ids live only in memory; the platform
   * keeps them in a file.
   */
  public VfsDependentEnum(String fileName, Object descriptor, int version) {
  }

  public synchronized int getId(T value) {
    Integer id = myIds.get(value);
    if (id == null) {
      myValues.add(value);
      id = myValues.size();
      myIds.put(value, id);
    }
    return id;
  }

  public synchronized T getById(int id) {
    return id <= 0 || id > myValues.size() ? null : myValues.get(id - 1);
  }
}
