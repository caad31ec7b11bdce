// Stand-in for the host IDE's platform: a piece of work for a merging queue, known by its identity.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(Object identity) { myIdentity = identity; }

  /** Work of the identity; of several kinds queued together, the lower priority runs first. */
  public Update(Object identity, int priority) { this(identity); }

  public Object getIdentity() { return myIdentity; }

  public static Update create(Object identity, Runnable runnable) {
    return new Update(identity) {
      @Override
      public void run() { runnable.run(); }
    };
  }
}
