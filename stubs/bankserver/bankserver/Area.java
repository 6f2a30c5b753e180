package bankserver;

/**
 * One area of the stand-in bank server (start, sign-in, accounts, payments ...), in its own file.
 * An area is added by one line in BankServer's list of areas.
 */
public interface Area {

    /**
     * The answer body to a request this area knows, or null to let the next area try.
     */
    String answer(Request request, BankServer server) throws Exception;

    /**
     * The request kinds this area answers, each {t, n, c, version}; the versions answer lists them,
     * and the app allows only the kinds listed there.
     */
    default String[][] kinds() {
        return new String[0][];
    }
}
