// Stand-in for the host IDE's platform: the shortcut that runs the action a tooltip offers (none bound in this host).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.actionSystem.CustomShortcutSet;

public final class DaemonTooltipWithActionRendererKt {
  private DaemonTooltipWithActionRendererKt() { }

  public static CustomShortcutSet getRunActionCustomShortcutSet() { return CustomShortcutSet.EMPTY; }
}
