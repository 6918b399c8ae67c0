#!/usr/bin/env bash
# Gives the tests and the example a local MariaDB on loopback: installs mariadb-server when it is
# missing, starts it on a data folder of the project's, and loads the schema into an empty database.
# Run again, it reuses the running server and leaves the tables empty.
set -eu
cd "$(dirname "$0")/.."
DB_DIR=${DB_DIR:-$PWD/.mariadb}
DB_PORT=${DB_PORT:-3306}
DB_NAME=${DB_NAME:-imj}
DB_USER=${DB_USER:-imj}
DB_PASSWORD=${DB_PASSWORD:-imj}
SOCK=$DB_DIR/mariadbd.sock

if ! command -v mariadbd >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

ping() { mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1; }

if ! ping; then
    if [ ! -d "$DB_DIR/data/mysql" ]; then
        mkdir -p "$DB_DIR/data"
        mariadb-install-db --no-defaults --user=root --datadir="$DB_DIR/data" >"$DB_DIR/install.log"
    fi
    setsid mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --socket="$SOCK" \
        --port="$DB_PORT" --bind-address=127.0.0.1 --character-set-server=utf8mb4 \
        >"$DB_DIR/mariadbd.log" 2>&1 < /dev/null &
    for i in $(seq 60); do
        ping && break
        sleep 1
    done
    ping || { cat "$DB_DIR/mariadbd.log"; exit 1; }
fi

mariadb --no-defaults --socket="$SOCK" -uroot <<SQL
drop database if exists $DB_NAME;
create database $DB_NAME character set utf8mb4;
create user if not exists '$DB_USER'@'localhost' identified by '$DB_PASSWORD';
grant all on $DB_NAME.* to '$DB_USER'@'localhost';
SQL
mariadb --no-defaults --socket="$SOCK" -uroot "$DB_NAME" < src/main/resources/schema-mysql.sql
echo "MariaDB on 127.0.0.1:$DB_PORT, database $DB_NAME, user $DB_USER"
