#!/bin/bash
# Starts the local backend in the background: PostgreSQL on port 5433 (database in data/, made on
# first use) and the Parse Server of index.js on port 1337. stop.sh ends both.
set -e
cd "$(dirname "$0")"
DATA=$PWD/data
PG=/usr/lib/postgresql/15/bin
as=()
[ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
[ -d node_modules ] || npm install --no-audit --no-fund
if [ ! -d "$DATA/db" ]; then
    mkdir -p "$DATA/db"
    [ "$(id -u)" = 0 ] && chown postgres "$DATA" "$DATA/db"
    "${as[@]}" $PG/initdb -D "$DATA/db" -U postgres --auth=trust > /dev/null
fi
"${as[@]}" $PG/pg_ctl -D "$DATA/db" -l "$DATA/postgres.log" -w \
    -o "-c listen_addresses=localhost -c port=5433 -c unix_socket_directories=$DATA" start > /dev/null
"${as[@]}" $PG/psql -h localhost -p 5433 -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 \
    || "${as[@]}" $PG/createdb -h localhost -p 5433 -U postgres parse
(cd "$DATA" && exec node ../index.js > server.log 2>&1) &
echo $! > "$DATA/server.pid"
for _ in $(seq 120); do
    curl -sf http://localhost:1337/parse/health > /dev/null && echo "Parse Server is up: http://localhost:1337/parse/ (log: $DATA/server.log)" && exit 0
    sleep 0.5
done
echo "Parse Server did not start; see $DATA/server.log" >&2
exit 1
