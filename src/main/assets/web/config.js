// The one setting of the pages: the address of the server they call (the server replacement in
// stubs/server). Change it here to point the pages at another server.
var STQ_SERVER = "http://127.0.0.1:8082";

// What the pages share: a value of the page's hash, and a call to the server whose datas go to ok.
function param(k) { var m = new RegExp('[#&]' + k + '=([^&]*)').exec(location.hash); return m ? decodeURIComponent(m[1]) : ''; }
function post(path, body, ok) {
    var x = new XMLHttpRequest();
    x.open('POST', STQ_SERVER + '/shuitaqu/' + path);
    x.setRequestHeader('Content-Type', 'application/json');
    x.onload = function () { var r = JSON.parse(x.responseText); if (r.rst == 'ok') ok(r.datas || []); };
    x.send(JSON.stringify(body));
}
