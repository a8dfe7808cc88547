#!/usr/bin/env python3
# Stand-in for the shop's backend (the *.example hosts of the app: shop, groupbuy, deals, dealsite,
# partner, feedback, collector, api.weibo.example for the Weibo status post and open.t.qq.example for the
# Tencent Weibo post). The app reaches it as an HTTP proxy, so requests arrive as
# "GET http://www.shop.example/path?query"; it answers by path whatever the host. Seed data comes from
# data.json beside this file; every change (sessions, users, orders, counters, reports, feedback, SMS
# codes, flash-sale entries, posts) is kept in memory only, so each run starts from the seed. GET /__state
# returns that state as JSON for tests.
# Usage: python3 server.py PORT
import hashlib
import html
import json
import os
import random
import re
import secrets
import struct
import sys
import threading
import time
import zlib
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
	DATA = json.load(f)
IMG = "http://img.shop.example/img/"
LOCK = threading.Lock()
SESSIONS = {}  # session id -> uid
STATE = {"addgroup": {}, "update_hits": {}, "identity": {}, "reports": [], "feedback": [], "sms": {},
	"weibo": [], "qq_weibo": [], "miaosha": {}, "requests": []}
MIAOSHA_START = {}  # product_id -> time the sale opens (set when its page is first asked for)
CATS = {c["category_alias"]: c for c in DATA["categories"]}


def md5(s):
	return hashlib.md5(s.encode("utf-8")).hexdigest()


def num(s, default):
	try:
		return int(s)
	except (TypeError, ValueError):
		return default


def price(d):
	return float(d["product_active_price"])


# ---------- deals ----------

def specific(v):
	return v not in (None, "", "all", "null", "0")


def in_cat(d, alias):
	if alias == "today":
		return d["today"] == "1"
	return d["category_alias"] == alias or CATS[d["category_alias"]]["parent"] == alias


def cid_alias(cid):
	return next((c["category_alias"] for c in DATA["categories"] if c["cid"] == cid), None)


def group_entry(d):
	return {k: v for k, v in d.items() if k not in ("list_type", "category_alias", "seller_id")}


def groups(q, u):
	typ, page, size = num(q.get("type"), 0), max(1, num(q.get("page"), 1)), max(1, num(q.get("pagesize"), 20))
	c, cid = q.get("c"), q.get("cid")
	sel = [d for d in DATA["deals"] if d["list_type"] == typ]
	name = "全部"
	if specific(c):
		sel = [d for d in sel if (c == "today" or c in CATS) and in_cat(d, c)]
		name = "今日新单" if c == "today" else CATS[c]["category_name"] if c in CATS else c
	if specific(cid):
		alias = cid_alias(cid)
		sel = [d for d in sel if alias and in_cat(d, alias)]
		name = CATS[alias]["category_name"] if alias else name
	# Nothing of today's deals matches: say so under "" (RelatedProductsActivity reads optBoolean("")) and
	# recommend the best sellers instead.
	none = not sel and typ == 0 and (specific(c) or specific(cid))
	if none:
		sel = sorted((d for d in DATA["deals"] if d["list_type"] == 0), key=lambda d: -int(d["product_payed_num"]))[:6]
	order = q.get("order", "0")
	if order == "6":
		sel.sort(key=lambda d: d["product_post_date"], reverse=True)
	elif order == "2":
		sel.sort(key=lambda d: int(d["product_payed_num"]), reverse=True)
	elif order in ("3", "4"):
		sel.sort(key=price, reverse=order == "4")
	out = {"status": 0, "category_info": {"category_name": name},
		"categorys": [{"category_alias": a, "category_name": ct["category_name"],
			"number": str(sum(1 for d in DATA["deals"] if d["list_type"] == 0 and in_cat(d, a)))}
			for a, ct in CATS.items()],
		"groups": [group_entry(d) for d in sel[(page - 1) * size:page * size]]}
	if none:
		out[""] = True
	if typ == 0 and page == 1:
		home = DATA["home"]
		out.update(home)
		out["adverts4"], out["adverts5"] = home["adverts2"][0], home["adverts3"][0]
	return out


