// Stand-in for the host IDE's platform: reads a command's result by the name of the protocol reader's method for it.
package org.jetbrains.jsonProtocol;

import org.jetbrains.io.JsonReaderEx;

public interface ResponseResultReader {
  <T> T readResult(String methodName, JsonReaderEx reader);
}
