#!/usr/bin/env python3
"""Stand-in for the app's sound server, on loopback: GET /<lang>/<word> answers the word spoken by
Debian's espeak-ng as a WAV, 'en' in English and 'la' in Haitian Creole. Usage: server.py PORT"""
import subprocess
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, HTTPServer

VOICES = {'en': 'en', 'la': 'ht'}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = self.path.split('/')
        if len(parts) != 3 or parts[1] not in VOICES or not parts[2]:
            self.send_error(404)
            return
        word = urllib.parse.unquote(parts[2])
        wav = subprocess.run(['espeak-ng', '-v', VOICES[parts[1]], '--stdout', '--stdin'],
                             input=word.encode(), capture_output=True).stdout
        if not wav:
            self.send_error(500)
            return
        self.send_response(200)
        self.send_header('Content-Type', 'audio/wav')
        self.send_header('Content-Length', str(len(wav)))
        self.end_headers()
        self.wfile.write(wav)


HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