def deal(gid):
	return next((d for d in DATA["deals"] if d["product_group_id"] == gid), None)


def detail(q, u):
	d = deal(q.get("gid"))
	if not d:
		return {"status": 1, "error": "商品不存在"}
	gid, s = d["product_group_id"], DATA["sellers"][d["seller_id"]]
	out = group_entry(d)
	base = d["pic"][:-len(".png")]
	out.update({"seller": {k: s[k] for k in ("seller_id", "goodrate", "seller_taobao_nick", "seller_shop_address",
			"seller_shop_rank_pic")},
		"images": [{"small": "%s_s%d.png" % (base, i), "big": "%s_b%d.png" % (base, i)} for i in range(3)],
		"pics": ["%s_b%d.png" % (base, i) for i in range(3)],
		"url": "http://m.shop.example/item?gid=" + gid, "ww_url": "http://m.shop.example/ww/" + s["seller_id"],
		"product_location": s["product_location"]})
	out["product_comment_count"] = len(DATA["comments"].get(gid, []))
	near = [x for x in DATA["deals"] if x is not d and x["list_type"] == d["list_type"]]
	near.sort(key=lambda x: CATS[x["category_alias"]]["parent"] != CATS[d["category_alias"]]["parent"])
	out["relates"] = [{k: x[k] for k in ("pic", "product_active_price", "product_price", "product_group_id")}
		for x in near[:2]]
	return out


def comments(q, u):
	cm = DATA["comments"].get(q.get("gid"), [])
	page, size = max(1, num(q.get("page"), 1)), max(1, num(q.get("pagesize"), 20))
	return {"status": 0, "count": len(cm), "list": cm[(page - 1) * size:page * size]}


def sellerinfo(q, u):
	d = deal(q.get("id"))
	return {"status": 0, "qq": DATA["sellers"][d["seller_id"]]["qq"]} if d else {"status": 1, "error": "商品不存在", "qq": ""}


def count(table, key, sub=None):
	if sub is None:
		table[key] = table.get(key, 0) + 1
	else:
		table.setdefault(key, {})[sub] = table.setdefault(key, {}).get(sub, 0) + 1
	return {"status": 0}


def category_list(q, u):
	tops = sorted((c for c in DATA["categories"] if not c["parent"]), key=lambda c: int(c["cid"]))
	data = []
	for t in tops:
		kids = sorted((c for c in DATA["categories"] if c["parent"] == t["category_alias"]), key=lambda c: int(c["cid"]))
		data.append({"id": t["cid"], "category_name": t["category_name"], "list": [{"name": c["category_name"],
			"pic_url": c["pic_url"], "c": c["category_alias"], "cid": c["cid"]} for c in kids or [t]]})
	return {"status": 0, "data": data}


# ---------- usage reports, feedback ----------

def report(kind):
	def handle(q, u):
		if md5(q.get("uid", "") + "record_app_hers") != q.get("md5", "").lower():
			return {"status": 1, "error": "md5校验失败"}
		STATE["reports"].append(dict(q, kind=kind))
		return {"status": 0}
	return handle


def advice(q, u):
	if md5(q.get("uid", "") + "YOUR_AGENT_CODE") != q.get("md5", "").lower():
		return {"status": "1", "error": "md5校验失败"}
	if not q.get("content"):
		return {"status": "1", "error": "内容不能为空"}
	STATE["feedback"].append({k: q.get(k, "") for k in ("uid", "app", "type", "phone", "content")})
	return {"status": "0"}


# ---------- accounts ----------

def user_json(u):
	return {"status": "0", "uid": u["uid"], "usersecretcode": u["usersecretcode"], "username": u["username"],
		"pic_url": u["pic_url"]}


