// Injected by WebViewScraper into the download page it opens. WebViewScraper first puts the TikTok
// link into a <p id="DownloadUrl">. This fills the page's form with it and submits it; once the
// result (the ".abuttons" links) is in the page, the page goes to App.showHtml. When the submit
// loads a new page, WebViewScraper injects this again there and the result is handed on at once.
(function () {
    function sendResult() {
        if (document.querySelector('.abuttons')) {
            App.showHtml(document.documentElement.outerHTML);
            return true;
        }
        return false;
    }

    if (sendResult()) {
        return;
    }
    var link = document.getElementById('DownloadUrl');
    var form = document.querySelector('form');
    if (!link || !form) {
        return;
    }
    var input = form.querySelector('input[name="url"]')
        || form.querySelector('input[type="text"], input[type="url"], input:not([type])');
    if (!input) {
        return;
    }
    input.value = link.textContent;
    input.dispatchEvent(new Event('input', {bubbles: true}));
    var button = form.querySelector('[type="submit"]');
    if (button) {
        button.click();
    } else if (form.requestSubmit) {
        form.requestSubmit();
    } else {
        form.submit();
    }
    var timer = setInterval(function () {
        if (sendResult()) {
            clearInterval(timer);
        }
    }, 500);
})();
