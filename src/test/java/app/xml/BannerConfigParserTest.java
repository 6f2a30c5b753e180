/*
 * Parses one configuration answer through SaxParser into BannerConfigParser and checks each list
 * it fills. A banner is filed under the section element that encloses it, so a banner placed
 * directly under the root lands in neither list. The swipe duration and the close reasons come
 * from their own elements. The attribute names differ from the getters: priority gives the order,
 * showingDuration the duration and bcg the background colour, while a close reason's priority and
 * memo give its id and position.
 */
package app.xml;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valritix.mbcphone.structures.Banner;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import sax.SaxParser;

/**
 * The banner configuration the home screen's banners rest on: which section a banner belongs to,
 * the close reasons and the swipe time, as the bank server sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerConfigParserTest {

    /**
     * Runs the SAX pass over the given text and hands back the parser holding what it collected.
     */
    private static BannerConfigParser parse(String xml) {
        BannerConfigParser parser = new BannerConfigParser();
        new SaxParser().parse(parser, new InputSource(new StringReader(xml)));
        return parser;
    }

    @Test
    public void bannersGoToTheirSectionAndOnlyThere() {
        BannerConfigParser parser = parse("<A v=\"1.0\">"
                + "<fullscreentype><banner id=\"f1\" name=\"Loans\" priority=\"2\" showingDuration=\"4\" bcg=\"00FF00\"/></fullscreentype>"
                + "<banner id=\"lost\" name=\"Outside\"/>"
                + "<BlockType><banner id=\"b1\" priority=\"x\"/><banner id=\"b2\" link=\"bank.example\"/></BlockType>"
                + "<BlockTypeSwipeDuration value=\"7\"/>"
                + "<closeReason priority=\"3\" memo=\"1\" value=\"Not interesting\"/>"
                + "</A>");

        List<Banner> fullscreen = parser.getFullscreenBanners();
        assertEquals(1, fullscreen.size());
        assertEquals("f1", fullscreen.get(0).getId());
        assertEquals(2, fullscreen.get(0).getOrder());
        assertEquals(4, fullscreen.get(0).getDuration());
        assertEquals("00FF00", fullscreen.get(0).getBackgroundColor());

        List<Banner> block = parser.getBlockBanners();
        assertEquals(2, block.size());
        assertEquals("b1", block.get(0).getId());
        // b1's priority is not a number, and its order is expected to fall back to 0.
        assertEquals(0, block.get(0).getOrder());
        assertEquals("bank.example", block.get(1).getLink());

        assertEquals(7, parser.getSwipeDuration());
        assertEquals(1, parser.getCloseReasons().size());
        assertEquals(3, parser.getCloseReasons().get(0).getId());
        assertEquals(1, parser.getCloseReasons().get(0).getPosition());
        assertEquals("Not interesting", parser.getCloseReasons().get(0).getName());
    }
}
