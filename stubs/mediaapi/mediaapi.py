#!/usr/bin/env python3
"""Stand-in for the app's media API server: the `dd.php?videourl=<page>` service behind
app.scraper.ApiClient (read by VideoListCallback and VideoListFallbackCallback), which cannot be had.

It is not part of the app. It fetches the page it is asked about and lists the media it finds there:
<video> and <source> tags, og:video meta tags and links to media files. The answer has the shape the
callbacks read: one JSON object inside [ ], with Video_1_Url, Video_1_WH ("<width>x<height>", "0x0"
when the page tells no size), Video_2_..., Video_Title and Video_Image.

Start it (Python 3, standard library only) with
    python3 stubs/mediaapi/mediaapi.py 8765
and point the app at it with the "api_base_url" preference set to "http://127.0.0.1:8765/".
"""
import json
import re
import sys
import urllib.parse
import urllib.request
from html.parser import HTMLParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

USER_AGENT = ("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
              "(KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
MEDIA_FILE = re.compile(r"\.(mp4|m4v|webm|mov|mkv|3gp|mp3|m4a|ogg)(\?|#|$)", re.IGNORECASE)


class MediaFinder(HTMLParser):
    def __init__(self, base):
        super().__init__(convert_charrefs=True)
        self.base = base
        self.media = []  # [url, width, height, hint]
        self.meta = {}
        self.title = ""
        self.in_title = False
        self.video = None  # attributes of the <video> being read

    def add(self, url, width=None, height=None, hint=None):
        if url and not url.startswith(("data:", "blob:", "javascript:")):
            self.media.append([urllib.parse.urljoin(self.base, url.strip()), width, height, hint])

    def handle_starttag(self, tag, attrs):
        a = {k.lower(): (v or "") for k, v in attrs}
        if tag == "video":
            self.video = a
            self.add(a.get("src"), a.get("width"), a.get("height"))
            if a.get("poster"):
                self.meta.setdefault("poster", urllib.parse.urljoin(self.base, a["poster"]))
        elif tag == "source" and self.video is not None:
            self.add(a.get("src"), self.video.get("width"), self.video.get("height"),
                     a.get("size") or a.get("res") or a.get("label"))
        elif tag == "meta":
            key = (a.get("property") or a.get("name") or "").lower()
            if key and "content" in a:
                self.meta.setdefault(key, a["content"])
        elif tag == "a" and MEDIA_FILE.search(a.get("href", "")):
            self.add(a.get("href"))
        elif tag == "title":
            self.in_title = True

    def handle_endtag(self, tag):
        if tag == "video":
            self.video = None
        elif tag == "title":
            self.in_title = False

    def handle_data(self, data):
        if self.in_title:
            self.title += data


def size_of(url, width, height, hint):
    """The media's "<width>x<height>": from a <source>'s own size, the name, the tag's attributes."""
    found = re.search(r"(\d{3,4})p?$", hint or "")
    if found:
        return "%dx%s" % (int(found.group(1)) * 16 // 9, found.group(1))
    found = re.search(r"(\d{3,4})x(\d{3,4})", url)
    if found:
        return found.group(1) + "x" + found.group(2)
    if width and height and width.isdigit() and height.isdigit():
        return width + "x" + height
    found = re.search(r"[^\d](\d{3,4})p[^a-z]", url)
    if found:
        return "%dx%s" % (int(found.group(1)) * 16 // 9, found.group(1))
    return "0x0"


def answer(page):
    request = urllib.request.Request(page, headers={"User-Agent": USER_AGENT})
    with urllib.request.urlopen(request, timeout=20) as response:
        charset = response.headers.get_content_charset() or "utf-8"
        finder = MediaFinder(response.geturl())
        finder.feed(response.read().decode(charset, "replace"))
    meta = finder.meta
    for key in ("og:video", "og:video:url", "og:video:secure_url"):
        if meta.get(key):
            finder.add(meta[key], meta.get("og:video:width"), meta.get("og:video:height"))
    result = {}
    seen = set()
    for url, width, height, hint in finder.media:
        # The app's callbacks read a link up to its ".mp4", so only such links are answered.
        if url in seen or ".mp4" not in url:
            continue
        seen.add(url)
        n = len(seen)
        result["Video_%d_Url" % n] = url
        result["Video_%d_WH" % n] = size_of(url, width, height, hint)
    title = (meta.get("og:title") or finder.title.strip()
             or urllib.parse.urlparse(page).path.rstrip("/").split("/")[-1] or page)
    result["Video_Title"] = title
    # As the app's UrlProbeTask does, the media link stands in for a missing thumbnail.
    image = meta.get("og:image") or meta.get("poster")
    result["Video_Image"] = urllib.parse.urljoin(finder.base, image) if image else result.get("Video_1_Url")
    return [result]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path, _, query = self.path.partition("?")
        if not path.endswith("/dd.php") or not query.startswith("videourl="):
            self.reply(404, {"error": "ask dd.php?videourl=<page>"})
            return
        # The app appends the page URL as is, so everything after "videourl=" is the page.
        page = query[len("videourl="):]
        if not re.match(r"https?://", page):
            page = urllib.parse.unquote(page)
        try:
            self.reply(200, answer(page))
        except Exception as e:  # the page could not be fetched or read
            self.reply(502, {"error": str(e)})

    def reply(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("media API stand-in on http://127.0.0.1:%d/dd.php?videourl=<page>" % port, flush=True)
    server.serve_forever()
