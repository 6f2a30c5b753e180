/*
 * Collects card records from a SAX response. Each r element becomes a CorpCard, filled by fillCard
 * and appended to cards, and the l attribute of a p element records whether this page is the last.
 * Elements match without regard to case, but attribute names in fillCard must match exactly.
 * Nothing here clears the list, so one instance serves one response, read afterwards through
 * getCards and isLastPage.
 */
package app.xml;

import app.account.ValueParser;

import com.valritix.mbcphone.structures.CorpCard;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CorpCardListParser extends BaseResponseHandler {

    private boolean lastPage;
    private List<CorpCard> cards = new ArrayList<>();

    /**
     * Maps short attribute names to CorpCard field names. Text fields reach the shared
     * setFieldValue call at the end of the loop, while ce, bh, ba and ed store their own value and
     * use continue to skip it.
     */
    private void fillCard(CorpCard card, Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); ++i) {
            final String localName = attributes.getLocalName(i);
            final String value = attributes.getValue(i);
            final String fieldName;

            switch (localName) {
                case "a": fieldName = "AccountNumber"; break;
                case "b": fieldName = "BranchBankRecordID"; break;
                case "i": fieldName = "BankRecordID"; break;
                case "o": fieldName = "CustomerBankRecordID"; break;
                case "s": fieldName = "StatusName"; break;
                case "t": fieldName = "Type"; break;
                case "cc": fieldName = "CurrCode"; break;
                case "cn": fieldName = "CardNumberMasked"; break;
                case "en": fieldName = "OwnerNameEmbossed"; break;
                case "sn": fieldName = "Status"; break;
                case "ce":
                    card.setFieldValue("CardNumberEncoded", value);
                    continue;
                // bh and ba are parsed as locale-dependent numbers with 0.0 as the fallback and
                // stored as primitive doubles; ed is parsed as a long with null as the fallback.
                case "bh":
                    card.setFieldValue("BlockedFunds",
                            ValueParser.parseLocaleDouble(value, 0.0).doubleValue());
                    continue;
                case "ba":
                    card.setFieldValue("Balance",
                            ValueParser.parseLocaleDouble(value, 0.0).doubleValue());
                    continue;
                case "ed":
                    card.setFieldValue("ExpiryDate",
                            ValueParser.parseLocaleLong(value, null));
                    continue;
                case "chn": fieldName = "OwnerName"; break;
                // The default case uses continue, which keeps fieldName definitely assigned
                // wherever the final setFieldValue runs.
                default: continue;
            }
            card.setFieldValue(fieldName, value);
        }
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public List<CorpCard> getCards() {
        return cards;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("p")) {

            // With l="1" the page is last; l="0", any other text or a missing l gives false,
            // because equals on null is false.
            lastPage = "1".equals(attributes.getValue("l"));

        }  else if (localName.equalsIgnoreCase("r")) {

            CorpCard card = new CorpCard();
            fillCard(card, attributes);
            cards.add(card);
        }
    }
}
