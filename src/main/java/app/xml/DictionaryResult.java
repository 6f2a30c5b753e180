/*
 * Exposes the parsed dictionary items and whether the result is complete.
 */
package app.xml;

import com.valritix.mbcphone.structures.BaseDictionaryData;

import java.util.List;

public interface DictionaryResult {
	List <BaseDictionaryData> getItems();
	boolean isComplete();
}
