package app.core;

/**
 * The documents type chosen in a list's type switch (all, credit, debit, payments).
 */
public interface FilterListener {

    void onDocumentsTypeChanged(String documentsType);
}
