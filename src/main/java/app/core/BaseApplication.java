package app.core;

import android.app.Application;

/**
 * BaseApplication.java
 *
 * The app's Application base: what its parts ask of the running app.
 *
 */
public class BaseApplication extends Application {

}
