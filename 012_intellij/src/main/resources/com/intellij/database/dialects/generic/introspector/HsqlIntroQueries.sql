-- What HSQLDB's catalog (INFORMATION_SCHEMA) tells beyond the driver's metadata, read by HsqlIntroQueries.

---- RetrieveSequences ----
select sequence_name, start_with as start_value, minimum_value as min_value, maximum_value as max_value,
       increment as inc_value, case when cycle_option = 'YES' then 1 else 0 end as is_cycled
from information_schema.sequences
where sequence_schema = :schema_name
order by sequence_name

---- RetrieveTriggers ----
-- the catalog keeps the trigger's action alone: its statement is made of the action and what the catalog tells around it
select trigger_name, event_object_table as table_name, action_timing as timing, event_manipulation as events,
       action_orientation as orientation,
       'create trigger "' || trigger_name || '" ' || action_timing || ' ' || event_manipulation
       || coalesce(' of ' || (select group_concat('"' || u.event_object_column || '"' separator ', ')
                              from information_schema.triggered_update_columns u
                              where u.trigger_schema = t.trigger_schema and u.trigger_name = t.trigger_name), '')
       || ' on "' || event_object_table || '"'
       || coalesce(' referencing' || nullif(coalesce(' old row as ' || action_reference_old_row, '')
                                            || coalesce(' new row as ' || action_reference_new_row, '')
                                            || coalesce(' old table as ' || action_reference_old_table, '')
                                            || coalesce(' new table as ' || action_reference_new_table, ''), ''), '')
       || ' for each ' || action_orientation || coalesce(' when (' || action_condition || ')', '') || ' ' || action_statement
         as source_text
from information_schema.triggers t
where trigger_schema = :schema_name
order by event_object_table, trigger_name

---- RetrieveViewSources ----
select table_name as name, view_definition as source_text
from information_schema.views
where table_schema = :schema_name

---- RetrieveRoutineSources ----
select routine_name as name, routine_definition as source_text
from information_schema.routines
where routine_schema = :schema_name
