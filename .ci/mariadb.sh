#!/usr/bin/env bash
# Starts the MariaDB server the user management tests and the started server use:
# installs Debian's mariadb-server if it is missing (as root), starts it on loopback
# only with a data folder of its own, and creates the test database and its user.
# Running it again while the server runs only makes sure the database and user exist.
# Settings (environment, with their defaults):
#   LANRENOR_DB_PORT=3306  LANRENOR_DB_NAME=lanrenor_test
#   LANRENOR_DB_USER=lanrenor  LANRENOR_DB_PASSWORD=lanrenor
#   LANRENOR_DB_DATADIR=/tmp/lanrenor-mariadb
set -euo pipefail
export PATH="$PATH:/usr/sbin:/sbin"

PORT=${LANRENOR_DB_PORT:-3306}
DB=${LANRENOR_DB_NAME:-lanrenor_test}
DB_USER=${LANRENOR_DB_USER:-lanrenor}
DB_PASSWORD=${LANRENOR_DB_PASSWORD:-lanrenor}
DATADIR=${LANRENOR_DB_DATADIR:-/tmp/lanrenor-mariadb}
SOCKET=$DATADIR/mariadbd.sock

if ! command -v mariadbd >/dev/null 2>&1; then
	if [ "$(id -u)" != 0 ]; then
		echo "mariadb.sh: mariadb-server is not installed, and installing it needs root" >&2
		exit 1
	fi
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

# mariadbd drops root privileges to the mysql user, made by the package
RUN_AS=()
if [ "$(id -u)" = 0 ]; then
	RUN_AS=(--user=mysql)
fi

if ! mariadb-admin --no-defaults --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
	if [ ! -d "$DATADIR/mysql" ]; then
		mkdir -p "$DATADIR"
		[ "$(id -u)" = 0 ] && chown mysql:mysql "$DATADIR"
		mariadb-install-db --no-defaults "${RUN_AS[@]}" --datadir="$DATADIR" \
			--auth-root-authentication-method=socket --skip-test-db >"$DATADIR/install.log" 2>&1 \
			|| { cat "$DATADIR/install.log" >&2; exit 1; }
	fi
	setsid mariadbd --no-defaults "${RUN_AS[@]}" --datadir="$DATADIR" --socket="$SOCKET" \
		--port="$PORT" --bind-address=127.0.0.1 --skip-name-resolve \
		--pid-file="$DATADIR/mariadbd.pid" --log-error="$DATADIR/error.log" \
		</dev/null >/dev/null 2>&1 &
	for _ in $(seq 1 60); do
		if mariadb-admin --no-defaults --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
			break
		fi
		sleep 1
	done
	if ! mariadb-admin --no-defaults --socket="$SOCKET" -uroot ping >/dev/null 2>&1; then
		echo "mariadb.sh: MariaDB did not start; its log:" >&2
		tail -n 30 "$DATADIR/error.log" >&2 || true
		exit 1
	fi
fi

mariadb --no-defaults --socket="$SOCKET" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$DB_USER'@'localhost';
SQL

echo "MariaDB ready on 127.0.0.1:$PORT, database $DB, user $DB_USER"
