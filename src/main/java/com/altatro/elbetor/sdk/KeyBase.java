/*
 * Abstract key holder that keeps a key's metadata, encrypted secrets, checksums and handle ids,
 * and builds codes by encoding requests with TlvEncoder and passing them to the subclass's
 * computeHmac or computeSignature. Keys arrive through fromJson, importFromText or copyFrom, and
 * leave through toJson and store, which validates them and passes them to SdkHelper.saveKey.
 * Handles are ids that getHandleFor derives when unset; verifyHandles and verifyHmacHandle check
 * them with HandleUtil before they are used. keysFlag packs single-bit flags together with a
 * two-bit mode in bits 5 and 6.
 */
package com.altatro.elbetor.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * KeyBase - abstract base class for keys of PC. This class present all possible keys, their modes and operations, which are possible for the key.
 */

public abstract class KeyBase implements Serializable {

  /**
   * Bit masks tested against keysFlag; each has*Flag helper below checks exactly one of them.
   */
  protected static final Integer FLAG_FINGERPRINT = 1;
  protected static final Integer FLAG_ENCRYPTED = 2;
  protected static final Integer FLAG_SERVER = 4;
  protected static final Integer FLAG_VERIFIED = 8;
  protected static final Integer FLAG_LOCKED = 16;
  /**
   * Bit position of the two-bit mode read by getMode; bits 5 and 6 (values 32 and 64) lie between
   * FLAG_LOCKED (16) and FLAG_CHECKSUM_SET (128).
   */
  protected static final Integer MODE_SHIFT = 5;

  protected static final Integer FLAG_CHECKSUM_SET = 128;
  protected static final Integer FLAG_ACTIVE = 256;

  /**
   * Ids that HandleUtil maps to native pointers, selected in getHandleFor by type byte 1, 2 and 3
   * respectively; zero means unset, and getHandleFor then derives a value.
   */
  private long handle;
  private long pairHandle;
  private long hmacHandle;

  private String id;
  private String date;
  private String userId;
  private String keyName;
  private String keyIdSystem;
  private ElbeTor.KeyType keyType;
  private int keysFlag;
  private boolean fingerprintSet;
  private String urlIs;
  private String urlOnline;
  private String encryptingAlgorithm;
  private String deviceToken;
  private String securityToken;
  private String uuid;

  /**
   * State code of the key: starts at 4, becomes 0 once the keys are imported and 20 when only the encrypted key value is held.
   */
  private int stateCode = 4;

  private byte[] publicKey;
  private byte[] keyValue;
  private byte[] privateKey;

  private String checksumPrivateKey;
  private String checksumKeyValue;

  /**
   * Code timeout per CodeType; the constructor sets both types to 180, and getCodeTimeout also
   * falls back to 180 for any type not present.
   */
  private HashMap<ElbeTor.CodeType, Integer> handleTypes = new HashMap<>();

  /**
   * These static helpers take any flag value, not only this key's keysFlag.
   */
  protected static boolean hasServerFlag(int flag) {
    return ((flag & KeyBase.FLAG_SERVER) == KeyBase.FLAG_SERVER);
  }

  protected static boolean hasEncryptedFlag(int flag) {
    return ((flag & KeyBase.FLAG_ENCRYPTED) == KeyBase.FLAG_ENCRYPTED);
  }

  protected static boolean hasLockedFlag(int flag) {
    return ((flag & KeyBase.FLAG_LOCKED) == KeyBase.FLAG_LOCKED);
  }

  protected static boolean hasVerifiedFlag(int flag) {
    return ((flag & KeyBase.FLAG_VERIFIED) == KeyBase.FLAG_VERIFIED);
  }

  protected static boolean hasFingerprintFlag(int flag) {
    return ((flag & KeyBase.FLAG_FINGERPRINT) == KeyBase.FLAG_FINGERPRINT);
  }


