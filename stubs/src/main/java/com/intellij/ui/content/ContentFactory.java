// Stand-in for the host IDE's platform: makes tabs (contents).
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;

import javax.swing.JComponent;

public interface ContentFactory {
  Content createContent(JComponent component, String displayName, boolean isLockable);

  final class SERVICE {
    /**
     * isLockable is ignored in this stub; on the platform it makes the tab pinnable.
     */
    private static final ContentFactory INSTANCE = (component, displayName, isLockable) -> new ContentImpl(component, displayName);

    private SERVICE() { }

    public static ContentFactory getInstance() {
      return INSTANCE;
    }
  }
}
