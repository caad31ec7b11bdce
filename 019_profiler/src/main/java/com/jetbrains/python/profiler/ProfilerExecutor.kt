/*
 * Defines the run executor that launches a configuration under the Python profiler, shown as a
 * Profile action with the profile icon and output in the Run tool window.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.Executor
import com.intellij.icons.AllIcons
import com.intellij.openapi.wm.ToolWindowId

import javax.swing.Icon

class ProfilerExecutor : Executor() {
  companion object {
    /**
     * Identifier returned by getId, available to other code that looks this executor up.
     */
    const val PROFILE_EXECUTOR_ID = "Profiler"
  }

  override fun getToolWindowId(): String? = ToolWindowId.RUN

  override fun getToolWindowIcon() = AllIcons.Actions.Profile

  override fun getIcon() = AllIcons.Actions.Profile

  override fun getDisabledIcon(): Icon? = null

  override fun getDescription() = "Run selected configuration with Python profiler"

  override fun getActionName() = "Profile"

  override fun getId() = PROFILE_EXECUTOR_ID

  override fun getStartActionText() = "Pro&file"

  override fun getContextActionId() = "RunProfiler"

  override fun getHelpId(): String? = null
}
