#!/usr/bin/env bash
# Starts the program with all it needs on http://127.0.0.1:8080 (extra arguments go to Spring, e.g. --hd.fileupload.type=FTP).
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B -q -DskipTests package
exec java -jar target/hdtech-1.0.0.jar "$@"
