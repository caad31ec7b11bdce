// Stand-in for the host IDE's platform: a change of a file under version control: the revision before (none: added) and after
// (none: deleted).
package com.intellij.openapi.vcs.changes;

public class Change {
  private final ContentRevision myBeforeRevision;
  private final ContentRevision myAfterRevision;

  public Change(ContentRevision beforeRevision, ContentRevision afterRevision) {
    myBeforeRevision = beforeRevision;
    myAfterRevision = afterRevision;
  }

  public ContentRevision getBeforeRevision() { return myBeforeRevision; }
  public ContentRevision getAfterRevision() { return myAfterRevision; }
}
