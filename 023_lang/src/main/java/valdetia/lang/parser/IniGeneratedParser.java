/*
 * Parses INI tokens into a PSI tree: a file is a run of sections, and each section is an optional
 * section name followed by one or more properties, or a lone section name. A property is a key,
 * optionally followed by an assignment and a value, and a key is a key name plus an optional list
 * of array indexes. Each rule opens a marker with enter_section_, consumes tokens or calls
 * sub-rules, and closes the marker with exit_section_, which gives the node its type on success
 * and rewinds on failure. The depth l is passed down for recursion_guard_, and loops use
 * empty_element_parsed_guard_ so an iteration that consumes nothing ends them.
 */
package valdetia.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase.Parser;
import com.intellij.psi.tree.IElementType;

import static valdetia.lang.IniElementTypes.*;
import static valdetia.lang.IniTokenTypes.*;
import static valdetia.lang.parser.IniParserUtil.*;

@SuppressWarnings({"UnusedDeclaration", "SimplifiableIfStatement"})
public class IniGeneratedParser implements PsiParser, LightPsiParser {

  public ASTNode parse(IElementType t, PsiBuilder builder) {
    parseLight(t, builder);
    // parse only wraps parseLight and returns the tree that the builder finished.
    return builder.getTreeBuilt();
  }

  public void parseLight(IElementType t, PsiBuilder builder) {
    boolean result;
    // The builder is reassigned, so every later call uses the adapted builder and not the argument
    // passed in.
    builder = adapt_builder_(t, builder, this, null);
    Marker marker = enter_section_(builder, 0, _COLLAPSE_, null);
    // t selects the rule used as root, so a single element type can be parsed on its own; any
    // other type parses a whole file.
    if (t == INI_ARRAY_INDEX) {
      result = ini_array_index(builder, 0);
    }
    else if (t == INI_ARRAY_INDEX_LIST) {
      result = ini_array_index_list(builder, 0);
    }
    else if (t == INI_KEY) {
      result = ini_key(builder, 0);
    }
    else if (t == INI_KEY_NAME) {
      result = ini_key_name(builder, 0);
    }
    else if (t == INI_PROPERTY) {
      result = ini_property(builder, 0);
    }
    else if (t == INI_SECTION) {
      result = ini_section(builder, 0);
    }
    else if (t == INI_SECTION_NAME) {
      result = ini_section_name(builder, 0);
    }
    else if (t == INI_VALUE) {
      result = ini_value(builder, 0);
    }
    else {
      result = parse_root_(t, builder, 0);
    }
    // The root marker is closed as t with pinned=true, so a root node is built even when the
    // chosen rule fails.
    exit_section_(builder, 0, marker, t, result, true, TRUE_CONDITION);
  }

  protected boolean parse_root_(IElementType t, PsiBuilder builder, int l) {
    // The depth is raised by one so that the root rule's guards count from below the root marker.
    return file(builder, l + 1);
  }

