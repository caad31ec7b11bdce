// Stand-in for the host IDE's platform: marks an action shown at the bottom of the list at the caret.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction {
}
