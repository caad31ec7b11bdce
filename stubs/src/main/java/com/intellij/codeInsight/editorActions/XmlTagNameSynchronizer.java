// Stand-in for the host IDE's XML plug-in: keeps a closing tag's name in step with the opening one while it is typed; the stand-in
// does not follow typing, so a change made "without cancelling" the synchronisation just runs.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;

public final class XmlTagNameSynchronizer {
  private XmlTagNameSynchronizer() { }

  public static void runWithoutCancellingSyncTagsEditing(Document document, Runnable runnable) { runnable.run(); }
}
