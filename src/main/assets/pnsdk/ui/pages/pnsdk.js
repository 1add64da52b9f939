// What every SDK page shares: the answer channel (PnSDK.resolvePromise) and the call to Java.
function show(text) { document.getElementById("out").textContent += text + "\n"; }
function call(method, args) {
  var request = args || {};
  request.method = method;
  request.promiseId = method + Date.now();
  PnSDKNative.Method(JSON.stringify(request));
}
var PnSDK = { resolvePromise: function (answer) { show(JSON.stringify(answer)); } };
var onEntry = function (args) {};
function PnSDKEntry() {
  var args = Array.prototype.slice.call(arguments);
  show(JSON.stringify(args));
  onEntry(args);
}
