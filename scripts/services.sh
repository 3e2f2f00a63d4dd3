#!/usr/bin/env bash
# Makes sure every host the program needs is up: MariaDB (database hdtech), Redis, RabbitMQ,
# then the stand-ins under stubs/ (each stubs/*/start.sh is idempotent).
set -e
cd "$(dirname "$0")/.."
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() { for _ in $(seq 1 60); do up "$1" && return 0; sleep 1; done; echo "port $1 did not open" >&2; return 1; }

if ! up 3306; then start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd; wait_port 3306; fi
if ! up 6379; then redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no --dir /var/lib/redis --logfile /var/log/redis/ci.log; wait_port 6379; fi
if ! up 5672; then rabbitmq-server -detached; wait_port 5672; fi
for _ in $(seq 1 30); do mariadb -uroot -e 'CREATE DATABASE IF NOT EXISTS hdtech CHARACTER SET utf8mb4' && break; sleep 1; done

for s in stubs/*/start.sh; do
    [ -f "$s" ] && bash "$s"
done
