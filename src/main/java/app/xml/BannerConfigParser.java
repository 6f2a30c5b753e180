/*
 * Reads a banner configuration from SAX events into two banner lists, a list of close reasons and
 * a swipe duration. The container elements "FullscreenType" and "BlockType" set currentType when
 * they open and clear it when they close, and each "banner" inside is routed into the matching
 * list by that value. "closeReason" elements are collected whatever container they sit in, and
 * "BlockTypeSwipeDuration" supplies the duration. Callers read the results through the getters
 * once parsing ends.
 */
package app.xml;

import com.valritix.mbcphone.structures.Banner;
import com.valritix.mbcphone.structures.CloseReason;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import app.account.ValueParser;

public class BannerConfigParser extends BaseResponseHandler {

    /**
     * Holds the open container's element name in its original case, or null outside a container.
     */
    private String currentType;

    private final List<Banner> fullscreenBanners = new ArrayList<>();
    private final List<Banner> blockBanners = new ArrayList<>();
    private final List<CloseReason> closeReasons = new ArrayList<>();
    private int swipeDuration;

    public BannerConfigParser() {
        super();
    }

    /**
     * Builds one Banner from the element's attributes; numeric fields pass 0 as the default to
     * parseLocaleInt, and unknown attribute names are ignored.
     */
    private void parseBanner(Attributes attrs) {

        String attrLocalName, attrValue;
        Banner banner = new Banner();

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrLocalName = attrs.getLocalName(i);
            attrValue = attrs.getValue(i);
            switch (attrLocalName) {
                case "bcg":
                    banner.setBackgroundColor(attrValue);
                    break;
                case "name":
                    banner.setName(attrValue);
                    break;
                case "link":
                    banner.setLink(attrValue);
                    break;
                case "id":
                    banner.setId(attrValue);
                    break;
                case "priority":
                    banner.setPriority(ValueParser.parseLocaleInt(attrValue, 0));
                    break;
                case "showingDuration":
                    banner.setShowingDuration(ValueParser.parseLocaleInt(attrValue, 0));
                    break;
                case "imageBase64":
                    banner.setImageBase64(attrValue);
                    break;
            }
        }
        // A banner outside either container is built but kept in neither list.
        if ("FullscreenType".equalsIgnoreCase(currentType)) {
            fullscreenBanners.add(banner);
        } else if ("BlockType".equalsIgnoreCase(currentType)) {
            blockBanners.add(banner);
        }
    }

    /**
     * The "priority" attribute fills the id and "memo" fills the position, so the mapping differs
     * from the one used for banners.
     */
    private void parseCloseReason(Attributes attrs) {

        CloseReason closeReason = new CloseReason();

        String attrLocalName, attrValue;

        for (int i = 0; i < attrs.getLength(); ++i) {
            attrLocalName = attrs.getLocalName(i);
            attrValue = attrs.getValue(i);

            switch (attrLocalName) {
                case "priority":
                    closeReason.setId(ValueParser.parseLocaleInt(attrValue, 0));
                    break;
                case "memo":
                    closeReason.setPosition(ValueParser.parseLocaleInt(attrValue, 0));
                    break;
                case "value":
                    closeReason.setName(attrValue);
                    break;
            }
        }
        closeReasons.add(closeReason);
    }

    @Override
    public void endElement(String urn, String name, String tag) {

        super.endElement(urn, name, tag);

        // Clearing here means banners that follow a closed container are no longer routed to it.
        if (name.equalsIgnoreCase("FullscreenType") || name.equalsIgnoreCase("BlockType")) {
            currentType = null;
        }
    }

    public int getSwipeDuration() {
        return swipeDuration;
    }

    public List<Banner> getBlockBanners() {
        return blockBanners;
    }

    public List<CloseReason> getCloseReasons() { return closeReasons; }

    public List<Banner> getFullscreenBanners() { return fullscreenBanners; }

    @Override
    public void startElement(String urn, String name, String tag, Attributes attrs) {

        super.startElement(urn, name, tag, attrs);

        // Container names match in any case, but "banner", "BlockTypeSwipeDuration" and
        // "closeReason" must match exactly.
        if (name.equalsIgnoreCase("FullscreenType") || name.equalsIgnoreCase("BlockType")) {
            currentType = name;
        } else if (name.equals("banner")) {
            parseBanner(attrs);
        } else if (name.equals("BlockTypeSwipeDuration")) {
            String attrValue = attrs.getValue("value");
            // A later BlockTypeSwipeDuration element overwrites an earlier one.
            swipeDuration = ValueParser.parseLocaleInt(attrValue, 0);
        } else if (name.equals("closeReason")) {
            parseCloseReason(attrs);
        }
    }
}
