/*
 * Tells the regexp language support which syntax a regular expression inside JavaScript code may
 * use, and which Unicode property names and values it knows. Syntax answers depend on the dialect
 * found from the file context of the regexp. An ECMA4 dialect gets Python-style named groups, an
 * ECMAScript 6 or TypeScript dialect gets standard named groups and full lookbehind, and an
 * unknown dialect gets neither. Property checks, descriptions and completion lists read the two
 * fixed Property tables through findProperty, while script names are checked against Java's
 * Character.UnicodeScript.
 */
package com.intellij.lang.javascript.inject;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.EnumSet;
import java.util.List;

import org.intellij.lang.regexp.DefaultRegExpPropertiesProvider;
import org.intellij.lang.regexp.RegExpLanguageHost;
import org.intellij.lang.regexp.ecmascript.EcmaScriptUnicodeRegexpLanguage;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRegexpHost implements RegExpLanguageHost {
  private final DefaultRegExpPropertiesProvider myPropertiesProvider;

  /**
   * Binary Unicode properties by short name; entries with a null description are still valid in
   * \p{...} but are left out of top-level completion.
   */
  private final Property[] myBinaryProperties = {
    new Property("ASCII", "ASCII"),
    new Property("AHex", "Hexadecimal digit or ASCII", "ASCII_Hex_Digit"),
    new Property("Alpha", "Alphabetic characters", "Alphabetic"),
    new Property("Any", null),
    new Property("Assigned", null),
    new Property("Bidi_C", null, "Bidi_Control"),
    new Property("Bidi_M", null, "Bidi_Mirrored"),
    new Property("CI", null, "Case_Ignorable"),
    new Property("Cased", null),
    new Property("CWCF", null, "Changes_When_Casefolded"),
    new Property("CWCM", null, "Changes_When_Casemapped"),
    new Property("CWL", null, "Changes_When_Lowercased"),
    new Property("CWKCF", null, "Changes_When_NFKC_Casefolded"),
    new Property("CWT", null, "Changes_When_Titlecased"),
    new Property("CWU", null, "Changes_When_Uppercased"),
    new Property("Dash", null),
    new Property("DI", null, "Default_Ignorable_Code_Point"),
    new Property("Dep", null, "Deprecated"),
    new Property("Dia", null, "Diacritic"),
    new Property("Emoji", null),
    new Property("Emoji_Component", null),
    new Property("Emoji_Modifier", null),
    new Property("Emoji_Modifier_Base", null),
    new Property("Emoji_Presentation", null),
    new Property("Ext", null, "Extender"),
    new Property("Gr_Base", null, "Grapheme_Base"),
    new Property("Gr_Ext", null, "Grapheme_Extend"),
    new Property("Hex", "Hexadecimal digit", "Hex_Digit"),
    new Property("IDSB", null, "IDS_Binary_Operator"),
    new Property("IDST", null, "IDS_Trinary_Operator"),
    new Property("IDC", null, "ID_Continue"),
    new Property("IDS", null, "ID_Start"),
    new Property("Ideo", null, "Ideographic"),
    new Property("Join_C", null, "Join_Control"),
    new Property("LOE", null, "Logical_Order_Exception"),
    new Property("Lower", "Lowercase Alphabetic", "Lowercase"),
    new Property("Math", "Math symbol"),
    new Property("NChar", null, "Noncharacter_Code_Point"),
    new Property("Pat_Syn", null, "Pattern_Syntax"),
    new Property("Pat_WS", null, "Pattern_White_Space"),
    new Property("QMark", null, "Quotation_Mark"),
    new Property("Radical", null),
    new Property("RI", null, "Regional_Indicator"),
    new Property("STerm", null, "Sentence_Terminal"),
    new Property("SD", null, "Soft_Dotted"),
    new Property("Term", null, "Terminal_Punctuation"),
    new Property("UIdeo", null, "Unified_Ideograph"),
    new Property("Upper", "Uppercase Alphabetic", "Uppercase"),
    new Property("VS", null, "Variation_Selector"),
    new Property("Whitespace", "Whitespace", "White_Space", "space", "WSpace"),
    new Property("XIDC", null, "XID_Continue"),
    new Property("XIDS", null, "XID_Start")
  };

  /**
   * General category values, usable alone as \p{Lu} or as a value as in \p{gc=Lu}; every entry has
   * a description, so all of them appear in completion.
   */
  private final Property[] myGeneralCategoryProperties = {
    new Property("L", "Letter", "Letter"),
    new Property("Lu", "Uppercase Letter", "Uppercase_Letter"),
    new Property("Ll", "Lowercase Letter", "Lowercase_Letter"),
    new Property("Lt", "Titlecase Letter", "Titlecase_Letter"),
    new Property("Lm", "Modifier Letter", "Modifier_Letter"),
    new Property("Lo", "Other Letter", "Other_Letter"),
    new Property("M", "Mark", "Mark", "Combining_Mark"),
    new Property("Mn", "Non-Spacing Mark", "Nonspacing_Mark"),
    new Property("Mc", "Spacing Combining Mark", "Spacing_Mark"),
    new Property("Me", "Enclosing Mark", "Enclosing_Mark"),
    new Property("N", "Number", "Number"),
    new Property("Nd", "Decimal Digit Number", "Decimal_Number", "digit"),
    new Property("Nl", "Letter Number", "Letter_Number"),
    new Property("No", "Other Number", "Other_Number"),
    new Property("S", "Symbol", "Symbol"),
    new Property("Sm", "Math Symbol", "Math_Symbol"),
    new Property("Sc", "Currency Symbol", "Currency_Symbol"),
    new Property("Sk", "Modifier Symbol", "Modifier_Symbol"),
    new Property("So", "Other Symbol", "Other_Symbol"),
    new Property("P", "Punctuation", "Punctuation", "punct"),
    new Property("Pc", "Connector Punctuation", "Connector_Punctuation"),
    new Property("Pd", "Dash Punctuation", "Dash_Punctuation"),
    new Property("Ps", "Open Punctuation", "Open_Punctuation"),
    new Property("Pe", "Close Punctuation", "Close_Punctuation"),
    new Property("Pi", "Initial Punctuation", "Initial_Punctuation"),
    new Property("Pf", "Final Punctuation", "Final_Punctuation"),
    new Property("Po", "Other Punctuation", "Other_Punctuation"),
    new Property("Z", "Separator", "Separator"),
    new Property("Zs", "Space Separator", "Space_Separator"),
    new Property("Zl", "Line Separator", "Line_Separator"),
    new Property("Zp", "Paragraph Separator", "Paragraph_Separator"),
    new Property("C", "Other", "Other"),
    new Property("Cc", "Control", "Control", "cntrl"),
    new Property("Cf", "Format", "Format"),
    new Property("Cs", "Surrogate", "Surrogate"),
    new Property("Co", "Private Use", "Private_Use"),
    new Property("Cn", "Unassigned", "Unassigned"),
  };

  /**
   * Built once in the constructor and returned as is by getAllKnownProperties; each row is {name,
   * description}.
   */
  private final String[][] myToplevelCompletionProperties;

  public JSRegexpHost() {
    myPropertiesProvider = DefaultRegExpPropertiesProvider.getInstance();
    // Keeps only the described binary properties, such as Alpha or Hex, and puts them before all
    // general categories in the merged array.
    final List<Property> interestingBinaryProperties = ContainerUtil.filter(myBinaryProperties, property -> property.description != null);
    myToplevelCompletionProperties = ArrayUtil.mergeArrays(toCompletionItems(interestingBinaryProperties.toArray(new Property[0])),
                                                           toCompletionItems(myGeneralCategoryProperties));
  }

  @Override
  public boolean characterNeedsEscaping(char c) {
    // Only the slash needs escaping, since it closes a JavaScript regexp literal.
    return c == '/';
  }

  @Override
  public boolean supportsPerl5EmbeddedComments() {
    return false;
  }

  @Override
  public boolean supportsPossessiveQuantifiers() {
    return false;
  }

  @Override
  public boolean supportsPythonConditionalRefs() {
    return false;
  }

  @Override
  public boolean supportsNamedGroupSyntax(final RegExpGroup group) {
    final DialectOptionHolder dialect = dialectOfHost(group);

    // ECMA4 is checked first, so a dialect flagged as both ECMA4 and ECMA6 accepts only the
    // Python-style group type.
    if (dialect != null && dialect.isECMA4) {
      return group.getType() == RegExpGroup.Type.PYTHON_NAMED_GROUP;
    }
    else if (isES6Regexp(dialect)) {
      return group.getType() == RegExpGroup.Type.NAMED_GROUP;
    }

    return false;
  }


  @Override
  public boolean isValidGroupName(String name, @NotNull RegExpGroup group) {
    final DialectOptionHolder dialect = dialectOfHost(group);
    // Only a dialect with the ECMA6 flag uses the identifier rule below; TypeScript without that
    // flag, and every other dialect, fall back to the interface default.
    if (dialect != null && dialect.isECMA6) {
      if (StringUtil.isEmpty(name)) {
        return false;
      }

      name = StringUtil.replaceUnicodeEscapeSequences(name);

      // Walks by code point rather than by char, so a supplementary letter stored as a surrogate
      // pair counts as one identifier character.
      int codePoint = name.codePointAt(0);
      if (!isGroupNameStart(codePoint)) {
        return false;
      }

      int offset = Character.charCount(codePoint);
      while (offset < name.length()) {
        codePoint = name.codePointAt(offset);
        if (!isGroupNamePart(codePoint)) {
          return false;
        }
        offset += Character.charCount(codePoint);
      }

      return true;
    }

    return RegExpLanguageHost.super.isValidGroupName(name, group);
  }

  /**
   * Besides Unicode identifier starts, $ and _ may begin a name, as in a JavaScript identifier;
   * isGroupNamePart widens this to identifier parts such as digits.
   */
  private static boolean isGroupNameStart(final int codePoint) {
    return Character.isUnicodeIdentifierStart(codePoint) || codePoint == '$' || codePoint == '_';
  }

  private static boolean isGroupNamePart(final int codePoint) {
    return Character.isUnicodeIdentifierPart(codePoint) || codePoint == '$' || codePoint == '_';
  }

  @Override
  public boolean supportsNamedGroupRefSyntax(final RegExpNamedGroupRef ref) {
    // Mirrors supportsNamedGroupSyntax: ECMA4 accepts only Python-style references, and ES6 or
    // TypeScript only the standard named reference.
    final DialectOptionHolder dialect = dialectOfHost(ref);
    if (dialect != null && dialect.isECMA4) {
      return ref.isPythonNamedGroupRef();
    }
    else if (isES6Regexp(dialect)) {
      return ref.isNamedGroupRef();
    }

    return false;
  }

  @NotNull
  @Override
  public EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context) {
    // Uses the same dialect order as above, returned as a set; the shared empty set is used when
    // no dialect is found.
    final DialectOptionHolder dialect = dialectOfHost(context);
    if (dialect != null && dialect.isECMA4) {
      return EnumSet.of(RegExpGroup.Type.PYTHON_NAMED_GROUP);
    }
    else if (isES6Regexp(dialect)) {
      return EnumSet.of(RegExpGroup.Type.NAMED_GROUP);
    }
    else {
      return EMPTY_NAMED_GROUP_TYPES;
    }
  }

  @Override
  public boolean supportsExtendedHexCharacter(final RegExpChar regExpChar) {
    return EcmaScriptUnicodeRegexpLanguage.INSTANCE.equals(regExpChar.getContainingFile().getLanguage())
           && regExpChar.getUnescapedText().charAt(1) == 'u';
  }

  @Override
  public Lookbehind supportsLookbehind(@NotNull RegExpGroup lookbehindGroup) {
    final DialectOptionHolder dialect = dialectOfHost(lookbehindGroup);
    if (dialect != null && dialect.isECMA4) {
      return Lookbehind.VARIABLE_LENGTH_ALTERNATION;
    }
    else if (isES6Regexp(dialect)) {
      return Lookbehind.FULL;
    }
    else {
      return Lookbehind.NOT_SUPPORTED;
    }
  }

  /**
   * A null dialect, which dialectOfHost yields when none is detected, is never ES6; TypeScript
   * counts as ES6 here.
   */
  private static boolean isES6Regexp(@Nullable final DialectOptionHolder dialect) {
    return dialect != null && (dialect.isECMA6 || dialect.isTypeScript);
  }

  @Override
  public boolean isValidCategory(@NotNull final String category) {
    // Accepts a name from either table or any of its aliases, such as Alpha or Alphabetic, and
    // also the bare property names gc, General_Category, Script and the like.
    return findProperty(myBinaryProperties, category) != null ||
           findProperty(myGeneralCategoryProperties, category) != null ||
           isGeneralCategory(category) ||
           isScriptPropertyName(category);
  }

  @Override
  public boolean isValidPropertyValue(@NotNull final String propertyName, @NotNull final String value) {
    // Handles the name=value form: for \p{gc=Lu} the value is looked up among general categories
    // only, and for \p{sc=Greek} it must be a script; any other property name, including a binary
    // one, has no valid values.
    if (isGeneralCategory(propertyName)) {
      return findProperty(myGeneralCategoryProperties, value) != null;
    }
    if (isScriptPropertyName(propertyName)) {
      return isValidUnicodeScript(value);
    }
    return false;
  }

  private static boolean isValidUnicodeScript(@NotNull String value) {
    // UnicodeScript.forName ignores case and throws IllegalArgumentException for an unknown name,
    // so the capitalization check runs first and the exception is read as invalid; an empty value
    // passes the check, but forName rejects it.
    if (isStrictlyCapitalizedWords(value)) {
      try {
        return Character.UnicodeScript.forName(value) != null;
      }
      catch (IllegalArgumentException ignore) {
      }
    }
    return false;
  }

  /**
   * Each letter run must start upper case and continue lower case, and any non-letter restarts a
   * run: Old_Italic passes, while OLD_ITALIC fails at L and old_Italic fails at o.
   */
  private static boolean isStrictlyCapitalizedWords(@NotNull String value) {
    boolean start = true;
    for (char c : value.toCharArray()) {
      if (!Character.isLetter(c)) {
        start = true;
      }
      else if (Character.isUpperCase(c) == start) {
        start = false;
      }
      else {
        return false;
      }
    }
    return true;
  }

  @NotNull
  @Override
  public String[][] getAllPropertyValues(@NotNull String propertyName) {
    if (isGeneralCategory(propertyName)) {
      return toCompletionItems(myGeneralCategoryProperties);
    }
    if (isScriptPropertyName(propertyName)) {
      // Script values are derived from Java's enum names, for example OLD_ITALIC lowered and
      // re-capitalized per _-separated word into Old_Italic, the form isValidUnicodeScript
      // accepts; these items carry no description.
      return ContainerUtil
        .map2Array(Character.UnicodeScript.values(), String[].class, v -> new String[]{
          StringUtil.capitalizeWords(StringUtil.toLowerCase(v.name()), "_", true, true)
        });
    }

    return RegExpLanguageHost.EMPTY_COMPLETION_ITEMS_ARRAY;
  }

  @NotNull
  @Override
  public String[][] getAllKnownProperties() {
    return myToplevelCompletionProperties;
  }

  @Nullable
  @Override
  public String getPropertyDescription(@Nullable final String name) {
    // General categories are searched before binary properties, and both lookups run because they
    // are arguments; a property found with a null description, such as Dash, still yields null.
    final Property property = ObjectUtils.coalesce(findProperty(myGeneralCategoryProperties, name),
                                                   findProperty(myBinaryProperties, name));
    return property != null ? property.description : null;
  }

  @NotNull
  @Override
  public String[][] getKnownCharacterClasses() {
    // Character classes come unchanged from the shared default provider fetched in the
    // constructor.
    return myPropertiesProvider.getKnownCharacterClasses();
  }

  @Nullable
  private static DialectOptionHolder dialectOfHost(@NotNull RegExpElement element) {
    // The dialect comes from the file context of the regexp's file rather than from the regexp
    // itself; a null result makes every dialect-based method take its fallback branch.
    return DialectDetector.dialectOfElement(FileContextUtil.getFileContext(element.getContainingFile()));
  }

  private static boolean isGeneralCategory(@NotNull String propertyName) {
    return StringUtil.equals(propertyName, "General_Category") || StringUtil.equals(propertyName, "gc");
  }

  private static boolean isScriptPropertyName(@NotNull String propertyName) {
    // Only these exact, case-sensitive spellings count, and sc and scx are treated alike, so
    // Script_Extensions values are checked as plain script names.
    return StringUtil.equals("Script", propertyName) || StringUtil.equals("sc", propertyName) ||
           StringUtil.equals("Script_Extensions", propertyName) || StringUtil.equals("scx", propertyName);
  }

  @NotNull
  private static String[][] toCompletionItems(Property[] properties) {
    // Aliases are not offered as completions; only the short name and its description are.
    return ContainerUtil.map2Array(properties, String[].class, t -> new String[]{t.name, t.description});
  }

  @Nullable
  private static Property findProperty(Property[] properties, @Nullable final String name) {
    // A null name matches nothing, which lets getPropertyDescription pass its nullable argument
    // straight through.
    if (name == null) return null;
    // Matching is case-sensitive and the first match wins, testing each property's name and then
    // its aliases, so Whitespace, space and WSpace all give the same entry.
    for (Property property : properties) {
      if (StringUtil.equals(property.name, name)) {
        return property;
      }
      for (String alias : property.aliases) {
        if (StringUtil.equals(alias, name)) {
          return property;
        }
      }
    }
    return null;
  }

  /**
   * One Unicode property: its short name, an optional description, and alternative spellings
   * accepted in place of the name.
   */
  public static class Property {
    public final String name;
    public final String[] aliases;
    public final String description;

    public Property(@NotNull String name, @Nullable String description, String... aliases) {
      this.name = name;
      this.description = description;
      // Every table entry is built through the varargs, so aliases is at least an empty array,
      // which findProperty iterates without a null check.
      this.aliases = aliases;
    }
  }
}
