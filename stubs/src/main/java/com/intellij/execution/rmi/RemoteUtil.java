// Stand-in for the host IDE's platform: objects of another process seen through their remote interfaces. Here every
// object lives in this process: an object is its own remote form when it implements the interface.
package com.intellij.execution.rmi;

public final class RemoteUtil {
  private RemoteUtil() {
  }

  /** The object as the remote interface, or null when it does not implement it. */
  public static <T> T castToRemote(Object object, Class<T> clazz) {
    return clazz.isInstance(object) ? clazz.cast(object) : null;
  }

  /** The object as the remote interface; an object that does not implement it is an error. */
  public static <T> T castToRemoteNotNull(Object object, Class<T> clazz) {
    T result = castToRemote(object, clazz);
    if (result == null) throw new IllegalArgumentException(object + " is not a " + clazz.getName());
    return result;
  }

  /** The result of a remote call as the class, for the requestor. */
  public static <T> T handleRemoteResult(Object value, Class<? super T> clazz, Object requestor) {
    @SuppressWarnings("unchecked") T result = (T)clazz.cast(value);
    return result;
  }
}
