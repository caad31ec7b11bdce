// Stand-in for the host IDE's platform: a topic of the message bus: its name, its listener interface, and whether a message
// published on a bus also reaches the buses below it (the application's bus reaches each project's).
package com.intellij.util.messages;

public class Topic<L> {
  public enum BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT }

  private final String myDisplayName;
  private final Class<L> myListenerClass;
  private final BroadcastDirection myBroadcastDirection;

  public Topic(String displayName, Class<L> listenerClass) { this(displayName, listenerClass, BroadcastDirection.TO_CHILDREN); }

  public Topic(String displayName, Class<L> listenerClass, BroadcastDirection broadcastDirection) {
    myDisplayName = displayName;
    myListenerClass = listenerClass;
    myBroadcastDirection = broadcastDirection;
  }

  public static <L> Topic<L> create(String displayName, Class<L> listenerClass) { return new Topic<>(displayName, listenerClass); }

  public String getDisplayName() { return myDisplayName; }
  public Class<L> getListenerClass() { return myListenerClass; }
  public BroadcastDirection getBroadcastDirection() { return myBroadcastDirection; }

  @Override
  public String toString() { return myDisplayName; }
}
