package vn.alsator.smarthome.object;

/**
 * A "CONTROL" message; Gson writes it as {"GUID","ID","VALUE"}.
 */
public class SocketControl {
    private String GUID;
    private String ID;
    private int VALUE;

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setVALUE(int VALUE) {
        this.VALUE = VALUE;
    }
}
