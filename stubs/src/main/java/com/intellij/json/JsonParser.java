// Stand-in for the host IDE's JSON plug-in: the JSON parser: a value (object, array, string, number, true, false, null) per file; an object holds
// properties (a string name, a colon, a value) separated by commas.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

public class JsonParser implements PsiParser {
  private PsiBuilder b;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    PsiBuilder.Marker file = b.mark();
    while (!b.eof()) {
      if (!value()) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error("value expected");
      }
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  private boolean value() {
    IElementType type = b.getTokenType();
    if (type == JsonElementTypes.L_CURLY) return container(JsonElementTypes.R_CURLY, JsonElementTypes.OBJECT);
    if (type == JsonElementTypes.L_BRACKET) return container(JsonElementTypes.R_BRACKET, JsonElementTypes.ARRAY);
    // Only double-quoted strings become string literals in this stub; the plug-in's parser also
    // accepts single-quoted strings.
    IElementType literal = type == JsonElementTypes.DOUBLE_QUOTED_STRING ? JsonElementTypes.STRING_LITERAL
                           : type == JsonElementTypes.NUMBER ? JsonElementTypes.NUMBER_LITERAL
                           : type == JsonElementTypes.TRUE || type == JsonElementTypes.FALSE ? JsonElementTypes.BOOLEAN_LITERAL
                           : type == JsonElementTypes.NULL ? JsonElementTypes.NULL_LITERAL : null;
    if (literal == null) return false;
    PsiBuilder.Marker marker = b.mark();
    b.advanceLexer();
    marker.done(literal);
    return true;
  }

  /** An object's properties or an array's values between the brackets, separated by commas. */
  private boolean container(IElementType closing, IElementType type) {
    PsiBuilder.Marker marker = b.mark();
    b.advanceLexer();
    boolean first = true;
    while (!b.eof() && b.getTokenType() != closing) {
      if (!first) {
        if (b.getTokenType() == JsonElementTypes.COMMA) b.advanceLexer();
        else b.error("',' expected");
      }
      first = false;
      boolean parsed = type == JsonElementTypes.OBJECT ? property() : value();
      if (!parsed) {
        PsiBuilder.Marker error = b.mark();
        b.advanceLexer();
        error.error(type == JsonElementTypes.OBJECT ? "property expected" : "value expected");
      }
    }
    if (b.getTokenType() == closing) b.advanceLexer();
    else b.error("'" + closing + "' expected");
    marker.done(type);
    return true;
  }

  private boolean property() {
    if (b.getTokenType() != JsonElementTypes.DOUBLE_QUOTED_STRING) return false;
    PsiBuilder.Marker marker = b.mark();
    value();
    if (b.getTokenType() == JsonElementTypes.COLON) {
      b.advanceLexer();
      if (!value()) b.error("value expected");
    }
    else {
      b.error("':' expected");
    }
    marker.done(JsonElementTypes.PROPERTY);
    return true;
  }
}
