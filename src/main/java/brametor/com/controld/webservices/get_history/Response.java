package brametor.com.controld.webservices.get_history;

/**
 * history.php's answer, read through Gson; data holds the readings.
 */
public class Response {

    /**
     * Gson fills this from the JSON key data. It stays null when the answer has no data.
     */
    private Data[] data;

    public Data[] getData ()
    {
        return data;
    }
}
