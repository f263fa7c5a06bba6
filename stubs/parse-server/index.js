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

// The back end's data: the two special teams that MainFragment joins each user to by gender
// (teamNumber 60246 for gender 0, 40797 for any other), made once with no members or admins.
async function createSpecialTeams() {
  for (const [teamNumber, name] of [[60246, 'Men'], [40797, 'Women']]) {
    const query = new Parse.Query('Team').equalTo('teamNumber', teamNumber);
    if (!(await query.first({ useMasterKey: true }))) {
      await new Parse.Object('Team').save({ teamNumber, full_name: name }, { useMasterKey: true });
    }
  }
}

async function start() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use(mountPath, server.app);
  // The teams are made through the server's own API, so once it listens.
  await new Promise((resolve) => app.listen(port, resolve));
  await createSpecialTeams();
  console.log('parse-server running on http://localhost:' + port + mountPath);
}

start().catch((e) => {
  console.error(e);
  process.exit(1);
});
