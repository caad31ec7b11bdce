// Stand-in for the host IDE's platform: the kinds of a process's output.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key<Object> STDOUT = Key.create("stdout");
  public static final Key<Object> STDERR = Key.create("stderr");
  /** Messages about the process (not its own output). */
  public static final Key<Object> SYSTEM = Key.create("system");

  private ProcessOutputTypes() { }
}
