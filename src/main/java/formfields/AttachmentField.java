package formfields;

import com.valritix.mbcphone.structures.DocumentAttachment;
import com.valritix.mbcphone.widget.fields.model.WidgetField;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of an attachments list field (AttachmentsField): the document's attachments, taken from
 * and written back to its "Attachments" value.
 */
public class AttachmentField extends WidgetField {

    private List<DocumentAttachment> attachments = new ArrayList<>();

    public List<DocumentAttachment> getAttachments() {
        return attachments;
    }

    public List<DocumentAttachment> getItems() {
        return attachments;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List items) {
        attachments = items;
    }
}
