// Replacement for the B4J jServer page client script (b4j_ws.js); own code, speaks the protocol of anywheresoftware.b4j.object.WebSocket.
//
// Use:  <script src="/lannefen_ws.js" data-ws="/ws"></script>   (connects when the page is loaded)
//   or  <script src="/lannefen_ws.js"></script> ... lannefen_connect("/ws");
// Page script raises server events with lannefen_raiseEvent("name_event", {key: value}).
// Optional page hook: window.lannefen_onclose(closeEvent) runs when the connection ends.
(function () {
    "use strict";

    var ws = null;
    var waiting = [];            // messages sent while the socket is still connecting
    var answers = Promise.resolve(); // keeps answers to ...WithResult messages in order
    var pingTimer = null;

    function send(obj) {
        var text;
        try {
            text = JSON.stringify(obj);
        } catch (e) {
            text = JSON.stringify({ type: obj.type, event: obj.event, params: {}, data: String(obj.data) });
        }
        if (ws && ws.readyState === 1) {
            ws.send(text);
        } else if (ws && ws.readyState === 0) {
            waiting.push(text);
        }
    }

    function answer(value) {
        answers = answers.then(function () {
            return value;
        }).then(function (v) {
            send({ type: "data", data: v === undefined ? null : v });
        }, function (err) {
            console.error("lannefen_ws:", err);
            send({ type: "data", data: null });
        });
    }

    // The element with this id ("#" prefix allowed); falls back to a case-insensitive match.
    function byId(id) {
        if (id === null || id === undefined) {
            return null;
        }
        id = String(id);
        if (id.charAt(0) === "#") {
            id = id.substring(1);
        }
        var el = document.getElementById(id);
        if (el) {
            return el;
        }
        var low = id.toLowerCase();
        var all = document.querySelectorAll("[id]");
        for (var i = 0; i < all.length; i++) {
            if (all[i].id.toLowerCase() === low) {
                return all[i];
            }
        }
        return null;
    }

    function cssName(name) {
        return String(name).replace(/[A-Z]/g, function (c) {
            return "-" + c.toLowerCase();
        });
    }

    function getVal(el) {
        if (el.tagName === "SELECT" && el.multiple) {
            var out = [];
            for (var i = 0; i < el.options.length; i++) {
                if (el.options[i].selected) {
                    out.push(el.options[i].value);
                }
            }
            return out;
        }
        return el.value === undefined ? null : el.value;
    }

    function setVal(el, v) {
        if (el.tagName === "SELECT" && el.multiple && Array.isArray(v)) {
            var vals = v.map(String);
            for (var i = 0; i < el.options.length; i++) {
                el.options[i].selected = vals.indexOf(el.options[i].value) >= 0;
            }
        } else {
            el.value = v === null || v === undefined ? "" : String(v);
        }
    }

    // runmethod: text, html, val, prop, css on the element with this id.
    function runMethod(id, method, params, withResult) {
        var el = byId(id);
        params = params || [];
        if (!el) {
            return null;
        }
        var get = withResult;
        switch (method) {
            case "text":
                if (get) { return el.textContent; }
                el.textContent = params[0] === null || params[0] === undefined ? "" : String(params[0]);
                return null;
            case "html":
                if (get) { return el.innerHTML; }
                el.innerHTML = params[0] === null || params[0] === undefined ? "" : String(params[0]);
                return null;
            case "val":
                if (get) { return getVal(el); }
                setVal(el, params[0]);
                return null;
            case "prop":
                if (get) { return el[params[0]] === undefined ? null : el[params[0]]; }
                if (params[0] === "style" && typeof params[1] === "string") {
                    el.style.cssText = params[1];
                } else {
                    el[params[0]] = params[1];
                }
                return null;
            case "css":
                if (get) { return window.getComputedStyle(el).getPropertyValue(cssName(params[0])); }
                el.style.setProperty(cssName(params[0]), params[1] === null ? "" : String(params[1]));
                return null;
            default:
                if (typeof el[method] === "function") {
                    return el[method].apply(el, params);
                }
                console.warn("lannefen_ws: unknown method " + method);
                return null;
        }
    }

    function runFunction(name, args) {
        var fn = window[name];
        if (typeof fn !== "function") {
            console.warn("lannefen_ws: page function missing: " + name);
            return null;
        }
        return fn.apply(window, args || []);
    }

    function runEval(script, args) {
        // The script sees its values as arguments[0], arguments[1], ...; "return x" gives a result.
        return new Function(script).apply(window, args || []);
    }

    function eventParams(e, el) {
        var p = {
            which: e.which || e.keyCode || 0,
            target: (e.target && e.target.id) || "",
            pageX: e.pageX || 0,
            pageY: e.pageY || 0,
            metaKey: !!e.metaKey
        };
        if (el.value !== undefined) {
            p.value = el.value;
        }
        if (el.checked !== undefined) {
            p.checked = el.checked;
        }
        return p;
    }

    // Binds DOM event `event` of the element `id` (existing now) to the server sub id_event.
    function bindEvent(id, event) {
        var el = byId(id);
        if (!el) {
            return;
        }
        var key = id + "_" + event;
        el.lannefenBound = el.lannefenBound || {};
        if (el.lannefenBound[key]) {
            return;
        }
        el.lannefenBound[key] = true;
        el.addEventListener(event, function (e) {
            send({ type: "event", event: key, params: eventParams(e, el) });
        });
    }

    function handle(m) {
        var withResult = /WithResult$/.test(m.etype);
        var result = null;
        try {
            switch (m.etype) {
                case "setAutomaticEvents":
                    (m.data || []).forEach(function (b) {
                        bindEvent(b.id, b.event);
                    });
                    break;
                case "runmethod":
                case "runmethodWithResult":
                    result = runMethod(m.id, m.method, m.params, withResult);
                    break;
                case "runFunction":
                case "runFunctionWithResult":
                    result = runFunction(m.prop, m.value);
                    break;
                case "eval":
                case "evalWithResult":
                    result = runEval(m.prop, m.value);
                    break;
                default:
                    console.warn("lannefen_ws: unknown message " + m.etype);
            }
        } catch (err) {
            console.error("lannefen_ws: " + m.etype + " failed:", err);
            result = null;
        }
        if (withResult) {
            answer(result);
        }
    }

    function connect(path) {
        var u = new URL(path || "/ws", window.location.href);
        var url = (u.protocol === "https:" ? "wss://" : "ws://") + u.host + u.pathname + u.search;
        ws = new WebSocket(url);
        ws.onopen = function () {
            var w = waiting;
            waiting = [];
            w.forEach(function (t) {
                ws.send(t);
            });
            pingTimer = setInterval(function () {
                send({ type: "ping" });
            }, 30000);
        };
        ws.onmessage = function (ev) {
            var m;
            try {
                m = JSON.parse(ev.data);
            } catch (e) {
                console.error("lannefen_ws: bad message", ev.data);
                return;
            }
            handle(m);
        };
        ws.onclose = function (ev) {
            if (pingTimer) {
                clearInterval(pingTimer);
                pingTimer = null;
            }
            if (typeof window.lannefen_onclose === "function") {
                window.lannefen_onclose(ev);
            }
        };
        return ws;
    }

    window.lannefen_connect = connect;

    // Raises the server sub `name` (case does not matter) with params (an object, or null).
    window.lannefen_raiseEvent = function (name, params) {
        send({ type: "event", event: String(name), params: params || {} });
    };

    var script = document.currentScript;
    var auto = script && script.getAttribute("data-ws");
    if (auto) {
        if (document.readyState === "loading") {
            document.addEventListener("DOMContentLoaded", function () {
                connect(auto);
            });
        } else {
            connect(auto);
        }
    }
})();
