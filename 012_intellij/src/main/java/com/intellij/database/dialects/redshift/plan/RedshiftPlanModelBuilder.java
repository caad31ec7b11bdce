/*
 * Turns the text lines Redshift returns for EXPLAIN into a plan tree: processRaw fetches one row
 * per line, shows the raw text, parses the lines and then reports the model ready. Each subtree is
 * a MetaNode holding a line range [line, end) and the column where its node text starts. parsePlan
 * first recurses into child lines, whose "->" sits two columns past the parent indent. It then
 * reads the node type, relation, index and costs from the head line with regular expressions,
 * nesting nodes through paired openNode and closeNode calls. myLines is shared by all parse
 * methods and must be loaded first.
 */
package com.intellij.database.dialects.redshift.plan;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.dialects.base.plan.AbstractPlanModelBuilder;
import com.intellij.database.dialects.postgres.plan.PostgresPlanModelBuilder;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.plan.PlanModel.GenericNode;
import com.intellij.database.plan.PlanModel.NodeType;
import com.intellij.database.plan.PlanRetrievalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedshiftPlanModelBuilder extends AbstractPlanModelBuilder<RedshiftPlanModelBuilder.MetaNode> {

  /**
   * Redshift node names looked up only after the Postgres mapping finds nothing.
   */
  private static final Map<String, NodeType> TYPE_MAPPING_EXT = ContainerUtil.newHashMap();

  static {
    TYPE_MAPPING_EXT.put("Hash Left Join", NodeType.HASH_JOIN);
    TYPE_MAPPING_EXT.put("Network", NodeType.NETWORK);
  }

  public static final String SUBQUERY_SCAN = "Subquery Scan";
  @Language("Regexp")
  private static final String NAME = "(?:\"(?:[^\"]|\"\")*\"|(\\w|_)+)";
  /**
   * Captures the name after " on " or "Subquery Scan", so "XN Seq Scan on orders  (cost=0.00..1.00
   * rows=1 width=4)" gives "orders".
   */
  private static final Pattern TABLE_PATTERN = Pattern.compile("\\s(?:on|" + SUBQUERY_SCAN + ") (" + NAME + ")\\s+\\(cost[^()]+\\)");
  private static final Pattern INDEX_PATTERN =
    Pattern.compile("\\susing (" + NAME + ")\\s+(?:on " + NAME + "\\s+)?\\(cost[^()]+\\)");
  /**
   * Groups are an optional DS_ token, startup cost, total cost, rows and the rest; for
   * "DS_BCAST_INNER  (cost=0.00..5.50 rows=10 width=8)" they are "DS_BCAST_INNER", "0.00", "5.50",
   * "10" and "width=8".
   */
  private static final Pattern ATTR_PATTERN = Pattern.compile("(\\bDS_\\S+)?\\s*\\(cost=(\\d+\\.\\d+)\\.\\.(\\d+\\.\\d+) rows=(\\d+) (.*)\\)");

  private final String myStatement;
  private List<String> myLines;

  public RedshiftPlanModelBuilder(@NotNull DataRequest.OwnerEx owner,
                                  @NotNull Consumer<PlanModel> consumer,
                                  @NotNull String statement) {
    super(owner, consumer, EnumSet.noneOf(PlanModel.Feature.class));
    myStatement = statement;
  }

  @NotNull
  private List<String> getPlanLines(@NotNull DatabaseConnection connection) throws PlanRetrievalException {
    final List<String> result = ContainerUtil.newArrayList();
    useStatementWithPreserved(connection, new ResourceUser<ReusableSmartStatement<String>>() {
      @Override
      public void use(ReusableSmartStatement<String> statement) throws PlanRetrievalException, SQLException {
        // Each row's single column holds one line of the plan text.
        statement.noisy().execute("EXPLAIN " + myStatement, processing(rs -> {
          if (!rs.next()) {
            failWithEmptyResultSetError();
          }
          if (rs.getMetaData().getColumnCount() != 1) {
            throw new PlanRetrievalException("Database returned data in unknown format");
          }
          // A do-while is used because the first row was already moved to by the emptiness check.
          do {
            String res = rs.getString(1);
            if (res == null) {
              throw new PlanRetrievalException("Database returned null plan");
            }
            result.add(res);
          }
          while (rs.next());
        }));
      }
    });

    return result;
  }

  private void parseRoot() throws PlanRetrievalException {
    if (myLines.size() == 0) {
      throw new PlanRetrievalException("Database returned empty plan");
    }
    openNode();
    // All lines form one statement at indent 0.
    parseStatement(new MetaNode(0, myLines.size(), 0));
    // The ROOT node wraps the SELECT node that parseStatement opens and closes.
    closeNode(new GenericNode(NodeType.ROOT, null));
  }

  @NotNull
  @Override
  protected String dump() {
    return StringUtil.join(myLines, "\n");
  }

  @Override
  public void processRaw(@NotNull DataRequest.Context context, @NotNull DatabaseConnection connection) {
    // Lines must be loaded before showRaw and parseRoot, since both read myLines.
    myLines = getPlanLines(connection);
    showRaw();
    parseRoot();

    modelReady();
  }

  @NotNull
  @Override
  protected String parseRawDescription(@NotNull MetaNode p) {
    return "";
  }

  @Override
  @Nullable
  protected String parseAccessRelation(@NotNull MetaNode p) {
    Matcher matcher = TABLE_PATTERN.matcher(myLines.get(p.line));
    return matcher.find(p.indent) ? matcher.group(1) : null;
  }

  @Nullable
  @Override
  protected BigDecimal parsePlanNumRows(@NotNull MetaNode p) {
    return null;
  }

  @Override
  @Nullable
  protected String parseAccessIndex(@NotNull MetaNode p) {
    Matcher matcher = INDEX_PATTERN.matcher(myLines.get(p.line));
    return matcher.find(p.indent) ? matcher.group(1) : null;
  }

  @Override
  protected void parseSubPlans(@NotNull MetaNode p) {
    // Child text starts after "->" and two spaces, that is 6 columns past the parent indent.
    int subIndent = p.indent + 6;
    int prev = -1;
    for (int i = p.line; i <= p.end; ++i) {
      if (i == p.end || isSubNode(p.indent, myLines.get(i))) {
        if (prev != -1) parsePlan(new MetaNode(prev, i, subIndent));
        prev = i;
      }
    }
  }

  @Override
  protected void parseStatement(@NotNull MetaNode p) {
    openNode();
    parsePlan(p);
    // Each statement's plan is wrapped in a SELECT node.
    closeNode(new GenericNode(NodeType.SELECT, null));
  }

  @Override
  protected void parseNode(@NotNull MetaNode p, @NotNull GenericNode node) {
    String line = myLines.get(p.line);
    Matcher matcher = ATTR_PATTERN.matcher(line);
    if (!matcher.find(p.indent)) {
      throw new PlanRetrievalException("Unable to find cost in: " + line);
    }
    // The line after the head, such as a join condition, counts as extra detail only if it lies in
    // range and is not a child; the parent's indent plus 2 columns are cut off.
    String extra = (p.line + 1 < p.end) ? myLines.get(p.line + 1) : null;
    if (extra != null && isSubNode(p.indent, extra)) extra = null;
    if (extra != null) {
      extra = extra.substring(p.indent + 2);
    }
    List<String> infos = ContainerUtil.newArrayListWithCapacity(4);
    ContainerUtil.addIfNotNull(infos, p.tp);
    ContainerUtil.addIfNotNull(infos, matcher.group(1));
    ContainerUtil.addIfNotNull(infos, matcher.group(5));
    ContainerUtil.addIfNotNull(infos, extra);
    // Non-null parts (prefix word, DS_ token, trailing attributes, extra line) are joined by "; "
    // and a newline.
    node.setRawDescription(StringUtil.join(infos, "; \n"));
    // Costs and rows come from ATTR_PATTERN here, which is why parseTotalCost and parseStartupCost
    // return null.
    node.setPlanNumRows(new BigDecimal(matcher.group(4)));
    node.setTotalCost(Double.parseDouble(matcher.group(3)));
    node.setStartupCost(Double.parseDouble(matcher.group(2)));
  }

  private static boolean isSubNode(int indent, String s) {
    return indent + 2 < s.length() && StringUtil.startsWith(s, indent + 2, "->");
  }

  @Nullable
  @Override
  protected Double parseTotalCost(@NotNull MetaNode p) {
    return null; // using own ATTR_PATTERN instead
  }

  @Nullable
  @Override
  protected Double parseStartupCost(@NotNull MetaNode p) {
    return null; // using own ATTR_PATTERN instead
  }

  @Override
  protected boolean parseSubqueryCorrelated(@NotNull MetaNode p) {
    return false;
  }

  @Override
  protected boolean parseSubqueryScalar(@NotNull MetaNode p) {
    return false;
  }

  @Override
  protected void parsePlan(@NotNull MetaNode p) {
    openNode();
    parseSubPlans(p);
    // The type is read after the children are parsed, so their nodes close inside this node's
    // openNode and closeNode pair.
    String tp = extractNodeType(p);
    NodeType type = mapNode(tp);
    if (type == null) {
      type = NodeType.UNKNOWN;
    }
    GenericNode node = createNode(p, type, tp);
    closeNode(node);
  }

  protected NodeType mapNode(String tp) {
    // Postgres names are tried first; a name found in neither map becomes UNKNOWN in parsePlan.
    NodeType type = PostgresPlanModelBuilder.TYPE_MAPPING.get(tp);
    if (type == null) {
      type = TYPE_MAPPING_EXT.get(tp);
    }
    return type;
  }

  @NotNull
  protected String extractNodeType(@NotNull MetaNode p) {
    // parsePrefix stores the first word, for example "XN", in p.tp and returns the column just
    // after it.
    int s = parsePrefix(p);
    String line = myLines.get(p.line);
    int t = s;
    // "Subquery Scan" is matched whole because a name, not "on", follows it.
    if (StringUtil.startsWith(line, s, SUBQUERY_SCAN)) {
      t += SUBQUERY_SCAN.length();
    }
    else {
      // The type grows word by word until the next word starts with a digit, "on", "using", "DS_"
      // or "(". For "XN Hash Join DS_DIST_NONE  (cost=...", it stops before "DS_" and gives "Hash
      // Join".
      while ((t = line.indexOf(' ', t + 1)) != -1) {
        if (isEOType(line, t)) break;
      }
    }
    // With no end marker the rest of the line is the type; trim removes the extra spaces left
    // before "(".
    return ( t == -1 ? line.substring(s) : line.substring(s, t) ).trim();
  }

  protected int parsePrefix(@NotNull MetaNode p) {
    String line = myLines.get(p.line);
    int t1, s = p.indent;
    // A head line with no space after its indent cannot be split into prefix and type.
    if ((t1 = line.indexOf(' ', s)) == -1) {
      throw new PlanRetrievalException("Unable to parse line: " + line);
    }
    // parseNode later adds p.tp to the description, so extractNodeType must run before the node is
    // created.
    p.tp = line.substring(s, t1);
    ++t1;
    return s = t1;
  }

  private static boolean isEOType(String line, int t) {
    if (t + 1 < line.length() && Character.isDigit(line.charAt(t + 1))) return true;
    return StringUtil.startsWith(line, t + 1, "on")
           || StringUtil.startsWith(line, t + 1, "using")
           || StringUtil.startsWith(line, t + 1, "DS_")
           || StringUtil.startsWith(line, t + 1, "(");
  }

  /**
   * Mutable cursor over myLines: [line, end) is the subtree's range, indent is where its text
   * starts, and tp holds the prefix word once parsePrefix has run.
   */
  public static class MetaNode {
    final int line;
    final int end;

    public final int indent;

    String tp;

    public MetaNode(int line, int end, int indent) {
      this.line = line;
      this.end = end;
      this.indent = indent;
    }
  }
}