  /**
   * key_type_system holds the KeyType ordinal that toJson writes; Dss selects DssKey and every
   * other type gives EcdsaKey. Any exception is swallowed, so an out-of-range ordinal returns
   * null, while a failure after construction returns a partly filled key.
   */
  protected static KeyBase fromJson(JSONObject jo, boolean copyWithSecrets) {
    KeyBase key = null;
    try {
      ElbeTor.KeyType keyType = ElbeTor.KeyType.values()[Utils.getIntOrZero(jo, "key_type_system")];
      key = (keyType == ElbeTor.KeyType.Dss) ? new DssKey() : new EcdsaKey();
      // Keys loaded from JSON skip the initial state 4 and start as imported.
      key.stateCode = 0;
      key.setKeyType(keyType);
      key.setId(Utils.getStringOrNull(jo, "_id"));
      key.setDate(Utils.getStringOrNull(jo, "date"));
      key.setUserId(Utils.getStringOrNull(jo, "user_id"));
      key.setKeyName(Utils.getStringOrNull(jo, "key_name"));
      key.setKeyIdSystem(Utils.getStringOrNull(jo, "key_id_system"));

      key.fingerprintSet = (Utils.getIntOrZero(jo, "key_fingerprint_set") == 1);

      // -1 marks a missing key_keys_flag, which the block at the end of this method rebuilds.
      key.keysFlag = Utils.getIntOrMinusOne(jo, "key_keys_flag");

      key.setUrlIs(Utils.getStringOrNull(jo, "key_url_is"));
      key.setUrlOnline(Utils.getStringOrNull(jo, "key_url_online"));
      key.setEncryptingAlgorithm(Utils.getStringOrNull(jo, "encrypting_algorithm"));

      key.deviceToken = Utils.getStringOrNull(jo, "key_devicetoken");
      key.securityToken = Utils.getStringOrNull(jo, "key_security_token");
      key.uuid = Utils.getStringOrNull(jo, "key_uuid");
      key.setPublicKey(HexUtils.fromHex(Utils.getStringOrNull(jo, "public_key")));

      key.checksumKeyValue = Utils.getStringOrNull(jo, "key_checksum_key_value");
      key.checksumPrivateKey = Utils.getStringOrNull(jo, "key_checksum_private_key");

      // Without copyWithSecrets, keyValue and privateKey stay null, even though toJson always
      // writes both of them.
      if (copyWithSecrets) {
        key.setKeyValue(HexUtils.fromHex(Utils.getStringOrNull(jo, "key_value")));
        key.setPrivateKey(HexUtils.fromHex(Utils.getStringOrNull(jo, "private_key")));
      }

      if (key.keysFlag == -1) {
        // No keys flag stored: rebuild it from the legacy fingerprint field
        int fingerprintFlag = Utils.getIntOrZero(jo, "key_fingerprint");
        // Because the flag starts from 0, only the fingerprint bit can end up set; the checksum
        // and active bits are cleared explicitly.
        key.keysFlag = 0;
        key.setFingerprintFlag(fingerprintFlag == 1);
        key.setChecksumFlag(false);
        key.setActiveFlag(false);
      }
    } catch (Exception e) {
    }
    return key;
  }

