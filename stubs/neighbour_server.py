#!/usr/bin/env python3
# Stand-in for the Neighbour app's server: the ASP.NET web services guest.asmx and mobile.asmx
# (MobileService/...), the image download (download.axd), the household and policy pages
# (DemolitionPage/*.aspx) and the update files (update/<appName>.txt and .apk).
# Every reply is computed from data.json and the images next to this file; registrations,
# SMS codes and ratings are kept in memory while it runs. SMS codes are printed as
# "SMS <mobile> <code>" on standard output. Python 3 standard library only.
import base64
import hashlib
import html
import json
import os
import random
import signal
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
IMAGES = {}  # file name -> (md5, size)
for name in sorted(os.listdir(os.path.join(HERE, "images"))):
    with open(os.path.join(HERE, "images", name), "rb") as f:
        IMAGES[name] = (hashlib.md5(f.read()).hexdigest(), os.path.getsize(os.path.join(HERE, "images", name)))
CODES = {}  # mobile -> SMS code
LOCK = threading.Lock()


def dumps(value):
    return json.dumps(value, ensure_ascii=False, separators=(",", ":"))


def clean(text):
    # user input must stay readable by SJson: no quote, backslash, newline, no lone structure char
    text = text.replace('"', "”").replace("\\", "＼").replace("\r", " ").replace("\n", " ")
    return text.translate(str.maketrans("[]{},:", "【】｛｝，：")) if len(text) == 1 else text


def image(name):
    md5, size = IMAGES[name]
    return "%s,download.axd?md5=%s,%s,%d" % (name, md5, md5, size)


def rows(items):
    return [dict(r, 图片=image(r["图片"])) if "图片" in r else dict(r) for r in items]


def project(prj_id):
    return next((p for p in DATA["项目"] if p["ID"] == str(prj_id)), None)


def household(prj_id, code):
    return next((h for h in DATA["产权情况"] if h["项目ID"] == str(prj_id) and h["身份证"] == code), None)


def household_by_id(cqqkid):
    return next((h for h in DATA["产权情况"] if h["产权情况ID"] == cqqkid), None)


def table(columns, records):
    return dumps({"列定义": [{"Caption": c, "DataType": t} for c, t in columns],
                  "数据": [{c: {"DataType": t, "OldValue": r[c], "NewValue": r[c]} for c, t in columns}
                         for r in records]})


# ---------- guest.asmx ----------

def profile(user):
    regions = []
    for r in DATA["区域"]:
        if r["ID"] in user["区域"]:
            prjs = [{"ID": p["ID"], "项目名称": p["项目名称"]} for p in DATA["项目"] if p["区域ID"] == r["ID"]]
            regions.append({"ID": r["ID"], "区域": r["区域"], "服务器地址": r["服务器地址"], "项目列表": prjs})
    return dumps({"用户名": user["用户名"], "手机号": user["手机号"], "身份证": user["身份证"],
                  "设备号": user["设备号"], "区域列表": regions})


def Login(a):
    user = next((u for u in DATA["用户"] if u["设备号"] == a["deviceID"]), None)
    return profile(user) if user else ""


def LoginCode(a):
    mobile = a["mobile"]
    if len(mobile) != 11 or not mobile.isdigit():
        return "手机号码必须是11位数字!"
    code = "%06d" % random.randint(0, 999999)
    CODES[mobile] = code
    print("SMS %s %s" % (mobile, code), flush=True)
    return "验证码已发送到%sxxxx%s" % (mobile[:3], mobile[7:])


def Register(a):
    mobile, device = a["mobile"], a["deviceID"]
    if not CODES.get(mobile) or CODES[mobile] != a["loginCode"]:
        return "验证码错误!"
    if not a["userName"].strip():
        return "用户名必须填写!"
    del CODES[mobile]
    user = next((u for u in DATA["用户"] if u["手机号"] == mobile), None)
    if user is None:
        user = {"手机号": mobile, "设备号": "", "区域": [r["ID"] for r in DATA["区域"]]}
        DATA["用户"].append(user)
    for other in DATA["用户"]:
        if other["设备号"] == device:
            other["设备号"] = ""
    user.update(用户名=clean(a["userName"]), 身份证=clean(a["code"]), 设备号=device)
    return profile(user)


def SetCurrentProjectID(a):
    for u in DATA["用户"]:
        if u["设备号"] == a["deviceID"]:
            u.update(当前区域=a["regionID"], 当前项目=a["prjID"])
    return "OK"


