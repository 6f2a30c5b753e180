package bankserver;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The bank's offices and ATMs for the map and list screen: the office dictionary ("department",
 * for the map or for choosing a department in documents) and the ATM dictionary, one "d" element
 * a point. Neither needs a session.
 */
public class MapsArea implements Area {

    /** An office or ATM: for an office, name and phone; for an ATM, the name. */
    public static class Place {
        public final String id;
        public final String name;
        public final String address;
        public final double lat;
        public final double lon;
        public String hours = "";
        public String phone = "";
        /** Offices only: listed on the map, and offered as a department in documents. */
        public boolean onMap = true;
        public boolean forDocuments = true;

        public Place(String id, String name, String address, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lon = lon;
        }
    }

    public final List<Place> offices = new ArrayList<>();
    public final List<Place> atms = new ArrayList<>();

    public MapsArea() {
        Place office = new Place("1", "Head office", "1 Central Street", 55.7558, 37.6173);
        office.hours = "9:00-18:00";
        office.phone = "+7 800 000-00-00";
        offices.add(office);
        atms.add(new Place("10", "ATM at the head office", "1 Central Street", 55.7560, 37.6175));
    }

    @Override
    public String answer(Request request, BankServer server) {
        if (request.is("dictionary", "department", "")) {
            Element filter = request.element("p");
            boolean map = filter != null && "1".equals(filter.getAttribute("m"));
            boolean documents = filter != null && "1".equals(filter.getAttribute("c"));
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (Place office : offices) {
                if ((map && office.onMap) || (documents && office.forDocuments)) {
                    answer.append(point(office)).append(" n=\"").append(BankServer.escape(office.name))
                            .append("\" p=\"").append(BankServer.escape(office.phone)).append("\"/>");
                }
            }
            return answer.append("</A>").toString();
        }
        if (request.is("dictionary", "atm", "")) {
            StringBuilder answer = new StringBuilder("<A v=\"1.0\">");
            for (Place atm : atms) {
                answer.append(point(atm)).append(" p=\"").append(BankServer.escape(atm.name)).append("\"/>");
            }
            return answer.append("</A>").toString();
        }
        return null;
    }

    /** The opening of a point's element with the attributes offices and ATMs share. */
    private static String point(Place place) {
        return "<d b=\"" + BankServer.escape(place.id) + "\" a=\"" + BankServer.escape(place.address)
                + "\" w=\"" + BankServer.escape(place.hours) + "\" t=\"" + place.lat + "\" g=\"" + place.lon + "\"";
    }

    @Override
    public String[][] kinds() {
        return new String[][]{{"dictionary", "department", "", "1.0"}, {"dictionary", "atm", "", "1.0"}};
    }
}
