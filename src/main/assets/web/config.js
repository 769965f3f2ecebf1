// The one setting of the pages: the address of the server they call (the server replacement in
// stubs/server). Change it here to point the pages at another server.
var STQ_SERVER = "http://127.0.0.1:8082";
