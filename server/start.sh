#!/usr/bin/env bash
# Starts Kahani's Parse backend on this machine: Debian's PostgreSQL and parse-server (npm), both on
# 127.0.0.1 only. The app id is the app's string parse_app_id; the app sends no client key.
set -euo pipefail
cd "$(dirname "$0")"
APP_ID=kahani
MASTER_KEY=${PARSE_MASTER_KEY:-kahani-master}
DB_URI=postgres://kahani:kahani@127.0.0.1:5432/kahani

if ! command -v pg_ctlcluster > /dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
sed -i "s/^#\?listen_addresses.*/listen_addresses = '127.0.0.1'/" /etc/postgresql/15/main/postgresql.conf
pg_ctlcluster 15 main status > /dev/null || pg_ctlcluster 15 main start
until pg_isready -q -h 127.0.0.1; do sleep 1; done
sql() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'kahani'")" = 1 ] || sql "CREATE USER kahani PASSWORD 'kahani'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'kahani'")" = 1 ] || sql "CREATE DATABASE kahani OWNER kahani"

[ -d node_modules ] || npm ci --no-audit --no-fund
if ! curl -sf http://127.0.0.1:1337/parse/health > /dev/null; then
    nohup npx parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" --databaseURI "$DB_URI" \
        --host 127.0.0.1 --port 1337 --mountPath /parse --allowClientClassCreation true \
        > parse-server.log 2>&1 &
    for i in $(seq 60); do
        curl -sf http://127.0.0.1:1337/parse/health > /dev/null && break
        sleep 1
    done
fi
curl -sf http://127.0.0.1:1337/parse/health
echo
