package com.intellij.database.dialects.base.introspector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rewriting every introspection query goes through: version flags choose the variants, values become parameters.
 */
class QueryPreprocessorTest {
  private static String rewrite(Map<String, Object> parameters, String text, List<Object> params) {
    return new QueryPreprocessor(parameters).rewrite(text, params);
  }

  @Test
  void flagsKeepOrDropTheirLinesNestedOrNot() {
    Map<String, Object> parameters = new HashMap<>(Map.of("V10", true, "V11", false));
    String text = """
      select a,
      #if V10
        b,
      #if V11
        c,
      #else
        d,
      #end
      #else
        e,
      #end
      #if !V11
        f
      #end
      from t""";
    // V10 keeps b and its nested block, where false V11 picks d over c; the outer #else drops e,
    // and !V11 keeps f. Directive lines vanish and the indent of the rest stays relative.
    assertEquals("select a,\n  b,\n  d,\n  f\nfrom t", rewrite(parameters, text, new ArrayList<>()));
    // An #if without its #end is rejected.
    assertThrows(IllegalArgumentException.class, () -> rewrite(parameters, "#if V10\nselect 1", new ArrayList<>()));
  }

  @Test
  void valuesBecomePlaceholdersButCastsQuotesAndCommentsStay() {
    Map<String, Object> parameters = Map.of("schema_id", 2200L, "tx", 7L, "SCHEMA", "\"main\"");
    List<Object> params = new ArrayList<>();
    String sql = rewrite(parameters, "select x::text, ':tx' from ${SCHEMA}.t -- :tx\nwhere a = :schema_id and b >= :tx and c = :schema_id", params);
    // The cast, the quoted ':tx' and the ':tx' after -- are left alone. ${SCHEMA} is pasted in as
    // text, while each :name becomes a ? whose value is appended in order, repeats included.
    assertEquals("select x::text, ':tx' from \"main\".t -- :tx\nwhere a = ? and b >= ? and c = ?", sql);
    assertEquals(List.of(2200L, 7L, 2200L), params);
    // A name with no value is rejected rather than left in the text.
    assertThrows(IllegalArgumentException.class, () -> rewrite(parameters, "select :missing", new ArrayList<>()));
  }
}
