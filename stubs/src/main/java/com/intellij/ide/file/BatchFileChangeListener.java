// Stand-in for the host IDE's platform: told when a batch of file changes (a generator's, an outside tool's) starts and ends.
package com.intellij.ide.file;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface BatchFileChangeListener {
  Topic<BatchFileChangeListener> TOPIC = Topic.create("Batch File Update", BatchFileChangeListener.class);

  default void batchChangeStarted(Project project, String activityName) { }

  default void batchChangeCompleted(Project project) { }
}
