// Stand-in for the host IDE's platform: the value a live template's variable takes.
package com.intellij.codeInsight.template;

public interface Result {
}
