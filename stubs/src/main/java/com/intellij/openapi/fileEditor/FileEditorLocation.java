// Stand-in for the host IDE's platform: a place in an editor (for navigation history).
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
