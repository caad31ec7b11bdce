-- The catalog queries of SQLite, read by SqliteIntroQueries: its pragmas take the schema, table and index quoted as
-- identifiers (${SCHEMA}, ${TABLE}, ${INDEX}), as a pragma takes no parameters.

---- ListSchemas ----
pragma database_list

---- ListCollations ----
pragma collation_list

---- RetrieveMajors ----
select type, name, tbl_name, rootpage from ${SCHEMA}.sqlite_master where type in ('table', 'view') order by name

---- RetrieveTempMajors ----
select type, name, tbl_name, rootpage from sqlite_temp_master where type in ('table', 'view') order by name

---- ListColumns ----
pragma ${SCHEMA}.table_info(${TABLE})

---- ListIndices ----
pragma ${SCHEMA}.index_list(${TABLE})

---- ListIndexColumns ----
pragma ${SCHEMA}.index_xinfo(${INDEX})

---- ListForeignKeys ----
pragma ${SCHEMA}.foreign_key_list(${TABLE})

---- RetrieveSources ----
select type, name, tbl_name, rootpage, sql from ${SCHEMA}.sqlite_master where sql is not null order by name

---- RetrieveTempSources ----
select type, name, tbl_name, rootpage, sql from sqlite_temp_master where sql is not null order by name
