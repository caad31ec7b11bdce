// Stand-in for the host IDE's script debugger core: a source map (version 3): the generated file's mappings to its sources.
package org.jetbrains.debugger.sourcemap;

import com.intellij.util.Url;

public interface SourceMap {
  /** The generated file's name the map gives, or null. */
  String getOutFile();

  /** The sources, resolved against the map's URL. */
  Url[] getSources();

  /** The mappings in the generated file's order. */
  MappingList getGeneratedMappings();

  /** The mappings of a source, in the source's order. */
  MappingList findSourceMappings(int sourceIndex);

  SourceResolver getSourceResolver();

  /** Some mapping gives a name. */
  boolean getHasNameMappings();

  /** The source line of the generated position (the mapping at or before it on its line), or -1. */
  int getSourceLineByRawLocation(int rawLine, int rawColumn);
}
