#!/usr/bin/env bash
# Starts the speech stand-in (stubs/speech/speech_stub.py) that replaces the outside speech service
# of com.util.BaiDuVocUtils (access token, recognition, synthesis) on 127.0.0.1:18502. It hands the
# audio to Debian's pocketsphinx (+ pocketsphinx-en-us model) and the text to espeak-ng, installed
# here when missing. Accepted key pair: the baidu.apiKey / baidu.secretKey of application.yml.
# Idempotent: does nothing when the port already answers. Log: /tmp/hdspeech-stub.log
set -e
PORT=18502
DIR="$(cd "$(dirname "$0")" && pwd)"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if up; then exit 0; fi
if ! command -v pocketsphinx_continuous >/dev/null || [ ! -d /usr/share/pocketsphinx/model/en-us ] \
        || ! command -v espeak-ng >/dev/null; then
    apt-get update -q >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q -o DPkg::Lock::Timeout=600 \
        pocketsphinx pocketsphinx-en-us espeak-ng >/dev/null
fi
export HD_SPEECH_API_KEY=hdtech-speech HD_SPEECH_SECRET_KEY=hdtech-speech-secret
nohup python3 "$DIR/speech_stub.py" "$PORT" >>/tmp/hdspeech-stub.log 2>&1 </dev/null &
for _ in $(seq 1 30); do up && exit 0; sleep 1; done
echo "speech stand-in did not open 127.0.0.1:$PORT (see /tmp/hdspeech-stub.log)" >&2
exit 1
