package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.script.CompositeText;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the source storage of a data source keeps beside each object's stored text.
 */
public final class DbSrcStorageDsMetadata {
  private DbSrcStorageDsMetadata() {
  }

  /**
   * The versions the stored text was made with (of the introspector that read it, of the generator that wrote its
   * definition) and the fragments of the text (kinds and ranges).
   */
  public static final class MetaData {
    /**
     * Versions 0 and no fragments. The list is shared and immutable.
     */
    public static final MetaData EMPTY = new MetaData(0, 0, Collections.emptyList());

    public final int introContentVersion;
    public final int genContentVersion;
    public final List<Fragment> fragments;

    /**
     * The fragment list is kept as given, not copied. PersistentMarkup passes an unmodifiable
     * copy.
     */
    public MetaData(int introContentVersion, int genContentVersion, @NotNull List<Fragment> fragments) {
      this.introContentVersion = introContentVersion;
      this.genContentVersion = genContentVersion;
      this.fragments = fragments;
    }
  }

  /**
   * A range of a stored text and the kind of text it holds.
   */
  public static final class Fragment {
    public final CompositeText.Kind kind;
    /**
     * begin and end are char indexes into the UTF-8 decoded text, used as substring bounds: begin
     * inclusive, end exclusive.
     */
    public final int begin;
    public final int end;
    public final @Nullable String error;

    public Fragment(@NotNull CompositeText.Kind kind, int begin, int end, @Nullable String error) {
      this.kind = kind;
      this.begin = begin;
      this.end = end;
      this.error = error;
    }
  }
}
