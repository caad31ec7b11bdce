/*
 * Lists the syntax features that a JavaScript dialect can report as supported, and gives each one
 * a readable description. A feature's toString returns that description, or the constant name when
 * a feature has none.
 */
package com.intellij.lang.javascript.dialects;

public enum JSLanguageFeature {
  /**
   * E4X uses the no-argument constructor, so its description is null and toString prints "E4X".
   */
  E4X,
  FOR_EACH("For each statements"),
  FOR_OF("for..of loops"),
  LET_DEFINITIONS("Let definitions"),
  CONST_DEFINITIONS("Const definitions"),
  YIELD_GENERATORS("Generators"),
  ARRAY_COMPREHENSIONS("Array comprehensions"),
  LET_SCOPE("Let statements"),
  DESTRUCTURING_ASSIGNMENT("Destructuring assignments"),
  DESTRUCTURING_PARAMETERS("Destructuring parameters"),
  EXPRESSION_CLOSURES("Expression closures"),
  GENERATOR_EXPRESSIONS("Generator expressions"),

  ACCESSORS("Getters and setters"),
  ARROW_FUNCTIONS("Arrow functions syntax"),
  REST_PARAMETERS("Rest parameters"),
  GENERICS("Generics"),
  IMPORT_DECLARATIONS("Import declarations"),
  EXPORT_DECLARATIONS("Export declarations"),
  CLASSES("Classes"),
  ANNOTATIONS("Annotations"),
  TYPES("Types"),
  ASYNC_AWAIT("Async/await"),
  BINARY_AND_OCTAL_LITERALS("Binary(0b) and new octal(0o) literals"),
  SHORTHAND_PROPERTY_NAMES("Shorthand property names"),
  COMPUTED_PROPERTY_NAMES("Computed property names"),
  METHOD_DEFINITION_SHORTHANDS("Method definition shorthands"),
  STRING_TEMPLATES("String templates"),

  OPTIONAL_CATCH_BINDING("Optional catch bindings"),

  BIND_EXPRESSIONS("Bind expressions"),
  UNICODE_ESCAPES_WITH_BRACES("Unicode escapes with braces"),
  TRAILING_FUNCTION_COMMA("Trailing commas in function parameter lists and calls"),

  BIG_INT("Arbitrary precision integers"),
  OPTIONAL_CHAINING_OPERATOR("Optional chaining operator"),
  VISIBILITY_MODIFIERS("Class member visibility modifiers"),

  PRIVATE_SHARP_SYNTAX("ECMAScript #-syntax for private members"),
  THROW_EXPRESSIONS("Throw expressions");

  /**
   * Null only for constants declared without a description.
   */
  private final String myDescr;

  private JSLanguageFeature() {
    myDescr = null;
  }

  JSLanguageFeature(final String descr) {
    myDescr = descr;
  }

  @Override
  public String toString() {
    // Falls back to the enum's default string, which is the constant name.
    return myDescr == null ? super.toString() : myDescr;
  }
}
