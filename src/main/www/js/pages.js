// The page functions the host's websocket classes call by name (RunFunction), shared by the pages.
// Dialogs use SweetAlert (plugins/sweetalert), which also gives the global swal(title, text, type).
(function () {
    "use strict";

    function dialog(options, onConfirm) {
        if (typeof window.swal !== "function") {
            window.alert((options.title || "") + "\n" + (options.text || ""));
            return;
        }
        options.html = true;
        window.swal(options, onConfirm);
    }

    function escapeHtml(s) {
        return String(s === null || s === undefined ? "" : s).replace(/[&<>"']/g, function (c) {
            return { "&": "&amp;", "<": "&lt;", ">": "&gt;", "\"": "&quot;", "'": "&#39;" }[c];
        });
    }

    function lines(s) {
        return escapeHtml(s).replace(/\r?\n/g, "<br>");
    }

    // A message with an OK button; with a button text and a link, that button opens the link.
    window.ShowMessage = function (title, body, buttonText, link) {
        if (buttonText && link) {
            dialog({ title: title, text: body, showCancelButton: true, confirmButtonText: buttonText },
                function (ok) { if (ok) { window.location = link; } });
        } else {
            dialog({ title: title, text: body });
        }
    };

    window.showMessage = function (title, body, type) {
        dialog({ title: title, text: lines(body), type: type || null });
    };

    window.showMessageNoButton = function (title, body, type) {
        dialog({ title: title, text: lines(body), type: type || null, showConfirmButton: false });
    };

    window.showHtmlMessage = function (title, html, image) {
        dialog({ title: title, text: html, imageUrl: image ? "/" + image : null });
    };

    // Asks for a value; the answer goes to the server event `event` as {value}.
    window.showPromptMessage = function (title, hint, event) {
        dialog({ title: title, text: escapeHtml(hint), type: "input", showCancelButton: true, closeOnConfirm: true },
            function (value) {
                if (value !== false) { lannefen_raiseEvent(event, { value: value }); }
            });
    };

    function confirmThen(text, yes, no, type, event, params) {
        dialog({ title: "", text: lines(text), type: type || null, showCancelButton: true,
            confirmButtonText: yes, cancelButtonText: no },
            function (ok) { if (ok) { lannefen_raiseEvent(event, params); } });
    }

    window.genDeleteMessage = function (text, app, no, yes, type) {
        confirmThen(text, yes, no, type, "delete_app", { app: app });
    };

    window.genDownloadMessage = function (text, app, no, yes) {
        confirmThen(text, yes, no, "info", "download_app", { app: app });
    };

    window.genUpdateMessage = function (text, app, no, yes) {
        confirmThen(text, yes, no, "info", "update_app", { app: app });
    };

    window.genDownloadSuccessMessage = function (text, app, myApps, ok, myApps2, title) {
        dialog({ title: title, text: lines(text), type: "success", showCancelButton: true,
            confirmButtonText: myApps, cancelButtonText: ok },
            function (go) { if (go) { window.location = "/pages/myApps.html"; } });
    };

    window.genUploadMessage = function (text, yes, no) {
        confirmThen(text, yes, no, "info", "upload_icon", {});
    };

    window.genAnimationMessage = function (name, text, yes, no) {
        confirmThen(name + ": " + text, yes, no, "info", "upload_animation", {});
    };

    window.genHowToMessage = function (text) {
        dialog({ title: "", text: lines(text), showCancelButton: true }, function (ok) {
            if (ok) { lannefen_raiseEvent("start_game", {}); }
        });
    };

    // A short note in a corner: colour class (bg-red, bg-amber, ...), text.
    window.showNotification = function (colorName, text) {
        var n = document.createElement("div");
        n.className = "notification " + (colorName || "");
        n.textContent = text;
        document.body.appendChild(n);
        setTimeout(function () { n.remove(); }, 3000);
    };

    window.enterFullscreen = function () {
        var e = document.documentElement;
        if (e.requestFullscreen) { e.requestFullscreen().catch(function () {}); }
    };

    // The text editor of the page (element id "editor").
    window.setText = function (text) {
        var e = document.getElementById("editor");
        if (e) { e.value = text; }
    };

    window.getText = function () {
        var e = document.getElementById("editor");
        return e ? e.value : "";
    };

    function clearSelect(id) {
        var s = document.getElementById(id);
        if (s) { s.innerHTML = ""; }
    }

    function addTo(id, value) {
        var s = document.getElementById(id);
        if (s) { s.add(new Option(value, value)); }
    }

    window.emptyPort = function () { clearSelect("portlist"); addTo("portlist", "None"); };
    window.addOption = function (port) { addTo("portlist", port); };
    window.emptyLanguage = function () { clearSelect("language"); };
    window.addLanguage = function (lang) { addTo("language", lang); };

    // A theme colour chosen in the select #themecolor is saved by the host.
    document.addEventListener("change", function (e) {
        if (e.target && e.target.id === "themecolor") {
            lannefen_raiseEvent("theme_changed", { value: e.target.value });
        }
    });
})();
