// Stand-in for the host IDE's platform: told when the IDE's window is activated (the user may have changed things outside).
package com.intellij.ide;

import com.intellij.util.messages.Topic;

public interface FrameStateListener {
  Topic<FrameStateListener> TOPIC = Topic.create("FrameStateListener", FrameStateListener.class);

  default void onFrameActivated() { }

  default void onFrameDeactivated() { }
}
