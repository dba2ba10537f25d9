// Stands in for the app's own backend: the cloud functions that ParseApi calls, written from their
// callers. The real service sends each new password by SMS; this one writes that message to the log.
const crypto = require('crypto');

const PAGE_SIZE = 20;
const master = { useMasterKey: true };
Parse.allowCustomObjectId = true;

// A user's objectId is the phone number it registered with.
const findUser = (phoneNumber) => new Parse.Query('UserTable2').get(phoneNumber, master).catch(() => undefined);

function sendPassword(user) {
  const password = crypto.randomInt(100000, 1000000).toString();
  console.log(`SMS to ${user.id}: your password is ${password}`);
  return user.save({ password }, master);
}

const requestsOf = (className, userId) =>
  new Parse.Query(className).equalTo('userId', userId).descending('createdAt').limit(10000).find(master);

const pendingCount = (className, userId) =>
  new Parse.Query(className).equalTo('userId', userId).equalTo('completed', false).count(master);

Parse.Cloud.define('registerUser', async ({ params: { phoneNumber } }) => {
  if (!phoneNumber) throw 'Phone number is required';
  if (await findUser(phoneNumber)) throw 'This phone number is already registered';
  const user = new Parse.Object('UserTable2', { suspend: false });
  user.id = phoneNumber;
  await sendPassword(user);
  return 'OK';
});

Parse.Cloud.define('forgotPassword', async ({ params: { phoneNumber } }) => {
  const user = phoneNumber && (await findUser(phoneNumber));
  if (!user) throw 'This phone number is not registered';
  await sendPassword(user);
  return 'OK';
});

Parse.Cloud.define('loginUser', async ({ params: { phoneNumber, password } }) => {
  const user = phoneNumber && (await findUser(phoneNumber));
  if (!user || !password || user.get('password') !== password) throw 'Wrong phone number or password';
  return user.id;
});

Parse.Cloud.define('getTransactions', async ({ params: { userId, page } }) => {
  const all = [...(await requestsOf('Deposit', userId)), ...(await requestsOf('Withdraw', userId))]
    .sort((a, b) => b.createdAt - a.createdAt);
  const start = (page || 0) * PAGE_SIZE;
  return JSON.stringify(all.slice(start, start + PAGE_SIZE).map((o) => ({ type: o.className, ...o.toJSON() })));
});

Parse.Cloud.define('checkDeposit', async ({ params: { userId } }) =>
  JSON.stringify({ pending: await pendingCount('Deposit', userId) }));

Parse.Cloud.define('checkWithdrawal', async ({ params: { userId } }) =>
  JSON.stringify({ pending: await pendingCount('Withdraw', userId) }));

Parse.Cloud.define('getWithdrawAccountList', async ({ params: { userId } }) => {
  const accounts = new Map();
  for (const w of await requestsOf('Withdraw', userId)) {
    const account = { bankName: w.get('bankName'), bankAccountName: w.get('bankAccountName'), bankAccountNo: w.get('bankAccountNo') };
    accounts.set(JSON.stringify(account), account);
  }
  return JSON.stringify([...accounts.values()]);
});

// The payment page of an instant deposit; here a link on this server to the deposit itself.
Parse.Cloud.afterSave('Deposit', async ({ object }) => {
  if (!object.get('redirectUrl')) {
    await object.save({ redirectUrl: `${Parse.serverURL}/classes/Deposit/${object.id}` }, master);
  }
});
