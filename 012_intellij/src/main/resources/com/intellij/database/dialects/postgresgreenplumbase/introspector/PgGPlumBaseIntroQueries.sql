-- The catalog queries PostgreSQL and Greenplum share, read by PgGPlumBaseIntroQueries.

---- IsSuperUser ----
select r.rolsuper from pg_catalog.pg_roles r where r.rolname = current_user

---- ListDatabases ----
select d.oid as id,
       d.xmin::text::bigint as state_number,
       d.datname as name,
       s.description as comment,
       pg_catalog.pg_get_userbyid(d.datdba) as owner
from pg_catalog.pg_database d
left join pg_catalog.pg_shdescription s on s.objoid = d.oid and s.classoid = 'pg_catalog.pg_database'::regclass
where not d.datistemplate and d.datallowconn
order by d.datname

---- RetrieveExtensions ----
select e.oid as id,
       e.xmin::text::bigint as state_number,
       e.extname as name,
       e.extversion as version,
       e.extnamespace as schema_id,
       n.nspname as schema_name,
       array(select u.target from pg_catalog.pg_extension_update_paths(e.extname) u
             where u.source = e.extversion and u.path is not null order by u.target) as available_updates
from pg_catalog.pg_extension e
join pg_catalog.pg_namespace n on n.oid = e.extnamespace
order by e.extname

---- RetrieveSequences ----
-- before version 10 a sequence's parameters are in the sequence itself; the information schema reads them
select c.oid as sequence_id,
       c.xmin::text::bigint as sequence_state_number,
       c.relname as sequence_name,
       s.start_value::bigint as next_value,
       s.minimum_value::bigint as min_value,
       s.maximum_value::bigint as max_value,
       s.increment::bigint as inc_value,
       s.cycle_option = 'YES' as cycle_option,
       s.data_type as data_type,
       pg_catalog.pg_get_userbyid(c.relowner) as owner
from pg_catalog.pg_class c
join pg_catalog.pg_namespace n on n.oid = c.relnamespace
left join information_schema.sequences s on s.sequence_schema = n.nspname and s.sequence_name = c.relname
where c.relnamespace = :schema_id and c.relkind = 'S'
#if INC
  and c.xmin::text::bigint >= :tx
#end
order by c.relname

---- RetrieveEnumLabels ----
select e.enumtypid as type_id,
       array_agg(e.enumlabel::text order by e.enumsortorder) as labels
from pg_catalog.pg_enum e
join pg_catalog.pg_type t on t.oid = e.enumtypid
where t.typnamespace = :schema_id
group by e.enumtypid

---- RetrieveIndices ----
select i.indrelid as table_id,
       c.relkind as table_kind,
       ic.relname as index_name,
       i.indexrelid as index_id,
       ic.xmin::text::bigint as state_number,
       i.indisunique as is_unique,
       i.indisprimary as is_primary,
       i.indkey::text as column_positions,
       i.indclass::text as column_operators,
       i.indoption::text as column_options,
       pg_catalog.pg_get_expr(i.indpred, i.indrelid) as condition,
       pg_catalog.pg_get_expr(i.indexprs, i.indrelid) as expressions,
#if V96
       pg_catalog.pg_indexam_has_property(am.oid, 'can_order') as can_order
#else
       am.amcanorder as can_order
#end
from pg_catalog.pg_index i
join pg_catalog.pg_class ic on ic.oid = i.indexrelid
join pg_catalog.pg_class c on c.oid = i.indrelid
join pg_catalog.pg_am am on am.oid = ic.relam
where c.relnamespace = :schema_id
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
order by i.indrelid, ic.relname

---- RetrieveTriggers ----
-- bits: the trigger's type (1 row, 2 before, 4 insert, 8 delete, 16 update)
select t.tgrelid as table_id,
       t.oid as trigger_id,
       t.xmin::text::bigint as trigger_state_number,
       t.tgname as trigger_name,
       t.tgfoid as function_id,
       t.tgtype as bits,
       t.tgdeferrable as is_deferrable,
       t.tginitdeferred as is_init_deferred,
       t.tgenabled as trigger_fire_mode
from pg_catalog.pg_trigger t
join pg_catalog.pg_class c on c.oid = t.tgrelid
where c.relnamespace = :schema_id
  and not t.tgisinternal
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
order by t.tgrelid, t.tgname

---- RetrieveTriggerSources ----
select t.tgrelid as table_id,
       t.oid as trigger_id,
       pg_catalog.pg_get_triggerdef(t.oid, true) as source_text
from pg_catalog.pg_trigger t
join pg_catalog.pg_class c on c.oid = t.tgrelid
where c.relnamespace = :schema_id
  and not t.tgisinternal
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end

---- RetrieveRules ----
select r.ev_class as table_id,
       r.oid as rule_id,
       r.xmin::text::bigint as rule_state_number,
       r.rulename as rule_name,
       case r.ev_type when '1' then 'S' when '2' then 'U' when '3' then 'I' when '4' then 'D' end as rule_event_code,
       r.ev_enabled as rule_fire_mode,
       r.is_instead as rule_is_instead
from pg_catalog.pg_rewrite r
join pg_catalog.pg_class c on c.oid = r.ev_class
where c.relnamespace = :schema_id
  and r.rulename <> '_RETURN'
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
order by r.ev_class, r.rulename

---- RetrieveRuleSources ----
select c.relkind as table_kind,
       r.ev_class as table_id,
       r.oid as rule_id,
       pg_catalog.pg_get_ruledef(r.oid, true) as source_text
from pg_catalog.pg_rewrite r
join pg_catalog.pg_class c on c.oid = r.ev_class
where c.relnamespace = :schema_id
  and r.rulename <> '_RETURN'
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
