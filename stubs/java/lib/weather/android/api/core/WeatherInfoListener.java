package lib.weather.android.api.core;

/**
 * Stand-in for the weather library's listener of a report.
 */
public interface WeatherInfoListener {
    void onWeatherInfo(WeatherInfo info);
}
