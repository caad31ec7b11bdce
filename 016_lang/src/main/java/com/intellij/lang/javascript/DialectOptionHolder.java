/*
 * Gives each JavaScript dialect constant a set of boolean flags taken from its name, a fixed set
 * of language features, and a lexer constructor looked up by reflection. The constructor sets the
 * flags first and then builds the feature set from them, so the flags must exist before the
 * features are computed. Callers ask about syntax with hasFeature and the public flags.
 * createLexer resolves the lexer constructor on its first call and reuses it after that.
 */
package com.intellij.lang.javascript;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lexer.FlexLexer;
import com.intellij.openapi.util.NullableLazyValue;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each constant passes a string equal to its own name. The flags and the lexer class name are both
 * built from that string, so a new constant's lexer class must follow the same naming pattern.
 */
public enum DialectOptionHolder {
  ECMA_4("ECMA_4"),
  ECMA_6("ECMA_6"),

  JS_1_5("JS_1_5"),
  JS_1_6("JS_1_6"),
  JS_1_7("JS_1_7"),
  JS_1_8("JS_1_8"),

  E4X("E4X"),
  JSX("JSX"),
  GWT("GWT"),
  TS("TS"),
  TSX("TSX"),
  NASHORN("NASHORN"),
  FLOW("FLOW"),
  COFFEESCRIPT("COFFEESCRIPT"),
  JS_IN_JADE("JS_IN_JADE"),
  OTHER("OTHER");

  public final boolean isECMA4;
  private final boolean isJavaScript1_6_OrHigher;
  private final boolean hasE4X;
  private final boolean isJavaScript1_7_OrHigher;
  private final boolean isJavaScript1_8_OrHigher;
  public final boolean isGwt;
  public final boolean isECMA6;
  public final boolean isTypeScript;
  public final boolean isNashorn;
  public final boolean isFlow;
  public final boolean isTSX;
  public final boolean isJSX;
  public final boolean isCoffeeScript;

  private final ImmutableSet<JSLanguageFeature> myFeatures;
  private final NullableLazyValue<Constructor> myLexerClass;

  DialectOptionHolder(@NotNull final String name) {
    isECMA4 = "ECMA_4".equals(name);
    isGwt = "GWT".equals(name);
    isFlow = "FLOW".equals(name);
    isTSX = "TSX".equals(name);

    // The version flags cascade downward: JS_1_8 sets all three flags, JS_1_7 sets the 1.7 and 1.6
    // flags, and JS_1_6 sets only the 1.6 flag.
    isJavaScript1_8_OrHigher = "JS_1_8".equals(name);
    isJavaScript1_7_OrHigher = isJavaScript1_8_OrHigher || "JS_1_7".equals(name);
    isJavaScript1_6_OrHigher = isJavaScript1_7_OrHigher || "JS_1_6".equals(name);

    // True for JS_1_6, JS_1_7, JS_1_8, E4X, JSX, FLOW and TSX. isFlow and isTSX are assigned
    // above, which Java requires before a blank final can be read here.
    hasE4X = isJavaScript1_6_OrHigher || "E4X".equals(name) || "JSX".equals(name) || isFlow || isTSX;
    isNashorn = "NASHORN".equals(name);
    // True for ECMA_6, JSX, JS_IN_JADE, FLOW and NASHORN, so isNashorn must be assigned first. TS
    // and TSX are not included.
    isECMA6 = "ECMA_6".equals(name) || "JSX".equals(name) || "JS_IN_JADE".equals(name) || isFlow || isNashorn;
    isTypeScript = "TS".equals(name) || isTSX;
    isCoffeeScript = "COFFEESCRIPT".equals(name);
    // COFFEESCRIPT also counts as JSX here.
    isJSX = isTSX || isFlow || "JSX".equals(name) || isCoffeeScript;

    // defineFeatures reads the flags through an instance method, and the compiler does not check
    // that they are assigned on that path. Moving this line above any flag assignment would make
    // defineFeatures silently read that flag as false.
    myFeatures = defineFeatures(name);
    // The lookup runs on the first getValue() call rather than during enum initialization. A
    // missing lexer class therefore fails only when a lexer is first requested.
    myLexerClass = new NullableLazyValue<Constructor>() {
      @Override
      @Nullable
      protected Constructor compute() {
        if (!isCoffeeScript) {
          try {
            // The class name is built from the dialect name; for TS it is
            // com.intellij.lang.javascript._TSLexer. getConstructor only finds a public (Reader,
            // boolean) constructor.
            return Class.forName("com.intellij.lang.javascript._" + name + "Lexer").getConstructor(new Class[]{Reader.class, boolean.class});
          }
          catch (ClassNotFoundException|NoSuchMethodException e) {
            throw new RuntimeException(e);
          }
        }
        else {
          // COFFEESCRIPT has no lexer constructor here, so createLexer's assertion rejects it.
          return null;
        }
      }
    };
  }

