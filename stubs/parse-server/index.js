// The local Parse Server that stands in for the app's backend: the served parse-server package
// on PostgreSQL, with the app's cloud functions from cloud/main.js.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://localhost:${port}/parse`;

ParseServer.startApp({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'local-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@localhost:5433/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  fileUpload: { enableForPublic: true },
  allowClientClassCreation: true,
  allowCustomObjectId: true,
  host: 'localhost',
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
});
