// Stand-in for the host IDE's platform: a consumer of a result that is obsolete when the thing it works for is.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public abstract class ObsolescentConsumer<T> implements Consumer<T>, Obsolescent {
  private final Obsolescent myObsolescent;

  protected ObsolescentConsumer(Obsolescent obsolescent) {
    myObsolescent = obsolescent;
  }

  @Override
  public boolean isObsolete() { return myObsolescent.isObsolete(); }
}
