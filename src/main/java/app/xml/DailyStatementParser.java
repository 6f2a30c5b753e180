/*
 * Builds a Statement from daily rows. Each "d" element adds up to two transactions and adds its
 * amounts to the running totals of a summary created for the given currency. When "ds" closes with
 * at least one transaction, the summary and the entries become the Statement; otherwise
 * getStatement returns null.
 */
package app.xml;

import app.account.ValueParser;
import app.model.Statement;
import com.valritix.mbcphone.structures.Currency;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DailyStatementParser extends BaseResponseHandler {

	private Statement.AccountSummary totals;
	private List <Statement.Transaction> entries;
	private Statement statement;

	public DailyStatementParser(Currency currency) {
		super();
		totals = new Statement.AccountSummary(currency);
		entries = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes a) {
		super.startElement(uri, localName, qName, a);

		if (localName.equalsIgnoreCase("d")) {
			// getIndex gives -1 for a missing attribute and getValue(-1) returns null, which is
			// then parsed with 0 as the default.
			double debit = ValueParser.parseLocaleDouble(a.getValue(a.getIndex("c")), 0d);
			double credit = ValueParser.parseLocaleDouble(a.getValue(a.getIndex("d")), 0d);
			Long id = ValueParser.parseLocaleLong(a.getValue(a.getIndex("t")), null);

			// entry type: 1 for the "c" amount, 0 for the "d" amount
			addEntry(debit, id, 1);
			addEntry(credit, id, 0);

			double closingBalance = totals.getClosingBalance();
			double openingBalance = totals.getOpeningBalance();

			// The "c" amount adds to the closing balance and the "d" amount to the opening one.
			// For example, rows c=100,d=0 and then c=0,d=40 give closing +100 and opening +40,
			// with one entry each.
			closingBalance = closingBalance + debit;
			openingBalance = openingBalance + credit;

			totals.setClosingBalance(closingBalance);
			totals.setOpeningBalance(openingBalance);
		}
	}

	private void addEntry(double amount, Long id, int type) {

		// An exact zero adds no entry. Double.compare treats -0.0 as different from 0.0, so a
		// negative zero would still be added.
		if (Double.compare(amount, 0.0) == 0) {
			return;
		}

		Statement.Transaction entry = new Statement.Transaction();
		entry.setAmount(amount);
		entry.setId(id);
		entry.setType(type);

		entries.add(entry);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("ds") && !entries.isEmpty()) {
			statement = new Statement();
			statement.setSummary(totals);
			statement.setEntries(entries);
		}
	}

	public Statement getStatement() {
		return statement;
	}
}
