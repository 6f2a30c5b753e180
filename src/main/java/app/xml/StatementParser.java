/*
 * Builds an account statement from a SAX stream as a list of day groups, each holding the
 * documents of one day. An "M" element opens a group from its per-day sums and date. Each "D"
 * inside it becomes a StatementDoc that is appended to the open group when it closes, and closing
 * "M" appends the group to items. An "S" element supplies statement-wide totals and the period,
 * and "DS" can switch the enabled flag. parseStatementDoc is static, so a D element's attributes
 * can be mapped without a parser instance.
 */
package app.xml;

import com.valritix.mbcphone.structures.StatementDoc;
import com.valritix.mbcphone.structures.StatementParams;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.account.PaymentFormatUtils;
import app.account.ValueParser;
import app.model.AmountGroup;

/**
 * Парсинг выписки по счету
 */
public class StatementParser extends BaseResponseHandler {

    /**
     * Starts true and changes only when a DS element carries an l attribute.
     */
    private boolean enabled = true;
    //строка выписки, длиной в один день
    private AmountGroup<StatementDoc> currentItem;
    //выписка, список однодневных показателей, список одинаковых дней
    private List<AmountGroup<StatementDoc>> items;
    //документ выписки
    private StatementDoc currentDoc;
    //параметры выписки
    private StatementParams params;

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        //если это документ, то добавляем соответствующий документ к текущей строке выписки
        if(localName.equalsIgnoreCase("D")){
            // A D must sit inside an M: currentItem is set only when an M starts, and it is null
            // outside one.
            currentItem.getItems().add(currentDoc);
            currentDoc = null;
        }else if(localName.equalsIgnoreCase("M")){
            // The list is created lazily, so a statement with no M element leaves getItems
            // returning null rather than an empty list.
            if(items == null){
                items = new ArrayList<AmountGroup<StatementDoc>>();
            }
            items.add(currentItem);
            // Clearing the group makes a later D outside any M fail instead of silently joining
            // the previous day.
            currentItem = null;
        }
    }

    public List<AmountGroup<StatementDoc>> getItems() {
        return items;
    }

    public StatementParams getParams() {
        return params;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        super.startElement(uri, localName, qName, attributes);
        if(localName.equalsIgnoreCase("DS")){
            if(attributes.getIndex("l") != -1){
                // Enabled only for l exactly "1"; a DS without l keeps the current value.
                enabled = "1".equals(attributes.getValue("l"));
            }
        }else if(localName.equalsIgnoreCase("D")){
            currentDoc = parseStatementDoc(attributes);
        }else if(localName.equalsIgnoreCase("S")){
            // Each S element creates new parameters, so a second S replaces the first one
            // entirely.
            params = new StatementParams();
            // Attribute names are compared ignoring case; amounts that cannot be parsed become 0,
            // and attributes not listed are ignored.
            for(int j = 0; j < attributes.getLength(); j++){
                String attName = attributes.getLocalName(j);
                String attValue = attributes.getValue(j);
                //начальное сальдо
                if(attName.equalsIgnoreCase("S")){
                    params.setOpeningBalance(ValueParser.asDouble(attValue, 0D));
                }//сумма приходных операций по строке
                else if(attName.equalsIgnoreCase("SNC")){
                    params.setIncomingAmount(ValueParser.asDouble(attValue, 0D));
                }//конечное сальдо
                else if(attName.equalsIgnoreCase("E")){
                    params.setClosingBalance(ValueParser.asDouble(attValue, 0D));
                }//итоговая сумма расходных операций по строке
                else if(attName.equalsIgnoreCase("ENC")){
                    params.setOutgoingAmount(ValueParser.asDouble(attValue, 0D));
                }//сумма приходных операций
                else if(attName.equalsIgnoreCase("C")){
                    params.setCreditSum(ValueParser.asDouble(attValue, 0D));
                }//итоговая сумма приходных операций
                else if(attName.equalsIgnoreCase("CNC")){
                    params.setCreditTotal(ValueParser.asDouble(attValue, 0D));
                }//сумма расходных операций
                else if(attName.equalsIgnoreCase("D")){
                    params.setDebitSum(ValueParser.asDouble(attValue, 0D));
                }//итоговая сумма расходных операций
                else if(attName.equalsIgnoreCase("DNC")){
                    params.setDebitTotal(ValueParser.asDouble(attValue, 0D));
                }//первая дата периода, за который получена выписка
                else if(attName.equalsIgnoreCase("B")){
                    // Period bounds fall back to null rather than 0, so a missing B or L leaves
                    // that bound unset.
                    params.setDateFrom(ValueParser.asLong(attValue, null));
                }//последняя дата периода, за который получена выписка
                else if(attName.equalsIgnoreCase("L")){
                    params.setDateTo(ValueParser.asLong(attValue, null));
                }
                else if(attName.equalsIgnoreCase("BRATE")){
                    // BRATE and LRATE use the same 0 fallback as the other amounts.
                    params.setBalance(ValueParser.asDouble(attValue, 0D));
                }
                else if(attName.equalsIgnoreCase("LRATE")){
                    params.setMinAmount(ValueParser.asDouble(attValue, 0D));
                }//признак наличия детализации выписки по группам
                else if(attName.equalsIgnoreCase("N")){
                    // Details are flagged only when N is exactly "1".
                    params.setHasDetails("1".equals(attValue));
                }
            }
        }//строка документа выписки
        else if(localName.equalsIgnoreCase("M")){
            //сумма ПО - приходом(по дебету) тек. дня
            Double c = ValueParser.asDouble(attributes.getValue("c"), null);
            //сумма ПО - приходом(по кредиту в нац.валюте) тек. дня
            Double cncValue = ValueParser.asDouble(attributes.getValue("cNC"), null);
            //сумма ПО - расходом (по дебету) тек. дня
            Double d = ValueParser.asDouble(attributes.getValue("d"), null);
            //сумма ПО - расходом по кредиту в нац.валюте) тек. дня
            Double dncValue = ValueParser.asDouble(attributes.getValue("dNC"), null);
            //дата строки выписки
            String n = attributes.getValue("n");

            // Sums missing from the M element are passed on as null rather than 0, so AmountGroup
            // can tell an absent sum from a zero one; the date n is passed as raw text.
            currentItem = new AmountGroup<StatementDoc>(c, cncValue, d, dncValue, n);
        }
    }
    
    /**
     * Lower-cases each attribute's local name before the switch, so names match in any case, and
     * unknown names fall to the empty default. Attributes are applied in order, so a later one
     * overwrites an earlier one that uses the same setter. For example, q="A" followed by m="B"
     * leaves category "B".
     */
    public static StatementDoc parseStatementDoc(Attributes attributes){
        StatementDoc doc = new StatementDoc();
        for (int j = 0; j < attributes.getLength(); j++) {
            String name = attributes.getLocalName(j).toLowerCase();
            String attValue = attributes.getValue(j);
            switch (name){
                case "id":
                    doc.setDocumentType(attValue);
                    break;
                case "bp":
                    //Отправитель/Получатель
                    doc.setPayerName(attValue);
                    break;
                //счет
                case "nc":
                    doc.setPayerAccount(attValue);
                    break;
                case "a":
                    doc.setReceiverAccount(attValue);
                    break;
                case "ns":
                    doc.setCorrAccount(attValue);
                    break;
                case "ncod":
                    doc.setPayerBic(attValue);
                    break;
                case "i":
                    doc.setPayerInn(attValue);
                    break;
                case "kpp":
                    doc.setCurrency(attValue);
                    break;
                case "p":
                    //сумма платежа
                    doc.setAmount(attValue);
                    break;
                case "b":
                    doc.setFee(attValue);
                    break;
                //номер и дата дока
                case "s":
                    doc.setDocumentNumber(attValue);
                    break;
                case "ng":
                    doc.setBankName(attValue);
                    break;
                //статус операции
                case "o":
                    // The status text is turned into a status value by
                    // PaymentFormatUtils.value2status, not stored as is.
                    doc.setStatus(PaymentFormatUtils.value2status(attValue));
                    break;
                //примечание по статусу (в рус)
                case "ndd":
                    doc.setStatusNote(attValue);
                    break;
                //примечание документа (нотификация)
                case "nt":
                    doc.setSenderInfo(attValue);
                    break;
                case "q":
                    doc.setCategory(attValue);
                    break;
                //назначение платежа
                case "d":
                    doc.setMessage(attValue);
                    break;
                case "x":
                    doc.setReceiverBankName(attValue);
                    break;
                case "no":
                    doc.setReceiverBic(attValue);
                    break;
                case "nm":
                    //банковское сообщение
                    doc.setBankMessage(attValue);
                    break;
                //категория документа
                case "m":
                    doc.setCategory(attValue);
                    break;
                case "ndm":
                    doc.setReasonCode(attValue);
                    break;
                // статусное примечание на русском
                case "ndg":
                    doc.setReasonText(attValue);
                    break;
                //код операции по вб
                case "vo":
                    doc.setPaymentType(attValue);
                    break;
                case "e":
                    doc.setKpp(attValue);
                    break;
                case "f":
                    //БИК банка плательщика
                    doc.setBankCode(attValue);
                    break;
                case "k":
                    doc.setReceiverInn(attValue);
                    break;
                case "np":
                    doc.setDateCreated(attValue);
                    break;
                case "nn":
                    doc.setExecutionDate(attValue);
                    break;
                //дата
                case "t":
                    // The time is parsed as a long with a null fallback, so unreadable text leaves
                    // the date empty.
                    doc.setDateTime(ValueParser.parseLocaleLong(attValue, null));
                    break;
                case "n":
                    doc.setTitle(attValue);
                    break;
                case "c":
                    doc.setRecordId(attValue);
                    break;
                //номер операции
                case "operid":
                    doc.setIdentifier(attValue);
                    break;
            default:
                break;
            }
        }
        return doc;
    }
}
