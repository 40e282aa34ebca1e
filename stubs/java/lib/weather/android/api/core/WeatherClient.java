package lib.weather.android.api.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the weather library and its weather service (neither available here). It takes
 * the last known location, asks the app's content server for the weather there
 * (action=WEATHER&lat=&lon=, answering {"status":0,"condition":..,"temperature":..}) and reports
 * on the main thread: no location goes to onLocationError, no answer to onConnectionError, a bad
 * answer to onParseError.
 */
public class WeatherClient {

    public enum Unit {CELSIUS, FAHRENHEIT}

    public enum LocationSource {GPS, NETWORK}

    static final String SERVICE = "http://photo-server.example/photo.ashx?action=WEATHER";

    private final int connectTimeout, readTimeout;
    private WeatherExceptionListener exceptionListener;
    private boolean enabled;
    private Unit unit = Unit.CELSIUS;
    private LocationSource source = LocationSource.GPS;

    private WeatherClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** A client with the given timeouts in milliseconds; the flag is not used. */
    public static WeatherClient getInstance(int connectTimeout, int readTimeout, boolean unused) {
        return new WeatherClient(connectTimeout, readTimeout);
    }

    public void setExceptionListener(WeatherExceptionListener listener) {
        exceptionListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    public void requestWeather(Context context, final WeatherInfoListener listener) {
        if (!enabled)
            return;
        final Handler main = new Handler(Looper.getMainLooper());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(source == LocationSource.GPS
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            if (exceptionListener != null)
                exceptionListener.onLocationError(new IllegalStateException("no known location"));
            return;
        }
        final String url = String.format(Locale.US, "%s&lat=%.4f&lon=%.4f&unit=%s", SERVICE,
                location.getLatitude(), location.getLongitude(), unit.name().toLowerCase(Locale.US));
        new Thread(new Runnable() {
            public void run() {
                String body;
                try {
                    body = fetch(url);
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            if (exceptionListener != null)
                                exceptionListener.onConnectionError(e);
                        }
                    });
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getInt("status") != 0)
                        throw new IllegalArgumentException("status " + json.getInt("status"));
                    final WeatherInfo info = new WeatherInfo(json.getString("condition"), json.getInt("temperature"));
                    main.post(new Runnable() {
                        public void run() {
                            listener.onWeatherInfo(info);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            if (exceptionListener != null)
                                exceptionListener.onParseError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
