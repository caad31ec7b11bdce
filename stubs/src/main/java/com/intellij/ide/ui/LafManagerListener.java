// Stand-in for the host IDE's platform: told when the look and feel changes.
package com.intellij.ide.ui;

public interface LafManagerListener {
  void lookAndFeelChanged(LafManager source);
}
