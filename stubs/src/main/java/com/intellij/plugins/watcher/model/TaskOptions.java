// Stand-in for the IDE's File Watchers plug-in: the options of a watcher's task (what runs on which files, what it writes).
package com.intellij.plugins.watcher.model;

public class TaskOptions {
}
