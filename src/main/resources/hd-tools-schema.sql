-- Tables of the DB lock and the DB counter, for the SQL in db.properties.
-- expiry holds 'yyyy-MM-dd HH:mm:ss' text and is compared as text.
-- The counter keeps one row per value; its current value is the largest.
create table hd_lock (
  id char(32) not null primary key,
  lock_key varchar(250) not null,
  expiry char(19) not null
);
create index hd_lock_key on hd_lock (lock_key);

create table hd_counter (
  id char(32) not null primary key,
  counter_key varchar(250) not null,
  lock_value bigint not null,
  expiry char(19) not null
);
create index hd_counter_key on hd_counter (counter_key, lock_value);
