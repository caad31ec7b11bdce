-- The catalog queries of the PostgreSQL family, read by PgBaseIntroQueries (see QueryPreprocessor for #if, :name).

---- CurrentState ----
-- the oldest transaction still running: every change made later has a state number not below it
select txid_snapshot_xmin(txid_current_snapshot()) % 4294967296

---- SessionInfo ----
select current_database() as database_name,
       current_schema() as schema_name,
       current_schemas(false)::text[] as search_path

---- ListSchemas ----
select n.oid as id,
       n.xmin::text::bigint as state_number,
       n.nspname as name,
       d.description as comment,
       pg_catalog.pg_get_userbyid(n.nspowner) as owner
from pg_catalog.pg_namespace n
left join pg_catalog.pg_description d on d.objoid = n.oid and d.classoid = 'pg_catalog.pg_namespace'::regclass and d.objsubid = 0
where n.nspname not like 'pg\_toast%' and n.nspname not like 'pg\_temp%'
order by n.nspname

---- RetrieveTypes ----
select t.oid as type_id,
       t.xmin::text::bigint as state_number,
       t.typname as type_name,
       t.typtype as type_kind,
       t.typcategory as type_category,
       case when t.typtype = 'd' then pg_catalog.format_type(t.typbasetype, t.typtypmod) end as base_type,
       t.typnotnull as not_null,
       t.typdefault as default_expression,
       pg_catalog.pg_get_userbyid(t.typowner) as owner
from pg_catalog.pg_type t
where t.typnamespace = :schema_id
  and t.typtype in ('c', 'd', 'e', 'r', 'm')
  and (t.typrelid = 0 or (select c.relkind from pg_catalog.pg_class c where c.oid = t.typrelid) = 'c')
#if INC
  and t.xmin::text::bigint >= :tx
#end
order by t.typname

---- RetrieveTypeAttributes ----
select t.oid as type_id,
       a.attnum as position,
       a.attname as name,
       pg_catalog.format_type(a.atttypid, a.atttypmod) as data_type
from pg_catalog.pg_type t
join pg_catalog.pg_class c on c.oid = t.typrelid and c.relkind = 'c'
join pg_catalog.pg_attribute a on a.attrelid = c.oid and a.attnum > 0 and not a.attisdropped
where t.typnamespace = :schema_id
order by t.oid, a.attnum

---- RetrieveTables ----
-- every relation of the schema with its state number: the latest change of the relation or of one of its parts
select c.oid as table_id,
       c.relkind as table_kind,
       c.relname as table_name,
       greatest(c.xmin::text::bigint,
                (select max(a.xmin::text::bigint) from pg_catalog.pg_attribute a where a.attrelid = c.oid),
                (select max(x.xmin::text::bigint) from pg_catalog.pg_constraint x where x.conrelid = c.oid),
                (select max(i.xmin::text::bigint) from pg_catalog.pg_index i where i.indrelid = c.oid),
                (select max(ic.xmin::text::bigint) from pg_catalog.pg_index i join pg_catalog.pg_class ic on ic.oid = i.indexrelid where i.indrelid = c.oid),
                (select max(t.xmin::text::bigint) from pg_catalog.pg_trigger t where t.tgrelid = c.oid),
                (select max(r.xmin::text::bigint) from pg_catalog.pg_rewrite r where r.ev_class = c.oid),
                (select max(d.xmin::text::bigint) from pg_catalog.pg_description d where d.objoid = c.oid)) as state_number,
       (select count(*) from pg_catalog.pg_attribute a where a.attrelid = c.oid and a.attnum > 0 and not a.attisdropped)
       + case when c.relkind in ('r', 'p') then
           (select count(*) from pg_catalog.pg_constraint x where x.conrelid = c.oid and x.contype in ('p', 'u', 'f', 'c'))
           + (select count(*) from pg_catalog.pg_index i where i.indrelid = c.oid)
         else 0 end
       + (select count(*) from pg_catalog.pg_trigger t where t.tgrelid = c.oid and not t.tgisinternal)
       + (select count(*) from pg_catalog.pg_rewrite r where r.ev_class = c.oid and r.rulename <> '_RETURN') as children,
       c.relpersistence as persistence,
       array(select h.inhparent::bigint from pg_catalog.pg_inherits h where h.inhrelid = c.oid order by h.inhseqno) as ancestors,
       array(select h.inhrelid::bigint from pg_catalog.pg_inherits h where h.inhparent = c.oid order by h.inhrelid) as successors,
#if V10
       c.relispartition as is_partition,
       pg_catalog.pg_get_partkeydef(c.oid) as partition_key,
       pg_catalog.pg_get_expr(c.relpartbound, c.oid) as partition_expression,
#else
       false as is_partition,
       null as partition_key,
       null as partition_expression,
#end
       (select substring(o from 14) from unnest(c.reloptions) o where o like 'check_option=%') as check_option,
       pg_catalog.pg_get_userbyid(c.relowner) as owner
from pg_catalog.pg_class c
where c.relnamespace = :schema_id
  and c.relkind in ('r', 'p', 'v', 'm', 'f')
order by c.relname

---- RetrieveColumns ----
select a.attrelid as table_id,
       a.attnum as column_position,
       a.attname as column_name,
       a.xmin::text::bigint as state_number,
       a.atttypid as type_id,
       pg_catalog.format_type(a.atttypid, a.atttypmod) as type_text,
       a.attnotnull as not_null,
       pg_catalog.pg_get_expr(d.adbin, d.adrelid) as default_expression,
       not a.attislocal as inherited,
       (select s.relname
        from pg_catalog.pg_depend p
        join pg_catalog.pg_class s on s.oid = p.objid and s.relkind = 'S'
        where p.refobjid = a.attrelid and p.refobjsubid = a.attnum
          and p.classid = 'pg_catalog.pg_class'::regclass and p.deptype in ('a', 'i')
        limit 1) as sequence_name,
       coalesce(a.attfdwoptions, '{}') as options
from pg_catalog.pg_attribute a
join pg_catalog.pg_class c on c.oid = a.attrelid
left join pg_catalog.pg_attrdef d on d.adrelid = a.attrelid and d.adnum = a.attnum
where c.relnamespace = :schema_id
  and c.relkind in ('r', 'p', 'v', 'm', 'f')
  and a.attnum > 0 and not a.attisdropped
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
order by a.attrelid, a.attnum

---- RetrieveConstraints ----
select x.conrelid as table_id,
       x.oid as con_id,
       x.conname as con_name,
       x.xmin::text::bigint as state_number,
       x.contype as con_kind,
       array(select a.attname::text
             from unnest(x.conkey) with ordinality k(n, o)
             join pg_catalog.pg_attribute a on a.attrelid = x.conrelid and a.attnum = k.n
             order by k.o) as col_names,
       x.confrelid as ref_table_id,
       (select n.nspname from pg_catalog.pg_class r join pg_catalog.pg_namespace n on n.oid = r.relnamespace where r.oid = x.confrelid) as ref_schema_name,
       (select r.relname from pg_catalog.pg_class r where r.oid = x.confrelid) as ref_table_name,
       coalesce(x.confkey, '{}') as ref_col_positions,
       array(select a.attname::text
             from unnest(x.confkey) with ordinality k(n, o)
             join pg_catalog.pg_attribute a on a.attrelid = x.confrelid and a.attnum = k.n
             order by k.o) as ref_col_names,
       x.confupdtype as on_update,
       x.confdeltype as on_delete,
       x.condeferrable as is_deferrable,
       x.condeferred as is_init_deferred,
       case when x.contype = 'c' then pg_catalog.pg_get_expr(x.conbin, x.conrelid) end as predicate,
       (select i.relname from pg_catalog.pg_class i where i.oid = x.conindid) as index_name
from pg_catalog.pg_constraint x
join pg_catalog.pg_class c on c.oid = x.conrelid
where c.relnamespace = :schema_id
  and x.contype in ('p', 'u', 'f', 'c')
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end
order by x.conrelid, x.conname

---- RetrieveRoutines ----
select p.oid as id,
       p.proname as name,
       p.xmin::text::bigint as state_number,
#if V11
       p.prokind as kind,
#else
       case when p.proiswindow then 'w' else 'f' end as kind,
#end
       l.lanname as language,
       p.proretset as returns_set,
       pg_catalog.format_type(p.prorettype, null) as return_type,
       coalesce(p.proargnames, '{}') as arg_names,
       coalesce(p.proargmodes::text[], '{}') as arg_modes,
       array(select pg_catalog.format_type(u.t, null)
             from unnest(coalesce(p.proallargtypes, p.proargtypes::oid[])) with ordinality u(t, o)
             order by u.o) as arg_types,
       p.pronargdefaults as arg_defaults,
       pg_catalog.pg_get_function_arguments(p.oid) as arguments_definition,
       pg_catalog.pg_get_function_result(p.oid) as result_definition,
       p.provolatile as volatility,
       p.proisstrict as is_strict,
       p.prosecdef as is_security_definer,
       p.proleakproof as is_leakproof,
       p.procost as cost,
       p.prorows as rows,
       coalesce(p.proconfig, '{}') as config,
       pg_catalog.pg_get_userbyid(p.proowner) as owner
from pg_catalog.pg_proc p
join pg_catalog.pg_language l on l.oid = p.prolang
where p.pronamespace = :schema_id
#if V11
  and p.prokind in ('f', 'p', 'w')
#else
  and not p.proisagg
#end
#if INC
  and p.xmin::text::bigint >= :tx
#end
order by p.proname, p.oid

---- RetrieveViewSources ----
select c.oid as id,
       pg_catalog.pg_get_viewdef(c.oid, true) as source_text
from pg_catalog.pg_class c
where c.relnamespace = :schema_id
  and c.relkind in ('v', 'm')
#if INC
  and c.oid = any(cast(:table_ids as oid[]))
#end

---- RetrieveRoutineSources ----
select p.oid as id,
       p.prosrc as source_text
from pg_catalog.pg_proc p
where p.pronamespace = :schema_id
#if INC
  and p.xmin::text::bigint >= :tx
#end

---- RetrieveSchemaComments ----
-- r: relation (sub_id: column), f: routine, t: type, c: constraint, g: trigger, u: rule
select case d.classoid
         when 'pg_catalog.pg_class'::regclass then 'r'
         when 'pg_catalog.pg_proc'::regclass then 'f'
         when 'pg_catalog.pg_type'::regclass then 't'
         when 'pg_catalog.pg_constraint'::regclass then 'c'
         when 'pg_catalog.pg_trigger'::regclass then 'g'
         when 'pg_catalog.pg_rewrite'::regclass then 'u'
       end as kind,
       d.objoid as id,
       d.objsubid as sub_id,
       d.description as comment
from pg_catalog.pg_description d
where d.classoid = 'pg_catalog.pg_class'::regclass and d.objoid in (select c.oid from pg_catalog.pg_class c where c.relnamespace = :schema_id)
   or d.classoid = 'pg_catalog.pg_proc'::regclass and d.objoid in (select p.oid from pg_catalog.pg_proc p where p.pronamespace = :schema_id)
   or d.classoid = 'pg_catalog.pg_type'::regclass and d.objoid in (select t.oid from pg_catalog.pg_type t where t.typnamespace = :schema_id)
   or d.classoid = 'pg_catalog.pg_constraint'::regclass and d.objoid in (select x.oid from pg_catalog.pg_constraint x where x.connamespace = :schema_id)
   or d.classoid = 'pg_catalog.pg_trigger'::regclass and d.objoid in (select t.oid from pg_catalog.pg_trigger t join pg_catalog.pg_class c on c.oid = t.tgrelid where c.relnamespace = :schema_id)
   or d.classoid = 'pg_catalog.pg_rewrite'::regclass and d.objoid in (select r.oid from pg_catalog.pg_rewrite r join pg_catalog.pg_class c on c.oid = r.ev_class where c.relnamespace = :schema_id)

---- ListExistentSchemaObjects ----
select c.oid from pg_catalog.pg_class c where c.relnamespace = :schema_id
union all
select p.oid from pg_catalog.pg_proc p where p.pronamespace = :schema_id
union all
select t.oid from pg_catalog.pg_type t where t.typnamespace = :schema_id
union all
select l.oid from pg_catalog.pg_collation l where l.collnamespace = :schema_id
