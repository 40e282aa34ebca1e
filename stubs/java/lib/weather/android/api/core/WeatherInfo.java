package lib.weather.android.api.core;

/**
 * Stand-in for the weather library's report: the condition text and the temperature.
 */
public class WeatherInfo {
    private final String conditionText;
    private final int temperature;

    public WeatherInfo(String conditionText, int temperature) {
        this.conditionText = conditionText;
        this.temperature = temperature;
    }

    public String getConditionText() {
        return conditionText;
    }

    public int getTemperature() {
        return temperature;
    }
}
