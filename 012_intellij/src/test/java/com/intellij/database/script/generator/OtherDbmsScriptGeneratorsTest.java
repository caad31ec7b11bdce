package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.cassandra.model.*;
import com.intellij.database.dialects.hive.model.*;
import com.intellij.database.dialects.oracle.model.*;
import com.intellij.database.dialects.vertica.model.*;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.properties.CassKeyColumn;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.HiveTableColumnType;
import com.intellij.database.model.properties.VerticaRoutineType;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder.DESC;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The DDL of the DBMSs with no server here (Vertica, Hive, Cassandra, Oracle), through the generator registered for each:
 * a small model's create, alter and drop scripts.
 */
class OtherDbmsScriptGeneratorsTest {
  private final Project project = ProjectManager.getInstance().openProject("ddl", null);

  private String script(BasicModel model, ScriptCategory category, BasicElement... elements) {
    ScriptingSingleModelTaskBuilder task = new ScriptingSingleModelTaskBuilder(model, category);
    task.getElements().addAll(List.of(elements));
    return ScriptGenerators.INSTANCE.makeScript(project, task.build()).getScript();
  }

  private String alter(BasicModel source, BasicModel target, BasicElement... pairs) {
    ScriptingAlterTaskBuilder task = new ScriptingAlterTaskBuilder(source, target);
    for (int i = 0; i < pairs.length; i += 2) task.correspond(pairs[i], pairs[i + 1]);
    return ScriptGenerators.INSTANCE.forDbms(source.getDbms()).makeScript(project, task.build()).getScript();
  }

  static VertImplModel vertica(boolean changed) {
    VertImplModel model = new VertImplModel();
    model.modify(VertModRoot.class, root -> {
      VertModSchema store = root.getDatabases().createOrGet("vmart").getSchemas().createOrGet("store");
      VertModTable orders = store.getTables().createOrGet(changed ? "sales" : "orders");
      VertModTableColumn id = orders.getColumns().createOrGet("id");
      id.setPosition((short)1);
      id.setDataType(DataTypeFactory.of("int"));
      id.setNotNull(true);
      VertModTableColumn total = orders.getColumns().createOrGet(changed ? "amount" : "total");
      total.setPosition((short)2);
      total.setDataType(DataTypeFactory.of("numeric(10,2)"));
      VertModKey pk = orders.getKeys().createOrGet("orders_pk");
      pk.setPrimary(true);
      pk.setColNames("id");
      store.getSequences().createOrGet("order_ids");
      VertModView view = store.getViews().createOrGet("big_orders");
      view.setSourceText(new SimpleCompositeText("select id from store.orders where total > 100", CompositeText.Kind.ORIGINAL_TEXT));
      VertModRoutine twice = store.getRoutines().createOrGet("twice");
      twice.setRoutineType(VerticaRoutineType.FUNCTION);
      VertModRoutineArgument x = twice.getArguments().createOrGet("x");
      x.setPosition((short)1);
      x.setDataType(DataTypeFactory.of("int"));
      VertModRoutineArgument result = twice.getArguments().createNewOne();
      result.setArgumentDirection(DasArgument.Direction.RETURN);
      result.setDataType(DataTypeFactory.of("int"));
      twice.setSourceText(new SimpleCompositeText("return x * 2", CompositeText.Kind.ORIGINAL_TEXT));
    });
    return model;
  }

  @Test
  void vertica() {
    VertImplModel model = vertica(false);
    VertSchema store = model.getRoot().getDatabases().get("vmart").getSchemas().get("store");
    String create = script(model, ScriptCategory.CREATE_COMPLETE, store);
    assertEquals("""
                   create schema store;
                   create table store.orders
                   (
                     id int not null constraint orders_pk
                       primary key,
                     total numeric(10,2)
                   );
                   create view store.big_orders as select id from store.orders where total > 100;
                   create function store.twice(x int) return int as
                   begin
                   return x * 2 ;
                   end;
                   create sequence store.order_ids;
                   """, create);
    VertSchema changed = vertica(true).getRoot().getDatabases().get("vmart").getSchemas().get("store");
    VertTable orders = store.getTables().get("orders");
    VertTable sales = changed.getTables().get("sales");
    String alter = alter(model, changed.getModel(), orders, sales, orders.getColumns().get("total"), sales.getColumns().get("amount"));
    assertEquals("""
                   alter table store.orders rename column total to amount;
                   alter table store.orders rename to sales;
                   """, alter);
    // a routine is dropped by its argument types
    assertEquals("drop function store.twice(int);\n", script(model, ScriptCategory.DROP, store.getRoutines().get("twice")));
  }