  /**
   * Each rule below combines the flags; && binds tighter than ||. Example: NASHORN (isECMA6 and
   * isNashorn) gets FOR_EACH, FOR_OF, LET/CONST, destructuring, EXPRESSION_CLOSURES, ACCESSORS,
   * ARROW_FUNCTIONS, REST_PARAMETERS, binary/octal literals and STRING_TEMPLATES. It fails every
   * isECMA6 && !isNashorn rule.
   */
  private ImmutableSet<JSLanguageFeature> defineFeatures(@NotNull final String name) {
    EnumSet<JSLanguageFeature> features = EnumSet.noneOf(JSLanguageFeature.class);
    if (hasE4X || isJavaScript1_6_OrHigher || isECMA4) {
      features.add(JSLanguageFeature.E4X);
    }
    if (isJavaScript1_6_OrHigher || isECMA4 || isNashorn) {
      features.add(JSLanguageFeature.FOR_EACH);
    }
    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.FOR_OF);
    }
    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.LET_DEFINITIONS);
      features.add(JSLanguageFeature.CONST_DEFINITIONS);
    }
    if (isJavaScript1_7_OrHigher || isECMA6 && !isNashorn || isTypeScript) {
      features.add(JSLanguageFeature.YIELD_GENERATORS);
    }
    if (isJavaScript1_7_OrHigher || isECMA6 && !isNashorn) {
      features.add(JSLanguageFeature.ARRAY_COMPREHENSIONS);
    }
    if (isJavaScript1_7_OrHigher) {
      features.add(JSLanguageFeature.LET_SCOPE);
    }
    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT);
    }
    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.DESTRUCTURING_PARAMETERS);
    }
    if (isJavaScript1_8_OrHigher || isNashorn) {
      features.add(JSLanguageFeature.EXPRESSION_CLOSURES);
    }
    if (isJavaScript1_8_OrHigher) {
      features.add(JSLanguageFeature.GENERATOR_EXPRESSIONS);
    }
    // Added unconditionally, so every dialect, OTHER included, reports ACCESSORS.
    features.add(JSLanguageFeature.ACCESSORS);
    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.ARROW_FUNCTIONS);
    }
    if (isECMA4 || isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.REST_PARAMETERS);
    }
    if (isTypeScript || isFlow) {
      features.add(JSLanguageFeature.GENERICS);
    }
    if (isECMA6 && !isNashorn || isTypeScript) {
      features.add(JSLanguageFeature.IMPORT_DECLARATIONS);
    }
    if (isECMA6 && !isNashorn || isTypeScript) {
      features.add(JSLanguageFeature.EXPORT_DECLARATIONS);
    }
    if (isECMA4 || isTypeScript || isECMA6 && !isNashorn) {
      features.add(JSLanguageFeature.CLASSES);
    }
    if (isECMA6 && !isNashorn || isTypeScript) {
      features.add(JSLanguageFeature.ANNOTATIONS);
      features.add(JSLanguageFeature.ASYNC_AWAIT);
      features.add(JSLanguageFeature.SHORTHAND_PROPERTY_NAMES);
      features.add(JSLanguageFeature.COMPUTED_PROPERTY_NAMES);
      features.add(JSLanguageFeature.METHOD_DEFINITION_SHORTHANDS);
    }
    if (isECMA6 || isTypeScript) {
      features.add(JSLanguageFeature.BINARY_AND_OCTAL_LITERALS);
      features.add(JSLanguageFeature.STRING_TEMPLATES);
    }
    if (isECMA6 && !isNashorn) {
      features.add(JSLanguageFeature.BIND_EXPRESSIONS);
      features.add(JSLanguageFeature.UNICODE_ESCAPES_WITH_BRACES);
    }
    if (isFlow || isTypeScript || isECMA4) {
      features.add(JSLanguageFeature.TYPES);
    }
    if (isFlow || isTypeScript || isECMA6 && !isNashorn) {
      features.add(JSLanguageFeature.TRAILING_FUNCTION_COMMA);
      features.add(JSLanguageFeature.OPTIONAL_CATCH_BINDING);
    }

    // FLOW passes the outer test, so it gets PRIVATE_SHARP_SYNTAX and THROW_EXPRESSIONS but not
    // BIG_INT or OPTIONAL_CHAINING_OPERATOR.
    if (isECMA6 && !isNashorn) {
      if (!isFlow) {
        features.add(JSLanguageFeature.BIG_INT);
        features.add(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR);
      }

      features.add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX);

      features.add(JSLanguageFeature.THROW_EXPRESSIONS);
    }
    // TS and TSX are not isECMA6, so they skip the block above and get BIG_INT only here.
    if (isTypeScript) {
      features.add(JSLanguageFeature.BIG_INT);
    }
    if (isTypeScript || isECMA4) {
      features.add(JSLanguageFeature.VISIBILITY_MODIFIERS);
    }
    // The result cannot be modified, so the set fixed at construction is shared by every caller of
    // hasFeature.
    return Sets.immutableEnumSet(features);
  }

  public boolean hasFeature(@NotNull final JSLanguageFeature feature) {
    return myFeatures.contains(feature);
  }

  /**
   * Decided by constant identity, not by flags: COFFEESCRIPT, FLOW, JSX and GWT all count as
   * JavaScript.
   */
  public boolean isJavaScript() {
    return this != ECMA_4 && this != TS && this != TSX && this != OTHER;
  }

  /**
   * Narrower than hasE4X: true only for ECMA_4 and JS_1_6 through JS_1_8, not for E4X, JSX, FLOW
   * or TSX.
   */
  public boolean hasE4XStandard() {
    return isECMA4 || isJavaScript1_6_OrHigher;
  }

  @NotNull
  public FlexLexer createLexer(final boolean highlightingFragment) {
    try {
      final Constructor constructor = myLexerClass.getValue();
      assert constructor != null : "No lexer constructor for " + name();
      // The lexer is created with a null Reader; only the highlighting flag comes from the caller.
      @SuppressWarnings("ConstantConditions") final FlexLexer lexer = (FlexLexer)constructor.newInstance(null, highlightingFragment);
      return lexer;
    }
    catch (InstantiationException |IllegalAccessException|InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
