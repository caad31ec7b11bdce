// Stand-in for the host IDE's platform: the tabs of a tool window or panel, shown by its content UI; listeners hear of added and removed tabs.
package com.intellij.ui.content.impl;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;

public class ContentManagerImpl implements ContentManager {
  private final ContentUI myUI;
  private final boolean myCanCloseContents;
  private final List<Content> myContents = new ArrayList<>();
  private final List<ContentManagerListener> myListeners = new CopyOnWriteArrayList<>();
  private Content mySelected;

  /**
   * The project is ignored in this stub.
   */
  public ContentManagerImpl(ContentUI contentUI, boolean canCloseContents, Project project) {
    myUI = contentUI;
    myCanCloseContents = canCloseContents;
  }

  @Override
  public void addContent(Content content) {
    addContent(content, -1);
  }

  @Override
  public void addContent(Content content, int order) {
    synchronized (this) {
      if (order >= 0 && order <= myContents.size()) myContents.add(order, content);
      else myContents.add(content);
      if (mySelected == null) mySelected = content;
    }
    content.setManager(this);
    changed();
    for (ContentManagerListener listener : myListeners) listener.contentAdded(new ContentManagerEvent(this, content));
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    boolean removed;
    synchronized (this) {
      removed = myContents.remove(content);
      if (mySelected == content) mySelected = myContents.isEmpty() ? null : myContents.get(0);
    }
    if (!removed) return false;
    content.setManager(null);
    changed();
    for (ContentManagerListener listener : myListeners) listener.contentRemoved(new ContentManagerEvent(this, content));
    if (dispose) com.intellij.openapi.util.Disposer.dispose(content);
    return true;
  }

  @Override
  public synchronized Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  /**
   * requestFocus is ignored in this stub; the platform's manager also moves focus to the tab when
   * it is true.
   */
  @Override
  public void setSelectedContent(Content content, boolean requestFocus) {
    synchronized (this) {
      if (!myContents.contains(content)) return;
      mySelected = content;
    }
    changed();
  }

  @Override
  public synchronized Content getSelectedContent() {
    return mySelected;
  }

  @Override
  public void removeFromSelection(Content content) {
    synchronized (this) {
      if (mySelected != content) return;
      mySelected = null;
    }
    changed();
  }

  @Override
  public void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  /** Whether all tabs may be closed at once. */
  @Override
  public boolean canCloseAllContents() {
    return myCanCloseContents;
  }

  @Override
  public ContentFactory getFactory() {
    return ContentFactory.SERVICE.getInstance();
  }

  @Override
  public JComponent getComponent() {
    return myUI.getComponent();
  }

  private void changed() {
    Content[] contents;
    Content selected;
    synchronized (this) {
      contents = myContents.toArray(new Content[0]);
      selected = mySelected;
    }
    myUI.contentsChanged(contents, selected);
  }
}
