#!/bin/bash
# Sets up the local back end and starts it: the PostgreSQL database (with PostGIS) for
# parse-server, parse-server itself (index.js, http://localhost:1337/parse) and the geocoder
# stand-in (../geocoder/server.js, http://localhost:1338). Run `npm ci` here first. Safe to run
# again: what is already there or already running is left as it is. Runs as root.
set -euo pipefail
cd "$(dirname "$0")"
GEOCODER_DIR=$(cd ../geocoder && pwd)
mkdir -p logs

PARSE_HEALTH=http://localhost:1337/parse/health
GEOCODER_HEALTH='http://localhost:1338/maps/api/geocode/json?latlng=0,0'

answers() {
  curl -sf -o /dev/null --max-time 2 "$1"
}

# psql as the postgres superuser; cd / so it need not read this folder
pg() {
  (cd / && runuser -u postgres -- psql -X -q -t -A -v ON_ERROR_STOP=1 "$@")
}

# 1. PostgreSQL 15 cluster, role, database, PostGIS
if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main"' | grep -q .; then
  pg_createcluster 15 main
fi
if ! pg_lsclusters -h | awk '$1 == "15" && $2 == "main" && $4 == "online"' | grep -q .; then
  pg_ctlcluster 15 main start
fi
if [ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname = 'ixnedex'")" != "1" ]; then
  pg -c "CREATE ROLE ixnedex LOGIN PASSWORD 'ixnedex'"
fi
if [ "$(pg -c "SELECT 1 FROM pg_database WHERE datname = 'ixnedex'")" != "1" ]; then
  pg -c "CREATE DATABASE ixnedex OWNER ixnedex"
fi
if [ "$(pg -d ixnedex -c "SELECT 1 FROM pg_extension WHERE extname = 'postgis'")" != "1" ]; then
  pg -d ixnedex -c "CREATE EXTENSION postgis"
fi

# 2. The servers, each unless it already answers
if ! answers "$PARSE_HEALTH"; then
  setsid nohup node index.js > logs/parse-server.log 2>&1 < /dev/null &
fi
if ! answers "$GEOCODER_HEALTH"; then
  setsid nohup node "$GEOCODER_DIR/server.js" > logs/geocoder.log 2>&1 < /dev/null &
fi

# 3. Wait until both answer
for _ in $(seq 60); do
  if answers "$PARSE_HEALTH" && answers "$GEOCODER_HEALTH"; then
    echo "parse-server: http://localhost:1337/parse  geocoder: http://localhost:1338"
    exit 0
  fi
  sleep 1
done
echo "run.sh: the servers did not answer within 60 s" >&2
for log in logs/parse-server.log logs/geocoder.log; do
  echo "--- tail of $log" >&2
  tail -n 30 "$log" >&2 || true
done
exit 1
