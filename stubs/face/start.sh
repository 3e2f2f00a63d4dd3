#!/usr/bin/env bash
# Starts the face-feature stand-in (stubs/face/FaceFeatures.java, JDK only, run from its source) that
# replaces the outside face-feature service of face.recUrl, on 127.0.0.1:18501.
# Idempotent: does nothing when the port already answers. Log: /tmp/hdface-stub.log
set -e
PORT=18501
DIR="$(cd "$(dirname "$0")" && pwd)"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if up; then exit 0; fi
nohup java -Djava.awt.headless=true "$DIR/FaceFeatures.java" "$PORT" >>/tmp/hdface-stub.log 2>&1 </dev/null &
for _ in $(seq 1 60); do up && exit 0; sleep 1; done
echo "face-feature stand-in did not open 127.0.0.1:$PORT (see /tmp/hdface-stub.log)" >&2
exit 1
