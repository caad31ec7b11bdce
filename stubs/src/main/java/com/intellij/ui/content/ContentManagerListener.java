// Stand-in for the host IDE's platform: told of tabs added to and removed from a content manager.
package com.intellij.ui.content;

public interface ContentManagerListener {
  default void contentAdded(ContentManagerEvent event) { }

  default void contentRemoved(ContentManagerEvent event) { }
}
