/*
 * Holds the metadata of one stored key, built from a JSON record by fromJson and read through its
 * getters. The date stays in raw form until getFormattedDate passes it to KeyRegistry for display.
 * The flags form a bit set that uses KeyBase's flag constants, and fromJson rebuilds them from the
 * fingerprint field when the record has no flags field.
 */
package com.altatro.elbetor.sdk;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Information record about key
 *
 */
public class KeyInfo implements Serializable {

	private String date;
	private int flags;
	private String recordId;
	private String keyName;
	private ElbeTor.KeyType keyType;
	private String userId;

	/**
	 * @return Date of creation in human-readable form
	 */
	public String getFormattedDate(){
		return KeyRegistry.formatDate(date);
	}

	/**
	 * Flags
	 * 
	 * @return Flags
	 */
	protected int getFlags() {
		return flags;
	}

	/*
	 * Date of creation - in internal format
	 */
	protected void setDate(String date) {
		this.date = date;
	}

	protected void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * @return Id of key database record
	 */
	public String getRecordId() {
		return recordId;
	}

	protected void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * @return Name of key
	 */
	public String getKeyName() {
		return keyName;
	}

	/**
	 * @return Type of contained key
	 */
	public ElbeTor.KeyType getKeyType() {
		return keyType;
	}

	/**
	 * @return User id
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * True when the fingerprint bit from KeyBase is set in this record's flags.
	 */
	public boolean isTransactionEnabled() {
		return KeyBase.hasFingerprintFlag(getFlags());
	}

	protected void setUserId(String userId) {
		this.userId = userId;
	}

	protected void setDeviceToken(String key_devicetoken) {
	}

	/**
	 * Fills a new record field by field. Any exception is swallowed, and the record is returned
	 * with only the fields set before the failure.
	 */
	protected static KeyInfo fromJson( JSONObject json )
	{
		KeyInfo result = null;

		try
		{
			result = new KeyInfo();
			// The stored number is an index into KeyType. A value outside 0..1 throws here, which
			// skips every later field.
			result.setKeyType(ElbeTor.KeyType.values()[Utils.getIntOrZero(json, "key_type_system")]);
			result.setRecordId(Utils.getStringOrNull(json, "_id"));
			result.setDate(Utils.getStringOrNull(json, "date"));
			result.setUserId(Utils.getStringOrNull(json, "user_id"));
			result.setKeyName(Utils.getStringOrNull(json, "key_name"));
			result.setKeyIdSystem(Utils.getStringOrNull(json, "key_id_system"));
			// -1 marks a missing flags field and selects the rebuild below.
			result.setFlags(Utils.getIntOrMinusOne(json, "key_keys_flag"));
			result.setUrlIs(Utils.getStringOrNull(json, "key_url_is"));
			result.setUrlOnline(Utils.getStringOrNull(json, "key_url_online"));
			result.setDeviceToken(Utils.getStringOrNull(json, "key_devicetoken"));
			result.setPublicKey(Utils.getStringOrNull(json, "public_key"));

			// no flags field: derive the flags from the fingerprint field
			if (result.getFlags() == -1)
			{
				int fp = Utils.getIntOrZero(json, "key_fingerprint");

				// update the key flags
				result.setFlags( 0 );
				result.setFingerprintFlag(fp == 1);
				result.setOfflineFlag(false);
				result.setSyncFlag(false);
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	protected void setPublicKey(String key_keys_public) {
	}

	protected void setKeyType(ElbeTor.KeyType keyType) {
		this.keyType = keyType;
	}

	protected void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	protected void setKeyIdSystem(String keyId){
	}

	protected void setUrlIs(String urlIs) {
	}

	protected void setUrlOnline(String urlOnline) {
	}

	/**
	 * Sets or clears only the fingerprint bit and leaves the other bits as they were.
	 */
	private void setFingerprintFlag(boolean fingerprint)
	{
		this.flags = fingerprint ?
				(this.flags | KeyBase.FLAG_FINGERPRINT) :
				(this.flags & ~KeyBase.FLAG_FINGERPRINT);
	}

	private void setOfflineFlag(boolean offline)
	{
		this.flags = offline ?
				(this.flags | KeyBase.FLAG_CHECKSUM_SET) :
				(this.flags & ~KeyBase.FLAG_CHECKSUM_SET);
	}

	private void setSyncFlag(boolean sync)
	{
		this.flags = sync ?
				(this.flags | KeyBase.FLAG_ACTIVE) :
				(this.flags & ~KeyBase.FLAG_ACTIVE);
	}

}
