// Stand-in for the plugin-manager web UI's shared script: the trace the page objects wait on, dialogs
// (removed, not hidden, on close), messages and calls to the stand-in host's REST API.
window.upmTrace = {id: Date.now() + '-' + Math.random(), keys: []};
function trace(key) { window.upmTrace.keys.push(key); }
function html(text) { const t = document.createElement('template'); t.innerHTML = text.trim(); return t.content.firstChild; }
async function post(url, body) {
  const r = await fetch(url, {method: 'POST', body: body});
  const text = await r.text();
  if (!r.ok) throw new Error(text);
  return text;
}
async function getState() { return (await fetch('/rest/state')).json(); }
function dialog(id, text, buttons) {
  document.getElementById(id)?.remove();
  const d = html(`<div class="dialog" id="${id}"><div class="dialog-body"></div>${buttons}</div>`);
  d.querySelector('.dialog-body').textContent = text;
  d.querySelector('.cancel')?.addEventListener('click', () => d.remove());
  document.body.append(d);
  return d;
}
function confirmDialog(text, onConfirm, id) {
  const d = dialog(id || 'upm-confirm-dialog', text, '<button class="confirm">Confirm</button> <button class="cancel">Cancel</button>');
  d.querySelector('.confirm').onclick = () => onConfirm(d);
  return d;
}
function infoDialog(text) {
  const d = dialog('upm-info-dialog', text, '<a href="#">Close</a>');
  d.querySelector('a').onclick = () => d.remove();
}
function topMessage(text) {
  const m = html('<div class="aui-message error"></div>');
  m.textContent = text;
  document.getElementById('upm-messages').append(m);
}
