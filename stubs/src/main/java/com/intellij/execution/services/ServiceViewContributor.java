// Stand-in for the host IDE's platform: puts nodes into the Services view: the top nodes of a project, how each is shown (presentation, content,
// actions, double click) and the subtree under a node; nodes may be grouped and have a state.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JComponent;

public interface ServiceViewContributor<T, G, S> {
  ExtensionPointName<ServiceViewContributor<?, ?, ?>> CONTRIBUTOR_EP_NAME = ExtensionPointName.create("com.intellij.serviceViewContributor");

  /** Where contributors tell that their nodes were added, removed or changed. */
  com.intellij.util.messages.Topic<ServiceEventListener> TOPIC =
    com.intellij.util.messages.Topic.create("services topic", ServiceEventListener.class);

  enum EventType { SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, RESET }

  /** A change of a contributor's node. */
  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;

    public ServiceEvent(EventType type, Object target, Class<?> contributorClass) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
    }
  }

  interface ServiceEventListener {
    void handle(ServiceEvent event);
  }

  List<T> getNodes(Project project);

  ViewDescriptor getNodeDescriptor(T node);

  List<G> getGroups(T node);

  S getState(T node);

  ViewDescriptor getGroupDescriptor(G group);

  ViewDescriptor getStateDescriptor(S state);

  /** The subtree under the node, null when it is a leaf. */
  default SubtreeDescriptor<?> getNodeSubtree(T node) { return null; }

  interface ViewDescriptor {
    ItemPresentation getPresentation();

    /** What the view shows for the selected node. */
    JComponent getContentComponent();

    ActionGroup getToolbarActions();

    default ActionGroup getPopupActions() { return null; }

    DataProvider getDataProvider();

    default void onNodeSelected() { }

    default void onNodeUnselected() { }

    /** True when the double click was handled. */
    default boolean handleDoubleClick(MouseEvent event) { return false; }
  }

  interface SubtreeDescriptor<T> {
    List<T> getItems();

    ViewDescriptor getItemDescriptor(T item);

    SubtreeDescriptor<?> getNodeSubtree(T node);
  }
}
