// Stand-in for the host IDE's platform: something whose pending results are no longer wanted once it is obsolete.
package org.jetbrains.concurrency;

public interface Obsolescent {
  boolean isObsolete();
}
