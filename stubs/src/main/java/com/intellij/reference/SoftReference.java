// Stand-in for the host IDE's platform: a soft reference with a null-safe dereference, with only the members the parts call.
package com.intellij.reference;

import java.lang.ref.Reference;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> implements com.intellij.openapi.util.Getter<T> {
  public SoftReference(T referent) {
    super(referent);
  }

  /** The referent, or null when the reference is null or cleared. */
  public static <T> T dereference(Reference<T> ref) {
    return ref == null ? null : ref.get();
  }
}
