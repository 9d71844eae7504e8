#!/usr/bin/env python3
# Stand-in for the app's backend: a small working replacement, written from the app's callers
# (see ../../../shared/notes/backend.md; the files beside this one hold the store, the ledger,
# the handlers and the report). This file is its HTTPS front and command line:
#   python3 stubs/backend/server.py --port 443 --cert CERT.pem --key KEY.pem --db PATH.sqlite
#           [--config stubs/backend/config.json]
# It answers for app-backend.example (ROOT_URL /mt_all/hishaab12/..., APP_INFO, BKASH_URL,
# SMS_URL) and www.app-backend.example (GET images under /mt_all/images/hishaab/csl/), routing
# by path. Python 3.11 standard library only. Prints "ready" once listening; stops on SIGTERM.
import argparse
import json
import os
import signal
import ssl
import sys
import threading
import time
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

import handlers  # noqa: E402
from store import Ctx, Fail, open_db  # noqa: E402

ROOT_PREFIX = '/mt_all/hishaab12/'
IMAGE_PREFIX = '/mt_all/images/hishaab/csl/'
LOCK = threading.Lock()
DB = None


def seed_reference(db, path):
    """District (and optional upazila) names from the shipped data file, once per database."""
    if db.execute('SELECT COUNT(*) FROM district').fetchone()[0] or not os.path.exists(path):
        return
    with open(path, encoding='utf-8') as fh:
        data = json.load(fh)
    for i, d in enumerate(data.get('districts', []), 1):
        db.execute('INSERT INTO district VALUES (?,?,?)', (i, d['name'], d['name_bn']))
        for u in d.get('upazilas', []):
            db.execute('INSERT INTO upazila (district_name, upazila_name, upazila_name_bn) VALUES (?,?,?)',
                       (d['name'], u['name'], u['name_bn']))


def dispatch(path, params):
    """(status, body bytes, content type) for one request."""
    if path.startswith(ROOT_PREFIX):
        fn = handlers.ROUTES.get(path[len(ROOT_PREFIX):])
    else:
        fn = handlers.ABSOLUTE.get(path)
    if fn is None:
        return 404, b'not found', 'text/plain; charset=UTF-8'
    ctype = 'text/html; charset=UTF-8'
    with LOCK:
        ctx = Ctx(DB)
        DB.execute('BEGIN IMMEDIATE')
        try:
            ans = fn(ctx, params)
            ctx.finish()
            for agent_id in ctx.touched:
                handlers.take_snapshot(ctx, agent_id)
            DB.execute('COMMIT')
        except Fail as e:
            DB.execute('ROLLBACK')
            ans = e.body
        except Exception:
            DB.execute('ROLLBACK')
            traceback.print_exc()
            return 500, b'error', 'text/plain; charset=UTF-8'
    if isinstance(ans, tuple):
        ans, ctype = ans[0], ans[1] + '; charset=UTF-8'
    if isinstance(ans, str):
        return 200, ans.encode('utf-8'), ctype
    return 200, json.dumps(ans, ensure_ascii=False).encode('utf-8'), 'application/json; charset=UTF-8'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'backend-stand-in'

    def _send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def _params(self, body=b''):
        q = urllib.parse.urlsplit(self.path).query
        params = {k: v[-1] for k, v in urllib.parse.parse_qs(q, keep_blank_values=True).items()}
        if body:
            form = urllib.parse.parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True)
            params.update({k: v[-1] for k, v in form.items()})
        return params

    def do_GET(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        if path.startswith(IMAGE_PREFIX):
            name = path[len(IMAGE_PREFIX):]
            if handlers.NAME_RE.match(name) and '..' not in name:
                f = os.path.join(handlers.IMAGE_DIR, name)
                if os.path.isfile(f):
                    with open(f, 'rb') as fh:
                        return self._send(200, fh.read(), 'image/jpeg')
            return self._send(404, b'not found', 'text/plain; charset=UTF-8')
        self._send(*dispatch(path, self._params()))

    def do_POST(self):
        n = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(n) if n else b''
        path = urllib.parse.urlsplit(self.path).path
        self._send(*dispatch(path, self._params(body)))

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s host=%s %s\n' % (time.strftime('%H:%M:%S'), self.address_string(),
                                                 self.headers.get('Host', '') if hasattr(self, 'headers') and self.headers else '',
                                                 fmt % args))


class TLSServer(ThreadingHTTPServer):
    """TLS handshake in the request's own thread, so one slow client never blocks accept()."""
    daemon_threads = True
    sslctx = None

    def finish_request(self, request, client_address):
        request.settimeout(30)
        try:
            request = self.sslctx.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            sys.stderr.write('%s tls handshake failed: %s\n' % (client_address[0], e))
            return
        try:
            self.RequestHandlerClass(request, client_address, self)
        finally:
            request.close()

    def handle_error(self, request, client_address):
        sys.stderr.write('%s connection error: %s\n' % (client_address[0], sys.exc_info()[1]))


def main():
    global DB
    ap = argparse.ArgumentParser(description='Stand-in for the app backend (HTTPS).')
    ap.add_argument('--port', type=int, default=443)
    ap.add_argument('--host', default='0.0.0.0')
    ap.add_argument('--cert', required=True)
    ap.add_argument('--key', required=True)
    ap.add_argument('--db', required=True)
    ap.add_argument('--config', default=os.path.join(HERE, 'config.json'))
    ap.add_argument('--images', help='folder for csl images (default: beside the database)')
    args = ap.parse_args()

    with open(args.config, encoding='utf-8') as fh:
        handlers.CONFIG.update(json.load(fh))
    handlers.IMAGE_DIR = args.images or os.path.join(os.path.dirname(os.path.abspath(args.db)),
                                                     os.path.splitext(os.path.basename(args.db))[0] + '-images')
    DB = open_db(args.db)
    data = handlers.CONFIG.get('districts_file', 'districts.json')
    seed_reference(DB, data if os.path.isabs(data) else os.path.join(HERE, data))

    sslctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    sslctx.load_cert_chain(args.cert, args.key)
    httpd = TLSServer((args.host, args.port), Handler)
    httpd.sslctx = sslctx

    def stop(*_):
        threading.Thread(target=httpd.shutdown, daemon=True).start()
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print('ready', flush=True)
    try:
        httpd.serve_forever()
    finally:
        httpd.server_close()
        with LOCK:
            DB.close()


if __name__ == '__main__':
    main()
