// Start file of the app's local Parse back end: express + ParseServer on PostgreSQL (with PostGIS),
// mounted at /parse on port 1337. run.sh sets the database up and starts this file.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The files adapter writes under ./files (git-ignored), relative to the working directory.
process.chdir(__dirname);

const config = {
  databaseURI: 'postgres://ixnedex:ixnedex@localhost:5432/ixnedex',
  appId: 'ixnedex',
  clientKey: 'ixnedex-client',
  masterKey: 'ixnedex-master-7f3c9a2e',
  serverURL: 'http://localhost:1337/parse',
  cloud: path.join(__dirname, 'cloud/main.js'),
  allowClientClassCreation: true,
  // New users readable by all, as Parse made them in the app's time: the app reads other users'
  // names, codes and friends (search, contacts, profiles, team members).
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter(),
};

const mountPath = '/parse';
const port = 1337;

async function start() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use(mountPath, server.app);
  app.listen(port, () => {
    console.log('parse-server running on http://localhost:' + port + mountPath);
  });
}

start().catch((e) => {
  console.error(e);
  process.exit(1);
});
