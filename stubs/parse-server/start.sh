#!/usr/bin/env bash
# Starts the stand-in for the hosted Parse service: PostgreSQL, then parse-server on
# http://localhost:1337/parse in the background (its output in server.log), and waits until it answers.
set -euo pipefail
cd "$(dirname "$0")"
service postgresql start
as_postgres() { runuser -u postgres -- "$@"; }
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'wizz'")" ]; then
  as_postgres psql -c "CREATE ROLE wizz LOGIN PASSWORD 'wizz'"
fi
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname = 'wizz'")" ]; then
  as_postgres createdb -O wizz wizz
fi
[ -d node_modules ] || npm ci --no-audit --no-fund
if ! curl -sf http://localhost:1337/parse/health > /dev/null; then
  nohup node index.js > server.log 2>&1 &
fi
for _ in $(seq 60); do
  curl -sf http://localhost:1337/parse/health > /dev/null && exit 0
  sleep 1
done
echo "parse-server did not answer; see stubs/parse-server/server.log" >&2
exit 1
