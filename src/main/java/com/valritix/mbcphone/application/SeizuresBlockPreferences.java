package com.valritix.mbcphone.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores per-account hidden flags for the seizures block on the main page as a string set of
 * account ids in the user_preferences file.
 */
public class SeizuresBlockPreferences {

    private static final String USER_PREFERENCES         = "user_preferences";

    /**
     * Может быть null или содержит набор всех ИД счетов, для которых данный блок скрыт
     */
    private static final String KEY_HIDE_MAIN_PAGE_SEIZURES_BLOCK_FOR_ACCOUNTS_IDS = "KEY_HIDE_MAIN_PAGE_SEIZURES_BLOCK_FOR_ACCOUNTS_IDS";

    private final Context context;

    SeizuresBlockPreferences(Context context) {
        this.context = context;
    }

    /**
     * @return Конвертированный массив ид в множество строк или null для пустого массива
     */
    private Set<String> idsToStringSet(int... accountIds) {
        // Returns null rather than an empty set, so the caller can tell that no ids were passed.
        // Example: (5, 12) gives {"5", "12"}, and duplicates collapse.
        if( accountIds == null || accountIds.length == 0 ) {
            return null;
        }
        final Set<String> ids = new HashSet<String>(accountIds.length);

        for( int i : accountIds ) {
            ids.add(String.valueOf(i));
        }
        return ids;
    }

    /**
     * @return настройки приложения пользователя. NotNull
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @param accountIds ид счетов, для которых необходимо проверить видимость блока
     * @return false если и только если для всех указанных счетов блок скрыт
     */
    public boolean isSeizuresBlockVisible(int... accountIds) {
        // No ids means the block is visible.
        if (accountIds == null || accountIds.length == 0) {
            return true;
        }
        final Set<String> universityIds =
                getPreferences().getStringSet(KEY_HIDE_MAIN_PAGE_SEIZURES_BLOCK_FOR_ACCOUNTS_IDS, null);

        if (universityIds == null) {
            // хранилище пустое - по умолчанию блок "виден"
            return true;
        }
        // The block is visible if any one account is not hidden. Example: with {"5"} stored, ids
        // (5, 12) return true because 12 is not hidden, and ids (5) return false.
        for (int i : accountIds) {
            boolean found = false;
            for (String idStr : universityIds) {
                if (String.valueOf(i).equals(idStr)) {
                    // счет есть среди скрытых
                    found = true;

                    break;
                }

            }
            if (!found) {
                // счет не скрыт - отображаем
                return true;
            }
        }
        // Все счета в скрытых
        return false;
    }

    /**
     * Установка/сброс признака "скрытого" блока для счета(ов)
     * @param accountIds ИД счетов, для которых необходимо применить режим отображения блока
     */
    @SuppressWarnings("unchecked")
    public void setSeizuresBlockVisible(boolean value, int... accountIds) {
        // Null or empty accountIds give null here, which skips the update and clears the whole
        // list.
        final Set<String> ids = idsToStringSet(accountIds);
        // Stays null when ids is null, or when showing the block with nothing stored. Passing a
        // null value to putStringSet removes the key.
        Set<String> universityIds = null;

        if(ids != null) { // Пустой массив сбрасывает весь список
            universityIds = getPreferences().getStringSet(KEY_HIDE_MAIN_PAGE_SEIZURES_BLOCK_FOR_ACCOUNTS_IDS, null);

            if(universityIds != null) { // Обновляем сохраненный список
                // Сохраненное множество нельзя изменять напрямую
                universityIds = new HashSet<String>(universityIds);
                // true removes the ids from the hidden set and false adds them. Example: with
                // {"5"} stored, value false and ids (7) save {"5", "7"}; value true and ids (5)
                // save an empty set, not null.
                if(value) {
                    universityIds.removeAll(ids);
                } else {
                    universityIds.addAll(ids);
                }
            } else if(!value) {
                // Иначе создаем список из переданных ИД
                universityIds = ids;
            }
        }

        // null означает удаление списка
        getPreferences().edit().putStringSet(KEY_HIDE_MAIN_PAGE_SEIZURES_BLOCK_FOR_ACCOUNTS_IDS,universityIds).apply();
    }
}
