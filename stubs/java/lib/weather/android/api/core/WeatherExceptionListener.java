package lib.weather.android.api.core;

/**
 * Stand-in for the weather library's listener of failures.
 */
public interface WeatherExceptionListener {
    void onConnectionError(Exception ex);

    void onParseError(Exception ex);

    void onLocationError(Exception ex);
}