  /* ********************************************************** */
  // ini_section*
  static boolean file(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "file")) return false;
    Marker marker = enter_section_(builder, l, _NONE_);
    int c = current_position_(builder);
    do {
      if (!file_0(builder, l + 1)) break;
      // Without this guard, an iteration that consumed no tokens would repeat forever at the same
      // position.
      if (!empty_element_parsed_guard_(builder, "file", c)) break;
      c = current_position_(builder);
    } while (true);
    // Unparsed tokens are handed to the recovery parser, and the rule always returns true, so an
    // empty file or a broken file still succeeds.
    exit_section_(builder, l, marker, true, false, top_expression_recover_parser_);
    return true;
  }

  // ini_section
  private static boolean file_0(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "file_0")) return false;
    Marker marker = enter_section_(builder);
    boolean result = ini_section(builder, l + 1);
    exit_section_(builder, marker, null, result);
    return result;
  }

  /* ********************************************************** */
  // ARRAY_INDEX_OPERATOR_BEGIN ARRAY_INDEX_OPERAND_PART* ARRAY_INDEX_OPERATOR_END
  public static boolean ini_array_index(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_array_index")) return false;
    // nextTokenIs rejects early, before any marker is created, when the index does not start with
    // the opening token.
    if (!nextTokenIs(builder, ARRAY_INDEX_OPERATOR_BEGIN)) return false;
    boolean result, pinned;
    Marker marker = enter_section_(builder, l, _NONE_, INI_ARRAY_INDEX, null);
    result = consumeToken(builder, ARRAY_INDEX_OPERATOR_BEGIN);
    pinned = result; // pin = 1
    result = result && report_error_(builder, ini_array_index_1(builder, l + 1));
    // If the closing token is missing, result is false but pinned stays true, so the partial
    // INI_ARRAY_INDEX node is kept, for example for "[1" with no closing token.
    result = pinned && consumeToken(builder, ARRAY_INDEX_OPERATOR_END) && result;
    exit_section_(builder, l, marker, result, pinned, null);
    // Callers see success as soon as the opening token matched, even when the rest failed.
    return result || pinned;
  }

  // ARRAY_INDEX_OPERAND_PART*
  private static boolean ini_array_index_1(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_array_index_1")) return false;
    int c = current_position_(builder);
    do {
      if (!consumeToken(builder, ARRAY_INDEX_OPERAND_PART)) break;
      if (!empty_element_parsed_guard_(builder, "ini_array_index_1", c)) break;
      c = current_position_(builder);
    } while (true);
    // Zero operand parts are accepted, so an opening token followed directly by a closing token is
    // a valid index.
    return true;
  }

  /* ********************************************************** */
  // ini_array_index+
  public static boolean ini_array_index_list(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_array_index_list")) return false;
    if (!nextTokenIs(builder, ARRAY_INDEX_OPERATOR_BEGIN)) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    // The first index is required and later ones are optional, so "[0][1]" becomes one list node
    // with two index children.
    result = ini_array_index(builder, l + 1);
    while (result) {
      int c = current_position_(builder);
      if (!ini_array_index(builder, l + 1)) break;
      if (!empty_element_parsed_guard_(builder, "ini_array_index_list", c)) break;
    }
    exit_section_(builder, marker, INI_ARRAY_INDEX_LIST, result);
    return result;
  }

  /* ********************************************************** */
  // ini_key_name ini_array_index_list?
  public static boolean ini_key(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_key")) return false;
    if (!nextTokenIs(builder, KEY_NAME)) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    result = ini_key_name(builder, l + 1);
    // ini_key_1 always returns true, so the key succeeds whenever its name matched.
    result = result && ini_key_1(builder, l + 1);
    exit_section_(builder, marker, INI_KEY, result);
    return result;
  }

  // ini_array_index_list?
  private static boolean ini_key_1(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_key_1")) return false;
    // The result is ignored because the index list is optional.
    ini_array_index_list(builder, l + 1);
    return true;
  }

  /* ********************************************************** */
  // KEY_NAME
  public static boolean ini_key_name(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_key_name")) return false;
    if (!nextTokenIs(builder, KEY_NAME)) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    result = consumeToken(builder, KEY_NAME);
    exit_section_(builder, marker, INI_KEY_NAME, result);
    return result;
  }

  /* ********************************************************** */
  // (ini_key ASSIGNMENT_OPERATOR ini_value) | ini_key
  public static boolean ini_property(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_property")) return false;
    if (!nextTokenIs(builder, KEY_NAME)) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    result = ini_property_0(builder, l + 1);
    if (!result) result = ini_key(builder, l + 1);
    exit_section_(builder, marker, INI_PROPERTY, result);
    return result;
  }

  // ini_key ASSIGNMENT_OPERATOR ini_value
  private static boolean ini_property_0(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_property_0")) return false;
    Marker marker = enter_section_(builder);
    boolean result = ini_key(builder, l + 1);
    result = result && consumeToken(builder, ASSIGNMENT_OPERATOR);
    result = result && ini_value(builder, l + 1);
    // A null type means this sequence makes no node of its own and serves only as a rewind point.
    exit_section_(builder, marker, null, result);
    return result;
  }

  /* ********************************************************** */
  // ini_section_name? ini_property+ | ini_section_name
  public static boolean ini_section(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_section")) return false;
    // Either token may begin a section, and "<ini section>" is the name shown in the
    // expected-token error.
    if (!nextTokenIs(builder, "<ini section>", KEY_NAME, SECTION_NAME)) return false;
    boolean result;
    Marker marker = enter_section_(builder, l, _NONE_, INI_SECTION, "<ini section>");
    result = ini_section_0(builder, l + 1);
    // A header with no properties makes the first alternative fail, because it needs at least one
    // property, so that attempt is rewound and the lone section name is parsed instead.
    if (!result) result = ini_section_name(builder, l + 1);
    exit_section_(builder, l, marker, result, false, null);
    return result;
  }

  // ini_section_name? ini_property+
  private static boolean ini_section_0(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_section_0")) return false;
    Marker marker = enter_section_(builder);
    boolean result = ini_section_0_0(builder, l + 1);
    result = result && ini_section_0_1(builder, l + 1);
    exit_section_(builder, marker, null, result);
    return result;
  }

  // ini_section_name?
  private static boolean ini_section_0_0(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_section_0_0")) return false;
    // Because the name is optional, properties that appear before any header still form a section.
    ini_section_name(builder, l + 1);
    return true;
  }

  // ini_property+
  private static boolean ini_section_0_1(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_section_0_1")) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    // The first property is required and the loop collects the rest.
    result = ini_property(builder, l + 1);
    while (result) {
      int c = current_position_(builder);
      if (!ini_property(builder, l + 1)) break;
      if (!empty_element_parsed_guard_(builder, "ini_section_0_1", c)) break;
    }
    exit_section_(builder, marker, null, result);
    return result;
  }

  /* ********************************************************** */
  // SECTION_NAME
  public static boolean ini_section_name(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_section_name")) return false;
    if (!nextTokenIs(builder, SECTION_NAME)) return false;
    boolean result;
    Marker marker = enter_section_(builder);
    result = consumeToken(builder, SECTION_NAME);
    exit_section_(builder, marker, INI_SECTION_NAME, result);
    return result;
  }

  /* ********************************************************** */
  // MULTILINE_VALUE_PART*
  public static boolean ini_value(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "ini_value")) return false;
    boolean result;
    // An INI_VALUE node is built even with zero parts, because result is forced to true, so "key="
    // gets an empty value node.
    Marker marker = enter_section_(builder, l, _NONE_, INI_VALUE, "<ini value>");
    int c = current_position_(builder);
    do {
      if (!consumeToken(builder, MULTILINE_VALUE_PART)) break;
      if (!empty_element_parsed_guard_(builder, "ini_value", c)) break;
      c = current_position_(builder);
    } while (true);
    result = true;
    exit_section_(builder, l, marker, result, false, null);
    return result;
  }

  /* ********************************************************** */
  // !<<isAfterNewLine>>
  static boolean top_expression_recover(PsiBuilder builder, int l) {
    if (!recursion_guard_(builder, l, "top_expression_recover")) return false;
    boolean result;
    Marker marker = enter_section_(builder, l, _NOT_);
    // The _NOT_ section makes this a lookahead, and it returns true while isAfterNewLine is false,
    // which keeps the file's recovery skipping tokens until one that starts a new line.
    result = !isAfterNewLine(builder, l + 1);
    exit_section_(builder, l, marker, result, false, null);
    return result;
  }

  // Wraps the predicate as a Parser object so it can be passed to exit_section_ in file.
  final static Parser top_expression_recover_parser_ = new Parser() {
    public boolean parse(PsiBuilder builder, int l) {
      return top_expression_recover(builder, l + 1);
    }
  };
}
