-- What H2's catalog (INFORMATION_SCHEMA, H2 2.x) tells beyond the driver's metadata, read by H2IntroQueries.

---- RetrieveSequences ----
select sequence_name, start_value, minimum_value as min_value, maximum_value as max_value, increment as inc_value,
       case when cycle_option = 'YES' then 1 else 0 end as is_cycled
from information_schema.sequences
where sequence_schema = :schema_name
order by sequence_name

---- RetrieveTriggers ----
select trigger_name, event_object_table as table_name, action_timing as timing, event_manipulation as events,
       action_orientation as orientation, null as source_text
from information_schema.triggers
where trigger_schema = :schema_name
order by event_object_table, trigger_name

---- RetrieveViewSources ----
-- the catalog keeps a view's query alone: its statement is made of the view's name, its columns and the query
select v.table_name as name,
       'create view ' || quote_ident(v.table_name) || '('
       || (select listagg(quote_ident(c.column_name), ', ') within group (order by c.ordinal_position)
           from information_schema.columns c
           where c.table_schema = v.table_schema and c.table_name = v.table_name)
       || ') as ' || v.view_definition as source_text
from information_schema.views v
where v.table_schema = :schema_name

---- RetrieveRoutineSources ----
select routine_name as name, routine_definition as source_text
from information_schema.routines
where routine_schema = :schema_name

---- RetrieveKeyIndices ----
-- the index that holds a key (H2 makes one for each key and names it itself)
select table_name, constraint_name as key_name, index_name
from information_schema.table_constraints
where constraint_schema = :schema_name and index_name is not null
