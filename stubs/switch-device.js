// Stand-in for a Wi-Fi switch device (1 to 4 switches, or an IR remote). Unless started with a GUID,
// it first waits on its TCP setup port for the app's AddDevices, then joins the home server under
// the GUID that the app gave it, keeps its switches' on/off state and reports it.
// Usage: node switch-device.js TYPE SERIAL [--guid GUID] [--setup-port 39092]
//        [--server http://127.0.0.1:39091] [--interval 5000] [--temp 26]
// TYPE is 1 to 4 or IR; SERIAL is such as ICEG-7F3A.
const net = require('net');
const { io } = require('socket.io-client');

const [type, serial] = process.argv.slice(2, 4);
const option = (name, value) => {
  const i = process.argv.indexOf('--' + name);
  return i > 0 ? process.argv[i + 1] : value;
};
const ir = type === 'IR';
const state = {};
for (let i = 1; !ir && i <= Number(type); i++) state['B' + i] = 0;

function join(guid) {
  const socket = io(option('server', 'http://127.0.0.1:39091'), { auth: { GUID: guid } });
  const report = () => {
    const stt = { GUID: guid, SERIAL: serial, FEATURE: Object.entries(state).map(([ID, VALUE]) => ({ ID, VALUE })) };
    if (ir) stt.TEMP = Number(option('temp', 26));
    socket.emit('STT', stt);
  };
  socket.on('connect', () => {
    console.log('joined the home server as ' + guid);
    report();
  });
  socket.on('STT', report);
  socket.on('CONTROL', ({ ID, VALUE }) => {
    if (!ir && !(ID in state)) return;
    state[ID] = VALUE;
    console.log('switch ' + ID + ' = ' + VALUE);
    socket.emit('CONTROL', { GUID: guid, ID, VALUE });
  });
  setInterval(report, Number(option('interval', 5000)));
}

if (option('guid')) {
  join(option('guid'));
} else {
  // AddDevices' protocol: CONFIRM, then "\b{SSID, PASSWORD, GUID}\r", then TYPE_DEVICES.
  const setup = net.createServer((link) => {
    let received = '';
    link.write(JSON.stringify({ ID: 'CONFIRM', VALUE: true }) + '\n');
    link.on('data', (chunk) => {
      received += chunk;
      const end = received.indexOf('\r');
      if (end < 0) return;
      const wifi = JSON.parse(received.slice(0, end).replace(/^\x08/, ''));
      console.log('setup SSID=' + wifi.SSID + ' PASSWORD=' + wifi.PASSWORD + ' GUID=' + wifi.GUID);
      link.end(JSON.stringify({ ID: 'TYPE_DEVICES', VALUE: ir ? 'IR' : Number(type), SERIAL: serial }) + '\n');
      setup.close();
      join(wifi.GUID);
    });
  });
  setup.listen(Number(option('setup-port', 39092)), '127.0.0.1', () => console.log('setup port open'));
}
