/*
 * Runs EXPLAIN VERBOSE JSON for one statement, joins the single-column result rows into a JSON
 * text and turns that text into a PlanModel tree. processRaw sets the order: fetch the JSON into
 * myJson, show the raw text, parse it, then report the model as ready. Parsing nests nodes through
 * openNode/closeNode pairs, so every plan's children are parsed between its own open and close.
 * The server version decides both how the JSON is cut out of the rows and where the top plan sits
 * in it. TYPE_MAPPING turns each node's PATH_NAME into a model node type.
 */
package com.intellij.database.dialects.vertica.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanRetrievalException;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VertPlanModelBuilder extends AbstractPlanModelBuilder<JSONObject> {
  /**
   * Keyed by the PATH_NAME text of a plan node and filled by the static block at the end;
   * parsePlan treats any name missing here as UNKNOWN.
   */
  public static final Map<String, PlanModel.NodeType> TYPE_MAPPING = ContainerUtil.newHashMap();

  private final String myStatement;
  private final Version myVersion;
  /**
   * Holds the raw JSON text. processRaw sets it before showRaw and parsing; dump returns it and it
   * is null until then.
   */
  private String myJson;

  public VertPlanModelBuilder(@NotNull DataRequest.OwnerEx owner,
                              @NotNull Consumer<PlanModel> consumer,
                              @NotNull String statement,
                              @NotNull Version version) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
    myVersion = version;
  }

  @NotNull
  private String getPlanAsJson(@NotNull final DatabaseConnection connection) throws PlanRetrievalException {
    // A StringBuilder collects the rows because the lambda below cannot assign a local variable.
    final StringBuilder result = new StringBuilder();

    useStatementWithPreserved(connection, new ResourceUser<ReusableSmartStatement<String>>() {
      @Override
      public void use(ReusableSmartStatement<String> statement) throws PlanRetrievalException, SQLException {
        statement.noisy().execute("EXPLAIN VERBOSE JSON " + myStatement, processing(value -> {
          ResultSet rs = value;
          // The JSON is expected in one text column; any other column count is rejected.
          if (rs.getMetaData().getColumnCount() != 1) throw new PlanRetrievalException("Database returned data in unknown format");
          boolean newVer = myVersion.isOrGreater(9);
          // For older servers, rows are skipped up to the "JSON format:" marker and reading stops
          // at "End JSON format". For example, the rows "x", "JSON format:", "{", "}", "End JSON
          // format" give "{\n}\n". On 9 and later every row is kept.
          if (!newVer) {
            // older servers embed the JSON between text markers
            while (rs.next()) {
              if ("JSON format:".equals(rs.getString(1))) {
                break;
              }
            }
          }
          while (rs.next()) {
            String s = rs.getString(1);
            if (!newVer && "End JSON format".equals(s)) break;
            result.append(s).append("\n");
          }
          // No collected rows means there is nothing to parse, which includes a marker pair with
          // nothing between them.
          if (result.length() == 0) failWithEmptyResultSetError();
        }));
      }
    });

    return result.toString();
  }

  private static BigDecimal optBig(@NotNull final JSONObject obj, @NotNull final String key, @Nullable final BigDecimal def) {
    // The value is read as a string so BigDecimal keeps all its digits; a missing key gives def.
    String val = obj.optString(key, null);
    return val == null ? def : new BigDecimal(val);
  }

  private static Double optDouble(@NotNull final JSONObject obj, @NotNull final String key, @Nullable final Double def) {
    // Presence is checked first, so a missing key gives def. The -1.0 is used only when the key is
    // present but its value is not numeric.
    return obj.opt(key) == null ? def : Double.valueOf(obj.optDouble(key, -1.0));
  }

  private void parseRoot(@NotNull final String json) throws PlanRetrievalException {
    final JSONObject data;
    try {
      data = new JSONObject(json);
    }
    catch (JSONException e) {
      throw new PlanRetrievalException("Database returned invalid JSON", e);
    }

    // The whole plan is wrapped in one ROOT node, so the top plan node becomes its child.
    openNode();
    parseStatement(data);
    closeNode(new PlanModel.GenericNode(PlanModel.NodeType.ROOT, null));
  }

  @Override
  @NotNull
  protected String dump() {
    return myJson;
  }

  @Override
  public void processRaw(@NotNull DataRequest.Context context, @NotNull DatabaseConnection connection) {
    // myJson has to be set before showRaw, because dump returns it.
    myJson = getPlanAsJson(connection);
    showRaw();
    parseRoot(myJson);
    modelReady();
  }

  @Override
  @NotNull
  protected String parseRawDescription(@NotNull JSONObject object) {
    final StringBuilder desc = new StringBuilder();
    // Each key except INPUT, which holds child plans, becomes a "KEY = value;" line in the order
    // the iterator yields them. For example, {"PATH_NAME":"SORT","COST":"10"} gives "PATH_NAME =
    // SORT;\nCOST = 10;\n".
    for (Iterator it = object.keys(); it.hasNext(); ) {
      String key = (String)it.next();
      if (!"INPUT".equals(key)) {
        String str = object.optString(key, null);
        if (str != null) {
          desc.append(key).append(" = ").append(str).append(";\n");
        }
      }
    }

    return desc.toString();
  }

  @Override
  @Nullable
  protected String parseAccessRelation(@NotNull JSONObject object) {
    String extra = object.optString("EXTRA", null);
    if (extra == null) return null;
    // A leading "for " is dropped, so "for t1" gives "t1"; text without that prefix is returned
    // unchanged.
    return StringUtil.trimStart(extra, "for ");
  }

  @Override
  @Nullable
  protected BigDecimal parsePlanNumRows(@NotNull JSONObject object) {
    return optBig(object, "ROWS", null);
  }

  @Override
  @Nullable
  protected String parseAccessIndex(@NotNull JSONObject object) {
    return object.optString("PROJECTION", null);
  }

  @Override
  protected void parseSubPlans(@NotNull JSONObject object) {
    // Child plans are parsed from Outer, then Inner, then INPUT, and this order sets the order of
    // children under the node.
    parseSubPlans(object, "Outer");
    parseSubPlans(object, "Inner");
    parseSubPlans(object, "INPUT");
  }

  private void parseSubPlans(@NotNull JSONObject object, String key) {
    // A child entry may be a single object or an array of objects; a missing key or any other
    // value type adds no children.
    Object p = object.opt(key);
    if (p instanceof JSONObject) {
      parsePlan((JSONObject)p);
    }
    else if (p instanceof JSONArray) {
      JSONArray array = (JSONArray)p;
      final int end = array.length();
      for (int i = 0; i < end; i++) {
        parsePlan(array.optJSONObject(i));
      }
    }
  }

  @Override
  protected void parseStatement(@NotNull final JSONObject object) {
    // On version 9 and later the plan is nested under "PLAN"; on older servers the top-level
    // object is the plan itself.
    if (myVersion.isOrGreater(9)) {
      JSONObject plan = object.optJSONObject("PLAN");
      if (plan == null) {
        failWithEmptyResultSetError();
      }
      parsePlan(plan);
    }
    else {
      parsePlan(object);
    }
  }

  @Override
  @Nullable
  protected Double parseTotalCost(@NotNull JSONObject object) {
    return optDouble(object, "COST", null);
  }

  @Override
  @Nullable
  protected Double parseStartupCost(@NotNull JSONObject object) {
    return null;
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull JSONObject object) {
    return false;
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull JSONObject object) {
    return false;
  }

  @Override
  protected void parsePlan(@NotNull final JSONObject state) {
    // Children are parsed after openNode and before closeNode, so they attach under the node
    // closed below.
    openNode();
    parseSubPlans(state);

    String nodeType = state.optString("PATH_NAME");

    PlanModel.NodeType type = TYPE_MAPPING.get(nodeType);
    // The mapped type is refined: "STORAGE ACCESS" with a PROJECTION key becomes INDEX_SCAN,
    // "UNION" whose EXTRA is "ALL" becomes UNION_ALL, and an unmapped name such as "FILTER"
    // becomes UNKNOWN.
    if (type == PlanModel.NodeType.ACCESS) {
      if (state.opt("PROJECTION") != null) {
        type = PlanModel.NodeType.INDEX_SCAN;
      }
    }
    else if (type == PlanModel.NodeType.UNION) {
      if ("ALL".equals(state.opt("EXTRA"))) {
        type = PlanModel.NodeType.UNION_ALL;
      }
    }
    else if (type == null) {
      type = PlanModel.NodeType.UNKNOWN;
    }

    // The raw PATH_NAME text is passed along with the type, so a node typed UNKNOWN still carries
    // its server name.
    PlanModel.GenericNode node = createNode(state, type, nodeType);
    closeNode(node);
  }

  static {
    // Only these seven PATH_NAME values have types; every other name becomes UNKNOWN.
    TYPE_MAPPING.put("STORAGE ACCESS", PlanModel.NodeType.ACCESS);
    TYPE_MAPPING.put("SELECT", PlanModel.NodeType.SELECT);
    TYPE_MAPPING.put("UNION", PlanModel.NodeType.UNION);
    TYPE_MAPPING.put("GROUPBY", PlanModel.NodeType.GROUP_BY);
    TYPE_MAPPING.put("JOIN", PlanModel.NodeType.JOIN);
    TYPE_MAPPING.put("SORT", PlanModel.NodeType.SORT);
    TYPE_MAPPING.put("ANALYTICAL", PlanModel.NodeType.TRANSFORM);
  }
}
