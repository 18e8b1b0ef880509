// Stand-in for the hosted Parse service that Wizz used: parse-server on PostgreSQL, at
// http://localhost:1337/parse, with the app's own application id and client key (WizzApplication).
const express = require('express');
const fs = require('fs');
const { ParseServer } = require('parse-server');

// Outside the checkout, as the database is: a server that another checkout started logs here too.
const PUSH_LOG = '/tmp/wizz-pushes.jsonl';
const clientKey = 'YOUR_PARSE_CLIENT_KEY';
const masterKey = 'WIZZ_STAND_IN_MASTER_KEY';

// Stand-in for delivery to phones (Google's push service is not rebuilt): it records each push it
// is handed, one JSON line each in /tmp/wizz-pushes.jsonl, with its data and the installations it targets.
const recordingPushAdapter = {
  getValidPushTypes: () => ['android'],
  send(body, installations) {
    const record = { data: body.data, installations: installations.map(i => i.installationId) };
    fs.appendFileSync(PUSH_LOG, JSON.stringify(record) + '\n');
    return Promise.resolve([]);
  },
};

async function main() {
  const server = new ParseServer({
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey,
    masterKey,
    databaseURI: 'postgres://wizz:wizz@localhost:5432/wizz',
    serverURL: 'http://localhost:1337/parse',
    push: { adapter: recordingPushAdapter },
    // As on the hosted service, other users can read a new user: the home screen lists them.
    enforcePrivateUsers: false,
  });
  await server.start();
  const app = express();
  // The hosted service let clients push once client push was switched on; parse-server asks for
  // the master key, so a push that carries the client key gets it.
  app.post('/parse/push', (req, res, next) => {
    if (req.get('X-Parse-Client-Key') === clientKey) {
      req.headers['x-parse-master-key'] = masterKey;
    }
    next();
  });
  app.use('/parse', server.app);
  app.listen(1337, 'localhost');
}

main();