def new_user(username, **extra):
	uid = str(max(int(x["uid"]) for x in DATA["users"]) + 1)
	u = dict({"uid": uid, "usersecretcode": secrets.token_hex(8), "username": username, "password": "", "phone": "",
		"pic_url": IMG + "avatar_%s.png" % uid, "cart": 0}, **extra)
	DATA["users"].append(u)
	return u


def signed_in(u):
	sid = secrets.token_hex(16)
	SESSIONS[sid] = u["uid"]
	return 200, user_json(u), {"Set-Cookie": "SID=%s; Path=/" % sid}


def login(q, u):
	name, pw = q.get("username", ""), q.get("password", "")
	u = next((x for x in DATA["users"] if name in (x["username"], x["phone"]) and pw and x["password"] == pw), None)
	if not u:
		return 401, "用户名或密码错误", {"Content-Type": "text/plain; charset=utf-8"}
	return signed_in(u)


def send_phone_verify(q, u):
	phone = q.get("phonenum", "")
	if not re.fullmatch(r"1\d{10}", phone):
		return {"status": "1", "error": "手机号码格式不正确"}
	code = "%06d" % random.randrange(1000000)
	STATE["sms"][phone] = code
	print("SMS code for %s: %s" % (phone, code), flush=True)
	return {"status": "0", "isold": "1" if any(x["phone"] == phone for x in DATA["users"]) else "0"}


def phonelogin(q, u):
	phone, code, pw = q.get("phonenum", ""), q.get("verifycode", ""), q.get("password", "")
	if not code or STATE["sms"].get(phone) != code:
		return {"status": "1", "error": "验证码错误"}
	u = next((x for x in DATA["users"] if x["phone"] == phone), None)
	if not u and not pw:
		return {"status": "1", "error": "请设置密码"}
	del STATE["sms"][phone]
	if not u:
		u = new_user(phone, phone=phone, password=pw)
	elif pw:
		u["password"] = pw
	return signed_in(u)


def thirdlogin(q, u):
	kind, openid = q.get("type"), q.get("openid", "")
	if kind not in ("sina", "qq") or not openid or not q.get("access_token"):
		return {"status": "1", "error": "第三方登录失败"}
	key = kind + "_openid"
	u = next((x for x in DATA["users"] if x.get(key) == openid), None)
	return signed_in(u or new_user(("微博用户" if kind == "sina" else "QQ用户") + openid[-4:], **{key: openid}))


def logout(sid):
	SESSIONS.pop(sid, None)
	return 200, {"status": 0}, {"Set-Cookie": "SID=; Path=/; Max-Age=0"}


def synclogin(q, u):
	u = next((x for x in DATA["users"] if x["uid"] == q.get("uid")), None)
	if not u or q.get("code", "").lower() != md5(u["uid"] + ":" + u["usersecretcode"]):
		return 403, page("登录校验失败"), {"Content-Type": "text/html; charset=utf-8"}
	headers = signed_in(u)[2]
	headers["Location"] = q.get("url") or "http://m.shop.example/"
	return 302, b"", headers


def need_user(fn):
	def handle(q, u):
		return fn(q, u) if u else {"status": 1, "error": "未登录"}
	return handle


def order_counts(u):
	mine = [o for o in DATA["orders"] if o["uid"] == u["uid"] and o["statustype"] != -1]
	return [u["cart"]] + [sum(1 for o in mine if o["type"] == t) for t in range(5)]


def profile(q, u):
	return {"status": 0, "user": {k: v for k, v in user_json(u).items() if k != "status"}, "order": order_counts(u)}


def ordercount(q, u):
	return dict({str(i): n for i, n in enumerate(order_counts(u))}, status=0)


def orderlist(q, u):
	t, page, size = num(q.get("type"), 0), max(1, num(q.get("page"), 1)), max(1, num(q.get("pagesize"), 10))
	mine = [o for o in DATA["orders"] if o["uid"] == u["uid"] and o["type"] == t]
	return {"status": 0, "list": [{k: v for k, v in o.items() if k not in ("uid", "type")}
		for o in mine[(page - 1) * size:page * size]]}


