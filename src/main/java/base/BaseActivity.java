package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's settings screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
