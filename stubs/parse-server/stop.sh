#!/bin/bash
# Ends what start.sh began: its Parse Server (by the pid it saved) and the PostgreSQL of data/db.
cd "$(dirname "$0")"
DATA=$PWD/data
[ -f "$DATA/server.pid" ] && kill "$(cat "$DATA/server.pid")" 2> /dev/null; rm -f "$DATA/server.pid"
as=()
[ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
[ -f "$DATA/db/postmaster.pid" ] && "${as[@]}" /usr/lib/postgresql/15/bin/pg_ctl -D "$DATA/db" -w stop > /dev/null
exit 0
