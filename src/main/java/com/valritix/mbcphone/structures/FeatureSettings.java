package com.valritix.mbcphone.structures;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для хранения и разбора флагов доступности возможностей в системе
 */
public class FeatureSettings {

	public enum Feature {
		TRAFFIC_LIGHT,
		PHOTO_PAY, //Оплата фото
		CORP_CARD, // Корпоративная карта: первый элемент строки доступности
		CORP_CARD_BLOCK, //Корпоративная карта: Блокировка корпоративной карты
		CORP_CARD_CHANGE_LIMIT, //Корпоративная карта: Смена лимитов корпоративной карты
		CORP_CARD_REISSUE, // Корпоративная карта: Перевыпуск корпоративной карты
		CORP_CARD_UNBLOCK, // Корпоративная карта: Разблокировка корпоративной карты
		CORP_CARD_USING_ABROAD, // Корпоративная карта: Использование корпоративной карты за границей
		CORP_CARD_OUTPUT, // Корпоративная карта: Вывод с корпоративной карты (если элемент отсутствует - доступно)
		RESTRICTIONS, //Запреты и аресты: первый элемент строки доступности
		FILINGS, //Запреты и аресты: второй элемент строки доступности
		INVOICES, // Счета на оплату
		ZHKU_PAYMENT, //Оплата ЖКУ по номеру счета
		CANCELLATION_REQUEST, // Заявление об отзыве платежного поручения
		CHAT, // Тех поддержка через чат
		FREE_DOC_TO_BANK, // Документ в банк
		FREE_DOC_FROM_BANK, // Документ от банка
		ONLINE_UPDATE, // Онлайн обновление
		CUR_TRANSFER, // Перевод валюты
		SBP_NEW_QR,
		SBP_B2C,
		SBP_BACK_PAYMENT
	}

	/**
	 * Six required 0/1 flags plus an optional seventh. Group 7 is the optional ",x" wrapper, so
	 * the seventh digit is group 8.
	 */
	private static final Pattern corpCardPattern = Pattern.compile("^([01]),([01]),([01]),([01]),([01]),([01])(,([01]))?$");
	private static final Pattern restrictionsPattern = Pattern.compile("^([01]),([01])$");

	/**
	 * Загрузить флаги из строки JSON
	 *
	 * @param jsonString - строка JSON<br/>
	 *                   Формат строки: {"param1": true,"param2": false}
	 */
	public void load(String jsonString) {
		// Old flags are dropped first. An unknown key is skipped. A non-boolean value stops the
		// loop, so only the keys read before it are kept.
		this.flags.clear();
		try {
			JSONObject json = new JSONObject(jsonString);
			for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
				String key = iter.next();
				// valueOf throws IllegalArgumentException for a name not in Feature; such a key is
				// skipped.
				Feature featureType;
				try {
					featureType = Feature.valueOf(key);
				}
				catch (IllegalArgumentException unknown) {
					continue;
				}
				boolean availability = json.getBoolean(key);
				this.flags.put(featureType, availability);
			}
		}
		catch (JSONException ignored) {
		}
		catch (IllegalArgumentException ignored) {

		}
	}

	/**
	 * Проверить флаг на наличие
	 *
	 * @param feature - значение перечисления для флага
	 * @return true - если указанный флаг установлен в запись
	 * false - в остальных случаях
	 */
	public boolean isEnabled(Feature feature) {
		Boolean result = this.flags.get(feature);
		// An absent flag counts as disabled. Use isEnabledOr for a different default.
		return result != null ? result : false;
	}

	/**
	 * Проверить флаг на наличие
	 *
	 * @param feature       - значение перечисления для флага
	 * @param ifNoPresented - значение флага, если он отсутствует
	 * @return true - если указанный флаг установлен в запись
	 * false - в остальных случаях
	 */
	public boolean isEnabledOr(Feature feature, boolean ifNoPresented) {
		Boolean result = this.flags.get(feature);
		return result != null ? result : ifNoPresented;
	}

	/**
	 * Установить режим флага
	 *
	 * @param feature   - значение перечисления для флага
	 * @param isEnabled - само значение флага
	 */
	public void setEnabled(Feature feature, boolean isEnabled) {
		this.flags.put(feature, isEnabled);
	}

	/**
	 * Парсинг строки состояния корпоративных карт из тега с условием - доступности настройки возможностей
	 *
	 * @param text - Строка для парсинга
	 */
	public void parseCorpCard(final String text) {
		Matcher m = corpCardPattern.matcher(text);
		if (m.matches()) {
			// Digit order differs from the enum order: the second digit is change-limit and the
			// third is block.
			this.flags.put(Feature.CORP_CARD, "1".equals(m.group(1)));
			this.flags.put(Feature.CORP_CARD_CHANGE_LIMIT, "1".equals(m.group(2)));
			this.flags.put(Feature.CORP_CARD_BLOCK, "1".equals(m.group(3)));
			this.flags.put(Feature.CORP_CARD_UNBLOCK, "1".equals(m.group(4)));
			this.flags.put(Feature.CORP_CARD_REISSUE, "1".equals(m.group(5)));
			this.flags.put(Feature.CORP_CARD_USING_ABROAD, "1".equals(m.group(6)));
			// Example: "1,0,1,1,0,1" has no seventh digit, so group 8 is null and output stays
			// enabled.
			this.flags.put(Feature.CORP_CARD_OUTPUT, "1".equals(m.group(8)) || m.group(8) == null);
		}
	}

	/**
	 * Разбор строки состояния запретов и арестов из тега с условием - доступности настройки возможностей
	 *
	 * @param text - Строка для парсинга
	 */
	public void parseRestrictions(final String text) {
		// Text that does not match leaves both flags as they were.
		Matcher m = restrictionsPattern.matcher(text);
		if (m.matches()) {
			this.flags.put(Feature.RESTRICTIONS, "1".equals(m.group(1)));
			this.flags.put(Feature.FILINGS, "1".equals(m.group(2)));
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Writes enum names as keys, which is the same format load reads back.
			for (Map.Entry<Feature, Boolean> entry : this.flags.entrySet()) {
				json.put(entry.getKey().name(), entry.getValue());
			}

		}
		catch (JSONException e) {
		}
		return json.toString();
	}

	// region Data
	private Map<Feature, Boolean> flags;
	// endregion

	/**
	 * Конструктор класса
	 */
	public FeatureSettings() {
		this.flags = new HashMap<>();
	}

}
