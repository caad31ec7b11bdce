package com.intellij.database.view.editors;

import com.intellij.database.dialects.DatabaseDialectEx;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the database object editors may offer for a DBMS: which parts of a table can be edited and
 * which values a foreign key's rules take, as the DBMS's dialect reports them.
 */
public final class DatabaseEditorCapabilities {
  /**
   * Only a static factory and nested types; never instantiated.
   */
  private DatabaseEditorCapabilities() {
  }

  /**
   * The capabilities of the editors for the dialect's DBMS.
   */
  public static @NotNull DbEditorCaps createFor(@NotNull DatabaseDialectEx dialect) {
    return new DbEditorCaps(dialect);
  }

  /**
   * Whether an element of an editor can be edited at all.
   */
  public interface ElementCaps {
    boolean canDoAnything();
  }

  /**
   * The values a setting may take, and whether it can be edited.
   */
  public static final class ValuesCapability<T extends Enum<T>> implements ElementCaps {
    private final boolean myEditable;
    private final Set<T> myValues;

    private ValuesCapability(boolean editable, @NotNull Set<T> values) {
      myEditable = editable;
      myValues = values;
    }

    /**
     * EnumSet.of needs at least one value, hence first plus rest; the set is wrapped read-only.
     */
    @SafeVarargs
    public static @NotNull <T extends Enum<T>> ValuesCapability<T> supported(boolean editable, @NotNull T first, T @NotNull ... rest) {
      return new ValuesCapability<>(editable, Collections.unmodifiableSet(EnumSet.of(first, rest)));
    }

    /**
     * The class is needed because an empty EnumSet cannot tell its enum type from any value.
     */
    public static @NotNull <T extends Enum<T>> ValuesCapability<T> unsupported(@NotNull Class<T> aClass) {
      return new ValuesCapability<>(false, Collections.unmodifiableSet(EnumSet.noneOf(aClass)));
    }

    @Override
    public boolean canDoAnything() {
      // A setting with no allowed values counts as not editable even when flagged editable.
      return myEditable && !myValues.isEmpty();
    }
  }

  /**
   * The capabilities of the editors of a DBMS's objects.
   */
  public static final class DbEditorCaps {
    private final DatabaseDialectEx myDialect;

    private DbEditorCaps(@NotNull DatabaseDialectEx dialect) {
      myDialect = dialect;
    }

    /**
     * The capabilities of the table editor, for a table that exists (altered) or a new one (created).
     */
    public @NotNull TableEditorCaps getTableEditorCaps(boolean existing) {
      return new TableEditorCaps(myDialect);
    }
  }

  /**
   * What the table editor may change: columns, the primary key, indices and foreign keys.
   */
  public static final class TableEditorCaps {
    private final DatabaseDialectEx myDialect;

    private TableEditorCaps(@NotNull DatabaseDialectEx dialect) {
      myDialect = dialect;
    }

    public @NotNull ElementCaps getColumns() {
      return () -> true;
    }

    public @NotNull ElementCaps getPrimaryKey() {
      return () -> true;
    }

    public @NotNull ElementCaps getIndexCaps(boolean unique) {
      // A non-unique index is always allowed; a unique one only when the dialect supports unique
      // indices.
      return () -> !unique || myDialect.supportsUniqueIndices();
    }

    public @NotNull ElementCaps getForeignKeyCaps(boolean existing) {
      return () -> true;
    }
  }
}
