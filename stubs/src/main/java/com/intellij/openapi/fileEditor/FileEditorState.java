// Stand-in for the host IDE's platform: what an editor restores when its file opens again.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
