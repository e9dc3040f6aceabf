package brametor.com.controld.webservices.login;

/**
 * login.php's answer, read through Gson; data holds the signed-in user.
 */
public class Response {

    /**
     * Null when the answer carries no data key, so check it before reading the user.
     */
    private Data data;

    public Data getData ()
    {
        return data;
    }
}
