// Stand-in for the host IDE's platform: reflection helpers, with only the members the parts call.
package com.intellij.util;

import java.util.List;
import java.util.stream.Collectors;

public final class ReflectionUtil {
  private ReflectionUtil() { }

  /** The class of the frame so many frames up the calling thread's stack (0: this method's own frame), or null. */
  public static Class<?> findCallerClass(int framesToSkip) {
    List<Class<?>> classes = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(frames -> frames.limit(framesToSkip + 1L).map(StackWalker.StackFrame::getDeclaringClass).collect(Collectors.toList()));
    return framesToSkip < classes.size() ? classes.get(framesToSkip) : null;
  }
}
