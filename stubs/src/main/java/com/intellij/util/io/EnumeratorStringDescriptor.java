// Stand-in for the host IDE's platform: how strings of a persistent enumerator are kept.
package com.intellij.util.io;

/**
 * Empty here; the platform's descriptor saves and reads strings.
 */
public class EnumeratorStringDescriptor {
  public static final EnumeratorStringDescriptor INSTANCE = new EnumeratorStringDescriptor();
}
