-- The catalog queries of PostgreSQL alone, read by PgIntroQueries.

---- RetrieveSequences10 ----
select c.oid as sequence_id,
       greatest(c.xmin::text::bigint, s.xmin::text::bigint) as sequence_state_number,
       c.relname as sequence_name,
       s.seqstart as next_value,
       s.seqmin as min_value,
       s.seqmax as max_value,
       s.seqincrement as inc_value,
       s.seqcycle as cycle_option,
       s.seqcache as cache_size,
       pg_catalog.format_type(s.seqtypid, null) as data_type,
       pg_catalog.pg_get_userbyid(c.relowner) as owner
from pg_catalog.pg_class c
join pg_catalog.pg_sequence s on s.seqrelid = c.oid
where c.relnamespace = :schema_id
  and c.relkind = 'S'
#if INC
  and greatest(c.xmin::text::bigint, s.xmin::text::bigint) >= :tx
#end
order by c.relname

---- RetrieveAccessMethods ----
select a.oid as access_method_id,
       a.xmin::text::bigint as state_number,
       a.amname as access_method_name,
       a.amhandler::oid as handler_id,
       a.amhandler::text as handler_name,
       a.amtype as access_method_type
from pg_catalog.pg_am a
order by a.amname

---- RetrieveCollations ----
select l.oid as id,
       l.xmin::text::bigint as state_number,
       l.collname as name,
       l.collcollate as lc_collate,
       l.collctype as lc_ctype,
       pg_catalog.pg_get_userbyid(l.collowner) as owner
from pg_catalog.pg_collation l
where l.collnamespace = :schema_id
#if INC
  and l.xmin::text::bigint >= :tx
#end
order by l.collname

---- RetrieveForeignDataWrappers ----
select w.oid as id,
       w.xmin::text::bigint as state_number,
       w.fdwname as name,
       h.proname as handler,
       hn.nspname as handler_schema,
       v.proname as validator,
       vn.nspname as validator_schema,
       coalesce(w.fdwoptions, '{}') as options,
       pg_catalog.pg_get_userbyid(w.fdwowner) as owner
from pg_catalog.pg_foreign_data_wrapper w
left join pg_catalog.pg_proc h on h.oid = w.fdwhandler
left join pg_catalog.pg_namespace hn on hn.oid = h.pronamespace
left join pg_catalog.pg_proc v on v.oid = w.fdwvalidator
left join pg_catalog.pg_namespace vn on vn.oid = v.pronamespace
order by w.fdwname

---- RetrieveForeignServers ----
select s.oid as id,
       s.srvfdw as fdw_id,
       s.xmin::text::bigint as state_number,
       s.srvname as name,
       s.srvtype as type,
       s.srvversion as version,
       coalesce(s.srvoptions, '{}') as options,
       pg_catalog.pg_get_userbyid(s.srvowner) as owner
from pg_catalog.pg_foreign_server s
order by s.srvname

---- RetrieveUserMappings ----
-- only a superuser (or the mapping's own user) sees a mapping's options
select u.umid as id,
       u.usename as "user",
       u.srvname as server,
       '{}'::text[] as options
from pg_catalog.pg_user_mappings u
order by u.srvname, u.usename

---- RetrieveUserMappingsSuperUser ----
select u.umid as id,
       u.usename as "user",
       u.srvname as server,
       coalesce(u.umoptions, '{}') as options
from pg_catalog.pg_user_mappings u
order by u.srvname, u.usename

---- RetrieveForeignTables ----
select f.ftrelid as table_id,
       s.srvname as table_server,
       coalesce(f.ftoptions, '{}') as table_options,
       pg_catalog.pg_get_userbyid(c.relowner) as owner
from pg_catalog.pg_foreign_table f
join pg_catalog.pg_class c on c.oid = f.ftrelid
join pg_catalog.pg_foreign_server s on s.oid = f.ftserver
where c.relnamespace = :schema_id