  static HiveImplModel hive(boolean changed) {
    HiveImplModel model = new HiveImplModel();
    model.modify(HiveModRoot.class, root -> {
      HiveModSchema web = root.getSchemas().createOrGet("web");
      web.setComment("web logs");
      HiveModTable logs = web.getTables().createOrGet(changed ? "visits" : "logs");
      String[][] columns = {{"url", "string"}, {changed ? "seconds" : "took", "int"}, {"day", "date"}};
      for (int i = 0; i < columns.length; i++) {
        HiveModTableColumn column = logs.getColumns().createOrGet(columns[i][0]);
        column.setPosition((short)(i + 1));
        column.setDataType(DataTypeFactory.of(columns[i][1]));
        if (i == 2) column.setType(HiveTableColumnType.PARTITIONING);
      }
      logs.getColumns().get("url").setComment("the page");
      logs.setLocation("/data/logs");
      HiveModView view = web.getViews().createOrGet("slow");
      view.setSourceText(new SimpleCompositeText("select url from web.logs where took > 10", CompositeText.Kind.ORIGINAL_TEXT));
      root.getRoles().createOrGet("analyst");
    });
    return model;
  }

  @Test
  void hive() {
    HiveImplModel model = hive(false);
    HiveSchema web = model.getRoot().getSchemas().get("web");
    // the partitioning column is written after the other columns, in "partitioned by"
    assertEquals("""
                   create schema web
                     comment 'web logs';
                   create table web.logs
                   (
                     url string comment 'the page',
                     took int
                   )
                   partitioned by ( day date
                   ) location '/data/logs';
                   create view web.slow
                   as select url from web.logs where took > 10;
                   """, script(model, ScriptCategory.CREATE_COMPLETE, web));
    HiveSchema changed = hive(true).getRoot().getSchemas().get("web");
    HiveTable logs = web.getTables().get("logs");
    HiveTable visits = changed.getTables().get("visits");
    // the column changes under the table's old name, before the table is renamed
    assertEquals("""
                   alter table web.logs change took seconds int;
                   alter table logs rename to visits;
                   """, alter(model, changed.getModel(), logs, visits, logs.getColumns().get("took"), visits.getColumns().get("seconds")));
    assertEquals("drop schema web cascade;\n", script(model, ScriptCategory.DROP, web));
    // a view's new query is set under the view's name
    HiveImplModel requery = hive(false);
    requery.modify(HiveModRoot.class, root -> root.getSchemas().get("web").getViews().get("slow")
      .setSourceText(new SimpleCompositeText("select url from web.logs where took > 20", CompositeText.Kind.ORIGINAL_TEXT)));
    assertEquals("alter view slow as select url from web.logs where took > 20;\n",
                 alter(model, requery, web.getViews().get("slow"), requery.getRoot().getSchemas().get("web").getViews().get("slow")));
  }

  static CassImplModel cassandra(boolean changed) {
    CassImplModel model = new CassImplModel();
    model.modify(CassModRoot.class, root -> {
      CassModSchema shop = root.getSchemas().createOrGet("shop");
      shop.setReplication("{'class': 'SimpleStrategy', 'replication_factor': 1}");
      CassModTable orders = shop.getTables().createOrGet("orders");
      String[][] columns = {{"customer", "int"}, {"placed", "timestamp"}, {changed ? "amount" : "total", "decimal"}};
      for (int i = 0; i < columns.length; i++) {
        CassModTableColumn column = orders.getColumns().createOrGet(columns[i][0]);
        column.setPosition((short)(i + 1));
        column.setDataType(DataTypeFactory.of(columns[i][1]));
      }
      orders.getKeys().createOrGet("primary key").setColumns(
        new CassKeyColumn("customer", null), new CassKeyColumn("placed", DESC));
      orders.setComment("orders by customer");
      orders.setGcGraceSeconds(changed ? 3600 : 86400);
    });
    return model;
  }

  @Test
  void cassandra() {
    CassImplModel model = cassandra(false);
    CassSchema shop = model.getRoot().getSchemas().get("shop");
    assertEquals("""
                   create keyspace shop
                   with replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
                   create table shop.orders
                   (
                     customer int,
                     placed timestamp,
                     total decimal,
                     primary key (customer, placed)
                   )
                   with clustering order by (placed desc)
                   and comment = 'orders by customer'
                   and gc_grace_seconds = 86400;
                   """, script(model, ScriptCategory.CREATE_COMPLETE, shop));
    CassSchema changed = cassandra(true).getRoot().getSchemas().get("shop");
    CassTable orders = shop.getTables().get("orders");
    CassTable newOrders = changed.getTables().get("orders");
    // a column that does not correspond to one of the other model is dropped and the other added
    assertEquals("""
                   alter table shop.orders
                   with gc_grace_seconds = 3600;
                   alter table shop.orders drop total;
                   alter table shop.orders add amount decimal;
                   """, alter(model, changed.getModel(), orders, newOrders));
    assertEquals("drop table shop.orders;\n", script(model, ScriptCategory.DROP, orders));
  }

