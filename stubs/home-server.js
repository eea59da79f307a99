// Stand-in for the home server: a Socket.IO server that relays between the apps and the devices,
// computing nothing of its own. A device connects with auth {GUID}; any other client is an app.
// Usage: node home-server.js [port]   (default 39091, the app's socket.domain in runs and tests)
const { Server } = require('socket.io');

const port = Number(process.argv[2] || 39091);
const io = new Server(port);

io.on('connection', (socket) => {
  const guid = socket.handshake.auth.GUID;
  if (guid) {
    // A device: what it reports goes to every app.
    socket.join('device:' + guid);
    for (const event of ['CONTROL', 'STT']) {
      socket.on(event, (data) => io.to('apps').emit(event, data));
    }
    socket.on('disconnect', () => io.to('apps').emit('LOST_CONNECTION', guid));
    console.log('device ' + guid + ' joined');
  } else {
    // An app: CONTROL {GUID, ID, VALUE} and STT {GUID} go to the device with that GUID.
    socket.join('apps');
    for (const event of ['CONTROL', 'STT']) {
      socket.on(event, (data) => {
        console.log('app ' + event + ' ' + JSON.stringify(data));
        io.to('device:' + data.GUID).emit(event, data);
      });
    }
  }
});
console.log('home server listening on ' + port);
