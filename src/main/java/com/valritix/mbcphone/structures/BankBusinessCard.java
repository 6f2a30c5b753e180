package com.valritix.mbcphone.structures;

import android.content.ContentValues;

import java.util.Properties;

// Наименование банка
// Ссылка на банк в Интернет
// Телефон горячей линии
// Мейл-адрес
// Признак, что реквизиты относятся ко всей банковской системе
// БИК банка или головной организации банка
// Заголовки http-сообщений


/**
 * Класс для представления визитки банка.
 * 
 */
public class BankBusinessCard extends BaseStructure {
	
	private String nameShort;
	private String url;
	private String hotLinePhone;
	private String hotLineMail;
	private int bankSystem;
	private String bankBic;
	private String uniqueSystemId;
	private Properties httpHeaders;
	private String urlBankNews;
	
	private String lastModified;

	private int serverTimeZone;
	
	/**
	 * Конструктор по умолчанию.
	 */
	public BankBusinessCard() {
		super();
		nameShort = "";
		url = "";
		hotLinePhone = "";
		hotLineMail = "";
		// -1 is neither 1 nor 0, so a default card reports false from both isBankSystem and
		// isBankBranch.
		bankSystem = -1;
		bankBic = "";
		uniqueSystemId = "";
		httpHeaders = new Properties();
		urlBankNews = "";
		lastModified = "";
		serverTimeZone = 0;
	}

	/**
	 * Конструктор.
	 * 
	 * @param _id
	 *            Идентификатор записи в БД на стороне клиента.
	 * @param _nameShort
	 *            Наименование банка.
	 * @param _url
	 *            Ссылка на банк в Интернет.
	 * @param _hotLinePhone
	 *            Телефон горячей линии.
	 * @param _hotLineMail
	 *            Мейл-адрес.
	 * @param _bankSystem
	 *            Признак, что реквизиты относятся ко всей банковской системе.
	 * @param _bankBic
	 *            БИК банка или головной организации банка.
	 * @param _uniqueSystemId
	 *            Уникальный идентификатор банка.
	 * @param _dateTimeCreate
	 * @param _dateTimeLastUpdate
	 * @param _version
	 * @param _httpHeaders
	 */
	public BankBusinessCard(final int _id, final String _nameShort, 
			final String _url, final String _hotLinePhone, 
			final String _hotLineMail, final int _bankSystem, 
			final String _bankBic, final String _uniqueSystemId, 
			final long _dateTimeCreate, final long _dateTimeLastUpdate, 
			final String _version, final String _httpHeaders,
			final String _urlBankNews, final String _lastModified, final int timeZone) {
		super(_id, _version, _dateTimeCreate, _dateTimeLastUpdate);
		this.nameShort = _nameShort;
		// Null url is turned into "" because toContentValues calls url.trim().
		this.url = _url == null ? "" : _url;
		this.hotLinePhone = _hotLinePhone;
		this.hotLineMail = _hotLineMail;
		this.bankSystem = _bankSystem;
		bankBic = _bankBic;
		uniqueSystemId = _uniqueSystemId;
		httpHeaders = new Properties();
		urlBankNews = _urlBankNews;
		// _httpHeaders must not be null. Each newline-separated line containing '=' becomes one
		// header, with the text before the first '=' as key; lines without '=' are skipped.
		for (String header : _httpHeaders.split("\n")) {
			if (header.contains("=")) {
				String[] elements = header.split("=", 2);
				httpHeaders.setProperty(elements[0], elements[1]);
			}
		}
		this.lastModified = _lastModified;
		this.serverTimeZone = timeZone;
	}
	
	
	/**
	 * URL and UniqueSystemID are only put when non-blank, so blank values leave those columns out
	 * of the values instead of writing empty strings. url must be non-null here.
	 */
	public ContentValues toContentValues() {
		super.toContentValues();
		values.put("NameShort", nameShort);
		
		if (url.trim().length() > 0) {
			values.put("URL", url);
		}
		values.put("HotLinePhone", hotLinePhone);
		values.put("HotLineMail", hotLineMail);
		values.put("BankSystem", bankSystem);
		values.put("BankBIC", bankBic);
		
		if (uniqueSystemId.trim().length() > 0) {
			values.put("UniqueSystemID", uniqueSystemId);
		}
		
		// Headers are written back in the same key=value lines the constructor parses, in the
		// iteration order of the Properties keys rather than the original order. Non-string keys
		// or values are skipped.
		String httpHeadersString = "";
		for (Object key : httpHeaders.keySet()) {
			Object value = httpHeaders.get(key);
			if (value instanceof String && key instanceof String) {
				httpHeadersString = httpHeadersString.concat((String) key);
				httpHeadersString = httpHeadersString.concat("=");
				httpHeadersString = httpHeadersString.concat((String) value);
				httpHeadersString = httpHeadersString.concat("\n"); 
			}
		}
		values.put("HTTP_Headers", httpHeadersString);
		values.put("URLBankNews", urlBankNews);
		values.put("LastModified", lastModified);
		
		values.put("ServerTimeZone", serverTimeZone);
		
		return values;
	}
	
