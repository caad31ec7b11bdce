/*
 * Models SQL row-set types as tables of columns and provides factories that build them from a
 * single typed element, from a table model, or from an object type whose supertype's members are
 * inherited. Concrete subclasses supply the per-index column getters. This base answers the
 * category, quoting and null defaults. Join, add, subtract, alias and concretize are handed to
 * helper types that wrap this one. Empty has no columns and is the identity for join and add, and
 * UnresolvedRefType extends it to keep track of the reference that failed to resolve.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.PsiTable;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbCustomTypeImpl;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SqlTableTypeBase extends SqlTableType {
  /**
   * Joining or adding anything to this constant returns the other type itself, so a sequence of
   * table types can be folded starting from it.
   */
  public static final SqlTableType EMPTY_TABLE = new Empty() {
    @Override
    public SqlTableType join(SqlTableType type) {
      return type;
    }

    @Override
    public SqlTableType add(SqlTableType type) {
      return type;
    }
  };

  /**
   * A non-table type is wrapped as a one-column table. A name element supplies its declared name
   * as the column name, and any other element supplies its raw source text, so the expression a+1
   * gives a column named "a+1".
   */
  public static SqlTableType ensureTableType(SqlType type, @NotNull SqlElement element, @Nullable PsiElement qualifier) {
    if (type instanceof SqlTableType) return (SqlTableType)type;
    return createType(element, type, element instanceof SqlNameElement ? element.getName() : element.getText(), qualifier);
  }

  public static SqlTableType createType(@NotNull SqlElement element, @NotNull SqlType type, @Nullable String name, @Nullable PsiElement qualifier) {
    String colTypeSpec = type.getDataType().getSpecification();
    // Type arguments are the column type spec, prefixed by the name when one exists. The name id
    // with spec integer gives "id integer" under "table", and a null name gives just "integer".
    DataType dataType = DataTypeFactory.ofArgs(null, "table", name == null ? colTypeSpec : name + " " + colTypeSpec, false);
    // The column count is 1, and the index-based getters ignore their argument and return the
    // captured values for any index.
    return new SqlTableTypeBase() {
      @Override
      @NotNull
      public List<PsiObject> getMethods() {
        return Collections.emptyList();
      }

      @Override
      @NotNull
      public DataType getDataType() {
        return dataType;
      }

      @Override
      public int getColumnCount() {
        return 1;
      }

      @Override
      public String getColumnName(int index) {
        return name;
      }

      @Override
      public SqlType getColumnType(int index) {
        return type;
      }

      @Override
      @Nullable
      public PsiElement getColumnQualifier(int index) {
        return qualifier;
      }

      @Override
      @NotNull
      public PsiElement getColumnElement(int index) {
        return element;
      }

      @Override
      public PsiElement getSourceColumnElement(int index) {
        // A reference's source column is whatever it resolves to. Other elements are their own
        // source.
        return element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).resolve() : element;
      }

      @Override
      @Nullable
      public PsiElement getTypeElement() {
        // The type element is the table owning the column the element is or resolves to. If that
        // is not a PsiColumn, or its table is not a PSI element, the result is null.
        PsiElement e = element instanceof SqlReferenceExpression ? ((SqlReferenceExpression)element).resolve() : element;
        DasTable table = e instanceof PsiColumn ? ((PsiColumn)e).getTable() : null;
        return table instanceof PsiElement ? (PsiElement)table : null;
      }
    };
  }

  public static SqlTableType createUnresolvedTableType(@NotNull PsiReference reference) {
    return new UnresolvedRefType(reference);
  }

  public static SqlTableType createType(@NotNull PsiTable info, @Nullable PsiElement place) {
    return TableBasedSqlTableTypeImpl.createTypeWithColumns(info, place, DasColumn.class, ObjectKind.COLUMN);
  }

  @NotNull
  public static SqlTableType createObjectTypeType(@NotNull PsiObject info, @Nullable PsiElement place) {
    return createObjectTypeType(info, place, true);
  }

  @NotNull
  public static SqlTableType createObjectTypeType(@NotNull PsiObject info, @Nullable PsiElement place, boolean withAttributes) {
    // withAttributes decides whether the object's attributes become columns or the type is built
    // without columns.
    SqlTableType res = withAttributes ?
                       TableBasedSqlTableTypeImpl.createTypeWithColumns(info, place, DasTypedObject.class, ObjectKind.OBJECT_ATTRIBUTE) :
                       TableBasedSqlTableTypeImpl.createTypeWithoutColumns(info, place);
    if (info instanceof DbCustomTypeImpl) {
      DbCustomTypeImpl superType = ((DbCustomTypeImpl)info).getSuperType();
      if (superType != null) {
        // The supertype's type is built recursively through the shared recursion guard, keyed by
        // the supertype's delegate, with no place and with attributes. A cyclic chain is cut off
        // there, and a null result leaves res returned without inheritance.
        SqlTableType superTypeType = SqlReferenceImpl.ourGuard.doPreventingRecursion(superType.getDelegate(), true, () -> createObjectTypeType(superType, null));
        if (superTypeType != null) {
          return inherit(res, superTypeType);
        }
      }
    }
    return res;
  }

  static SqlTableType inherit(SqlTableType type, SqlTableType superType) {
    // The subtype's methods come first, followed by the supertype's. A null type name becomes an
    // empty string before the data type is made.
    List<PsiObject> methods = ContainerUtil.concat(type.getMethods(), superType.getMethods());
    DataType dataType = DataTypeFactory.of(StringUtil.notNullize(type.getTypeName()));
    // Columns come from the composite of both types, with superType passed first. Only the methods
    // and the data type are overridden here.
    return new SqlTableTypeComposite(superType, type) {
      @Override
      @NotNull
      public List<PsiObject> getMethods() {
        return methods;
      }

      @Override
      @NotNull
      public DataType getDataType() {
        return dataType;
      }
    };
  }

  @Override
  @NotNull
  public SqlType.Category getCategory() {
    return SqlType.Category.TABLE;
  }

  @Override
  @Nullable
  public PsiElement getTypeElement() {
    return null;
  }

  @Override
  @Nullable
  public String getTypeName() {
    return null;
  }

  @Override
  @Nullable
  public String getColumnTypeAlias(int index) {
    return null;
  }

  @Override
  public boolean isColumnTypeAliasQuoted(int index) {
    // Quoting of the alias is judged from the column qualifier. An undetermined answer, from a
    // null qualifier or an unsupported element kind, counts as unquoted.
    return ObjectUtils.chooseNotNull(isQuoted(getColumnQualifier(index)), false);
  }

  @Override
  public boolean isColumnQuoted(int index) {
    // The source column's quoting is preferred, for example that of a resolved database column. If
    // it is unknown, the column element in the query decides, and false is the last fallback.
    Boolean quoted = isQuoted(getSourceColumnElement(index));
    return quoted == null ? ObjectUtils.chooseNotNull(isQuoted(getColumnElement(index)), false) : quoted;
  }

  /**
   * Returns a tri-state value, where null means undetermined so that callers can chain fallbacks.
   * Only name elements and database model objects are judged.
   */
  @Nullable
  private static Boolean isQuoted(@Nullable PsiElement element) {
    if (element == null) return null;
    if (element instanceof SqlNameElement) {
      return DbSqlUtil.isQuoted((SqlNameElement)element);
    }
    if (element instanceof DasObject) {
      return DbSqlUtil.isQuoted((DasObject)element);
    }
    return null;
  }

  @Override
  public SqlTableType join(SqlTableType type) {
    return SqlTableTypeComposite.join(this, type);
  }

  @Override
  public SqlTableType add(SqlTableType type) {
    return SqlTableTypeComposite.add(this, type);
  }

  @Override
  public SqlTableType subtract(@Nullable PsiElement element) {
    return SubtractedSqlTableTypeImpl.subtract(this, element);
  }

  @Override
  public SqlTableType alias(String aliasName, @Nullable PsiElement aliasElement, @NotNull List<? extends SqlNameElement> newColumns) {
    return AliasedSqlTableType.fromNames(this, aliasName, aliasElement, newColumns);
  }

  @Override
  public SqlTableType aliasByDefs(String aliasName, PsiElement aliasElement, @NotNull List<? extends SqlDefinition> newColumns) {
    return AliasedSqlTableType.fromDefs(this, aliasName, aliasElement, newColumns);
  }

  @Override
  public SqlTableType concretize(@Nullable Category category) {
    return new ConcreteSqlTableType(this, category);
  }

  /**
   * A table with zero columns and the data type "table()". No index is valid, so every column
   * accessor throws NoSuchElementException.
   */
  public static class Empty extends SqlTableTypeBase {
    @Override
    @NotNull
    public List<PsiObject> getMethods() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public DataType getDataType() {
      return DataTypeFactory.of("table()");
    }

    @Override
    public int getColumnCount() {
      return 0;
    }

    @Override
    public String getColumnName(int index) {
      throw new NoSuchElementException();
    }

    @Override
    public SqlType getColumnType(int index) {
      throw new NoSuchElementException();
    }

    @Override
    @Nullable
    public PsiElement getColumnQualifier(int index) {
      throw new NoSuchElementException();
    }

    @Override
    @NotNull
    public PsiElement getColumnElement(int index) {
      throw new NoSuchElementException();
    }

    @Override
    public PsiElement getSourceColumnElement(int index) {
      throw new NoSuchElementException();
    }

    @Override
    public String getColumnTypeAlias(int index) {
      throw new NoSuchElementException();
    }

    @Override
    public SqlTableType subtract(PsiElement element) {
      // Nothing can be removed from an empty table, so the same instance comes back.
      return this;
    }

    @Override
    public SqlTableType alias(String aliasName, PsiElement aliasElement, @NotNull List<? extends SqlNameElement> newColumns) {
      // Aliasing without new column names keeps this instance. With names, the result is an
      // aliased type built over it.
      return newColumns.isEmpty() ? this : AliasedSqlTableType.fromNames(this, aliasName, aliasElement, newColumns);
    }

    @Override
    public SqlTableType aliasByDefs(String aliasName, PsiElement aliasElement, @NotNull List<? extends SqlDefinition> newColumns) {
      return newColumns.isEmpty() ? this : AliasedSqlTableType.fromDefs(this, aliasName, aliasElement, newColumns);
    }
  }

  /**
   * Has zero columns like Empty, but reports the reference's canonical text as its type name and
   * the referencing element as its type element. This lets callers still point at what was
   * referenced.
   */
  public static class UnresolvedRefType extends SqlTableTypeBase.Empty {
    private final PsiReference myReference;

    public UnresolvedRefType(PsiReference reference) {
      myReference = reference;
    }

    @Override
    @Nullable
    public String getTypeName() {
      return myReference.getCanonicalText();
    }

    @Override
    @Nullable
    public PsiElement getTypeElement() {
      return myReference.getElement();
    }
  }

  /**
   * Copies the list and pads it with nulls up to the given size.
   */
  public static <T> List<T> expand(List<T> aliases, int size) {
    // A new list is always returned. When size is not larger than the input, nothing is added or
    // cut off, and [a, b] with size 4 becomes [a, b, null, null].
    List<T> res = ContainerUtil.newArrayList(aliases);
    for (int i = res.size(); i < size; ++i) {
      res.add(null);
    }
    return res;
  }
}
