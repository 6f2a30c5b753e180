/*
 * Implements the DSS key variant by handing key import, export, handle release and HMAC generation
 * to DssMobileLibraryWrapper. Both import methods get two native pointers back through one-element
 * arrays. They then register those pointers with HandleUtil under ids from getHandleFor: type 1
 * for the HMAC handle and type 2 for the pair handle. Later native calls turn those ids back into
 * pointers with HandleUtil.resolve, so an import must run before exportKeys or computeHmac can
 * succeed. release frees both native handles and zeroes the stored ids.
 */
package com.altatro.elbetor.sdk;

import java.util.Arrays;

/**
 * DssKey extends functionality of KeyBase. This implements key which works in DSS mode.
 */
class DssKey extends KeyBase {

  public DssKey() {
  }

  @Override
  protected int importPrivateKey(byte[] key, String password) {
    // No private key is imported here; the same fixed status comes back for any key and password.
    return 25;
  }

  @Override
  protected int importEncryptedKey(byte[] key, String password) {
    PayLog.logDebug("PCKey", "=== dss: importEncryptedKeys");
    // check password and import keys
    long[] ptr_handle_hmac = new long[1];
    long[] ptr_pair_handle = new long[1];

    int importResult = DssMobileLibraryWrapper
        .importEncryptedKeys(getUserId().getBytes(), getUserId().length(), key, password.getBytes(), password.length(), ptr_handle_hmac, ptr_pair_handle);
    // On a nonzero native result the stored handles are left untouched and status 8 is returned.
    if (importResult != 0) {
      PayLog.logError("PCKey", "=== dss:Error in importEncryptedKeys");
      return 8;
    }

    // getHandleFor returns the current id if one is set, otherwise it derives one; HandleUtil maps
    // that id to the native pointer just received.
    setHandle(getHandleFor((byte) 1));
    HandleUtil.register(getHandle(), ptr_handle_hmac[0]);
    setPairHandle(getHandleFor((byte) 2));
    HandleUtil.register(getPairHandle(), ptr_pair_handle[0]);
    PayLog.logDebug("PCKey", "=== dss:handle_hmac = " + ptr_handle_hmac[0]);

    // The nonzero case has already returned above, so this always yields 0.
    return (importResult == 0) ? 0 : 8;
  }

  @Override
  protected int importRawKey(byte[] key) {
    PayLog.logDebug("PCKey", "=== dss: importRawKeys");
    // A null key is rejected with status 1 before any native call.
    if (key == null) {
      return 1;
    }
    long[] ptr_handle_hmac = new long[1];
    long[] ptr_pair_handle = new long[1];

    final int importResult = DssMobileLibraryWrapper.importRawKeys(getUserId().getBytes(), getUserId().length(), key, ptr_handle_hmac, ptr_pair_handle);
    if (importResult != 0) {
      // Unlike importEncryptedKey, the native status is passed back unchanged rather than mapped
      // to 8.
      return importResult;
    }

    setHandle(getHandleFor((byte) 1));
    HandleUtil.register(getHandle(), ptr_handle_hmac[0]);
    setPairHandle(getHandleFor((byte) 2));
    HandleUtil.register(getPairHandle(), ptr_pair_handle[0]);
    return importResult;
  }

  @Override
  public int getCodeLength() {
    return 25;
  }

  @Override
  protected int getMaxSecretLength(String password) {
    return 25;
  }

