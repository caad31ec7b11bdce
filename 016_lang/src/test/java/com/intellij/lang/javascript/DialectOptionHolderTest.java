package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import org.junit.jupiter.api.Test;

import static com.intellij.lang.javascript.dialects.JSLanguageFeature.*;
import static org.junit.jupiter.api.Assertions.*;

class DialectOptionHolderTest {
  @Test
  void tellsADialectsOptionsAndFeatures() {
    // TSX has the TypeScript and JSX flags but not isECMA6, yet it still has ECMAScript 6 features
    // such as classes and arrow functions.
    DialectOptionHolder tsx = DialectOptionHolder.TSX;
    assertTrue(tsx.isTypeScript && tsx.isTSX && tsx.isJSX && !tsx.isECMA6);
    assertFalse(tsx.isJavaScript());
    for (JSLanguageFeature feature : new JSLanguageFeature[]{GENERICS, TYPES, BIG_INT, E4X, CLASSES, VISIBILITY_MODIFIERS, ARROW_FUNCTIONS}) {
      assertTrue(tsx.hasFeature(feature), feature.name());
    }
    assertFalse(tsx.hasFeature(BIND_EXPRESSIONS));
  }

  @Test
  void versionFlagsCascadeAndEcma6DialectsDiffer() {
    // Later JavaScript versions build on earlier ones: 1.8 has let scopes, and 1.6 has for each
    // and standard E4X but not let.
    assertTrue(DialectOptionHolder.JS_1_8.hasFeature(LET_SCOPE) && DialectOptionHolder.JS_1_8.hasFeature(GENERATOR_EXPRESSIONS));
    assertTrue(DialectOptionHolder.JS_1_6.hasFeature(FOR_EACH) && DialectOptionHolder.JS_1_6.hasE4XStandard());
    assertFalse(DialectOptionHolder.JS_1_6.hasFeature(LET_SCOPE));
    // The E4X dialect has the E4X feature without the standard flag that JavaScript 1.6 has.
    assertFalse(DialectOptionHolder.E4X.hasE4XStandard());
    assertTrue(DialectOptionHolder.E4X.hasFeature(E4X));

    DialectOptionHolder nashorn = DialectOptionHolder.NASHORN;
    assertTrue(nashorn.isECMA6 && nashorn.hasFeature(FOR_OF) && nashorn.hasFeature(EXPRESSION_CLOSURES));
    assertFalse(nashorn.hasFeature(CLASSES) || nashorn.hasFeature(YIELD_GENERATORS));

    DialectOptionHolder flow = DialectOptionHolder.FLOW;
    assertTrue(flow.isECMA6 && flow.hasFeature(GENERICS) && flow.hasFeature(PRIVATE_SHARP_SYNTAX));
    assertFalse(flow.hasFeature(BIG_INT) || flow.hasFeature(OPTIONAL_CHAINING_OPERATOR));

    // Loops over values(), so any dialect added later that lacks accessors fails here, named in
    // the message.
    for (DialectOptionHolder dialect : DialectOptionHolder.values()) {
      assertTrue(dialect.hasFeature(ACCESSORS), dialect.name());
    }
  }
}
