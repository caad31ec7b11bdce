// Stand-in for the host IDE's platform: reflection helpers, with only the members the parts call.
package com.intellij.util;

import java.util.List;
import java.util.stream.Collectors;

public final class ReflectionUtil {
  private ReflectionUtil() { }

  /** The value of the class's static field of that name when it is of the type, else null. */
  public static <T> T getStaticFieldValue(Class<?> objectClass, Class<T> fieldType, String fieldName) {
    try {
      java.lang.reflect.Field field = objectClass.getDeclaredField(fieldName);
      if (!fieldType.isAssignableFrom(field.getType()) || !java.lang.reflect.Modifier.isStatic(field.getModifiers())) return null;
      field.setAccessible(true);
      return fieldType.cast(field.get(null));
    }
    catch (NoSuchFieldException | IllegalAccessException e) {
      return null;
    }
  }

  /** A new instance made by the class's constructor without arguments (accessible or not). */
  public static <T> T newInstance(Class<T> aClass) {
    try {
      java.lang.reflect.Constructor<T> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  /** The class of the frame so many frames up the calling thread's stack (0: this method's own frame), or null. */
  public static Class<?> findCallerClass(int framesToSkip) {
    List<Class<?>> classes = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(frames -> frames.limit(framesToSkip + 1L).map(StackWalker.StackFrame::getDeclaringClass).collect(Collectors.toList()));
    return framesToSkip < classes.size() ? classes.get(framesToSkip) : null;
  }
}
