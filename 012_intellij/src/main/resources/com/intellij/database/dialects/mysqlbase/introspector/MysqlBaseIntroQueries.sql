-- The catalog queries of MySQL and MariaDB, read by MysqlBaseIntroQueries (see QueryPreprocessor for #if, :name, ${NAME}).

---- ParametersTableExists ----
select 1
from information_schema.tables
where table_schema = 'information_schema' and table_name = 'PARAMETERS'

---- QuerySchemas ----
-- the connection's database first: it is the current schema
select schema_name, default_collation_name
from information_schema.schemata
order by schema_name = database() desc, schema_name

---- QueryCasing ----
select @@lower_case_table_names

---- QueryCollations ----
select collation_name, character_set_name, is_default = 'Yes' as is_default
from information_schema.collations
order by collation_name

---- QueryTablesAndViews ----
select table_name, table_type, table_comment, engine, table_collation
from information_schema.tables
where table_schema = :schema_name
order by table_name

---- QueryColumns ----
select table_name, column_name, ordinal_position, column_type, column_comment, column_default, is_nullable, extra,
#if COLLATE
       collation_name,
#end
#if GENEXPR
       generation_expression
#else
       null as generation_expression
#end
from information_schema.columns
where table_schema = :schema_name
order by table_name, ordinal_position

---- QueryIndices ----
select table_name, index_name, non_unique = 1 as non_unique,
       group_concat(column_name order by seq_in_index separator '\n') as column_names,
       index_type,
#if IDXCOM
       max(index_comment) as index_comment
#else
       null as index_comment
#end
from information_schema.statistics
where table_schema = :table_schema and index_schema = :index_schema
group by table_name, index_name, non_unique, index_type
order by table_name, index_name

---- QueryConstraints ----
select c.table_name, c.constraint_name, c.constraint_type,
       group_concat(k.column_name order by k.ordinal_position separator '\n') as column_names,
       max(k.referenced_table_schema) as referenced_table_schema,
       max(k.referenced_table_name) as referenced_table_name,
       group_concat(k.referenced_column_name order by k.ordinal_position separator '\n') as ref_column_names,
       max(r.update_rule) as update_rule,
       max(r.delete_rule) as delete_rule
from information_schema.table_constraints c
join information_schema.key_column_usage k
  on k.constraint_schema = c.constraint_schema and k.table_name = c.table_name and k.constraint_name = c.constraint_name
left join information_schema.referential_constraints r
  on r.constraint_schema = c.constraint_schema and r.table_name = c.table_name and r.constraint_name = c.constraint_name
where c.table_schema = :table_schema and c.constraint_type in ('PRIMARY KEY', 'UNIQUE', 'FOREIGN KEY')
group by c.table_name, c.constraint_name, c.constraint_type
order by c.table_name, c.constraint_name

---- QueryNoObConstraints ----
select c.table_name, c.constraint_name, c.constraint_type,
       group_concat(k.column_name separator '\n') as column_names,
       max(k.referenced_table_schema) as referenced_table_schema,
       max(k.referenced_table_name) as referenced_table_name,
       group_concat(k.referenced_column_name separator '\n') as ref_column_names,
       max(r.update_rule) as update_rule,
       max(r.delete_rule) as delete_rule
from information_schema.table_constraints c
join information_schema.key_column_usage k
  on k.constraint_schema = c.constraint_schema and k.table_name = c.table_name and k.constraint_name = c.constraint_name
left join information_schema.referential_constraints r
  on r.constraint_schema = c.constraint_schema and r.table_name = c.table_name and r.constraint_name = c.constraint_name
where c.table_schema = :table_schema and c.constraint_type in ('PRIMARY KEY', 'UNIQUE', 'FOREIGN KEY')
group by c.table_name, c.constraint_name, c.constraint_type

---- QueryRoutines ----
select specific_name, routine_type, dtd_identifier, routine_comment, definer
from information_schema.routines
where routine_schema = :schema_name
order by specific_name

---- QueryRoutineParams ----
select specific_name, ordinal_position, parameter_name, parameter_mode, dtd_identifier
from information_schema.parameters
where specific_schema = :schema_name
order by specific_name, ordinal_position

---- QueryRoutineSources ----
select specific_name, routine_definition
from information_schema.routines
where routine_schema = :schema_name

---- QueryViews ----
select table_name, view_definition, definer
from information_schema.views
where table_schema = :schema_name

---- QueryTriggers ----
select event_object_table, trigger_name, action_timing, event_manipulation, definer
from information_schema.triggers
where trigger_schema = :schema_name
order by event_object_table, trigger_name

---- QueryTriggerSources ----
select event_object_table, trigger_name, action_statement
from information_schema.triggers
where trigger_schema = :schema_name

---- QueryEvents ----
select event_name, event_comment, definer,
       event_type = 'RECURRING' as recurring,
       interval_value, interval_field,
       cast(starts as char) as starts,
       cast(ends as char) as ends,
       on_completion = 'PRESERVE' as preserve,
       status, last_executed
from information_schema.events
where event_schema = :schema_name
order by event_name

---- QueryEventSources ----
select event_name, event_definition
from information_schema.events
where event_schema = :schema_name

---- RetrieveOneTableSource ----
show create table ${FQN}

---- RetrieveOneFunctionSource ----
show create function ${FQN}

---- RetrieveOneProcedureSource ----
show create procedure ${FQN}

---- RetrieveOneTriggerSource ----
show create trigger ${FQN}

---- RetrieveOneEventSource ----
show create event ${FQN}
