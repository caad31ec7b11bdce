package com.intellij.sql.dialects.functions;

import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlTypeFactory;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A built-in function of a dialect: its name, its prototypes (parameters and return type each) and
 * the dialect's attributes of it ("aggregate", "analytic", "parens", ...).
 */
public final class SqlFunctionDefinition {
  /**
   * One shared empty array: every definition's default, and the array type the loader gives
   * toArray.
   */
  public static final Prototype[] EMPTY_PROTOTYPES = new Prototype[0];

  /**
   * Where a call of the function may stand.
   */
  public enum Location { NORMAL, TABLE_FUNCTION, STATEMENT }

  private final String myName;
  private final Map<String, String> myAttributes;
  /**
   * Set after construction because each prototype refers back to its definition; it stays empty
   * until then.
   */
  private Prototype[] myPrototypes = EMPTY_PROTOTYPES;

  public SqlFunctionDefinition(@NotNull String name, @NotNull Map<String, String> attributes) {
    myName = name;
    myAttributes = attributes;
  }

  public @NotNull String getName() {
    return myName;
  }

  public Prototype @NotNull [] getPrototypes() {
    return myPrototypes;
  }

  /**
   * Package-private: only the loader in this package sets it, once per definition.
   */
  void setPrototypes(Prototype @NotNull [] prototypes) {
    myPrototypes = prototypes;
  }

  /**
   * The value of the dialect's attribute of the function, or null.
   */
  public @Nullable String getDialectAttribute(@NotNull String name) {
    return myAttributes.get(name);
  }

  @Override
  public String toString() {
    return myName;
  }

  /**
   * A type a prototype names: its name there and the SQL type it stands for.
   */
  public static final class Type {
    public final @NotNull String name;
    public final @NotNull SqlType sqlType;

    public Type(@NotNull String name, @NotNull SqlType sqlType) {
      this.name = name;
      this.sqlType = sqlType;
    }

    public @NotNull com.intellij.database.model.DataType getDataType() {
      return sqlType.getDataType();
    }

