#!/usr/bin/env python3
"""Stand-in for the outside speech service that com.util.BaiDuVocUtils calls (baidu.tokenUrl,
baidu.asrUrl, baidu.ttsUrl). It speaks the three REST calls BaiDuVocUtils makes and hands the real
work to Debian's packages: recognition to pocketsphinx (pocketsphinx_continuous with the US English
model of pocketsphinx-en-us), synthesis to espeak-ng. Python 3 standard library only.

  GET|POST /oauth/2.0/token?grant_type=client_credentials&client_id=KEY&client_secret=SECRET
      -> {"access_token": "...", "expires_in": 2592000}; a wrong key pair -> 401 {"error": "invalid_client", ...}
  POST /server_api  JSON {"format": "wav"|"pcm", "rate": 16000, "channel": 1, "cuid": "...",
                          "token": "...", "speech": "<base64>", "len": <bytes>}
      -> {"err_no": 0, "err_msg": "success.", "result": ["recognised text"]}
      -> {"err_no": 3302, ...} bad token; 3300 bad input; 3301 nothing recognised
  GET|POST /text2audio  tex=<text>&tok=<token>&cuid=...&ctp=1&lan=zh[&spd=0..15]
      -> audio/wav (16 bit mono); a bad token or empty text -> JSON {"err_no": 502|500, ...}

The accepted key pair comes from HD_SPEECH_API_KEY / HD_SPEECH_SECRET_KEY (start.sh sets the pair
that application.yml carries). Binds to 127.0.0.1 only.
Usage: speech_stub.py PORT
"""
import array
import base64
import io
import json
import os
import subprocess
import sys
import tempfile
import threading
import uuid
import wave
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

API_KEY = os.environ.get("HD_SPEECH_API_KEY", "hdtech-speech")
SECRET_KEY = os.environ.get("HD_SPEECH_SECRET_KEY", "hdtech-speech-secret")
TOKENS = set()
LOCK = threading.Lock()
RATE = 16000


def to_16k_mono(data, fmt, rate, channels):
    """16-bit PCM samples of a WAV (any rate, mono/stereo) or raw PCM, as 16 kHz mono."""
    if data[:4] == b"RIFF":
        with wave.open(io.BytesIO(data)) as w:
            if w.getsampwidth() != 2:
                raise ValueError("only 16 bit PCM")
            rate, channels = w.getframerate(), w.getnchannels()
            data = w.readframes(w.getnframes())
    elif fmt not in ("pcm", "raw"):
        raise ValueError("not a WAV file")
    samples = array.array("h")
    samples.frombytes(data[: len(data) - len(data) % 2])
    if sys.byteorder == "big":
        samples.byteswap()
    if channels > 1:
        samples = array.array("h", (sum(samples[i:i + channels]) // channels
                                    for i in range(0, len(samples) - channels + 1, channels)))
    if rate != RATE and len(samples) > 1:
        n = int(len(samples) * RATE / rate)
        out = array.array("h", bytes(2 * n))
        step = rate / RATE
        last = len(samples) - 1
        for i in range(n):
            pos = i * step
            j = int(pos)
            if j >= last:
                out[i] = samples[last]
            else:
                frac = pos - j
                out[i] = int(samples[j] * (1 - frac) + samples[j + 1] * frac)
        samples = out
    return samples


def recognise(samples):
    pad = array.array("h", bytes(RATE))  # half a second of silence around the speech
    with tempfile.NamedTemporaryFile(suffix=".wav", delete=False) as f:
        name = f.name
    try:
        with wave.open(name, "wb") as w:
            w.setnchannels(1)
            w.setsampwidth(2)
            w.setframerate(RATE)
            body = pad + samples + pad
            if sys.byteorder == "big":
                body.byteswap()
            w.writeframes(body.tobytes())
        out = subprocess.run(["pocketsphinx_continuous", "-infile", name, "-logfn", "/dev/null"],
                             capture_output=True, timeout=120)
        return " ".join(out.stdout.decode("utf-8", "replace").split())
    finally:
        os.unlink(name)


def synthesise(text, speed):
    voice = "cmn" if any("\u4e00" <= c <= "\u9fff" for c in text) else "en-us+klatt"
    with tempfile.TemporaryDirectory() as d:
        txt, wav = os.path.join(d, "in.txt"), os.path.join(d, "out.wav")
        with open(txt, "w", encoding="utf-8") as f:
            f.write(text)
        subprocess.run(["espeak-ng", "-v", voice, "-s", str(speed), "-b", "1", "-f", txt, "-w", wav],
                       check=True, capture_output=True, timeout=120)
        with open(wav, "rb") as f:
            return f.read()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def params(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        ctype = self.headers.get("Content-Type") or ""
        if "json" in ctype:
            return url.path, q, raw
        q.update({k: v[0] for k, v in parse_qs(raw.decode("utf-8", "replace")).items()})
        return url.path, q, raw

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        try:
            path, q, raw = self.params()
            if path == "/oauth/2.0/token":
                self.token(q)
            elif path == "/server_api":
                self.asr(raw)
            elif path == "/text2audio":
                self.tts(q)
            else:
                self.send(404, {"error": "not found"})
        except Exception as e:  # answer instead of dropping the connection
            self.send(500, {"err_no": 500, "err_msg": "internal error: %s" % e})

    def token(self, q):
        if q.get("grant_type") != "client_credentials":
            return self.send(400, {"error": "unsupported_grant_type",
                                   "error_description": "The authorization grant type is not supported"})
        if q.get("client_id") != API_KEY:
            return self.send(401, {"error": "invalid_client", "error_description": "unknown client id"})
        if q.get("client_secret") != SECRET_KEY:
            return self.send(401, {"error": "invalid_client",
                                   "error_description": "Client authentication failed"})
        tok = "24." + uuid.uuid4().hex
        with LOCK:
            TOKENS.add(tok)
        self.send(200, {"access_token": tok, "expires_in": 2592000, "scope": "audio_voice_assistant_get audio_tts_post"})

    def asr(self, raw):
        req = json.loads(raw.decode("utf-8") or "{}")
        sn = uuid.uuid4().hex
        if req.get("token") not in TOKENS:
            return self.send(200, {"err_no": 3302, "err_msg": "authentication failed.", "sn": sn})
        try:
            audio = base64.b64decode(req.get("speech") or "")
            samples = to_16k_mono(audio, str(req.get("format", "wav")).lower(),
                                  int(req.get("rate") or RATE), int(req.get("channel") or 1))
        except Exception as e:
            return self.send(200, {"err_no": 3300, "err_msg": "speech param error: %s" % e, "sn": sn})
        text = recognise(samples) if len(samples) else ""
        if not text:
            return self.send(200, {"err_no": 3301, "err_msg": "speech quality error.", "sn": sn})
        self.send(200, {"err_no": 0, "err_msg": "success.", "corpus_no": sn, "sn": sn, "result": [text]})

    def tts(self, q):
        if q.get("tok") not in TOKENS:
            return self.send(200, {"err_no": 502, "err_msg": "access token invalid or no longer valid"})
        text = (q.get("tex") or "").strip()
        if not text:
            return self.send(200, {"err_no": 500, "err_msg": "not support input"})
        try:
            speed = 80 + 16 * max(0, min(15, int(q.get("spd") or 5)))
        except ValueError:
            speed = 160
        self.send(200, synthesise(text, speed), "audio/wav")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18502
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("speech stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
