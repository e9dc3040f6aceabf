/*
 * Holds one history reading as three strings: the time, the value and the food status. Its getters
 * and setters are named after the underscored fields.
 */
package brametor.com.controld.webservices.get_history;

public class Data {

    private String food_status;
    private String reading_time;
    private String reading_value;

    public String getReading_value ()
    {
        return reading_value;
    }

    public void setReading_value (String reading_value)
    {
        this.reading_value = reading_value;
    }

    public String getFood_status ()
    {
        return food_status;
    }

    public void setFood_status (String food_status)
    {
        this.food_status = food_status;
    }

    public String getReading_time ()
    {
        return reading_time;
    }

    public void setReading_time (String reading_time)
    {
        this.reading_time = reading_time;
    }

    @Override
    public String toString()
    {
        // Fields print as stored, so an unset field appears as null.
        return "ClassPojo [reading_value = "+reading_value+", food_status = "+food_status+", reading_time = "+reading_time+"]";
    }
}