  /**
   * Gives both code types a timeout of 180 before any fields are loaded.
   */
  public KeyBase() {
    setCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_AUTH, 180);
    setCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC, 180);
  }

  protected abstract int importPrivateKey(byte[] key, String password);

  /**
   * Maps lines by position: index 0 (the status) and index 4 (the key data) are read by
   * importFromText instead, and any index not listed is ignored.
   */
  private void parseFields(String[] fields) {
    for (int i = 0; i < fields.length; i++) {
      switch (i) {
        case 1:
          setKeyIdSystem(fields[i].trim());
          break;
        case 2:
          setUserId(fields[i].trim());
          break;
        case 3:
          // The text holds a 1-based type number, so "1" selects values()[0]; 0, or a number above
          // the type count, throws ArrayIndexOutOfBoundsException, which nothing here catches.
          setKeyType(ElbeTor.KeyType.values()[Utils.parseSignedInt(fields[i].trim()) - 1]);
          break;
        case 5:
          setDate(fields[i].trim());
          break;
        case 6:
          // setKeysFlag also calls SdkHelper.updateKey, unlike the other setters used in this
          // loop.
          setKeysFlag(Utils.parseSignedInt(fields[i].trim()));
          break;
        case 7:
          setUrlOnline(fields[i].trim());
          break;
        case 8:
          setUrlIs(fields[i].trim());
          break;
      }
    }
    // A new random uuid feeds getHandleFor; release() then clears the handles in the subclass, so
    // later lookups derive ids from this uuid.
    uuid = UUID.randomUUID().toString();
    release();
  }

  /**
   * Checks run in a fixed order: missing secret 7, then password policy for the key's mode 27,
   * then name 6, then duplicate name 11. An empty name is accepted only with overwrite, and a null
   * name never is. The duplicate check applies only to complete keys.
   */
  private int validateForStore(String keyName, String secret, boolean overwrite) {
    if (secret == null || secret.length() == 0) {
      return 7;
    }
    if (!PasswordValidator.isPasswordValid(secret, getMode())) {
      return 27;
    }
    if (keyName == null || (keyName.length() == 0 && !overwrite)) {
      return 6;
    }
    if (!isIncomplete() && SdkHelper.hasKey(keyName) && !overwrite) {
      return 11;
    }

    return 0;
  }

  public long getHmacHandle() {
    return hmacHandle;
  }

  protected void setKeyType(ElbeTor.KeyType keyType) {
    this.keyType = keyType;
  }

  public long getHandle() {
    return handle;
  }

  protected void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUrlIs() {
    return urlIs;
  }

  protected void setFingerprintFlag(boolean newFlag) {
    keysFlag = newFlag ? keysFlag | FLAG_FINGERPRINT : keysFlag & ~FLAG_FINGERPRINT;
  }

  /**
   * Secrets are always written as hex. A null key type makes ordinal() throw; the catch swallows
   * it, so the returned object holds only the fields put before that point.
   */
  protected JSONObject toJson() {
    JSONObject jo = new JSONObject();
    try {
      jo.put("_id", getId());
      jo.put("key_name", getKeyName());
      jo.put("key_value", HexUtils.toHex(getKeyValue()));
      jo.put("user_id", getUserId());
      jo.put("key_type_system", getKeyType().ordinal());
      jo.put("key_id_system", getKeyIdSystem());
      jo.put("key_keys_flag", getKeysFlag());
      jo.put("key_fingerprint_set", isFingerprintSet() ? 1 : 0);
      jo.put("key_url_online", getUrlOnline());
      jo.put("key_url_is", getUrlIs());
      jo.put("date", getDate());
      jo.put("encrypting_algorithm", getEncryptingAlgorithm());
      jo.put("key_devicetoken", getDeviceToken());
      jo.put("key_security_token", getSecurityToken());
      jo.put("key_uuid", getUuid());
      jo.put("key_checksum_key_value", getChecksumKeyValue());
      jo.put("key_checksum_private_key", getChecksumPrivateKey());
      jo.put("public_key", HexUtils.toHex(getPublicKey()));
      jo.put("private_key", HexUtils.toHex(getPrivateKey()));
    } catch (Exception e) {
    }
    return jo;
  }

  private String getUuid() {
    return uuid;
  }

  /**
   * Runs validation, then handle verification (22 when HandleUtil rejects the handles), then
   * SdkHelper.saveKey, whose status is returned unchanged; verifyHandles may store freshly derived
   * handles as a side effect.
   */
  public int store(String keyName, String password) {
    PayLog.logDebug("PCKey", "   --- store: keyName = " + keyName);

    int ret = validateForStore(keyName, password, false);
    if (ret != 0) {
      return ret;
    }
    PayLog.logDebug("PCKey", "   Key to store has been checked successfully");
    if (!verifyHandles()) {
      return 22;
    }
    PayLog.logDebug("PCKey", "   handle verified successfully");
    ret = SdkHelper.saveKey(this, keyName, password);
    PayLog.logDebug("PCKey", "   stored with result" + ret);
    return ret;
  }

  protected int getKeysFlag() {
    return keysFlag;
  }

  /**
   * Reports through the listener instead of returning a status. Each failure path calls onError
   * once and returns, and onSuccess is reached only when every step has passed.
   */
  public void submitPassword(String password, app.elbetor.messages.ErrorCallback listener) {
    if (PayLog.traceEnabled) {
      PayLog.logDebug("PCKey", "submitPassword");
    }
    if (password == null || password.length() == 0) {
      listener.onError(new app.elbetor.messages.ErrorMessage(7));
    } else {
      // The stored value is decrypted first because the checksums were computed over the decrypted
      // bytes; a mismatch gives status 26 before any import is attempted.
      byte[] keyValue = CryptoManager.decrypt(getKeyValue());
      if (!checkPasswordHash(getChecksumKeyValue(), keyValue)) {
        listener.onError(new app.elbetor.messages.ErrorMessage(26));
        return;
      }
      byte[] privateKey = CryptoManager.decrypt(getPrivateKey());
      if (!checkPasswordHash(getChecksumPrivateKey(), privateKey)) {
        listener.onError(new app.elbetor.messages.ErrorMessage(26));
        return;
      }

      int ret = importEncryptedKey(keyValue, password);
      if (ret != 0) {
        listener.onError(new app.elbetor.messages.ErrorMessage(ret));
        return;
      }

      // The private key is imported only when one is stored, so a key with only a key value
      // succeeds after the first import.
      if (getPrivateKey() != null && getPrivateKey().length > 0) {
        ret = importPrivateKey(privateKey, password);
        if (ret != 0) {
          listener.onError(new app.elbetor.messages.ErrorMessage(ret));
          return;
        }
      }

      // A key stored without checksums gets them, over the decrypted bytes checked above, only
      // after a successful import.
      if (getChecksumKeyValue() == null || getChecksumKeyValue().isEmpty()) {
        checksumKeyValue = CryptoUtils.sha256Base64(keyValue);
        checksumPrivateKey = CryptoUtils.sha256Base64(privateKey);
      }

      listener.onSuccess();
    }
  }

  public String getId() {
    return id;
  }

  /**
   * Copies metadata, uuid, checksums and array references; id, handles and stateCode are not
   * copied, and secrets only with copySecrets. The date copied is the formatted value returned by
   * getDate, not the raw field.
   */
  protected void copyFrom(KeyBase key, boolean copySecrets) {
    keyType = key.getKeyType();
    date = key.getDate();
    userId = key.getUserId();
    keyName = key.getKeyName();
    keyIdSystem = key.getKeyIdSystem();
    keysFlag = key.getKeysFlag();
    fingerprintSet = key.isFingerprintSet();
    urlIs = key.getUrlIs();
    urlOnline = key.getUrlOnline();
    encryptingAlgorithm = key.getEncryptingAlgorithm();
    deviceToken = key.getDeviceToken();
    securityToken = key.getSecurityToken();
    publicKey = key.getPublicKey();
    uuid = key.getUuid();
    checksumKeyValue = key.getChecksumKeyValue();
    checksumPrivateKey = key.getChecksumPrivateKey();
    if (copySecrets) {
      keyValue = key.getKeyValue();
      privateKey = key.getPrivateKey();
    }
  }

  public String getKeyName() {
    return keyName;
  }

  /**
   * A missing or empty hash counts as a match; otherwise the Base64 SHA-256 digest is compared
   * ignoring case.
   */
  protected boolean checkPasswordHash(String hash, byte[] bytesToCheck) {
    if (hash == null || hash.isEmpty()) {
      return true;
    }
    return hash.equalsIgnoreCase(CryptoUtils.sha256Base64(bytesToCheck));
  }

  public String getUrlOnline() {
    return urlOnline;
  }

  /**
   * The mask 32|64 = 96 isolates bits 5 and 6, and the shift brings them down, giving 0 to 3;
   * keysFlag 71 (64+4+2+1) gives 64 >> 5 = 2.
   */
  public int getMode() {
    return ((1 << MODE_SHIFT | 1 << MODE_SHIFT + 1) & keysFlag) >> MODE_SHIFT;
  }

  public byte[] getPublicKey() {
    return publicKey;
  }

  public String getSecurityToken() {
    return securityToken;
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  public String getKeyIdSystem() {
    return keyIdSystem;
  }

  public ElbeTor.KeyType getKeyType() {
    return keyType;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * With no handle set, ids for types 1 and 2 are derived and stored only when both are valid;
   * with a handle set, the existing pair is checked and nothing is changed.
   */
  public boolean verifyHandles() {
    if (getHandle() == 0) {
      long ptr_handle_hmac = getHandleFor((byte) 1);
      long ptr_pair_handle = getHandleFor((byte) 2);

      boolean res = false;
      if (HandleUtil.isValid(ptr_handle_hmac, getKeyType())
          && HandleUtil.isValid(ptr_pair_handle, getKeyType())) {
        res = true;
      } else {
        res = false;
      }
      if (res) {
        setHandle(ptr_handle_hmac);
        setPairHandle(ptr_pair_handle);
      }
      return res;
    } else {
      return HandleUtil.isValid(getHandle(), getKeyType())
          && HandleUtil.isValid(getPairHandle(), getKeyType());
    }
  }

  /**
   * Uses the same pattern for type 3: a derived id is adopted only if HandleUtil accepts it for
   * this key type.
   */
  public boolean verifyHmacHandle() {
    if (getHmacHandle() == 0) {
      long ptr_handle_hmac = getHandleFor((byte) 3);
      boolean res = false;
      res = HandleUtil.isValid(ptr_handle_hmac, getKeyType());
      if (res) {
        setHmacHandle(ptr_handle_hmac);
      }
      return res;
    }
    return HandleUtil.isValid(getHmacHandle(), getKeyType());
  }


  protected abstract int importEncryptedKey(byte[] key, String password);


  /**
   * Expects 6 to 9 newline-separated lines whose first line is exactly 3 characters long; a
   * non-numeric first line throws NumberFormatException from Integer.valueOf.
   */
  protected int importFromText(String text) {
    String[] lines = text.split("\n");
    if (lines.length < 6 || lines.length > 9) {
      return 1;
    }

    if (lines[0].length() != 3) {
      return 1;
    }

    if (Integer.valueOf(lines[0]).compareTo(Integer.valueOf(SdkHelper.statusOne)) == 0) {

      // statusOne holds the raw key, which is imported at once; stateCode is set to 0 before the
      // import, so it stays 0 even if importRawKey fails.
      stateCode = 0;

      parseFields(lines);
      byte[] dataForRawKey = HexUtils.fromHex(lines[4].trim().toUpperCase());

      return importRawKey(dataForRawKey);
    } else if (Integer.valueOf(lines[0]).compareTo(Integer.valueOf(SdkHelper.statusTwo)) == 0) {
      // statusTwo holds only the encrypted key value, which is kept as it is until combineKey or
      // submitPassword imports it with a password.
      stateCode = 20;
      parseFields(lines);
      setKeyValue(HexUtils.fromHex(lines[4].trim().toUpperCase()));
      return 0;
    } else {
      return 1;
    }
  }

  protected abstract int importRawKey(byte[] key);

  /**
   * Offset divided by the timeout gives the counter encoded in the request; for example offset 540
   * with timeout 180 gives 3. Code length 0 asks computeHmac for the full hex HMAC over the pair
   * handle.
   */
  protected String buildAuthCode(String interval, long offset) {

    byte[] data =
        TlvEncoder.buildAuthFingerprintRequest(this, interval, offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_AUTH));

    return computeHmac(getPairHandle(), data, 0);
  }

  public int getState() {
    return stateCode;
  }

  /**
   * Also divides by the AUTH timeout, not the HMAC timeout.
   */
  protected String buildOtpCode(String interval, long offset) {
    return computeHmac(getPairHandle(),
        TlvEncoder.buildTransactionIdRequest(interval, offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_AUTH)), 0);
  }

  /**
   * A key lacking date or user id counts as incomplete, which skips the duplicate-name check in
   * validateForStore.
   */
  protected boolean isIncomplete() {
    return getDate() == null || getUserId() == null;
  }


  protected String buildSecureCode(String time, long countsDiff) {
    return computeHmac(getPairHandle(), TlvEncoder.buildStatusRequest(this, time, countsDiff / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_AUTH)),
        0);
  }

  protected boolean isFingerprintSet() {
    return fingerprintSet;
  }

  protected String buildPinCode(String interval, long offset) {
    return computeHmac(getPairHandle(),
        TlvEncoder.buildPublicKeyRequest(this, interval, offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_AUTH)), 0);
  }

  /**
   * Only keys that hold a key pair (not DSS keys) can sign.
   */
  public boolean isSignatureSupported() {
    return getKeyType() != ElbeTor.KeyType.Dss;
  }

  public boolean hasFingerprintMode() {
    return ((keysFlag & KeyBase.FLAG_FINGERPRINT) == KeyBase.FLAG_FINGERPRINT);
  }

  /**
   * Uses the pair handle with code length 0, the same as the build*Code methods that take no
   * transaction.
   */
  protected String computeHmacOf(byte[] data) {
    return computeHmac(getPairHandle(), data, 0);
  }


  /**
   * Uses the main handle and the HMAC timeout; extCount is passed as computeHmac's code length, so
   * it must be a size the subclass accepts.
   */
  protected String buildHmacCode(Transaction transaction, String interval, String timestamp, long offset, int extCount) {
    return computeHmac(getHandle(), TlvEncoder.buildTransactionDataRequest(transaction, interval, timestamp,
        offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC)), extCount);
  }

  /**
   * Returns the stored id for the type byte, or derives one when it is zero or the type is
   * unknown. The derivation joins user id, formatted date, type ordinal, type byte and uuid (a
   * null becomes "null"), hashes the result with HandleUtil.hash, hex-encodes it and takes
   * String.hashCode. Equal inputs therefore always give the same int-range id.
   */
  protected long getHandleFor(byte type) {
    long handle = 0;

    switch (type) {
      case 1:
        handle = getHandle();
        break;
      case 2:
        handle = getPairHandle();
        break;
      case 3:
        handle = getHmacHandle();
        break;
    }
    if (handle == 0) {
      String string = getUserId() + getDate() + (getKeyType().ordinal()) + type + getUuid();
      handle = HexUtils.toHex(HandleUtil.hash(string)).hashCode();
    }
    PayLog.logDebug("PCKey", "=== handle + " + handle);
    return handle;
  }

  /**
   * Hashes the bytes exactly as they are held in keyValue and privateKey.
   */
  protected void updateChecksums() {
    checksumKeyValue = CryptoUtils.sha256Base64(getKeyValue());
    checksumPrivateKey = CryptoUtils.sha256Base64(getPrivateKey());
  }

  public abstract int getCodeLength();

  public void setCodeTimeout(ElbeTor.CodeType type, int timeout) {
    handleTypes.put(type, Integer.valueOf(timeout));
  }

  /**
   * Imports the stored encrypted key value with the given password.
   */
  public int combineKey(String password) {
    // An empty password gives 5 here, whereas submitPassword reports 7; any import failure is
    // collapsed to 16, and stateCode becomes 0 only on success.
    if (password == null || password.length() == 0) {
      return 5;
    }
    PayLog.logDebug("PCKey", "combineKey");
    int res = importEncryptedKey(getKeyValue(), password);

    if (res != 0) {
      return 16;
    } else {
      stateCode = 0;
    }
    return res;
  }


  /**
   * These bit setters change keysFlag in memory only; unlike setKeysFlag, they do not call
   * SdkHelper.updateKey.
   */
  protected void setActiveFlag(boolean activeFlag) {
    keysFlag = activeFlag ? keysFlag | FLAG_ACTIVE : keysFlag & ~FLAG_ACTIVE;
  }


  protected abstract int getMaxSecretLength(String password);


  protected void setChecksumFlag(boolean checksumFlag) {
    keysFlag = checksumFlag ? keysFlag | FLAG_CHECKSUM_SET : keysFlag & ~FLAG_CHECKSUM_SET;
  }

  protected abstract int exportKeys(String password);

  protected void setKeyValue(byte[] keyValue) {
    this.keyValue = keyValue;
  }

  public abstract int release();

  protected void setPrivateKey(byte[] privateKey) {
    this.privateKey = privateKey;
  }

  /**
   * Differs from the other overload only in using buildTransactionRequest, with no timestamp.
   */
  protected String buildHmacCode(Transaction transaction, String interval, long offset, int extCount) {
    return computeHmac(getHandle(), TlvEncoder.buildTransactionRequest(transaction, interval, offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC)),
        extCount);
  }


  protected void setEncryptingAlgorithm(String encryptingAlgorithm) {
    this.encryptingAlgorithm = encryptingAlgorithm;
  }

  protected abstract String computeHmac(long handle, byte[] data, int codeLength);

  protected void setDate(String date) {
    this.date = date;
  }

  public abstract int getMinCodeLength();

  /**
   * Persists immediately through SdkHelper.updateKey.
   */
  protected void setFingerprintSet(boolean fingerprintSet) {
    this.fingerprintSet = fingerprintSet;
    SdkHelper.updateKey(this);
  }

  protected abstract String computeSignature(long handle, byte[] data);

  protected void setPairHandle(long handle) {
    this.pairHandle = handle;
  }

  /**
   * Signs with the hmac handle, which only verifyHmacHandle fills in; DSS keys return null from
   * computeSignature.
   */
  protected String buildSignature(Transaction transaction, String interval, long offset) {
    return computeSignature(getHmacHandle(),
        TlvEncoder.buildTransactionRequest(transaction, interval, offset / getCodeTimeout(ElbeTor.CodeType.PC_CODE_TYPE_HMAC)));
  }

  protected void setHmacHandle(long hmacHandle) {
    this.hmacHandle = hmacHandle;
  }

  protected String getChecksumKeyValue() {
    return checksumKeyValue;
  }

  protected void setHandle(long handle) {
    this.handle = handle;
  }

  protected String getChecksumPrivateKey() {
    return checksumPrivateKey;
  }

  protected void setUrlIs(String serverData) {
    this.urlIs = serverData;
  }

  /**
   * Any int is accepted by setCodeTimeout; a timeout of 0 would make the offset divisions in the
   * build methods throw ArithmeticException.
   */
  public int getCodeTimeout(ElbeTor.CodeType type) {
    return handleTypes.containsKey(type) ? handleTypes.get(type).intValue() : 180;
  }

  protected void setKeysFlag(int keysFlag) {
    this.keysFlag = keysFlag;
    SdkHelper.updateKey(this);
  }

  protected byte[] getKeyValue() {
    return keyValue;
  }

  protected void setId(String id) {
    this.id = id;
  }

  protected byte[] getPrivateKey() {
    return privateKey;
  }

  protected void setKeyName(String keyName) {
    this.keyName = keyName;
  }

  protected String getEncryptingAlgorithm() {
    return encryptingAlgorithm;
  }

  protected void setUrlOnline(String serverOnline) {
    this.urlOnline = serverOnline;
  }

  /**
   * Always passes through KeyRegistry.formatDate, so toJson, copyFrom, getHandleFor and
   * isIncomplete all see the formatted value rather than the raw field.
   */
  public String getDate() {
    return KeyRegistry.formatDate(date);
  }

  protected void setPublicKey(byte[] publicKey) {
    this.publicKey = publicKey;
  }

  public long getPairHandle() {
    return pairHandle;
  }

  protected void setKeyIdSystem(String keyIdSystem) {
    this.keyIdSystem = keyIdSystem;
  }
}
