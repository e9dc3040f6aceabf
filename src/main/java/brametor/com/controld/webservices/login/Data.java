/*
 * Holds the user fields that Gson fills from login.php's data object by matching field names. The
 * getters only read them, and a field absent from the answer stays null.
 */
package brametor.com.controld.webservices.login;

/**
 * The signed-in user of login.php's answer; all fields stay strings as received.
 */
public class Data {

    private String userid;
    private String name;
    private String height;
    private String weight;
    private String bmi;
    private String gender;

    public String getUserid ()
    {
        return userid;
    }

    public String getName ()
    {
        return name;
    }

    public String getHeight ()
    {
        return height;
    }

    public String getWeight ()
    {
        return weight;
    }

    public String getBmi ()
    {
        return bmi;
    }

    public String getGender ()
    {
        return gender;
    }
}
