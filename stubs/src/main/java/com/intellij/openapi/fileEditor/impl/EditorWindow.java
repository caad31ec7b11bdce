// Stand-in for the host IDE's platform: a window of editor tabs, with only the members the parts call.
package com.intellij.openapi.fileEditor.impl;

public class EditorWindow {
}
