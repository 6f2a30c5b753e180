/*
 * Feeds small server answers through SaxParser into DailyStatementParser and CurrencyAmountParser,
 * each built with the currency it stamps on its results, then reads what they collected. The
 * turnover parser turns each day's non-zero credit (c) and debit (d) into a bar and sums them into
 * the summary row. The category parser sums its items into a total. Both leave their result null
 * when there is nothing to chart.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.model.CategoryReport;
import app.model.Statement;

import com.valritix.mbcphone.structures.Currency;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import sax.SaxParser;

/**
 * What the account analytics charts are built from: the turnovers by day (bar chart and its
 * summary row) and the money in or out by category (pie chart), as the bank server sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsParsersTest {

    /**
     * Shared currency for every parser here; its code RUR is what the category items are expected
     * to carry.
     */
    private static final Currency RUB = new Currency("810", "RUR");

    @Test
    public void turnoversGiveOneBarPerNonZeroAmountAndTheirTotals() {
        DailyStatementParser parser = new DailyStatementParser(RUB);
        new SaxParser().parse(parser, new InputSource(new StringReader("<A v=\"1.0\"><ds>"
                + "<d t=\"86400000\" c=\"1500.5\" d=\"200\"/><d t=\"172800000\" c=\"0\" d=\"50\"/></ds></A>")));

        List<Statement.Transaction> bars = parser.getStatement().getEntries();
        // Three bars, not four: day one gives a credit bar and a debit bar, and day two's zero
        // credit is skipped, leaving only its debit.
        assertEquals(3, bars.size());
        assertEquals(1, bars.get(0).getType());
        assertEquals(1500.5, bars.get(0).getAmount(), 0.001);
        // A bar's id is its day's timestamp t.
        assertEquals(86400000L, bars.get(0).getId());
        assertEquals(0, bars.get(1).getType());
        assertEquals(0, bars.get(2).getType());
        assertEquals(172800000L, bars.get(2).getId());
        // The summary row shows the money in as the closing and the money out as the opening sum.
        assertEquals(1500.5, parser.getStatement().getSummary().getClosingBalance(), 0.001);
        // The debits of both days add up: 200 + 50 = 250.
        assertEquals(250, parser.getStatement().getSummary().getOpeningBalance(), 0.001);
    }

    @Test
    public void aPeriodWithoutAmountsGivesNoChart() {
        DailyStatementParser parser = new DailyStatementParser(RUB);
        new SaxParser().parse(parser, new InputSource(new StringReader(
                "<A v=\"1.0\"><ds><d t=\"86400000\" c=\"0\" d=\"0\"/></ds></A>")));
        // With every amount zero no bar would remain, and the parser then returns no statement at
        // all.
        assertNull(parser.getStatement());

        CurrencyAmountParser categories = new CurrencyAmountParser(RUB, 1);
        new SaxParser().parse(categories, new InputSource(new StringReader("<A v=\"1.0\"><a/></A>")));
        assertNull(categories.getDetail());
    }

    @Test
    public void categoriesAddUpToThePieTotal() {
        CurrencyAmountParser parser = new CurrencyAmountParser(RUB, 1);
        new SaxParser().parse(parser, new InputSource(new StringReader("<A v=\"1.0\"><a>"
                + "<d n=\"Beta LLC\" o=\"1\" s=\"1500\"/><d n=\"Gamma\" o=\"2\" s=\"200.5\"/></a></A>")));

        CategoryReport report = parser.getDetail();
        // The sum of the two items' s values: 1500 + 200.5 = 1700.5.
        assertEquals(1700.5, report.getTotal(), 0.001);
        assertEquals(2, report.getItems().size());
        assertEquals("Gamma", report.getItems().get(1).getLabel());
        assertEquals(2, report.getItems().get(1).getCategoryId());
        assertEquals("RUR", report.getItems().get(1).getCurrency().getCode());
    }
}
