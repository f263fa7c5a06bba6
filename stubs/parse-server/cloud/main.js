// Cloud Code of the app's back end.
// SendPush is a stand-in for the push network: no push is delivered to any device. It does the
// server's own part for real: each push is recorded in the class Push {userID, type, data} that
// only the target user may read, so the target's push channel can query it as that user.

Parse.Cloud.define('SendPush', async (request) => {
  const params = request.params;
  if (!params.userID) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'SendPush needs a userID');
  }
  const acl = new Parse.ACL();
  acl.setReadAccess(params.userID, true);
  const push = new Parse.Object('Push');
  push.set('userID', params.userID);
  push.set('type', Number(params.type));
  push.set('data', params);
  push.setACL(acl);
  await push.save(null, { useMasterKey: true });
  return push.id;
});
