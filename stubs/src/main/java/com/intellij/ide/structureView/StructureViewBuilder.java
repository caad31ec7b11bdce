// Stand-in for the host IDE's platform: builds the structure view of an editor's content.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