def confirmreceipt(q, u):
	o = next((o for o in DATA["orders"] if o["uid"] == u["uid"] and o["order_id"] == q.get("orderid")), None)
	if not o or o["statustype"] != 2:
		return {"status": 1, "error": "订单不能确认收货"}
	o.update(statustype=3, type=3, statusmsg="待评价")
	return {"status": 0}


def ticketlist(q, u):
	now = time.time()
	return {"status": 0, "list": [dict({k: v for k, v in c.items() if k != "uid"}, isexpired=int(c["out_time"] < now))
		for c in DATA["coupons"] if c["uid"] == u["uid"]]}


# ---------- flash sale ----------

def sale(q):
	return next((m for m in DATA["miaosha"] if m["product_id"] == q.get("product_id")), None)


def miaosha(q, u):
	m = sale(q)
	if not m:
		return {"status": "-1", "error": "活动不存在"}
	start = MIAOSHA_START.setdefault(m["product_id"], time.time() + m["countdown"])
	e = STATE["miaosha"].get(m["product_id"], {}).get(q.get("phone_cord", ""), {})
	return {"title": m["title"], "price": m["price"], "color": m["color"], "size": m["size"], "pics": m["pics"],
		"left_time": max(0, int(start - time.time() + 0.999)), "status": e.get("status", "0"), "person": e.get("person", {})}


def submit_miaosha(q, u):
	m = sale(q)
	if not m or time.time() < MIAOSHA_START.get(m["product_id"], float("inf")):
		return {"status": "0", "error": "秒杀尚未开始"}
	entries = STATE["miaosha"].setdefault(m["product_id"], {})
	e = entries.get(q.get("phone_cord", ""))
	if not e:
		e = entries[q.get("phone_cord", "")] = {"status": "1" if m["stock"] > 0 else "2"}
		m["stock"] -= e["status"] == "1"
	return {"status": e["status"]}


def submit_user_info(q, u):
	m = sale(q)
	e = m and STATE["miaosha"].get(m["product_id"], {}).get(q.get("phone_cord", ""))
	if not e or e["status"] != "1" or not all(q.get(k) for k in ("name", "phone", "address")):
		return {"status": "0", "error": "提交失败"}
	e["person"] = {k: q[k] for k in ("name", "phone", "address")}
	return {"status": "1"}


# ---------- Weibo, version ----------

def weibo_update(q, u):
	if not q.get("access_token") or not q.get("status"):
		return 400, {"error": "invalid access_token or empty status"}, {}
	STATE["weibo"].append({"id": len(STATE["weibo"]) + 1, "text": q["status"], "access_token": q["access_token"]})
	return {"id": len(STATE["weibo"])}


def qq_weibo_add(q, u):
	if not q.get("access_token") or not q.get("openid") or not q.get("content"):
		return 400, {"error": "invalid access_token, openid or empty content"}, {}
	STATE["qq_weibo"].append({"id": len(STATE["qq_weibo"]) + 1, "text": q["content"], "openid": q["openid"]})
	return {"id": len(STATE["qq_weibo"])}


def state(q, u):
	if q.get("android_version"):
		DATA["android"]["android_version"] = num(q["android_version"], 1)
	return dict(STATE, users=[{k: x[k] for k in ("uid", "username", "phone", "password")} for x in DATA["users"]],
		orders={o["order_id"]: o["statustype"] for o in DATA["orders"]}, sessions=len(SESSIONS))


