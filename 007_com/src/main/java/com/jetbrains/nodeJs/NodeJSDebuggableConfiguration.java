/*
 * Combines the debuggable and Node debug run-configuration contracts and supplies a default
 * createFileFinder, so implementing configurations get a NodeJSFileFinder built for the given
 * project without overriding it.
 */
package com.jetbrains.nodeJs;

import com.intellij.javascript.debugger.DebuggableFileFinder;
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.DebuggableRunConfiguration;

public interface NodeJSDebuggableConfiguration extends DebuggableRunConfiguration, NodeDebugRunConfiguration
{
    @NotNull
    default DebuggableFileFinder createFileFinder(@NotNull Project project) {
        return new NodeJSFileFinder(project);
    }
}