	public Properties getHttpHeaders() {
		return httpHeaders;
	}
	
	public String getHotLineMail() {
		return hotLineMail;
	}
	
	public String getHotLinePhone() {
		return hotLinePhone;
	}

	public int getServerTimeZone() {
		return serverTimeZone;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isBankSystem() {
		return bankSystem == 1;
	}
	
	public boolean isBankBranch() {
		return bankSystem == 0;
	}

	public void setBankBic(String bankBic) {
		this.bankBic = bankBic;
	}

	public void setBankSystem(int bankSystem) {
		this.bankSystem = bankSystem;
	}

	public void setHotLineMail(String hotLineMail) {
		this.hotLineMail = hotLineMail;
	}

	public void setHotLinePhone(String hotLinePhone) {
		this.hotLinePhone = hotLinePhone;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}

	public void setServerTimeZone(int serverTimeZone) {
		this.serverTimeZone = serverTimeZone;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlBankNews(String urlBankNews) {
		this.urlBankNews = urlBankNews;
	}

	public void setUniqueSystemId(String uniqueSystemId) {
		this.uniqueSystemId = uniqueSystemId;
	}
	
	

	// Features of the bank's server; none is set unless the server grants it.
	private boolean x64;
	private boolean signEnabled;
	private boolean readOnly;
	private boolean restricted;
	private boolean templatesOnly;
	private boolean blocked;
	private boolean completeEnabled;
	private boolean replyEnabled;
	private boolean messageTypeHidden;
	private boolean allowed;
	private boolean unlimited;
	private boolean active;
	private boolean cardOperationsHidden;
	private boolean readCheckSkipped;

	/** True when the bank runs the x64 server line. */
	public boolean isX64() {
		return x64;
	}

	/** True when codes are signed before they are sent. */
	public boolean isSignEnabled() {
		return signEnabled;
	}

	public void setSignEnabled(boolean signEnabled) {
		this.signEnabled = signEnabled;
	}

	/** True when the client may view but not change documents. */
	public boolean isReadOnly() {
		return readOnly;
	}

	/** True when balances and statements are hidden. */
	public boolean isRestricted() {
		return restricted;
	}

	/** True when new payments start from templates only. */
	public boolean isTemplatesOnly() {
		return templatesOnly;
	}

	/** True when remote correspondent dictionaries and notices are off. */
	public boolean isBlocked() {
		return blocked;
	}

	/** True when letters to the bank can be completed. */
	public boolean isCompleteEnabled() {
		return completeEnabled;
	}

	/** True when letters to the bank can be answered. */
	public boolean isReplyEnabled() {
		return replyEnabled;
	}

	/** True when the letter's message type is not shown. */
	public boolean isMessageTypeHidden() {
		return messageTypeHidden;
	}

	/** True when the licence is paid. */
	public boolean isAllowed() {
		return allowed;
	}

	/** True when payment fields are not validated. */
	public boolean isUnlimited() {
		return unlimited;
	}

	/** True when the bank's reference card turns cancellation requests on by default. */
	public boolean isActive() {
		return active;
	}

	/** True when card operations are left out of the payment filters. */
	public boolean isCardOperationsHidden() {
		return cardOperationsHidden;
	}

	/** True when letters from the bank need not be read before the user goes on. */
	public boolean isReadCheckSkipped() {
		return readCheckSkipped;
	}
}
