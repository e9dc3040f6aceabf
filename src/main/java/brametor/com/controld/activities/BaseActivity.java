/*
 * Base for the activities: each subclass must supply initializeView, which both subclasses shown
 * here call from onCreate.
 */
package brametor.com.controld.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void initializeView();
}
