package bankserver;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Statement export: a statement sent to an e-mail address (dictionary/statement/print) or handed
 * back as a file (dictionary/statement/download), a card's operations sent by e-mail
 * (dictionary/ccoperations/export) and one operation's print form (statementdoc/print,
 * sbpdoc/print). The statement and the card operations are the ones the statement and card areas
 * keep; the file is their list as comma-separated text. A statement line's print form
 * (statementdoc/print) and an SBP operation's receipt (sbpdoc/print), p i the line's or operation's
 * operid, are handed back as a file in the format asked (a w RTF, else PDF): the lines of that
 * operation as the statement or SBP area keeps it; an unknown operation is an error. Every export is
 * kept in sent, for tests.
 */
public class ExportArea implements Area {

    public static class Export {
        /** The request name: statement, ccoperations, statementdoc or sbpdoc. */
        public final String kind;
        public final String email;
        /** The formats asked for, e.g. "pdf,xls". */
        public final String formats;
        public final String text;

        Export(String kind, String email, String formats, String text) {
            this.kind = kind;
            this.email = email;
            this.formats = formats;
            this.text = text;
        }
    }

    public final List<Export> sent = new ArrayList<>();

    @Override
    public String[][] kinds() {
        return new String[][]{
                {"dictionary", "statement", "print", "1.0"}, {"dictionary", "statement", "download", "1.0"},
                {"dictionary", "ccoperations", "export", "1.0"}, {"dictionary", "statementdoc", "print", "1.0"},
                {"dictionary", "sbpdoc", "print", "1.0"}};
    }

    @Override
    public synchronized String answer(Request request, BankServer server) {
        boolean statement = request.is("dictionary", "statement", "print") || request.is("dictionary", "statement", "download");
        boolean card = request.is("dictionary", "ccoperations", "export");
        boolean print = request.is("dictionary", "statementdoc", "print") || request.is("dictionary", "sbpdoc", "print");
        if (!statement && !card && !print) {
            return null;
        }
        if (!server.isSignedIn(request)) {
            return BankServer.error("S103", "The session has expired");
        }
        Element format = request.element("a");
        Element p = request.element("p");
        StringBuilder text = new StringBuilder();
        if (statement) {
            text.append("date,account,counterparty,amount,purpose\n");
            for (StatementArea.Operation o : server.area(StatementArea.class).select(p)) {
                text.append(o.date).append(',').append(o.account).append(',').append(o.counterparty).append(',')
                        .append(o.incoming ? o.amount : -o.amount).append(',').append(o.purpose).append('\n');
            }
        } else if (card) {
            text.append("date,outlet,amount,description\n");
            for (CorpCardArea.Card c : server.area(CorpCardArea.class).cards) {
                if (c.id.equals(p.getAttribute("i"))) {
                    for (CorpCardArea.Operation o : c.operations) {
                        text.append(o.date).append(',').append(o.outlet).append(',')
                                .append("1".equals(o.type) ? o.amount : -o.amount).append(',').append(o.description).append('\n');
                    }
                }
            }
        } else if (request.is("dictionary", "sbpdoc", "print")) {
            SbpArea.Operation operation = server.area(SbpArea.class).operations.stream()
                    .filter(o -> o.fields.get("operid").equals(p.getAttribute("i"))).findFirst().orElse(null);
            if (operation == null) {
                return BankServer.error("P704", "No such operation");
            }
            text.append("SBP operation receipt\nOperation: ").append(p.getAttribute("i")).append("\nDate: ").append(operation.day)
                    .append("\nAmount: ").append(operation.fields.get("p")).append("\nCounterparty: ")
                    .append(operation.fields.getOrDefault("pam", "")).append("\nPhone: ").append(operation.fields.getOrDefault("n", ""))
                    .append("\nPurpose: ").append(operation.fields.getOrDefault("m", "")).append('\n');
        } else {
            StatementArea.Operation operation = server.area(StatementArea.class).operations.stream()
                    .filter(o -> o.id.equals(p.getAttribute("i"))).findFirst().orElse(null);
            if (operation == null) {
                return BankServer.error("P704", "No such operation");
            }
            text.append("Statement operation\nOperation: ").append(operation.id).append("\nNumber: ").append(operation.number)
                    .append("\nDate: ").append(Instant.ofEpochMilli(operation.date).atZone(ZoneOffset.UTC).toLocalDate())
                    .append("\nAmount: ").append(operation.incoming ? operation.amount : -operation.amount)
                    .append("\nCounterparty: ").append(operation.counterparty).append("\nAccount: ")
                    .append(operation.counterpartyAccount).append("\nPurpose: ").append(operation.purpose).append('\n');
        }
        String email = format.getAttribute("e");
        sent.add(new Export(request.name().toLowerCase(), email, formats(format), text.toString()));
        if (print) {
            boolean rtf = "1".equals(format.getAttribute("w"));
            byte[] file = rtf ? ("{\\rtf1\\ansi " + text.toString().replace("\n", "\\par\n") + "}").getBytes(StandardCharsets.US_ASCII)
                    : pdf(text.toString().split("\n"));
            return "<A v=\"1.0\"><s v=\"1\" f=\"" + (rtf ? "rtf" : "pdf") + "\" l=\""
                    + Base64.getEncoder().encodeToString(file) + "\"/></A>";
        }
        if (request.context().equals("download")) {
            // f is the file's extension: the app names the file itself.
            return "<A v=\"1.0\"><s v=\"1\" f=\"csv\" l=\""
                    + Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)) + "\"/></A>";
        }
        if (email.isEmpty()) {
            return BankServer.error("P704", "No e-mail address");
        }
        return "<A v=\"1.0\"><s v=\"1\"/></A>";
    }

    /** A one-page PDF showing the lines (ASCII) in Helvetica. */
    private static byte[] pdf(String[] lines) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 40 800 Td 16 TL");
        for (String line : lines) {
            content.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** The formats marked "1": p pdf, s xls, l xml (csv for card operations), c 1C (rtf for cards), w rtf. */
    private static String formats(Element format) {
        List<String> names = new ArrayList<>();
        String[][] flags = {{"p", "pdf"}, {"s", "xls"}, {"l", "xml"}, {"c", "1c"}, {"w", "rtf"}};
        for (String[] flag : flags) {
            if ("1".equals(format.getAttribute(flag[0]))) {
                names.add(flag[1]);
            }
        }
        return String.join(",", names);
    }
}
