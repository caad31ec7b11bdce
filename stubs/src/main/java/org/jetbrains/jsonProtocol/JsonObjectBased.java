// Stand-in for the host IDE's platform: a protocol value kept as its JSON object, read when asked.
package org.jetbrains.jsonProtocol;

import org.jetbrains.io.JsonReaderEx;

public interface JsonObjectBased {
  /** A reader at the start of the object's JSON. */
  JsonReaderEx getDeferredReader();
}
