// Stand-in for the host IDE's remote-access framework: told when the mappings between local and remote paths change.
package com.intellij.remote;

import com.intellij.util.messages.Topic;

public interface RemoteMappingsListener {
  Topic<RemoteMappingsListener> REMOTE_MAPPINGS_CHANGED = Topic.create("Remote mappings changed", RemoteMappingsListener.class);

  void mappingsChanged();
}