# ---------- mobile.asmx ----------

def GetSigningRate(a):
    hs = [h for h in DATA["产权情况"] if h["项目ID"] == a["prjID"]]
    count = lambda kind, signed: str(sum(1 for h in hs if h["类型"] == kind and (not signed or h["已签约"] == "是")))
    return dumps({"居民总产数": count("居民", False), "居非混总产数": count("居非混", False),
                  "居民已签约": count("居民", True), "居非混已签约": count("居非混", True)})


def NoticeList(a):
    return dumps([{"ID": n["ID"], "通知": n["通知"], "发布日期": n["发布日期"]}
                  for n in DATA["通知"] if n["项目ID"] == a["prjID"]])


def articles(prj_id, kind):
    p = project(prj_id)
    return [dict(x, 审批表ID=x["ID"], 项目名称=p["项目名称"]) for x in DATA["文章"]
            if x["项目ID"] == prj_id and x["类别"] == kind] if p else []


def NewsList(a):
    items = [dict(x, 标题图片=";".join(image(i) for i in x["标题图片"])) for x in articles(a["prjID"], "新闻")]
    return table([("审批表ID", "INT"), ("新闻种类ID", "INT"), ("标题", "STRING"), ("发布日期", "DATETIME"),
                  ("项目名称", "STRING"), ("回复数", "INT"), ("标题图片", "STRING")], items)


def QuestList(a):
    return table([("审批表ID", "INT"), ("标题", "STRING"), ("发布日期", "DATETIME"), ("项目名称", "STRING")],
                 articles(a["prjID"], "问答"))


def NewsDetail(a):
    x = next((x for x in DATA["文章"] if x["ID"] == a["spbID"]), None)
    if x is None:
        return "[]"
    title = {"标题": x["标题"], "发布日期": x["发布日期"], "项目名称": project(x["项目ID"])["项目名称"]}
    return dumps([title] + rows(x["内容"]))


def VilageList(a):
    items = [dict(v, 审批表ID=v["ID"], 小区图片=image(v["小区图片"])) for v in DATA["房源"] if v["项目ID"] == a["prjID"]]
    return table([("审批表ID", "INT"), ("小区名称", "STRING"), ("小区简介", "STRING"), ("小区图片", "STRING")], items)


def VilageDetail(a):
    v = next((v for v in DATA["房源"] if v["ID"] == a["spbID"]), {})
    return dumps({k: rows(v.get(k, [])) for k in ("基本介绍", "周边配套", "房型示意")})


def JudgeList(a):
    h = household(a["prjID"], a["code"])
    if h is None:
        return dumps({"经办人": [], "评价": []})
    handlers = []
    for j in DATA["经办人"]:
        if j["项目ID"] == a["prjID"]:
            with open(os.path.join(HERE, "images", j["照片"]), "rb") as f:
                photo = base64.b64encode(f.read()).decode("ascii")
            handlers.append({"ID": j["ID"], "姓名": j["姓名"], "备注": j["备注"], "身份证照片": photo})
    stages = []
    for s in DATA["评价阶段"]:
        if s["项目ID"] == a["prjID"]:
            assigned = [{"经办人产权情况ID": x["ID"], "经办人ID": x["经办人ID"], "评论": x["评论"], "分值": x["分值"]}
                        for x in DATA["经办人产权情况"]
                        if x["评价阶段ID"] == s["ID"] and x["产权情况ID"] == h["产权情况ID"]]
            stages.append({"评价阶段ID": s["ID"], "评价阶段": s["评价阶段"], "评价经办人": assigned})
    return dumps({"经办人": handlers, "评价": stages})


def SubmitJudge(a):
    x = next((x for x in DATA["经办人产权情况"] if x["ID"] == a["jbrcqqkID"]), None)
    h = household_by_id(x["产权情况ID"]) if x else None
    if x is None or h["身份证"] != a["code"]:
        return "没有找到您的这条评价记录!"
    if x["评价阶段ID"] != a["parseID"]:
        return "评价阶段不符!"
    if a["grade"] not in ("1", "2", "3", "4", "5"):
        return "评分必须是1到5分!"
    x.update(分值=a["grade"], 评论=clean(a["comment"]))
    return "评价成功!"


def GetCqqk(a):
    h = household(a["prjID"], a["code"])
    return dumps({"产权情况ID": h["产权情况ID"], "联系地址": h["联系地址"]}) if h else ""


