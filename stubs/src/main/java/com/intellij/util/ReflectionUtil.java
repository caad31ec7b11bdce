// Stand-in for the host IDE's platform: reflection helpers, with only the members the parts call.
package com.intellij.util;

import java.util.List;
import java.util.stream.Collectors;

public final class ReflectionUtil {
  private ReflectionUtil() { }

  /** Copies the values of the fields (those the filter accepts, all when it is null; not static or final ones) from one object to the other. */
  public static void copyFields(java.lang.reflect.Field[] fields, Object from, Object to,
                                com.intellij.openapi.util.Condition<? super java.lang.reflect.Field> filter) {
    for (java.lang.reflect.Field field : fields) {
      int modifiers = field.getModifiers();
      if (java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isFinal(modifiers)) continue;
      if (filter != null && !filter.value(field)) continue;
      try {
        field.setAccessible(true);
        field.set(to, field.get(from));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
  }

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
