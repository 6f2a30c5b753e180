/*
 * Builds currency transfer documents from a SAX stream, either as batches of CurTransfer or as a
 * single transfer with its deal tree. An M element opens an AmountGroup, f elements set transfer
 * fields or switch into a section (Deal, Operation, Attach or GroundDoc), field elements inside
 * that section fill one record, and the end of ROW files the record. Operations, ground documents
 * and attachments are gathered in maps keyed by their deal id and joined to the deals only in
 * finishTransfer, so that call must come after parsing. The end of D adds the transfer to the open
 * batch and clears it, and the end of M stores the batch.
 */
package app.xml;

import app.account.ValueParser;
import app.model.AmountGroup;
import com.valritix.mbcphone.structures.CurDeal;
import com.valritix.mbcphone.structures.CurTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class CurTransferParser extends DocumentFieldParser {
    private List<AmountGroup<CurTransfer>> batches;
    private AmountGroup<CurTransfer> currentBatch;
    /**
     * All Deal records of the whole parse, in document order; finishTransfer fills in their child
     * lists.
     */
    private List<CurDeal> deals = new ArrayList<>();
    /**
     * Keyed by each operation's DealId attribute value, which readOperation stores as the
     * operation name.
     */
    private Map<String, List<CurDeal.Operation>> operationsByDealId = new HashMap<>();
    /**
     * Keyed by each ground document's DealId attribute value, which readGroundDoc stores as the
     * document name.
     */
    private Map<String, List<CurDeal.GroundDoc>> groundDocsByDealId = new HashMap<>();
    /**
     * Keyed by each attachment's DealId attribute value, which readAttachment stores as the
     * attachment URL.
     */
    private Map<String, List<CurDeal.Attachment>> attachmentsByDealId = new HashMap<>();
    /**
     * Name of the section opened by the last f whose n is Deal, Operation, Attach or GroundDoc; it
     * is cleared when f ends, so field elements are read only when nested inside that f.
     */
    private String currentSection;
    /**
     * Record being filled by field elements; the first field of a ROW creates it and the end of
     * the ROW clears it.
     */
    private Object currentRecord;

    /**
     * Deal records go straight into deals, and other records are appended to the map list for
     * their deal id, with the list created on first use. For example, two Operation rows with
     * DealId "7" end up in one list under "7". Nothing happens when there is no section or no
     * record.
     */
    private void storeRecord() {
        if(currentSection != null && currentRecord != null) {
            List<?> targetList = null;
            Object newRecord = null;
            switch(currentSection) {
                case "Deal":
                    deals.add((CurDeal) currentRecord);
                    return;
                case "Operation":
                    CurDeal.Operation newOperation = (CurDeal.Operation) currentRecord;
                    newRecord = newOperation;
                    // The key is getOperationName, which holds the DealId value.
                    targetList = operationsByDealId.get(newOperation.getOperationName());
                    if(targetList == null) {
                        targetList = new ArrayList<CurDeal.Operation>();
                        operationsByDealId.put(newOperation.getOperationName(), (List<CurDeal.Operation>) targetList);
                    }
                    break;
                case "GroundDoc":
                    CurDeal.GroundDoc newGroundDoc = (CurDeal.GroundDoc) currentRecord;
                    newRecord = newGroundDoc;
                    targetList = groundDocsByDealId.get(newGroundDoc.getDocName());
                    if(targetList == null) {
                        targetList = new ArrayList<CurDeal.GroundDoc>();
                        groundDocsByDealId.put(newGroundDoc.getDocName(), (List<CurDeal.GroundDoc>) targetList);
                    }
                    break;
                case "Attach":
                    CurDeal.Attachment newAttachment = (CurDeal.Attachment) currentRecord;
                    newRecord = newAttachment;
                    targetList = attachmentsByDealId.get(newAttachment.getAttachmentUrl());
                    if(targetList == null) {
                        targetList = new ArrayList<CurDeal.Attachment>();
                        attachmentsByDealId.put(newAttachment.getAttachmentUrl(), (List<CurDeal.Attachment>) targetList);
                    }
                    break;
            }
            // targetList stays null for a section not handled above, so the record is dropped.
            if(targetList != null) {
                ((List<Object>) targetList).add(newRecord);
            }
        }
    }

    private void readDeal(final Attributes atts) {
        // Only the first field of a ROW creates the record; later fields of the same ROW fill that
        // record.
        if(currentRecord == null) {
            currentRecord = new CurDeal();
        }
        // The cast relies on the record having been created for this same section, which holds
        // because the record is cleared at the end of every ROW.
        CurDeal deal = (CurDeal) currentRecord;
        String name = atts.getValue("n");
        String value = atts.getValue("v");
        // Each n value goes to a CurDeal property by this fixed mapping; the Id attribute supplies
        // getDealId, which finishTransfer uses to look up child records.
        switch(name) {
            case "Id":
                deal.setDealId(value);
                break;
            case "Description":
                deal.setCurrency(value);
                break;
            case "DealName":
                deal.setRecipient(value);
                break;
            case "GrndDateOfRefund":
                deal.setEndDate(ValueParser.asLong(value, null));
                break;
            case "GrndDocType":
                deal.setNote(value);
                break;
            case "GrndDocNumber":
                deal.setTitle(value);
                break;
            case "GrndDocDate":
                deal.setStartDate(ValueParser.asLong(value, null));
                break;
            case "IsDealInBank":
                // Only the exact string "1" counts as true; any other value, including null, gives
                // false.
                deal.setUrgent("1".equals(value));
                break;
            case "TotalAmount":
                // Falls back to 0 when the amount cannot be read.
                deal.setAmount(ValueParser.asDouble(value, 0d));
                break;
        }
    }

    private void readAttachment(final Attributes atts) {
        if(currentRecord == null) {
            currentRecord = new CurDeal.Attachment();
        }
        CurDeal.Attachment attach = (CurDeal.Attachment) currentRecord;
        String name = atts.getValue("n");
        String value = atts.getValue("v");
        switch(name) {
            case "FileName":
                attach.setAttachmentType(value);
                break;
            case "FileSize":
                // File size falls back to 0 when it cannot be read as an int.
                attach.setFileSize(ValueParser.asInt(value, 0));
                break;
            case "DealId":
                // DealId is stored as the attachment URL, which storeRecord uses as the map key.
                attach.setAttachmentUrl(value);
                break;
            case "FileType":
                attach.setChecksum(value);
                break;
            case "Id":
                attach.setAttachmentName(value);
                break;
        }
    }

    private void readGroundDoc(final Attributes atts) {
        if(currentRecord == null) {
            currentRecord = new CurDeal.GroundDoc();
        }
        CurDeal.GroundDoc groundDoc = (CurDeal.GroundDoc) currentRecord;
        String name = atts.getValue("n");
        String value = atts.getValue("v");
        switch(name) {
            case "DealId":
                // DealId is stored as the document name, which storeRecord uses as the map key.
                groundDoc.setDocName(value);
                break;
            case "Description":
                groundDoc.setDocType(value);
                break;
            case "Id":
                groundDoc.setDocId(value);
                break;
            case "GrndDocNumber":
                groundDoc.setDocDate(value);
                break;
            case "GrndDocType":
                groundDoc.setDocCode(value);
                break;
            case "GrndDocDate":
                // GrndDocDate is parsed as a Long, with null as the fallback, into the document
                // number.
                groundDoc.setDocNumber(ValueParser.asLong(value, null));
                break;
        }
    }

    private void readOperation(final Attributes atts) {
        if(currentRecord == null) {
            currentRecord = new CurDeal.Operation();
        }
        CurDeal.Operation operation = (CurDeal.Operation) currentRecord;
        String name = atts.getValue("n");
        String value = atts.getValue("v");
        switch(name) {
            case "Id":
                operation.setOperationId(value);
                break;
            case "DealId":
                // DealId is stored as the operation name, which storeRecord uses as the map key.
                operation.setOperationName(value);
                break;
            case "CurrIsoCode":
                operation.setOperationDate(value);
                break;
            case "OperCodeName":
                operation.setOperationType(value);
                break;
            case "OperCode":
                operation.setOperationCode(value);
                break;
            case "EnrollSum":
                operation.setOperationAmount(ValueParser.asDouble(value, 0d));
                break;
        }
    }

    /**
     * Money fields become Double with 0 as the fallback and the two dates become Long with null as
     * the fallback before being set. A section name only switches currentSection and sets no
     * field, and every other field is stored as its raw string.
     */
    private void readTransferField(final Attributes atts) {
        String name = atts.getValue("n");
        // Declared as Object so the same variable can hold the converted Double or Long.
        Object value = atts.getValue("v");
        switch(name) {
            case "AmountTrans":
            case "ActualAmount":
            case "ChargesAmount":
            case "DocSum":
            case "ActualAmountTransfer":
            case "ConvChargesAmount":
                value = ValueParser.asDouble(value, 0d);
                structure.setFieldValue(name, value);
                break;
            case "CurrDealInquiryDate":
            case "PayUntilDate":
                value = ValueParser.asLong(value, null);
                structure.setFieldValue(name, value);
                break;
            case "Deal":
            case "Operation":
            case "Attach":
            case "GroundDoc":
                currentSection = name;
                break;
            default:
                structure.setFieldValue(name, value);
        }
    }

    private void readFieldRecord(final Attributes atts) {
        // Field elements outside any section are ignored.
        if(currentSection == null) return;
        switch(currentSection) {
            case "Deal":
                readDeal(atts);
                break;
            case "Operation":
                readOperation(atts);
                break;
            case "Attach":
                readAttachment(atts);
                break;
            case "GroundDoc":
                readGroundDoc(atts);
                break;
        }
    }

    @Override
    public void endElement(final String uri, final String localName,
                           final String qName) {
        super.endElement(uri, localName, qName);
        // At the end of D, the transfer is marked full, added to the open batch and released, so
        // the next f creates a new one; this requires an enclosing M.
        if(localName.equalsIgnoreCase("D")) {
            ((CurTransfer) structure).setFull(true);
            currentBatch.getItems().add((CurTransfer) structure);
            structure = null;
        } else if(localName.equalsIgnoreCase("M")) {
            if(batches == null) {
                batches = new ArrayList<>();
            }
            // The batch is appended and cleared, so a following M starts a fresh group.
            batches.add(currentBatch);
            currentBatch = null;
        } else if(localName.equalsIgnoreCase("F")) {
            // Leaving f closes the section, so later field elements are ignored until another
            // section f opens.
            currentSection = null;
        } else if(localName.equalsIgnoreCase("ROW")) {
            // The record is filed first and then reset, so the next ROW starts a fresh record.
            storeRecord();
            currentRecord = null;
        }
    }

    /**
     * For the transfer still held, attaches to each deal the operations, ground documents and
     * attachments filed under its id, then stores all deals under DealsList. A deal with no
     * matching records gets null lists from the map lookups. Returns null once the end of a D has
     * cleared the transfer.
     */
    public CurTransfer finishTransfer() {
        CurTransfer result = (CurTransfer) structure;
        if(result != null) {
            String recordId;
            for(CurDeal deal : deals) {
                recordId = deal.getDealId();
                deal.setOperations(operationsByDealId.get(recordId));
                deal.setGroundDocs(groundDocsByDealId.get(recordId));
                deal.setAttachments(attachmentsByDealId.get(recordId));
            }
            result.setFieldValue("DealsList", deals);
        }
        return result;
    }

    public List<AmountGroup<CurTransfer>> getBatches() {
        return batches;
    }

    /** Обработка начала вхождения элемента в данные. */
    @Override
    public void startElement(final String uri, final String localName, final String qName, Attributes atts) {
        if(localName.equalsIgnoreCase("M")) {
            // Batch totals are read from c, cNC, d and dNC, with null as the fallback when absent.
            Double cost0 = ValueParser.asDouble(atts.getValue("c"), null);
            Double costnc0 = ValueParser.asDouble(atts.getValue("cNC"), null);
            Double cost1 = ValueParser.asDouble(atts.getValue("d"), null);
            Double costnc1 = ValueParser.asDouble(atts.getValue("dNC"), null);
            currentBatch = new AmountGroup<>(cost0, costnc0, cost1, costnc1, atts.getValue("n"));
        } else if(localName.equalsIgnoreCase("f")) {
            //нужно для выборки параметров, относящихся к документу
            if(structure == null && currentSection == null) {
                // A transfer is created only when none is held and no section is open, so f
                // elements that belong to a section never start a new transfer.
                structure = new CurTransfer();
            }
            // The base readField runs before the local handling, so both see every f of the
            // transfer.
            super.readField((CurTransfer) structure, uri, localName, qName, atts);
            readTransferField(atts);
        } else if(localName.equalsIgnoreCase("field")) {
            // строки разделов сделок, операций, документов-оснований и вложений
            readFieldRecord(atts);
        } else {
            // Other elements go to the base readField with no structure.
            super.readField(null, uri, localName, qName, atts);
        }
    }
}
