// Stand-in for the host IDE's platform: a content manager listener with nothing to do by default.
package com.intellij.ui.content;

public abstract class ContentManagerAdapter implements ContentManagerListener {
}
