// Stand-in for the host IDE's platform: what an index holds for one file: its keys, each with a value.
package com.intellij.util.indexing;

import java.util.Map;

public interface DataIndexer<Key, Value, Data> {
  Map<Key, Value> map(Data inputData);
}