  @Override
  public int exportKeys(String password) {
    PayLog.logDebug("PCKey", "=== dss: exportKeys");

    if (PayLog.traceEnabled) {
      PayLog.logDebug("PCKey", "=== dss: password supplied");
    }
    // A zero handle means no import has run or release has cleared it, so export is refused with
    // status 1.
    if (getHandle() == 0) {
      return 1;
    }

    int[] size = new int[1];
    // The buffer has a fixed size of 224 bytes; size[0] receives the number of bytes actually
    // used.
    byte[] keys = new byte[224];

    int result = DssMobileLibraryWrapper.exportKeys(HandleUtil.resolve(getHandle()), HandleUtil.resolve(getPairHandle()), getUserId().getBytes(), getUserId().length(),
        password.getBytes(), password.length(), -2146861052, keys, size);

    if (result != 0) {
      PayLog.logError("PCKey", "=== dss: Error in exportKeys result = " + result);
      PayLog.logError("PCKey", "=== dss: returned encrypted_keys_len = " + size[0]);
      return result;
    }
    // A successful call that reports zero or a negative length is still treated as a failure and
    // returns 255.
    if (size[0] <= 0) {
      PayLog.logError("PCKey", "=== dss: Error in exportKeys. Export returned " + size[0] + " bytes len");
      return 255;
    }
    // Only the used prefix is kept, so a 96-byte export stores a 96-byte key value, not the whole
    // 224-byte buffer.
    byte[] dataForSignature = new byte[size[0]];
    System.arraycopy(keys, 0, dataForSignature, 0, size[0]);
    setKeyValue(dataForSignature);
    PayLog.logDebug("PCKey", "=== dss: exportKeys keys length = " + size[0]);

    return result;
  }

  @Override
  public int release() {
    PayLog.logDebug("ElbeTor-SDK", "=== dss: freeHandle");
    // Both ids are resolved before HandleUtil.unregister runs, because resolving them afterwards
    // would no longer find the pointers.
    DssMobileLibraryWrapper.freeHandle(HandleUtil.resolve(getHandle()));
    DssMobileLibraryWrapper.freeHandle(HandleUtil.resolve(getPairHandle()));
    HandleUtil.unregister(this);

    // Zeroed handles make exportKeys return 1 and make verifyHandles derive fresh ids.
    setHandle(0);
    setPairHandle(0);
    return 0;
  }

  @Override
  protected String computeHmac(long handle, byte[] dataForHMAC, int codeSize) {
    // supported code sizes: 0 (full 32-byte HMAC as hex), 64, or 6..10
    if (handle == 0 || (codeSize != 0 && codeSize != 64 && (codeSize < 6 || codeSize > 10))) {
      // A zero handle or an unsupported size yields null; for example codeSize 5 or 11 is rejected
      // here.
      return null;
    }

    int digits = TruncateHelper.resolveDigits(codeSize, false);
    if (codeSize == 0) {
      // For codeSize 0 the digit count is forced to 32, so the whole 32-byte buffer is hex-encoded
      // below.
      digits = 32;
    }
    byte[] dataSigHex = new byte[codeSize == 0 ? 32 : digits];
    Arrays.fill(dataSigHex, (byte) 0);
    PayLog.logDebug("PCKey", "=== dss: TLV data: " + HexUtils.toHex(dataForHMAC));
    PayLog.logDebug("PCKey", "=== dss: handle = " + HandleUtil.resolve(handle));

    int mobileLibraryResult = DssMobileLibraryWrapper.generateHMAC(HandleUtil.resolve(handle), dataForHMAC, dataForHMAC.length, codeSize, dataSigHex);

    if (mobileLibraryResult != 0) {
      PayLog.logDebug("PCKey", "=== dss: Error in generateHMAC");
      return null;
    }

    // When digits is 32 (always the case for codeSize 0), the raw bytes come back as hex;
    // otherwise the buffer is byte-reversed and truncated to codeSize digits.
    return digits == 32 ? HexUtils.toHex(dataSigHex) : TruncateHelper.truncate(Utils.reverseBytes(dataSigHex), codeSize, false);
  }

  @Override
  public int getMinCodeLength() {
    return 25;
  }

  @Override
  protected String computeSignature(long handle, byte[] dataForSignature) {
    // DSS keys produce no signature; isSignatureSupported in KeyBase reports false for the Dss
    // type.
    return null;
  }
}