ROUTES = {
	"/at/mobile_new/groups": groups,
	"/at/mobile/item_new": detail,
	"/at/mobile/comments": comments,
	"/f/mobile/getsellerinfo": sellerinfo,
	"/at/product/addgroup": lambda q, u: count(STATE["addgroup"], q.get("gid", "")),
	"/at/mobile_new/update_hits": lambda q, u: count(STATE["update_hits"], q.get("product_id", ""), q.get("hits_type", "")),
	"/at/mobile_new/identity": lambda q, u: count(STATE["identity"], q.get("id", "")),
	"/at/mobile/android_version": lambda q, u: dict(DATA["android"]),
	"/at/mobile_new/category_list": category_list,
	"/record/advice": advice,
	"/f/mobile/login": login,
	"/f/mobile/send_phone_verify": send_phone_verify,
	"/f/mobile/phonelogin": phonelogin,
	"/f/mobile/thirdlogin": thirdlogin,
	"/f/mobile/logout": logout,
	"/f/mobile/synclogin": synclogin,
	"/f/mobile/profile": need_user(profile),
	"/f/mobile/ordercount": need_user(ordercount),
	"/f/mobile/orderlist": need_user(orderlist),
	"/f/mobile/confirmreceipt": need_user(confirmreceipt),
	"/f/mobile/ticketlist": need_user(ticketlist),
	"/at/mobile/miaosha": miaosha,
	"/at/mobile/submit_miaosha": submit_miaosha,
	"/at/mobile/submit_user_info": submit_user_info,
	"/2/statuses/update": weibo_update,
	"/api/t/add": qq_weibo_add,
	"/__state": state,
}
ROUTES.update({"/record/" + k: report(k) for k in ("initial", "run", "stop", "back", "front", "event")})


# ---------- images, pages, apk ----------

PNGS = {}


def png(name, w=64, h=64):
	if name not in PNGS:
		rgb = bytes.fromhex(md5(name)[:6])
		def chunk(tag, data):
			return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
		raw = (b"\x00" + rgb * w) * h
		PNGS[name] = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
	return PNGS[name]


def page(title):
	return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
		"<body><h1>%s</h1></body></html>" % ((html.escape(title),) * 2)).encode("utf-8")


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		self.handle_any(b"")

	def do_POST(self):
		self.handle_any(self.rfile.read(num(self.headers.get("Content-Length"), 0)))

	def handle_any(self, body):
		url = urlsplit(self.path)
		host = url.hostname or (self.headers.get("Host") or "").split(":")[0]
		q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		q.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()})
		# synclogin's url comes unencoded from most callers (...&url=http://h/p?a=1&wirelessApp): the target is
		# everything after url=, decoded once
		target = re.search(r"(?:^|&)url=(.*)", url.query)
		if target:
			q["url"] = unquote(target.group(1))
		cookie = SimpleCookie(self.headers.get("Cookie") or "")
		sid = cookie["SID"].value if "SID" in cookie else None
		path = url.path or "/"
		try:
			with LOCK:
				if path != "/__state":
					full = self.path if self.path.startswith("http") else "http://%s%s" % (host, self.path)
					STATE["requests"] = STATE["requests"][-499:] + [self.command + " " + full]
				user = next((x for x in DATA["users"] if x["uid"] == SESSIONS.get(sid)), None)
				fn = ROUTES.get(path)
				if fn:
					res = logout(sid) if fn is logout else fn(q, user)
				elif path.startswith("/img/") or re.search(r"\.(png|jpe?g|gif)$", path, re.I):
					res = 200, png(path.rsplit("/", 1)[-1]), {"Content-Type": "image/png"}
				elif path.endswith(".apk"):
					res = 200, b"PK\x03\x04stand-in apk", {"Content-Type": "application/vnd.android.package-archive"}
				else:
					res = 200, page(host + path), {"Content-Type": "text/html; charset=utf-8"}
		except Exception as e:
			res = 500, {"status": 1, "error": "%s: %s" % (type(e).__name__, e)}, {}
		status, data, headers = res if isinstance(res, tuple) else (200, res, {})
		if isinstance(data, (dict, list)):
			data = json.dumps(data, ensure_ascii=False).encode("utf-8")
			headers.setdefault("Content-Type", "application/json; charset=utf-8")
		elif isinstance(data, str):
			data = data.encode("utf-8")
		self.send_response(status)
		for k, v in headers.items():
			self.send_header(k, v)
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)


if __name__ == "__main__":
	server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
	print("shop stand-in listening on 127.0.0.1:%s" % sys.argv[1], flush=True)
	server.serve_forever()