  static OraImplModel oracle(boolean changed) {
    OraImplModel model = new OraImplModel();
    model.modify(OraModRoot.class, root -> {
      OraModSchema hr = root.getSchemas().createOrGet("HR");
      OraModTable staff = hr.getTables().createOrGet("STAFF");
      String[][] columns = {{"ID", "NUMBER(9)"}, {"NAME", changed ? "VARCHAR2(200)" : "VARCHAR2(100)"}};
      for (int i = 0; i < columns.length; i++) {
        OraModTableColumn column = staff.getColumns().createOrGet(columns[i][0]);
        column.setPosition((short)(i + 1));
        column.setDataType(DataTypeFactory.of(columns[i][1]));
        column.setNotNull(i == 0 || changed);
      }
      OraModKey pk = staff.getKeys().createOrGet("STAFF_PK");
      pk.setPrimary(true);
      pk.setColNames("ID");
      staff.setComment("who works here");
      OraModSequence ids = hr.getSequences().createOrGet("STAFF_IDS");
      ids.setCacheSize(-1);
      OraModView view = hr.getViews().createOrGet("NAMES");
      view.setSourceText(new SimpleCompositeText("select NAME from HR.STAFF", CompositeText.Kind.ORIGINAL_TEXT));
      OraModSynonym synonym = hr.getSynonyms().createOrGet("PEOPLE");
      synonym.setTargetSchemaName("HR");
      synonym.setTargetObjectName("STAFF");
      OraModSingleRoutine pay = hr.getRoutines().createOrGet("PAY");
      pay.setRoutineKind(DasRoutine.Kind.FUNCTION);
      String[][] arguments = {{"RETURN", null, "NUMBER"}, {"IN", "P_ID", "NUMBER"}, {"OUT", "P_NAME", "VARCHAR2"}};
      for (int i = 0; i < arguments.length; i++) {
        OraModArgument argument = pay.getArguments().createNewOne();
        argument.setPosition((short)i);
        if (arguments[i][1] != null) argument.setName(arguments[i][1]);
        argument.setArgumentDirection(DasArgument.Direction.valueOf(arguments[i][0]));
        argument.setDataType(DataTypeFactory.of(arguments[i][2]));
      }
    });
    return model;
  }

  @Test
  void oracle() {
    OraImplModel model = oracle(false);
    OraSchema hr = model.getRoot().getSchemas().get("HR");
    // a schema is a user in Oracle: its objects are scripted, each statement ended by "/"
    assertEquals("""
                   create sequence HR.STAFF_IDS
                     nocache
                   /
                   create table HR.STAFF
                   (
                     ID NUMBER(9) not null constraint STAFF_PK
                       primary key,
                     NAME VARCHAR2(100)
                   )
                   /
                   comment on table HR.STAFF is 'who works here'
                   /
                   create view HR.NAMES as
                   select NAME from HR.STAFF
                   /
                   create synonym HR.PEOPLE for HR.STAFF
                   /
                   """, script(model, ScriptCategory.CREATE_COMPLETE, hr.getSequences().get("STAFF_IDS"), hr.getTables().get("STAFF"),
                               hr.getViews().get("NAMES"), hr.getSynonyms().get("PEOPLE")));
    OraSchema changed = oracle(true).getRoot().getSchemas().get("HR");
    // type and nullability change in one "modify"
    assertEquals("alter table HR.STAFF modify NAME VARCHAR2(200) not null\n/\n",
                 alter(model, changed.getModel(), hr.getTables().get("STAFF"), changed.getTables().get("STAFF")));
    // a plain column that gets a default on null
    OraImplModel onNull = oracle(false);
    onNull.modify(OraModRoot.class, root -> {
      OraModTableColumn name = root.getSchemas().get("HR").getTables().get("STAFF").getColumns().get("NAME");
      name.setDefaultExpression("'none'");
      name.setDefaultOnNull(true);
    });
    assertEquals("alter table HR.STAFF modify NAME default on null 'none'\n/\n",
                 alter(model, onNull, hr.getTables().get("STAFF"), onNull.getRoot().getSchemas().get("HR").getTables().get("STAFF")));
    // a function is executed in a block that declares its arguments and prints what it gives back
    assertEquals("""
                   declare
                     result NUMBER;
                     P_ID NUMBER := 0;
                     P_NAME VARCHAR2(4000);
                   begin
                     result := HR.PAY(
                       P_ID => P_ID,
                       P_NAME => P_NAME
                     );
                     dbms_output.put_line('result = ' || result);
                     dbms_output.put_line('P_NAME = ' || P_NAME);
                   end;
                   /
                   """, script(model, ScriptCategory.EXECUTE, hr.getRoutines().get("PAY")));
    // a primary key is dropped as the table's primary key, not by its name
    assertEquals("alter table HR.STAFF drop primary key\n/\n", script(model, ScriptCategory.DROP, hr.getTables().get("STAFF").getKeys().get("STAFF_PK")));
  }
}
