// Stand-in for the host IDE's JSON plug-in: an array: its values in order.
package com.intellij.json.psi;

import java.util.List;

public interface JsonArray extends JsonValue {
  List<JsonValue> getValueList();
}