    /**
     * The name the prototype gives the type.
     */
    public @NotNull String getDisplayName() {
      return name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * What encloses the parameters of a call: parentheses, or nothing (a call written without them, its "parens" attribute
   * "none").
   */
  public enum BlockType {
    /**
     * Without parentheses, a space separates the name from the parameters and nothing closes them.
     */
    PARENS("(", ")"), NONE(" ", "");

    final String open;
    final String close;

    BlockType(@NotNull String open, @NotNull String close) {
      this.open = open;
      this.close = close;
    }
  }

  /**
   * The parameters of a prototype as written in a call's place, e.g. "(x number, [y integer])"; the parameter at the current
   * index (-1: none) is bold when shown as HTML.
   */
  public static final class ParameterBlock {
    private final int myCurrent;
    private final BlockType myBlockType;
    private final Parameter[] myParams;
    private final boolean myHtml;

    public ParameterBlock(int current, @NotNull BlockType blockType, Parameter @NotNull [] params, boolean html) {
      myCurrent = current;
      myBlockType = blockType;
      myParams = params;
      myHtml = html;
    }

    @Override
    public String toString() {
      // Parameters "x number" and "[y integer]" with current 1, as HTML, give "(x number, <b>[y
      // integer]</b>)". Without HTML there are no tags, and an index out of range bolds nothing.
      StringBuilder sb = new StringBuilder(myBlockType.open);
      for (int i = 0; i < myParams.length; i++) {
        if (i > 0) sb.append(", ");
        boolean bold = myHtml && i == myCurrent;
        sb.append(bold ? "<b>" : "").append(myParams[i]).append(bold ? "</b>" : "");
      }
      return sb.append(myBlockType.close).toString();
    }
  }

  /**
   * A parameter of a prototype.
   */
  public interface Parameter {
    @NotNull String getName();

    @Nullable Type getType();

    /**
     * Whether a call may leave it out.
     */
    boolean isOptional();

    /**
     * Whether it may be given any number of times.
     */
    boolean isRepeated();
  }

  public static final class SimpleParameter implements Parameter {
    private final String myName;
    private final Type myType;
    private final boolean myOptional;
    private final boolean myRepeated;

    public SimpleParameter(@NotNull String name, @Nullable Type type, boolean optional, boolean repeated) {
      myName = name;
      myType = type;
      myOptional = optional;
      myRepeated = repeated;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable Type getType() {
      return myType;
    }

    @Override
    public boolean isOptional() {
      return myOptional;
    }

    @Override
    public boolean isRepeated() {
      return myRepeated;
    }

    @Override
    public String toString() {
      // Name "n", type integer, optional and repeated gives "[n integer, ...]". With no type, only
      // the name is shown.
      String text = myType == null ? myName : myName + " " + myType;
      if (myRepeated) text += ", ...";
      return myOptional ? "[" + text + "]" : text;
    }
  }

  /**
   * One way to call the function: its parameters, its return type and the prototype's attributes.
   */
  public static final class Prototype {
    private final SqlFunctionDefinition myFunction;
    private final Parameter[] myParams;
    private final Type myReturnType;
    private final Map<String, String> myAttributes;

    public Prototype(@NotNull SqlFunctionDefinition function, Parameter @NotNull [] params, @Nullable Type returnType, @NotNull Map<String, String> attributes) {
      myFunction = function;
      myParams = params;
      myReturnType = returnType;
      myAttributes = attributes;
    }

    public @NotNull SqlFunctionDefinition getFunction() {
      return myFunction;
    }

    public Parameter @NotNull [] getParams() {
      return myParams;
    }

    public @Nullable Type getReturnType() {
      return myReturnType;
    }

    /**
     * What encloses the parameters in a call: none when the prototype's "parens" attribute says so.
     */
    public @NotNull BlockType getBlockType() {
      // A missing "parens" attribute, or any value other than "none", means parentheses.
      return "none".equals(myAttributes.get("parens")) ? BlockType.NONE : BlockType.PARENS;
    }

    /**
     * The prototype's attributes with the function's (a prototype's own win).
     */
    public @NotNull Map<String, String> getAttributes() {
      // Returned as held, not copied.
      return myAttributes;
    }

    @Override
    public String toString() {
      // For example "SUBSTR(s string, [n integer]): string"; with no return type the colon part is
      // left out.
      StringBuilder sb = new StringBuilder(myFunction.getName()).append('(');
      for (int i = 0; i < myParams.length; i++) sb.append(i == 0 ? "" : ", ").append(myParams[i]);
      sb.append(')');
      if (myReturnType != null) sb.append(": ").append(myReturnType);
      return sb.toString();
    }
  }

  /**
   * Adds the types every dialect names in its prototypes (any, boolean, string, integer, real,
   * date/time, ...).
   */
  public static void addSimpleTypes(@NotNull Map<String, Type> types, @NotNull SqlLanguageDialectEx dialect) {
    // "any" stands for the unknown category, which the loop skips together with TABLE and
    // REFERENCE.
    types.put("any", new Type("any", SqlType.UNKNOWN));
    for (SqlType.Category category : SqlType.Category.values()) {
      if (category == SqlType.Category.UNKNOWN || category == SqlType.Category.TABLE || category == SqlType.Category.REFERENCE) continue;
      // Keys are lower case because the loader lower-cases type names before looking them up.
      String name = category.name().toLowerCase(Locale.ENGLISH);
      types.put(name, new Type(name, SqlTypeFactory.defaultType(category, dialect)));
    }
    // Put after the loop, so these names replace any category of the same name; "number" means the
    // dialect's default real type.
    types.put("string", new Type("string", SqlTypeFactory.defaultType(SqlType.Category.STRING, dialect)));
    types.put("number", new Type("number", SqlTypeFactory.defaultType(SqlType.Category.REAL, dialect)));
  }

  /**
   * Adds a type named in prototypes as the DBMS's type of the name given.
   */
  public static void addSimpleType(@NotNull Map<String, Type> types, @NotNull String name, @NotNull String dbTypeName, @NotNull SqlLanguageDialectEx dialect) {
    // The name must be lower case for the loader to find it; an existing entry of that name is
    // replaced.
    types.put(name, new Type(name, SqlTypeFactory.of(DataTypeFactory.of(dbTypeName), dialect)));
  }
}
