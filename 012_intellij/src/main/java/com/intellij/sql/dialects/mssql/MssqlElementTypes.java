package com.intellij.sql.dialects.mssql;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlReferenceElementType;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The element types of SQL Server (and Sybase's batches): the kinds of objects only it has, the
 * references to them, the CREATE statements that define them (stubbed: found by name), ALTER
 * PROCEDURE / FUNCTION and its other statements.
 */
public interface MssqlElementTypes {
  /**
   * These are kinds of objects that are not among ObjectKind's own constants. FILEGROUP and FILE
   * get no reference or CREATE type in this file.
   */
  interface Kinds {
    ObjectKind FILEGROUP = new ObjectKind("filegroup");
    ObjectKind FILE = new ObjectKind("file");
    ObjectKind ASSEMBLY = new ObjectKind("assembly");
    ObjectKind ENCRYPTION_KEY = new ObjectKind("encryption key");
    ObjectKind AVAILABILITY_GROUP = new ObjectKind("availability group");
    ObjectKind BROKER_PRIORITY = new ObjectKind("broker priority");
    ObjectKind CERTIFICATE = new ObjectKind("certificate");
    ObjectKind CONTRACT = new ObjectKind("contract");
    ObjectKind CREDENTIAL = new ObjectKind("credential");
    ObjectKind CRYPTOGRAPHIC_PROVIDER = new ObjectKind("cryptographic provider");
    ObjectKind AUDIT_SPECIFICATION = new ObjectKind("audit specification");
    ObjectKind ENDPOINT = new ObjectKind("endpoint");
    ObjectKind EVENT_NOTIFICATION = new ObjectKind("event notification");
    ObjectKind EVENT_SESSION = new ObjectKind("event session");
    ObjectKind EXTERNAL_DATA_SOURCE = new ObjectKind("external data source");
    ObjectKind EXTERNAL_FILE_FORMAT = new ObjectKind("external file format");
    ObjectKind FULLTEXT_CATALOG = new ObjectKind("fulltext catalog");
    ObjectKind STOPLIST = new ObjectKind("stoplist");
    ObjectKind LOGIN = new ObjectKind("login");
    ObjectKind MESSAGE_TYPE = new ObjectKind("message type");
    ObjectKind PARTITION_FUNCTION = new ObjectKind("partition function");
    ObjectKind PARTITION_SCHEME = new ObjectKind("partition scheme");
    ObjectKind QUEUE = new ObjectKind("queue");
    ObjectKind REMOTE_SERVICE_BINDING = new ObjectKind("remote service binding");
    ObjectKind RESOURCE_POOL = new ObjectKind("resource pool");
    ObjectKind ROUTE = new ObjectKind("route");
    ObjectKind SERVER_AUDIT = new ObjectKind("server audit");
    ObjectKind SERVICE = new ObjectKind("service");
    ObjectKind STATISTICS = new ObjectKind("statistics");
    ObjectKind WORKLOAD_GROUP = new ObjectKind("workload group");
    ObjectKind XML_SCHEMA_COLLECTION = new ObjectKind("xml schema collection");
    ObjectKind SECURITY_POLICY = new ObjectKind("security policy");
  }

  /**
   * There is one reference type per kind, each created with false as its last argument. Stubs
   * reaches Kinds through this interface, so every kind is also visible from Stubs and All.
   */
  interface Refs extends Kinds {
    SqlReferenceElementType MSSQL_ASSEMBLY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_ASSEMBLY_REFERENCE", ASSEMBLY, false);
    SqlReferenceElementType MSSQL_ENCRYPTION_KEY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_ENCRYPTION_KEY_REFERENCE", ENCRYPTION_KEY, false);
    SqlReferenceElementType MSSQL_AVAILABILITY_GROUP_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_AVAILABILITY_GROUP_REFERENCE", AVAILABILITY_GROUP, false);
    SqlReferenceElementType MSSQL_BROKER_PRIORITY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_BROKER_PRIORITY_REFERENCE", BROKER_PRIORITY, false);
    SqlReferenceElementType MSSQL_CERTIFICATE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_CERTIFICATE_REFERENCE", CERTIFICATE, false);
    SqlReferenceElementType MSSQL_CONTRACT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_CONTRACT_REFERENCE", CONTRACT, false);
    SqlReferenceElementType MSSQL_CREDENTIAL_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_CREDENTIAL_REFERENCE", CREDENTIAL, false);
    SqlReferenceElementType MSSQL_CRYPTOGRAPHIC_PROVIDER_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_CRYPTOGRAPHIC_PROVIDER_REFERENCE", CRYPTOGRAPHIC_PROVIDER, false);
    SqlReferenceElementType MSSQL_AUDIT_SPECIFICATION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_AUDIT_SPECIFICATION_REFERENCE", AUDIT_SPECIFICATION, false);
    /**
     * DEFAULT and RULE reuse ObjectKind's constants rather than new kinds here.
     */
    SqlReferenceElementType MSSQL_DEFAULT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_DEFAULT_REFERENCE", ObjectKind.DEFAULT, false);
    SqlReferenceElementType MSSQL_ENDPOINT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_ENDPOINT_REFERENCE", ENDPOINT, false);
    SqlReferenceElementType MSSQL_EVENT_NOTIFICATION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_EVENT_NOTIFICATION_REFERENCE", EVENT_NOTIFICATION, false);
    SqlReferenceElementType MSSQL_EVENT_SESSION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_EVENT_SESSION_REFERENCE", EVENT_SESSION, false);
    SqlReferenceElementType MSSQL_EXTERNAL_DATA_SOURCE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_EXTERNAL_DATA_SOURCE_REFERENCE", EXTERNAL_DATA_SOURCE, false);
    SqlReferenceElementType MSSQL_EXTERNAL_FILE_FORMAT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_EXTERNAL_FILE_FORMAT_REFERENCE", EXTERNAL_FILE_FORMAT, false);
    SqlReferenceElementType MSSQL_FULLTEXT_CATALOG_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_FULLTEXT_CATALOG_REFERENCE", FULLTEXT_CATALOG, false);
    SqlReferenceElementType MSSQL_STOPLIST_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_STOPLIST_REFERENCE", STOPLIST, false);
    SqlReferenceElementType MSSQL_LOGIN_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_LOGIN_REFERENCE", LOGIN, false);
    SqlReferenceElementType MSSQL_MESSAGE_TYPE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_MESSAGE_TYPE_REFERENCE", MESSAGE_TYPE, false);
    SqlReferenceElementType MSSQL_PARTITION_FUNCTION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_PARTITION_FUNCTION_REFERENCE", PARTITION_FUNCTION, false);
    SqlReferenceElementType MSSQL_PARTITION_SCHEME_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_PARTITION_SCHEME_REFERENCE", PARTITION_SCHEME, false);
    SqlReferenceElementType MSSQL_QUEUE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_QUEUE_REFERENCE", QUEUE, false);
    SqlReferenceElementType MSSQL_REMOTE_SERVICE_BINDING_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_REMOTE_SERVICE_BINDING_REFERENCE", REMOTE_SERVICE_BINDING, false);
    SqlReferenceElementType MSSQL_RESOURCE_POOL_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_RESOURCE_POOL_REFERENCE", RESOURCE_POOL, false);
    SqlReferenceElementType MSSQL_ROUTE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_ROUTE_REFERENCE", ROUTE, false);
    /**
     * This uses ObjectKind.RULE, like DEFAULT above.
     */
    SqlReferenceElementType MSSQL_RULE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_RULE_REFERENCE", ObjectKind.RULE, false);
    SqlReferenceElementType MSSQL_SERVER_AUDIT_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_SERVER_AUDIT_REFERENCE", SERVER_AUDIT, false);
    SqlReferenceElementType MSSQL_SERVICE_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_SERVICE_REFERENCE", SERVICE, false);
    SqlReferenceElementType MSSQL_STATISTICS_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_STATISTICS_REFERENCE", STATISTICS, false);
    SqlReferenceElementType MSSQL_WORKLOAD_GROUP_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_WORKLOAD_GROUP_REFERENCE", WORKLOAD_GROUP, false);
    SqlReferenceElementType MSSQL_XML_SCHEMA_COLLECTION_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_XML_SCHEMA_COLLECTION_REFERENCE", XML_SCHEMA_COLLECTION, false);
    SqlReferenceElementType MSSQL_SECURITY_POLICY_REFERENCE = SqlCompositeElementTypes.getCompositeRefType("MSSQL_SECURITY_POLICY_REFERENCE", SECURITY_POLICY, false);
  }

  /**
   * Each CREATE type is tied to the reference type of what it defines, so a reference of that kind
   * can be found by name through the stub of its defining statement. A new kind needs an entry in
   * Kinds, Refs and here.
   */
  interface Stubs extends Refs {
    SqlDefinitionStubElementType MSSQL_CREATE_ASSEMBLY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_ASSEMBLY_STATEMENT", MSSQL_ASSEMBLY_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_ENCRYPTION_KEY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_ENCRYPTION_KEY_STATEMENT", MSSQL_ENCRYPTION_KEY_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_AVAILABILITY_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_AVAILABILITY_GROUP_STATEMENT", MSSQL_AVAILABILITY_GROUP_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_BROKER_PRIORITY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_BROKER_PRIORITY_STATEMENT", MSSQL_BROKER_PRIORITY_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_CERTIFICATE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_CERTIFICATE_STATEMENT", MSSQL_CERTIFICATE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_CONTRACT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_CONTRACT_STATEMENT", MSSQL_CONTRACT_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_CREDENTIAL_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_CREDENTIAL_STATEMENT", MSSQL_CREDENTIAL_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_CRYPTOGRAPHIC_PROVIDER_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_CRYPTOGRAPHIC_PROVIDER_STATEMENT", MSSQL_CRYPTOGRAPHIC_PROVIDER_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_AUDIT_SPECIFICATION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_AUDIT_SPECIFICATION_STATEMENT", MSSQL_AUDIT_SPECIFICATION_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_DEFAULT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_DEFAULT_STATEMENT", MSSQL_DEFAULT_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_ENDPOINT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_ENDPOINT_STATEMENT", MSSQL_ENDPOINT_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_EVENT_NOTIFICATION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_EVENT_NOTIFICATION_STATEMENT", MSSQL_EVENT_NOTIFICATION_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_EVENT_SESSION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_EVENT_SESSION_STATEMENT", MSSQL_EVENT_SESSION_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_EXTERNAL_DATA_SOURCE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_EXTERNAL_DATA_SOURCE_STATEMENT", MSSQL_EXTERNAL_DATA_SOURCE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_EXTERNAL_FILE_FORMAT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_EXTERNAL_FILE_FORMAT_STATEMENT", MSSQL_EXTERNAL_FILE_FORMAT_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_FULLTEXT_CATALOG_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_FULLTEXT_CATALOG_STATEMENT", MSSQL_FULLTEXT_CATALOG_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_STOPLIST_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_STOPLIST_STATEMENT", MSSQL_STOPLIST_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_LOGIN_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_LOGIN_STATEMENT", MSSQL_LOGIN_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_MESSAGE_TYPE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_MESSAGE_TYPE_STATEMENT", MSSQL_MESSAGE_TYPE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_PARTITION_FUNCTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_PARTITION_FUNCTION_STATEMENT", MSSQL_PARTITION_FUNCTION_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_PARTITION_SCHEME_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_PARTITION_SCHEME_STATEMENT", MSSQL_PARTITION_SCHEME_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_QUEUE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_QUEUE_STATEMENT", MSSQL_QUEUE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_REMOTE_SERVICE_BINDING_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_REMOTE_SERVICE_BINDING_STATEMENT", MSSQL_REMOTE_SERVICE_BINDING_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_RESOURCE_POOL_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_RESOURCE_POOL_STATEMENT", MSSQL_RESOURCE_POOL_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_ROUTE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_ROUTE_STATEMENT", MSSQL_ROUTE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_RULE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_RULE_STATEMENT", MSSQL_RULE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_SERVER_AUDIT_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_SERVER_AUDIT_STATEMENT", MSSQL_SERVER_AUDIT_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_SERVICE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_SERVICE_STATEMENT", MSSQL_SERVICE_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_STATISTICS_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_STATISTICS_STATEMENT", MSSQL_STATISTICS_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_WORKLOAD_GROUP_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_WORKLOAD_GROUP_STATEMENT", MSSQL_WORKLOAD_GROUP_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_XML_SCHEMA_COLLECTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_XML_SCHEMA_COLLECTION_STATEMENT", MSSQL_XML_SCHEMA_COLLECTION_REFERENCE);
    SqlDefinitionStubElementType MSSQL_CREATE_SECURITY_POLICY_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_SECURITY_POLICY_STATEMENT", MSSQL_SECURITY_POLICY_REFERENCE);
    /**
     * CREATE TYPE uses the common type reference, not one of its own, so any type name can find
     * it.
     */
    SqlDefinitionStubElementType MSSQL_CREATE_TYPE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_CREATE_TYPE_STATEMENT", SqlCompositeElementTypes.SQL_TYPE_REFERENCE);
    /**
     * ALTER of a routine carries the routine's whole body: it defines the routine it names again.
     */
    SqlDefinitionStubElementType MSSQL_ALTER_PROCEDURE_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_ALTER_PROCEDURE_STATEMENT", SqlCompositeElementTypes.SQL_PROCEDURE_REFERENCE);
    /**
     * Like ALTER PROCEDURE above: the whole body is carried, so the function it names is defined
     * again.
     */
    SqlDefinitionStubElementType MSSQL_ALTER_FUNCTION_STATEMENT = SqlDefinitionStubElementType.getDefinitionType("MSSQL_ALTER_FUNCTION_STATEMENT", SqlCompositeElementTypes.SQL_FUNCTION_REFERENCE);
  }

  /**
   * These types have no stub and are not found by name.
   */
  interface Misc {
    /**
     * NEXT VALUE FOR sequence, used as an expression.
     */
    SqlCompositeElementType MSSQL_SEQUENCE_VALUE_EXPRESSION = SqlTokenRegistry.getCompositeType("MSSQL_SEQUENCE_VALUE_EXPRESSION");
    /**
     * The statements of a script between two GO separators.
     */
    SqlCompositeElementType MSSQL_BATCH_BLOCK = SqlTokenRegistry.getCompositeType("MSSQL_BATCH_BLOCK");
    /**
     * The batch block of Sybase scripts, a type apart from MSSQL_BATCH_BLOCK so the two dialects'
     * batches can be told apart.
     */
    SqlCompositeElementType ASE_BATCH_BLOCK = SqlTokenRegistry.getCompositeType("ASE_BATCH_BLOCK");
    /**
     * BEGIN TRY ... END TRY BEGIN CATCH ... END CATCH, the catch part its last child.
     */
    SqlCompositeElementType MSSQL_TRY_CATCH_STATEMENT = SqlTokenRegistry.getCompositeType("MSSQL_TRY_CATCH_STATEMENT");
    SqlCompositeElementType MSSQL_CATCH_CLAUSE = SqlTokenRegistry.getCompositeType("MSSQL_CATCH_CLAUSE");
    /**
     * KILL, a statement of its own.
     */
    SqlCompositeElementType MSSQL_KILL_STATEMENT = SqlTokenRegistry.getCompositeType("MSSQL_KILL_STATEMENT");
    /**
     * Built by MssqlDdlParsing.sqlcmd_statement. It covers one sqlcmd command, up to and including
     * the token that ends its line.
     */
    SqlCompositeElementType MSSQL_SQLCMD_COMMAND = SqlTokenRegistry.getCompositeType("MSSQL_SQLCMD_COMMAND");
  }

  /**
   * Every group; a class implementing it names the groups' constants plainly or by their group
   * (Stubs.X, Misc.X).
   */
  interface All extends MssqlElementTypes.Misc, MssqlElementTypes.Stubs {
    /**
     * These nested copies give a class that implements All the names Misc and Stubs. Without them,
     * Misc.X and Stubs.X would not resolve there, because All is nested in MssqlElementTypes and
     * does not extend it.
     */
    interface Misc extends MssqlElementTypes.Misc {
    }

    /**
     * Refs and Kinds come along through Stubs, so their constants are reachable as Stubs.X too.
     */
    interface Stubs extends MssqlElementTypes.Stubs {
    }
  }
}
