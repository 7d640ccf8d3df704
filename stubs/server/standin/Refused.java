/*
 * Part of the stand-in for the app's server (see Server): an endpoint throws it to answer with
 * that msg code and no data.
 */
package standin;

public class Refused extends Exception {
    private final String msg;

    public Refused(String msg) {
        super(msg);
        this.msg = msg;
    }

    public String msg() {
        return msg;
    }
}