METHODS = {
    "guest.asmx": {f.__name__: f for f in (Login, LoginCode, Register, SetCurrentProjectID)},
    "mobile.asmx": {f.__name__: f for f in (GetSigningRate, NoticeList, NewsList, NewsDetail, QuestList, VilageList,
                                            VilageDetail, JudgeList, SubmitJudge, GetCqqk)},
}


# ---------- pages ----------

def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            "<title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (title, title, body))


def pairs(items, total=False):
    if not items:
        return "<p>尚未签约，暂无数据。</p>"
    trs = ["<tr><td>%s</td><td>%s</td></tr>" % (html.escape(k), html.escape(v)) for k, v in items]
    if total:
        trs.append("<tr><td>合计</td><td>%.2f</td></tr>" % sum(float(v) for _, v in items))
    return '<table border="1">%s</table>' % "".join(trs)


def household_page(kind, h):
    if kind == "BasicInfo":
        items = [("户主", h["户主"]), ("联系地址", h["联系地址"]), ("房屋类型", h["类型"]),
                 ("建筑面积(平方米)", h["建筑面积"]), ("签约情况", "已签约" if h["已签约"] == "是" else "未签约")]
        return page("基本资料", pairs(items))
    if kind == "ExpensesInfo":
        return page("协议金额(元)", pairs(h["协议金额"], True))
    if kind == "OutsideExpensesInfo":
        return page("其他奖励(元)", pairs(h["其他奖励"], True))
    return page("选房及其他", pairs(h["安置"]))


def policy_page(prj_id):
    p = project(prj_id)
    if p is None:
        return None
    items = "".join("<h4>%s</h4><p>%s</p>" % (html.escape(x["标题"]), html.escape(x["内容"]))
                    for x in DATA["政策"] if x["项目ID"] == prj_id)
    return page(html.escape(p["项目名称"]) + "政策", items)


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, ctype, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        parts = urlsplit(self.path).path.strip("/").split("/")
        fn = METHODS.get(parts[1], {}).get(parts[2]) if len(parts) == 3 and parts[0] == "MobileService" else None
        if fn is None:
            return self.reply(404, "text/plain; charset=utf-8", "not found")
        length = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
        args = {k: v[0] for k, v in form.items()}
        try:
            with LOCK:
                text = fn(args)
        except KeyError as e:
            return self.reply(500, "text/plain; charset=utf-8", "Missing parameter: %s" % e)
        self.reply(200, "text/xml; charset=utf-8", '<?xml version="1.0" encoding="utf-8"?>'
                   '<string xmlns="http://tempuri.org/">%s</string>' % escape(text))

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path, {k: v[0] for k, v in parse_qs(url.query).items()}
        ctype, body = "text/html; charset=utf-8", None
        if path == "/download.axd":
            name = next((n for n, (md5, _) in IMAGES.items() if md5 == query.get("md5", "").lower()), None)
            if name:
                with open(os.path.join(HERE, "images", name), "rb") as f:
                    ctype, body = "image/png", f.read()
        elif path.startswith("/DemolitionPage/") and path.endswith(".aspx"):
            kind = path[len("/DemolitionPage/"):-len(".aspx")]
            if kind == "PolicyInfo":
                body = policy_page(query.get("prjid", ""))
            elif kind in ("BasicInfo", "ExpensesInfo", "OutsideExpensesInfo", "ResettlementInfo"):
                h = household_by_id(query.get("cqqkid", ""))
                body = household_page(kind, h) if h else None
        elif path == "/update/%s.txt" % DATA["版本"]["应用"]:
            ctype, body = "text/plain; charset=utf-8", "%s\n%s\n" % (DATA["版本"]["versionCode"], DATA["版本"]["说明"])
        elif path == "/update/%s.apk" % DATA["版本"]["应用"]:
            with open(os.path.join(HERE, "update", DATA["版本"]["应用"] + ".apk"), "rb") as f:
                ctype, body = "application/vnd.android.package-archive", f.read()
        if body is None:
            return self.reply(404, "text/plain; charset=utf-8", "not found")
        self.reply(200, ctype, body)

    def log_message(self, *args):
        pass  # keep stdout/stderr quiet: stdout carries only the ready line and SMS lines


def stop(signum, frame):
    raise KeyboardInterrupt


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", 8088), Handler)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)  # also when started in the background, where SIGINT is ignored
    print("listening on 127.0.0.1:8088", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()
    sys.exit(0)
