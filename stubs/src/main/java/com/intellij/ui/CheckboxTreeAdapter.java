// Stand-in for the host IDE's platform: a check box tree listener with nothing to do by default.
package com.intellij.ui;

public abstract class CheckboxTreeAdapter implements CheckboxTreeListener {
}
