/*
 * Loads SQL and database dialect extension beans straight from the SqlDialects.xml descriptor on
 * the classpath, creates dialect-specific helper objects by class name with a fallback to shared
 * base dialects, and builds a database model from SQL source texts. Both bean loaders share one
 * reader that resolves the descriptor's includes, keeps the entries of one extension point, sorts
 * them by their order attributes and deserializes them. Model filling runs fillModel on a pooled
 * thread, inside a source operation on the model and a read action. Every failure is reported as
 * an AssertionError.
 */
package com.intellij.sql.database;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.extensions.LoadingOrder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.xmlb.JDOMXIncluder;
import com.intellij.util.xmlb.XmlSerializer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlCommonTestUtils {
  @SuppressWarnings("unchecked")
  @NotNull
  public static JBIterable<DbmsExtension.Bean<SqlLanguageDialect>> loadSqlDialectBeans() {
    // The raw cast turns the JBIterable of InstanceBean into the declared element type, which Java
    // generics cannot express directly.
    return (JBIterable)loadExtensionBeans(SqlLanguageDialect.EP.getName(), DbmsExtension.InstanceBean.class);
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public static JBIterable<DbmsExtension.Bean<DatabaseDialect>> loadDatabaseDialectBeans() {
    return (JBIterable)loadExtensionBeans(DatabaseDialect.EP.getName(), DbmsExtension.InstanceBean.class);
  }

  private static <T> JBIterable<T> loadExtensionBeans(@NotNull String epName, @NotNull Class<T> clazz) {
    // Pairs each deserialized bean with its id and order attributes, so that LoadingOrder.sort can
    // rank the beans as it ranks registered extensions.
    class MyOrderable implements LoadingOrder.Orderable {
      final T bean;
      final String orderId;
      final LoadingOrder order;

      MyOrderable(Element e) {
        bean = XmlSerializer.deserialize(e, clazz);
        orderId = e.getAttributeValue("id");
        order = LoadingOrder.readOrder(e.getAttributeValue("order"));
      }

      @Nullable
      @Override
      public String getOrderId() {
        return orderId;
      }

      @Override
      public LoadingOrder getOrder() {
        return order;
      }
    }

    // Text after the last dot, e.g. "a.b.sqlDialect" gives "sqlDialect"; it serves as a quick
    // tag-name filter before the full qualified-name check.
    String shortName = StringUtil.getShortName(epName);
    String descriptorPath = "META-INF/SqlDialects.xml";
    URL xml = DbmsExtension.class.getClassLoader().getResource(descriptorPath);
    if (xml == null) throw new AssertionError("descriptor not found: " + descriptorPath);
    try (InputStream stream = xml.openStream()) {
      // Resolving includes lets extensions declared in included descriptor files be found as well.
      List<Content> contents = JDOMXIncluder.resolve(JDOMUtil.load(stream), xml);
      // Walks top-level elements, then their extensions children, then each extension tag, and
      // keeps a tag only if defaultExtensionNs plus "." plus the tag name equals epName.
      List<MyOrderable> list = JBIterable
        .from(contents)
        .filter(Element.class)
        .flatten(e -> (List<Element>)e.getChildren("extensions"))
        .flatten(e -> (List<Element>)e.getChildren())
        .filter(e -> e.getName().endsWith(shortName))
        .filter(e -> epName.equals(StringUtil.getQualifiedName(e.getParentElement().getAttributeValue("defaultExtensionNs"), e.getName())))
        .map(e -> new MyOrderable(e))
        .addAllTo(new ArrayList<>());
      // Sorting must come before mapping to beans, because the order data lives only in the
      // wrappers.
      LoadingOrder.sort(list);
      JBIterable<T> result = JBIterable.from(list).map(o -> o.bean).collect();
      // An extension point with no entries counts as a load failure.
      if (result.isEmpty()) throw new AssertionError(epName + " is empty in " + descriptorPath);
      return result;
    }
    catch (Exception ex) {
      throw new AssertionError("Failed to load '" + epName + "' list", ex);
    }
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public static <T> T getDialectClass(@NotNull String dialectClass, @NotNull String suffix) {
    // Every occurrence of "Dialect" is replaced, e.g. "x.mysql.MysqlDialect" with suffix
    // "Formatter" becomes "x.mysql.MysqlFormatter".
    String path = dialectClass.replace("Dialect", suffix);
    try {
      return (T)ReflectionUtil.newInstance(Class.forName(path));
    }
    catch (ClassNotFoundException notFound) {
      // Only a missing class triggers the fallback; e.g. "x.mysql.MysqlFormatter" is retried as
      // "x.mysqlbase.MysqlBaseFormatter", and a name with no base mapping fails at once.
      String basePath = getBaseDialectClass(path);
      if (basePath == null) throw new AssertionError(notFound);
      try {
        return (T)ReflectionUtil.newInstance(Class.forName(basePath));
      }
      catch (ClassNotFoundException baseNotFound) {
        throw new AssertionError(baseNotFound);
      }
    }
  }

  // maps a dialect-specific class name to the one of its shared base dialect
  private static String getBaseDialectClass(String path) {
    if (path.contains(".mysql.Mysql")) return path.replace(".mysql.Mysql", ".mysqlbase.MysqlBase");
    if (path.contains(".maria.Maria")) return path.replace(".maria.Maria", ".mysqlbase.MysqlBase");
    // Db2LUW must be tested before the plain Db2 pattern, or ".db2.Db2LUWFormatter" would become
    // ".db2.Db2BaseLUWFormatter" instead of ".db2.Db2BaseFormatter".
    if (path.contains(".db2.Db2LUW")) return path.replace(".db2.Db2LUW", ".db2.Db2Base");
    if (path.contains(".db2.Db2")) return path.replace(".db2.Db2", ".db2.Db2Base");
    return null;
  }

  public static Map<BasicElement, SmartPsiElementPointer<SqlElement>> fillModelOnPooledThread(@NotNull Project project,
                                                                                              DasModel model,
                                                                                              boolean saveSources,
                                                                                              boolean useReadOnlyPsi,
                                                                                              @NotNull String... texts) {
    // A holder is needed because the nested lambdas cannot assign a local variable; if fillModel
    // never ran, the result is null.
    Ref<Map<BasicElement, SmartPsiElementPointer<SqlElement>>> res = Ref.create();
    // Nesting order is pooled thread, then a source operation on the model, then a read action
    // around fillModel; the model must be a BasicModModel or the cast fails.
    DbUIUtil.invokeOnPooledThreadSync(
      () -> DbImplUtil.performSrcOperation(project, model, null, false,
                                           () -> ReadAction.run(
                                             () -> res.set(
                                               fillModel(project, (BasicModModel)model, saveSources, useReadOnlyPsi, texts)))));
    return res.get();
  }

  private static Map<BasicElement, SmartPsiElementPointer<SqlElement>> fillModel(@NotNull Project project,
                                                                                 @NotNull BasicModModel model,
                                                                                 boolean saveSources,
                                                                                 boolean useReadOnlyPsi,
                                                                                 @NotNull String... texts) {
    // The SQL dialect follows from the model's DBMS, so every text is parsed with that one
    // dialect.
    SqlLanguageDialect sqlDialect = DbSqlUtil.getSqlDialect(model.getDbms());
    // Each text becomes its own file, either a read-only file or a regular PSI file named "a.sql".
    List<SqlFile> files = JBIterable.of(texts).map(
      text -> useReadOnlyPsi
              ? SqlPsiFacade.getInstance(project).createROFile(sqlDialect, text)
              : (SqlFile)PsiFileFactory.getInstance(project).createFileFromText("a.sql", sqlDialect, text)).toList();
    // Only regular files are checked: the first parse error found in any file aborts with that
    // file's name and the error description.
    if (!useReadOnlyPsi) {
      PsiErrorElement error = SyntaxTraverser.psiTraverser().withRoots(files).filter(PsiErrorElement.class).first();
      if (error != null) throw new AssertionError(error.getContainingFile().getName() + ": " + error.getErrorDescription());
    }
    SqlModelBuilder builder = new SqlModelBuilder(project, model, ContainerUtil.newHashMap());
    // begin, introspect and end must run in this order, and the mapping from model elements to
    // source pointers is read only after end.
    builder.begin(saveSources);
    builder.introspect(files, 0, true, -1L);
    builder.end();
    return builder.getMapping();
  }

}
